package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.i32.GText;
import br.com.sylabex.components.i32.Spyglass;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.event.MouseInputListener;

/**
 * This abstract class implements the basic functionality needed to select text on the form. Subclasses
 * finish the selection when the mouse is released.
 */
public abstract class SelectionTool implements MouseInputListener, KeyListener
{
	boolean isDetached;
	ArrayList<Spyglass> spyglassList;
	
	/**
	 * The GText field being selected. Set when the left mouse button is pressed on a Spyglass.
	 */
	protected GText oText;
	/**
	 * Attach the Spyglasses' mouse and key events to this listener. 
	 * @param spyglassList - the spyglasses to attach this listener to
	 */
	public void attach(ArrayList<Spyglass> spyglassList)
	{
		// The list is kept so that detach removes this listener from the same Spyglasses.
		this.spyglassList = spyglassList;
		for (Spyglass spy : spyglassList)
		{
			spy.addMouseListener(this);
			spy.addMouseMotionListener(this);
			spy.addKeyListener(this);
			// The text cursor shows while the tool is attached; detach restores the default
			// cursor.
			spy.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		}
		isDetached = false;
	}
	
	/**
	 * Remove all mouse events and clean up. Detaches this listener copy
	 */
	public void detach()
	{
		// The null check makes a second detach harmless, because the first one sets the list to
		// null.
		if (spyglassList != null)
		{
			for (Spyglass spy : spyglassList)
			{
				spy.removeMouseListener(this);
				spy.removeMouseMotionListener(this);
				spy.removeKeyListener(this);
                spy.setCursor(Cursor.getDefaultCursor());
			}
		}
		isDetached = true;
		spyglassList = null;
	}
	
	/**
	 * Changes only the detached status, without adding or removing any listeners.
	 * NOTE: This can be dangerous if not used properly
	 * @param status - state of the detach
	 */
	public void setDetachStatus(boolean status)
	{
		// Only the flag changes. The listeners stay registered or unregistered as they were.
		isDetached= status;
	}
	
	
	/**
	 * Return if the mouse has detached and is no longer receiving events.
	 * @return true if the mouse is not receiving events, false if receiving events
	 */
	public boolean isDetached()
	{
		return isDetached;
	}
	 
	@Override
	public void mousePressed(MouseEvent e)
	{
		// Only the left button starts a selection. Each press replaces any earlier oText.
		if (e.getButton() == MouseEvent.BUTTON1 && e.getSource().getClass() == Spyglass.class)
		{
			Spyglass spy = (Spyglass)e.getSource();
			spy.setModified(true);
			oText = spy.startSelection(e);
		}
	}
	
	@Override
	public void mouseDragged(MouseEvent e)
	{
		// A drag that no press on a Spyglass started is ignored, because oText is still null.
		if (e.getSource().getClass() == Spyglass.class && oText != null)
		{
			Spyglass spy = (Spyglass)e.getSource();
			spy.setModified(true);
			spy.moveSelection(e, oText);
			spy.repaint();
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
		// VK_ESCAPE equals the Escape character code, 27, so Escape removes the tool from all
		// Spyglasses.
		if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
		{
			detach();
		}
	}

	@Override
	public void keyReleased(KeyEvent e){}

	@Override
	public void mouseMoved(MouseEvent e)
	{
	}
}
