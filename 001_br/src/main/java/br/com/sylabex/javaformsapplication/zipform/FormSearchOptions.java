/*
 * A modal dialog for finding forms by title or by form number. At construction it collects the
 * forms of every library of the main panel's current user into one list, once. Pressing search
 * lower-cases the typed text, filters that list by a case-insensitive substring match on the field
 * chosen by the radio buttons, and shows the hits in a table whose model is rebuilt on each
 * search. Cancel only hides the dialog, so its state stays if it is shown again.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class FormSearchOptions extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldSearch = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JButton jButtonSearch = null;
	private JButton jButtonCancel = null;
	/**
	 * Every form of the user's libraries, filled once by getFormList and only read afterwards.
	 */
	private ArrayList<Reportable> listForms = new ArrayList<Reportable>();
	/**
	 * Hits of the latest search; cleared and refilled in place, and this same list object is
	 * handed to the table model.
	 */
	private ArrayList<Reportable> searchForms = new ArrayList<Reportable>();
	
	private MainPanel _mainPanel = null;
	private GenericTableModel jTableModel;
	/**
	 * Column titles for the results table, read from the resource bundle in the constructor.
	 */
	public String[] header;
	private JRadioButton jRadioButtonFormTitle = null;
	private JRadioButton jRadioButtonFormNumber = null;

	public FormSearchOptions(Frame owner, MainPanel mainPanel)
	{
		super(owner);
		header = new String[] {Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_LIB_ALIAS"), 
				Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_FORM_TITLE"), Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_FORM_NUMBER") };
		// The widgets are built before the main panel is stored; getFormList must come after the
		// assignment because it reads the user's libraries through _mainPanel.
		initialize();
		_mainPanel = mainPanel;
		getFormList();
	}

	/**
	 * Appends each library's forms in library order, so a form held by two libraries appears twice
	 * and can match twice.
	 */
	private void getFormList()
	{
		ArrayList<ClsLibraryDetail> libraries = _mainPanel.currentUser.libraries;
		for (ClsLibraryDetail lib : libraries)
		{
			listForms.addAll(lib._forms);
		}
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		// Size, maximum, minimum and preferred size are all 582x383 and resizing is off, because
		// every child is placed at fixed pixel bounds.
		this.setSize(582, 383);
		this.setResizable(false);
		this.setTitle("Search Options");
		this.setMaximumSize(new Dimension(582, 383));
		this.setMinimumSize(new Dimension(582, 383));
		// Being modal, showing this dialog blocks the caller until Cancel hides it.
		this.setModal(true);
		this.setPreferredSize(new Dimension(582, 383));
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
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(15, 12, 71, 16));
			jLabel.setText(Resources.global.getString("TRY_FIND"));
			jContentPane = new JPanel();
			// Null layout: each component below places itself with its own bounds, so moving one
			// means editing its coordinates.
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(getJTextField(), null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new Rectangle(338, 12, 217, 47));
			jPanel.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("SEARCH_BY"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel.add(getJRadioButton(), null);
			jPanel.add(getJRadioButton1(), null);
			// The group makes the two radio buttons exclusive and starts with title selected, so
			// one of them is always on and actionPerformed can treat "not title" as "number".
			ButtonGroup group = new ButtonGroup();
			group.add(jRadioButtonFormTitle);
			group.add(jRadioButtonFormNumber);
			group.setSelected(jRadioButtonFormTitle.getModel(),
					true);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextFieldSearch
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField()
	{
		if (jTextFieldSearch == null)
		{
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setBounds(new Rectangle(14, 38, 317, 20));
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
			jScrollPane.setBounds(new Rectangle(18, 77, 538, 203));
			jScrollPane.setViewportView(getJTable());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTable
	 * 
	 * @return javax.swing.JTable
	 */
	private JTable getJTable()
	{
		if (jTable == null)
		{
			jTable = new JTable();
		}
		return jTable;
	}

	/**
	 * This method initializes jButtonSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton()
	{
		if (jButtonSearch == null)
		{
			jButtonSearch = new JButton();
			jButtonSearch.setText(Resources.global.getString("IDSTART_SEARCH"));
			jButtonSearch.setSize(new Dimension(126, 26));
			jButtonSearch.setLocation(new Point(147, 304));
			jButtonSearch.addActionListener(this);
		}
		return jButtonSearch;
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
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setSize(new Dimension(126, 26));
			jButtonCancel.setLocation(new Point(294, 304));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}
	
	/**
	 * The text arrives already lower-cased, and each form name is lower-cased too, so "tax"
	 * matches a name such as "Income TAX Form". With no forms loaded it returns before clearing,
	 * leaving the table as it was.
	 */
	private void searchByTitle(String text)
	{
		if (listForms.size() == 0)
		{
			return;
		}
		
		searchForms.clear();
		
		for (int i = 0; i < listForms.size(); i++)
		{
			// The list holds Reportable; this cast requires every library entry to be a
			// ClsFormDetail.
			ClsFormDetail form = (ClsFormDetail) listForms.get(i);
			if (form._strName.toLowerCase().contains(text))	
			{
				searchForms.add(form);
			}
		}
		
		fillList();
	}

	/**
	 * Same flow as searchByTitle, but the substring test runs on the form number, so "12" matches
	 * numbers such as "A-120" or "312".
	 */
	private void searchByNumber(String text)
	{
		if (listForms.size() == 0)
		{
			return;
		}
		
		searchForms.clear();
		
		for (int i = 0; i < listForms.size(); i++)
		{
			ClsFormDetail form = (ClsFormDetail) listForms.get(i);
			if (form._strNumber.toLowerCase().contains(text))	
			{
				searchForms.add(form);
			}
		}
		
		fillList();
	}
	
	private void fillList()
	{
		// A new model wraps the current hits on every search; the header order must match the
		// columns GenericTableModel takes from each Reportable.
		jTableModel = new GenericTableModel(header, searchForms);
		jTableModel.allowsEdit(true);
		// Passed 1, so together with allowsEdit(true) editing is set to begin at the second column
		// rather than the first.
		jTableModel.setColumnEditableStart(1);
		jTableModel.lstReportable = searchForms;
		jTable.setModel(jTableModel);
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == jButtonSearch) {
			// Lower-casing once here lets both search methods compare against lower-cased field
			// values. Empty text does nothing, so the previous results stay.
			String text = jTextFieldSearch.getText().toLowerCase();
			if (text.length() > 0)
			{
				if (jRadioButtonFormTitle.isSelected())
				{
					searchByTitle(text);
				}
				else
				{
					searchByNumber(text);
				}
			}
		}
		else if (e.getSource() == jButtonCancel)
		{
			// Only hides the window; the loaded forms and the last results remain for the next
			// time it is shown.
			this.setVisible(false);
		}
	}

	/**
	 * This method initializes jRadioButtonFormTitle
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton()
	{
		if (jRadioButtonFormTitle == null)
		{
			jRadioButtonFormTitle = new JRadioButton();
			jRadioButtonFormTitle.setBounds(new Rectangle(9, 19, 83, 21));
			jRadioButtonFormTitle.setText(Resources.global.getString("FORM_SEARCH_OPTIONS_SEARCH_BY_FORM_TITLE"));
		}
		return jRadioButtonFormTitle;
	}

	/**
	 * This method initializes jRadioButtonFormNumber
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton1()
	{
		if (jRadioButtonFormNumber == null)
		{
			jRadioButtonFormNumber = new JRadioButton();
			jRadioButtonFormNumber.setBounds(new Rectangle(103, 19, 104, 21));
			jRadioButtonFormNumber.setText(Resources.global.getString("FORM_SEARCH_OPTIONS_SEARCH_BY_FORM_NUMBER"));
		}
		return jRadioButtonFormNumber;
	}
}
