package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.TransactionFormsSelector.FormSelection;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.pelvaren.javaforms.esignatures.DocusignCredentials;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.ESignaturesFactory;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The form view of the main window: shows the pages of the active form, one
 * Spyglass per page, stacked from top to bottom. Also renders forms for
 * printing, PDF export and e-signature.
 */
public class SpyglassPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Zoom factors by index (1.0 = 72 dpi); the two indexes after them fit the page to the visible area. */
	public static final float[] ZOOM_LEVELS = { 0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f };
	/**
	 * The fit indexes directly follow the last index of ZOOM_LEVELS (length 7), because
	 * getZoomFactor indexes the array whenever the index is below ZOOM_FIT_WIDTH. Adding a level
	 * means shifting both constants.
	 */
	public static final int ZOOM_FIT_WIDTH = 7;
	public static final int ZOOM_FIT_PAGE = 8;
	private static final int GAP = 10;

	/** Whether sticker notes go into the PDF files (set by the e-mail dialog). */
	public static boolean _printWithStickerNotes = false;

	public ClsFormDetail _currentForm = null;

	private MainPanel _mainPanel;
	private ArrayList<Spyglass> _spyglassList = new ArrayList<Spyglass>();
	private int _mode = 0;
	private boolean _quickFill = false;
	/**
	 * Index 2 is 1.0, which is also the fallback when a fit zoom cannot be computed.
	 */
	private int _zoomIndex = 2;
	private Dimension _visibleArea = null;

	public SpyglassPanel(MainPanel mainPanel)
	{
		super();
		_mainPanel = mainPanel;
		setLayout(null);
		setOpaque(false);
	}

	public ClsFormDetail getCurrentForm()
	{
		return _currentForm;
	}

	public List<Spyglass> getSpyglassList()
	{
		return _spyglassList;
	}

	public int getPageCount()
	{
		return _spyglassList.size();
	}

	public void setActiveForm(ClsFormDetail form, int mode)
	{
		setActiveForm(form, mode, false);
	}

	/**
	 * Shows the pages of the form.
	 * @param mode 0 edit, 2 print, 3 preview (passed to each Spyglass)
	 * @param forceReload rebuild the page views even when this form is shown already in this mode
	 */
	public void setActiveForm(ClsFormDetail form, int mode, boolean forceReload)
	{
		if (form == null)
		{
			clear();
			return;
		}
		// Quick Fill turns an edit request into dialog mode. This happens before the same-form
		// check, so that check compares the mode actually shown.
		if (mode == Spyglass.MODE_EDIT && _quickFill)
			mode = Spyglass.MODE_DIALOG;
		if (!forceReload && form == _currentForm && mode == _mode && _spyglassList.size() > 0)
			return;

		// Changes on the current pages must be written into their form before the page views are
		// removed, or they are lost.
		ensureSavedStreams();
		removePages();
		_currentForm = form;
		_mode = mode;

		JLanForm lanForm = form.getLanForm();
		if (lanForm != null)
		{
			lanForm.getPageCountWithoutOpen();
			if (!lanForm.isPagesLoaded())
				lanForm.loadPages(true);
			else // values it shares with the other forms may have changed there
				lanForm.recalcAll(JLanForm.NOT_INITIALIZE);
			// ZOOM_FACTOR is static and shared by every Spyglass, so it is set before the pages
			// are built. reZoom compares against it.
			ZFEditorKit.ZOOM_FACTOR = getZoomFactor(lanForm);
			for (JLanPage page : new ArrayList<JLanPage>(lanForm.getPages()))
			{
				Spyglass spy = new Spyglass(this, lanForm, page, page.getPageNumber(), mode);
				_spyglassList.add(spy);
				add(spy);
			}
		}
		revalidate();
		repaint();
	}

	public boolean isQuickFill()
	{
		return _quickFill;
	}

	/** Quick Fill: the form's fields in the dialog layout (Spyglass.MODE_DIALOG), or the pages again. */
	public void setQuickFill(boolean quickFill)
	{
		_quickFill = quickFill;
		if (_currentForm != null)
			setActiveForm(_currentForm, Spyglass.MODE_EDIT, true);
	}

	/** Removes the page views; no form is shown. */
	public void clear()
	{
		removePages();
		_currentForm = null;
		revalidate();
		repaint();
	}

	private void removePages()
	{
		for (Spyglass spy : _spyglassList)
		{
			remove(spy);
			spy.clear();
		}
		_spyglassList.clear();
	}

	/** Writes what was changed on the pages (notes, strike-outs, colours...) into the form. */
	public void ensureSavedStreams()
	{
		for (Spyglass spy : _spyglassList)
			spy.saveStreams();
	}

	// ---- page navigation (page numbers are 1-based) ----

	/** The page at the vertical position y of this panel, 0 when no page is shown. */
	public int getPageAt(int y)
	{
		int page = 0;
		for (Spyglass spy : _spyglassList)
		{
			// The first page is always taken, and each later page counts from GAP above its top.
			// With pages at y=10 and y=810, y=799 gives page 1 and y=800 gives page 2.
			if (page > 0 && spy.getY() - GAP > y)
				break;
			page = spy.getPageNum();
		}
		return page;
	}

	/** Scrolls the page to the top of the view; false when there is no such page. */
	public boolean showPage(int pageNumber)
	{
		// Page numbers are used as list positions, so this relies on the pages being numbered 1..n
		// in order.
		if (pageNumber < 1 || pageNumber > _spyglassList.size())
			return false;
		// lay out the scroll pane too, so that a page just rebuilt (zoom) can be scrolled to
		Container root = (Container) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
		(root != null ? root : this).validate();
		Spyglass spy = _spyglassList.get(pageNumber - 1);
		// The height is at least 1, so the target rectangle is never empty before the panel is
		// shown.
		int height = Math.max(getVisibleRect().height, 1);
		scrollRectToVisible(new java.awt.Rectangle(0, Math.max(spy.getY() - GAP, 0), 1, height));
		return true;
	}

	// ---- zoom ----

	public int getCurrentZoom()
	{
		return _zoomIndex;
	}

	public void SetZoomIndex(int index)
	{
		// Valid indexes run from 0 to ZOOM_FIT_PAGE (8).
		if (index < 0 || index > ZOOM_FIT_PAGE)
			return;
		_zoomIndex = index;
		reZoom();
	}

	/** Size of the area the panel is seen in, used by the fit zooms. */
	public void setVisibleArea(Dimension area)
	{
		_visibleArea = area;
		// A fixed zoom does not depend on the visible area, so only the fit zooms rebuild here.
		if (_zoomIndex >= ZOOM_FIT_WIDTH)
			reZoom();
	}

	private void reZoom()
	{
		if (_currentForm == null || _currentForm.getLanForm() == null)
			return;
		float factor = getZoomFactor(_currentForm.getLanForm());
		// The rebuild is skipped when the factor is unchanged and the pages have already been laid
		// out (width above 0).
		if (factor == ZFEditorKit.ZOOM_FACTOR && _spyglassList.size() > 0 && _spyglassList.get(0).getWidth() > 0)
			return;
		// The page at the top of the view is remembered so the rebuild can scroll back to it.
		int page = getPageAt(getVisibleRect().y);
		setActiveForm(_currentForm, _mode, true);
		if (page > 0)
			showPage(page);
	}

	private float getZoomFactor(JLanForm lanForm)
	{
		if (_zoomIndex < ZOOM_FIT_WIDTH)
			return ZOOM_LEVELS[_zoomIndex];
		if (_visibleArea == null || lanForm.getPages().size() == 0)
			return ZOOM_LEVELS[2];
		JLanPage page = lanForm.getPages().get(0);
		// These are page sizes in device units at factor 1.0.
		float width = page.getTransform().logicalToDevice(page.getImageSize().width);
		float height = page.getTransform().logicalToDevice(page.getImageSize().height);
		if (width <= 0 || height <= 0)
			return ZOOM_LEVELS[2];
		// leave room for the vertical scroll bar when the page is fitted to the width
		float factor = (_visibleArea.width - 2 * GAP - (_zoomIndex == ZOOM_FIT_WIDTH ? 20 : 0)) / width;
		if (_zoomIndex == ZOOM_FIT_PAGE)
			factor = Math.min(factor, (_visibleArea.height - 2 * GAP) / height);
		// The factor never goes below 0.1, even for a tiny or negative area.
		return Math.max(factor, 0.1f);
	}

	// ---- layout: pages one under the other, centred ----

	@Override
	public Dimension getPreferredSize()
	{
		// There is a GAP above every page and below the last one, and on both sides. Two 612×792
		// pages give 632×1614.
		int width = 0, height = GAP;
		for (Spyglass spy : _spyglassList)
		{
			Dimension size = spy.getPreferredSize();
			width = Math.max(width, size.width);
			height += size.height + GAP;
		}
		return new Dimension(width + 2 * GAP, height);
	}

	@Override
	public void doLayout()
	{
		int y = GAP;
		for (Spyglass spy : _spyglassList)
		{
			Dimension size = spy.getPreferredSize();
			// Pages are centred, but never placed closer than GAP to the left edge, even when the
			// panel is narrower than the page.
			spy.setBounds(Math.max(GAP, (getWidth() - size.width) / 2), y, size.width, size.height);
			y += size.height + GAP;
		}
	}

	/**
	 * The text of the addendum page for the overflows [description, text] collected
	 * while printing: one numbered paragraph each, matching the "(n)" marks and
	 * "See Addendum description n" notes on the pages; "" when there is none.
	 */
	public static String formatOverflows(List<List<String>> overflows)
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < overflows.size(); i++)
		{
			if (text.length() > 0)
				text.append("\n\n");
			List<String> overflow = overflows.get(i);
			// Each entry needs at least two elements. Two entries give "(1) desc: text\n\n(2)
			// desc: text".
			text.append("(").append(i + 1).append(") ").append(overflow.get(0)).append(": ").append(overflow.get(1));
		}
		return text.toString();
	}

	/**
	 * Appends to book a page of the form's addendum form (ClsFormDetail._addendum) holding the
	 * overflow text in its datum 9999, for printing and PDF alike.
	 * @return the text that did not fit on that page, "" when all of it did or the form has no addendum form
	 */
	public String addAddendum(String overflow, Book book, ClsFormDetail form, Graphics2D g2d)
	{
		// Returning "" ends the addendum loop in exportToPDF.
		if (form._addendum == null || form._addendum.length() == 0)
			return "";

		ClsFormDetail addendum = new ClsFormDetail(form.getDocument());
		addendum._strLibraryId = form._strLibraryId;
		// The addendum's GUID is stored wrapped in braces.
		addendum._strGuId = "{" + form._addendum + "}";
		addendum._strVersion = form._strVersion;

		String newoverflow = "", datumoverflow = "";
		try
		{
			if (MainPanel.get_webService().GetFormZFX(addendum))
			{
				// This replaces the form shown in the panel. The caller restores it (see
				// exportToPDF's finally).
				setActiveForm(addendum, Spyglass.MODE_PRINT, true);
				ClsData datum = addendum.getData(9999, 1);
				if (datum != null)
				{
					int maxlen = datum.getDatum().m_sDataLength;
					// Text longer than the datum allows is cut here and carried on to the next
					// addendum page.
					if (overflow.length() > maxlen)
					{
						datumoverflow = overflow.substring(maxlen);
						overflow = overflow.substring(0, maxlen);
					}
					datum.setValue(overflow);
				}
				List<Spyglass> spyglassList = getSpyglassList();
				if (spyglassList.size() > 0)
				{
					Spyglass spyglass = spyglassList.get(0);
					PageFormat pf = new PageFormat();
					spyglass.getPageFormat(pf);
					book.append(spyglass, pf);
					spyglass.setIsAddendum();

					List<List<String>> overflows = new ArrayList<List<String>>();
					spyglass.setOverflows(overflows);
					// Printing onto the caller's graphics lets the Spyglass collect into overflows
					// the text that did not fit on the page.
					spyglass.print(g2d, null, null, null, false, null);
					if (overflows.size() > 0)
						newoverflow = overflows.get(0).get(1);

					// Text that did not fit on the page comes before text cut at the datum's
					// length, which keeps the original order.
					newoverflow += datumoverflow;
				}
			}
		}
		catch (RemoteCallFailure e)
		{
			e.printStackTrace();
		}
		// After a remote failure this is "", so the caller's loop stops and the remaining text is
		// not printed.
		return newoverflow;
	}

	// ---- PDF ----

	/**
	 * Writes the selected pages as PDF files into a temporary folder: one file
	 * named singleFileName holding all the forms, or one file per form when
	 * singleFileName is null. Returns null when cancelled or failed.
	 */
	public File[] exportToPDFForEmail(ArrayList<FormSelection> forms, FormProgress progress, String singleFileName)
	{
		try
		{
			return exportToPDF(forms, progress, singleFileName, null);
		}
		finally
		{
			_printWithStickerNotes = false; // the e-mail dialog's box is for the one e-mail or fax it sends
		}
	}

	private File[] exportToPDF(ArrayList<FormSelection> forms, FormProgress progress, String singleFileName, ESignaturesEngine sigs)
	{
		// The shown form, mode and page are saved so the finally block can restore them.
		ClsFormDetail form = _currentForm;
		int mode = _mode;
		int page = getPageAt(getVisibleRect().y);
		ensureSavedStreams();

		ArrayList<File> files = new ArrayList<File>();
		Document doc = null;
		PdfWriter writer = null;
		int step = 0;
		// This 1×1 image's graphics is only used to lay out addendum pages while measuring their
		// overflow.
		Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		try
		{
			// The "zfpdf" prefix is what clearTmpPdf checks before removing the folder.
			File folder = Files.createTempDirectory("zfpdf").toFile();
			for (FormSelection selection : forms)
			{
				// A new document is started for the first form, and again after every form when
				// each form gets its own file.
				if (doc == null)
				{
					String name = singleFileName != null ? singleFileName : selection.getForm().toString();
					File file = uniqueFile(folder, name);
					files.add(file);
					doc = new Document();
					writer = PdfWriter.getInstance(doc, new FileOutputStream(file));
				}
				setActiveForm(selection.getForm(), Spyglass.MODE_PRINT, true);
				List<List<String>> overflows = new ArrayList<List<String>>();
				for (Spyglass spy : _spyglassList)
				{
					// Selected pages are 0-based, while page numbers are 1-based.
					if (!selection.getPages().contains(spy.getPageNum() - 1))
						continue;
					// the page's addenda are numbered with its overflows, as FramePrint does
					spy.setOverflows(overflows);
					if (spy.getAddendumManager().hasAddendums())
					{
						spy.getAddendumManager().sort();
						spy.getAddendumManager().addOverflows(overflows);
					}
					// Cancelling is checked before each page. Files already started are closed and
					// deleted, and null is returned.
					if (progress != null && FormProgress.isCanceled)
					{
						closePdf(doc);
						clearTmpPdf(files.toArray(new File[files.size()]));
						return null;
					}
					writePage(doc, writer, spy, sigs);
					// Only selected pages count toward progress, not addendum pages, which matches
					// the limit sendForSigning sets.
					if (progress != null)
						progress.setProgressValue(++step);
				}
				// the addendum pages of the form, as FramePrint prints them
				Book addenda = new Book();
				String overflow = formatOverflows(overflows);
				// Each call appends one addendum page and returns the text still left, until it
				// returns "".
				while (overflow.length() > 0)
					overflow = addAddendum(overflow, addenda, selection.getForm(), g2d);
				for (int i = 0; i < addenda.getNumberOfPages(); i++)
					writePage(doc, writer, (Spyglass) addenda.getPrintable(i), sigs);
				if (singleFileName == null)
				{
					closePdf(doc);
					doc = null;
				}
			}
			if (doc != null)
				closePdf(doc);
			// With one file per form, the files are in the order of forms. sendForSigning relies
			// on this when pairing pdfs[i] with forms.get(i).
			return files.toArray(new File[files.size()]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (doc != null)
				closePdf(doc);
			clearTmpPdf(files.toArray(new File[files.size()]));
			return null;
		}
		finally
		{
			// The original form is restored even after a cancel or a failure. A null form clears
			// the panel.
			setActiveForm(form, mode, true);
			if (page > 0)
				showPage(page);
		}
	}

	private static void closePdf(Document doc)
	{
		if (doc.isOpen())
			doc.close();
	}

	private static File uniqueFile(File folder, String name)
	{
		// Characters not allowed in file names are removed, so "A/B: Deal" becomes "AB Deal". A
		// name left empty becomes "form".
		name = name.replaceAll("[/\\\\:*?\"<>|]", "").trim();
		if (name.length() == 0)
			name = "form";
		File file = new File(folder, name + ".pdf");
		// An existing name gets numbered copies: "form.pdf", then "form (2).pdf", then "form
		// (3).pdf".
		for (int i = 2; file.exists(); i++)
			file = new File(folder, name + " (" + i + ").pdf");
		return file;
	}

	private void writePage(Document doc, PdfWriter writer, Spyglass spy, ESignaturesEngine sigs)
	{
		PageFormat pf = new PageFormat();
		spy.getPageFormat(pf);
		float width = (float) pf.getWidth(), height = (float) pf.getHeight();
		// The page size applies to the next page, so it must be set before newPage, or before open
		// for the first page.
		doc.setPageSize(new Rectangle(width, height));
		if (doc.isOpen())
			doc.newPage();
		else
			doc.open();

		PdfContentByte cb = writer.getDirectContent();
		PdfTemplate tp = cb.createTemplate(width, height);
		Graphics2D g2d = tp.createGraphics(width, height, DrawContext.getRegisteredFontMapper());
		spy.print(g2d, doc, tp, cb, _printWithStickerNotes, sigs);
		g2d.dispose();
		cb.addTemplate(tp, 0, 0);
	}

	/** Deletes PDF files made by the export (and their temporary folder); null is accepted. */
	public void clearTmpPdf(File[] pdfs)
	{
		if (pdfs == null)
			return;
		for (File file : pdfs)
		{
			if (file == null)
				continue;
			File folder = file.getParentFile();
			file.delete();
			// A folder can only be deleted once it is empty, so the temporary folder disappears
			// when its last file is deleted.
			if (folder != null && folder.getName().startsWith("zfpdf"))
				folder.delete();
		}
	}

	// ---- e-signature ----

	/**
	 * Renders each selected form into its own PDF with its signature fields
	 * and hands them to the e-signature engine.
	 */
	public boolean sendForSigning(String transactionName, ArrayList<FormSelection> forms,
			DocusignCredentials credentials, FormProgress progress, List<ClsFormDetail> transaction) throws Exception
	{
		ESignaturesEngine engine = ESignaturesFactory.getESignaturesManager(MainPanel.getInstance().currentUser);
		int pages = 0;
		for (FormSelection selection : forms)
			pages += selection.getPages().size();
		// The limit is the number of selected pages, which is also the number of progress steps
		// exportToPDF counts.
		progress.setProgressLimit(pages);
		progress.setVisible(true);

		File[] pdfs = exportToPDF(forms, progress, null, engine);
		if (pdfs == null)
		{
			// null means either a cancel or a failure; the engine is told which it was.
			engine.setCanceled(FormProgress.isCanceled);
			return false;
		}
		try
		{
			Map<String, String> filesMap = new LinkedHashMap<String, String>();
			for (int i = 0; i < pdfs.length; i++)
			{
				String name = forms.get(i).getForm().toString();
				String key = name;
				// Forms with the same name get the keys "name", "name (2)" and so on, so no entry
				// overwrites another. LinkedHashMap keeps the order of the forms.
				for (int n = 2; filesMap.containsKey(key); n++)
					key = name + " (" + n + ")";
				filesMap.put(key, pdfs[i].getAbsolutePath());
			}
			return engine.sendDocuments(credentials, transactionName, filesMap, forms);
		}
		finally
		{
			// The temporary PDFs are deleted whether sending succeeds, fails or throws.
			clearTmpPdf(pdfs);
		}
	}
}
