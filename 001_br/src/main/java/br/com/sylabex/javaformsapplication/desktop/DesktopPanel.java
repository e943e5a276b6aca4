/*
 * Desktop form of the main application panel: a single shared instance built on MainPanel that
 * lays out the ribbon tabs and popup menus, sends their action commands to document, user-account
 * and library-update work, and records the last opened file for the current user. startApplication
 * must run first. It creates the web service and the recent-files list and, when no user or member
 * id is passed, the user manager and current user that later handlers such as openFile and the
 * user-profile branch read. Slow work, such as a library import or the credential checks after a
 * profile change, runs on new threads that write back to the shared currentUser and web service.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.RecentFiles;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.components.i32.SubForm;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.javaformsapplication.zipform.CheckForExpiredAndUpdates;
import br.com.sylabex.javaformsapplication.zipform.ExtensionFilter;
import br.com.sylabex.javaformsapplication.zipform.FormTransactionManager;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.SubFormsMetaData;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;
import br.com.sylabex.ui.HighlightChooserPanel;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonBar;
import br.com.sylabex.ui.RibbonButton;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileFilter;

/**
 * The constructor is private, so other code gets this panel only through getDesktopPanelInstance.
 */
public class DesktopPanel extends MainPanel
{
   private Frame _owner       = null;

   /**
    * Builds the panel with a BorderLayout on the first call only. Each later call resets the
    * existing panel instead of making a new one, so every caller receives the same object. The
    * method is synchronized so that two threads calling it first at the same time cannot both
    * build a panel.
    */
   public static synchronized DesktopPanel getDesktopPanelInstance()
   {
      if (instance == null) instance = new DesktopPanel(new BorderLayout());
      else instance.reset();
      
      return (DesktopPanel)instance;
   }
   
   private DesktopPanel(LayoutManager arg0)
   {
      super(arg0);
   }

   /**
    * After the base class opens a file, stores the document's save path as the current user's last
    * transaction and writes the users out. startApplication in this class only creates userManager
    * when both ids are blank, which is why it is checked before saving.
    */
   @Override
   public void openFile()
   {
      super.openFile();
      // Nothing is recorded when no document is loaded after the base open.
      if (_Document != null)
      {
         fileNameLastTransaction = _Document._strFileToSavePath;
         currentUser.setFilenameLastTransaction(new File(fileNameLastTransaction));
         if (userManager != null)
            userManager.save();
      }
   }

   /**
    * Starts autosave lazily: only when the timer is active and autosave has not yet been
    * initialized, so calling this repeatedly does not start it twice. The transaction manager is
    * then shown modal and centred on screen, because setLocationRelativeTo(null) centres it.
    * setVisible(true) on a modal dialog blocks until the dialog closes, so the repaint runs
    * afterwards.
    */
   public void openTransaction()
   {
      if (isTimerActive() && !isAutoSaveInitialized())
         initializeAutoSave();

      FormTransactionManager formManager = new FormTransactionManager();

      formManager.setLocationRelativeTo(null);
      formManager.setModal(true);
      formManager.setVisible(true);
      formManager.repaint();
   }

