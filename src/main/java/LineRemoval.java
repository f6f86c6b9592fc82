/*
 * Runs a short clear-and-blink animation over a set of board cells, driven by repeated update and
 * draw calls. start arms a countdown at 6. The first update empties the listed cells, each update
 * flips the blink, and the update at 2 plays a sound. When the countdown reaches 0 and the round
 * is finished, the game is put back in its initial state and a new game-loop thread is started.
 */
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

final class LineRemoval {
	// blink-and-clear animation for removed cells
	private int phase;
	private int count;
	private int shade;
	/**
	 * Held by reference, and only the first count entries are used.
	 */
	private byte cellIndexes[];
	private boolean blinkOn;
	
	private final LinesGame game;

	public LineRemoval(LinesGame linesgame, byte indexes[]) {
		this.game = linesgame;
		
		phase = 0;
		cellIndexes = indexes;
	}
	
	private void reset()
	{
		phase = 0;
	}
	
	public final void start(int indexCount, int shade, int param3, int param4)
	{
		count = indexCount;
		this.shade = shade;
		phase = 6;
		blinkOn = false;
	}
	
	public final boolean isActive()
	{
		return phase > 0;
	}
	
	protected final void update()
	{
		if (phase <= 0) {
			return;
		}

		if (phase == 6)
		{
			for (int i = 0; i < count; i++)
			{
				byte index = cellIndexes[i];
				
				int color = LinesGame.getCells()[index];
				if (color != 0) // if cell is filled
					LinesGame.updateCell(game, index, 0); // deleting this cell
				
				
				LinesGame.getCells()[index] = 0;
			}
		}

		blinkOn = !blinkOn;
		if (phase == 2) // last iterations only
		{
			if (LinesGame.isRoundFinished(game))
				LinesGame.getSoundPlayer(game).playExtra();
			else
				LinesGame.getSoundPlayer(game).play();
		}

		phase--;

		if (phase > 0)
			return;
		
		reset();
		

		if (LinesGame.isRoundFinished(game))
		{
			LinesGame.setState(game, LinesGame.getInitialState());
			LinesGame.setCounter(game, 8);

			LinesGame.setLocked(game, true);
			LinesGame.setBusy(game, true);

			// Runs after 500 ms, yields for as long as the game reports busy, then clears busy and
			// repaints.
			LinesGame.getTimer(game).schedule(new TimerTask() {
				public final void run() {
					while (LinesGame.isBusy(LineRemoval.getGame(LineRemoval.this)))
						Thread.yield();
					LinesGame.setBusy(LineRemoval.getGame(LineRemoval.this), false);
					LinesGame.canvas.repaint();
					LinesGame.canvas.serviceRepaints();
				}
			}, 500L);

			LinesGame.setActive(game, false);
			LinesGame.running = true;
			(new Thread(LinesGame.gameLoop)).start();

			LinesGame.canvas.repaint();
			LinesGame.canvas.serviceRepaints();
			
			return;
		}
	}

	protected final void draw(final Graphics g)
	{
		if (phase <= 0) {
			return;
		}
		
		if (phase == 1) { // last phase - draw cells with shade 8
			for (int i = 0; i < count; i++) {
				LinesGame.drawCell(game, g, cellIndexes[i], 8, 0); // cell animation for deleting elements
			}
		} else { // blink cells during animation
			for (int i = 0; i < count; i++) {
				// Six updates finish the animation after start: the draws at phases 6 down to 2
				// alternate the last argument between 1 and 2, and the draw at phase 1 uses shade
				// 8.
				LinesGame.drawCell(game, g, cellIndexes[i], shade, blinkOn ? 2 : 1);
			}
		}
	}

	static LinesGame getGame(LineRemoval anim) {
		return anim.game;
	}
}
