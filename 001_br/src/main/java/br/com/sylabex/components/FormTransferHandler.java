/*
 * Connects Swing drag-and-drop and clipboard transfers to three subclass hooks. createTransferable
 * wraps the text from exportString in a StringSelection. importData reads string-flavoured data
 * and hands it to importString. exportDone calls cleanup, passing true only after a move.
 * Subclasses define the text format on both ends.
 */
package br.com.sylabex.components;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Transfers forms between components as text: one form per line
 * (the way a tree exports its selected nodes), e.g. forms dragged
 * from the library tree into the transaction.
 */
public abstract class FormTransferHandler extends TransferHandler
{
	private static final long serialVersionUID = 1L;

	public FormTransferHandler()
	{
		super();
	}

	protected abstract String exportString(JComponent component);

	protected abstract void importString(JComponent component, String str);

	protected abstract void cleanup(JComponent component, boolean remove);

	@Override
	protected Transferable createTransferable(JComponent component)
	{
		String str = exportString(component);
		// A null export means there is nothing to transfer, which stops the drag or copy from
		// starting.
		return (str == null) ? null : new StringSelection(str);
	}

	@Override
	public int getSourceActions(JComponent component)
	{
		return COPY_OR_MOVE;
	}

	@Override
	public boolean canImport(JComponent component, DataFlavor[] flavors)
	{
		// Any target is accepted as long as plain string data is on offer; the component itself is
		// not inspected.
		for (DataFlavor flavor : flavors)
		{
			if (DataFlavor.stringFlavor.equals(flavor))
				return true;
		}
		return false;
	}

	@Override
	public boolean importData(JComponent component, Transferable transferable)
	{
		if (!canImport(component, transferable.getTransferDataFlavors()))
			return false;
		try
		{
			// If reading fails with either exception, the method falls through to false, so
			// importString never receives partial data.
			String str = (String) transferable.getTransferData(DataFlavor.stringFlavor);
			importString(component, str);
			return true;
		}
		catch (UnsupportedFlavorException e)
		{
		}
		catch (IOException e)
		{
		}
		return false;
	}

	@Override
	protected void exportDone(JComponent component, Transferable data, int action)
	{
		// Only a move asks the source to remove what it exported; a copy leaves it in place.
		cleanup(component, action == MOVE);
	}
}