   /**
    * Lets the user pick a library file with the .zfx or .ZFX extension. The all-files filter stays
    * available beside it. On approval, the import runs on a new thread so the chooser can return
    * at once. A wait cursor and wait dialog are shown during the import and cleared at the end of
    * that thread.
    */
   public void openLibraryFile()
   {
      final JFileChooser _openFileChooser = new JFileChooser();
      FileFilter zfxFilter = new ExtensionFilter("zfx files", new String[] { ".zfx", ".ZFX" });
      _openFileChooser.addChoosableFileFilter(zfxFilter);
      int returnVal = _openFileChooser.showOpenDialog(this);

      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         Thread thread = new Thread()
         {
            @Override
            public void run()
            {
               Cursor curWait = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
               _FrameOwner.setCursor(curWait);

               get_webService().setShowWaitDialog(getRootPane());

               File file = _openFileChooser.getSelectedFile();
               String fileName = file.getAbsolutePath();

               // The panel is cleared before OnImportLibraryZFX runs, so it holds only what the
               // new import produces.
               _spyglassPanel.clear();
               OnImportLibraryZFX(file);

               // When the import produced a document, its save path becomes the chosen file's
               // absolute path and it is flagged as coming from browse. openFile reads the same
               // _strFileToSavePath field.
               if (_Document != null)
               {
                  _Document._strFileToSavePath = fileName;
                  _Document.setFromBrowse(true);
               }

               get_webService().setShowWaitDialog(null);
               _FrameOwner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
         };

         thread.start();
      }

   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Any open SubForm is closed in mode 3 before the command is handled. The exceptions are
      // cut, copy, paste, textcase16, c, u and l, each compared ignoring case; for those the
      // sub-form stays open.
      if(SubForm.getInstance()!=null && !"cut".equalsIgnoreCase(e.getActionCommand()) && !"copy".equalsIgnoreCase(e.getActionCommand()) && !"paste".equalsIgnoreCase(e.getActionCommand())  &&!"textcase16".equalsIgnoreCase(e.getActionCommand()) &&!"c".equalsIgnoreCase(e.getActionCommand())&&!"u".equalsIgnoreCase(e.getActionCommand())&&!"l".equalsIgnoreCase(e.getActionCommand()))
         br.com.sylabex.components.i32.SubForm.getInstance().closeMode(3);
      
           // Each branch accepts a ribbon name (often with a 32 suffix) and a popup name. Most use
           // exact matches. editTransactionHeader and usersManager ignore case. Any command not
           // matched here falls through to super.actionPerformed.
           if ((e.getActionCommand().compareTo("new32") == 0)||(e.getActionCommand().compareTo("new") == 0))
         {
            MainPanel._WorkingWithTemplate = false; 
            createDocument();
         }
         else
            if (("updateLibrary32".equals(e.getActionCommand())) || ("updateLibrary".equals(e.getActionCommand())))
            {
               // Removes the last field editor before the update check is started. The check
               // object is started rather than awaited, so this branch returns straight away.
               JBaseField.autoRemoveLastEditor();
               checkForExpirationsAndUpdates();
            }
            else
               if (("openTransaction32".equals(e.getActionCommand())) || ("open".equals(e.getActionCommand())))
               {
                  MainPanel._WorkingWithTemplate = false;
                  // Both open branches share this gate: nothing opens unless saveOpen returns
                  // true. They differ only in whether the transaction manager or the .zfx chooser
                  // follows.
                  boolean open = saveOpen();
                  if (open)
                     openTransaction();
               }
               else if ("openTransaction32Library".equals(e.getActionCommand()))
               {
                  MainPanel._WorkingWithTemplate = false;                  
                  boolean open = saveOpen();
                  if (open)
                     openLibraryFile();  
               }
               else
                  if ((e.getActionCommand().compareToIgnoreCase("editTransactionHeader32") == 0)||(e.getActionCommand().compareToIgnoreCase("editTransactionHeader")==0))
                  {
                      // The boolean returned by editTransaction is not used on this path.
                      editTransaction();
                  }
                  else
                     if (("save16".equals(e.getActionCommand())) || ("save32".equals(e.getActionCommand())))
                     {
                        // For a dummy document, isSave calls editTransaction, and saving happens
                        // only if that call returns true. Autosave is started after the first
                        // successful save if the timer is active.
                        if (isSave())
                        {
                           saveTransaction(false, false);
                           if (isTimerActive() && !isAutoSaveInitialized())
                               initializeAutoSave();
                        }
                     }
                     else
                        if ("saveAsTemplate".equals(e.getActionCommand()))
                        {
                           // A template can only be saved from an open document. Otherwise the
                           // NOT_HAVE_TXN message is shown.
                           if(_Document != null) 
                           {
                              saveTransactionTemplate();
                           }
                           else
                           {  
                              JOptionPane.showMessageDialog(_FrameOwner,
                               Resources.global.getString("NOT_HAVE_TXN"));
                           }
                        }                      
                        else
                           if ("saveAs16".equals(e.getActionCommand()))
                           {
                              // Unlike saveAsTemplate, save-as does nothing and shows no message
                              // when no document is open.
                              if (_Document != null) 
                              {
                                 saveTransactionAs();
                                 if (isTimerActive() && !isAutoSaveInitialized())
                                     initializeAutoSave();
                              }
                           }
                           else
                              if (("exit32".equals(e.getActionCommand())) || ("exit".equals(e.getActionCommand())))
                              {
                                 // The last editor's change is saved and its editor removed before
                                 // closeTransaction runs. The process exits with status 0 only
                                 // when closeTransaction returns true; otherwise the application
                                 // stays open.
                                 JBaseField.saveLastEditorChange();
                                  JBaseField.autoRemoveLastEditor();

                                 if( MainPanel.getInstance().closeTransaction() )
                                 	 System.exit(0);
                              }
                              else if (("about".equals(e.getActionCommand())) || ("about32".equals(e.getActionCommand())))
                              {
                                 // The about dialog is modal and centred, so this branch waits
                                 // until it is closed.
                                 FormAbout formabout = new FormAbout(_FrameOwner);
                                 formabout.setLocationRelativeTo(null);
                                 formabout.setModal(true);
                                 formabout.setVisible(true);
                              }
                              else if ((e.getActionCommand().compareToIgnoreCase("usersManager32") == 0) || (e.getActionCommand().compareToIgnoreCase("usersManager")==0))
                              {
                                 // The user manager dialog can switch users, so currentUser is
                                 // read back afterwards and Spyglass.localUser is kept pointing at
                                 // the same object.
                                 userManager.openUserManager(false);
                                 currentUser = userManager.currentUser;
                                 Spyglass.localUser = currentUser;
                                 // A language change maps "esp" to es_MX. Any other language code
                                 // falls back to en_US.
                                 if(userManager.isLanguageChanged)
                                 {
                                     if(userManager.currentUser._strLanguage.equals("esp"))
                                     {
                                        changeLocale("es","MX");
                                     }
                                     else
                                     {
                                        changeLocale("en","US");
                                     }
                                 }
                                 
                                 
                                 // The rest of the profile handling runs on a new thread,
                                 // including the remote authentication and profile calls.
                                 // setToolbarButtonStatus at the end of actionPerformed can
                                 // therefore run before this thread finishes.
                                 new Thread()
                                 {
                                    public void run ()
                                    {
                                       // With the timer active, its interval is reset and autosave
                                       // is started if it is not running yet. With the timer off,
                                       // an autosave that is running is finalized.
                                       if (isTimerActive())
                                       {
                                           getTimerAutoSave().resetTimerInterval();
                                           if (!isAutoSaveInitialized())
                                               initializeAutoSave();
                                       }
                                       else if (isAutoSaveInitialized())
                                            finalizeAutoSave();

                                       if (userManager.isUserChanged)
                                       {
                                          // Authentication is attempted only when both user id and
                                          // password are non-empty; these are not trimmed. The
                                          // member id is sent only for association users. A blank
                                          // returned guid means failure, which the checks below
                                          // rely on. Without credentials the guid is set to empty.
                                          boolean isUserFilled = ((currentUser._strUserID.length() > 0) && (currentUser._strPassword.length() > 0));
                                          if (isUserFilled)
                                          {
                                             String strMemberID = currentUser._strFromAssociation ? currentUser.userProfile._strMemberId : "";  
                                             currentUser.zfoMemberGuid =  get_webService().authenticateZFOUser(currentUser._strUserID, currentUser._strPassword, strMemberID);
                                          }
                                          else
                                             currentUser.zfoMemberGuid="";
                                          
                                          
                                          // An association user whose authentication returned a
                                          // blank guid loses id, password and the association
                                          // flag.
                                          if (currentUser._strFromAssociation && (currentUser.zfoMemberGuid.trim().length() == 0))
                                          {
                                             currentUser._strPassword = "";
                                             currentUser._strUserID = "";
                                             currentUser._strFromAssociation = false;
                                          }
                                          // A message is shown only when a user id remains. An
                                          // association user cleared just above sees none.
                                          // Example: id "jsmith" with a blank guid shows
                                          // ZFO_ACCT_CHANGED_FAILED with %1 replaced by jsmith,
                                          // then guid, id and password are cleared.
                                          if (currentUser._strUserID.trim().length() > 0)
                                          {
                                             String key = ((currentUser.zfoMemberGuid.trim().length() > 0) ? "ZFO_ACCT_CHANGED_OK" : "ZFO_ACCT_CHANGED_FAILED");
                                             String msg = Resources.global.getString(key);
                                             msg = msg.replace("%1", currentUser._strUserID);
                                             JOptionPane.showMessageDialog(_FrameOwner, msg);
                                             // se falhou limpo tudo, vale o member.
                                             if (key.equalsIgnoreCase("ZFO_ACCT_CHANGED_FAILED"))
                                             {
                                                currentUser.zfoMemberGuid="";
                                                currentUser._strUserID = "";
                                                currentUser._strPassword = "";
                                             }
                                          }
                                          
                                          // The guid, possibly empty after a failure, becomes the
                                          // web service's credential user id before the users are
                                          // saved.
                                          get_webService().getZfoCredentials().userId = currentUser.zfoMemberGuid;
                                          userManager.save();
                                          System.out.println("ZFO account changed to " + currentUser._strUserID);
                                       }
                                       // After resetting credentials, the profile fetch serves as
                                       // a test of the new member. A RemoteCallFailure is caught
                                       // and counts as failure, as does a null profile.
                                       if (userManager.isMemberChanged)
                                       {
                                          get_webService().ResetCredentials(currentUser);
                                          boolean success = false;
                                          try 
                                          {
                                             success = (get_webService().getZFOUserProfile() != null);
                                          } catch (RemoteCallFailure ex) { }
                                          
                                          if (success)
                                          {
                                             // On success, the profile, libraries, signature login
                                             // and sub-form metadata are replaced with empty
                                             // values so nothing from the previous member remains.
                                             // An update check in startup mode then reloads them.
                                             currentUser.userProfile = new UserProfile();
                                             currentUser.libraries = new ArrayList<>();
                                             currentUser.setDocusignLogin(null);
                                             currentUser.subformMetaData = new SubFormsMetaData(); 
                                             // If the account was not changed in the same dialog
                                             // session, the account credentials are cleared too,
                                             // including the web service's user id.
                                             if (!userManager.isUserChanged)
                                             {
                                                currentUser._strUserID = "";
                                                currentUser._strPassword = "";
                                                currentUser.zfoMemberGuid = "";
                                                currentUser._strFromAssociation = false;
                                                get_webService().getZfoCredentials().userId = "";
                                             }
                                             checkForExpirationsAndUpdates(true);
                                          }
                                          else
                                          {
                                             // On failure, the previous credentials are restored
                                             // and passed to the web service again before the user
                                             // is told the member could not be changed.
                                             currentUser.restorePreviousCredentials();
                                             get_webService().ResetCredentials(currentUser);
                                             JOptionPane.showMessageDialog(MainPanel.getInstance(), Resources.global.getString("COULD_NOT_CHANGE_MEMBER"));
                                          }
                                       }
                                    }
                                 }.start();
                              }
                              else
                                 super.actionPerformed(e);

         // Runs after every branch, including those handled by super. It does not run when the
         // exit branch ends the process.
         setToolbarButtonStatus();
   }

