/*
 * Runs one scripted reaction to a field change, configured from an XML node's attributes. act
 * dispatches on the action name to add a form to the current transaction, remove one, or show a
 * popup. Each action first checks its trigger by building a comparison expression from the filled
 * value and evaluating it through the current form's RunScript. Forms are looked up by the guid in
 * braces through the MainPanel singleton, and adding or removing one shows a notice and an
 * optional help dialog.
 */
package br.com.sylabex.components.cff;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.CScriptInfo;
import br.com.sylabex.components.i32.Variant;
import br.com.sylabex.javaformsapplication.zipform.LocalUser;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.ui.PopupMessageManager;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.w3c.dom.Node;

public class CffSmartScript 
  {
  private String m_Action = "";
  private String m_Trigger = "";
  private String m_Guid = "";
  private String m_Audit = "";
  private String m_Text = "";
  private String m_Link = "";
  
  private PopupMessageManager manager = PopupMessageManager.getInstance();
  
  /**
   * With a null node every field keeps its previous value, which is empty at first.
   */
  public void load(Node node) {
    if (node != null) {
      m_Action  = XmlUtil.getAttribute(node, "action");
      m_Trigger = XmlUtil.getAttribute(node, "trigger");
      m_Guid    = XmlUtil.getAttribute(node, "guid");
      m_Audit   = XmlUtil.getAttribute(node, "audit");
      m_Text    = XmlUtil.getAttribute(node, "text");
      m_Link    = XmlUtil.getAttribute(node, "link");
      
      if (m_Link.length() > 0 && m_Link.indexOf("http") < 0) {
        m_Link = "http://" + m_Link; 
      }
      
    }
  }  
  
  /**
   * Something changed and asked for a SmartScript!
   */
  public void act (Component comp, String filled, int thisPage)
    {
    // An empty action does nothing, not even audit; an unrecognized name skips every action but
    // still reaches audit().
    if (m_Action.length() > 0)
      {
      if (m_Action.equals("AddForm"))
        {
        performAddForm(comp, filled, thisPage);
        }
      else if (m_Action.equals("RemForm"))
        {
        performRemoveForm(comp, filled, thisPage);
        }
      else if (m_Action.equals("PopUpMsg"))
        {
        performPopUpMsg(comp, filled, thisPage);
        }
      audit();
      }
    }
  
  public void audit() {
    if ("true".equals(m_Audit)) {
    }
  }
  
  /**
   * Add a form to the Pando
   */
  private void performAddForm(Component comp, String filled, int thisPage) 
    {
    if (this.pullTrigger(filled, thisPage)) {
      MainPanel mp = MainPanel.getInstance();
      String guid = "{" + m_Guid + "}";
      ClsFormDetail form = mp.getFormDetail(guid);
      // A missing form, or one already in the transaction, is skipped, so a repeated trigger
      // neither adds it twice nor repeats the notice and help.
      if (form != null && ! form.isInTransaction) {
        mp.addTransactionForm(form, false);
        manager.showMessage(comp, Resources.formatGlobal("SMART_ADDED_FORM", form._strName));
        smartHelp(true, form._strName);
      }
    }
  }   
  
  /**
   * Remove a form from the Pando 
   */
  private void performRemoveForm(Component comp, String filled, int thisPage) {
    if (this.pullTrigger(filled, thisPage)) {
      //Remove this form from the Pando!!!
      ClsFormDetail form = MainPanel.getInstance().removeTransactionForm("{" + m_Guid + "}");
      // Null means no form with this braced guid was removed, so no notice or help follows.
      if (form != null) {
        manager.showMessage(comp, Resources.formatGlobal("SMART_REMOVED_FORM", form._strName));
        smartHelp(false, form._strName);
      }
    }      
  }
  
  /**
   * Popup a message!!
   */
  private void performPopUpMsg(Component comp, String filled, int thisPage) {
    if (this.pullTrigger(filled, thisPage)) {
      String message = null;
      // The link takes precedence and is formatted with the text into SMART_POPUP_MSG; text alone
      // is shown raw, and with neither no popup appears.
      if (m_Link.length() > 0) {
         message = Resources.formatGlobal("SMART_POPUP_MSG", m_Text, m_Link);
      }
      else if (m_Text.length() > 0) {
        message = m_Text;
      }
      if (message != null) {
        manager.showMessage(comp, message);
      }
    }
  }
    
  
  /**
   * Returns the script's boolean result, or false when RunScript reports failure; a fresh Variant
   * and script are built on each call.
   */
  private boolean pullTrigger(String filled, int thisPage)
    {
    Variant result = new Variant();
    
    CScriptInfo scriptInfo = new CScriptInfo();
    scriptInfo.currentPage = thisPage;
    scriptInfo.m_pScript = new CffScript();
    
    // a trigger that already holds a comparison operator is appended as it is
    String op = " = ";
    // For filled 'Yes', trigger 'Yes' gives 'Yes = Yes', while trigger '>5' gives 'Yes >5'.
    if (Pattern.compile("[=<>]").matcher(m_Trigger).find()) {
      op = " ";
    }
    scriptInfo.m_pScript.m_csText = filled + op + m_Trigger;

    scriptInfo.m_pScript.ScriptType = 0;

    if (MainPanel.getInstance().getCurrentForm().RunScript(result, scriptInfo)) {
      return result.bVal();
    }
    return false;
    }
  
  /**
   * Skipped when the user has opted out. The literal '[Form Name]' in the HTML help resource is
   * replaced by the form name, and activated links open in the desktop browser.
   */
  private void smartHelp(boolean isAdd, String formName) {
    LocalUser user = MainPanel.getInstance().currentUser;
    if (! user.doNotShowSmartScriptHelp()) {
      
      String key = (isAdd) ? "SMART_SCRIPT_ADD_HELP" : "SMART_SCRIPT_REM_HELP";
      String content = Resources.global.getString(key);
      content = content.replace("[Form Name]", formName);

      JPanel panel = new JPanel();
      panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
      JEditorPane jep = new JEditorPane("text/html", content);
      jep.addHyperlinkListener(new HyperlinkListener()
      {
        @Override
        public void hyperlinkUpdate(HyperlinkEvent e) 
          {
          if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
            {
            DesktopBrowserLauncher.openUrl(e.getURL().toString());
            }
          }
      });
      jep.setEditable(false);
      jep.setBackground(Color.getColor("Label.background"));
      jep.setFont(Font.getFont("Label.font"));

      panel.add(jep);
      
      JCheckBox checkbox = new JCheckBox(Resources.global.getString("SMART_SCRIPT_DONT_SHOW"));
      panel.add(checkbox);
      
      
      
      String title = Resources.global.getString("SMART_SCRIPT_HELP_TITLE");
      JOptionPane.showMessageDialog(MainPanel.getInstance(), panel, title, JOptionPane.INFORMATION_MESSAGE);
      
      // The modal dialog returns only after it is closed, so the checkbox is read at that point; a
      // ticked box stores the opt-out and saves the user data.
      if (checkbox.isSelected()) {
        user.setDoNotShowSmartScriptHelp(true);
        MainPanel.getInstance().getUserManager().save(MainPanel._FromApplet);
      }
    }
  }
  
}
