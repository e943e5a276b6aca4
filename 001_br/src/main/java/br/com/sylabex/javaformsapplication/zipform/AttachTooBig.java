/*
 * A modal dialog lets the user untick attachments (PDF files and other documents) until their
 * combined size fits under a limit. Callers add entries with addPdfs and addDocs, then call
 * showDialog, which blocks until OK or Cancel and reports whether OK was pressed. They then read
 * back only the still-ticked entries with getPdfs and getDocs. Each model change runs
 * tableChanged, which totals the ticked sizes in megabytes, updates the size label and enables OK
 * only when the total is above zero and within the limit.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.util.JfvTableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class AttachTooBig extends JDialog implements TableModelListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Divisor that turns byte counts into megabytes, e.g. 5242880 / 1048576 = 5.0.
	 */
	private static float MEGA = 1024f*1024.0f;
	private JTable table;
	private ExceedTableModel model = new ExceedTableModel();
	private JLabel lblCurrentSize;
	private boolean isOk;
	/**
	 * Limit in megabytes, compared against totals that are also in megabytes.
	 */
	private float maxSize;
	private JButton buttonOk;

	public AttachTooBig(Frame owner, float max)
	{
		super(owner, Resources.global.getString("TOOBIG"), true);
		// max arrives in bytes, e.g. 10485760 becomes 10.0. The header message shows it cut to an
		// int.
		maxSize = max/MEGA;
		JPanel panelMain = new JPanel();
		panelMain.setBorder(new EmptyBorder(10, 10, 10, 10));
		getContentPane().add(panelMain, BorderLayout.CENTER);
		panelMain.setLayout(new BorderLayout(0, 10));
		{
			String template = Resources.global.getString("SIZE_OF_ATTACHMENTS_IS_TOO_BIG");
			JLabel label = new JLabel(MessageFormat.format(template, (int)maxSize));
			panelMain.add(label, BorderLayout.NORTH);
		}
		{
			JPanel panel = new JPanel();
			panelMain.add(panel, BorderLayout.CENTER);
			panel.setLayout(new BorderLayout(0, 0));
			{
				JScrollPane scrollPane = new JScrollPane();
				panel.add(scrollPane, BorderLayout.CENTER);
				{
					table = new JTable();
					table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					JfvTableSorter sorter = new JfvTableSorter(model, table.getTableHeader());
					// Column 1 is the size column of ExceedTableModel.
					sorter.setSortingStatus(1, -1);
					// The table's model is the sorter wrapping ExceedTableModel, so checkbox edits
					// still reach ExceedTableModel.setValueAt.
					table.setModel(sorter);
					scrollPane.setViewportView(table);
				}
			}
			{
				// Placeholder text until the first entry is added and tableChanged rewrites it.
				lblCurrentSize = new JLabel("Current size: 0MB");
				panel.add(lblCurrentSize, BorderLayout.SOUTH);
			}
		}
		JPanel panelButtons = new JPanel();
		panelMain.add(panelButtons, BorderLayout.SOUTH);
		{
			buttonOk = new JButton(Resources.global.getString("IDOK"));
			buttonOk.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// showDialog reads this flag once setVisible returns, which happens only after
					// the modal dialog is hidden.
					isOk = true;
					setVisible(false);
				}
			});
			panelButtons.add(buttonOk);
		}
		{
			JButton button = new JButton(Resources.global.getString("IDCANCEL"));
			button.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					isOk = false;
					setVisible(false);
				}
			});
			panelButtons.add(button);
		}
		// Registered last, so tableChanged can only run once lblCurrentSize and buttonOk exist.
		model.addTableModelListener(this);
	}

	/**
	 * Each file fires its own row-insert event, so the total is recomputed after every file.
	 */
	public void addPdfs(File[] pdfs)
	{
		for(File pdf : pdfs)
			model.addEntry(pdf);
	}

	public void addDocs(List<clsOtherDocument> docs)
	{
		for(clsOtherDocument doc : docs)
			model.addEntry(doc);
	}

	/**
	 * Result follows the model's insertion order, not the sorted view order. Unticked entries are
	 * left out.
	 */
	public File[] getPdfs()
	{
		ArrayList<File> result = new ArrayList<File>();
		ArrayList<FileEntry> entries = model.getEntries();
		for(FileEntry entry : entries)
		{
			if(entry.isEnabled() && entry.isPdf())
				result.add((File)entry.getObject());
		}
		return result.toArray(new File[0]);
	}

	public List<clsOtherDocument> getDocs()
	{
		ArrayList<clsOtherDocument> result = new ArrayList<clsOtherDocument>();
		ArrayList<FileEntry> entries = model.getEntries();
		for(FileEntry entry : entries)
		{
			if(entry.isEnabled() && !entry.isPdf())
				result.add((clsOtherDocument)entry.getObject());
		}
		return result;
	}

	/**
	 * isOk is reset first, so closing the window without a button returns false. The viewport is
	 * sized for 8 rows and columns of 360, 75 and 60 pixels, then the dialog is centred on screen
	 * and blocks, being modal.
	 */
	public boolean showDialog()
	{
		isOk = false;
		Dimension size = table.getPreferredScrollableViewportSize();
		final int w0 = 360;
	    final int w1 = 75;
	    final int w2 = 60;
		size.width = w0 + w1 + w2;
		size.height = table.getRowHeight()*8;
		table.setPreferredScrollableViewportSize(size);
		table.getColumnModel().getColumn(0).setPreferredWidth(w0);
		table.getColumnModel().getColumn(1).setPreferredWidth(w1);
		table.getColumnModel().getColumn(2).setPreferredWidth(w2);
		pack();
	    setLocationRelativeTo(null);
		setVisible(true);
		return isOk;
	}

	/**
	 * The total is rebuilt from all entries on every event rather than adjusted by the changed
	 * row.
	 */
	public void tableChanged(TableModelEvent e)
	{
		float currentSize = 0.0f;
		ArrayList<FileEntry> entries = model.getEntries();
		for(FileEntry entry : entries)
		{
			if(entry.isEnabled())
				currentSize += entry.getSize();
		}
		String text = MessageFormat.format(Resources.global.getString("CURRENT_ATT_SIZE"), currentSize); //$NON-NLS-1$
		lblCurrentSize.setText(text);
		// For example, ticked entries of 3.5 and 7.0 MB against a 10 MB limit total 10.5, so the
		// label turns red and OK is disabled. Unticking the 3.5 MB entry gives 7.0, which turns it
		// green and enables OK. Unticking everything gives 0 and disables OK again.
		if(currentSize > maxSize || currentSize == 0.0f)
		{
			lblCurrentSize.setForeground(Color.RED);
			buttonOk.setEnabled(false);
		}
		else
		{
			lblCurrentSize.setForeground(Color.GREEN.darker());
			buttonOk.setEnabled(true);
		}
	}

	/**
	 * Common row view over a File or a clsOtherDocument. isPdf tells getPdfs and getDocs which
	 * cast getObject needs.
	 */
	private interface FileEntry
	{
		String getName();
		float getSize();
		boolean isEnabled();
		void setEnabled(boolean val);
		boolean isPdf();
		Object getObject();
	}

	private class PdfEntry implements FileEntry
	{
		private File pdf;
		/**
		 * Starts ticked, so every added attachment counts toward the total until the user unticks
		 * it.
		 */
		private boolean enabled = true;

		public PdfEntry(File pdf)
		{
			this.pdf = pdf;
		}

		public String getName()
		{
			return pdf.getName();
		}

		public float getSize()
		{
			// Reads the file length on each call, so the size reflects the disk at the time of the
			// call.
			return pdf.length()/MEGA;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public void setEnabled(boolean val)
		{
			enabled = val;
		}

		public boolean isPdf()
		{
			return true;
		}

		public Object getObject()
		{
			return pdf;
		}
	}

	private class DocEntry implements FileEntry
	{
		private clsOtherDocument doc;
		private boolean enabled = true;
		
		public DocEntry(clsOtherDocument doc)
		{
			this.doc = doc;
		}
		
		public String getName()
		{
			return doc.Name;
		}
		
		public float getSize()
		{
			// doc.size is treated as a byte count, like the PDF length.
			return doc.size/MEGA;
		}

		public boolean isEnabled()
		{
			return enabled;
		}

		public void setEnabled(boolean val)
		{
			enabled = val;
		}

		public boolean isPdf()
		{
			return false;
		}

		public Object getObject()
		{
			return doc;
		}
	}

	/**
	 * Three columns: name, size in MB and a Boolean tick that JTable draws as a checkbox.
	 */
	private class ExceedTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Header names come from one comma-separated resource. getColumnCount uses its length, so
		 * it must list exactly three names to match columnTypes and getValueAt.
		 */
		private String[] columnNames = Resources.global.getString("ATT_TABLE_HEADER").split(","); //$NON-NLS-1$
		private Class<?>[] columnTypes = new Class<?>[] {String.class, Float.class, Boolean.class};
		private ArrayList<FileEntry> entries = new ArrayList<FileEntry>();

		public void addEntry(File pdf)
		{
			// The size before the add equals the new row's index, which the insert event needs.
			int row = entries.size();
			entries.add(new PdfEntry(pdf));
			fireTableRowsInserted(row, row);
		}
		
		public void addEntry(clsOtherDocument doc)
		{
			int row = entries.size();
			entries.add(new DocEntry(doc));
			fireTableRowsInserted(row, row);
		}

		public ArrayList<FileEntry> getEntries()
		{
			return entries;
		}
		
		public Object getValueAt(int row, int column)
		{
			FileEntry current = entries.get(row);
			switch(column)
			{
				case 0:
					return current.getName();

				case 1:
					return current.getSize();

				case 2:
					return current.isEnabled();
			}
			return null;
		}

		public void setValueAt(Object aValue, int row, int column)
		{
			if(column == 2)
			{
				// Going through toString accepts either a Boolean or its text. The cell-update
				// event then drives tableChanged to recompute the total.
				entries.get(row).setEnabled(Boolean.parseBoolean(aValue.toString()));
				fireTableCellUpdated(row, column);
			}
		}

		public Class<?> getColumnClass(int columnIndex)
		{
			return columnTypes[columnIndex];
		}

		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		public boolean isCellEditable(int row, int column)
		{
			// Only the tick column is editable; setValueAt ignores the other columns.
			return column == 2;
		}

		public int getRowCount()
		{
			return entries.size();
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}
	}
}
