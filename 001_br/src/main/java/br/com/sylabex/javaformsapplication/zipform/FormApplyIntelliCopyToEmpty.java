/*
 * Modal dialog asking whether IntelliCopy should fill only empty fields; the caller shows it, then
 * reads the public _action and _overwrite fields once a button has hidden it.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class FormApplyIntelliCopyToEmpty extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton jButtonApply = null;
	private JButton jButtonCancel = null;
	
	/**
	 * Stays "cancel" unless Apply is pressed; Cancel and the window's own close control both leave
	 * it unchanged, so the caller can treat anything but "apply" as a cancel.
	 */
	public String _action = "cancel";
	/**
	 * Set only by Apply; true only when Apply is pressed with the empty-only box cleared.
	 */
	public boolean _overwrite = false;
	private JCheckBox jCheckBox = null;
	
	@SuppressWarnings("deprecation")
	public FormApplyIntelliCopyToEmpty(Frame owner) {
		super(owner);
		initialize();
	}
	
	/**
	 * Uses a null layout, so the bounds set on each control place it. Being modal, the caller's
	 * setVisible(true) returns only after the dialog is hidden.
	 */
	private void initialize() {

		this.setSize(404, 120);
		this.setResizable(false);
		this.setModal(true);
		this.setMinimumSize(new Dimension(306, 100));
		this.setPreferredSize(new Dimension(306, 100));
		this.setTitle(Resources.global.getString("TITLE_OVERWRITE_FORM"));
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJButtonApply(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJCheckBox(), null);
		}
		return jContentPane;
	}
	
	private JButton getJButtonApply() {
		if (jButtonApply == null) {
			jButtonApply = new JButton();
			jButtonApply.setText(Resources.global.getString("IDOK"));
			jButtonApply.setSize(new Dimension(91, 23));
			jButtonApply.setLocation(new Point(75, 49));
			jButtonApply.addActionListener(this);
		}
		return jButtonApply;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(229, 48, 91, 23));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButtonApply) {
			// The box starts checked, so a plain Apply gives _overwrite false; unchecking it
			// before Apply gives true.
			_overwrite = !jCheckBox.isSelected();
			_action = "apply";
			setVisible(false);
		} else if (e.getSource() == jButtonCancel) {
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
			jCheckBox.setBounds(new Rectangle(18, 11, 369, 25));
			jCheckBox.setText(Resources.global.getString("APPLY_INTELLICOPY_FOR_EMPTY_ONLY"));
			jCheckBox.setSelected(true);
		}
		return jCheckBox;
	}
}
