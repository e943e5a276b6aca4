/*
 * A modal alert telling the user that some deposit transactions fall outside a 14-month interval,
 * with OK and Cancel buttons. The constructor first builds the widgets through initialize and the
 * lazy getters. It then fills a localized message with the count and shows it as HTML in a
 * read-only editor pane. Once the dialog is hidden, the caller reads the public _action field. It
 * holds "apply" only after OK was pressed and otherwise stays "cancel", including when the window
 * is simply closed.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.text.html.HTMLDocument;

/**
 * The Class FormSomeSyncTransactionsOutOf14Months. This class displays the alert indicating that the one or more Deposit Transactions
 * have a date that is out of the 14 month interval.
 */
public class FormSomeSyncTransactionsOutOf14Months extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  
  private JButton jButtonApply = null;
  private JButton jButtonCancel = null;

  /**
   * Result read by the caller after setVisible returns; only the OK branch of actionPerformed
   * changes it from "cancel".
   */
  public String _action   = "cancel";
  /**
   * Public flag for the caller; the OK handler assigns false to it.
   */
  public boolean  _overwrite = false;
  private JCheckBox jCheckBox = null;
  /**
   * Holds the localized message after the constructor has substituted the count into it.
   */
  private String strMessage = "";
  private JEditorPane jEditorPane = null;
  private JScrollPane jScrollPane = null;

  /**
   * This is the default constructor.
   * @param owner 
   * @param numberOut the quantity of deposit transactions out of the 14 month period interval. 
   */
  public FormSomeSyncTransactionsOutOf14Months(Frame owner, int numberOut) {
    super(owner);
    // Must run before the message is set, because it creates jEditorPane through getJContentPane
    // and getJScrollPane.
    initialize();
     strMessage = Resources.global.getString("OUT_OF_14_MONTH_INTERVAL_INFO");
     
     // A count of zero or less puts the word "Some" into the message instead of a number; for
     // example, numberOut 3 gives "3" and numberOut 0 gives "Some".
     String strPar = "Some";
     if (numberOut > 0)
       strPar = String.valueOf(numberOut);
     
     // MessageFormat replaces the {0} placeholder in the resource text with strPar; single quotes
     // in that text are treated as MessageFormat quoting.
     strMessage = MessageFormat.format(strMessage, strPar);
     
      if (jEditorPane != null) {
        jEditorPane.setText(strMessage);     
        // Setting both ends of the selection to 0 leaves nothing highlighted and puts the caret at
        // the start of the text.
        jEditorPane.setSelectionStart(0);
        jEditorPane.setSelectionEnd(0);
        this.repaint();    
      }
  }

  /**
   * This method initializes this
   * 
   */
  private void initialize() {
    // The fixed 563x105 size matches the absolute bounds of the children; pack is never called, so
    // the preferred size set below does not resize the window.
    this.setSize(563, 105);
    this.setResizable(false);
    // Being modal, the caller's setVisible(true) blocks until one of the buttons hides the dialog.
    this.setModal(true);
    this.setMinimumSize(new Dimension(306, 100));
    this.setPreferredSize(new Dimension(306, 100));
    this.setTitle(Resources.global.getString("TITLE_SOME_TRANSACTIONS_OUT_OF_14_MONTHS"));
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jContentPane = new JPanel();
      // With a null layout, each child appears only where the bounds set in its getter place it.
      jContentPane.setLayout(null);
      jContentPane.add(getJScrollPane(), null);
      jContentPane.add(getJButtonApply(), null);
      jContentPane.add(getJButtonCancel(), null);
    }
    return jContentPane;
  }

  /**
   * This method initializes jButtonApply
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonApply() {
    if (jButtonApply == null) {
      jButtonApply = new JButton();
      jButtonApply.setText(Resources.global.getString("IDOK"));
      jButtonApply.setSize(new Dimension(91, 23));
      jButtonApply.setLocation(new Point(135, 46));
      // The dialog is its own listener, and actionPerformed tells the two buttons apart by their
      // event source.
      jButtonApply.addActionListener(this);
    }
    return jButtonApply;
  }

  /**
   * This method initializes jButtonCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel() {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setBounds(new java.awt.Rectangle(312, 47, 91, 23));
      jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
      jButtonCancel.addActionListener(this);
    }
    return jButtonCancel;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == jButtonApply) {
      _overwrite = false;
      _action = "apply";
      setVisible(false);
    } else if (e.getSource() == jButtonCancel) {
      // Cancel only hides the dialog, so _action keeps its "cancel" value.
      setVisible(false);
    }
  }

  /**
   * This method initializes jCheckBox
   * 
   * @return javax.swing.JCheckBox
   */
  private JCheckBox getJCheckBox() {
    if (jCheckBox == null) {
      jCheckBox = new JCheckBox();
      jCheckBox.setBounds(new java.awt.Rectangle(7, 74, 546, 25));
      jCheckBox.setText(Resources.global.getString("SET_CURRENT_TO_LAST_MODIFIED"));
      jCheckBox.setSelected(false);
    }
    return jCheckBox;
  }

  /**
   * This method initializes jEditorPane	
   * 	
   * @return javax.swing.JEditorPane	
   */
  private JEditorPane getJEditorPane() {
    if (jEditorPane == null) {
      jEditorPane = new JEditorPane();      
      jEditorPane.setEditable(false);
      // Painting the pane with the panel background makes the read-only HTML look like part of the
      // dialog.
      jEditorPane.setBackground(UIManager.getColor("Panel.background"));
      jEditorPane.setContentType("text/html");
      
      // Make the HTML body use the look and feel's label font
      Font font = javax.swing.UIManager.getFont("Label.font");
      // For example, a 12-point Dialog label font gives "body { font-family: Dialog; font-size:
      // 12pt; font-weight: bold}"; the cast below works only because the content type was set to
      // text/html first.
      String bodyRule = "body { font-family: " + font.getFamily() + "; " +
                        "font-size: " + font.getSize() + "pt; font-weight: bold}";
       ((HTMLDocument)jEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);
    }
    return jEditorPane;
  }

  /**
   * This method initializes jScrollPane	
   * 	
   * @return javax.swing.JScrollPane	
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setBounds(new Rectangle(3, 3, 552, 37));
      // A titled border with an empty title, so only the border frame is drawn.
      jScrollPane.setBorder(BorderFactory.createTitledBorder(null, "", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
      jScrollPane.setViewportView(getJEditorPane());
    }
    return jScrollPane;
  }

}  //  @jve:decl-index=0:visual-constraint="22,10"
