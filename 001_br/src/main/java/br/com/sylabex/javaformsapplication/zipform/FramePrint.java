/*
 * Lets the user pick forms and pages of a transaction and prints them as one print job.
 * actionPerformed checks that something is selected and that the selection passes
 * validateSelection. printSelectedForms then switches each chosen form into print mode on the
 * shared SpyglassPanel and gathers its selected pages, plus addendum pages for overflowing text,
 * into a java.awt.print.Book. That book goes to a PrinterJob after the print dialog and a printer
 * resolution check. The panel's form, page and visibility are saved before the run and restored in
 * a finally block, so the editor returns to where it was even when printing fails.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.sticker.AddendumManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterResolution;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class FramePrint extends FrameBase
{
    private static final long serialVersionUID = 1L;


    public FramePrint(Frame owner, List<ClsFormDetail> transaction, SpyglassPanel spyglassPanel)
    {
        super(owner, transaction, spyglassPanel);
        setTitle(Resources.global.getString("PRINTING_SELECTION"));
    }

    @Override
    public void actionPerformed(ActionEvent ev) 
    {
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        // An empty selection stops here with a notice, and the frame stays open so the user can
        // select again.
        if (forms.size() == 0) {
            String message = Resources.global.getString("NO_SELECTED_DOCUMENT_FOR_PRINTING");
            JOptionPane.showMessageDialog(owner, message, Resources.global.getString("ALERT"), JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // validateSelection sets the inherited _notValidPrinting flag that is read next; when the
        // flag is set, the frame closes without printing.
        validateSelection(forms);
        if (_notValidPrinting) {
            setVisible(false);
            dispose();
            return;
        }

        printSelectedForms(forms);
    }

    private void printSelectedForms(ArrayList<TransactionFormsSelector.FormSelection> forms) {
        // Becomes true only after PrinterJob.print returns, so the success message in finally is
        // skipped on cancel or error.
        boolean printform = false;
        MainPanel.getInstance()._treeTransaction.setExpandsSelectedPaths(false);
        
        // The form and page shown in the editor are captured here because the loop switches each
        // selected form into print mode; finally puts them back.
        ClsFormDetail form = _spyglassPanel.getCurrentForm();
        int currentPage = MainPanel.getInstance()._formCurrentPage;
        _spyglassPanel.ensureSavedStreams();
        _spyglassPanel.setVisible(false);
        try {
            PrinterJob prtJob = PrinterJob.getPrinterJob();
            prtJob.setJobName("ZipForm");
            Book book = new Book();

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // A 1x1 off-screen image supplies a Graphics2D for the preliminary rendering pass
            // below; nothing drawn on it is shown or printed.
            Graphics2D g2d = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            for (int i = 0; i < forms.size(); ++i) {
                // Collects the text that does not fit on this form's pages; every page of the form
                // and its addendum manager share this list.
                List<List<String>> overflows = new ArrayList<List<String>>();
                ClsFormDetail frm = forms.get(i).getForm();

                _spyglassPanel.setActiveForm(frm, Spyglass.MODE_PRINT);
                ArrayList<Integer> printPages = forms.get(i).getPages();
                for (Spyglass spy : _spyglassPanel.getSpyglassList()) {
                    // Demo profiles (_attrDemo above zero) mark every page of the form as a sample
                    // print.
                    if (MainPanel.getInstance().currentUser.userProfile._attrDemo > 0) {
                        spy.setPrintSample(true);
                    }
                    // Spyglass page numbers are one-based while getPages holds zero-based indexes,
                    // so page 3 is printed only when the selection contains 2.
                    if (printPages.contains(spy.getPageNum() - 1)) {
                        PageFormat pf1 = new PageFormat();
                        spy.getPageFormat(pf1);
                        book.append(spy, pf1);

                        spy.setOverflows(overflows);
                        // Rendering onto the throwaway graphics before the real job lets this page
                        // add its overflow text to the list set just above.
                        spy.print(g2d, null, null, null, false, null);
                        // Addendum data stored in the form for this page number is attached, then
                        // its entries are sorted and added to the same overflow list.
                        byte[] addStream = frm.getPageAddendumStream(spy.getPageNum());
                        if (addStream != null) {
                            spy.setPageAddendumStream(addStream);
                            AddendumManager adds = spy.getAddendumManager();
                            if (adds != null) {
                                adds.sort();
                                adds.addOverflows(overflows);
                            }
                        }
                    }
                }

                // Keep appending addendum pages until no overflow text is left
                String overflowstr = SpyglassPanel.formatOverflows(overflows);
                // addAddendum appends pages to the book and returns the text still left over; an
                // empty string ends the loop.
                while (overflowstr.length() > 0)
                    overflowstr = _spyglassPanel.addAddendum(overflowstr, book, frm, g2d);

                overflows.clear();
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            prtJob.setPageable(book);
            // printDialog returns false when the user cancels, and checkPrinter runs only after a
            // printer is chosen; a false result from either skips printing, but the frame is still
            // disposed.
            if (prtJob.printDialog() && checkPrinter(prtJob)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                prtJob.print();
                printform = true;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            dispose();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.err.println("Printing error: " + ex.getMessage());
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            dispose();
            JOptionPane.showMessageDialog(owner, Resources.global.getString("ERROR") + ":\n" + ex.getMessage(), Resources.global.getString("PRINTING"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // Restores edit mode on the form captured before the loop, then its page, then shows
            // the panel again.
            _spyglassPanel.setActiveForm(form, Spyglass.MODE_EDIT);
            MainPanel.getInstance().SetCurrentPage(currentPage);
            _spyglassPanel.setVisible(true);
            if (printform)
                JOptionPane.showMessageDialog(owner, Resources.global.getString("PRINTING_SUCCESSFULLY"), Resources.global.getString("PRINTING"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Returns whether printing may go ahead. It passes straight through when the user chose to
     * ignore this check, when the job has no print service, or when the service lists no
     * resolutions. Otherwise it looks for any supported resolution whose horizontal and vertical
     * DPI differ, for example 600 by 1200. If one exists, it shows a note the user must confirm.
     */
    private boolean checkPrinter(PrinterJob prtJob)
    {
        LocalUser user = MainPanel.getInstance().currentUser;
        if (user.ignorePrintRez())
            return true;

        boolean diffRez = false;
        PrintService printService = prtJob.getPrintService();
        if (printService == null)
            return true;

        PrinterResolution rezs[] = (PrinterResolution[]) printService.getSupportedAttributeValues(PrinterResolution.class, null, null);
        if (rezs == null)
            return true;

        // Warn when the printer supports resolutions with different horizontal and vertical DPI
        for (PrinterResolution rez : rezs) {
            int xFeed = rez.getCrossFeedResolution(PrinterResolution.DPI);
            int yFeed = rez.getFeedResolution(PrinterResolution.DPI);
            if (xFeed != yFeed)
                diffRez = true;
        }

        if (!diffRez)
            return true;

        FormPleaseNote frmPleaseNote = new FormPleaseNote(owner,
                Resources.global.getString("PRINTER_RESOLUTION_1"),
                Resources.global.getString("PRINTER_RESOLUTION_2"));
        frmPleaseNote.setLinkLocation(Resources.urls.getString("URL_PRINTER_RES"), Resources.global.getString("PRINTER_RES_LINK_TEXT"));
        frmPleaseNote.setLocationRelativeTo(null);
        frmPleaseNote.setVisible(true);

        // Confirming allows printing and stores the don't-show choice on the user, so a ticked box
        // skips this note on later runs.
        if (frmPleaseNote._isOK) {
            user.setIgnorePrintRez(frmPleaseNote._dontShowMessage);
            return true;
        }
        return false;
    }

    /**
     * Prints the current selection without the empty-selection notice and validation that
     * actionPerformed performs.
     */
    public void printFormDirectly()
    {
        ArrayList<TransactionFormsSelector.FormSelection> forms = formsSelector.getSelectedForms();
        printSelectedForms(forms);
    }

    @Override
    protected void fillContentPane()
    {
        jContentPane.add(getFormsSelector());
        jContentPane.add(getJButtonPanel());
    }

    @Override
    protected String getRootLabel()
    {
        return Resources.global.getString("PRINT_TO_FILE_OR_SEPARATED_FILE_NODE");
    }

    @Override
    protected void setGoButton()
    {
        jGoButton.setText(Resources.global.getString("IDPRINT"));
        jGoButton.setIcon(new ImageIcon(getClass().getResource("/images/print16.png")));
    }
}
