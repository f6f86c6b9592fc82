/*
 * Plays a colour-lines game on a 9 by 9 board of 81 row-major bytes, 0 for empty and 1 to 7 for a
 * ball. Each new game starts an intro thread that counts down and then deals five balls. In play,
 * a 100 ms timer task reads keys, selects a ball or moves it along a free path, and then drops the
 * three previewed balls unless a line of five formed. While the line removal is active it takes
 * the ticks instead of the keys. A full board with no new line ends the game.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

final class LinesGame {
	private static final int STATE_INITIAL = 0;
	private static final int STATE_PLAY = 1;
	private static final int STATE_OVER = 2;
	private static final int BOARD_X = 1;
	private static final int BOARD_Y = 30;
	/**
	 * Cell i is drawn at BOARD_X + (i % 9) * CELL, BOARD_Y + (i / 9) * CELL.
	 */
	private static final int CELL = 14;
	// ball colours by shade; 8 is the white flash of removed balls
	private static final int COLOURS[] = { 0x000000, 0xe00000, 0x00b000, 0x2040ff, 0xe0e000, 0xe000e0, 0x00d0d0, 0xff8000, 0xffffff };

	static LinesCanvas canvas;
	static volatile boolean running;
	static Runnable gameLoop;
	/**
	 * Static, so all instances and the static helpers share one board; index = y * 9 + x.
	 */
	private static final byte cells[] = new byte[81];

	private final LinesMIDlet midlet;
	private final SoundPlayer soundPlayer;
	private final LineRemoval lineRemoval;
	/**
	 * Filled by removeLine with the line's cells, the moved ball last, and handed to the line
	 * removal.
	 */
	private final byte lineIndexes[] = new byte[81];
	private final byte next[] = new byte[3];
	private final Random random = new Random();
	private final Timer timer = new Timer();
	private TimerTask task;
	volatile int state;
	private volatile int counter;
	private volatile boolean locked;
	private volatile boolean busy;
	private volatile boolean active;
	private int ballCount;
	int score;
	private int round;
	private int cursor;
	/**
	 * The chosen ball's cell, or -1 when none is chosen.
	 */
	private int selected;
	private boolean blink;

	LinesGame(LinesMIDlet linesmidlet) {
		midlet = linesmidlet;
		TextRenderer.loadFonts();
		soundPlayer = new SoundPlayer();
		soundPlayer.loadTracks();
		soundPlayer.setVolume(100);
		canvas = new LinesCanvas(this);
		lineRemoval = new LineRemoval(this, lineIndexes);
		gameLoop = new Runnable() {
			public final void run() {
				// Each pass is one 100 ms countdown tick; deal clears running, which ends the
				// thread.
				while (running) { // round intro
					try {
						Thread.sleep(100L);
					} catch (InterruptedException e) {
					}
					if (--counter <= 0)
						deal();
					canvas.repaint();
				}
			}
		};
		newGame();
	}

	private void newGame() {
		for (int i = 0; i < 81; i++)
			updateCell(this, i, 0);
		score = 0;
		round = 0;
		cursor = 40;
		state = STATE_INITIAL;
		// Eight ticks, about 0.8 s, before the board is dealt.
		counter = 8;
		locked = true;
		busy = true;
		active = false;
		running = true;
		new Thread(gameLoop).start();
	}

	private void deal() {
		for (int i = 0; i < 5; i++)
			updateCell(this, emptyCell(), random.nextInt(7) + 1);
		pickNext();
		round++;
		selected = -1;
		state = STATE_PLAY;
		active = true;
		locked = false;
		busy = false;
		running = false;
	}

	/**
	 * Retries random cells until one is empty, so it never returns on a full board.
	 */
	private int emptyCell() {
		int i;
		do
			i = random.nextInt(81);
		while (cells[i] != 0);
		return i;
	}

	private void pickNext() {
		for (int i = 0; i < 3; i++)
			next[i] = (byte) (random.nextInt(7) + 1);
	}

	final void onShow() {
		task = new TimerTask() {
			public final void run() {
				int keys = canvas.getKeyStates();
				if (lineRemoval.isActive())
					lineRemoval.update();
				else if (!locked)
					handleKeys(keys);
				// Flips each tick, so a selected ball is hidden on every other frame.
				blink = !blink;
				canvas.repaint();
			}
		};
		timer.schedule(task, 100L, 100L);
	}

	final void onHide() {
		task.cancel();
	}

	private void handleKeys(int keys) {
		// Checked before the active test, so exit also works on the game-over screen.
		if ((keys & (256 | 8192)) != 0) { // right soft key, clear
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
			return;
		}
		if (!active) { // game over: fire starts a new game
			if ((keys & 16) != 0)
				newGame();
			return;
		}
		// Each held direction moves one cell per tick; the x and y tests stop the cursor at the
		// edges.
		int x = cursor % 9;
		int y = cursor / 9;
		if ((keys & 1) != 0 && x > 0)
			cursor--;
		if ((keys & 2) != 0 && x < 8)
			cursor++;
		if ((keys & 4) != 0 && y > 0)
			cursor -= 9;
		if ((keys & 8) != 0 && y < 8)
			cursor += 9;
		if ((keys & 16) != 0)
			fire();
	}

	private void fire() {
		// Firing on a ball only selects it, replacing any earlier choice.
		if (cells[cursor] != 0) {
			selected = cursor;
			return;
		}
		// An unreachable cell leaves the current selection in place.
		if (selected < 0 || !reach(new boolean[81], cursor, selected))
			return;
		updateCell(this, cursor, cells[selected]);
		updateCell(this, selected, 0);
		selected = -1;
		// A completed line ends the turn with no new balls.
		if (removeLine(cursor))
			return;
		boolean line = false;
		// The ballCount < 81 test keeps emptyCell from being called with no free cell.
		for (int i = 0; i < 3 && ballCount < 81; i++) {
			int index = emptyCell();
			updateCell(this, index, next[i]);
			line = line || removeLine(index);
		}
		pickNext();
		if (!line && ballCount == 81) {
			state = STATE_OVER;
			active = false;
		}
	}

	// flood through empty cells from index, true when it comes next to target
	private static boolean reach(boolean seen[], int index, int target) {
		// The target is the ball's own cell, which is not empty, so it must be matched before the
		// empty-cell test.
		if (index == target)
			return true;
		if (index < 0 || index > 80 || seen[index] || cells[index] != 0)
			return false;
		seen[index] = true;
		int x = index % 9;
		// The x tests stop wrapping across rows, and vertical steps off the board fail the range
		// test; from 10 with the ball at 0, 9 is empty and its step up reaches 0.
		return (x > 0 && reach(seen, index - 1, target)) || (x < 8 && reach(seen, index + 1, target))
				|| reach(seen, index - 9, target) || reach(seen, index + 9, target);
	}

	// lines of five or more through index go to the line removal, 2 points a ball
	private boolean removeLine(int index) {
		int colour = cells[index];
		int count = 0;
		// d selects the direction: 0 is the row, 1 the column, 2 the down-right diagonal and 3 the
		// up-right diagonal, each walked both ways from index.
		for (int d = 0; d < 4; d++) {
			int dx = d == 1 ? 0 : 1;
			int dy = d == 0 ? 0 : d == 3 ? -1 : 1;
			int start = count;
			for (int s = -1; s <= 1; s += 2) {
				int x = index % 9 + s * dx;
				int y = index / 9 + s * dy;
				for (; x >= 0 && x < 9 && y >= 0 && y < 9 && cells[y * 9 + x] == colour; x += s * dx, y += s * dy)
					lineIndexes[count++] = (byte) (y * 9 + x);
			}
			// Fewer than four matching neighbours means this direction holds no line of five, so
			// its cells are dropped.
			if (count - start < 4)
				count = start;
		}
		if (count == 0)
			return false;
		// Added only once, even where two lines cross; a row of cells 0 to 4 through index 4 gives
		// 4 + 1 = 5 balls and 10 points.
		lineIndexes[count++] = (byte) index;
		score += 2 * count;
		lineRemoval.start(count, colour, 0, 0);
		return true;
	}

	final void paint(Graphics g) {
		int x = (canvas.getWidth() - canvas.width) / 2;
		int y = (canvas.getHeight() - canvas.height) / 2;
		g.setColor(0);
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
		g.translate(x, y);
		TextRenderer.drawDigits(g, TextRenderer.toBytes(String.valueOf(score)), 2, 10);
		for (int i = 0; i < 3; i++) {
			g.setColor(COLOURS[next[i]]);
			g.fillArc(90 + i * 12, 10, 10, 10, 0, 360);
		}
		for (int i = 0; i < 81; i++)
			drawCell(this, g, i, cells[i], i != selected ? 0 : blink ? 2 : 1);
		g.setColor(0xffffff);
		g.drawRect(BOARD_X + cursor % 9 * CELL, BOARD_Y + cursor / 9 * CELL, CELL - 1, CELL - 1);
		lineRemoval.draw(g);
		if (state == STATE_INITIAL) {
			int end = TextRenderer.drawText(g, TextRenderer.toBytes("РАУНД "), 34, 88, canvas.width);
			TextRenderer.drawDigits(g, TextRenderer.toBytes(String.valueOf(round + 1)), end, 88);
		} else if (state == STATE_OVER)
			TextRenderer.drawText(g, TextRenderer.toBytes("ИГРА ОКОНЧЕНА"), 24, 88, canvas.width);
		g.translate(-x, -y);
	}

	static void drawCell(LinesGame game, Graphics g, int index, int shade, int frame) {
		int x = BOARD_X + index % 9 * CELL;
		int y = BOARD_Y + index / 9 * CELL;
		g.setColor(0x808080);
		g.fillRect(x, y, CELL, CELL);
		g.setColor(0x404040);
		g.drawRect(x, y, CELL - 1, CELL - 1);
		if (shade != 0 && frame != 2) {
			g.setColor(COLOURS[shade]);
			g.fillArc(x + 2, y + 2, CELL - 4, CELL - 4, 0, 360);
		}
	}

	static byte[] getCells() {
		return cells;
	}

	static int getInitialState() {
		return STATE_INITIAL;
	}

	/**
	 * ballCount changes only when a cell switches between empty and a ball, so recolouring a ball
	 * leaves it unchanged.
	 */
	static void updateCell(LinesGame game, int index, int colour) {
		if (cells[index] == 0 && colour != 0)
			game.ballCount++;
		else if (cells[index] != 0 && colour == 0)
			game.ballCount--;
		cells[index] = (byte) colour;
	}

	static boolean isRoundFinished(LinesGame game) {
		return game.ballCount == 0;
	}

	static SoundPlayer getSoundPlayer(LinesGame game) {
		return game.soundPlayer;
	}

	static void setState(LinesGame game, int state) {
		game.state = state;
	}

	static void setCounter(LinesGame game, int counter) {
		game.counter = counter;
	}

	static void setLocked(LinesGame game, boolean locked) {
		game.locked = locked;
	}

	static void setBusy(LinesGame game, boolean busy) {
		game.busy = busy;
	}

	static boolean isBusy(LinesGame game) {
		return game.busy;
	}

	static Timer getTimer(LinesGame game) {
		return game.timer;
	}

	static void setActive(LinesGame game, boolean active) {
		game.active = active;
	}
}
