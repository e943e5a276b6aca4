/*
 * Prepares a form's pages for printing as a sample or as a blank copy and adds them to a
 * java.awt.print.Book. The constructor fetches the form definition from the web service if it is
 * not loaded yet, then loads the pages with the form's _fromPrintBlank flag raised. When the form
 * has no document, a temporary one is attached for the load and a recalculation, then detached.
 * setPrintablePages then wraps each page in a print-mode Spyglass and sizes its PageFormat with
 * getPageFormat.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class PrintSampleBlank{

	private ClsFormDetail form;
	private Spyglass spyglass;
	private boolean isSample;
	
    public PrintSampleBlank(ClsFormDetail form, final boolean isSample, ZipFormServices webservice) throws RemoteCallFailure {
    	super();
		this.isSample = isSample;
		this.form = form;
		if (!this.form.isLoadedForm()) {
			webservice.GetFormZFX(form);
		}
		// The flag is raised only around loadPages and the recalculation, and it is lowered again
		// before the constructor returns.
		form.getLanForm()._fromPrintBlank = true;
		boolean resetDoc = false;
		if (form.getDocument() == null) {
			ClsXmlDocument tmpDoc = new ClsXmlDocument(MainPanel.getInstance());
			tmpDoc.fillNotEditableFields();
			form.set_Parent(tmpDoc);
			resetDoc = true;
		}		

		form.getLanForm().loadPages(true);
		
		if (resetDoc) {
			try {
				// When using a temp document, recalculate to 
				//   keep the same rule as normal print.
				form.getLanForm().recalcAll(1);
			} catch (Exception e) {
				// Ignore exceptions from the recalc
				//   of the temp document.
			}
		}
		form.getLanForm()._fromPrintBlank = false;
		if (resetDoc) {
			form.set_Parent(null);
		}
    }
    
	public void setPrintablePages(final Book book) {
		if (form != null){
			for (JLanPage page : form.getLanForm().getPages()) {
				PageFormat pf1 = new PageFormat();
				// Exactly one of the sample and blank flags is set on each page. The field keeps
				// only the last page's Spyglass, while the book holds all of them.
				spyglass = new Spyglass(null, form.getLanForm(), page, page.getPageNumber(), Spyglass.MODE_PRINT);
				spyglass.setPrintSample(isSample);
				spyglass.setPrintBlank(!isSample);
				getPageFormat(page, pf1);
	    	    book.append(spyglass,pf1);
			}
		}
	}
	
	public void getPageFormat(final JLanPage page, PageFormat pageFormat){
		int pageWidth;
		int pageHeight;
		
		pageWidth = page.getImageSize().width;
		pageHeight = page.getImageSize().height;

		//		Set the paper size and imageable area of the passed-in
		//		PageFormat based on the page size:

		pageWidth = page.getTransform().logicalToDevice(pageWidth);
		pageHeight = page.getTransform().logicalToDevice(pageHeight);

		Paper p = pageFormat.getPaper();

		// A page wider than it is tall keeps the paper portrait and turns it with the orientation
		// instead: a page of 1100 by 850 device units gives paper of 850 by 1100 in LANDSCAPE. The
		// imageable area covers the whole paper, so no margin is left.
		if (pageWidth > pageHeight){   
			pageFormat.setOrientation(java.awt.print.PageFormat.LANDSCAPE);
			p.setSize(pageHeight,pageWidth);
			p.setImageableArea(0d,0d,p.getWidth(),p.getHeight());	
		}else{
			pageFormat.setOrientation(java.awt.print.PageFormat.PORTRAIT);
			p.setSize(pageWidth,pageHeight);
			p.setImageableArea(0d,0d,p.getWidth(),p.getHeight());	
		}
		pageFormat.setPaper(p);

	}    
}
