/*
 * Hosts the AppletPanel inside the applet and turns calls from the host page into work done on a
 * background thread. init reads the page parameters and builds the UI on the event dispatch
 * thread, blocking until that is done. It then starts one SwingWorker that starts the application
 * and another that polls a set of volatile request flags. Public methods such as openTransaction
 * or changeLocale only store their arguments and raise a flag, and the polling loop clears the
 * flag and performs the action. Outgoing calls to the page are javascript: URLs passed to
 * showDocument, with their arguments escaped first.
 */
package br.com.sylabex.javaformsapplication.online;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.SwingWorker;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionDetail;
import br.com.sylabex.ui.RibbonPopupMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * FormsApplet
 * <p/>
 * FormsWeb applet class.
 * </p>
 */
public class FormsApplet extends JApplet {
    /**
     * Ribbon tabs passed to AppletPanel.selectTab; getEnumForName maps an exact constant name such
     * as "VAULT" to one of these.
     */
    public enum SelectTab {FILE,EDIT,TOOLS,VAULT,HELP };

    //region Private Fields
    protected String _sGuId;
    /**
     * True only when the UpdateProfile parameter equals "true", ignoring case; a missing parameter
     * gives false.
     */
    protected boolean _bFromUpgrade;
    protected String _sUser;
    protected String _sMemberId;
    protected String _sLang;

    JPanel _insidePanel;
    protected Frame _appletFrame;
    /**
     * Static and reassigned on every init, so getInstance returns the applet that ran init most
     * recently, or null before any init.
     */
    protected static FormsApplet instance = null;

    /**
     * Built on the event dispatch thread inside init; reloadLibsCombo, destroy and saveOnClose
     * dereference it, so they need init to have built it first.
     */
    AppletPanel _AppletPanel;

    /**
     * Request flags are written by the public methods on the caller's thread and read and cleared
     * by the polling loop; volatile makes those writes visible to it. Raising the same flag twice
     * before the loop sees it produces a single action.
     */
    private volatile boolean _isCallingOpenTransaction = false;
    private volatile boolean _isSwitchUser = false;
    private volatile boolean _isCallingNewTransaction = false;
    private volatile boolean _isCallingNewTemplate = false;
    private volatile boolean _isCallingSendEmail = false;
    private volatile boolean _isChangingLocale = false;
    private volatile boolean _isReloadProfile = false;

    /**
     * Payload for the open-transaction request; openTransaction writes it before raising the flag,
     * so the loop sees the new value once it sees the flag.
     */
    private volatile String _callingOpenGuid;
    private volatile SelectTab _selectTab;

    private volatile String _language;
    private volatile String _country;
    /**
     * Recorded by the polling worker so destroy can interrupt its sleep and end the loop.
     */
    private volatile Thread _scriptCallThread;

    private boolean _isLoaded = false;
    //endregion

    public void newTransaction() {
        // Only records the request; the polling loop creates the document within about 300 ms.
        this._isCallingNewTransaction = true;

    }

    public void newTemplate() {
        this._isCallingNewTemplate = true;
    }

    public boolean isInitialized() {
        return _isLoaded;
    }

    public void setAppletIsInitialized(boolean loaded) {
        System.out.println("Applet initialized.");

        _isLoaded = loaded;
    }

    /**
     * Raises the open flag before the email flag, and the loop tests open first in its else-if
     * chain, so the transaction is opened before onSendEmail runs.
     */
    public void sendEmail(String txnGuid) {

        openTransaction(txnGuid, null);
        _isCallingSendEmail = true;


    }

    public void openTransaction(String guid) {
        openTransaction(guid, null);
    }

