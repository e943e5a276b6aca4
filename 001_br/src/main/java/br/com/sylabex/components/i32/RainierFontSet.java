/*
 * Finds fonts by core id with a linear scan of the image layer's gFont objects, returning the
 * first match, or null when the list is missing or has none.
 */
package br.com.sylabex.components.i32;

import java.util.ArrayList;

public class RainierFontSet
{
	RainierImageLayer ImageLayer;

	public RainierFontSet(RainierImageLayer img)
	{
		ImageLayer = img;
	}
	public GFont getFont(short id)
	{
		ArrayList<RainierObject> currentlist = ImageLayer.GetObjects(I32.gFont);
		if(currentlist == null)
			return null;
		RainierObject fnd_current = null;
		for(RainierObject current : currentlist)
		{
			if(((GFont)current).getFontCoreID() == id)
			{
				fnd_current = current;
				break;
			}
		}
		return (GFont) fnd_current;
	}
}
