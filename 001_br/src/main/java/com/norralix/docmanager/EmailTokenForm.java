/*
 * A modal, fixed-size dialog collects recipients, a subject and a message, and hands them back
 * through its public fields rather than sending anything itself. Lazy getters build each component
 * once and place it by absolute bounds in three stacked panels: the input fields, a warning label
 * and a button bar. Every button reports to actionPerformed, which branches on the event source.
 * Cancel hides the dialog, help opens a URL, the contact buttons open a contact picker for the To
 * or CC field, and the mail button validates addresses, optionally spell-checks subject and body,
 * stores the results and hides the dialog. A caller can read doSend, emailAddr, subject and
 * message once the dialog is hidden.
 */
package com.norralix.docmanager;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;
import br.com.sylabex.javaformsapplication.zipform.FormSendMail;
import br.com.sylabex.javaformsapplication.zipform.SendEmail;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.JTextComponent;

/**
 * The dialog is its own ActionListener for the mail, cancel, help and both contact buttons, so
 * actionPerformed tells them apart by comparing the event source with each button field.
 */
public class EmailTokenForm extends JDialog implements ActionListener {

    private static final long serialVersionUID = -1366357400943872171L;
    private JPanel jContentPane;
	private JPanel jPanel = null;
	private JTextField jTextFieldTo = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldCC = null;
	private JLabel jLabel1 = null;
	private JTextField jTextFieldSubject = null;
	private JTextArea jTextArea = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel4 = null;
	private JLabel jLabel14 = null;
	private JPanel jPanel3 = null;
	private JPanel jPanel4 = null;
	private JPanel jPanel5 = null;
	private JButton jButtonEmail = null;
	private JButton jButtonCancel = null;
	private JPanel jPanel6 = null;
	
	/**
	 * Holds the most recently shown clipboard popup; it is replaced by a new menu on every
	 * right-click in any text component passed to addPopUpMenu.
	 */
	private JPopupMenu clipboardMenu = null;
	
	
	private JButton jButtonAddFromContactsTo = null;
	private JButton jButtonAddFromContactsCC = null;
	private JCheckBox jCheckSpellCheck = null;
	private JButton jButtonHelp = null;

	private JTextField toField;
	private JTextField ccField;
	private JTextField sbjField;

	
	private JTextArea msgField;
	
	private JPanel jButtonPanel;
	private JButton sendButton;
	private JButton cancelButton;
	/**
	 * Results for the caller: doSend becomes true and these strings are filled only when the mail
	 * button passes validation; cancelling or closing the window leaves doSend false and the
	 * strings as they were.
	 */
	public String emailAddr = "";
	public String subject = "";
	public String message = "";
	public boolean doSend = false;

	private JPanel jConfirmMessagePanel;
	
	private JLabel jLabelConfirmMessage = null;
	
	

	public EmailTokenForm(Frame frameOwner) {
		super(frameOwner);
		initialize();
	}
	/**
	 * Modal, so showing the dialog blocks the caller until it is hidden; not resizable, because
	 * every child is placed with absolute bounds that fit the 579 by 363 size.
	 */
	private void initialize() {
		this.setSize(579, 363);
		this.setTitle(Resources.global.getString("DocManager.EmailTokenTitle"));
		this.setResizable(false);
		this.setModal(true);
		this.setContentPane(getJContentPane());
	}

	/**
	 * Null layout, so the three panels are placed purely by their own setBounds calls, stacked at
	 * y 6, 209 and 279.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJConfirmMessagePanel());
			jContentPane.add(getJPanel3(), null);
		}
		return jContentPane;
	}

	
	/*--------------------------------------------------------------------------*/
	/** This method just sets the information message.                          */
	/*--------------------------------------------------------------------------*/
	private JPanel getJConfirmMessagePanel() {
		if (jConfirmMessagePanel == null) {
			jConfirmMessagePanel = new JPanel();
			jLabelConfirmMessage = new JLabel();
				 // The icon is the look and feel's standard option-pane warning icon, shown beside
				 // the localized warning text in blue.
				 Icon icon = UIManager.getIcon("OptionPane.warningIcon");
				 jLabelConfirmMessage.setIcon(icon);
			 jLabelConfirmMessage.setText(Resources.global.getString("PDF_WarningM")); 
			 jLabelConfirmMessage.setForeground(Color.BLUE);
			 jLabelConfirmMessage.setPreferredSize(new Dimension(570,70));
			jConfirmMessagePanel.setBounds(new Rectangle(3, 209, 568, 70));
			jConfirmMessagePanel.add(jLabelConfirmMessage);
		}
		return jConfirmMessagePanel;
	}

	
	
