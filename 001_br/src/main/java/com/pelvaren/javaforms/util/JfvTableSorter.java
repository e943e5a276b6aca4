/*
 * Wraps a TableModel and shows its rows ordered by one column, through a lazily built array that
 * maps view rows to model rows. A click on the header flips the clicked column's state through
 * setSortingStatus, which drops the array and fires a data change. The next cell read rebuilds the
 * order with that column's comparator. Events from the wrapped model also drop the array. The
 * header's default renderer is wrapped so the sorted column shows an arrow.
 */
package com.pelvaren.javaforms.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another table model sorted by one
 * column. A click on a column header of the table sorts by that column,
 * ascending first and descending on the next click. Status of a column:
 * 1 ascending, -1 descending, 0 not sorted.
 */
public class JfvTableSorter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final int DESCENDING = -1;
	public static final int NOT_SORTED = 0;
	public static final int ASCENDING = 1;

	/** Compares Comparable values of the same class, otherwise their texts. */
	public static final Comparator<Object> COMPARABLE_COMPARATOR = new Comparator<Object>() {
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public int compare(Object o1, Object o2) {
			// compareTo is used only when o2 is of o1's class or a subclass, so an Integer against
			// a String falls back to comparing their texts instead of throwing ClassCastException.
			if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
				return ((Comparable) o1).compareTo(o2);
			// LEXICAL_COMPARATOR is declared below, but it is only read when compare runs, and by
			// then class initialisation has set it.
			return LEXICAL_COMPARATOR.compare(o1, o2);
		}
	};

	/** Compares the texts of the values, ignoring case. */
	public static final Comparator<Object> LEXICAL_COMPARATOR = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			// Nulls never reach here from the row sort, which handles them before calling any
			// comparator.
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	};

	/**
	 * Tried in this order; a pattern counts only if it consumes the whole text.
	 */
	private static final String[] GRID_DATE_FORMATS = { "MM-dd-yy hh:mm a", "MM/dd/yyyy hh:mm:ss a", "MM-dd-yyyy",
			"MM/dd/yyyy" };

	/**
	 * Comparator of the transaction grids: dates as shown in the grids
	 * ("MM-dd-yy hh:mm a", "MM-dd-yyyy", "MM/dd/yyyy") compare by time, whole
	 * numbers by value, anything else by its text ignoring case.
	 */
	public static final Comparator<Object> TRANSACTION_COMPARATOR = new Comparator<Object>() {
		public int compare(Object o1, Object o2) {
			String s1 = o1.toString().trim();
			String s2 = o2.toString().trim();
			// The date order applies only when both texts parse as dates. A date against a
			// non-date falls through to the number or text comparison.
			Date d1 = parseGridDate(s1);
			Date d2 = parseGridDate(s2);
			if (d1 != null && d2 != null)
				return d1.compareTo(d2);
			try {
				// Both texts must parse as long, so "9" and "10" give 9 before 10, where text
				// order would put "10" first. Decimals or values beyond the long range throw, and
				// those cells compare as text.
				return Long.valueOf(s1).compareTo(Long.valueOf(s2));
			} catch (NumberFormatException e) {
				return s1.compareToIgnoreCase(s2);
			}
		}
	};

	private static Date parseGridDate(String text) {
		for (String pattern : GRID_DATE_FORMATS) {
			// Each call builds its own format objects, so no format instance is shared between
			// calls.
			DateFormat format = new SimpleDateFormat(pattern, Locale.US);
			// Non-lenient, so a month of 13 fails instead of rolling into the next year.
			format.setLenient(false);
			ParsePosition pos = new ParsePosition(0);
			Date date = format.parse(text, pos);
			// The whole text must be consumed. "12/05/2020 10:30:00 PM" fails the first pattern at
			// the slash and matches the second. "12/05/2020" fails the second for lack of a time,
			// fails the third at the slash and matches the fourth.
			if (date != null && pos.getIndex() == text.length())
				return date;
		}
		return null;
	}

	protected TableModel tableModel;
	private JTableHeader tableHeader;
	/**
	 * Model column index of the sort, or -1 when nothing is sorted.
	 */
	private int sortColumn = -1;
	private int sortStatus = NOT_SORTED;
	/**
	 * Index of the model row shown at each view row; null means it must be rebuilt before the next
	 * read.
	 */
	private Integer[] viewToModel = null;
	/**
	 * Looked up by the exact column class, so a comparator set for a superclass does not apply to
	 * its subclasses.
	 */
	private Map<Class<?>, Comparator<Object>> columnComparators = new HashMap<Class<?>, Comparator<Object>>();

	private MouseAdapter mouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			JTableHeader h = (JTableHeader) e.getSource();
			TableColumnModel columnModel = h.getColumnModel();
			// -1 when the click falls beyond the last column.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			if (viewColumn < 0)
				return;
			// The column is converted to its model index, so columns the user has dragged into
			// another order still sort the right data.
			int column = columnModel.getColumn(viewColumn).getModelIndex();
			if (column != -1) {
				// A column that is not ascending becomes ascending, and an ascending one becomes
				// descending. Clicks on one column therefore alternate ascending and descending,
				// and a click on another column moves the sort there.
				int status = getSortingStatus(column) == ASCENDING ? DESCENDING : ASCENDING;
				setSortingStatus(column, status);
			}
		}
	};

	private TableModelListener tableModelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			viewToModel = null;
			// A header-row event means the structure changed, so the sort is reset and the event
			// passed on as is; any other change is reported as a full data change.
			if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
				sortColumn = -1;
				sortStatus = NOT_SORTED;
				fireTableChanged(e);
			} else {
				fireTableDataChanged();
			}
		}
	};

	public JfvTableSorter() {
	}

	public JfvTableSorter(TableModel tableModel) {
		setTableModel(tableModel);
	}

	public JfvTableSorter(TableModel tableModel, JTableHeader tableHeader) {
		setTableHeader(tableHeader);
		setTableModel(tableModel);
	}

	public TableModel getTableModel() {
		return tableModel;
	}

	public void setTableModel(TableModel tableModel) {
		if (this.tableModel != null)
			this.tableModel.removeTableModelListener(tableModelListener);
		this.tableModel = tableModel;
		if (tableModel != null)
			tableModel.addTableModelListener(tableModelListener);
		viewToModel = null;
		// If the new model has fewer columns than the sorted index, the sort is cleared.
		if (sortColumn >= getColumnCount()) {
			sortColumn = -1;
			sortStatus = NOT_SORTED;
		}
		fireTableStructureChanged();
	}

	public JTableHeader getTableHeader() {
		return tableHeader;
	}

	public void setTableHeader(JTableHeader tableHeader) {
		if (this.tableHeader != null) {
			this.tableHeader.removeMouseListener(mouseListener);
			// Unwraps the renderer installed by an earlier call, giving the old header back its
			// own renderer.
			TableCellRenderer renderer = this.tableHeader.getDefaultRenderer();
			if (renderer instanceof SortableHeaderRenderer)
				this.tableHeader.setDefaultRenderer(((SortableHeaderRenderer) renderer).tableCellRenderer);
		}
		this.tableHeader = tableHeader;
		if (tableHeader != null) {
			tableHeader.addMouseListener(mouseListener);
			// The check keeps a header that is passed twice from being wrapped twice.
			if (!(tableHeader.getDefaultRenderer() instanceof SortableHeaderRenderer))
				tableHeader.setDefaultRenderer(new SortableHeaderRenderer(tableHeader.getDefaultRenderer()));
		}
	}

	public boolean isSorting() {
		return sortStatus != NOT_SORTED;
	}

	public int getSortingStatus(int column) {
		return column == sortColumn ? sortStatus : NOT_SORTED;
	}

	public void setSortingStatus(int column, int status) {
		sortColumn = (status == NOT_SORTED) ? -1 : column;
		// Any positive status becomes ASCENDING and any negative one DESCENDING, so
		// setSortingStatus(2, 5) sorts model column 2 ascending; NOT_SORTED also clears the
		// column.
		sortStatus = (status == NOT_SORTED) ? NOT_SORTED : (status > 0 ? ASCENDING : DESCENDING);
		sortingStatusChanged();
	}

	public void cancelSorting() {
		sortColumn = -1;
		sortStatus = NOT_SORTED;
		sortingStatusChanged();
	}

	private void sortingStatusChanged() {
		viewToModel = null;
		fireTableDataChanged();
		if (tableHeader != null)
			tableHeader.repaint();
	}

	public void setColumnComparator(Class<?> type, Comparator<Object> comparator) {
		if (comparator == null)
			columnComparators.remove(type);
		else
			columnComparators.put(type, comparator);
	}

	/**
	 * Order of choice: a comparator registered for the column class, then COMPARABLE_COMPARATOR
	 * for Comparable classes, then LEXICAL_COMPARATOR.
	 */
	protected Comparator<Object> getComparator(int column) {
		Class<?> columnType = tableModel.getColumnClass(column);
		Comparator<Object> comparator = columnComparators.get(columnType);
		if (comparator != null)
			return comparator;
		if (Comparable.class.isAssignableFrom(columnType))
			return COMPARABLE_COMPARATOR;
		return LEXICAL_COMPARATOR;
	}

	/**
	 * Starts from the identity order and sorts it only while a sort is active. Arrays.sort on
	 * objects is stable, so rows with equal values keep their model order.
	 */
	private Integer[] getViewToModel() {
		if (viewToModel == null) {
			int rows = tableModel.getRowCount();
			viewToModel = new Integer[rows];
			for (int i = 0; i < rows; i++)
				viewToModel[i] = i;
			if (isSorting()) {
				final Comparator<Object> comparator = getComparator(sortColumn);
				Arrays.sort(viewToModel, new Comparator<Integer>() {
					public int compare(Integer r1, Integer r2) {
						Object o1 = tableModel.getValueAt(r1, sortColumn);
						Object o2 = tableModel.getValueAt(r2, sortColumn);
						int result;
						// Nulls sort before any value; because the result is negated for
						// descending, they then end up last.
						if (o1 == null && o2 == null)
							result = 0;
						else if (o1 == null)
							result = -1;
						else if (o2 == null)
							result = 1;
						else
							result = comparator.compare(o1, o2);
						return sortStatus == DESCENDING ? -result : result;
					}
				});
			}
		}
		return viewToModel;
	}

	/** Row of the underlying model shown at the given view row. */
	public int modelIndex(int viewIndex) {
		// The array has the row count of its last build, so a view index past that count throws
		// until a model event drops the array.
		return getViewToModel()[viewIndex];
	}

	// TableModel interface

	public int getRowCount() {
		// Read from the model directly, so the count is right even before the index is rebuilt.
		return (tableModel == null) ? 0 : tableModel.getRowCount();
	}

	public int getColumnCount() {
		return (tableModel == null) ? 0 : tableModel.getColumnCount();
	}

	public String getColumnName(int column) {
		return tableModel.getColumnName(column);
	}

	public Class<?> getColumnClass(int column) {
		return tableModel.getColumnClass(column);
	}

	public boolean isCellEditable(int row, int column) {
		// Each cell access translates the view row through the sort order, so edits land on the
		// right model row.
		return tableModel.isCellEditable(modelIndex(row), column);
	}

	public Object getValueAt(int row, int column) {
		return tableModel.getValueAt(modelIndex(row), column);
	}

	public void setValueAt(Object aValue, int row, int column) {
		tableModel.setValueAt(aValue, modelIndex(row), column);
	}

	/** Small triangle shown in the header of the sorted column. */
	private static class Arrow implements Icon {
		private boolean descending;
		private int size;

		Arrow(boolean descending, int size) {
			this.descending = descending;
			this.size = size;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color color = (c == null) ? Color.GRAY : c.getForeground();
			g.setColor(color);
			int[] xs = { x, x + size, x + size / 2 };
			// Descending puts the base on top and the tip at y + size/2 + 1, a triangle pointing
			// down; ascending flips it. With size 8 the triangle is 8 wide and 5 high.
			int[] ys = descending ? new int[] { y, y, y + size / 2 + 1 } : new int[] { y + size / 2 + 1, y + size / 2 + 1, y };
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return size;
		}

		public int getIconHeight() {
			return size;
		}
	}

	private class SortableHeaderRenderer implements TableCellRenderer {
		private TableCellRenderer tableCellRenderer;

		SortableHeaderRenderer(TableCellRenderer tableCellRenderer) {
			this.tableCellRenderer = tableCellRenderer;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
					column);
			if (c instanceof JLabel) {
				JLabel l = (JLabel) c;
				l.setHorizontalTextPosition(JLabel.LEFT);
				// The renderer gets the view column, which is converted so the arrow follows the
				// model column that is sorted.
				int modelColumn = table.convertColumnIndexToModel(column);
				int status = getSortingStatus(modelColumn);
				// Size is the font size minus 4, so a 12-point header font gives an 8-pixel arrow.
				l.setIcon(status == NOT_SORTED ? null : new Arrow(status == DESCENDING, l.getFont().getSize() - 4));
			}
			return c;
		}
	}
}
