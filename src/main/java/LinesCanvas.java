/*
 * Turns key events into bit flags for the game and forwards painting and visibility changes to it.
 * Each press sets its bit in both a held mask and a pending mask. getKeyStates hands back the
 * pending mask and clears it, so a press made and released between two polls is still seen once.
 * Number keys 2, 4, 5, 6 and 8 give the same bits as the up, left, fire, right and down game
 * actions.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

final class LinesCanvas extends GameCanvas {
    private final LinesGame game;
    private int heldKeys;
    private int pendingKeys;
    /**
     * Width of the game (playfield).
     */
    public final int width;
    /**
     * Height of the game (playfield).
     */
    public final int height;

    public LinesCanvas(LinesGame linesgame) {
        // Passing false keeps keyPressed, keyReleased and keyRepeated being called.
        super(false);
        setFullScreenMode(true);
        game = linesgame;
        heldKeys = 0;
        pendingKeys = 0;
        // Fixed playfield size, independent of the real screen size.
        width = 128;
        height = 160;
    }

    public final Canvas getCanvas() {
        return this;
    }

    /**
     * Overrides GameCanvas polling with the latched mask; reading it consumes the presses, so a
     * second call returns 0 unless a key was pressed in between.
     */
    public final int getKeyStates() {
        int i = pendingKeys;
        pendingKeys = 0;
        return i;
    }

    public final void paint(Graphics g) {
        game.paint(g);
    }

    protected final void keyRepeated(int i) {
        // Repeats of -7 and -6 are dropped, so only those two keys never auto-repeat, while the
        // others count as fresh presses.
        switch (i) {
            case -7:
                break;
            case -6:
                break;
            default:
                keyPressed(i);
                break;
        }
    }

    protected final void keyPressed(int i) {
        int key;
        new StringBuffer().append("keyCode: ").append(i).toString();
        switch (i) {
            case -8:
                key = 8192;
                break;
            case -7:
                key = 256;
                break;
            case -6:
                key = 128;
                break;
            case -11:
                key = 8192;
                break;
            case Canvas.KEY_POUND:
                key = 64;
                break;
            case Canvas.KEY_NUM6:
                key = 2;
                break;
            case Canvas.KEY_STAR:
                key = 32;
                break;
            case Canvas.KEY_NUM0:
                key = 512;
                break;
            case Canvas.KEY_NUM1:
                key = 1024;
                break;
            case Canvas.KEY_NUM2:
                key = 4;
                break;
            case Canvas.KEY_NUM3:
                key = 2048;
                break;
            case Canvas.KEY_NUM4:
                key = 1;
                break;
            case Canvas.KEY_NUM5:
                key = 16;
                break;
            case Canvas.KEY_NUM7:
                key = 4096;
                break;
            case Canvas.KEY_NUM8:
                key = 8;
                break;
            default:
                // Keys without a direct mapping fall back to game actions, and any other key is
                // ignored and sets no bit.
                switch (getGameAction(i)) {
                    default:
                        return;
                    case Canvas.UP:
                        key = 4;
                        break;

                    case Canvas.DOWN:
                        key = 8;
                        break;

                    case Canvas.LEFT:
                        key = 1;
                        break;

                    case Canvas.RIGHT:
                        key = 2;
                        break;

                    case Canvas.FIRE:
                        key = 16;
                        break;
                }
        }
        // Bits accumulate with OR, so several keys pressed between polls are all reported.
        heldKeys |= key;
        pendingKeys |= key;
    }

    protected final void keyReleased(int i) {
        int key;
        switch (i) {
            // Only keys 1 to 8 clear a held bit, and other releases leave heldKeys as it is.
            default:
                return;
            case Canvas.KEY_NUM1:
                key = 1024;
                break;
            case Canvas.KEY_NUM2:
                key = 4;
                break;
            case Canvas.KEY_NUM3:
                key = 1024;
                break;
            case Canvas.KEY_NUM4:
                key = 1;
                break;
            case Canvas.KEY_NUM5:
                key = 16;
                break;
            case Canvas.KEY_NUM6:
                key = 2;
                break;
            case Canvas.KEY_NUM7:
                key = 4096;
                break;
            case Canvas.KEY_NUM8:
                key = 8;
                break;
        }
        heldKeys &= ~key;
    }

    protected final void showNotify() {
        game.onShow();
    }

    protected final void hideNotify() {
        game.onHide();
    }

}