	private JPanel getJButtonPanel() {
		if (jButtonPanel == null) {
			jButtonPanel = new JPanel();
			jButtonPanel.setPreferredSize(new Dimension(579,75));
			jButtonPanel.setMinimumSize(new Dimension(579,75));
			jButtonPanel.add(getSendButton());
			jButtonPanel.add(getCancelButton());
		}
		return jButtonPanel;
	}
	
	private JButton getSendButton() {
		if (sendButton == null) {
			sendButton = new JButton("Send");
			sendButton.setPreferredSize(new Dimension(90,26));
			sendButton.setMinimumSize(new Dimension(90,26));
			sendButton.addActionListener(this);
		}
		return sendButton;
	}
	
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton("Cancel");
			cancelButton.setPreferredSize(new Dimension(90,26));
			cancelButton.setMinimumSize(new Dimension(90,26));
			cancelButton.addActionListener(this);
		}
		return cancelButton;
	}
	
	private JTextField getToField() {
		if (toField == null) {
			toField = new JTextField();
			toField.setPreferredSize(new Dimension(400,20));
			toField.setMinimumSize(new Dimension(400,20));
		}
		return toField;
	}
	
	private JTextField getCcField() {
		if (ccField == null) {
			ccField = new JTextField();
			ccField.setPreferredSize(new Dimension(400,20));
			ccField.setMinimumSize(new Dimension(400,20));
		}
		return ccField;
	}
	
	private JTextField getSubjectField() {
		if (sbjField == null) {
			sbjField = new JTextField();
			sbjField.setPreferredSize(new Dimension(400,20));
			sbjField.setMinimumSize(new Dimension(400,20));
		}
		return sbjField;
	}
	
	private JTextArea getMessageField() {
		if (msgField == null) {
			msgField = new JTextArea();
			msgField.setBorder(BorderFactory.createEtchedBorder());
			msgField.setPreferredSize(new Dimension(400,80));
			msgField.setMinimumSize(new Dimension(400,80));
		}
		return msgField;
	}
	
	
	
	
	
	
	/**
	 * Builds the input area once, with right-aligned labels in the column from x 1 to 127 and
	 * inputs from x 132: To at y 7, CC at 29, subject at 51 and the scrolling message area at 74,
	 * with two instruction lines below it.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabel4 = new JLabel();
			jLabel4.setText(Resources.global.getString("INSTRUCTION_WILL_MAIL"));
			jLabel4.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel4.setBounds(new Rectangle(134, 148, 407, 25));
			jLabel4.setPreferredSize(new Dimension(246, 25));
			
			jLabel14 = new JLabel();
			jLabel14.setText(Resources.global.getString("INSTRUCTION_WILL_MULPTIPLE_EAMIL_ADDRESSES"));
			jLabel14.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel14.setBounds(new Rectangle(135, 173, 427, 20));
			jLabel14.setPreferredSize(new Dimension(246, 25));

			jLabel3 = new JLabel();
			jLabel3.setText(Resources.global.getString("ADDITIONA_COMMENTS"));
			jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel3.setDisplayedMnemonic(KeyEvent.VK_UNDEFINED);
			jLabel3.setVerticalAlignment(SwingConstants.TOP);
			jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel3.setBounds(new Rectangle(2, 77, 125, 40));
			jLabel3.setPreferredSize(new Dimension(125, 40));

			jLabel2 = new JLabel();
			jLabel2.setText(Resources.global.getString("SUBJECT"));
			jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel2.setBounds(new Rectangle(2, 56, 125, 16));
			jLabel2.setPreferredSize(new Dimension(125, 16));

			jLabel1 = new JLabel();
			// Both address labels carry a leading asterisk; these two fields are the ones checked
			// by FormSendMail.CheckSpell when mailing.
			jLabel1.setText("*"+Resources.global.getString("CC"));
			jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel1.setBounds(new Rectangle(1, 29, 125, 16));
			jLabel1.setPreferredSize(new Dimension(125, 16));

			jLabel = new JLabel();
			
			jLabel.setText("*"+Resources.global.getString("TO"));
			jLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jLabel.setBounds(new Rectangle(2, 10, 125, 16));
			jLabel.setPreferredSize(new Dimension(125, 16));

			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			jPanel.setBounds(new Rectangle(1, 6, 568, 200));
			jPanel.add(getJTextFieldTo(), null);
			jPanel.add(jLabel, null);
			jPanel.add(getJTextFieldCC(), null);
			jPanel.add(jLabel1, null);
			jPanel.add(getJTextFieldSubject(), null);
			jPanel.add(jLabel2, null);
			jPanel.add(jLabel3, null);
			jPanel.add(jLabel4, null);
			jPanel.add(jLabel14, null);
			// Inside the null-layout panel the scroll pane, not the text area, takes the bounds;
			// the area wraps lines, so only vertical scrolling is set up.
			JScrollPane areaScrollPane = new JScrollPane(getJTextArea());
			areaScrollPane.setBounds(new Rectangle(132, 74, 409, 74));
			areaScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jPanel.add(areaScrollPane,null);
			// The spell-check box sits in the label column under the comments label, at x 10, y
			// 90.
			jPanel.add(getCheckBoxSpellCheck(),null);
			jPanel.add(getJButtonAddFromContactsTo(), null);
			jPanel.add(getJButtonAddFromContactsCC(), null);
		}
		return jPanel;
	}

	
	private JTextField getJTextFieldTo() {
		if (jTextFieldTo == null) {
			jTextFieldTo = new JTextField();
			jTextFieldTo.setPreferredSize(new Dimension(380, 20));
			jTextFieldTo.setBounds(new Rectangle(132, 7, 409, 20));
		}
		addPopUpMenu(jTextFieldTo);
		return jTextFieldTo;
	}
	
	/*--------------------------------------------------------------------------*/
	/** Attaches the clipboard popup menu to the given text component.          */
	/*--------------------------------------------------------------------------*/
	private void addPopUpMenu(final JTextComponent tmpComp)
	{
		// The listener keeps tmpComp through the final parameter, so each field gets its own menu
		// target.
		tmpComp.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{ maybeShowPopup(e); }
			public void mousePressed(MouseEvent e)
			{ maybeShowPopup(e); }
			// Both press and release call this, because the event that reports isPopupTrigger
			// differs by platform; the BUTTON3 test also catches a right-button press or release.
			private void maybeShowPopup(MouseEvent evt)
			{ tmpComp.grabFocus();
	            if (evt.isPopupTrigger() || evt.getButton()==MouseEvent.BUTTON3)
	            { // right-click
			   	  // A fresh menu is built for tmpComp on every trigger and kept in clipboardMenu,
			   	  // then shown at the click point.
			   	  clipboardMenu = new JBaseFieldPopUpMenu(tmpComp, true).getClipBoardMenu();
			      clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());
	            }
	        }
		});
	}
	    
	
	
	
	private JTextField getJTextFieldCC() {
		if (jTextFieldCC == null) {
			jTextFieldCC = new JTextField();
			jTextFieldCC.setPreferredSize(new Dimension(380, 20));
			jTextFieldCC.setBounds(new Rectangle(132, 29, 409, 20));
		}
		addPopUpMenu(jTextFieldCC);
		return jTextFieldCC;
	}

	private JTextField getJTextFieldSubject() {
		if (jTextFieldSubject == null) {
			jTextFieldSubject = new JTextField();
			jTextFieldSubject.setPreferredSize(new Dimension(380, 20));
			jTextFieldSubject.setBounds(new Rectangle(132, 51, 409, 20));
			jTextFieldSubject.grabFocus();
		}
		addPopUpMenu(jTextFieldSubject);
		return jTextFieldSubject;
	}

	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			// Word wrapping keeps long lines inside the 409-pixel width of the scroll pane.
			jTextArea.setLineWrap(true);
			jTextArea.setWrapStyleWord(true);
			jTextArea.setTabSize(8);
			jTextArea.setBounds(new Rectangle(132, 73, 409, 74));
			jTextArea.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			jTextArea.setCaretPosition(0);
		}
		addPopUpMenu(jTextArea);
		return jTextArea;
	}

	/**
	 * Button bar laid out by GridBagLayout in columns 2, 3 and 4 for mail, cancel and help; only
	 * the cancel column has weighty and horizontal fill.
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {

			GridBagConstraints constraintsJPanel5 = new GridBagConstraints();
			constraintsJPanel5.weighty = 5.0;
			constraintsJPanel5.gridheight = 1;
			constraintsJPanel5.gridwidth = 1;
			constraintsJPanel5.ipadx = 0;
			constraintsJPanel5.gridx = 3;
			constraintsJPanel5.fill = GridBagConstraints.HORIZONTAL;

			GridBagConstraints constraintsJPanel4 = new GridBagConstraints();
			constraintsJPanel4.gridx = 2;
			constraintsJPanel4.gridy = 0;

			GridBagConstraints constraintsJPanel6 = new GridBagConstraints();
			constraintsJPanel6.gridx = 4;
			constraintsJPanel6.gridy = 0;
			
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			jPanel3.setPreferredSize(new Dimension(444, 55));
			jPanel3.setBounds(new Rectangle(3, 279, 568, 52));
		
			jPanel3.add(getJPanel4(), constraintsJPanel4);
			jPanel3.add(getJPanel5(), constraintsJPanel5);
			jPanel3.add(getJPanel6(), constraintsJPanel6);
		}
		return jPanel3;
	}

	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			// A null-layout panel has no natural size, so the fixed preferred size of 160 by 45 is
			// what GridBagLayout gives it; the button at x 60 with width 100 ends exactly at its
			// right edge, 60 + 100 = 160. The cancel and help panels use the same sizing.
			jPanel4 = new JPanel();
			jPanel4.setLayout(null);
			jPanel4.setPreferredSize(new Dimension(160, 45));
			jPanel4.add(getJButtonEmail(), null);
		}
		return jPanel4;
	}

	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			jPanel5 = new JPanel();
			jPanel5.setLayout(null);
			jPanel5.setPreferredSize(new Dimension(160, 45));
			jPanel5.add(getJButtonCancel(), null);
		}
		return jPanel5;
	}

	private JButton getJButtonEmail() {
		if (jButtonEmail == null) {
			jButtonEmail = new JButton();
			jButtonEmail.setText(Resources.global.getString("IDE_MAIL"));
			jButtonEmail.setBounds(new Rectangle(60, 10, 100, 26));
			jButtonEmail.addActionListener(this);
		}
		return jButtonEmail;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setBounds(new Rectangle(60, 10, 100, 26));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			jPanel6 = new JPanel();
			jPanel6.setLayout(null);
			jPanel6.setPreferredSize(new Dimension(160, 45));
			jPanel6.add(getJButtonHelp(), null);
		}
		return jPanel6;
	}

	private JButton getJButtonHelp() {
		if (jButtonHelp == null) {
			jButtonHelp = new JButton();
			jButtonHelp.setText(Resources.global.getString("IDHELP"));
			jButtonHelp.setIcon(new ImageIcon(getClass().getResource("/images/helphelp.png")));  
			jButtonHelp.setToolTipText(Resources.global.getString("EMAILTO_HELP_TOOLTIP"));
			jButtonHelp.setBounds(new Rectangle(60, 10, 100, 26));
			jButtonHelp.addActionListener(this);
		}
		return jButtonHelp;
	}

	/**
	 * Each branch matches the source by reference; an event from a source not tested below has no
	 * effect.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==this.jButtonCancel) {
			this.setVisible(false);
		}
		else if(e.getSource()==this.jButtonHelp) {
			DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_SEND_EMAILTO_HELP"));
		}
		else if(e.getSource()==jButtonAddFromContactsTo || e.getSource()==jButtonAddFromContactsCC) {
			// Both contact buttons share this branch, and the picker is given the field matching
			// the button: To for the first, CC for the second.
			JTextField textValue = e.getSource()==jButtonAddFromContactsTo ? jTextFieldTo : jTextFieldCC;
			formUseContacts form = new formUseContacts(null, true, textValue,null, null, null);
			// The picker is shown only when its isConnected flag is set; otherwise the click shows
			// nothing.
			if ( form.isConnected){
				form.setTransactionList(false,true);
				form.showDialog();
			}
			// References to the picker are dropped after showDialog returns; nothing from it is
			// kept in this dialog.
			form._selContList = null;
			form = null;
		}
		else if(e.getSource()==this.jButtonEmail) {
            // _isSpellOK is reused for the To check and then the CC check; a failed check shows an
            // error, moves focus to that field and returns with the dialog still open.
            boolean _isSpellOK = false;
            String to = this.jTextFieldTo.getText();
            // An empty To skips validation here; it is rejected further down, after CC has been
            // checked.
            if (to.trim().length() > 0) {
                _isSpellOK = FormSendMail.CheckSpell(to.trim());
                if (!_isSpellOK) {
                    JOptionPane.showMessageDialog(null, 
                    		Resources.global.getString("NOT_RIGHT_EMAIL"), 
                    		Resources.global.getString("ALERT"), 
                    		JOptionPane.ERROR_MESSAGE);
                    this.jTextFieldTo.requestFocus();
                    return;
                }
            }
            String cc = this.jTextFieldCC.getText();
            if (cc.trim().length() > 0) {
            	String tmpMstr = cc.trim();
            	// Splitting happens only when a semicolon appears after the first character; each
            	// part is checked as split, without trimming, and the loop stops at the first
            	// failing part. Example: two addresses joined as A;B give ss of length 2, checked
            	// A then B; text starting with a semicolon is checked whole.
            	if (tmpMstr.trim().indexOf(";") > 0){
            	  String[] ss = tmpMstr.split(";");
            	  String s = "";
            	  for(int jj=0; jj<ss.length; jj++){
            		s = ss[jj];
            		_isSpellOK = FormSendMail.CheckSpell(s);
            		if (!_isSpellOK) break;
            	  }
            	}
            	else _isSpellOK = FormSendMail.CheckSpell(cc.trim());
            	
                if (!_isSpellOK) {
                    JOptionPane.showMessageDialog(null, 
                    		Resources.global.getString("NOT_RIGHT_EMAIL"), 
                    		Resources.global.getString("ALERT"), 
                    		JOptionPane.ERROR_MESSAGE);
                    this.jTextFieldCC.requestFocus();
                    return;
                }
            }
            // Sending needs a non-empty To; when it is empty the dialog stays open with an
            // information message, even if CC passed its check.
            if (to.trim().length() > 0) {
				// Spell checking runs only on non-empty text and only while the checkbox is
				// ticked; subject and message are read from the components after onSpellCheckEmail
				// has run on them.
				if (jTextFieldSubject.getText().trim().length() > 0
						&& jCheckSpellCheck.isSelected()) {
					SendEmail.onSpellCheckEmail(jTextFieldSubject);
					jTextFieldSubject.repaint();
				}
				if (jTextArea.getText().trim().length() > 0
						&& jCheckSpellCheck.isSelected()) {
					SendEmail.onSpellCheckEmail(jTextArea);
					jTextArea.repaint();
				}
				doSend = true;
				// emailAddr joins the untrimmed To and CC text with a semicolon: To A and CC B
				// give A;B, and an empty CC leaves just A.
				emailAddr = to;
				if (cc.trim().length() > 0) {
					emailAddr += ";"+cc;
				}
				subject = jTextFieldSubject.getText();
				message = jTextArea.getText();
				// Hiding the modal dialog returns control to whoever showed it, with the results
				// already stored.
				this.setVisible(false);
			}
            else {
            	JOptionPane.showMessageDialog(null,
            			Resources.global.getString("SENDTO_IS_EMPTY"),
            			Resources.global.getString("ALERT"),
            			JOptionPane.INFORMATION_MESSAGE);
            }
		}
	}
	/*--------------------------------------------------------------------------*/
	/** Button with Contact Icon on the side of Send To string                  */
	/*--------------------------------------------------------------------------*/
	private JButton getJButtonAddFromContactsTo() {
		if (jButtonAddFromContactsTo == null) {
			jButtonAddFromContactsTo = new JButton();
			// The button sits at x 542, just right of the To field, which ends at 132 + 409 = 541;
			// the CC button at y 30 lines up with its field in the same way.
			jButtonAddFromContactsTo.setBounds(new Rectangle(542, 6, 21, 22));
			jButtonAddFromContactsTo.setIcon(new ImageIcon(getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContactsTo.setToolTipText(Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
			jButtonAddFromContactsTo.addActionListener(this);
		}
		return jButtonAddFromContactsTo;
	}
	
	/*--------------------------------------------------------------------------*/
	/** Button with Contact Icon on the side of CC string                       */
	/*--------------------------------------------------------------------------*/
	private JButton getJButtonAddFromContactsCC() {
		if (jButtonAddFromContactsCC == null) {
			jButtonAddFromContactsCC = new JButton();
			jButtonAddFromContactsCC.setBounds(new Rectangle(542, 30, 21, 22));
			jButtonAddFromContactsCC.setIcon(new ImageIcon(getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContactsCC.setToolTipText(Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
			jButtonAddFromContactsCC.addActionListener(this);
		}
		return jButtonAddFromContactsCC;
	}
	
	/*--------------------------------------------------------------------------*/
	/** Returns the check box to perform the Spell-Check or Not                 */
	/*--------------------------------------------------------------------------*/
	private JCheckBox getCheckBoxSpellCheck() {
		if (jCheckSpellCheck == null) {
			jCheckSpellCheck = new JCheckBox();
			jCheckSpellCheck.setBounds(new Rectangle(10, 90, 120, 46));
			jCheckSpellCheck.setText(Resources.global.getString("APPLY_SPELL_CHECK"));
			jCheckSpellCheck.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Selected by default, so subject and body are spell-checked on send unless the user
			// clears it.
			jCheckSpellCheck.setSelected(true);
		}
		return jCheckSpellCheck;
	}

}
