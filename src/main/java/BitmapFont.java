/*
 * Renders strings from one glyph sheet image using 256 packed metric entries read from a resource;
 * setImage must be called before drawString. Each glyph is drawn by clipping to its cell and
 * drawing the whole sheet shifted so only that glyph shows, and the caller's clip is restored at
 * the end.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
	private int lineHeight;
	private Image image;
	/**
	 * Per code: the low 8 bits are the glyph's x in the sheet, bits 8–12 its width and the bits
	 * above its row, so 0x2305 gives x 5, width 3, row 1.
	 */
	public int[] charWidths;
	
	public BitmapFont(String idxFileName) {
		
		try{

			InputStream widthsFile = getClass().getResourceAsStream(idxFileName); // /font.idx, /digit.idx
			// One byte of line height comes first, then 256 two-byte entries, high byte first.
			lineHeight = widthsFile.read();
			charWidths = new int[256];
			for(int i=0; i<charWidths.length; i++) 
			{
				charWidths[i] = (widthsFile.read() << 8);
				charWidths[i] += widthsFile.read();
			}
			
		}catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public final void setImage(Image image)
	{
		this.image = image;
	}
	
    private int charWidth( char ch ) {
        int idx = ch;
        // U+0410..U+044F map to 192..255, so 'Б' becomes 193.
        if ( (idx > '\u040f') && (idx < '\u0450') ) idx = (idx - 'А') + 192; // Если из русского диапозона
        if (idx == 'Ё') idx = 168;
        if (idx == 'ё') idx = 184;
        if ( idx == ' '/*32*/ ) return (lineHeight / 2);
        if (idx < 0 || idx >= 256) return 0;
        return (charWidths[idx] & 0x1f00) >> 8;
    }
	
	public final int stringWidth(final String string)
	{
		if (string == null) return 0;
		int resultWidth = 0;
		for(int i=0; i<string.length(); ++i)
		{
			resultWidth += charWidth (string.charAt(i));
		}
		return resultWidth;	
	}
	
	public final void drawString(Graphics g, int x, int y, final String string)
	{
		int contextX = g.getClipX();
		int contextY = g.getClipY();
		int contextWidth = g.getClipWidth();
		int contextHeight = g.getClipHeight();
		int sourceHeight = lineHeight;
		
		int nextCharX = x;
		for (int i = 0; i<string.length(); ++i)
		{
			int Char = string.charAt(i);
			if (Char < 32) continue;
			if ( (Char > '\u040f') && (Char < '\u0450') ) Char = (Char - 'А') + 192; // Если из русского диапозона
			if (Char == 'Ё') Char = 197;
			if (Char == 'ё') Char = 229;
			
			if (Char < 0 || Char >= 256) {
				System.out.println(new StringBuffer().append("Unknown symbol ").append(Char).append(" ")
						.append((char) Char).toString());
				continue;
			}
			
			if (Char == ' ') nextCharX += (sourceHeight/2); 
	        
			int charWidth = ((charWidths[Char] & 0x1f00) >> 8);
			// The sheet is shifted left by the glyph's x and up by row times line height, so the
			// glyph lands at nextCharX, y.
			int charX = nextCharX - (charWidths[Char]  & 0xff);
	    	int charY = y - ((charWidths[Char] >> 13)*sourceHeight);
	        
			// clip the glyph against the current clip rectangle
			if (nextCharX < contextX) {
				if (nextCharX + charWidth <= contextX) {
					nextCharX += charWidth;
					continue;
				}
				// A glyph starting left of the clip is trimmed, and charX, computed before the
				// trim, keeps the sheet offset right.
				charWidth -= contextX - nextCharX;
				nextCharX = contextX;
			}
			if (nextCharX + charWidth > contextX + contextWidth) {
				if (nextCharX >= contextX + contextWidth) {
					break;
				}
				charWidth = (contextX + contextWidth) - nextCharX;
			}
			
	        // setClip replaces the clip instead of intersecting it, which is why the glyph was
	        // trimmed against the caller's clip by hand above.
	        g.setClip(nextCharX, y, charWidth, sourceHeight);
	        g.drawImage(image, charX, charY, Graphics.TOP | Graphics.LEFT);
	            
			nextCharX += charWidth;
		}
		
		g.setClip(contextX, contextY, contextWidth, contextHeight);
	}

	
}
