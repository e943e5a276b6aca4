package br.com.sylabex.components.i32.strikout;

/**
 * Internal helper object describing a selection position within a text item.
 */
public class TextSelection
{
	/**
	 * Mouse position is above range box of text line.
	 */
	public static final int UPPER = 0;
	/**
	 * Mouse position is within range box of text line.
	 */
	public static final int INSIDE = 1;
	/**
	 * Mouse position is below range box of text line.
	 */
	public static final int LOWER = 2;
	
	public int lineIndex;
	public int characterIndex;
	/**
	 * This is meant to be UPPER, INSIDE or LOWER, but the constructor does not check it.
	 */
	public int verticalPosition;
	
	/**
	 * Sets up the object from the given parameters
	 * @param line - index of the line the mouse has selected
	 * @param insertionIndex - index of the character the mouse has selected
	 * @param vertPos - the vertical position relative to the line selected
	 */
	public TextSelection(int line, int insertionIndex, int vertPos)
	{		
		lineIndex = line;
		characterIndex = insertionIndex;
		verticalPosition = vertPos;
	}	
}
