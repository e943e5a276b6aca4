/*
 * Modal dialog with two checkboxes, both checked at start, that returns the user's choice as a bit
 * mask. showDialog packs and centers the dialog, blocks until it is hidden, then returns result.
 * The OK handler rebuilds result from the boxes, giving FORMS (1), DOCS (2) or both (3). The item
 * listener keeps at least one box checked, so OK never produces 0.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class FormFormsOrDocs extends JDialog implements ItemListener {
	
	/**
	 * Separate bits so both flags combine with |, e.g. 1 | 2 = 3.
	 */
	public static final int FORMS = 1<<0;
	public static final int DOCS = 1<<1;
	
	/**
	 * Stays 0 if the window is closed before OK is ever pressed; otherwise it keeps the value from
	 * the last OK.
	 */
	private int result = 0;
	
	private JCheckBox chckbxForms;
	private JCheckBox chckbxDocs;

	/**
	 * Create the dialog.
	 */
	public FormFormsOrDocs() {
		setModal(true);
		setTitle(Resources.global.getString("FORMS_OR_DOCS_TITLE"));
		
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(10,10,10,10));
		getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		
		JPanel panel_1 = new JPanel();
		panel.add(panel_1);
		
		chckbxForms = new JCheckBox(Resources.global.getString("INCLUDE_FORMS"));
		chckbxForms.addItemListener(this);
		// The listener is already attached, but it reacts only to deselection, so these initial
		// checks trigger nothing.
		chckbxForms.setSelected(true);
		panel_1.add(chckbxForms);
		
		JPanel panel_2 = new JPanel();
		panel.add(panel_2);
		panel_2.setLayout(new BorderLayout(0, 0));
		
		JLabel lblFormsInstr = new JLabel(Resources.global.getString("INCLUDE_FORMS_INSTR"));
		lblFormsInstr.setHorizontalAlignment(SwingConstants.CENTER);
		panel_2.add(lblFormsInstr);
		
		JPanel panel_3 = new JPanel();
		panel.add(panel_3);
		
		chckbxDocs = new JCheckBox(Resources.global.getString("INCLUDE_DOCS"));
		chckbxDocs.addItemListener(this);
		chckbxDocs.setSelected(true);
		panel_3.add(chckbxDocs);
		
		JPanel panel_4 = new JPanel();
		panel.add(panel_4);
		panel_4.setLayout(new BorderLayout(0, 0));
		
		JLabel lblDocsInstr = new JLabel(Resources.global.getString("INCLUDE_DOCS_INSTR"));
		lblDocsInstr.setHorizontalAlignment(SwingConstants.CENTER);
		panel_4.add(lblDocsInstr);
		
		JPanel panel_5 = new JPanel();
		panel.add(panel_5);
		
		JButton btnOk = new JButton(Resources.global.getString("IDOK"));
		btnOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reset first so the mask reflects only the current boxes, not an earlier OK.
					result = 0;
					
					if(chckbxForms.isSelected())
						result |= FORMS;
					if(chckbxDocs.isSelected())
						result |= DOCS;
					
					setVisible(false);
				}
			});
		panel_5.add(btnOk);

	}
	
	public int showDialog(Component parent){
		this.pack();
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
		return result;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// keep at least one of the two boxes checked
		if (e.getStateChange() == ItemEvent.DESELECTED) {
			JCheckBox cb = (JCheckBox) e.getItemSelectable();
			
			if(cb == chckbxDocs)
				chckbxForms.setSelected(true);
			else if(cb == chckbxForms)
				chckbxDocs.setSelected(true);
		}
	}
	
	public static void main(final String[] args){
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				FormFormsOrDocs frm = new FormFormsOrDocs();
				frm.showDialog(null);
				// Ends the demo once the modal dialog returns.
				System.exit(0);
			}
		});
	}

}
