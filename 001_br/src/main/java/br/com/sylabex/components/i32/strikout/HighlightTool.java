/*
 * Highlight variant of the selection tool: releasing the mouse after a selection started on a
 * Spyglass finishes it and highlights the selected text, and a left double-click clears
 * highlighting at that point.
 */
package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.Spyglass;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * This object represents the highlight tool for selecting text for highlighting.
 */
public class HighlightTool extends SelectionTool
{
	/**
	 * One color shared by every instance, held as a packed RGB int and starting as white.
	 */
	private static int hiColor = Color.WHITE.getRGB();
	
	public HighlightTool(ArrayList<Spyglass> spyglassList)
	{
		attach(spyglassList);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		if (e.getSource().getClass() == Spyglass.class && oText != null)
		{
			Spyglass spy = (Spyglass)e.getSource();
			spy.setModified(true);
			//finalize selection
			spy.endSelection(e , oText);
			// create the highlight
			oText.updateHighlights();
			// Clearing ends the drag, so later drags and releases are ignored until the next left
			// press.
			oText = null;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// double-click to clear highlighting
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 )
		{
			Spyglass spy = (Spyglass)e.getSource();
			spy.clearHighlight(e);
			spy.setModified(true);
			spy.repaint();
		}
	}

	public static int getColor()
	{
		return hiColor;
	}

	public static void setColor(int c)
	{
		hiColor = c;
	}
}
