/*
 * Modal dialog for editing an addendum's title and body text, returning which button closed it as
 * one of the SAVE, DELETE or CANCEL codes. The no-argument constructor builds a blank form for a
 * new addendum; the item constructor fills the form from an existing addendum and adds a delete
 * button. showDialog blocks until a button hides the dialog and then returns the code that button
 * stored, after which the caller reads the entered text through the two getters. A clause picker
 * can insert a chosen clause at the text area's caret by way of the system clipboard.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.FormClauseEditor;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class AddendumDialog extends JDialog
{

	private static final long serialVersionUID = 1L;
	private JTextField textFieldTitle;
	private JTextArea textAreaContent;
	private JPanel panelButtons;
	
	/**
	 * Result codes stored by the buttons and returned from showDialog.
	 */
	public static final int SAVE = 0;
	public static final int DELETE = 1;
	public static final int CANCEL = 2;
	/**
	 * Set by the button that closed the dialog; showDialog resets it to CANCEL first, so closing
	 * the window from its frame reports CANCEL.
	 */
	private int dialogResult;
	
	/**
	 * Create the dialog.
	 */
	public AddendumDialog()
	{
		this.setSize(new Dimension(452, 476));
		this.setResizable(false);
		// Being modal, setVisible(true) in showDialog blocks until a button calls
		// setVisible(false).
		this.setModal(true);
		
		// Labels and button captions come from the global resource bundle by key.
		String res = Resources.global.getString("NEW_ADDENDUM_DLG_TITLE");
		this.setTitle(res);
		this.getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel panelMain = new JPanel();
		panelMain.setBorder(new EmptyBorder(10, 10, 10, 10));
		this.getContentPane().add(panelMain, BorderLayout.CENTER);
		panelMain.setLayout(new BoxLayout(panelMain, BoxLayout.Y_AXIS));
		
		res = Resources.global.getString("NEW_ADDENDUM_LEGAL");
		JLabel lblLegalStuff = new JLabel(res);
		panelMain.add(lblLegalStuff);

		
		Component verticalStrut = Box.createVerticalStrut(10);
		panelMain.add(verticalStrut);
		
		res = Resources.global.getString("NEW_ADDENDUM_TITLE");
		JLabel lblParagraphTitle = new JLabel(res);
		panelMain.add(lblParagraphTitle);
		
		JPanel panelTitle = new JPanel();
		panelTitle.setAlignmentX(Component.LEFT_ALIGNMENT);
		panelMain.add(panelTitle);
		// A one-column grid stretches the title field to the width of the panel.
		panelTitle.setLayout(new GridLayout(0, 1, 0, 0));
		
		textFieldTitle = new JTextField();
		panelTitle.add(textFieldTitle);
		textFieldTitle.setColumns(10);
		
		Component verticalStrut_1 = Box.createVerticalStrut(10);
		panelMain.add(verticalStrut_1);
		
		res = Resources.global.getString("NEW_ADDENDUM_CONTENT");
		JLabel lblParagraph = new JLabel(res);
		panelMain.add(lblParagraph);
		
		JPanel panel = new JPanel();
		panel.setAlignmentX(Component.LEFT_ALIGNMENT);
		panelMain.add(panel);
		panel.setLayout(new BorderLayout(0, 0));
		
		JScrollPane scrollPane = new JScrollPane();
		panel.add(scrollPane);
		scrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		textAreaContent = new JTextArea();
		scrollPane.setViewportView(textAreaContent);
		textAreaContent.setWrapStyleWord(true);
		textAreaContent.setLineWrap(true);
		textAreaContent.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		panelButtons = new JPanel();
		panelButtons.setAlignmentX(Component.LEFT_ALIGNMENT);
		panelMain.add(panelButtons);
		// Buttons are right-aligned in the order Clauses, Save, Cancel; the item constructor
		// inserts Delete between Save and Cancel.
		panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
		res = Resources.global.getString("NEW_ADDENDUM_CLAUSES");
		JButton btnPickClause = new JButton(res);
		btnPickClause.addActionListener(new ActionListener() 
		{
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                showClauseDialog();
            }
			
		});
		panelButtons.add(btnPickClause);

		res = Resources.global.getString("IDSAVE");
		JButton btnSave = new JButton(res);
		btnSave.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				dialogResult = AddendumDialog.SAVE;
				setVisible(false);
			}
		});
		panelButtons.add(btnSave);
		
		res = Resources.global.getString("IDCANCEL");
		JButton btnCancel = new JButton(res);
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialogResult = AddendumDialog.CANCEL;
				setVisible(false);
			}
		});
		panelButtons.add(btnCancel);
		
	}
	
	/**
	 * Builds the blank form first, then loads the item's title and content and inserts a Delete
	 * button at index 2, after Clauses and Save.
	 */
	public AddendumDialog(AddendumItem item)
	{
		this();
		
		textFieldTitle.setText(item.getTitle());
		textAreaContent.setText(item.getContent());
		
		String res = Resources.global.getString("IDDELETE");
		JButton btnDelete = new JButton(res);
		btnDelete.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				dialogResult = AddendumDialog.DELETE;
				setVisible(false);
			}
		});
		panelButtons.add(btnDelete, 2);	
	}
	
	/**
	 * Centres the dialog over the parent, shows it modally and returns the code stored by
	 * whichever button was pressed.
	 */
	public int showDialog(Component parent)
	{
		dialogResult = CANCEL;
		this.setLocationRelativeTo(parent);
		this.setVisible(true);
		
		return dialogResult;
	}
	
	public String getAddendumTitle()
	{
	    return textFieldTitle.getText();
    }
	
	public String getAddendumContent()
	{
	    return textAreaContent.getText();
	}

    /**
     * Shows the clause editor and, if its _isOK flag is set once setVisible returns, inserts the
     * text from getClause into the content area.
     */
    private void showClauseDialog()
    {
        MainPanel mp = MainPanel.getInstance();        
        FormClauseEditor formClause = new FormClauseEditor(mp._FrameOwner, mp);

            formClause.setLocationRelativeTo(null);
                          
            formClause.setVisible(true);
            
            if (formClause._isOK)
            {             
               
                //paste into whatever has focus
                
                textAreaContent.grabFocus();
                                   
                String text = formClause.getClause();
                
                // The clause is placed on the system clipboard and paste inserts it at the caret,
                // replacing any selected text; whatever the clipboard held before is overwritten.
                StringSelection data = new StringSelection(text);
                Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                
                clipboard.setContents(data,data);
                
                textAreaContent.paste();
            }
            
            // The editor is disposed whether or not a clause was chosen.
            formClause.dispose();
            formClause = null;
    }
}
