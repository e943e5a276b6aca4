/*
 * Collects a fax number and a comment for sending a transaction by fax, as a PanelSend variant.
 * The number field uses a (###)###-#### mask, and getTo and getPhone return its digits with the
 * mask punctuation removed. Nine components are added in row order for a three-by-three grid, and
 * the contacts button opens formUseContacts aimed at the number field.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.ui.SpringUtilities;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.text.MaskFormatter;

public class PanelFax extends PanelSend implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JTextField jTextFieldTo = null;
	private JButton jButtonAddFromContacts = null;
	/**
	 * MaskFormatter pattern in which each # accepts one digit, so a full entry reads like
	 * (123)456-7890.
	 */
	private String _mask = "(###)###-####";

	public PanelFax(FormSend formSend) {
		super();
		JLabel jLabel1 = new JLabel();
		jLabel1.setText("*" + Resources.global.getString("FAX_NUMBER"));
		jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
		jLabel1.setFont(new Font("Dialog", Font.PLAIN, 12));
		SpringLayout layout = new SpringLayout();
		this.setLayout(layout);

		this.setBorder(BorderFactory.createEtchedBorder(
				EtchedBorder.RAISED));

		this.add(jLabel1);
		this.add(getJTextFieldTo());
		this.add(getJButtonAddFromContacts());
		this.add(getJPanelCommentLabels());
		JScrollPane areaScrollPane = new JScrollPane(getJTextArea());
		areaScrollPane.setPreferredSize(new Dimension(409, 74));
		this.add(areaScrollPane);
		this.add(new JLabel());
		this.add(new JLabel());
		this.add(formSend.getJPanelInstructions());
		this.add(new JLabel());

		// Nine components were added, matching 3 rows × 3 columns, in the order label, field,
		// button; comment labels, comment area, blank; blank, instructions, blank.
		SpringUtilities.makeCompactGrid(this,
                 3, 3,   //rows, cols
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
			// The masked field limits typing to ten digits in fixed positions between the literal
			// brackets and hyphen.
			jTextFieldTo = new JFormattedTextField(createFormatter());
			Dimension dim = jTextFieldTo.getPreferredSize();
			dim.width = Integer.MAX_VALUE;
			jTextFieldTo.setMaximumSize(dim);
			addPopUpMenu(jTextFieldTo);
		}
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
			jButtonAddFromContacts.setIcon(new ImageIcon(
					getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContacts.setToolTipText(
					Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
			jButtonAddFromContacts.setMargin(new Insets(0, 0, 0, 0));
			jButtonAddFromContacts.addActionListener(this);
		}
		return jButtonAddFromContacts;
	}

	// GUI Events

	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == jButtonAddFromContacts) {
			formUseContacts form = new formUseContacts(null, true, jTextFieldTo, null, null, null);
			if (form.isConnected) {
				form.setTransactionList(false, true);
				// The static fromFax flag is raised only while the dialog is shown and is cleared
				// afterwards whether or not the dialog appeared, so other users of formUseContacts
				// see it as false.
				formUseContacts.fromFax = true;
				form.showDialog();
			}
			form._selContList = null;
			formUseContacts.fromFax = false;
			form = null;
		}
	}

	/** the fax number is the recipient */
	@Override
	public String getTo() {
		// For fax, the recipient is the digits-only fax number.
		return getPhone();
	}

	@Override
	public String getPhone() {
		return stripPhone(jTextFieldTo.getText().trim());
	}

	@Override
	public void spellCheck() {
		if (jCheckSpellCheck.isSelected() == true) {
	    	if (jTextArea.getText().trim().length() > 0) {
	    		SendEmail.onSpellCheckEmail(jTextArea);
	    		jTextArea.repaint();
	    	}
		}
	}

	/**
	 * Removes formatting characters from a phone number
	 */
	private String stripPhone(String phone)
	{
		// Removes dots, parentheses, hyphens and spaces, e.g. "(123)456-7890" becomes
		// "1234567890"; blank input comes back as an empty string.
		String nRet = phone.trim();
		if (nRet.trim().length() > 0)
		{
			nRet = nRet.replace(".", "");
			nRet = nRet.replace("(", "");
			nRet = nRet.replace(")", "");
			nRet = nRet.replace("-", "");
			nRet = nRet.replace(" ", "");
		}
		return nRet;
	}

	private MaskFormatter createFormatter() {
        MaskFormatter formatter = null;
        try {
            formatter = new MaskFormatter(_mask);
        } catch (ParseException exc) {
            System.err.println("formatter is bad: " + exc.getMessage());
            System.exit(-1);
        }

        return formatter;
    }
}