   /**
    * Saving needs an open document that is not a dummy, as decided by isDummyTransaction.
    */
   private boolean isSave()
   {
      return _Document != null && !isDummyTransaction();
   }

   /**
    * Only called with a non-null _Document. Short-circuiting means editTransaction runs only for
    * dummy documents. If it returns true, the document is no longer treated as a dummy and can be
    * saved.
    */
   private boolean isDummyTransaction()
   {
      return _Document.isDummy && !editTransaction();
   }

   /* Criação dos botões e menus da aplicação */
   public void createRibbonBar()
   {
      // Builds four tabs: File, Edit, Tools and Help. Each is a RibbonBar tied to its popup menu,
      // and all tabs share a fixed width of 140. The second argument of addButtonGlobal is the
      // same string that actionPerformed compares, for example new32, save32 and usersManager32.
      _tabPanelRibbonBar = new RibbonTabbedPane(true);
      PlasticTabbedPaneUI tabui = new PlasticTabbedPaneUI();
      tabui.setUserTabWidth(140);
      _tabPanelRibbonBar.setUI(tabui);

      fileBar = new RibbonBar(this, jFilePopup);
      _tabPanelRibbonBar.addGlobal("TAB_FILE", fileBar);
      RibbonButton tmpb = fileBar.addButtonGlobal("TOOLBAR_BUTTON_NEW", "new32",
                                                     "new32over", "TOOLBAR_HINT_NEW");
      tmpb.setMnemonic(KeyEvent.VK_N);
      // Ctrl+N, Ctrl+O and Ctrl+S are bound to the New, Open and Save buttons, with matching
      // mnemonics.
      tmpb.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK, false));

      fileBar.addButtonGlobal("TOOLBAR_BUTTON_TXCONTACTS", "TXContact_main","TXContact_over", "TOOLBAR_HINT_TXCONTACTS");
      fileBar.addPopupButtonGlobal("applyTemplate32", "applyTemplate32over", "TOOLBAR_BUTTON_APPLY_TEMPLATE", "applyTemplate32over", "TOOLBAR_HINT_APPLY_TEMPLATE");

      tmpb = fileBar.addButtonGlobal("TOOLBAR_BUTTON_OPEN", "openTransaction32", "openTransaction32over", "TOOLBAR_HINT_OPEN");
      tmpb.setMnemonic(KeyEvent.VK_O);
      tmpb.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false));

      fileBar.addButtonGlobal("TOOLBAR_BUTTON_CLOSE", "closeTransaction32", "closeTransaction32over", "TOOLBAR_HINT_CLOSE");

      tmpb = fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE", "save32", "save32over", "TOOLBAR_HINT_SAVE");
      tmpb.setMnemonic(KeyEvent.VK_S);
      tmpb.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));

      fileBar.addButtonGlobal("TOOLBAR_BUTTON_SAVE_AS_PDF", "exportToPdf32", "exportToPdf32over", "TOOLBAR_HINT_SAVE_AS_PDF");
      fileBar.addPopupButtonGlobal("print32", "print32over", "TOOLBAR_BUTTON_PRINT", "print32", "TOOLBAR_HINT_PRINT");
      fileBar.addButtonGlobal("TOOLBAR_BUTTON_SEND_MAIL", "mail32", "mail32over", "TOOLBAR_HINT_SEND_MAIL");
      fileBar.addButtonGlobal("TOOLBAR_BUTTON_SEND_FAX", "fax32", "fax32over", "TOOLBAR_HINT_SEND_FAX");
      fileBar.addPopupButtonGlobal("signature32", "signature32over", "TOOLBAR_BUTTON_ESIGNATURE", "signature32", "TOOLBAR_HINT_ESIGNATURE");

      fileBar.addButtonGlobal("TOOLBAR_BUTTON_FILE_MENU", "help32File", "help32overFile", "TOOLBAR_HINT_HELP");

      // A abertura de templates da biblioteca somente está disponível no modo designer
      if (MainPanel.getInstance().inDesignerMode)
      {
         // Its command, openTransaction32Library, is the one actionPerformed sends to
         // openLibraryFile after saveOpen.
         tmpb = fileBar.addButtonGlobal("TOOLBAR_BUTTON_OPEN_LIBRARY", "openTransaction32Library",
                                        "openTransaction32over", "TOOLBAR_HINT_OPEN_LIBRARY");
      }