    // Escapes XML special chars and encodes non-ASCII chars as numeric entities
    private static String xmlEncode(String in)  {

        // An empty string returns "" at once; null is not accepted because length() is called on
        // it. The ampersand pattern leaves sequences that already look like entities (2–6 letters,
        // or # with 2–4 digits, then ';') alone, so "a & b" becomes "a &amp; b" while "&amp;" and
        // "&#233;" stay as they are.
        if (in.length() > 0) {

            in = in.replaceAll("&(?![a-zA-Z]{2,6};|#[0-9]{2,4};)", "&amp;");
            in = in.replaceAll("<", "&lt;");
            in = in.replaceAll(">", "&gt;");
            in = in.replaceAll("\"", "&quot;");
            in = in.replaceAll("'", "&apos;");

            // Each char above 127 is written as a decimal numeric entity, e.g. 'é' (233) becomes
            // "&#233;"; this works per UTF-16 unit, so a surrogate pair becomes two entities.
            StringBuilder sb = new StringBuilder();
            int l = in.length();
            for (int j = 0; j < l; j++) {
                int c = in.charAt(j);
                if (c > 127) sb.append("&#" + c + ";");

                else sb.append((char) c);
            }

            return sb.toString();
        }
        return "";


    }

    // Encodes a value for a single-quoted JavaScript string inside a javascript: URL
    private static String jsEncode(String in) {
        String s = String.valueOf(in);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void reloadLibsCombo(final String _newLibsOrder) {
        _AppletPanel.reloadLibsCombo(_newLibsOrder);
    }

    public void shareDocs(ClsTransactionDetail oTXN) {

        String txtGuid = oTXN._strGuId;
        String txtName = oTXN._strName;

        try {
            getAppletContext().showDocument(new URL("javascript:switchToShare('" + jsEncode(txtGuid) + "','" + jsEncode(xmlEncode(txtName)) + "')"));

        } catch (MalformedURLException e) {

        }


    }

    public void CloseMe() {
        // Chama uma função javascript para fechar o browser
        try {
            getAppletContext().showDocument(new URL("javascript:closeUs()"));
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Guid and tab are stored before the flag is raised, so the loop never acts on the flag with
     * stale arguments.
     */
    public void openTransaction(String guid, SelectTab selectTab) {
        System.out.println("host invoked openTransaction(" + guid + "," + selectTab + ")");
        this._callingOpenGuid = guid;
        this._selectTab = selectTab;
        _isCallingOpenTransaction = true;
    }

    /**
     * Enum.valueOf is case-sensitive and throws IllegalArgumentException for a name that is not a
     * constant, e.g. "vault".
     */
    public SelectTab getEnumForName(String name) {
        return Enum.valueOf(SelectTab.class, name);
    }

    public void switchMemberContext(String sAgentId, String sAgentEmail) {
        System.out.println("host invoked switchMemberContext(" + sAgentEmail + ")");

        // The agent is written straight into AppletPanel's static fields; the loop only refreshes
        // the documents tab afterwards.
        AppletPanel.agentGuid = sAgentId;
        AppletPanel.agentEmail = sAgentEmail;
        this._isSwitchUser = true;
    }

    public void changeLocale(String language, String country) {
        System.out.println("host invoked changeLocale(" + language + "-" + country + ")");

        _language = language;
        _country = country;
        _isChangingLocale = true;
    }

    public void reloadProfile() {
        _isReloadProfile = true;
    }

    /**
     * Walks up the parent chain recursively until it reaches a Frame, so the component must have a
     * Frame ancestor.
     */
    public Frame getParentFrame(Component c) {
        Container cont = c.getParent();
        if (cont instanceof Frame) return (Frame) cont;
        return getParentFrame(cont);
    }

    public static FormsApplet getInstance() {
        return instance;
    }

    public void init() {
        // Load the HTML parser on the init thread
        new ParserDelegator();
        instance = this;

        System.out.println("Init called.");
        // maxMemory is in bytes; integer division by 1048576 gives whole megabytes, so 268435456
        // bytes prints 256MB.
        System.out.println("Max Memory allocated: " + Runtime.getRuntime().maxMemory() / 1048576L + "MB");
        //region Starting Parameters
        _sGuId = getParameter("GuidTransaction");
        _sUser = getParameter("User");
        _sMemberId = getParameter("UserId");
        _sLang = getParameter("Lang");
        String st = getParameter("UpdateProfile");
        _bFromUpgrade = (st != null && st.equalsIgnoreCase("true"));
        // Only "eng" (en-US) and "esp" (es-MX) switch the locale; any other value keeps the
        // current one.
        if (_sLang != null && _sLang.trim().length() > 0) {
            if (_sLang.equalsIgnoreCase("eng")) {
                Resources.changeLocale("en", "US");
            } else if (_sLang.equalsIgnoreCase("esp")) {
                Resources.changeLocale("es", "MX");
            }
        }

        //endregion

        _appletFrame = getParentFrame(this);
        _appletFrame.setIconImage(Resources.getImageResource(this, "images/appIco.png").getImage());

        try {

            // invokeAndWait blocks until the UI exists, so both workers start with _AppletPanel
            // already set. If it is interrupted or run throws, the stack trace is printed and init
            // continues.
            SwingUtilities.invokeAndWait(new Runnable() {


                public void run() {


                    // Menus are created after Initialize, and CreateToolBar runs after them,
                    // because it builds the ribbon from this panel.
                    _AppletPanel = AppletPanel.getAppletPanelInstance();
                    //region Assign parent and shared info
                    _AppletPanel._FrameOwner = _appletFrame;
                    _AppletPanel._sLang = _sLang;
                    //endregion


                    //region Initialize panel prepare UI
                    _AppletPanel.Initialize();

                    //endregion

                    //region Create menus
                    AppletPanel.jFilePopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jEditPopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jToolsPopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jHelpPopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jSavePopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jNotePopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jPrintPopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jSignaturePopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jTemplatePopup = new RibbonPopupMenu(_AppletPanel);
                    AppletPanel.jSpellCheckPopup = new RibbonPopupMenu(_AppletPanel);
                    //endregion

                    CreateToolBar();
                    // _insidePanel is created by CreateToolBar, so that call must come before this
                    // line.
                    _insidePanel.add(_AppletPanel, BorderLayout.CENTER);

                    _AppletPanel.setToolbarButtonStatus();

                    _AppletPanel.repaint();
                    System.out.println("panel initialized, repaint");


                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Start the application in the background; disable the panel if it is not accepted
        SwingWorker worker = new SwingWorker() {

            public Object construct() {
                System.out.println("startWeb called.");
                // Runs off the event dispatch thread; the boolean result of startApplication is
                // boxed for finished.
                return new Boolean(_AppletPanel.startApplication(_appletFrame, _sGuId, _sUser, _sMemberId, _bFromUpgrade));
            }


            public void finished() {
                // A false result from startApplication leaves the panel visible but disabled.
                boolean accept = (Boolean) get();
                if (!accept) {
                    _AppletPanel.setEnabled(false);
                }
                super.finished();
            }
        };
        worker.start();


        SwingWorker scriptCallCheck = new SwingWorker() {

            public Object construct() {
                _scriptCallThread = Thread.currentThread();
                // One request is handled per pass, in a fixed priority: new transaction, open,
                // switch user, new template, send email, locale, reload profile. The loop sleeps
                // only when nothing is pending, so queued requests run back to back.
                while (true) {
                    if (_isCallingNewTransaction) {
                        // Each flag is cleared before its action runs, so a request that arrives
                        // during the action is handled on a later pass instead of being lost.
                        _isCallingNewTransaction = false;
                        if (_AppletPanel != null) {
                            // The static template flag on MainPanel is set to false here and to
                            // true in the new-template branch, before createDocument runs.
                            MainPanel._WorkingWithTemplate = false;
                            _AppletPanel.createDocument();

                            if (_AppletPanel.zipVaultOnly()) {
                                _AppletPanel.selectTab(SelectTab.VAULT);
                            }


                        }
                    } else if (_isCallingOpenTransaction) {
                        _isCallingOpenTransaction = false;
                        if (_AppletPanel != null) {

                            _AppletPanel.openTransactionGuid(_callingOpenGuid);
                            // A requested tab applies only outside vault-only mode; in vault-only
                            // mode the VAULT tab is always selected.
                            if (_selectTab != null && !_AppletPanel.zipVaultOnly()) {
                                _AppletPanel.selectTab(_selectTab);
                            }
                            if (_AppletPanel.zipVaultOnly()) {
                                _AppletPanel.selectTab(SelectTab.VAULT);
                            }


                        }
                    } else if (_isSwitchUser) {
                        _isSwitchUser = false;
                        if (_AppletPanel != null) {
                            _AppletPanel.setDocsTab();
                        }
                    } else if (_isCallingNewTemplate) {
                        _isCallingNewTemplate = false;
                        if (_AppletPanel != null) {
                            MainPanel._WorkingWithTemplate = true;
                            _AppletPanel.createDocument();
                        }
                    } else if (_isCallingSendEmail) {
                        _isCallingSendEmail = false;
                        if (_AppletPanel != null) {
                            _AppletPanel.onSendEmail();
                        }
                    } else if (_isChangingLocale) {
                        _isChangingLocale = false;
                        if (_AppletPanel != null) {
                            System.out.println("changing locale " + _language + "-" + _country);
                            _AppletPanel.changeLocale(_language, _country);
                        }
                    } else if (_isReloadProfile) {
                        _isReloadProfile = false;
                        if (_AppletPanel != null) {
                            _AppletPanel.reloadProfile();
                        }
                    } else {
                        try {
                            // An interrupt ends the loop by returning null. An interrupt that
                            // arrives during an action leaves the interrupt status set, so the
                            // next sleep throws at once and the loop still ends.
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }


            }

        };
        scriptCallCheck.start();


    }

    // Quit when the window is closing
    protected void processWindowEvent(WindowEvent e) {
        // Only WINDOW_CLOSING is acted on, and it ends the whole JVM; other event ids do nothing.
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
            System.exit(0);
    }

    public void start() {
        System.out.println("Start called");
        super.start();
    }


    public void stop() {
        System.out.println("Stop called");
        super.stop();
    }


    public void destroy() {
        System.out.println("Destroy called");
        // Reads the volatile field once, so the null check and the interrupt use the same thread.
        Thread scriptThread = _scriptCallThread;
        if (scriptThread != null) {
            scriptThread.interrupt();
        }
        // The polling loop is told to stop before the panel it calls is destroyed.
        _AppletPanel.destroy();

        super.destroy();
    }

    public void saveOnClose() {
        try {
            // Blocks the caller until closeTransaction(false) finishes on the event dispatch
            // thread. It must not be called from that thread, where invokeAndWait throws an Error
            // that this catch does not handle.
            SwingUtilities.invokeAndWait(
                    new Runnable() {

                        public void run() {
                            _AppletPanel.closeTransaction(false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates the menu scheme.
     */
    protected void CreateToolBar() {

        // The ribbon bar must exist before _tabPanelRibbonBar is placed in the top strip below.
        _AppletPanel.creaRibbonBar();

        _insidePanel = new JPanel(new BorderLayout());
        getContentPane().add(_insidePanel, BorderLayout.CENTER);

        

        // The top strip holds the ribbon in its centre and the progress panel on its right, and
        // sits at the top of _insidePanel.
        JPanel top = new JPanel(new BorderLayout());
        top.add(_AppletPanel._tabPanelRibbonBar,BorderLayout.CENTER);
        top.add(_AppletPanel._progressPanel,BorderLayout.EAST);
        _insidePanel.add(top, BorderLayout.PAGE_START);

        
    }
}
