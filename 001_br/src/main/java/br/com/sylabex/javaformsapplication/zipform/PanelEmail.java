/*
 * Collects the recipient, CC, subject and comment for sending a transaction by email, as one of
 * the PanelSend variants. The constructor adds fifteen components in row order, and
 * makeCompactGrid lays them out as five rows of three. Any component that is added or removed must
 * therefore keep that count and order. The two contacts buttons open a formUseContacts dialog that
 * fills the To or CC field. checkEmails validates the addresses before sending, and the getters
 * return the trimmed field text. The subject field also has a spell-check key, and spellCheck
 * checks the subject and comment when the spell-check box is ticked.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.SpringUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class PanelEmail extends PanelSend implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTextField jTextFieldTo = null;

	private JTextField jTextFieldCC = null;

	private JTextField jTextFieldSubject = null;

	private JButton jButtonAddFromContacts = null;

	private JButton jButtonAddFromContacts1 = null;

	/**
	 * Written into the CC field when that field is created.
	 */
	private String _currentuser;

	/**
	 * Written into the subject field when that field is created.
	 */
	private String _transactionName;

	public PanelEmail(FormSend formSend, String user, String transactionName) {
		super();
		this._currentuser = user;
		this._transactionName = transactionName;
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);

		JLabel jLabel1 = new JLabel();
		this.add(jLabel1);
		jLabel1.setText("*" + Resources.global.getString("TO"));
		jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		this.add(getJTextFieldTo());
		this.add(getJButtonAddFromContacts());

		JLabel jLabel2 = new JLabel();
		this.add(jLabel2);
		jLabel2.setText("*" + Resources.global.getString("CC"));
		jLabel2.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
		this.add(getJTextFieldCC());
		this.add(getJButtonAddFromContacts1());

		JLabel jLabel3 = new JLabel();
		this.add(jLabel3);
		jLabel3.setText(Resources.global.getString("SUBJECT"));
		jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
		jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
		this.add(getJTextFieldSubject());
		// Blank labels fill grid cells with no component so each row keeps three cells; rows run
		// To, CC, subject, then comment labels with the comment area, then the instructions panel
		// between two blanks.
		this.add(new JLabel());
		this.add(getJPanelCommentLabels());
		JScrollPane areaScrollPane = new JScrollPane();
		areaScrollPane.setPreferredSize(new Dimension(409, 74));
		areaScrollPane.setViewportView(getJTextArea());
		this.add(areaScrollPane);
		this.add(new JLabel());
		this.add(new JLabel());
		this.add(formSend.getJPanelInstructions());
		this.add(new JLabel());
		
		// Fifteen components were added, matching 5 rows × 3 columns; a different count would
		// break the grid.
		SpringUtilities.makeCompactGrid(this,
                 5, 3,   //rows, cols
                 5, 5,           //initX, initY
                 5, 5);        //xPad, yPad
	}

	/**
	 * This method initializes jTextFieldTo
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldTo() {
		if (jTextFieldTo == null) {
			jTextFieldTo = new JTextField();
			// An unbounded maximum width lets the field stretch across its column, while its
			// height stays at the preferred height.
			Dimension dim = jTextFieldTo.getPreferredSize();
			dim.width = Integer.MAX_VALUE;
			jTextFieldTo.setMaximumSize(dim);
		}
		addPopUpMenu(jTextFieldTo);
		return jTextFieldTo;
	}

	/**
     * This method initializes jButtonAddFromContacts
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonAddFromContacts() {
        if (jButtonAddFromContacts == null) {
            jButtonAddFromContacts = new JButton();
            jButtonAddFromContacts.setIcon(new ImageIcon(getClass()
                    .getResource("/images/contacts16_main.png")));
            jButtonAddFromContacts.setToolTipText(Resources.global
                    .getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
            jButtonAddFromContacts.addActionListener(this);
            jButtonAddFromContacts.setMargin(new Insets(0, 0, 0, 0));
        }
        return jButtonAddFromContacts;
    }

    /**
	 * This method initializes jTextFieldCC
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCC() {
		if (jTextFieldCC == null) {
			jTextFieldCC = new JTextField();
			Dimension dim = jTextFieldCC.getPreferredSize();
			dim.width = Integer.MAX_VALUE;
			jTextFieldCC.setMaximumSize(dim);
			// CC starts out holding the user value passed to the constructor.
			jTextFieldCC.setText(_currentuser);
		}
		addPopUpMenu(jTextFieldCC);
		return jTextFieldCC;
	}

	/**
     * This method initializes jButtonAddFromContacts1
     *
     * @return javax.swing.JButton
     */
    private JButton getJButtonAddFromContacts1() {
        if (jButtonAddFromContacts1 == null) {
            jButtonAddFromContacts1 = new JButton();
            jButtonAddFromContacts1.setIcon(new ImageIcon(getClass()
                    .getResource("/images/contacts16_main.png")));
            jButtonAddFromContacts1.setToolTipText(Resources.global
                    .getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
            jButtonAddFromContacts1.addActionListener(this);
            jButtonAddFromContacts1.setMargin(new Insets(0, 0, 0, 0));
        }
        return jButtonAddFromContacts1;
    }

	/**
	 * This method initializes jTextFieldSubject
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSubject() {
		if (jTextFieldSubject == null) {
			jTextFieldSubject = new JTextField();
			Dimension dim = jTextFieldSubject.getPreferredSize();
			dim.width = Integer.MAX_VALUE;
			jTextFieldSubject.setMaximumSize(dim);
			jTextFieldSubject.setText(_transactionName);
			// Focus is requested during construction, so the subject field is the one that starts
			// focused.
			jTextFieldSubject.grabFocus();
			jTextFieldSubject.addKeyListener(new KeyListener() {
				public void keyTyped(KeyEvent e) {
				}
				public void keyPressed(KeyEvent e) {
				}

				public void keyReleased(KeyEvent e) {
					boolean isWindows = MainPanel.CheckOS();

					// spell check key: F6 outside Windows, F7 on Windows
					switch (e.getKeyCode()) {
						case KeyEvent.VK_F6 :
							if (isWindows == false) {
	    						SendEmail.onSpellCheckEmail((JTextField) e.getSource());
	    					}
							// The key is consumed on every platform, even when no spell check ran
							// for it.
							e.consume();
							break;
						case KeyEvent.VK_F7 :
							if (isWindows == true) {
	    						SendEmail.onSpellCheckEmail((JTextField) e.getSource());
	    					}
							e.consume();
							break;
					}
				}
			});
		}
		addPopUpMenu(jTextFieldSubject);
		return jTextFieldSubject;
	}

	// GUI Events

	public void actionPerformed(ActionEvent e) {

		if ((e.getSource() == jButtonAddFromContacts)
				|| (e.getSource() == jButtonAddFromContacts1)) {
			// The button that fired decides which field the dialog writes into: the first fills
			// To, the second fills CC.
			JTextField textValue = (e.getSource() == jButtonAddFromContacts) ? jTextFieldTo
					: jTextFieldCC;
			formUseContacts form = new formUseContacts(null, true,
					textValue, null, null, null);
			// The dialog is shown only when formUseContacts reports a connection; in either case
			// its selection list is cleared afterwards.
			if (form.isConnected) {
				form.setTransactionList(false, true);
				form.showDialog();
			}
			form._selContList = null;
			form = null;

		}
	}

	@Override
	public boolean checkEmails(Frame _FrameOwner)
	{
		// To is required and is checked as one string. An empty To shows an information message
		// and returns false without checking CC. A bad address shows an error, moves focus to the
		// failing field and returns false.
		boolean _isSpellOK = false;
		String strTo = jTextFieldTo.getText().trim();
		if (strTo.length() > 0) {
			_isSpellOK = FormSendMail.CheckSpell(strTo);
			if (_isSpellOK == false) {
				JOptionPane.showMessageDialog(_FrameOwner,
						Resources.global.getString("NOT_RIGHT_EMAIL"),
						Resources.global.getString("ALERT"),
						JOptionPane.ERROR_MESSAGE);
				jTextFieldTo.requestFocus();
				return false;
			}

			// Check CCs
			String strCC = jTextFieldCC.getText().trim();
			if (strCC.length() > 0) {
				if (strCC.indexOf(";") > 0) {
					String[] ss = strCC.split(";");
					for (String s : ss) {
						_isSpellOK = FormSendMail.CheckSpell(s);
						if (_isSpellOK == false) {
							break;
						}
					}
				} else {
					_isSpellOK = FormSendMail.CheckSpell(strCC);
				}

				if (_isSpellOK == false) {
					JOptionPane.showMessageDialog(_FrameOwner,
							Resources.global.getString("NOT_RIGHT_EMAIL"),
							Resources.global.getString("ALERT"),
							JOptionPane.ERROR_MESSAGE);
					jTextFieldCC.requestFocus();
					return false;
				}
			}
		} else {
			JOptionPane.showMessageDialog(_FrameOwner, Resources.global
					.getString("SENDTO_IS_EMPTY"),
					Resources.global.getString("ALERT"),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}

		return true;
	}

	@Override
	public String getTo() {
		return jTextFieldTo.getText().trim();
	}

	@Override
	public String getCC() {
		return jTextFieldCC.getText().trim();
	}

	@Override
	public String getSubject() {
		return jTextFieldSubject.getText().trim();
	}

	@Override
	public void spellCheck() {
		// Runs only when the spell-check box is ticked; a blank subject or comment is skipped, and
		// each checked field is repainted to show any changes.
		if (jCheckSpellCheck.isSelected() == true) {
	    	if (jTextFieldSubject.getText().trim().length() > 0) {
	    		SendEmail.onSpellCheckEmail(jTextFieldSubject);
	    		jTextFieldSubject.repaint();
	    	}

	    	if (jTextArea.getText().trim().length() > 0) {
	    		SendEmail.onSpellCheckEmail(jTextArea);
	    		jTextArea.repaint();
	    	}
		}
	}

}
