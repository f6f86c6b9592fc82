/*
 * Holds two shared bitmap fonts, one for general text and one for digits, and draws byte strings
 * with them after turning the bytes back into a String; loadFonts must run before any drawing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class TextRenderer {

	private static BitmapFont font;
	private static BitmapFont digitFont;
	
	public static int drawText(Graphics g, byte text[], int x, int y, int limit)
	{
		return drawFontText(g, text, x, y);
	}
	
	private static int drawFontText(Graphics g, byte text[], int x, int y) {
		final String string = new String(text, 0, text.length);

		font.drawString(g, x, y, string);
		
		// Returns the x just past the drawn text, for placing what follows.
		return x + font.stringWidth(string);
	}
	
	public static int drawDigits(Graphics g, byte text[], int x, int y)
	{ // just draw digits
		String string = new String(text, 0, text.length);

		digitFont.drawString(g, x, y, string);

		return x + digitFont.stringWidth(string);
	}
	
	public static final byte[] toBytes(String string)
	{
		byte result[] = new byte[string.length()];

		for (int i=0; i<string.length(); ++i) {
			char c = string.charAt(i);
			
			// map Cyrillic letters to single-byte codes
			
			if (c >= 'А' && c <= 'я')
				c -= 848;
			
			// Cyrillic 'А'..'я' become 192..255 before the cast, so 'Я' (1071) becomes 223, which
			// is stored as the byte -33.
			result[i] = (byte)c;
		}
		
		return result;
	}
	
    public static void loadFonts() {
    	// Any loading exception is swallowed, leaving the fonts after the failing step unset.
    	try {
        	font = new BitmapFont("/font.idx");
        	font.setImage(Image.createImage("/icons/font.png"));
        	
        	digitFont = new BitmapFont("/digit.idx");
        	digitFont.setImage(Image.createImage("/icons/digit.png"));
    	}
    	catch(Exception E) {
    	}
    }
}
