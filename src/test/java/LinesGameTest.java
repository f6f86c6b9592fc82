import static org.junit.Assert.assertEquals;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * All tests share one running MIDlet and the static board. The names fix the order, and test1
 * needs the fresh start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LinesGameTest {
	private static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
			FIRE = Canvas.KEY_NUM5;
	private static LinesGame game;

	@BeforeClass
	public static void startMIDlet() {
		Headless.main(new String[] { "--usesystemclassloader", "LinesMIDlet" });
		game = ((LinesMIDlet) MIDletBridge.getCurrentMIDlet()).game;
	}

	private static void waitForState(int state) throws InterruptedException {
		// Polls at most 100 times 50 ms, about 5 s.
		for (int i = 0; i < 100 && game.state != state; i++)
			Thread.sleep(50);
		assertEquals(state, game.state);
	}

	private static int balls() {
		int count = 0;
		for (int i = 0; i < 81; i++)
			if (LinesGame.getCells()[i] != 0)
				count++;
		return count;
	}

	// empties the board, then sets the cells given as index, colour pairs
	private static void board(int[] cells) throws InterruptedException {
		// Waits for play so the intro's deal cannot land on the board set here.
		waitForState(1);
		for (int i = 0; i < 81; i++)
			LinesGame.updateCell(game, i, 0);
		for (int i = 0; i < cells.length; i += 2)
			LinesGame.updateCell(game, cells[i], cells[i + 1]);
	}

	// waits on the game's own timer until it has run the given number of its 100 ms ticks
	private static void ticks(int count) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			final CountDownLatch tick = new CountDownLatch(1);
			// The game's timer runs one task at a time in time order and its tick repeats every
			// 100 ms, so a task 150 ms out runs after at least one tick.
			LinesGame.getTimer(game).schedule(new TimerTask() {
				public void run() {
					tick.countDown();
				}
			}, 150);
			tick.await();
		}
	}

	private static void press(int key, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			// One tick per press so the key is read before the next one.
			LinesGame.canvas.keyPressed(key);
			ticks(1);
		}
	}

	// cursor to the top left cell, stopping at the edges, then right and down
	private static void cursorTo(int index) throws InterruptedException {
		// LEFT and UP share each tick; eight of each reach cell 0 from anywhere.
		for (int i = 0; i < 8; i++) {
			LinesGame.canvas.keyPressed(LEFT);
			press(UP, 1);
		}
		// Moves right and down together while both are due, then right alone. For 13, at (4, 1),
		// that is one tick of both and three of right.
		for (int i = 0; i < index % 9 || i < index / 9; i++) {
			if (i < index % 9)
				LinesGame.canvas.keyPressed(RIGHT);
			press(i < index / 9 ? DOWN : RIGHT, 1);
		}
	}

	@Test
	public void test1StartDealsBoardAfterIntro() throws InterruptedException {
		waitForState(1);
		assertEquals(5, balls());
	}

	@Test
	public void test2MoveNeedsFreePathAndAddsThreeBalls() throws InterruptedException {
		board(new int[] { 0, 1, 1, 3, 3, 4, 11, 5 });
		cursorTo(0);
		press(FIRE, 1);
		press(RIGHT, 2);
		press(FIRE, 1); // 2 is walled in: refused, 0 stays selected
		assertEquals(1, LinesGame.getCells()[0]);
		assertEquals(0, LinesGame.getCells()[2]);
		press(DOWN, 1);
		press(LEFT, 1);
		press(FIRE, 1); // 10 is reached through 9; a new ball may land on 0
		assertEquals(1, LinesGame.getCells()[10]);
		assertEquals(7, balls());
	}

	@Test
	public void test3LineOfFiveIsRemovedAndScored() throws InterruptedException {
		board(new int[] { 0, 2, 1, 2, 2, 2, 3, 2, 13, 2, 12, 2, 20, 2, 28, 2, 80, 5 }); // 4 ends a row of 5 and a diagonal of 4
		int score = game.score;
		cursorTo(13);
		press(FIRE, 1);
		press(UP, 1);
		press(FIRE, 1);
		ticks(6); // the line removal's blink
		assertEquals(score + 10, game.score);
		assertEquals(4, balls());
		assertEquals(2, LinesGame.getCells()[28]);
		assertEquals(5, LinesGame.getCells()[80]);
	}

	@Test
	public void test4ClearedBoardStartsNextRound() throws InterruptedException {
		board(new int[] { 0, 3, 10, 3, 20, 3, 30, 3, 49, 3 });
		int score = game.score;
		cursorTo(49);
		press(FIRE, 1);
		press(UP, 1);
		press(FIRE, 1);
		waitForState(LinesGame.getInitialState());
		waitForState(1);
		assertEquals(score + 10, game.score);
		assertEquals(5, balls());
	}

	@Test
	public void test5FullBoardEndsGameAndFireStartsNew() throws InterruptedException {
		int cells[] = new int[2 * 78];
		// Colour is (x + 3y) % 7 + 1, so neighbours differ by 1, 2, 3 or 4 mod 7, never 0.
		for (int i = 0; i < 78; i++) { // no two neighbours alike: no line can be made
			cells[2 * i] = i;
			cells[2 * i + 1] = (i % 9 + 3 * (i / 9)) % 7 + 1;
		}
		board(cells);
		// 77 moves to 78, and the three new balls fill 77, 79 and 80, making 81.
		cursorTo(77);
		press(FIRE, 1);
		press(RIGHT, 1);
		press(FIRE, 1);
		waitForState(2);
		assertEquals(81, balls());
		press(FIRE, 1);
		waitForState(1);
		assertEquals(0, game.score);
		assertEquals(5, balls());
	}

	@Test
	public void test6SoundsThatFailedToLoadAreSkipped() {
		SoundPlayer sound = new SoundPlayer(); // no tracks, as when each failed to load
		sound.setVolume(100);
		sound.play();
		sound.playExtra();
	}
}
