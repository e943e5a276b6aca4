/*
 * Builds and starts the desktop application's main window, wiring its menus, ribbon and central
 * panel to one shared DesktopPanel that handles actions by their command strings. main creates the
 * frame on the event dispatch thread, then Initialize finds the per-user root folder, installs
 * certificates for the hosts listed in the resources, and sets the locale from the first local
 * user's language. It then builds the popups, ribbon and window and starts the application. The
 * static _DesktopPanel must be assigned before CreateMenuBar or CreateToolBar reads it. restartApp
 * closes any open transaction, starts the executable with a command for each platform, and exits
 * the JVM.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.OldFilesImport;
import br.com.sylabex.ui.RibbonPopupMenu;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class FormsDesktop extends JFrame {

    /**
     * Center container made by CreateToolBar; it holds the ribbon row at the top, and Initialize
     * later puts the DesktopPanel in its center.
     */
    JPanel _insidePanel;
    /**
     * Shared with the menu and ribbon builders, which use it as listener and ribbon source; it
     * stays null until Initialize assigns the singleton, so those builders must run after that.
     */
    static DesktopPanel _DesktopPanel;
    /**
     * Holds the frame created in main.
     */
    private static FormsDesktop _app;
    /**
     * Loaded once when the class initializes and read for ROOT_DIR, DESKTOP_USER_DIR and
     * FORM_DESKTOP_TITLE; if the bundle cannot be found, getBundle throws and the class fails to
     * load.
     */
    private static ResourceBundle unlocalized = ResourceBundle.getBundle("resources/unlocalized");

    /**
     * Only sets the window title; no content exists until Initialize runs.
     */
    public FormsDesktop(String arg0) throws HeadlessException {
        super(arg0);
    }

    /**
     * Builds four menus. Each item that gets an action command forwards that command to
     * _DesktopPanel as its ActionListener, and items with no listener do nothing when chosen. The
     * bar goes into the content pane at PAGE_START rather than being set as the frame's JMenuBar.
     */
    protected void CreateMenuBar() {
        JMenuBar _menuBar = new JMenuBar();

        JMenu _menuFile = new JMenu("File");
        _menuFile.setMnemonic(KeyEvent.VK_F);
        JMenu _menuEdit = new JMenu("Edit");
        _menuEdit.setMnemonic(KeyEvent.VK_E);
        JMenu _menuTools = new JMenu("Tools");
        _menuTools.setMnemonic(KeyEvent.VK_T);
        JMenu _menuHelp = new JMenu("Help");
        _menuHelp.setMnemonic(KeyEvent.VK_H);

        JMenuItem _menuItemNewTrans = new JMenuItem("New Transaction...");
        _menuItemNewTrans.setActionCommand("new");
        _menuItemNewTrans.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK, false));
        _menuItemNewTrans.addActionListener(_DesktopPanel);
        JMenuItem _menuItemOpenTrans = new JMenuItem("Open Transaction...");
        _menuItemOpenTrans.addActionListener(_DesktopPanel);
        _menuItemOpenTrans.setActionCommand("open");
        JMenuItem _menuItemCloseTrans = new JMenuItem("Close Transaction");
        _menuItemCloseTrans.addActionListener(_DesktopPanel);
        _menuItemCloseTrans.setActionCommand("close");
        JMenuItem _menuItemSaveTrans = new JMenuItem("Save Transaction...");
        _menuItemSaveTrans.addActionListener(_DesktopPanel);
        _menuItemSaveTrans.setActionCommand("save");
        JMenuItem _menuItemSaveAsTrans = new JMenuItem("Save Transaction As...");
        _menuItemSaveAsTrans.addActionListener(_DesktopPanel);
        _menuItemSaveAsTrans.setActionCommand("saveAs");
        JMenuItem _menuItemSaveAsTem = new JMenuItem("Save Transaction As Template...");
        _menuItemSaveAsTem.addActionListener(_DesktopPanel);
        _menuItemSaveAsTem.setActionCommand("saveAsTemplate");
        JMenuItem _menuItemPrintForm = new JMenuItem("Print Current Form");
        JMenuItem _menuItemPrintAll = new JMenuItem("Print All Forms");
        JMenuItem _menuItemPrintBlankForm = new JMenuItem("Print Blank Form.");
        JMenuItem _menuItemPrintSampleForm = new JMenuItem("Print Sample Form...");
        JMenuItem _menuItemPrintSetupForm = new JMenuItem("Print Setup...");
        JMenuItem _menuItemExportPDF = new JMenuItem("Export to PDF...");
        _menuItemExportPDF.addActionListener(_DesktopPanel);
        _menuItemExportPDF.setActionCommand("exportToPdf");
        JMenuItem _menuItemSendMail = new JMenuItem("Send Email...");
        JMenuItem _menuItemESignatures = new JMenuItem("Electronic signatures");
        _menuItemESignatures.addActionListener(_DesktopPanel);
        _menuItemESignatures.setActionCommand("signature");
        JMenuItem _menuItemLockUnlock = new JMenuItem("Lock/Unlock Transaction...");
        _menuItemLockUnlock.addActionListener(_DesktopPanel);
        _menuItemLockUnlock.setActionCommand("lockUnlock");
        JMenuItem _menuItemExit = new JMenuItem("Exit");
        _menuItemExit.addActionListener(_DesktopPanel);
        _menuItemExit.setActionCommand("sair");


        // A separator at the very top of the File menu, before any item.
        _menuFile.addSeparator();
        _menuFile.add(_menuItemNewTrans);
        _menuItemNewTrans.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK));
        _menuFile.add(_menuItemOpenTrans);
        _menuItemOpenTrans.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));
        _menuFile.add(_menuItemCloseTrans);
        _menuFile.addSeparator();
        _menuFile.add(_menuItemSaveTrans);
        _menuItemSaveTrans.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK));
        _menuFile.add(_menuItemSaveAsTrans);
        _menuFile.add(_menuItemSaveAsTem);
        _menuFile.addSeparator();
        // Adding an item already in this menu removes it from its old place first, so the second
        // group of print items below sets their final order: current form, all, sample, blank,
        // setup.
        _menuFile.add(_menuItemPrintAll);
        _menuFile.add(_menuItemPrintForm);
        _menuItemPrintAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        _menuFile.add(_menuItemPrintBlankForm);
        _menuFile.add(_menuItemPrintSampleForm);
        _menuFile.addSeparator();
        _menuFile.add(_menuItemPrintForm);
        _menuFile.add(_menuItemPrintAll);
        _menuItemPrintAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK));
        _menuFile.add(_menuItemPrintSampleForm);
        _menuFile.add(_menuItemPrintBlankForm);
        _menuFile.add(_menuItemPrintSetupForm);
        _menuFile.addSeparator();
        _menuFile.add(_menuItemExportPDF);
        _menuFile.add(_menuItemSendMail);
        _menuFile.add(_menuItemESignatures);
        _menuFile.add(_menuItemLockUnlock);
        _menuFile.addSeparator();
        // Re-adding the signatures item moves it from the export group to this spot between two
        // separators.
        _menuFile.add(_menuItemESignatures);
        _menuFile.addSeparator();
        _menuFile.add(_menuItemExit);
        JMenuItem _menuUndo = new JMenuItem("Undo");
        JMenuItem _menuEditTrans = new JMenuItem("Edit Transaction Header");
        _menuEditTrans.addActionListener(_DesktopPanel);
        _menuEditTrans.setActionCommand("editTransactionHeader");
        JMenuItem _menuCut = new JMenuItem("Cut");
        JMenuItem _menuCopy = new JMenuItem("Copy");
        JMenuItem _menuPaste = new JMenuItem("Paste");
        JMenuItem _menuTodaysDate = new JMenuItem("Today´s Date");
        JMenuItem _menuUpperCase = new JMenuItem("Upper Case");
        JMenuItem _menuLowerCase = new JMenuItem("Lower Case");
        JMenuItem _menuCapitalize = new JMenuItem("Capitalize");
        _menuEdit.add(_menuUndo);
        _menuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
        _menuEdit.addSeparator();
        _menuEdit.add(_menuEditTrans);
        _menuEditTrans.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_MASK));
        _menuEdit.addSeparator();
        _menuEdit.add(_menuCut);
        _menuCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
        _menuEdit.add(_menuCopy);
        _menuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
        _menuEdit.add(_menuPaste);
        _menuPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
        _menuEdit.addSeparator();
        _menuEdit.add(_menuTodaysDate);
        _menuTodaysDate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_MASK));
        _menuEdit.addSeparator();
        _menuEdit.add(_menuUpperCase);
        _menuUpperCase.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
        _menuEdit.add(_menuLowerCase);
        _menuLowerCase.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
        _menuEdit.add(_menuCapitalize);
        // Uses Alt instead of Ctrl because Ctrl+C is already bound to Copy above.
        _menuCapitalize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.ALT_MASK));

        JMenu _menuSpellCheck = new JMenu("Spell Check");
        _menuSpellCheck.setAccelerator(KeyStroke.getKeyStroke("F7"));
        JMenuItem _menuPaymentCalculator = new JMenuItem("Payment Calculator");

        JMenuItem _menuClauseEditor = new JMenuItem("Clause Editor");
        _menuClauseEditor.addActionListener(_DesktopPanel);
        _menuClauseEditor.setActionCommand("ClauseEditor");
        _menuClauseEditor.setAccelerator(KeyStroke.getKeyStroke("F8"));
        JMenuItem _menuStrikeOut = new JMenuItem("Strike Through");
        JMenu _menuNotes = new JMenu("Notes");
        JMenuItem _menuApplyTemplate = new JMenuItem("Apply Template");
        _menuApplyTemplate.addActionListener(_DesktopPanel);
        _menuApplyTemplate.setActionCommand("applyTemplate");
        JMenuItem _menuDialogView = new JMenuItem("Dialog View");
        JMenuItem _menuTrannsactionSearchOption = new JMenuItem("Transaction Search Option");

        JMenuItem _menuLogOnAsDifferentUser = new JMenuItem("Log on as Different User...");
        _menuLogOnAsDifferentUser.addActionListener(_DesktopPanel);
        _menuLogOnAsDifferentUser.setActionCommand("logOnAsDifferentUser");
        JMenuItem _menuUsersManager = new JMenuItem("User Profile...");
        _menuUsersManager.addActionListener(_DesktopPanel);
        _menuUsersManager.setActionCommand("usersManager");
        JMenuItem _menuToolOptions = new JMenuItem("Options...");

        JMenuItem _subMenuCurrentForm = new JMenuItem("Current Form");
        JMenuItem _subMenuAllForms = new JMenuItem("All Forms");
        _menuSpellCheck.add(_subMenuCurrentForm);
        // F7 starts a spell check of the current form; the All Forms item has no shortcut.
        _subMenuCurrentForm.setAccelerator(KeyStroke.getKeyStroke("F7"));
        _menuSpellCheck.add(_subMenuAllForms);

        JMenuItem _subMenuNewNote = new JMenuItem("New Note");
        _subMenuNewNote.addActionListener(_DesktopPanel);
        _subMenuNewNote.setActionCommand("NewNote");
        JMenuItem _subMenuShollAll = new JMenuItem("Show All");
        _subMenuShollAll.addActionListener(_DesktopPanel);
        _subMenuShollAll.setActionCommand("ShowAll");
        JMenuItem _subMenuHideAll = new JMenuItem("Hide All");
        _subMenuHideAll.addActionListener(_DesktopPanel);
        _subMenuHideAll.setActionCommand("HideAll");
        JMenuItem _subMenuDeleteAll = new JMenuItem("Delete All");
        _subMenuDeleteAll.addActionListener(_DesktopPanel);
        _subMenuDeleteAll.setActionCommand("DeleteAll");
        _menuNotes.add(_subMenuNewNote);
        _menuNotes.add(_subMenuShollAll);
        _menuNotes.add(_subMenuHideAll);
        _menuNotes.add(_subMenuDeleteAll);


        _menuTools.add(_menuSpellCheck);
        _menuTools.add(_menuPaymentCalculator);
        _menuTools.add(_menuClauseEditor);
        // Sets the same F8 keystroke again, so the accelerator stays unchanged.
        _menuClauseEditor.setAccelerator(KeyStroke.getKeyStroke("F8"));
        _menuTools.add(_menuStrikeOut);
        _menuTools.add(_menuNotes);
        _menuTools.addSeparator();
        _menuTools.add(_menuApplyTemplate);
        _menuTools.addSeparator();
        _menuTools.add(_menuDialogView);
        _menuTools.add(_menuTrannsactionSearchOption);
        _menuTools.addSeparator();
        _menuTools.add(_menuLogOnAsDifferentUser);
        _menuTools.add(_menuUsersManager);
        _menuTools.add(_menuToolOptions);

        JMenuItem _menuContent = new JMenuItem("Contents");
        JMenuItem _menuSearchHelp = new JMenuItem("Search for Help On...");
        JMenuItem _menuCheckUpdate = new JMenuItem("Check for Updates");
        JMenu _menuZipForm = new JMenu("ZipForm Desktop® on the web");
        JMenuItem _menuSystemInfo = new JMenuItem("System information...");
        _menuSystemInfo.addActionListener(_DesktopPanel);
        _menuSystemInfo.setActionCommand("SystemInfo");
        JMenuItem _menuCustomer = new JMenuItem("Customer Service Options");
        JMenuItem _menuAbout = new JMenuItem("About...");
        _menuAbout.addActionListener(_DesktopPanel);
        _menuAbout.setActionCommand("about");

        JMenuItem _subMenuMainWeb = new JMenuItem("Main Web Site");
        JMenuItem _subMenuFeedback = new JMenuItem("Feedback / Contact Us");
        JMenuItem _subMenuFormUpdates = new JMenuItem("Form and Program Updates");
        JMenuItem _subMenuFAQ = new JMenuItem("ZipForm FAQ");

        _menuZipForm.add(_subMenuMainWeb);
        _menuZipForm.add(_subMenuFeedback);
        _menuZipForm.add(_subMenuFormUpdates);
        _menuZipForm.add(_subMenuFAQ);

        _menuHelp.add(_menuContent);
        _menuHelp.add(_menuSearchHelp);
        _menuHelp.addSeparator();
        _menuHelp.add(_menuCheckUpdate);
        _menuHelp.addSeparator();
        _menuHelp.add(_menuZipForm);
        _menuHelp.addSeparator();
        _menuHelp.add(_menuSystemInfo);
        _menuHelp.add(_menuCustomer);
        _menuHelp.add(_menuAbout);
        _menuAbout.setAccelerator(KeyStroke.getKeyStroke("F11"));

        _menuBar.add(_menuFile);
        _menuBar.add(_menuEdit);
        _menuBar.add(_menuTools);
        _menuBar.add(_menuHelp);

        // Placed at PAGE_START of the content pane, while CreateToolBar puts _insidePanel in
        // CENTER, so the menu row sits above the ribbon.
        add(_menuBar, BorderLayout.PAGE_START);

    }

    /**
     * Asks the DesktopPanel to build its ribbon. It then puts the ribbon tabs (center) and
     * progress panel (east) in one top row inside a new _insidePanel. Each call adds a new panel
     * to the content pane, so it is meant to run once, after _DesktopPanel and the MainPanel
     * popups exist.
     */
    protected void CreateToolBar() {
        _DesktopPanel.createRibbonBar();
        _insidePanel = new JPanel(new BorderLayout());
        getContentPane().add(_insidePanel, BorderLayout.CENTER);
        JPanel top = new JPanel(new BorderLayout());
        top.add(_DesktopPanel._tabPanelRibbonBar, BorderLayout.CENTER);
        top.add(_DesktopPanel._progressPanel, BorderLayout.EAST);
        _insidePanel.add(top, BorderLayout.PAGE_START);

    }

    /**
     * Returns the first directory that exists: user.home joined with ROOT_DIR, then, off the Mac,
     * the USERPROFILE variable joined with ROOT_DIR. If neither exists it returns an empty string.
     * For example, with user.home /home/u and ROOT_DIR resolving to N, it checks /home/u/N first.
     */
    private String findZipFormFolder(){
        String userHome=System.getProperty("user.home");
        String userHomePath=userHome+File.separator+unlocalized.getString("ROOT_DIR");
        File zfHome = new File(userHomePath);
        String zfHomeExists="";
        if(zfHome.isDirectory()){
                zfHomeExists=userHomePath;
        }else if(!MainPanel.isMac()){
            // Windows only
            // Check if there is a ZipForm folder under the user profile folder
            String envUserProfile = System.getenv("USERPROFILE");
            // USERPROFILE may be unset, in which case only the user.home check counts.
            if(envUserProfile!=null){
                String userProfilePath=envUserProfile+File.separator+unlocalized.getString("ROOT_DIR");
                zfHome = new File(userProfilePath);
                if(zfHome.isDirectory()){
                    zfHomeExists=userProfilePath;
                }
            }
        }
        return zfHomeExists;
    }
    /**
     * Runs the whole startup in a fixed order: certificates, user and locale, panel, popups,
     * ribbon, window, then application start and update check. The locale is changed before the
     * DesktopPanel is created so that its components are built in the chosen language.
     */
    public void Initialize() throws NumberFormatException, ParseException {
        // Keeps the frame hidden while it is being assembled.
        setVisible(false);
        // Try to get the desktop language
        String sLang="";
        // First, try to get it from the desktop's folder, if available
        String zipFormFolder = findZipFormFolder();
        // INSTALLCERT_HOSTS is a comma-separated list of host:port entries, and each is trimmed
        // and split on the colon, so " h:443" gives host h and port 443. An entry with no port
        // throws ArrayIndexOutOfBoundsException, and a non-numeric port throws
        // NumberFormatException. Either ends Initialize, and main catches it. The folder passed in
        // may be empty.
        for (String hostPort : Resources.urls.getString("INSTALLCERT_HOSTS").split(",")) { // Signix, DocuSign
            String[] hp = hostPort.trim().split(":");
            InstallCert.install(hp[0], Integer.parseInt(hp[1]), zipFormFolder);
        }

        // With no root folder found, the user lookup is skipped and the language stays empty, so
        // the default locale is kept.
        if(zipFormFolder.trim().length()>0){
            String userFolder = zipFormFolder + File.separator + unlocalized.getString("DESKTOP_USER_DIR");
            UsersManager userManager = new UsersManager(this, userFolder);
            ArrayList<LocalUser> localUsers=userManager.localUsers;
            if(localUsers!=null && localUsers.size()>0){
                // The first stored local user becomes the current user, and that user's language
                // code picks the locale.
                userManager.setCurrentUser(localUsers.get(0));
                sLang = userManager.currentUser._strLanguage;
            }
        }
        // Only the codes "eng" and "esp" are recognized, in any case; an empty code or any other
        // code leaves the locale unchanged.
        if(sLang!=null && sLang.trim().length()>0){
            if(sLang.equalsIgnoreCase("eng")){
                Resources.changeLocale("en", "US");
            }
            else if(sLang.equalsIgnoreCase("esp")){
                Resources.changeLocale("es", "MX");
            }
        }
        System.out.println("Init called.");
        // maxMemory is in bytes, so it is divided by 1048576 with integer truncation; 2147483648
        // bytes prints as 2048MB.
        System.out.println("Max Memory allocated: "+Runtime.getRuntime().maxMemory()/(1024*1024)+"MB");

        // The owner frame is set on the singleton before its Initialize call runs.
        _DesktopPanel = DesktopPanel.getDesktopPanelInstance();
        _DesktopPanel._FrameOwner = this;

        _DesktopPanel.Initialize();
        // These popups are static fields on MainPanel, so every part of the program shares one
        // instance of each, all with the DesktopPanel as their owner.
        MainPanel.jFilePopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jEditPopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jToolsPopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jHelpPopup = new RibbonPopupMenu(_DesktopPanel);
        
        MainPanel.jSavePopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jNotePopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jPrintPopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jSignaturePopup = new RibbonPopupMenu(_DesktopPanel);
        
        MainPanel.jTemplatePopup = new RibbonPopupMenu(_DesktopPanel);
        MainPanel.jSpellCheckPopup = new RibbonPopupMenu(_DesktopPanel);
        
        // After all popups created, we can create the ribbon
        CreateToolBar();

        // The DesktopPanel fills the center of _insidePanel, under the ribbon row that
        // CreateToolBar placed at its top.
        _insidePanel.add(_DesktopPanel, BorderLayout.CENTER);

        // Closing the window exits only when closeTransaction returns true; otherwise the window
        // stays open.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent we) {
                if (MainPanel.getInstance().closeTransaction()) {
                    System.exit(0);
                }
            }
        });
        // Needed so Swing does not hide or dispose the frame by itself when closeTransaction
        // refuses to close.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        //Setting up the application icons.
        this.setIconImage(Resources.getImageResource(this,"images/appIco.png").getImage());
        setVisible(false);
        // The 1200x800 size becomes the restore size once the frame is maximized.
        setSize(1200, 800);
        setExtendedState(JFrame.MAXIMIZED_BOTH);
        setVisible(true);
        _DesktopPanel.setVisible(true);
        // Starts the application with three empty string arguments, after the frame is shown.
        _DesktopPanel.startApplication(this, "", "", "");
        // Sets the toolbar buttons for the state left after startup, before the import offer and
        // the update check.
        _DesktopPanel.setToolbarButtonStatus();
        OldFilesImport.offer(this); // an earlier version's files, once

        //checking for versions

        _DesktopPanel.CheckUpdates();
    }

    /**
     * Must be called off the event dispatch thread, because invokeAndWait throws an Error there.
     * When a document is open, its transaction is closed on that thread and the method waits for
     * the result. A false result cancels the restart and leaves the app running.
     */
    public static void restartApp() {

        // Take care of threads related to current document before exiting
        if (MainPanel.getInstance()._Document != null) {
            // A one-element array lets the anonymous Runnable return its result; it starts as
            // true, so if invokeAndWait throws, the restart still goes ahead.
            final boolean[] closed = {true};
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    @Override
                    public void run() {
                        closed[0] = MainPanel.getInstance().closeTransaction();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!closed[0]) {
                return;
            }
        }
        // The working directory with a trailing separator, so the resource file names below can be
        // appended directly.
        String _strAppFolder = System.getProperty("user.dir") + File.separator;
        // The JVM exits on the next line whatever this returns, so exit happens whether or not a
        // new process was started.
        tryToRestartApplication(_strAppFolder,isVista());
        System.exit(0);
    }
    /**
     * True only when os.name contains "Windows" and os.version parses as a float of at least 6.
     * "10.0" gives true and "5.1" gives false. "6.1.7601" fails to parse and a missing property
     * throws, and both give false through the catch.
     */
    private static boolean isVista(){
        try{
            String  osName       = System.getProperty( "os.name" );
            float   osVersion  = Float.parseFloat(System.getProperty( "os.version" ));
            if(osName.indexOf("Windows")!=-1 && osVersion>=6)
                return true;
            else
                return false;
        }catch(Exception e){
            return false;
        }
    }
    /**
     * Deletes any existing file of this name in the MainPanel._strZipForm folder, then writes the
     * content plus a line separator. If the file cannot be opened, a message is printed and
     * nothing is thrown.
     */
    private static void saveTextFile(String content, String filename){
        File f = new File(MainPanel._strZipForm+ File.separator + filename);
        f.delete();
        PrintStream str = null;
        try{
            str = new PrintStream(f);
            str.println(content);
            str.close();
        }catch(Exception ex){
            System.out.println("Could not write to user folder: "+filename);
        }
        str = null;
    }

    /**
     * Returns true when no launch was attempted or the launch threw. The first matching branch
     * wins: Windows with a version of at least 6, then any other non-Mac system, then Mac. Each
     * branch checks that its target file exists before running anything.
     */
    private static boolean tryToRestartApplication(String appFolder, boolean tryRunAsAdmin) {
        String _appFileName = "";
        boolean someError = false;

        try {
            if (tryRunAsAdmin) {
                // The batch file turns echo off and then runs the quoted Windows executable path.
                // It is saved as update.bat in the root folder before the shortcut below is run.
                String cmd = "@echo off\r\n"
                        + "\"" + appFolder + Resources.urls.getString("EXE_FILE_WIN") + "\"";
                saveTextFile(cmd, "update.bat");
                _appFileName = appFolder + Resources.urls.getString("UPDATE_VISTA_LNK");
                if (isFileExists(_appFileName)) {
                    // The shortcut is run through cmd.exe /c rather than directly.
                    Runtime.getRuntime().exec("cmd.exe /c \"" + appFolder + Resources.urls.getString("UPDATE_VISTA_LNK")+"\"");
                } else {
                    someError = true;
                }
            } else if (!MainPanel.isMac()) {
                _appFileName = appFolder + Resources.urls.getString("EXE_FILE_WIN");
                if (isFileExists(_appFileName)) {
                    Runtime.getRuntime().exec("\"" + appFolder + Resources.urls.getString("EXE_FILE_WIN")+"\"");
                } else {
                    someError = true;
                }
            } else {
                _appFileName = appFolder + Resources.urls.getString("EXE_FILE_MAC");
                if (isFileExists(_appFileName)) {
                    // The array form gives the open command the whole path as one argument, even
                    // when the path contains spaces.
                    Runtime.getRuntime().exec(new String[]{"/usr/bin/open", _appFileName});
                } else {
                    someError = true;
                }
            }
        } catch (Exception e2) {
            System.out.println("Could not reload application: " + e2.getMessage());
            e2.printStackTrace();
            someError = true;
        }
        return someError;
    }

    /**
     * Also returns true when the path names a directory, not only a file.
     */
    private static boolean isFileExists(String FileName) {
        File file = new File(FileName);
        return file.exists();
    }
    /**
     * Builds and initializes the frame on the event dispatch thread. Any exception from Initialize
     * is only printed; if it happens before setVisible(true), the frame stays hidden.
     */
    public static void main(String[] args) {

        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                _app = new FormsDesktop(unlocalized.getString("FORM_DESKTOP_TITLE"));
                try {
                    _app.Initialize();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
