/*
 * Runs the game as a MIDlet: builds one LinesGame on first start, shows its canvas, and cancels
 * its timer on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class LinesMIDlet extends MIDlet {
	LinesGame game;

	protected final void startApp() {
		if (game == null)
			game = new LinesGame(this);
		Display.getDisplay(this).setCurrent(LinesGame.canvas.getCanvas());
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		LinesGame.getTimer(game).cancel();
	}
}