/************************** Menu Edit **************************/
      editBar = new RibbonBar(this, jEditPopup);
      _tabPanelRibbonBar.addGlobal("TAB_EDIT", editBar);

      editBar.addButtonGlobal("TOOLBAR_BUTTON_EDIT", "editTransactionHeader32", "editTransactionHeader32over", "TOOLBAR_HINT_EDIT");
      editBar.addButtonGlobal("TOOLBAR_BUTTON_CLAUSES", "clauseEditor32", "clauseEditor32over", "TOOLBAR_HINT_CLAUSES");
      editBar.addPopupButtonGlobal("notes32", "notes32over", "TOOLBAR_BUTTON_NOTES", "showNote", "TOOLBAR_HINT_NOTES");
      editBar.addToolBarButtonGlobal("strikeout", "TOOLBAR_HINT_STRIKEOUT");
      // The highlight button's focus colour starts at the chooser's default, and HighlightTool is
      // given the same RGB value so the button and the tool agree from the start.
      tmpb = editBar.addToolBarOptButtonGlobal("highlight", "TOOLBAR_HINT_HIGHLIGHT");
      tmpb.setFocusColor(HighlightChooserPanel.getDefaultColor());
      HighlightTool.setColor(tmpb.getFocusColor().getRGB());
      editBar.addButtonGlobal("TOOLBAR_BUTTON_LOOK_UP_FIELDS", "lookUp32", "lookUp32over", "TOOLBAR_HINT_LOOK_UP_FIELDS");
      // This is the only button in this method kept in a field.
      _btnFormViewQuickFill = editBar.addButtonGlobal("TOOLBAR_BUTTON_QUICK_FILL", "dialogView32", "dialogView32over", "TOOLBAR_HINT_QUICK_FILL");
      editBar.addButtonGlobal("TOOLBAR_BUTTON_EDIT_MENU", "help32Edit", "help32overEdit", "TOOLBAR_HINT_HELP");


