package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.Spyglass;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * This object represents the strikeout tool for selecting text for striking-out.
 */
public class StrikeoutTool extends SelectionTool
{
	public StrikeoutTool(ArrayList<Spyglass> spyglassList)
	{
		attach(spyglassList);
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// Requires the exact Spyglass class and a selection begun by a left-button press.
		if (e.getSource().getClass() == Spyglass.class && oText != null)
		{
			Spyglass spy = (Spyglass)e.getSource();
			spy.setModified(true);
			//finalize selection
			spy.endSelection(e , oText);
			// create the strikeout
			oText.updateStrikeouts();
			// Cleared so that later releases do nothing until the next press.
			oText = null;
		}
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// double-click to clear strikeouts
		if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2 )
		{
			// A double left-click removes strikeouts instead of starting one.
			Spyglass spy = (Spyglass)e.getSource();
			spy.clearStrikeout(e);
			spy.setModified(true);
			spy.repaint();
		}
	}

}
