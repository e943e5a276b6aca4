/*
 * Asks for a new user name and an administrator flag in a modal dialog and returns the answer
 * through public fields. The constructor calls initialize, which makes the dialog modal and
 * installs the null-layout pane from getJContentPane; that pane takes its text field, check box
 * and buttons from lazy getters. Both buttons go to actionPerformed: OK with a non-empty name sets
 * isOk, userName and admRights and hides the dialog, OK with an empty name shows a message and
 * stays open, and Cancel only hides it. Callers check isOk before using the other two fields.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class to define a new user 
 */

public class FormNewUser extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabelEnter = null;
	private JTextField jTextFieldUser = null;
	private JCheckBox jCheckBoxAdmRights = null;
	private JButton jButtonOk = null;
	private JButton jButtonCancel = null;
	
	/**
	 * These defaults describe the cancelled case; isOk turns true only after OK with a non-empty
	 * name, and admRights is read from the check box only then.
	 */
	public boolean isOk = false;
	public String userName = "";
	public boolean admRights = false;
	
	public FormNewUser(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(264,147);
        // Modal, so the caller's setVisible(true) blocks until actionPerformed hides the dialog,
        // after which the public fields can be read.
        this.setModal(true);
        this.setResizable(false);
        this.setTitle("New User");
        this.setContentPane(getJContentPane());

	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabelEnter = new JLabel();
			jLabelEnter.setBounds(new Rectangle(16, 6, 116, 16));
			jLabelEnter.setText("Enter a New User");
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(jLabelEnter, null);
			jContentPane.add(getJTextFieldUser(), null);
			jContentPane.add(getJCheckBoxAdmRights(), null);
			jContentPane.add(getJButtonOk(), null);
			jContentPane.add(getJButtonCancel(), null);
		}
		return jContentPane;
	}
	/**
	 * This method initializes jTextFieldUser	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldUser() {
		if (jTextFieldUser == null) {
			jTextFieldUser = new JTextField();
			jTextFieldUser.setBounds(new Rectangle(16, 29, 230, 20));
		}
		return jTextFieldUser;
	}
	/**
	 * This method initializes jCheckBoxAdmRights	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxAdmRights() {
		if (jCheckBoxAdmRights == null) {
			jCheckBoxAdmRights = new JCheckBox();
			jCheckBoxAdmRights.setBounds(new Rectangle(16, 51, 162, 21));
			jCheckBoxAdmRights.setText("Administrator Rights");
		}
		return jCheckBoxAdmRights;
	}
	/**
	 * This method initializes jButtonOk	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOk() {
		if (jButtonOk == null) {
			jButtonOk = new JButton();
			jButtonOk.setBounds(new Rectangle(34, 79, 73, 21));
			jButtonOk.setText(Resources.global.getString("IDOK"));
			// This dialog is the listener for both buttons, and actionPerformed tells them apart
			// by comparing the event source.
			jButtonOk.addActionListener(this);
		}
		return jButtonOk;
	}
	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(141, 79, 80, 21));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		
		if (e.getSource() == jButtonOk){			
			// userName is written before it is checked, so after a rejected empty entry it holds
			// "" while isOk stays false.
			userName = jTextFieldUser.getText();
			// The text is not trimmed: a name of two spaces has length 2 and is accepted.
			if ((userName.length() > 0) && (userName != null)){
				isOk = true;
				admRights = jCheckBoxAdmRights.isSelected();
				setVisible(false);
			}else{
				// The dialog stays visible so the user can type a name and press OK again.
				JOptionPane.showMessageDialog(this, Resources.global.getString("INFORM_NEW_USERNAME"));
			}
		}else if (e.getSource() == jButtonCancel){
			// Cancel changes no result field, so isOk keeps its value, false on a first showing.
			setVisible(false);
		}
		
	}

}
