package br.com.sylabex.components.i32.strikout;

/**
 * A marked character range of a text item on a page, with its strike flag and color.
 */
public class StrikoutItem
{
	public int page;
	public int text;
	/**
	 * Managers save start and finish plus one within a short.
	 */
	public int start;
	public int finish;
	public boolean strike;
	public int color;
	
	@Override
	public String toString()
	{
		// The strike flag and color are left out.
		return "{ \"page\": \"" + page + "\", \"text\": \"" + text + 
				"\", \"start\": \""  + start + "\", \"finish\": \"" + finish +
				"\" }";
	}
}
