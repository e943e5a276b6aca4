/*
 * Shows a small login dialog with user and password fields and OK/Cancel buttons at fixed pixel
 * positions. Each constructor calls initialize, which installs the pane from getJContentPane; that
 * method creates the labels and takes each field and button from its own lazy getter. The result
 * is left in state for the caller: _response starts as "cancel" and only OK changes it to "ok",
 * while the protected fields hold what was typed. Either button only hides the dialog, so a modal
 * caller's setVisible(true) returns and it can then read that state.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * This is the login class.
 */
public class FormLog extends JDialog {

    private static final long serialVersionUID = 1L;
    private JPanel jContentPane = null;
    private JLabel jUser = null;
    private JLabel jPassword = null;
    /**
     * Protected so code in the same package or a subclass can read the typed user name and
     * password after the dialog closes.
     */
    protected JTextField jTextUser = null;
    protected JPasswordField jPasswordField = null;
    private JButton jButton = null;
    private JButton jButtonCancel = null;

    /**
     * Only OK writes this and nothing here sets it back, so an instance shown again after an OK
     * still reports "ok"; closing through the window frame leaves the current value.
     */
    public String _response = "cancel";

    public FormLog() throws HeadlessException {
	super();
	initialize();
    }

    /**
     * With modal true, the caller's setVisible(true) blocks until a button hides the dialog.
     */
    public FormLog(Frame owner, boolean modal) throws HeadlessException {
	super(owner, modal);
	initialize();
    }

    private JTextField getJTextUser() {
	if (jTextUser == null) {
	    jTextUser = new JTextField();
	    jTextUser.setBounds(new Rectangle(90, 15, 195, 20));
	}
	return jTextUser;
    }

    private JPasswordField getJPasswordField() {
	if (jPasswordField == null) {
	    jPasswordField = new JPasswordField();
	    jPasswordField.setBounds(new Rectangle(90, 42, 194, 20));
	}
	return jPasswordField;
    }

    private JButton getJButton() {
	if (jButton == null) {
	    jButton = new JButton();
	    jButton.setBounds(new Rectangle(65, 75, 86, 21));
	    jButton.setText(Resources.global.getString("IDOK"));
	    jButton.addActionListener(new java.awt.event.ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    // Set before hiding so the value is already in place when a blocked modal setVisible
		    // call returns.
		    _response = "ok";
		    setVisible(false);
		}

	    });
	}
	return jButton;
    }

    private JButton getJButtonCancel() {
	if (jButtonCancel == null) {
	    jButtonCancel = new JButton();
	    jButtonCancel.setBounds(new Rectangle(165, 75, 89, 21));
	    jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
	    jButtonCancel.setPreferredSize(new java.awt.Dimension(48, 26));
	    jButtonCancel.addActionListener(new java.awt.event.ActionListener() {

		@Override
		public void actionPerformed(java.awt.event.ActionEvent e) {
		    setVisible(false);
		}

	    });
	}
	return jButtonCancel;
    }

    /**
	 * Main method for single-testing.
	 * @param args
	 */
    public static void main(String[] args) {
	// invokeLater builds and shows the dialog on the Swing event dispatch thread.
	SwingUtilities.invokeLater(new Runnable() {

	    @Override
	    public void run() {
		FormLog thisClass = new FormLog();
		// The test dialog has no owner and is not modal, so EXIT_ON_CLOSE is what ends the program
		// when it is closed.
		thisClass.setDefaultCloseOperation(JDialog.EXIT_ON_CLOSE);
		thisClass.setVisible(true);
	    }
	});
    }

    private void initialize() {
	this.setSize(307, 145);
	this.setName("Login");
	this.setContentPane(getJContentPane());
	this.setTitle("Login");
    }

    private JPanel getJContentPane() {
	if (jContentPane == null) {

	    // Labels are created directly here, while fields and buttons come from getters that create
	    // each one only once.
	    jPassword = new JLabel();
	    jPassword.setBounds(new Rectangle(15, 45, 65, 16));
	    jPassword.setText(Resources.global.getString("PASSWORD"));
	    jUser = new JLabel();
	    jUser.setBounds(new Rectangle(16, 15, 38, 16));
	    jUser.setText(Resources.global.getString("USER"));

	    jContentPane = new JPanel();
	    jContentPane.setLayout(null);
	    jContentPane.add(jUser, null);
	    jContentPane.add(jPassword, null);
	    jContentPane.add(getJTextUser(), null);
	    jContentPane.add(getJPasswordField(), null);
	    jContentPane.add(getJButton(), null);
	    jContentPane.add(getJButtonCancel(), null);
	}
	return jContentPane;
    }

}
