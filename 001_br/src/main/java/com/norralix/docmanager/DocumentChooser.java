/*
 * Runs a modal dialog where the user picks one node from a tree, rejecting the given target node
 * and, when mustBeFile is set, any node whose user object is not a DMFile. getSelectedFile
 * installs the tree model, resets isOk and shows the dialog, which blocks until OK or Cancel hides
 * it. It then returns the selected node or null. onOkClicked does the checking, hides the dialog
 * only when the choice passes, and posts a red message that a timer clears five seconds later.
 */
package com.norralix.docmanager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class DocumentChooser extends JDialog {

	private JTree tree;
	/**
	 * Set true only by onOkClicked after a valid choice, and reset before each showing, so a
	 * closed-window or Cancel result is null.
	 */
	private boolean isOk;
	/**
	 * Node the user may not choose, compared by identity rather than equals.
	 */
	private DefaultMutableTreeNode target;
	private boolean mustBeFile;
	private JLabel labelMessage;
	
	public DocumentChooser(Frame owner) {
		super(owner);
		setTitle(Resources.getString("DocChooser.Title"));
		setModal(true);

		JPanel panelInstructions = new JPanel();
		panelInstructions.setBorder(new EmptyBorder(10,0,5,0));
		getContentPane().add(panelInstructions, BorderLayout.NORTH);
		
		JLabel lblInstructions = new JLabel(Resources.getString("DocChooser.Instructions"));
		panelInstructions.add(lblInstructions);

		JPanel panelMain = new JPanel();
		panelMain.setBorder(new EmptyBorder(5, 10, 5, 10));
		getContentPane().add(panelMain, BorderLayout.CENTER);
		panelMain.setLayout(new BorderLayout(0, 0));		
		
		JScrollPane scrollPane = new JScrollPane();
		panelMain.add(scrollPane);
			
		tree = new JTree();
		tree.setCellRenderer(new DMTreeCellRenderer());
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Width is fixed at 400 pixels; height follows the tree's preferred viewport height for
		// the model present at build time.
		scrollPane.setPreferredSize(new Dimension(400, tree.getPreferredScrollableViewportSize().height));
		scrollPane.setViewportView(tree);
		
		
		JPanel panelBottom = new JPanel();
		getContentPane().add(panelBottom, BorderLayout.SOUTH);
		panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.PAGE_AXIS));
		
		JPanel panelMessage = new JPanel();
		panelBottom.add(panelMessage);
		
		// Starts as a single space rather than empty text so the label keeps its text height and
		// the layout does not jump when a message appears.
		labelMessage = new JLabel(" ");
		labelMessage.setForeground(Color.RED);
		panelMessage.add(labelMessage);
		
		JPanel panelButtons = new JPanel();
		panelBottom.add(panelButtons);
		panelButtons.setBorder(new EmptyBorder(5, 0, 10, 0));
		
		JButton buttonOk = new JButton(Resources.getString("OK"));
		buttonOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOkClicked();
			}
		});
		panelButtons.add(buttonOk);
	
		JButton buttonCancel = new JButton(Resources.getString("Cancel"));
		buttonCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				isOk = false;
				setVisible(false);
			}
		});
		panelButtons.add(buttonCancel);
		
		getRootPane().setDefaultButton(buttonOk);
	}
	
	public DefaultMutableTreeNode getSelectedFile(DefaultMutableTreeNode root, DefaultMutableTreeNode target) {
		this.tree.setModel(new DefaultTreeModel(root));
		this.target = target;
		this.mustBeFile = true;
		
		pack();
		setLocationRelativeTo(null);
		
		isOk = false;
		// Modal, so this call returns only after a button handler has hidden the dialog.
		setVisible(true);
		
		if(isOk) {
			// A true isOk implies onOkClicked saw a non-null selection path, so getSelectionPath
			// is not null here.
			return (DefaultMutableTreeNode)(this.tree.getSelectionPath().getLastPathComponent());
		} else {
			return null;
		}
	}
	
	private void onOkClicked() {
		TreePath selectionPath = tree.getSelectionPath();
		DefaultMutableTreeNode selected = null;
		
		if (selectionPath != null) {
			selected = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
			// A choice passes when it is not the target and either any node is allowed or its user
			// object is a DMFile.
			if (selected != null && selected != target && 
					(!this.mustBeFile || selected.getUserObject() instanceof DMFile)) {
				this.isOk = true;
				setVisible(false);
			}
		} 
		
		// The message depends only on whether the selection is the target node: FileDiff for the
		// target, File for any other case.
		String msg = selected == target ? Resources.getString("DocChooser.FileDiff") : Resources.getString("DocChooser.File");
		showMessage(msg);
	}
	
	private void showMessage(String msg) {
		this.labelMessage.setText(msg);
		//Creating Timer object
		Timer timer = new Timer();
		//Scheduling the task to run once after a 5 sec delay
		timer.schedule(new TimerTask() {
			public void run() {
				//clear the message
				labelMessage.setText(" ");
			}
		}, 5000);
	}
}
