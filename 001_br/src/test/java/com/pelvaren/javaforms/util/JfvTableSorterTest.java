/*
 * Wraps a two-column DefaultTableModel in JfvTableSorter and checks that sorting reorders only the
 * view: getValueAt follows the sort, while modelIndex maps a view row back to its model row.
 * Status 1 sorts ascending, -1 descending, and cancelSorting returns the view to model order.
 */
package com.pelvaren.javaforms.util;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The sorter model the list dialogs put between their table and their data. */
class JfvTableSorterTest {

	private static JfvTableSorter sorter(Object[][] rows) {
		return new JfvTableSorter(new DefaultTableModel(rows, new Object[] { "Name", "Modified" }));
	}

	@Test
	void sortsAColumnBothWaysAndMapsViewRowsToModelRows() {
		JfvTableSorter sorter = sorter(new Object[][] { { "bravo", "" }, { "Alpha", "" }, { "charlie", "" } });
		assertFalse(sorter.isSorting());
		// Unsorted, each view row is the model row with the same index.
		assertEquals("bravo", sorter.getValueAt(0, 0));

		sorter.setSortingStatus(0, 1);
		// Ascending order is Alpha, bravo, charlie, so view row 0 is model row 1.
		assertEquals("Alpha", sorter.getValueAt(0, 0));
		assertEquals("charlie", sorter.getValueAt(2, 0));
		assertEquals(1, sorter.modelIndex(0));
		assertEquals(1, sorter.getSortingStatus(0));
		assertEquals(0, sorter.getSortingStatus(1));

		sorter.setSortingStatus(0, -1);
		assertEquals("charlie", sorter.getValueAt(0, 0));
		assertEquals(2, sorter.modelIndex(0));

		sorter.cancelSorting();
		assertFalse(sorter.isSorting());
		assertEquals("bravo", sorter.getValueAt(0, 0));
	}

	@Test
	void transactionComparatorOrdersGridDatesByTime() {
		JfvTableSorter sorter = sorter(new Object[][] { { "a", "12-01-23 10:00 AM" }, { "b", "02-05-24 09:00 AM" },
				{ "c", "12-01-23 09:30 PM" } });
		// The dates in column 1 are text, so the comparator is registered for Object.class.
		sorter.setColumnComparator(Object.class, JfvTableSorter.TRANSACTION_COMPARATOR);
		// Descending by time: 02-05-24 is newest, and on 12-01-23 the 09:30 PM row c comes before
		// the 10:00 AM row a.
		sorter.setSortingStatus(1, -1);
		assertEquals("b", sorter.getValueAt(0, 0));
		assertEquals("c", sorter.getValueAt(1, 0));
		assertEquals("a", sorter.getValueAt(2, 0));
	}
}