/************************** Menu Tools **************************/
      toolBar = new RibbonBar(this, jToolsPopup);
      _tabPanelRibbonBar.addGlobal("TAB_TOOLS", toolBar);

      toolBar.addPopupButtonGlobal("spellCheck32", "spellCheck32over", "TOOLBAR_BUTTON_SPELL_CHECK", "spellCheck32", "TOOLBAR_HINT_SPELL_CHECK");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_CALCULATOR", "calculator32", "calculator32over", "TOOLBAR_HINT_CALCULATOR");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_MLS_CONNECT", "mlsconnect32", "mlsconnect32over", "TOOLBAR_HINT_MLS_CONNECT");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_USER_PROFILE", "usersManager32", "usersManager32over", "TOOLBAR_HINT_USER_PROFILE");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_UPDATE_LIBRARY", "updateLibrary32", "updateLibrary32over", "TOOLBAR_HINT_UPDATE_LIBRARY");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_CONTACTS", "contacts_main", "contacts_over", "TOOLBAR_HINT_CONTACTS");
      toolBar.addButtonGlobal("TOOLBAR_BUTTON_TOOLS_MENU", "help32Tools", "help32overTools", "TOOLBAR_HINT_HELP");

/************************** Menu Help **************************/
      helpBar = new RibbonBar(this, jHelpPopup);
      _tabPanelRibbonBar.addGlobal("TAB_HELP", helpBar);

      helpBar.addButtonGlobal("TOOLBAR_BUTTON_FAQ", "faq32", "faq32over", "TOOLBAR_HINT_FAQ");
      helpBar.addButtonGlobal("TOOLBAR_BUTTON_GLOBAL_HELP", "globalHelp32", "globalHelp32over", "TOOLBAR_HINT_GLOBAL_HELP");
      helpBar.addButtonGlobal("TOOLBAR_BUTTON_ZIPFORM_STORE", "zipformStore32", "zipformStore32over", "TOOLBAR_HINT_ZIPFORM_STORE");
      helpBar.addButtonGlobal("TOOLBAR_BUTTON_TRAINING_MOVIES", "navMediaPlay32", "navMediaPlay32over", "TOOLBAR_HINT_TRAINING_MOVIES");
      helpBar.addButtonGlobal("TOOLBAR_BUTTON_ABOUT", "about32", "about32over", "TOOLBAR_HINT_ABOUT");
      helpBar.addButtonGlobal("TOOLBAR_BUTTON_HELP", "helphelp32", "helphelp32over", "TOOLBAR_HINT_HELP");
   }

   /**
    * Requires a non-empty member id in the user's profile. When present, the member id and guid
    * are set on the web service, an update check runs in startup mode, and the method returns
    * true. Otherwise a message is shown and System.exit ends the process, which means the final
    * return false is never reached.
    */
   public boolean CheckUpdates()
   {
      if (currentUser.userProfile._strMemberId != null && currentUser.userProfile._strMemberId.length() > 0)
      {
         get_webService().setZFMemberId(currentUser.userProfile._strMemberId);
         get_webService().getZfoCredentials().userId = currentUser.zfoMemberGuid;
         checkForExpirationsAndUpdates(true);
         return true;
      }
      JOptionPane.showMessageDialog(this, Resources.global.getString("APP_INVALID_ENVIRONMENT"));
      System.exit(0);

      return false;
   }

   @Override
   public boolean startApplication(Frame owner, String guId, String userId, String memberId)
   {
      // The base class runs first, and the items below are appended to the popups it provides.
      // Exit is added to the File popup ahead of the separator and recent-file entries.
      super.startApplication(owner, guId, userId, memberId);

      jFilePopup.AddGlobal("POPUP_ITEM_EXIT", "exit", true);

      jToolsPopup.AddGlobal("POPUP_ITEM_USER_PROFILE", "usersManager", true);
      jToolsPopup.AddGlobal("POPUP_ITEM_UPDATE_LIBRARY", "updateLibrary", true);
      jToolsPopup.AddGlobal("POPUP_ITEM_CONTACTS", "contacts16_main", true);
      jToolsPopup.AddGlobal("POPUP_ITEM_HELP", "helpTools", true);

      jHelpPopup.AddGlobal("POPUP_ITEM_FAQ", "faq", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_GLOBAL_HELP", "globalHelp", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_SHOW_FORM_VERSION", "showformversion", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_ZIPFORM_STORE", "zipformStore", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_ABOUT", "about", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_HELP", "helphelp", true);
      jHelpPopup.addSeparator();
      jHelpPopup.AddGlobal("POPUP_ITEM_REMOVE_FORMS", "formsDelete", true);
      jHelpPopup.AddGlobal("POPUP_ITEM_REMOVE_LOGOS", "logosDelete", true);

      jFilePopup.addSeparator();
      // Recent files are loaded from RecentFiles. The menu receives a clone of its list rather
      // than the list itself.
      _recentFiles = new RecentFiles(this);
      _recentFiles.load();
      
      jFilePopup.AddGlobal(_recentFiles.getRecentFiles().clone(), "POPUP_ITEM_RECENT");

      // The web service is assigned before the user setup below, so it exists for every later
      // handler whether or not a user manager is created.
      set_webService(new ZipFormServices(_FrameOwner));

      // Local user selection happens only when both ids are blank after trimming. The first stored
      // local user becomes current. If it is set to auto-login, no dialog is needed. Otherwise,
      // for example with no stored users, startUser must return true or the process exits.
      // Whenever the method returns, it returns true.
      if (userId.trim().length() == 0 && memberId.trim().length() == 0)
      {
         userManager = new UsersManager(_FrameOwner, _strUserPath);

         boolean autoLogin = false;
         ArrayList<LocalUser> localUsers = userManager.localUsers;
         if (localUsers != null && localUsers.size() > 0)
         {
            userManager.setCurrentUser(localUsers.get(0));
            autoLogin = userManager.currentUser.isAutoLogin();
         }

         if (!autoLogin && !userManager.startUser())
            System.exit(0);

         currentUser = userManager.currentUser;
         Spyglass.localUser = currentUser;
      }
      return true;
   }

   /**
    * Checa por atualizações das bibliotecas e formulários assim como possíveis assinaturas indisponíveis
    */
   private void checkForExpirationsAndUpdates()
   {
      checkForExpirationsAndUpdates(false);
   }

   /**
    * Checa por atualizações das bibliotecas e formulários assim como possíveis assinaturas indisponíveis
    */
   private void checkForExpirationsAndUpdates(boolean isStartup)
   {
      // Each call creates and starts a new check object. The no-argument overload passes false and
      // serves the update-library command. Startup, CheckUpdates and a successful member change
      // pass true.
      CheckForExpiredAndUpdates oCheckExpiredAndUpdate = new CheckForExpiredAndUpdates(isStartup);
      oCheckExpiredAndUpdate.start();
   }

   @Override
   protected void initWorkingDirectory(String memberId)
   {
      // After the base class sets up the member's working directory, the user folders are created
      // under the folder name read from the DESKTOP_USER_DIR resource.
      super.initWorkingDirectory(memberId);
      String userFolder = Resources.global.getString("DESKTOP_USER_DIR");
      initUserFolders(userFolder);
   }

}
