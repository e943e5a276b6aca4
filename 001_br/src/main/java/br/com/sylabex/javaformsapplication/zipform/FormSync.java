/*
 * Shows a modal dialog with three tabs (transactions at index 0, templates at 1 and clauses at 2)
 * where the user can open, copy, delete, sync, import and export those items. Much of the code
 * branches on those tab indices. The constructor builds two managers, lays out the panels and
 * buttons, and starts a background load before it shows the dialog. Every long operation runs on
 * its own thread, which shows a FormProgress or wait dialog, works item by item, and reloads the
 * affected list when it ends. The shared state is the cached lists, the lazily built widgets and
 * activeOperation, which actionPerformed sets before it calls syncAllTransaction.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.HtmlInfoMessage;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsSyncTransaction;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.util.FsAccessVerifier;
import com.pelvaren.javaforms.util.RemoteCallFailure;
import com.norralix.docmanager.DocManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

/**
 * Create a dialog with tabs. First tab - contains transactions list View; Second
 * tab - contains local template list View; Third tab - contains Clausules list View;
 *
 */
public class FormSync extends javax.swing.JDialog implements ActionListener, PropertyChangeListener,
        MouseListener {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    /**
     * Tab 0 panel. It is built with the enable-sync flag set to false and is the only panel whose
     * "enableSync" property change reaches propertyChange.
     */
    private OpenPanelModel jPanelTransactions = null;
    /**
     * Tab 1 panel. It uses the same OpenPanelModel type as tab 0, but its last constructor flag is
     * true.
     */
    private OpenPanelModel jPanelTemplate = null;
    private ClausesPanelModel jPanelClauses = null;
    /**
     * Holds the buttons in the order they are added in getJPanelButtons. Several of these buttons
     * stay disabled until the first load finishes.
     */
    private JPanel jPanelButtons = null;
    private JButton jButtonOpenTransaction = null;
    private JButton jButtonSyncAll = null;
    private JButton jButtonCancel = null;
    private JButton jButtonAdvanced = null;
    private JTabbedPane jTabbedPane = null;
    /**
     * Last list fetched from the transaction manager. loadFormData replaces it, and
     * fillTransactionList passes it to the tab 0 panel when it is non-null.
     */
    private ArrayList<Reportable> transactionList = null;
    /**
     * Cached templates. The tab change listener calls loadTemplates again whenever this is null or
     * empty, so an empty result is fetched again on every visit to tab 1.
     */
    private ArrayList<Reportable> templateList = null;
    /**
     * Cached clauses. The same rule applies: while it is null or empty, selecting tab 2 reloads
     * it.
     */
    private ArrayList<Reportable> clauseList = null;
    /**
     * Created once in the constructor, before initialize, because the panel getters pass it to
     * OpenPanelModel.
     */
    private ClsTransactionManager _transactionManager = null;
    private ClsClausesManager _clausesManager = null;
    /**
     * Popup menu for the advanced sync button. createMenuSync replaces it after every load, and it
     * is null until the first load completes.
     */
    protected JPopupMenu jTransactionPopup;
    /**
     * Written by actionPerformed just before a sync or delete starts. It is read later by the
     * syncAllTransaction worker thread to pick the progress title and to decide whether a summary
     * dialog is shown.
     */
    private enmOperations activeOperation;

    public enum enmOperations {

        /**
         * syncAllTransaction sets a progress title only for Sync and Delete. Any other value
         * leaves the title empty.
         */
        Sync, Copy, Delete, Import, Export
    }
    /**
     * Copied from the transaction manager in the constructor and passed to every panel. It has to
     * be set before initialize runs.
     */
    private boolean _showOnlineMode = false;
    private JButton jButtonCopy;
    private JButton jButtonDelete;
    private JButton jButtonImport;
    private JButton jButtonExport;

    /**
     * @param owner
     */
    public FormSync(Frame owner, MainPanel mainPanel) {
        // The dialog is modal (set in initialize), so the setVisible(true) call at the end of the
        // constructor blocks until the dialog is hidden. For that reason the managers, the layout
        // and the background load must all be set up before it.
        super(owner);
        // Hides the main window's busy bar before this dialog takes over. loadFormData then shows
        // a busy bar on this dialog's own root pane instead.
        MainPanel.ShowBusyBar(false);
        if (_transactionManager == null) {
            _transactionManager = new ClsTransactionManager(MainPanel.getInstance());
        }
        if (_clausesManager == null) {
            _clausesManager = new ClsClausesManager(MainPanel.getInstance());
        }
        // Reads the storage mode once. The same value goes to ClsSyncTransaction.workMode and to
        // the panel constructors, so they all agree.
        _showOnlineMode = _transactionManager.isOnlineMode();
        ClsSyncTransaction.workMode(_showOnlineMode);
        initialize();
        // Starts the loading thread before setVisible. The list fills in while the modal dialog is
        // already on screen.
        loadFormData();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Fetches the transaction list in the background and shows it, then enables the buttons and
     * builds the sync popup. Copy, open and every other handler depend on this finishing first.
     */
    private void loadFormData() {
        Thread _threadLoad = new Thread() {
            @Override
            public void run() {
                try {
                    // Shows a busy bar on this dialog rather than the main frame. The finally
                    // block hides it again, whatever the outcome.
                    MainPanel.showBusyBar(getRootPane(), true);
                    // Applet mode lists online transactions and can add the offline ones; desktop
                    // mode works the other way round. In each mode the panel's checkbox decides
                    // whether the other storage is included.
                    if (MainPanel._FromApplet) {
                        boolean showOfflineFiles = jPanelTransactions.isShowOfflineFiles();
                        transactionList = _transactionManager.includeOfflineTransactions(showOfflineFiles);
                    } else {
                        boolean showOnlineFiles = jPanelTransactions.isShowOnlineFiles();
                        transactionList = _transactionManager.includeOnlineTransactions(showOnlineFiles);
                    }
                    // If the user is on the templates tab when loading finishes, templates are
                    // fetched instead of refreshing the transaction table. The transaction list is
                    // still kept for later.
                    if (jTabbedPane.getSelectedIndex() == 0) {
                        fillTransactionList();
                    } else {
                        loadTemplates();
                    }
                } catch (RemoteCallFailure e) {
                    // If the failure is neither a connection error nor a server error, the message
                    // stays empty and an empty dialog is shown.
                    String msg = "";
                    if (e.isConnectionError()) {
                        msg = Resources.global.getString("TXN_LOAD_ONLINE_NO_CONNECTION");
                    } else if (e.isServerError()) {
                        msg = Resources.global.getString("TXN_LOAD_ONLINE_SERVER_ERROR");
                    }
                    JOptionPane.showMessageDialog(FormSync.this, msg);
                    // The return still runs the finally block, so the buttons are enabled and the
                    // popup is built even after a failed load.
                    return;
                } finally {
                    // The open, copy, delete and export buttons are created disabled. This is the
                    // point where they become usable, after each load attempt whether it succeeded
                    // or failed.
                    jButtonOpenTransaction.setEnabled(true);
                    jButtonSyncAll.setEnabled(true);
                    jButtonAdvanced.setEnabled(true);
                    jButtonCopy.setEnabled(true);
                    jButtonDelete.setEnabled(true);
                    jButtonExport.setEnabled(true);
                    // The sync buttons follow the transactions panel's enableSync flag at the end
                    // of each load. propertyChange keeps them in step when that flag changes
                    // later.
                    jButtonSyncAll.setVisible(jPanelTransactions.isEnableSync());
                    jButtonAdvanced.setVisible(jPanelTransactions.isEnableSync());

                    createMenuSync();
                    MainPanel.getInstance()._FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    // Enter now triggers Open. Setting the default button only after loading stops
                    // Enter from acting on an empty list.
                    getRootPane().setDefaultButton(jButtonOpenTransaction);
                    MainPanel.showBusyBar(getRootPane(), false);
                }
            }
        };
        _threadLoad.start();
    }

    /**
     * Retrieve all available templates
     */
    private Thread loadTemplates() {
        // Runs on its own thread. The returned Thread is only for callers that want to wait on it;
        // the callers in this class ignore it.
        Thread threadTemplate = new Thread() {
            @Override
            public void run() {
                // The web service's wait dialog is anchored to this dialog's root pane for the
                // whole fetch and is cleared with null afterwards.
                MainPanel.get_webService().setShowWaitDialog(getRootPane());
                // Forces a fresh template load from the manager before the cached list is read, so
                // imported or copied templates appear.
                _transactionManager.loadTemplates(true);
                templateList = _transactionManager.getAllTemplates();
                fillTemplateList();
                MainPanel.get_webService().setShowWaitDialog(null);
            }
        };
        threadTemplate.start();
        return threadTemplate;
    }

    /**
     * Prompts for the files to import as transactions or templates.
     *
     * @throws NumberFormatException
     * @throws HeadlessException
     * @throws ParseException
     */
    private void doImport(boolean isTemplate) throws NumberFormatException, HeadlessException, ParseException {
        // Builds a multi-select chooser with no accept-all filter. The user can therefore pick
        // only .xzfx, .zfx and, when a document manager exists, .zip files.
        JFileChooser chooserTPL = new JFileChooser();
        chooserTPL.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooserTPL.setMultiSelectionEnabled(true);
        chooserTPL.setAcceptAllFileFilterUsed(false);
        // Both upper- and lower-case forms are listed, because the filter receives these suffixes
        // as given.
        String[] extensions = new String[]{".xzfx", ".XZFX"};
        FileFilter typeX = new ExtensionFilter(Resources.global.getString("XZFX_FILES"), extensions);
        chooserTPL.addChoosableFileFilter(typeX);

        extensions[0] = ".zfx";
        extensions[1] = ".ZFX";
        FileFilter typeX1 = new ExtensionFilter(Resources.global.getString("ZFX_FILES"), extensions);
        chooserTPL.addChoosableFileFilter(typeX1);

        // Accepts directories so the user can browse. It accepts a file only when it has a base
        // name and a non-empty extension equal to zip in any case: "a.ZIP" passes, while ".zip"
        // (dot at index 0) and "a." (nothing after the dot) fail.
        FileFilter zipFilter = new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName();
                int idx = name.lastIndexOf('.');
                if (idx > 0 && idx + 1 < name.length()) {
                    String ext = name.substring(idx + 1);
                    if (ext.equalsIgnoreCase("zip")) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return "Zip Files";
            }
        };
        // Zip archives are offered only when a document manager is available. The same flag gates
        // the include-documents question below.
        boolean canDocMan = MainPanel.getInstance().useDocManager() != null;
        if (canDocMan) {
            chooserTPL.addChoosableFileFilter(zipFilter);
        }
        // Makes the .xzfx filter the one selected when the chooser opens, even though the zip
        // filter may have been added after it.
        chooserTPL.setFileFilter(typeX);

        if (JFileChooser.APPROVE_OPTION == chooserTPL.showDialog(null, Resources.global.getString("SELECT"))) {
            File[] files = (File[]) chooserTPL.getSelectedFiles();
            boolean inclDocs = false;
            if (canDocMan) {
                boolean prompt = false;
                // The question about importing the documents is asked once for the whole
                // selection, and only if at least one chosen file ends in .zip in any case.
                for (File file : files) {
                    if (file.getName().toLowerCase().endsWith(".zip")) {
                        prompt = true;
                        break;
                    }
                }
                if (prompt) {
                    int result = JOptionPane.showConfirmDialog(this, Resources.global.getString("IMPORT_WITH_FORMS"), null, JOptionPane.YES_NO_OPTION);
                    // Any answer other than Yes, including closing the prompt, imports the
                    // transactions without their documents.
                    inclDocs = result == JOptionPane.YES_OPTION;
                }
            }
            // Templates and transactions take different import paths, because they are saved to
            // different stores and statuses.
            if (isTemplate) {
                importTemlates(files, inclDocs);
            } else {
                importTransactions(files, inclDocs);
            }
        }
    }

    /**
     *
     * @param inclDocs
     * @param files
     */
    private Thread importTemlates(final File[] files, final boolean inclDocs) {
        // The progress dialog is set up and shown on the calling thread before the worker starts.
        // Its limit is the number of chosen files.
        final FormProgress formProgress = new FormProgress(this);
        formProgress.setProcessTitle(Resources.global.getString("PROGRESS_IMPORTING"));
        formProgress.setProgressLimit(files.length);
        formProgress.setLocationRelativeTo(null);
        formProgress.setVisible(true);

        Thread thread1 = new Thread() {
            @Override
            public void run() {
                boolean success = true;
                int i = 0;
                for (File f : files) {
                    // Each file gets a fresh document with no owner. Nothing carries over from one
                    // iteration to the next.
                    ClsXmlDocument doc = new ClsXmlDocument(null);

                    // The type is decided by exact suffix: .xzfx or .XZFX is loaded directly, .zfx
                    // or .ZFX is opened as ZFX, and anything else is treated as an archive for the
                    // document manager. A mixed-case name such as "a.Xzfx" falls through to the
                    // archive branch.
                    if (!(f.getName().endsWith(".XZFX") || f.getName().endsWith(".xzfx"))) { //not xzfx
                        if (!((f.getName().endsWith(".ZFX") || f.getName().endsWith(".zfx")))) { //not zfx
                            DocManager docMan = MainPanel.getInstance().getDocManager();
                            // extractTxn writes the transaction out of the archive to a file. It
                            // is loaded and then deleted at once, so no extracted copy is left
                            // behind.
                            File xzfx = docMan.extractTxn(f);
                            if (xzfx != null) {
                                doc.loadXmlDocument(xzfx);
                                xzfx.delete();  // keep it clean !
                            } else {
                                // Skipped files do not move the progress bar, so with skipped
                                // archives the bar never reaches the file count before
                                // setFinished.
                                continue;  // failure - may be zip created from unknown source
                            }
                        } else { //zfx 
                            doc.openZFX(f);
                            String oldZFXName = f.getName();
                            // Drops the four-character ".zfx" suffix to get a fallback name. For
                            // example, "Lease.zfx" becomes "Lease". The name stored inside the ZFX
                            // is preferred when it is not blank.
                            oldZFXName = oldZFXName.substring(0, oldZFXName.length() - 4);
                            if (doc.oTransDetail._strZfxFileName.trim().length() > 0) {
                                doc.oTransDetail._strName = doc.oTransDetail._strZfxFileName;
                            } else {
                                doc.oTransDetail._strName = oldZFXName;
                            }
                            // A ZFX import takes the file's own modification time, not the current
                            // time.
                            doc.oTransDetail.DateModified = new Date(f.lastModified());
                        }
                    } else {
                        doc.loadXmlDocument(f);
                    }
                    // Both modified flags are raised so the save below writes the header and the
                    // body as changed data.
                    doc.setModifiedHeader(true);
                    doc.setModified(true);
                    // Clearing the GUID makes the save treat the document as a new record instead
                    // of overwriting an existing one.
                    doc.oTransDetail._strGuId = "";

                    //adjust the status to the current user's role
                    if (doc.isTransactionTemplate()) {
                        // The status is lowered to what the current user may hold. A power user
                        // turns "global" into "Office". An agent turns "global" or "office" into
                        // "Agent". Because the power-user test comes first, a global template
                        // becomes Office for a user who has both flags. Other statuses are kept.
                        UserProfile p = MainPanel.getInstance().currentUser.userProfile;
                        String s = doc.oTransDetail._strStatus;
                        if (s.equalsIgnoreCase("global") && p._IsPowerUser) {
                            s = "Office";
                        } else if ((s.equalsIgnoreCase("global") || s.equalsIgnoreCase("office"))
                                && p._IsAgent) {
                            s = "Agent";
                        }
                        doc.oTransDetail._strStatus = s;
                    } else {
                        // Documents that are not templates are always stored with the "Agent"
                        // status.
                        doc.oTransDetail._strStatus = "Agent";
                    }

                    // The bar shows the index before the increment. Three files therefore show 0,
                    // 1 and 2, and setFinished completes it.
                    formProgress.setProgressValue(i++);
                    if (MainPanel._FromApplet) {
                        try {
                            doc.saveTransactionOnline();
                            // saveTransactionOnline is expected to fill in a new GUID. If it is
                            // still empty afterwards, the save is counted as failed and no archive
                            // documents are loaded.
                            if (doc.oTransDetail._strGuId.length() == 0) {
                                success = false;
                            } else if (inclDocs && f.getName().toLowerCase().endsWith(".zip")) {
                                DocManager docMan = MainPanel.getInstance().getDocManager();
                                // The archive's documents are attached under the GUID just
                                // assigned, together with the header's location GUID.
                                docMan.loadArchive(f, doc.oTransDetail._strGuId, doc.oHeader.LocationGuid);
                            }
                        } catch (RemoteCallFailure e) {
                            success = false;
                        }
                    } else if (!doc.saveTransactionPath(MainPanel._strTemplatePath + File.separator + doc.oTransDetail._strName)) {
                        success = false;
                    }
                }
                formProgress.setFinished();
                formProgress.setVisible(false);
                // One summary message covers all files. Any single failure makes it IMPORT_FAILED.
                JOptionPane.showMessageDialog(null, Resources.global.getString(success ? "IMPORT_SUCCESSFUL" : "IMPORT_FAILED"));
                // Reloads the template tab so the new entries appear. This starts yet another
                // background thread.
                loadTemplates();
            }
        };
        thread1.start();

        return thread1;
    }

    /**
     * imports the selected transactions into the current storage mode
     *
     * @param inclDocs
     * @param files
     */
    private void importTransactions(final File[] files, final boolean inclDocs) {
        FormProgress formProgress = new FormProgress(this);
        formProgress.setProcessTitle(Resources.global.getString("PROGRESS_IMPORTING"));
        formProgress.setProgressLimit(files.length);
        formProgress.setLocationRelativeTo(null);
        formProgress.setVisible(true);

        Thread thread1 = new Thread() {
            @Override
            public void run() {
                // Applet mode tries the online store first. Desktop mode goes straight to the
                // local loop below.
                boolean saveLocal = !MainPanel._FromApplet;
                // Used as the local destination and also as the {0} argument of the error message
                // that offers a local save.
                String workingDir = MainPanel._strLocalPath;
                boolean success = true;
                if (!saveLocal) {
                    int i = 0;
                    for (File f : files) {
                        ClsXmlDocument doc = new ClsXmlDocument(null);
                        if (!(f.getName().endsWith(".XZFX") || f.getName().endsWith(".xzfx"))) {
                            if (!((f.getName().endsWith(".ZFX") || f.getName().endsWith(".zfx")))) { //not zfx
                                DocManager docMan = MainPanel.getInstance().getDocManager();
                                File xzfx = docMan.extractTxn(f);
                                if (xzfx != null) {
                                    doc.loadXmlDocument(xzfx);
                                    xzfx.delete();  // keep it clean !
                                } else {
                                    continue;  // failure - may be zip created from unknown source
                                }
                            } else { //zfx
                                // ZFX files are opened with a document that has the main panel as
                                // owner, unlike the other branches. The ZFX import flag is set
                                // until the save is done.
                                doc = new ClsXmlDocument(MainPanel.getInstance());
                                doc.openZFX(f);
                                String oldZFXName = f.getName();
                                oldZFXName = oldZFXName.substring(0, oldZFXName.length() - 4);
                                doc.oTransDetail._strName = oldZFXName;
                                doc.setfromImportZFX(true);
                                doc.oTransDetail.DateModified = new Date(f.lastModified());

                            }
                        } else { //true xzfx
                            doc.loadXmlDocument(f);
                        }
                        // Clearing the GUID makes each import a new transaction, even if the same
                        // file is imported twice.
                        doc.oTransDetail._strGuId = "";  // always import as new document
                        doc.setModifiedHeader(true);
                        doc.setModified(true);

                        try {
                            doc.saveTransactionOnline();
                            // The ZFX flag is cleared only after the online save, so it applies to
                            // that save alone.
                            doc.setfromImportZFX(false);

                            if (inclDocs && f.getName().toLowerCase().endsWith(".zip")) {
                                DocManager docMan = MainPanel.getInstance().getDocManager();
                                // Archive documents are attached to the new GUID with an empty
                                // location GUID, unlike the template import.
                                docMan.loadArchive(f, doc.oTransDetail._strGuId, "");
                            }
                        } catch (RemoteCallFailure e) {
                            String errMsg = "";
                            if (e.isConnectionError()) {
                                errMsg = Resources.global.getString("TXN_IMPORT_NO_CONNECTION");
                            } else if (e.isServerError()) {
                                errMsg = Resources.global.getString("TXN_IMPORT_SERVER_ERROR");
                            }
                            errMsg = MessageFormat.format(errMsg, workingDir);
                            //on failure abort the import and prompt for local save
                            int resp = JOptionPane.showConfirmDialog(FormSync.this, errMsg, "", JOptionPane.YES_NO_OPTION);
                            if (resp == JOptionPane.YES_OPTION) {
                                saveLocal = true;
                                formProgress.setProgressValue(0);
                            } else {
                                success = false;
                            }
                            break;
                        }
                        formProgress.setProgressValue(i++);
                    }
                }
                // The local pass runs in desktop mode, or after the user accepted the fallback. It
                // starts again from the first file, so files already saved online before the
                // failure are also written locally.
                if (saveLocal) {
                    int i = 0;
                    for (File f : files) {
                        ClsXmlDocument doc = new ClsXmlDocument(null);
                        if (!(f.getName().endsWith(".XZFX") || f.getName().endsWith(".xzfx"))) {//not xzfx
                            if (!((f.getName().endsWith(".ZFX") || f.getName().endsWith(".zfx")))) {
                                DocManager docMan = MainPanel.getInstance().getDocManager();
                                // Without a document manager, archive files cannot be unpacked
                                // here and are skipped.
                                if (docMan == null) {
                                    continue;
                                }
                                File xzfx = docMan.extractTxn(f);
                                if (xzfx != null) {
                                    doc.loadXmlDocument(xzfx);
                                    xzfx.delete();
                                } else {
                                    continue;
                                }
                            } else {

                                doc = new ClsXmlDocument(MainPanel.getInstance());
                                doc.openZFX(f);
                                String oldZFXName = f.getName();
                                oldZFXName = oldZFXName.substring(0, oldZFXName.length() - 4);
                                doc.oTransDetail._strName = oldZFXName;
                                doc.setfromImportZFX(true);
                                doc.oTransDetail.DateModified = new Date(f.lastModified());
                            }
                        } else { // true xzfx
                            doc.loadXmlDocument(f);
                        }
                        doc.oTransDetail._strGuId = ""; //always import as new document
                        // Locally imported transactions always get the "Active" status, whatever
                        // status the file carried.
                        doc.oTransDetail._strStatus = "Active";
                        if (!doc.saveTransactionPath(workingDir + File.separator + doc.oTransDetail._strName)) {
                            success = false;
                        }
                        doc.setfromImportZFX(false);
                        formProgress.setProgressValue(i++);
                    }
                    // Called once, after all local saves, and before the summary is shown.
                    MainPanel.getInstance().syncDelWH();
                }
                formProgress.setFinished();
                formProgress.setVisible(false);
                JOptionPane.showMessageDialog(null, Resources.global.getString(success ? "IMPORT_SUCCESSFUL" : "IMPORT_FAILED"));
                // Reloads the whole transaction tab, which also re-enables the buttons and
                // rebuilds the sync popup.
                loadFormData();
            }
        };
        thread1.start();
    }

    /**
     * Mirrors loadTemplates for clauses. It fetches on its own thread, shows the wait dialog on
     * this dialog, and fills the clause table when done.
     */
    private Thread loadClauses() {
        Thread threadTemplate = new Thread() {
            @Override
            public void run() {
                MainPanel.get_webService().setShowWaitDialog(getRootPane());
                _clausesManager.loadClauses();
                clauseList = _clausesManager.getClausesList();
                fillClauseList();
                MainPanel.get_webService().setShowWaitDialog(null);
            }
        };
        threadTemplate.start();
        return threadTemplate;
    }

    /**
     *
     * @param files
     */
    private Thread ImportClauses(final File[] files) {
        Thread threadImportClauses = new Thread() {
            @Override
            public void run() {
                MainPanel.get_webService().setShowWaitDialog(getRootPane());
                // Copies the chooser's array into the list type that the clause manager's import
                // expects.
                ArrayList<File> tmpFilesArray = new ArrayList<File>();
                for (File file : files) {
                    tmpFilesArray.add(file);
                }
                _clausesManager.ImportClauses(tmpFilesArray, true);
                // The list is reloaded after the import, so the table shows what the manager
                // actually holds, not just the chosen files.
                _clausesManager.loadClauses();
                clauseList = _clausesManager.getClausesList();
                fillClauseList();
                MainPanel.get_webService().setShowWaitDialog(null);
            }
        };
        threadImportClauses.start();
        return threadImportClauses;
    }

    /**
     * These fill methods only push a non-null cached list into its panel. A null list leaves
     * whatever the table already shows.
     */
    private void fillTransactionList() {
        if (transactionList != null) {
            jPanelTransactions.setTransactionList(transactionList, true);
        }
    }

    private void fillTemplateList() {
        if (templateList != null) {
            jPanelTemplate.setTransactionList(templateList, true);
        }
    }

    private void fillClauseList() {
        if (clauseList != null) {
            // Clauses are passed with false as the second argument, while transactions and
            // templates pass true.
            jPanelClauses.setClausesList(clauseList, false);
        }
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
        // The width is fixed at 1200 by the preferred and maximum sizes. Only the height can
        // shrink, down to 350.
        setSize(1200, 500);
        setPreferredSize(new Dimension(1200, 500));
        setMaximumSize(new Dimension(1200, 500));
        setMinimumSize(new Dimension(1200, 350));
        // Modal, so the constructor's setVisible call blocks its caller until this dialog is
        // hidden.
        setModal(true);
        setTitle(Resources.global.getString("MANAGE_FILES"));
        setContentPane(getJContentPane());
    }

    //set menu options on the "Sync" button
    private void createMenuSync() {
        // Each action command set here is matched by string in actionPerformed. Renaming one on
        // either side breaks that menu item.
        jTransactionPopup = new JPopupMenu();

        JMenuItem syncToMostRecent = new JMenuItem(Resources.global.getString("MANAGE_FILES_SYNC_TO_RECENT"));
        syncToMostRecent.setActionCommand("syncToMostRecent");
        syncToMostRecent.addActionListener(this);
        jTransactionPopup.add(syncToMostRecent);

        JMenuItem sendToComputer = new JMenuItem(Resources.global.getString("MANAGE_FILES_SYNC_TO_LOCAL"));
        sendToComputer.setActionCommand("sendToComputer");
        sendToComputer.addActionListener(this);
        jTransactionPopup.add(sendToComputer);

        JMenuItem sendOnline = new JMenuItem(Resources.global.getString("MANAGE_FILES_SYNC_TO_ONLINE"));
        sendOnline.setActionCommand("sendOnline");
        sendOnline.addActionListener(this);
        jTransactionPopup.add(sendOnline);

    }

    /**
     * This method initializes jContentPane
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        // Lazy getter. The tabs fill the centre and the button row sits at the bottom.
        if (jContentPane == null) {
            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
            jContentPane.add(getJPanelButtons(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    /**
     * This method initializes jTabbedPane
     *
     * @return javax.swing.JTabbedPane
     */
    private JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            // Tabs are added in a fixed order. Indices 0, 1 and 2 are used throughout the class to
            // tell transactions, templates and clauses apart.
            jTabbedPane.setTabPlacement(JTabbedPane.LEFT);
            jTabbedPane.addTab(
                    Resources.global.getString("TRANSACTIONS"),
                    new ImageIcon(this.getClass().getResource("/images/newTxn32.png")),
                    getJPanelServer(),
                    null);

            jTabbedPane.addTab(
                    Resources.global.getString("TEMPLATES"),
                    new ImageIcon(this.getClass().getResource("/images/applyTemplate32over.png")),
                    getJPanelLocalTemplates(),
                    null);

            jTabbedPane.addTab(
                    Resources.global.getString("CLAUSES"),
                    new ImageIcon(this.getClass().getResource("/images/clauseEditor32over.png")),
                    getJPanelClauses(),
                    null);

            // On each tab switch, the list is loaded lazily when it is missing or empty, and the
            // buttons are shown that apply to that tab. Tab 0 follows the panel's enableSync flag,
            // and the other tabs always hide the sync buttons.
            jTabbedPane.addChangeListener(new ChangeListener() {

                @Override
                public void stateChanged(ChangeEvent e) {
                    JTabbedPane pane = (JTabbedPane) e.getSource();
                    int sel = pane.getSelectedIndex();
                    if (sel == 2) {
                        if (clauseList == null || clauseList.size() == 0) {
                            loadClauses();
                        }
                        // Clauses have no copy, delete or sync actions, so those buttons are
                        // hidden on tab 2.
                        jButtonCopy.setVisible(false);
                        jButtonDelete.setVisible(false);
                        jButtonSyncAll.setVisible(false);
                        jButtonAdvanced.setVisible(false);
                    } else if (sel == 1) {
                        if (templateList == null || templateList.size() == 0) {
                            loadTemplates();
                        }
                        jButtonCopy.setVisible(true);
                        jButtonDelete.setVisible(true);
                        jButtonSyncAll.setVisible(false);
                        jButtonAdvanced.setVisible(false);
                    } else {
                        jButtonCopy.setVisible(true);
                        jButtonDelete.setVisible(true);
                        boolean enableSync = jPanelTransactions.isEnableSync();
                        jButtonSyncAll.setVisible(enableSync);
                        jButtonAdvanced.setVisible(enableSync);
                    }
                }
            });
        }

        // disable "Manage Clauses" for ZipVault
        if (MainPanel.getInstance().zipVaultOnly()) {
            // This check sits outside the lazy-creation block, so it runs on every call of the
            // getter. The clause tab is then disabled without being removed, which keeps the
            // indices stable.
            jTabbedPane.setEnabledAt(2, false);
        }

        return jTabbedPane;
    }

    /**
     * This method initializes panelServerForm
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelServer() {
        if (jPanelTransactions == null) {
            // The transactions panel shares the transaction manager and storage mode with the
            // templates panel. Its last flag is false, where the templates panel passes true.
            jPanelTransactions = new OpenPanelModel(_transactionManager, true, _showOnlineMode, false);
            // Only the "enableSync" property of this panel is forwarded to propertyChange, which
            // casts the new value to Boolean.
            jPanelTransactions.addPropertyChangeListener("enableSync", this);
            // Double clicks on the table reach mouseClicked, which opens the selected entry.
            jPanelTransactions.addTableMouseListener(this);
        }
        return jPanelTransactions;
    }

    /**
     * This method initializes panelLocalTemplates
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelLocalTemplates() {
        if (jPanelTemplate == null) {
            jPanelTemplate = new OpenPanelModel(_transactionManager, true, _showOnlineMode, true);
            jPanelTemplate.addTableMouseListener(this);
        }
        return jPanelTemplate;
    }

    /**
     * This method initializes jPanelClauses
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelClauses() {
        if (jPanelClauses == null) {
            // The clause panel gets the online mode and a form setting from the main panel, not
            // the transaction manager.
            jPanelClauses = new ClausesPanelModel(true, _showOnlineMode, MainPanel._strZipForm);
            jPanelClauses.addTableMouseListener(this);
        }
        return jPanelClauses;
    }

    /**
     * This method initializes jPanelButtons
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanelButtons() {
        if (jPanelButtons == null) {
            jPanelButtons = new JPanel();
            jPanelButtons.setLayout(new FlowLayout());
            // Under the content pane's BorderLayout only the height of 36 is used; the width is
            // stretched to fill the dialog.
            jPanelButtons.setPreferredSize(new Dimension(0, 36));
            // Buttons appear left to right in the order they are added here.
            jPanelButtons.add(getJButtonOpen(), null);
            jPanelButtons.add(getJButtonCopy(), null);
            jPanelButtons.add(getJButtonDelete(), null);
            jPanelButtons.add(getJButtonSyncAll(), null);
            jPanelButtons.add(getJButtonAdvanced(), null);
            jPanelButtons.add(getJButtonImport(), null);
            jPanelButtons.add(getJButtonExport(), null);
            jPanelButtons.add(getJButtonCancel(), null);
        }
        return jPanelButtons;
    }

    /**
     * This method initializes jButtonSyncAll
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonSyncAll() {
        if (jButtonSyncAll == null) {
            jButtonSyncAll = new JButton();
            jButtonSyncAll.setPreferredSize(new Dimension(100, 26));
            jButtonSyncAll.setText(Resources.global.getString("IDSYNC_ALL"));
            jButtonSyncAll.addActionListener(this);
            // Hidden until a load or an enableSync change shows it, and only on tab 0.
            jButtonSyncAll.setVisible(false);
        }
        return jButtonSyncAll;
    }

    /**
     * This method initializes jButtonCancel
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonCancel() {
        if (jButtonCancel == null) {
            jButtonCancel = new JButton();
            jButtonCancel.setText(Resources.global.getString("IDCLOSE"));
            jButtonCancel.setPreferredSize(new Dimension(100, 26));
            jButtonCancel.addActionListener(this);
        }
        return jButtonCancel;
    }

    private JButton getJButtonAdvanced() {
        if (jButtonAdvanced == null) {
            jButtonAdvanced = new JButton();
            // The icon sits to the right of the text because the text position is set to LEFT.
            jButtonAdvanced.setText(Resources.global.getString("IDSYNC_SELECTED"));
            jButtonAdvanced.setHorizontalTextPosition(SwingConstants.LEFT);
            jButtonAdvanced.setIcon(Resources.getImageResource(this, "images/tabiconActive.png"));
            jButtonAdvanced.setVisible(false);
            jButtonAdvanced.setPreferredSize(new Dimension(140, 26));

            // A click opens the sync popup just below the pointer. Before the first load there is
            // no popup, so the click does nothing.
            jButtonAdvanced.addMouseListener(new MouseListener() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (jTransactionPopup != null) {
                        jTransactionPopup.show(e.getComponent(), e.getX(), e.getY() + 10);
                    }
                }

                @Override
                public void mousePressed(MouseEvent e) {
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                }

                @Override
                public void mouseEntered(MouseEvent e) {
                }

                @Override
                public void mouseExited(MouseEvent e) {
                }
            });
            // The button also sends an action event to actionPerformed, but its popup items carry
            // the actual sync commands.
            jButtonAdvanced.addActionListener(this);
        }
        return jButtonAdvanced;
    }

    /**
     * This method initializes jButtonOpen
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonOpen() {
        if (jButtonOpenTransaction == null) {
            jButtonOpenTransaction = new JButton();
            jButtonOpenTransaction.setText(Resources.global.getString("IDOPEN"));
            jButtonOpenTransaction.setPreferredSize(new Dimension(100, 26));
            jButtonOpenTransaction.addActionListener(this);
            // Stays disabled until loadFormData's finally block, so nothing can be opened before a
            // list exists.
            jButtonOpenTransaction.setEnabled(false);
        }
        return jButtonOpenTransaction;
    }

    private JButton getJButtonCopy() {
        if (jButtonCopy == null) {
            jButtonCopy = new JButton();
            jButtonCopy.setText(Resources.global.getString("IDCOPY"));
            jButtonCopy.setPreferredSize(new Dimension(100, 26));
            jButtonCopy.addActionListener(this);
            // Copy, delete and export are created disabled for the same reason as Open. Import
            // stays enabled from the start.
            jButtonCopy.setEnabled(false);
        }
        return jButtonCopy;
    }

    private JButton getJButtonDelete() {
        if (jButtonDelete == null) {
            jButtonDelete = new JButton();
            jButtonDelete.setText(Resources.global.getString("IDDELETE"));
            jButtonDelete.setPreferredSize(new Dimension(100, 26));
            jButtonDelete.addActionListener(this);
            jButtonDelete.setEnabled(false);
        }
        return jButtonDelete;
    }

    private JButton getJButtonImport() {
        if (jButtonImport == null) {
            jButtonImport = new JButton();
            jButtonImport.setText(Resources.global.getString("IDIMPORT"));
            jButtonImport.setPreferredSize(new Dimension(100, 26));
            jButtonImport.addActionListener(this);

        }
        return jButtonImport;
    }

    private JButton getJButtonExport() {
        if (jButtonExport == null) {
            jButtonExport = new JButton();
            jButtonExport.setText(Resources.global.getString("IDEXPORT"));
            jButtonExport.setPreferredSize(new Dimension(100, 26));
            jButtonExport.addActionListener(this);
            jButtonExport.setEnabled(false);
        }
        return jButtonExport;
    }

    /**
     * Return List of selected items from each tab
     *
     * @return
     */
    private ArrayList<ClsSyncTransaction> getSelectedItems() {
        // Only tabs 0 and 1 return a selection. On the clause tab this returns null, which callers
        // treat like an empty selection.
        ArrayList<ClsSyncTransaction> data = null;
        int index = jTabbedPane.getSelectedIndex();
        switch (index) {
            case 0:
                data = jPanelTransactions.getSelectedItems();
                break;
            case 1:
                data = jPanelTemplate.getSelectedItems();
                break;
            default:
                break;
        }
        return data;
    }

    /**
     * Return List of selected items from ClauseTab
     *
     * @return
     */
    private ArrayList<ClsClausesDetail> getSelectedClauses() {
        ArrayList<ClsClausesDetail> data = null;
        // Clause selections come from the clause panel whichever tab is shown; only the export
        // branch for tab 2 calls this.
        data = jPanelClauses.getSelectedItems();
        return data;
    }

    /**
     * Opens the selected item of the current tab
     */
    private void openTransactionTab() {
        int index = jTabbedPane.getSelectedIndex();
        // Tabs 0 and 1 open a transaction or template; every other index opens a clause.
        if (index < 2) {
            boolean IsTemplate = (index == 1);
            ClsSyncTransaction transaction = null;
            if (!IsTemplate) {
                transaction = (ClsSyncTransaction) jPanelTransactions.getSelectedItem();
            } else {
                transaction = (ClsSyncTransaction) jPanelTemplate.getSelectedItem();
            }
            if (transaction != null) {
                // The dialog stays open when open returns -1 and is hidden for any other result.
                int result = transaction.open(IsTemplate);
                if (result != -1) {
                    setVisible(false);
                }
            } else {
                JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
            }
        } else {
            ClsClausesDetail clause = (ClsClausesDetail) jPanelClauses.getSelectedItem();
            if (clause != null) {
                // For clauses the dialog is hidden before the clause is opened, so the clause view
                // is not shown behind the modal dialog.
                setVisible(false);
                clause.open(clause);
            } else {
                JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_CLAUSE"));
            }
        }
    }

    /**
     * Returns true when the date lies before a cutoff 14 months ago (one year and then two more
     * months back from now). A transaction changed fifteen months ago gives true; one changed
     * thirteen months ago gives false.
     */
    private boolean Check14MonthsInterval(Date transactionLastModifiedDate) {
        Date tmpDateApp = null;
        tmpDateApp = transactionLastModifiedDate;
        GregorianCalendar thisday = new GregorianCalendar();
        thisday.add(Calendar.YEAR, -1);
        thisday.add(Calendar.MONTH, -2);

        Calendar cal = Calendar.getInstance();
        cal.setTime(tmpDateApp);
        return cal.before(thisday);
    }

    /**
     * Reloads the transaction file, stamps the current time as its modification date, and saves it
     * back to the template or local folder. correctArray calls this so an old item becomes recent
     * enough to sync.
     */
    private boolean setCurrentDate(ClsTransactionDetail source) {
        ClsXmlDocument doc = new ClsXmlDocument(null);
        doc.loadXmlDocument(new File(source.getXzfxPath()));
        doc.oTransDetail.DateModified = new Date();
        boolean success = doc.saveTransactionPath(source.isTemplate() ? MainPanel._strTemplatePath : MainPanel._strLocalPath, "", false);

        return success;
    }

    /**
     *
     * @param trans the array selected
     * @param overWrite if true then change date
     * @return
     */
    public ArrayList<ClsSyncTransaction> correctArray(ArrayList<ClsSyncTransaction> trans, boolean overWrite) {
        // Builds a new list and leaves the input untouched. The local version's date is checked
        // when it exists, otherwise the server version's date.
        ArrayList<ClsSyncTransaction> newTransactions = new ArrayList<ClsSyncTransaction>();
        for (ClsSyncTransaction tmpTrans : trans) {
            if (tmpTrans.localTransaction != null) {
                if (!Check14MonthsInterval(tmpTrans.localTransaction.DateModified)) {
                    newTransactions.add(tmpTrans);
                } else if (overWrite) {
                    setCurrentDate(tmpTrans.localTransaction);
                    newTransactions.add(tmpTrans);
                // else don't add to array
                }
            } else if (tmpTrans.serverTransaction != null) {
                if (!Check14MonthsInterval(tmpTrans.serverTransaction.DateModified)) {
                    newTransactions.add(tmpTrans);
                }
            }
        }
        return newTransactions;
    }

    /**
     * Counts the items older than 14 months and asks the user what to do. It returns the same list
     * when none is old, a filtered list when the user applies, and null when the user backs out.
     */
    public ArrayList<ClsSyncTransaction> correct14MonthOlder(ArrayList<ClsSyncTransaction> trans) {
        ArrayList<ClsSyncTransaction> newTransactions = null;
        boolean isAny14MonthOlder = false;
        int numberOutOf14Months = 0;
        for (ClsSyncTransaction tmpTrans : trans) {
            if (tmpTrans.localTransaction != null) {
                if (Check14MonthsInterval(tmpTrans.localTransaction.DateModified)) {
                    numberOutOf14Months++;
                    isAny14MonthOlder = true;
                }
            } else if (tmpTrans.serverTransaction != null) {
                if (Check14MonthsInterval(tmpTrans.serverTransaction.DateModified)) {
                    numberOutOf14Months++;
                    isAny14MonthOlder = true;
                }
            }
        }

        if (isAny14MonthOlder) {
            // The dialog is shown with the count. After it closes, its _action and _overwrite
            // fields hold the user's choice.
            FormSomeSyncTransactionsOutOf14Months frm = new FormSomeSyncTransactionsOutOf14Months(MainPanel.getInstance()._FrameOwner, numberOutOf14Months);
            frm.setLocationRelativeTo(null);
            frm.setVisible(true);
            boolean overWriteNonEmpty = false;
            // Only an action equal to "apply", in any case, continues. For example, with 4 items
            // of which 1 is old and overwrite off, 3 are returned.
            if (frm._action != null && frm._action.equalsIgnoreCase("apply")) {
                overWriteNonEmpty = frm._overwrite;
                newTransactions = correctArray(trans, overWriteNonEmpty);
            } else {
                // Null tells every caller to cancel the whole sync.
                newTransactions = null;
            }
            frm.dispose();
            frm = null;
        } else {
            newTransactions = trans;
        }
        return newTransactions;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The tab index is read once and used by the copy, delete, doNothing, import and export
        // branches.
        int selectedIdx = jTabbedPane.getSelectedIndex();
        // Events are told apart first by their source button and then by the action command of the
        // popup items. The button branches come first in the chain.
        if (e.getSource() == jButtonOpenTransaction) { // Open button
            openTransactionTab();
        } else if (e.getSource() == jButtonSyncAll) { // Sync All button
            // Set before the confirmation, so syncAllTransaction later shows the sync title and
            // the summary.
            activeOperation = enmOperations.Sync;
            String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_SYNC_ALL");
            int confirm = JOptionPane.showConfirmDialog(this, confirmMsg,
                    Resources.global.getString("MANAGE_FILES_CONFIRM_SYNC"),
                    JOptionPane.YES_NO_OPTION);
            if (confirm == JOptionPane.YES_OPTION) {
                // Sync All takes every row the transactions panel holds, not just the selected
                // ones. Each row is cast to ClsSyncTransaction.
                ArrayList<Reportable> transactionList = jPanelTransactions.getTransactionList();
                ArrayList<ClsSyncTransaction> transactions = new ArrayList<ClsSyncTransaction>(); // convert the array list to ClsSyncTransaction
                for (Reportable reportable : transactionList) {
                    ClsSyncTransaction trans = (ClsSyncTransaction) reportable;
                    transactions.add(trans);
                }
                //Corrects Transactions that are 14 months Older and it aplys the action
                transactions = correct14MonthOlder(transactions);
                if (transactions != null) {
                    syncAllTransaction(transactions, true);
                }
            }
        } else if (e.getSource() == jButtonCancel) { // Close button
            setVisible(false);
        } else if ("syncToMostRecent".equals(e.getActionCommand())) {// if user have selected option "Sync to Most Recent"
            activeOperation = enmOperations.Sync;
            ArrayList<ClsSyncTransaction> selectedTrans = getSelectedItems();
            if (selectedTrans != null && selectedTrans.size() > 0) {
                String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_SYNC_TO_RECENT");
                // The number of selected items fills the {0} placeholder of the confirmation text.
                confirmMsg = MessageFormat.format(confirmMsg, selectedTrans.size());
                int confirm = JOptionPane.showConfirmDialog(this, confirmMsg,
                        Resources.global.getString("MANAGE_FILES_CONFIRM_SYNC"),
                        JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    selectedTrans = correct14MonthOlder(selectedTrans);
                    if (selectedTrans != null) {
                        // The popup items differ only in the confirmation text and the mode passed
                        // here: 0 for syncToMostRecent, 1 for sendToComputer and 2 for sendOnline.
                        // The mode is applied to the selected items after the 14-month filter.
                        jPanelTransactions.updateSyncTransactionsStatus(selectedTrans, 0);
                        syncAllTransaction(selectedTrans, true);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
            }
        } else if ("sendToComputer".equals(e.getActionCommand())) { // if user have selected option "Send to computer"
            activeOperation = enmOperations.Sync;
            ArrayList<ClsSyncTransaction> selectedTrans = getSelectedItems();
            if (selectedTrans != null && selectedTrans.size() > 0) {
                String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_SYNC_TO_ONLINE");
                confirmMsg = MessageFormat.format(confirmMsg, selectedTrans.size());
                int confirm = JOptionPane.showConfirmDialog(this, confirmMsg,
                        Resources.global.getString("MANAGE_FILES_CONFIRM_SYNC"),
                        JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    selectedTrans = correct14MonthOlder(selectedTrans);
                    if (selectedTrans != null) {
                        jPanelTransactions.updateSyncTransactionsStatus(selectedTrans, 1);
                        syncAllTransaction(selectedTrans, true);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
            }
        } else if ("sendOnline".equals(e.getActionCommand())) { // // if user have selected option "Send Online"
            activeOperation = enmOperations.Sync;
            ArrayList<ClsSyncTransaction> selectedTrans = getSelectedItems();
            if (selectedTrans != null && selectedTrans.size() > 0) {
                String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_SYNC_TO_LOCAL");
                confirmMsg = MessageFormat.format(confirmMsg, selectedTrans.size());
                int confirm = JOptionPane.showConfirmDialog(this, confirmMsg,
                        Resources.global.getString("MANAGE_FILES_CONFIRM_SYNC"),
                        JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    selectedTrans = correct14MonthOlder(selectedTrans);
                    if (selectedTrans != null) {
                        jPanelTransactions.updateSyncTransactionsStatus(selectedTrans, 2);
                        syncAllTransaction(selectedTrans, true);
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
            }
        } else if (e.getSource() == jButtonCopy) { // COPY button
            switch (selectedIdx) {
                case 0: {
                    ClsSyncTransaction transaction = (ClsSyncTransaction) jPanelTransactions.getSelectedItem();
                    if (transaction != null) {
                        // Recorded before the thread starts and used later to offer a local
                        // fallback if the online copy fails.
                        boolean hasLocalVersion = (transaction.localTransaction != null);
                        ClsTransactionBase source = null;
                        // Applet mode copies from the server version when there is one; desktop
                        // mode copies from the local version when there is one.
                        if (MainPanel._FromApplet) {
                            source = transaction.serverTransaction != null ? transaction.serverTransaction : transaction.localTransaction;
                        } else {
                            source = transaction.localTransaction != null ? transaction.localTransaction : transaction.serverTransaction;
                        }
                        final ClsTransactionBase _source = source;
                        FormTransactionCopy frmCopy = new FormTransactionCopy(source, MainPanel.getInstance()._FrameOwner);
                        frmCopy.setLocationRelativeTo(null);
                        frmCopy.setVisible(true);
                        if (frmCopy._isOK) {

                            final String newTxnName = frmCopy.getNewTransactionName();
                            MainPanel.get_webService().setShowWaitDialog(getRootPane());
                            Thread ct = new Thread() {
                                @Override
                                public void run() {
                                    boolean success = false;
                                    String workingDir = MainPanel._strLocalPath;
                                    if (MainPanel._FromApplet) {
                                        try {
                                            // The copy runs only when the document storage check
                                            // for the source GUID passes; otherwise the limit
                                            // message is shown and success stays false.
                                            if (MainPanel.getInstance().checkDocStorageUsage(_source._strGuId)) {

                                                String newGuid = MainPanel.get_webService().createTransactionCopy(_source._strGuId, newTxnName);
                                                // The copied transaction gets the source's documents
                                                // under the GUID the server returned.
                                                MainPanel.getInstance().CopyDocsToTransaction(_source._strGuId, newGuid);
                                                success = true;
                                            } else {
                                                MainPanel.getInstance().showExeedlimitMessage(0);
                                            }
                                        } catch (RemoteCallFailure ex) {
                                            if (hasLocalVersion) {
                                                String errMsg = "";
                                                if (ex.isConnectionError()) {
                                                    errMsg = Resources.global.getString("TXN_COPY_ONLINE_NO_CONNECTION");
                                                } else {
                                                    errMsg = Resources.global.getString("TXN_COPY_ONLINE_SERVER_ERROR");
                                                }
                                                // The working directory fills the {0} placeholder of
                                                // the error text offered with the local fallback.
                                                errMsg = MessageFormat.format(errMsg, workingDir);
                                                //on failure abort the copy and prompt for local save
                                                int resp = JOptionPane.showConfirmDialog(FormSync.this, errMsg, "", JOptionPane.YES_NO_OPTION);
                                                if (resp == JOptionPane.YES_OPTION) {
                                                    // Yes makes a local copy instead; No leaves success
                                                    // false, so the not-copied message follows.
                                                    success = copyFromLocalToLocal((ClsTransactionDetail) _source, newTxnName);
                                                }
                                            } else {
                                                JOptionPane.showMessageDialog(FormSync.this, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                            }
                                        }
                                    } else {  //local

                                        if (hasLocalVersion) {
                                            success = copyFromLocalToLocal((ClsTransactionDetail) _source, newTxnName);
                                        } else {
                                            // A desktop copy of a server-only transaction fetches
                                            // its xzfx, gives it the new name and a random GUID,
                                            // and writes it to the local folder.
                                            ClsXmlDocument doc = new ClsXmlDocument(null);
                                            Node xzfxNode = null;
                                            try {
                                                xzfxNode = MainPanel.get_webService().getZFOXzfx(_source._strGuId);
                                            } catch (RemoteCallFailure ex) {
                                                JOptionPane.showMessageDialog(FormSync.this, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                            }
                                            if (xzfxNode != null) {
                                                doc.autoUpgradeForms = true;
                                                doc.loadXmlDocument(xzfxNode, true);
                                                doc.oTransDetail._strName = newTxnName;
                                                doc.oTransDetail._strGuId = UUID.randomUUID().toString();
                                                success = doc.saveTransactionPath(workingDir, "", true);
                                            }
                                        }
                                        // Runs after every desktop copy, whether it succeeded or
                                        // not.
                                        MainPanel.getInstance().syncDelWH();
                                    }

                                    MainPanel.get_webService().setShowWaitDialog(null);
                                    if (success) {
                                        JOptionPane.showMessageDialog(FormSync.this, Resources.global.getString("TXN_COPIED"), Resources.global.getString("TXN_COPIED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(FormSync.this, Resources.global.getString("TXN_NOT_COPIED"));
                                    }
                                    // The list is reloaded only after a successful copy. A failed
                                    // copy leaves the tab as it was.
                                    if (success) {
                                        loadFormData();
                                    }
                                }
                            };
                            ct.start();
                        }

                    } else {
                        JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
                    }
                }
                break;
                case 1: {
                    ClsSyncTransaction template = (ClsSyncTransaction) jPanelTemplate.getSelectedItem();
                    if (template != null) {
                        // A template is copied only from the version that matches the mode: server
                        // in applet mode, local on the desktop.
                        final ClsTransactionBase source = MainPanel._FromApplet ? template.serverTransaction : template.localTransaction;
                        final FormTransactionCopy frmCopy = new FormTransactionCopy(source, MainPanel.getInstance()._FrameOwner);
                        frmCopy.setLocationRelativeTo(null);
                        frmCopy.setVisible(true);
                        if (frmCopy._isOK) {
                            MainPanel.get_webService().setShowWaitDialog(getRootPane());
                            Thread ct = new Thread() {
                                @Override
                                public void run() {
                                    boolean success = false;
                                    if (MainPanel._FromApplet) {
                                        try {
                                            if (MainPanel.getInstance().checkDocStorageUsage(source._strGuId)) {
                                                String guid = MainPanel.get_webService().createTransactionCopy(source._strGuId, frmCopy.getNewTransactionName());
                                                // The copy counts as successful only when the server
                                                // returns a non-empty GUID.
                                                success = (guid != null && guid.length() > 0);
                                                MainPanel.getInstance().CopyDocsToTransaction(source._strGuId, guid);
                                            } else {
                                                MainPanel.getInstance().showExeedlimitMessage(0);
                                            }
                                        } catch (RemoteCallFailure failure) {
                                        }
                                    } else {
                                        success = copyFromLocalToLocal((ClsTransactionDetail) source, frmCopy.getNewTransactionName());
                                    }
                                    MainPanel.get_webService().setShowWaitDialog(null);
                                    if (success) {
                                        JOptionPane.showMessageDialog(FormSync.this, Resources.global.getString("COPY_SUCCESSFUL"), Resources.global.getString("TXN_COPIED_TITLE"), JOptionPane.INFORMATION_MESSAGE);
                                    } else {
                                        JOptionPane.showMessageDialog(FormSync.this, Resources.global.getString(success ? "COPY_SUCCESSFUL" : "COPY_FAILED"));
                                    }
                                    // The templates are reloaded whether or not the copy
                                    // succeeded.
                                    loadTemplates();
                                }
                            };
                            ct.start();
                        }
                    } else {
                        JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TEMPLATE"));
                    }
                }
            }
        } else if (e.getSource() == jButtonDelete) { // "Delete" button
            activeOperation = enmOperations.Delete;
            // Index 0 uses the transactions panel and any higher index the templates panel. The
            // switch below acts only on tabs 0 and 1.
            OpenPanelModel currentPanel = selectedIdx > 0 ? jPanelTemplate : jPanelTransactions;
            // True when the panel also shows the other store (offline files in applet mode, online
            // files on the desktop). Only then can the user choose which copy to delete.
            boolean canHaveOnlineLocal = MainPanel._FromApplet ? currentPanel.isShowOfflineFiles() : currentPanel.isShowOnlineFiles();
            switch (selectedIdx) {
                case 0: {
                    ArrayList<ClsSyncTransaction> selectedTrans = getSelectedItems();
                    ArrayList<ClsSyncTransaction> lockedList = new ArrayList<ClsSyncTransaction>();
                    if (selectedTrans != null && selectedTrans.size() > 0) {
                        MainPanel.get_webService().setShowWaitDialog(currentPanel.getRootPane());
                        // Locked items are moved out of the selection. Stepping i back after each
                        // removal keeps the next item from being skipped: with [locked A, B], A is
                        // removed, i returns to -1, and the next pass checks B at index 0.
                        for (int i = 0; i < selectedTrans.size(); i++) {
                            ClsSyncTransaction transaction = selectedTrans.get(i);
                            if (transaction.isLockedTXN()) {
                                lockedList.add(transaction);
                                selectedTrans.remove(i);
                                i--;
                            }
                        }
                        MainPanel.get_webService().setShowWaitDialog(null);
                        if (lockedList.size() > 0) {
                            String message = Resources.global.getString("AT_LOCKED_HEADER");
                            int ncount = 1;
                            for (ClsSyncTransaction f : lockedList) {
                                // Each locked item adds one row, with <p0> replaced by its name
                                // (the local name when there is one) and <p1> by its 1-based
                                // position.
                                message = message + Resources.global.getString("AT_LOCKED_ROW").
                                        replace("<p0>", f.localTransaction != null ? f.localTransaction._strName : f.serverTransaction._strName).
                                        replace("<p1>", String.valueOf(ncount));
                                ncount++;
                            }
                            message = message + Resources.global.getString("AT_LOCKED_FOOTER");
                            HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(), Resources.global.getString("AT_LOCKED_TITLE"), message, true);
                            //set 1st parameter for width of html information panel, 2nd parameter for height of html information panel
                            String[] options = new String[]{Resources.global.getString("IDOK")};
                            dlg.showScrollableMessage(480, 180, options);
                        }
                        if (selectedTrans != null && selectedTrans.size() > 0) {
                            boolean confirmDelete = false;
                            // Mode 7 is used when no choice is offered. The prompt's options 0, 1
                            // and 2 map to modes 7, 5 and 6; any other result cancels the delete.
                            int deleteMode = 7;
                            if (canHaveOnlineLocal) {
                                FormDeletePrompt deletePrompt = new FormDeletePrompt();
                                deletePrompt.setLocationRelativeTo(this);
                                deletePrompt.setVisible(true);
                                int opt = deletePrompt.selectedOption;
                                deletePrompt.dispose();
                                switch (opt) {
                                    case 0:
                                        confirmDelete = true;
                                        break;
                                    case 1:
                                        confirmDelete = true;
                                        deleteMode = 5;
                                        break;
                                    case 2:
                                        confirmDelete = true;
                                        deleteMode = 6;
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_DELETE");
                                confirmMsg = MessageFormat.format(confirmMsg, selectedTrans.size());
                                int resp = JOptionPane.showConfirmDialog(this, confirmMsg,
                                        Resources.global.getString("MANAGE_FILES_CONFIRM_DELETE"),
                                        JOptionPane.YES_NO_OPTION);
                                if (resp == JOptionPane.YES_OPTION) {
                                    confirmDelete = true;
                                }
                            }
                            if (confirmDelete) {
                                // The delete runs through the sync machinery: each item is marked
                                // with the chosen mode and then synced.
                                currentPanel.updateSyncTransactionsStatus(selectedTrans, deleteMode);
                                syncAllTransaction(selectedTrans, true);
                                // This runs right after the sync thread starts, and the thread
                                // calls syncDelWH again once it has finished.
                                MainPanel.getInstance().syncDelWH();
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TXN"));
                    }
                }
                break;
                case 1: // for selected Templates
                {
                    ArrayList<ClsSyncTransaction> selectedTemplates = getSelectedItems();
                    if (selectedTemplates != null && selectedTemplates.size() > 0) {
                        ArrayList<ClsSyncTransaction> lockedListTempl = new ArrayList<ClsSyncTransaction>();
                        // Repeats the selection test already made just above. Locked templates are
                        // separated out and listed in the same way as locked transactions.
                        if (selectedTemplates != null && selectedTemplates.size() > 0) {
                            MainPanel.get_webService().setShowWaitDialog(getRootPane());
                            for (int i = 0; i < selectedTemplates.size(); i++) {
                                ClsSyncTransaction transaction = selectedTemplates.get(i);
                                if (transaction.isLockedTXN()) {
                                    lockedListTempl.add(transaction);
                                    selectedTemplates.remove(i);
                                    i--;
                                }
                            }
                            MainPanel.get_webService().setShowWaitDialog(null);
                            if (lockedListTempl.size() > 0) {
                                int ncount = 1;
                                String message = Resources.global.getString("AT_LOCKED_HEADER");
                                for (ClsSyncTransaction f : lockedListTempl) {
                                    message = message
                                            + Resources.global.getString("AT_LOCKED_ROW").replace("<p0>", (f.localTransaction != null ? f.localTransaction._strName : f.serverTransaction._strName)).
                                            replace("<p1>", String.valueOf(ncount));
                                    ncount++;
                                }

                                message = message + Resources.global.getString("AT_LOCKED_FOOTER");
                                HtmlInfoMessage dlg = new HtmlInfoMessage(MainPanel.getInstance(), Resources.global.getString("AT_LOCKED_TITLE"), message, true);
                                //set 1st parameter for width of html information panel, 2nd parameter for height of html information panel
                                String[] options = new String[]{Resources.global.getString("IDOK")};
                                dlg.showScrollableMessage(480, 180, options);
                            }
                        }

                        if (selectedTemplates != null && selectedTemplates.size() > 0) {
                            String confirmMsg = Resources.global.getString("MANAGE_FILES_TRANSACTIONS_CONFIRM_DELETE");
                            confirmMsg = MessageFormat.format(confirmMsg, selectedTemplates.size());
                            int confirm = JOptionPane.showConfirmDialog(this, confirmMsg,
                                    Resources.global.getString("MANAGE_FILES_CONFIRM_DELETE"),
                                    JOptionPane.YES_NO_OPTION);
                            if (confirm == JOptionPane.YES_OPTION) {
                                // Templates are always deleted with mode 7 after a plain Yes/No
                                // confirmation, whichever store the panel shows.
                                currentPanel.updateSyncTransactionsStatus(selectedTemplates, 7);
                                syncAllTransaction(selectedTemplates, true);
                            }
                        }
                    } else {
                        JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_TEMPLATE"));
                    }
                }
            }
        } else if ("doNothing".equals(e.getActionCommand())) { // if user have selected option "Do Nothing"
            // The "doNothing" command shows the sync button on tab 0 and marks the selection with
            // mode 8, and hides it on tab 1. No menu item built in createMenuSync sends this
            // command.
            switch (selectedIdx) {
                case 0:
                    jButtonSyncAll.setVisible(true);
                    ArrayList<ClsSyncTransaction> selectedTrans = getSelectedItems();
                    jPanelTransactions.updateSyncTransactionsStatus(selectedTrans, 8);
                    break;
                case 1:
                    jButtonSyncAll.setVisible(false);
                    break;
            }
        } else if (e.getSource() == jButtonImport) {
            switch (selectedIdx) {
                case 0:
                    // The checked exceptions that doImport declares are only printed. The dialog
                    // stays open whatever happens.
                    try {
                        doImport(false);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (HeadlessException e1) {
                        e1.printStackTrace();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        doImport(true);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    } catch (HeadlessException e1) {
                        e1.printStackTrace();
                    } catch (ParseException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    // Import is disabled while the clause chooser is open and enabled again after
                    // it closes, whether the user approved or cancelled.
                    jButtonImport.setEnabled(false);
                    JFileChooser chooser = new JFileChooser();
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    chooser.setMultiSelectionEnabled(true);
                    // Unlike the transaction import, this chooser keeps the accept-all filter, so
                    // any file can be passed to the clause import.
                    chooser.setAcceptAllFileFilterUsed(true);

                    String[] extensions = new String[]{".cls", ".CLS"};
                    FileFilter type = new ExtensionFilter(Resources.global.getString("CLAUSE_FILES"), extensions);
                    chooser.addChoosableFileFilter(type);
                    chooser.setFileFilter(type);

                    if (JFileChooser.APPROVE_OPTION == chooser.showDialog(null, Resources.global.getString("SELECT"))) {
                        File[] files = (File[]) chooser.getSelectedFiles();
                        ImportClauses(files);
                    }
                    jButtonImport.setEnabled(true);
                    break;
            }
        } else if (e.getSource() == jButtonExport) {
            // demo accounts get the invitation message instead of exporting
            if (MainPanel.getInstance().currentUser.userProfile._attrDemo > 0) {
                MainPanel.showInvatemessage();
            } else {
                switch (selectedIdx) {
                    case 0: {
                        ArrayList<ClsSyncTransaction> selectedTxns = jPanelTransactions.getSelectedItems();
                        exportTransactions(selectedTxns);
                    }
                    break;
                    case 1: {
                        ArrayList<ClsSyncTransaction> selectedTmpls = jPanelTemplate.getSelectedItems();
                        exportTransactions(selectedTmpls);
                    }
                    break;
                    case 2: {
                        ArrayList<ClsClausesDetail> selectedClauses = getSelectedClauses();
                        JFileChooser chooser = new JFileChooser();
                        if (selectedClauses != null && selectedClauses.size() > 0) {
                            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                            // The label is put into the global UIManager defaults, and updateUI
                            // makes this chooser read it. It stays in place for any chooser
                            // created later.
                            UIManager.put("FileChooser.fileNameLabelText", Resources.global.getString("DIRECTORY"));
                            chooser.updateUI();
                            if (JFileChooser.APPROVE_OPTION == chooser.showDialog(null, Resources.global.getString("SELECT"))) {
                                File dir = chooser.getSelectedFile();
                                jPanelClauses.ExportClauses(selectedClauses, MainPanel.getInstance(), dir.getAbsolutePath());
                            }
                        } else {
                            JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_CLAUSE"));
                        }
                        chooser.updateUI();
                        // Export is enabled again after exporting clauses, though this button is
                        // not disabled earlier in this branch.
                        jButtonExport.setEnabled(true);
                    }
                }
            }
        }
    }

    private void exportTransactions(ArrayList<ClsSyncTransaction> items) {
        // An empty or null selection only shows a message and asks for no folder.
        if (items != null && items.size() > 0) {
            // The result is a pair of bits: 2 means save as an archive and 1 means include the
            // forms. Without a document manager it stays 0 and the files are copied as they are.
            // In archive-only mode it is 2, an archive without forms; a dialog answer of 3 makes
            // an archive with forms.
            int result = 0;
            DocManager docMan = MainPanel.getInstance().useDocManager();
            if (docMan != null) {
                if (!MainPanel.getInstance().zipVaultOnly()) {
                    FormFormsOrDocs frm = new FormFormsOrDocs();
                    result = frm.showDialog(this);
                } else {
                    result = 2;
                }
            }

            // The folder is asked for only after the format has been decided. Cancelling the
            // folder chooser ends the export quietly.
            File dir = promptForExportLocation();
            if (dir != null) {
                // bit 2: save as archive, bit 1: include the forms
                if ((result & 2) > 0) {
                    saveArchive(items, dir.getAbsolutePath(), (result & 1) > 0);
                } else {
                    saveTransactionsToLocalStorage(items, dir.getAbsolutePath());
                }
            }
        } else {
            JOptionPane.showMessageDialog(this, Resources.global.getString("NO_SELECTED_ITEM"));
        }

    }

    /**
     * Asks for a folder until the chosen one passes the write-access check or the user cancels.
     * Each unwritable choice shows an alert and calls this method again, and that call's result is
     * returned.
     */
    private File promptForExportLocation() {
        File dir = null;
        JFileChooser chooser = new JFileChooser();
        // updateUI makes the chooser take the DIRECTORY label. The FILE_NAME value put afterwards
        // is what choosers created later will read.
        UIManager.put("FileChooser.fileNameLabelText", Resources.global.getString("DIRECTORY"));
        chooser.updateUI();

        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        UIManager.put("FileChooser.fileNameLabelText", Resources.global.getString("FILE_NAME"));
        if (JFileChooser.APPROVE_OPTION == chooser.showDialog(null, Resources.global.getString("SELECT"))) {
            dir = chooser.getSelectedFile();
            boolean canWrite = FsAccessVerifier.checkWriteAccess(dir.getAbsolutePath());
            if (!canWrite) {
                JOptionPane.showMessageDialog(this,
                        Resources.global.getString("FILE_SYSTEM_LOCATION_INACCESSIBLE"),
                        Resources.global.getString("ALERT"),
                        JOptionPane.INFORMATION_MESSAGE);
                chooser = null;
                dir = promptForExportLocation();
            }
        }
        return dir;
    }

    /**
     * Copies a local transaction under a new name and a new GUID.
     *
     * @param source
     * @param newTxnName
     * @return
     */
    private boolean copyFromLocalToLocal(ClsTransactionDetail source, String newTxnName) {
        // Loads the source's xzfx with automatic form upgrade. It then gives the copy the new
        // name, a fresh random GUID and the current time, and saves it in the same folder type
        // (template or local) as the source.
        ClsXmlDocument doc = new ClsXmlDocument(null);
        doc.autoUpgradeForms = true;
        doc.loadXmlDocument(new File(source.getXzfxPath()));
        doc.oTransDetail._strName = newTxnName;
        doc.oTransDetail._strGuId = UUID.randomUUID().toString();
        doc.oTransDetail.DateModified = new Date();
        boolean success = doc.saveTransactionPath(source.isTemplate() ? MainPanel._strTemplatePath : MainPanel._strLocalPath, "", false);

        return success;
    }

    /**
     * This method does Sync for all transactions in list
     *
     * @param transactionList
     */
    private void syncAllTransaction(final ArrayList<ClsSyncTransaction> transactionList, final Boolean loadData) {

        // A null or empty list does nothing and shows no progress at all.
        if (transactionList != null && transactionList.size() > 0) {
            String progressMsg = "";
            switch (activeOperation) {
                case Sync:
                    progressMsg = Resources.global.getString("PROGRESS_SYNC");
                    break;
                case Delete:
                    progressMsg = Resources.global.getString("PROGRESS_DELETE");
                    break;
            }

            // The progress dialog is shown from the calling thread. The worker then moves it on,
            // one step per item.
            final FormProgress formProgress = new FormProgress(this);
            formProgress.setProcessTitle(progressMsg);
            formProgress.setProgressLimit(transactionList.size());
            formProgress.setLocationRelativeTo(null);
            formProgress.setProgressValue(0);
            formProgress.setVisible(true);

            Thread thread = new Thread() {
                @Override
                public void run() {
                    boolean isError = false;
                    ArrayList<Reportable> synced = new ArrayList<Reportable>();
                    for (int i = 0; i < transactionList.size(); i++) {
                        // The cancel flag is a static field checked before each item. Items
                        // already synced stay synced, and the rest are left alone.
                        if (JProgressPanel.isCanceled) { // If user
                            // "cancel" button was pressed
                            MainPanel.getInstance().addTaskPanel(null);
                            break;
                        }
                        formProgress.setProgressValue(i);
                        ClsSyncTransaction transaction = (ClsSyncTransaction) transactionList.get(i);
                        // Items marked to do nothing are skipped without touching the progress
                        // bar.
                        if (!transaction.isSetToDoNothing()) {
                            try {
                                transaction.Sync();
                                // The item is checked again after Sync, because Sync can change
                                // its state. Only items still active are listed in the summary.
                                if (!transaction.isSetToDoNothing()) {
                                    synced.add(transaction);
                                }
                                // set Set 'Reconcile to most recent' status to Nothing
                                transaction.setToMostRecent();
                                formProgress.setProgressValue(i + 1);
                            } catch (RemoteCallFailure e) {
                                isError = true;
                                formProgress.setVisible(false);
                                JOptionPane.showMessageDialog(FormSync.this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                                // The first remote failure stops the loop. The finished state, the
                                // summary and the reload are then skipped, so the tab is not
                                // refreshed.
                                break;
                            } finally {
                                // Asks the JVM for garbage collection after every item, whether it
                                // succeeded or failed.
                                Runtime.getRuntime().gc();
                            }
                        }
                    }
                    MainPanel.getInstance().syncDelWH(); // now that a deleted open transaction's file is gone
                    if (!isError) {
                        formProgress.setFinished();
                        formProgress.setVisible(false);
                        // The list of synced items is shown only for syncs. Deletes end without a
                        // summary.
                        if (activeOperation == enmOperations.Sync) {
                            JOptionPane.showMessageDialog(FormSync.this, new openSyncedTX(synced), Resources.global.getString("MANAGE_FILES"), JOptionPane.INFORMATION_MESSAGE);
                        }

                        if (loadData) {
                            loadFormData();
                        }
                    }
                }
            };
            thread.start();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Receives only the transactions panel's "enableSync" changes. Both sync buttons follow
        // the new value, even when another tab is shown.
        Boolean newValue = (Boolean) evt.getNewValue();
        // show or hide the sync buttons as reported by the transactions panel
        jButtonSyncAll.setVisible(newValue);
        jButtonAdvanced.setVisible(newValue);
    }

    private void saveTransactionsToLocalStorage(final ArrayList<ClsSyncTransaction> items, final String dirPathToSave) {
        FormProgress formProgress = new FormProgress(this);
        formProgress.setProcessTitle(Resources.global.getString("PROGRESS_EXPORTING"));
        formProgress.setProgressLimit(items.size());
        formProgress.setLocationRelativeTo(null);
        formProgress.setVisible(true);
        Thread thread1 = new Thread() {
            @Override
            public void run() {
                boolean success = true;
                boolean copyLocal, isRemoteError;
                copyLocal = isRemoteError = false;
                // Exports one item at a time. Each item is taken from its local file or fetched
                // from the server, and every item starts from the local source.
                for (int k = 0; k < items.size(); k++) {
                    formProgress.setProgressValue(k);
                    copyLocal = false; //always reset and use local source first
                    ClsSyncTransaction t = items.get(k);
                    // With both versions, the desktop copies the local file and applet mode
                    // fetches the server version. A local-only item is always copied locally, and
                    // a server-only item is always fetched.
                    if (t.localTransaction != null && t.serverTransaction != null) {
                        copyLocal = !MainPanel._FromApplet;
                    } else if (t.localTransaction != null) {
                        copyLocal = true;
                    } else if (t.serverTransaction != null) {
                    }
                    if (copyLocal) {
                        String filename = t.localTransaction.getXzfxPath();
                        File src = new File(filename);
                        try {
                            // The target file name comes from the local transaction. Any existing
                            // file with that name is deleted first, so the copy replaces it.
                            File dest = new File(dirPathToSave + File.separator + t.localTransaction.getInferredFileName(false));
                            dest.delete(); // remove previous file 
                            copy(src, dest);
                        } catch (Exception e) {
                            // A failed file copy only marks the result as failed, and the export
                            // goes on with the next item.
                            success = false;
                        }
                    } else { //server and desktop
                        try {
                            Node xzfx = MainPanel.get_webService().getZFOXzfx(t.serverTransaction._strGuId);
                            ClsXmlDocument doc = new ClsXmlDocument(null);
                            doc.loadXmlDocument(xzfx, true);
                            // Server items are saved under their transaction name in the chosen
                            // folder. The return value of this save is not checked.
                            doc.saveTransactionPath(dirPathToSave + File.separator + t.serverTransaction._strName);
                        } catch (RemoteCallFailure e) {
                            isRemoteError = true;
                            formProgress.setVisible(false);
                            JOptionPane.showMessageDialog(FormSync.this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                            // A remote error shows its message, stops the export and skips the
                            // final summary.
                            break;
                        }

                    }
                }
                if (!isRemoteError) {
                    formProgress.setFinished();
                    formProgress.setVisible(false);
                    JOptionPane.showMessageDialog(null, Resources.global.getString(success ? "EXPORT_SUCCESSFUL" : "EXPORT_FAILED"));
                }
            }
        };
        thread1.start();
    }

    /**
     * Saves each item as a zip archive, optionally including its forms.
     *
     * @param items
     * @param dirPathToSave
     * @param inclForms
     */
    private void saveArchive(final ArrayList<ClsSyncTransaction> items, final String dirPathToSave, final boolean inclForms) {
        FormProgress formProgress = new FormProgress(this);
        formProgress.setProcessTitle(Resources.global.getString("PROGRESS_EXPORTING"));
        formProgress.setProgressLimit(items.size());
        formProgress.setLocationRelativeTo(null);
        formProgress.setVisible(true);
        Thread thread1 = new Thread() {
            @Override
            public void run() {
                boolean isRemoteError = false;
                for (int k = 0; k < items.size(); k++) {
                    formProgress.setProgressValue(k);
                    ClsSyncTransaction t = items.get(k);
                    // a transaction kept only locally is read from its own file
                    ClsTransactionBase detail = t.serverTransaction != null ? t.serverTransaction : t.localTransaction;
                    try {
                        ClsXmlDocument doc = new ClsXmlDocument(null);
                        if (t.serverTransaction != null)
                            doc.loadXmlDocument(MainPanel.get_webService().getZFOXzfx(t.serverTransaction._strGuId), true);
                        else
                            doc.loadXmlDocument(new File(t.localTransaction.getXzfxPath()));
                        // The chosen folder joined with the transaction name. It is the base for
                        // the forms file and, through generateFileName, for the archive name.
                        String partialName = dirPathToSave + File.separator + detail._strName;
                        String[] about = MainPanel.getInstance().getAboutText(detail);
                        // If generateFileName returns, for example, "out/Lease.xzfx", the archive
                        // is written as "out/Lease.zip". When forms are included, that xzfx is
                        // saved first and put into the archive as its only file.
                        String fileName = doc.generateFileName(partialName);
                        if (inclForms) {
                            doc.saveTransactionPath(partialName);
                        }
                        DocManager docMan = MainPanel.getInstance().getDocManager();
                        File[] files = null;
                        if (inclForms) {
                            files = new File[1];
                            files[0] = new File(fileName);
                        }
                        File selected = new File(fileName.replace(".xzfx", ".zip"));
                        // Without forms, the file array stays null and the archive is given only
                        // the about text, GUID and name.
                        docMan.saveArchive(selected, files, about, detail._strGuId, detail._strName);
                    } catch (RemoteCallFailure e) {
                        isRemoteError = true;
                        formProgress.setVisible(false);
                        JOptionPane.showMessageDialog(FormSync.this, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
                        break;
                    }
                }
                // Reports success whenever no remote error stopped the loop. Archive saves report
                // no result of their own here.
                if (!isRemoteError) {
                    formProgress.setFinished();
                    formProgress.setVisible(false);
                    JOptionPane.showMessageDialog(null, Resources.global.getString("EXPORT_SUCCESSFUL"));
                }
            }
        };
        thread1.start();
    }

    /**
     * Copies the source file to the destination file.
     *
     * @param source
     * @param dest
     *
     * @throws IOException
     */
    private void copy(File source, File dest) throws IOException {
        // Reads the whole source into one buffer sized by available() and writes it to the
        // destination. Both streams are closed in finally, and any IOException goes back to the
        // caller, which marks the export as failed.
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            int size = in.available();
            byte[] buf = new byte[size];
            in.read(buf);
            out.write(buf);
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        // Registered on all three tables, so a double click opens the selected entry of whichever
        // tab is shown.
        if (e.getClickCount() == 2) {
            openTransactionTab();
        }
    }

    /**
     * The remaining MouseListener methods exist only to satisfy the interface and do nothing.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
}
