/*
 * A modal dialog that lists which of a given set of local files hold a form whose name contains
 * the typed text. The file names come in through the constructor and are resolved against the main
 * panel's local path. On search, each file's form names are read with ClsXmlDocument and compared
 * case-insensitively, and the list model is replaced with the matching file names. Cancel hides
 * the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class FormSearchTransactionForm extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldSearch = null;
	private JLabel jLabel1 = null;
	private JScrollPane jScrollPane = null;
	private JList jListFiles = null;
	private JButton jButtonStartSearch = null;
	private JButton jButtonCancel = null;
	/**
	 * File names relative to MainPanel._strLocalPath; kept only until a search runs.
	 */
	String[] localFiles = null;
	private MainPanel _mainPanel;

	public FormSearchTransactionForm(Frame owner, MainPanel mainPanel, String[] files)
	{
		super(owner);
		initialize();
		_mainPanel = mainPanel;
		localFiles = files;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// The later setSize to 520x364 replaces this 520x488, so the dialog opens at 520x364 and
		// is not resizable.
		this.setSize(520, 488);
		this.setModal(true);
		this.setResizable(false);
		this.setSize(new Dimension(520, 364));
		this.setMaximumSize(new Dimension(520, 364));
		this.setMinimumSize(new Dimension(520, 364));
		this.setPreferredSize(new Dimension(520, 364));
		this.setTitle(Resources.global.getString("FORM_SEARCH_TRANSACTION_FORM_TITLE"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(16, 71, 89, 16));
			jLabel1.setText(Resources.global.getString("FILES_FOUND"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(13, 19, 73, 16));
			jLabel.setText(Resources.global.getString("TRY_FIND"));
			jContentPane = new JPanel();
			// Null layout, so every component depends on its own pixel bounds.
			jContentPane.setLayout(null);
			jContentPane.add(jLabel, null);
			jContentPane.add(getJTextFieldSearch(), null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jTextFieldSearch
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSearch()
	{
		if (jTextFieldSearch == null)
		{
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setBounds(new Rectangle(14, 40, 479, 20));
		}
		return jTextFieldSearch;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setLocation(new Point(14, 96));
			jScrollPane.setViewportView(getJListFiles());
			jScrollPane.setSize(new Dimension(479, 185));
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jListFiles
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListFiles()
	{
		if (jListFiles == null)
		{
			jListFiles = new JList();
		}
		return jListFiles;
	}

	/**
	 * This method initializes jButtonStartSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton()
	{
		if (jButtonStartSearch == null)
		{
			jButtonStartSearch = new JButton();
			// The later setLocation to (115, 291) overrides this one; only the second position is
			// used.
			jButtonStartSearch.setLocation(new Point(119, 423));
			jButtonStartSearch.setText(Resources.global.getString("IDSTART_SEARCH"));
			jButtonStartSearch.setLocation(new Point(115, 291));
			jButtonStartSearch.setSize(new Dimension(118, 26));
			jButtonStartSearch.addActionListener(this);
		}
		return jButtonStartSearch;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			// Replaced at once by the next setBounds, so the button sits at (237, 291), beside the
			// search button.
			jButtonCancel.setBounds(new Rectangle(241, 423, 118, 26));
			jButtonCancel.setBounds(new Rectangle(237, 291, 118, 26));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * For each file the form names are read from disk and lower-cased; the first match adds the
	 * file's name and breaks, so a file is listed at most once. An empty text matches any file
	 * with at least one form name, because every string contains "". Files are re-read on every
	 * search.
	 */
	private void startSearch(String text)
	{
		ArrayList<String> fileSearch = new ArrayList<String>();
		// Get files from local directories		
		int pos = 0;
		for (String s : localFiles)
		{
			File file = new File(MainPanel._strLocalPath + File.separator + s);
			ArrayList<String> formsNames = ClsXmlDocument.getFormsName(file);
			for (String name : formsNames)
			{
				name = name.toLowerCase();
				if (name.contains(text))
				{
					fileSearch.add(file.getName());
					break;
				}
			}
		}
		// A fresh model replaces the old results each time; files with no match are left out, so
		// the list can be empty.
		jListFiles.setModel(new DefaultComboBoxModel(fileSearch.toArray()));
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == jButtonStartSearch)
		{
			// The text is lower-cased here to match the lower-cased form names in startSearch; an
			// empty field is searched too.
			startSearch(jTextFieldSearch.getText().toLowerCase());
		}
		else if(e.getSource() == jButtonCancel)
		{
			this.setVisible(false);
		}
	}
}
