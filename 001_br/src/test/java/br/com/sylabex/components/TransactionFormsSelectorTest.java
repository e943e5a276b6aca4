/*
 * Drives the form selector's check-box tree with simulated mouse presses and checks which forms
 * and 0-based page indices it reports as selected.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class TransactionFormsSelectorTest {

	private static ClsFormDetail sampleForm(String name) {
		// Tried relative to the working directory first, then from its parent, so the test finds
		// the stubs from either place.
		File dir = new File("stubs/src/main/resources/stubdata/forms");
		if (!dir.isDirectory())
			dir = new File("../stubs/src/main/resources/stubdata/forms");
		File[] files = dir.listFiles((d, n) -> n.endsWith(JLanyard.FILE_EXTENSION));
		// Sorted so files[0] is the same library on every run; the first form with two pages
		// becomes the form under test.
		Arrays.sort(files);
		JLanyard lanyard = new JLanyard();
		assertTrue(lanyard.Open(files[0]));
		ClsFormDetail form = new ClsFormDetail(null);
		form.setLanForm(lanyard._formList.values().stream()
				.filter(f -> f.getPageCountWithoutOpen() == 2).findFirst().get());
		form._strName = name;
		return form;
	}

	private static JTree findTree(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JTree)
				return (JTree) child;
			// Depth-first: the first JTree found in any nested container is returned.
			if (child instanceof Container && findTree((Container) child) != null)
				return findTree((Container) child);
		}
		return null;
	}

	private static void click(JTree tree, int row) {
		Rectangle r = tree.getRowBounds(row);
		// A single press 5 pixels in from the row's left edge and halfway down the row.
		tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 5, r.y + r.height / 2, 1, false));
	}

	private static List<String> describe(ArrayList<FormSelection> selection) {
		List<String> result = new ArrayList<String>();
		for (FormSelection s : selection)
			result.add(s.getForm()._strName + s.getPages());
		return result;
	}

	@Test
	void checkedPagesMakeTheSelection() {
		ClsFormDetail first = sampleForm("First"), second = sampleForm("Second");
		TransactionFormsSelector selector = new TransactionFormsSelector("Forms", Arrays.asList(first, second), false);
		JTree tree = findTree(selector);
		tree.setSize(tree.getPreferredSize());
		// rows: Forms, First, page 1, page 2, Second, page 1, page 2
		assertEquals(7, tree.getRowCount());
		// All pages start checked.
		assertEquals(Arrays.asList("First[0, 1]", "Second[0, 1]"), describe(selector.getSelectedForms()));

		// Row 3 is First's second page; unchecking it leaves First[0].
		click(tree, 3);
		assertEquals(Arrays.asList("First[0]", "Second[0, 1]"), describe(selector.getSelectedForms()));

		// The root toggles all: with First partly unchecked, the first press checks everything and
		// the second clears everything.
		click(tree, 0);
		assertEquals(Arrays.asList("First[0, 1]", "Second[0, 1]"), describe(selector.getSelectedForms()));
		click(tree, 0);
		assertTrue(selector.getSelectedForms().isEmpty());

		// From nothing selected, row 4 checks all of Second and row 3 checks only First's second
		// page.
		click(tree, 4);
		click(tree, 3);
		assertEquals(Arrays.asList("First[1]", "Second[0, 1]"), describe(selector.getSelectedForms()));
		assertTrue(selector.getSelectedForms().get(0).isValidForPrint());
		// Pages from forms fill getSelectedForms only; getSelectedDocs stays empty.
		assertTrue(selector.getSelectedDocs().isEmpty());
	}
}
