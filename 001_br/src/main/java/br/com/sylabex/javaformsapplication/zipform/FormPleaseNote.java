/*
 * Shows a modal, fixed-size confirmation dialog with two lines of text, a "do not show again"
 * check box and OK/Cancel buttons, all placed at absolute pixel positions. The constructors store
 * the two texts before initialize() builds the content pane, because the labels read them at build
 * time. Because the dialog is modal, a caller's setVisible(true) blocks until a button hides it,
 * and the caller then reads _isOK and _dontShowMessage. An optional link label can be added with
 * setLinkLocation after construction.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FormPleaseNote extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private String message1 = "";
	private String message2 = "";
	private JCheckBox jCheckBoxMessage = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;

	/**
	 * Written only on the OK path, so Cancel or closing the window leaves it at its current value,
	 * which is false for a fresh dialog.
	 */
	public boolean _dontShowMessage = false;
	/**
	 * Set to true only by OK and never reset in this class, so read it after the modal show
	 * returns.
	 */
	public boolean _isOK = false;
	/**
	 * @param owner
	 */
	public FormPleaseNote(Frame owner,String formName)
	{
		// Uses the localized removal question as the first line and the form name as the second.
		this(owner,Resources.global.getString("SURE_WANT_REMOVE"),formName);
	}

	public FormPleaseNote(Frame owner,String msg1,String msg2)
	{		
		super(owner);
		message1 = msg1;
		message2 = msg2;
		// Must follow the two assignments, since getJContentPane copies message1 and message2 into
		// the labels when it builds them; later changes to the fields are not shown.
		initialize();
	}


	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
        this.setSize(554, 170);
        this.setTitle("Please Note");
        this.setMaximumSize(new Dimension(554, 170));
        this.setMinimumSize(new Dimension(554, 170));
        // Modal, so setVisible(true) blocks the caller until actionPerformed hides the dialog.
        this.setModal(true);
        this.setPreferredSize(new Dimension(554, 170));
        this.setResizable(false);
        this.setContentPane(getJContentPane());
	}


	/**
	 * Adds a link label at (350,110) beside the check box. jContentPane already exists once the
	 * constructor has run, and each call adds another label at the same place.
	 */
	public void setLinkLocation(String loc,String text)
	{
		URLLabel jLabelLink = new URLLabel(loc,text);	
		jLabelLink.setBounds(new java.awt.Rectangle(350,110,520,21));
		jContentPane.add(jLabelLink);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel = new JLabel();
			jLabel.setBounds(new java.awt.Rectangle(15,16,520,16));
			jLabel.setText(message1);
			jLabel1 = new JLabel();
			jLabel1.setBounds(new java.awt.Rectangle(15,42,520,16));
			jLabel1.setText(message2);
			jContentPane = new JPanel();
			// With a null layout every child is positioned by its own bounds or location and size,
			// so they must all fit inside the fixed 554x170 dialog.
			jContentPane.setLayout(null);
			jContentPane.add(getJCheckBox(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBox() {
		if (jCheckBoxMessage == null) {
			jCheckBoxMessage = new JCheckBox();
			jCheckBoxMessage.setBounds(new java.awt.Rectangle(13,110,238,21));
			jCheckBoxMessage.setText(Resources.global.getString("DO_NOT_SHOW_THAT_MESSAGE_AGAIN"));
		}
		return jCheckBoxMessage;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText(Resources.global.getString("IDOK"));
			jButtonOK.setSize(new java.awt.Dimension(90,26));
			jButtonOK.setPreferredSize(new java.awt.Dimension(90,26));
			jButtonOK.setLocation(new java.awt.Point(159,70));
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButton1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButton1() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setSize(new java.awt.Dimension(90,26));
			jButtonCancel.setPreferredSize(new java.awt.Dimension(90,26));
			jButtonCancel.setLocation(new java.awt.Point(259,70));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == jButtonOK)
		{
			_isOK = true;
			// The check box state is captured only on OK, so a ticked box followed by Cancel is
			// not recorded.
			_dontShowMessage = jCheckBoxMessage.isSelected();
			this.setVisible(false);
		}
		else if(e.getSource() == jButtonCancel)
		{
			this.setVisible(false);
		}
	}
}
