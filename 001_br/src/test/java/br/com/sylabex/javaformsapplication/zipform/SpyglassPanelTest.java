/*
 * Exercises SpyglassPanel, a scrollable page view of a form, inside a real Swing frame: moving
 * between pages, stepping the zoom, fitting a page to the visible area, and exporting selected
 * pages to PDF files. Both tests load the same two-page form from the sample library on disk
 * through loadSampleForm. ZFEditorKit.ZOOM_FACTOR is a static that the zoom test changes, so
 * resetZoom sets it back to 1.0 after each test and later tests render at normal size. The export
 * test points MainPanel._strFontsPath at an empty temporary folder before exporting.
 */
package br.com.sylabex.javaformsapplication.zipform;

import static org.junit.jupiter.api.Assertions.*;

import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.lowagie.text.pdf.PdfReader;

import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SpyglassPanelTest {

	/** The first form of the sample library (two pages) served by the account stand-in. */
	static ClsFormDetail loadSampleForm() {
		// The relative path depends on the working directory, so it is tried from the repository
		// root first and then from one module down.
		File dir = new File("stubs/src/main/resources/stubdata/forms");
		if (!dir.isDirectory())
			dir = new File("../stubs/src/main/resources/stubdata/forms");
		// listFiles returns null when the folder does not exist, and the next assertion turns that
		// into a readable failure instead of a NullPointerException.
		File[] files = dir.listFiles((d, name) -> name.endsWith(JLanyard.FILE_EXTENSION));
		assertNotNull(files, "sample form library missing in " + dir);
		// listFiles gives no guaranteed order, so sorting by name makes files[0] the same library
		// on every machine.
		Arrays.sort(files);
		JLanyard lanyard = new JLanyard();
		assertTrue(lanyard.Open(files[0]));
		ClsFormDetail form = new ClsFormDetail(null);
		// Picks the first form with exactly two pages, because the navigation assertions count on
		// two pages; get() fails the test if the library has no such form.
		form.setLanForm(lanyard._formList.values().stream()
				.filter(f -> f.getPageCountWithoutOpen() == 2).findFirst().get());
		form._strName = "Sample";
		return form;
	}

	@AfterEach
	void resetZoom() {
		ZFEditorKit.ZOOM_FACTOR = 1.0f;
	}

	@Test
	void navigatesPagesAndZoomsKeepingThePage() {
		SpyglassPanel panel = new SpyglassPanel(null);
		JScrollPane scroll = new JScrollPane(panel);
		JFrame frame = new JFrame();
		frame.add(scroll);
		frame.setSize(400, 300);
		// The frame is shown so that the scroll pane gets a real viewport, whose view position the
		// assertions read.
		frame.setVisible(true);
		panel.setActiveForm(loadSampleForm(), 0);
		// validate lays out the pages so the viewport positions are in place before they are read.
		frame.validate();

		assertEquals(2, panel.getPageCount());
		// showPage takes one-based page numbers, so 0 and 3 fall outside a two-page form and it
		// returns false.
		assertFalse(panel.showPage(0));
		assertFalse(panel.showPage(3));
		// getPageAt maps a vertical position in the panel to a one-based page number, and the top
		// of the view gives page 1.
		assertEquals(1, panel.getPageAt(scroll.getViewport().getViewPosition().y));
		assertTrue(panel.showPage(2));
		assertEquals(2, panel.getPageAt(scroll.getViewport().getViewPosition().y));

		// This is the width of the first page at zoom 1.0, the baseline for the zoom check.
		int width100 = panel.getSpyglassList().get(0).getPreferredSize().width;
		// Zoom index 4 gives a factor of 1.5 here, so a page 600 pixels wide should become about
		// 900 pixels; the delta of 2 allows for rounding.
		panel.SetZoomIndex(4);
		frame.validate();
		assertEquals(1.5f, ZFEditorKit.ZOOM_FACTOR);
		assertEquals(width100 * 1.5, panel.getSpyglassList().get(0).getPreferredSize().width, 2);
		// After zooming, the page that was in view is still shown in the viewport.
		assertEquals(2, panel.getPageAt(scroll.getViewport().getViewPosition().y));

		// Fit-to-page works from the visible area, so at 400 by 300 the first page must fit inside
		// those bounds.
		panel.setVisibleArea(new Dimension(400, 300));
		panel.SetZoomIndex(SpyglassPanel.ZOOM_FIT_PAGE);
		Dimension page = panel.getSpyglassList().get(0).getPreferredSize();
		assertTrue(page.height <= 300 && page.width <= 400, page.toString());
		// getCurrentZoom returns the fit-page constant itself, not the zoom index it resolved to.
		assertEquals(SpyglassPanel.ZOOM_FIT_PAGE, panel.getCurrentZoom());
		frame.dispose();
	}

	@Test
	void exportsTheSelectedPagesToPdf() throws Exception {
		// The PDF export reads MainPanel._strFontsPath, so it is pointed at an empty temporary
		// folder here.
		MainPanel._strFontsPath = Files.createTempDirectory("fonts").toString();
		ClsFormDetail form = loadSampleForm();
		SpyglassPanel panel = new SpyglassPanel(null);
		panel.setActiveForm(form, 0);

		// These are two selections of the same form: the first holds page indexes 0 and 1, which
		// are zero-based unlike showPage, and the second holds index 1 only, three pages in all.
		FormSelection both = new FormSelection(form);
		both.getPages().addAll(Arrays.asList(0, 1));
		FormSelection second = new FormSelection(form);
		second.getPages().add(1);
		ArrayList<FormSelection> forms = new ArrayList<FormSelection>(Arrays.asList(both, second));

		// When a name is given, every selection goes into one file named after it, holding 2 + 1 =
		// 3 pages.
		File[] single = panel.exportToPDFForEmail(forms, null, "Deal");
		assertEquals(1, single.length);
		assertEquals("Deal.pdf", single[0].getName());
		assertEquals(3, new PdfReader(single[0].getPath()).getNumberOfPages());

		// When the name is null, each selection gets its own file with a distinct name, in list
		// order.
		File[] separate = panel.exportToPDFForEmail(forms, null, null);
		assertEquals(2, separate.length);
		assertEquals(2, new PdfReader(separate[0].getPath()).getNumberOfPages());
		assertEquals(1, new PdfReader(separate[1].getPath()).getNumberOfPages());
		assertNotEquals(separate[0].getName(), separate[1].getName());

		// the form view is back on the form being edited
		assertSame(form, panel.getCurrentForm());
		assertEquals(2, panel.getPageCount());

		panel.clearTmpPdf(single);
		panel.clearTmpPdf(separate);
		// clearTmpPdf accepts null, and the deletion is checked on one file from each set.
		panel.clearTmpPdf(null);
		assertFalse(single[0].exists());
		assertFalse(separate[1].exists());
	}
}
