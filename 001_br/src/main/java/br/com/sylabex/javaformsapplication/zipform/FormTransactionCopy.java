/*
 * A modal dialog that asks for a name for a copy of a transaction or template. It shows the
 * existing name of the given transaction next to a text field for the new name. OK accepts only a
 * name that is not blank after trimming; it then sets _isOK and hides the dialog. A blank name
 * shows a message and keeps the dialog open. After setVisible returns, the caller checks _isOK and
 * reads the name through getNewTransactionName.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTransactionBase;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implement a dialog to copy the selected transaction or template.
 */
public class FormTransactionCopy extends JDialog implements ActionListener {

  private static final long serialVersionUID = 1L;
  private JPanel jContentPane = null;
  private JLabel jLabel = null;
  private JLabel jLabelTransactionName = null;
  private JLabel jLabel2 = null;
  private JTextField jTextFieldNewTransactionName = null;
  private JButton jButtonOK = null;
  private JButton jButtonCancel = null;

  /**
   * The parent used for the empty-name message box.
   */
  private Frame _frame;
  /**
   * Becomes true only when OK is pressed with a non-blank name; Cancel and closing the window
   * leave it false.
   */
  public boolean _isOK = false;
  /**
   * The item being copied; when it is null, the existing-name label stays blank.
   */
  ClsTransactionBase _transaction;
  /**
   * Static, so every instance shares it; after a Cancel it still holds whatever an earlier OK
   * press stored.
   */
  static String newTransactionName = "";
  
  /**
   * This is the default constructor.
   * @param transaction 
   * @param frame 
   */
  public FormTransactionCopy(ClsTransactionBase transaction, Frame frame) {
    super(frame);
    _frame = frame;
    _transaction = transaction;
    initialize();
    // Set after initialize because jButtonOK only exists once getJContentPane has run; pressing
    // Enter then triggers OK.
    this.getRootPane().setDefaultButton(jButtonOK);
  }

  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setSize(481, 165);
    this.setMaximumSize(new Dimension(481, 165));
    this.setMinimumSize(new Dimension(481, 165));
    // Modal, so the caller is blocked until OK or Cancel hides the dialog.
    this.setModal(true);
    this.setPreferredSize(new Dimension(481, 165));
    this.setResizable(false);
    this.setTitle(Resources.global.getString("COPY_SELECTED_ITEM_TITLE"));
    this.setContentPane(getJContentPane());
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    if (jContentPane == null) {
      jLabel2 = new JLabel();
      jLabel2.setBounds(new Rectangle(15, 47, 130, 16));
      jLabel2.setText(Resources.global.getString("COPY_NEW_NAME"));
      jLabelTransactionName = new JLabel();
      jLabelTransactionName.setBounds(new Rectangle(166, 16, 299, 16));
      // Guards against a null transaction, which would otherwise throw here while the dialog is
      // being built.
      if (_transaction != null)
        jLabelTransactionName.setText(_transaction._strName);
      jLabel = new JLabel();
      jLabel.setBounds(new Rectangle(15, 16, 130, 16));
      jLabel.setText(Resources.global.getString("COPY_EXISTING_NAME"));
      jContentPane = new JPanel();
      jContentPane.setLayout(null);
      jContentPane.add(jLabel, null);
      jContentPane.add(jLabelTransactionName, null);
      jContentPane.add(jLabel2, null);
      jContentPane.add(getJTextFieldNewTransactionName(), null);
      jContentPane.add(getJButtonOK(), null);
      jContentPane.add(getJButtonCancel(), null);
    }
    return jContentPane;
  }

  /**
   * This method initializes jTextFieldNewTransactionName
   * 
   * @return javax.swing.JTextField
   */
  private JTextField getJTextFieldNewTransactionName() {
    if (jTextFieldNewTransactionName == null) {
      jTextFieldNewTransactionName = new JTextField();
      jTextFieldNewTransactionName.setBounds(new Rectangle(166, 47, 298, 20));
    }
    return jTextFieldNewTransactionName;
  }

  /**
   * This method initializes jButtonOK
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonOK() {
    if (jButtonOK == null) {
      jButtonOK = new JButton();
      jButtonOK.setText(Resources.global.getString("IDOK"));
      jButtonOK.setSize(new Dimension(90, 26));
      jButtonOK.setLocation(new Point(154, 92));
      jButtonOK.addActionListener(this);
    }
    return jButtonOK;
  }

  /**
   * This method initializes jButtonCancel
   * 
   * @return javax.swing.JButton
   */
  private JButton getJButtonCancel() {
    if (jButtonCancel == null) {
      jButtonCancel = new JButton();
      jButtonCancel.setBounds(new Rectangle(257, 92, 90, 26));
      jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
      jButtonCancel.addActionListener(this);
    }
    return jButtonCancel;
  }

  /**
   * Returns the shared static value, trimmed by the last OK press of any instance.
   */
  public String getNewTransactionName() {
    return newTransactionName;
  }

  /* (non-Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == jButtonOK) {
      // Stored before validation, so even a rejected blank entry overwrites the shared name.
      newTransactionName = jTextFieldNewTransactionName.getText();
      if (newTransactionName != null) {
        // For example, "  Copy 1 " becomes "Copy 1" and is accepted, while "   " becomes "" and
        // brings up the message.
        newTransactionName = newTransactionName.trim();
        if (newTransactionName.length() > 0) {
          _isOK = true;
          setVisible(false);
        } else {
          // The dialog stays visible so the user can type a name and press OK again.
          javax.swing.JOptionPane.showMessageDialog(_frame,
              Resources.global.getString("NAME_EMPTY"));
        }
      }
    } else if (e.getSource() == jButtonCancel) {
      // Hides without touching _isOK, so the caller sees the copy as cancelled.
      setVisible(false);
    }
  }

}  //  @jve:decl-index=0:visual-constraint="0,0"
