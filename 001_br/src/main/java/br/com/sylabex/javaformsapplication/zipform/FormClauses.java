/*
 * Modal dialog that lets the user pick a clause through three cascading combo boxes and read its
 * text. The constructor builds a fixed-position layout, then starts a background thread that shows
 * a wait form, asks a ClsClausesManager for the clause levels, fills the level combo, saves
 * through the manager and calls the clausesLoaded hook. Each combo change arrives in
 * actionPerformed: a level fills the category combo, a category fills the title combo, and a title
 * puts its text into the read-only description area. Use Clause sets _isOK before hiding, Cancel
 * only hides, and getClause returns whatever text the description area shows.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.components.FormWait;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsClausesManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;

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
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * @see JDialog
 */
public class FormClauses extends JDialog implements ActionListener
{
	private static final long	serialVersionUID		= 1L;
	private JPanel						jContentPane		= null;
	private JPanel						jPanel				= null;
	private JLabel						jLabelBroker		= null;
	private JLabel						JLabelOffice		= null;
	private JLabel						jLabelAgent			= null;
	protected JComboBox					jComboBoxLevel		= null;
	private JLabel						jLabelCategory		= null;
	protected JComboBox					jComboBoxCategory	= null;
	private JLabel						jLabelTitle			= null;
	protected JComboBox					jComboBoxTitle		= null;
	private JLabel						jLabel				= null;
	private JLabel						jLabel1				= null;
	private JButton					jButtonUseClause	= null;
	private JButton					jButtonCancel		= null;
	private JScrollPane				jScrollPane			= null;
	protected JTextArea					jTextAreaDescription	= null;
	private MainPanel					_mainPanel;
	/**
	 * Levels from the clauses manager; every element is cast to ClsLevel when read, so the list
	 * must hold only ClsLevel instances. While it is null or empty, actionPerformed ignores all
	 * combo events.
	 */
	public ArrayList<Reportable>						_levels				= new ArrayList<Reportable>();
	/**
	 * Category list shown when the level named All is picked; that branch does nothing while this
	 * list is empty.
	 */
	private ArrayList<ClsCategories>	_AllCategories		= new ArrayList<ClsCategories>();
	/**
	 * Index of the last level whose name equals Agent, ignoring case; stays -1 when none matches.
	 */
	private int							indexLevel			= -1;
	/**
	 * Renderer shared with the category combo; its selectedAllInFormClauses flag is set true for
	 * the All level and false for any other level, just before the category model is replaced.
	 */
	ComboFormRendererItem				comboCategoryRenderer	= new ComboFormRendererItem();
	/**
	 * Created on the loading thread, so it stays null until that thread reaches its first step.
	 */
	public ClsClausesManager					cm;
	/**
	 * Becomes true only when Use Clause is pressed; Cancel and closing the window leave it false.
	 */
	public boolean					_isOK					= false;

	public FormClauses(Frame owner, MainPanel mainPanel)
	{
		super(owner);
		initialize();
		// Enter triggers Use Clause; initialize must run first, because the button is created
		// while the content pane is built.
		getRootPane().setDefaultButton(jButtonUseClause);
		_mainPanel = mainPanel;

		// Copied to a final local so the anonymous thread can pass it as the wait form's owner.
		final Frame frameWait = owner;

		// Create the thread that takes care of the background process of loading the Clauses.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				FormWait fwait = new FormWait(frameWait);
				fwait.setVisible(true);
				fwait._progressPanel.start();
				try
				{
					// The manager is built from the main panel, so _mainPanel must be assigned
					// before the thread starts.
					cm = new ClsClausesManager(_mainPanel);
					loadClauses();

					// Only a non-empty result is saved, selected and reported; selecting index 0
					// fires a comboBoxChanged action event, which fills the categories and,
					// through them, the titles.
					if (_levels != null && _levels.size() > 0)
					{
						cm.save();
						jComboBoxLevel.setSelectedIndex(0);
						clausesLoaded();
					}
				}
				catch (Exception ex)
				{
					// Any failure while loading or saving shows a warning; the catch does not
					// rethrow, so the wait form below is still stopped and hidden.
					JOptionPane.showMessageDialog(FormClauses.this, Resources.global
							.getString("ERROR_ZFO_SERVICES_COMMUNICATION"), "", JOptionPane.WARNING_MESSAGE);
				}
				fwait._progressPanel.stop();
				fwait.setVisible(false);
			}
		};

		// Started after initialize, so the combos already exist when the thread fills them.
		thread.start();
	}

	/**
	 * Loads the clause levels and fills in the level combo box
	 */
	private void loadClauses()
	{
		ClsLevel level2 = new ClsLevel();
		level2._strLibraryName = "All";
		_levels.add(level2);
		// From here on _levels refers to the list returned by getZFOClauses(true), and everything
		// below reads that list.
		_levels = cm.getZFOClauses(true);

		String nLevel = "";

		// fill in the combo-box that contains the Levels
		if (_levels.size() > 0)
		{
			DefaultComboBoxModel model;

			// The model takes an array copy of the list, so later changes to _levels do not reach
			// the combo.
			model = new DefaultComboBoxModel(_levels.toArray());

			jComboBoxLevel.setModel(model);

			// The loop keeps the last match: with Agent levels at indexes 1 and 3, indexLevel ends
			// at 3.
			for (int i = 0; i < _levels.size(); i++)
			{
				ClsLevel level = (ClsLevel) _levels.get(i);
				nLevel = level._strLibraryName;

				if (nLevel.equalsIgnoreCase("Agent"))
				{
					indexLevel = i;
				}
			}
			// With no Agent level this is setSelectedIndex(-1), which clears the selection; the
			// constructor then selects index 0 anyway.
			jComboBoxLevel.setSelectedIndex(indexLevel);
		}
	}

	/**
	 * This method initializes this
	 * @return void
	 */
	private void initialize()
	{
		// The dialog is modal, so setVisible(true) blocks its caller until one of the buttons
		// hides it.
		this.setSize(509, 438);
		this.setMaximumSize(new java.awt.Dimension(509, 398));
		this.setMinimumSize(new java.awt.Dimension(509, 398));
		this.setPreferredSize(new java.awt.Dimension(509, 398));
		this.setModal(true);
		this.setTitle(Resources.global.getString("FORM_CLAUSES_TITLE"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jLabel1 = new JLabel();
			jLabel1.setBounds(new java.awt.Rectangle(15, 196, 49, 22));
			jLabel1.setText(Resources.global.getString("CLAUSE"));
			jLabel = new JLabel();
			jLabel.setText(Resources.global.getString("SELECT"));
			jLabel.setSize(new java.awt.Dimension(113, 20));
			jLabel.setLocation(new java.awt.Point(15, 11));
			jLabelTitle = new JLabel();
			jLabelTitle.setBounds(new java.awt.Rectangle(15, 135, 35, 20));
			jLabelTitle.setText(Resources.global.getString("TITLE"));
			jLabelCategory = new JLabel();
			jLabelCategory.setText(Resources.global.getString("CATEGORY"));
			jLabelCategory.setSize(new java.awt.Dimension(62, 20));
			jLabelCategory.setLocation(new java.awt.Point(15, 73));
			jContentPane = new JPanel();
			// Null layout: every child places itself with setBounds, or setLocation plus setSize,
			// so resizing the dialog moves nothing.
			jContentPane.setLayout(null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(getJComboBoxLevel(), null);
			jContentPane.add(jLabelCategory, null);
			jContentPane.add(getJComboBoxCategory(), null);
			jContentPane.add(jLabelTitle, null);
			jContentPane.add(getJComboBoxTitle(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJButtonUseClause(), null);
			jContentPane.add(getJButtonCancel(), null);
			jContentPane.add(getJScrollPane(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			jLabelAgent = new JLabel();
			jLabelAgent.setBounds(new java.awt.Rectangle(164, 19, 70, 22));
			// The three legend icons are loaded from the images folder at the classpath root; if a
			// resource is missing, getResource returns null and building the ImageIcon fails.
			jLabelAgent.setIcon(new ImageIcon(getClass().getResource("/images/agent_cl.png")));
			jLabelAgent.setText(Resources.global.getString("AGENT"));
			JLabelOffice = new JLabel();
			JLabelOffice.setBounds(new java.awt.Rectangle(86, 19, 70, 21));
			JLabelOffice.setIcon(new ImageIcon(getClass().getResource("/images/office.png")));
			JLabelOffice.setText(Resources.global.getString("OFFICE"));
			jLabelBroker = new JLabel();
			jLabelBroker.setBounds(new java.awt.Rectangle(9, 19, 70, 20));
			jLabelBroker.setIcon(new ImageIcon(getClass().getResource("/images/broker.png")));
			jLabelBroker.setText(Resources.global.getString("BROKER"));
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new java.awt.Rectangle(237, 14, 242, 51));
			jPanel.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("LEGENDS"),
					javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION,
					new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanel.add(jLabelBroker, null);
			jPanel.add(JLabelOffice, null);
			jPanel.add(jLabelAgent, null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jComboBoxLevel
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxLevel()
	{
		if (jComboBoxLevel == null)
		{
			jComboBoxLevel = new JComboBox();
			jComboBoxLevel.setLocation(new java.awt.Point(15, 37));
			jComboBoxLevel.setPreferredSize(new java.awt.Dimension(210, 25));
			jComboBoxLevel.setSize(new java.awt.Dimension(210, 25));
			// The dialog itself listens, so every selection change is routed through
			// actionPerformed.
			jComboBoxLevel.addActionListener(this);

			// The level combo gets its own renderer instance, while the category combo uses the
			// shared comboCategoryRenderer whose flag actionPerformed toggles.
			ComboFormRendererItem renderer = new ComboFormRendererItem();
			jComboBoxLevel.setRenderer(renderer);
		}
		return jComboBoxLevel;
	}

	/**
	 * This method initializes jComboBoxCategory
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxCategory()
	{
		if (jComboBoxCategory == null)
		{
			jComboBoxCategory = new JComboBox();
			jComboBoxCategory.setLocation(new java.awt.Point(15, 100));
			jComboBoxCategory.setPreferredSize(new java.awt.Dimension(463, 25));
			jComboBoxCategory.setSize(new java.awt.Dimension(463, 25));
			jComboBoxCategory.addActionListener(this);
			jComboBoxCategory.setRenderer(comboCategoryRenderer);
		}
		return jComboBoxCategory;
	}

	/**
	 * This method initializes jComboBoxTitle
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxTitle()
	{
		if (jComboBoxTitle == null)
		{
			jComboBoxTitle = new JComboBox();
			jComboBoxTitle.setLocation(new java.awt.Point(15, 159));
			jComboBoxTitle.setPreferredSize(new java.awt.Dimension(463, 25));
			jComboBoxTitle.setSize(new java.awt.Dimension(463, 25));
			// No custom renderer, so each title is shown with the default renderer.
			jComboBoxTitle.addActionListener(this);
		}
		return jComboBoxTitle;
	}

	/**
	 * This method initializes jButtonUseClause
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonUseClause()
	{
		if (jButtonUseClause == null)
		{
			jButtonUseClause = new JButton();
			jButtonUseClause.setLocation(new java.awt.Point(138, 370));
			jButtonUseClause.setText(Resources.global.getString("IDUSE_CLAUSE"));
			jButtonUseClause.setSize(new java.awt.Dimension(99, 24));
			jButtonUseClause.addActionListener(this);
		}
		return jButtonUseClause;
	}

	/**
	 * This method initializes jButtonCancel
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setLocation(new java.awt.Point(247, 370));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setSize(new java.awt.Dimension(99, 24));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jScrollPane
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane()
	{
		if (jScrollPane == null)
		{
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new java.awt.Rectangle(15, 224, 465, 136));
			jScrollPane.setViewportView(getJTextAreaDescription());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextAreaDescription
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaDescription()
	{
		if (jTextAreaDescription == null)
		{
			jTextAreaDescription = new JTextArea();
			// Read-only with line wrapping; getClause returns this text, so whatever the last
			// title selection set here is what the caller receives.
			jTextAreaDescription.setEditable(false);
			jTextAreaDescription.setPreferredSize(new java.awt.Dimension(462, 133));
			jTextAreaDescription.setLineWrap(true);
		}
		return jTextAreaDescription;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		// JComboBox fires its action events with the command comboBoxChanged, which separates
		// combo selections from the two button clicks handled in the else branch.
		if (e.getActionCommand().compareTo("comboBoxChanged") == 0)
		{

			if (e.getSource() == jComboBoxLevel)
			{
				// Nothing happens until loading has produced levels.
				if (_levels != null && _levels.size() > 0)
				{
					ClsLevel level = (ClsLevel) jComboBoxLevel.getSelectedItem();
					ArrayList<ClsCategories> categories = new ArrayList<ClsCategories>();

					String item = "";

					if (level == null)
					{
						return;
					}

					item = level._strLibraryName;
					item = item.toLowerCase();

					// level is "All", then select all categories
					if (item.equalsIgnoreCase("All"))
					{
						if (_AllCategories != null && _AllCategories.size() > 0)
						{
							for (int i = 0; i < _AllCategories.size(); i++)
							{
								ClsCategories category = _AllCategories.get(i);
								categories.add(category);
							}
							comboCategoryRenderer.selectedAllInFormClauses = true;
							jComboBoxCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
							jComboBoxCategory.setSelectedIndex(0);
						}
					}
					else
					// a particular level, then select only the categories of that level
					{
						for (int i = 0; i < level.Categories.size(); i++)
						{
							ClsCategories category = level.Categories.get(i);
							categories.add(category);
						}
						comboCategoryRenderer.selectedAllInFormClauses = false;
						jComboBoxCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
						// Index 0 is selected only when a category exists; that selection fires a
						// comboBoxChanged event that refills the titles.
						if (categories.size() > 0)
						{
							jComboBoxCategory.setSelectedIndex(0);
						}
					}
				}
			}
			else
			{
				if (e.getSource() == jComboBoxCategory)
				{
					if (_levels != null && _levels.size() > 0)
					{
						ClsCategories category = (ClsCategories) jComboBoxCategory.getSelectedItem();

						if (category != null)
						{
							ArrayList<ClsTitle> titles = new ArrayList<ClsTitle>();
							for (int i = 0; i < category.Titles.size(); i++)
							{
								ClsTitle title = category.Titles.get(i);
								titles.add(title);
							}

							// An empty category leaves the title combo with its previous model, so
							// the description from the earlier title stays visible.
							if (titles.size() > 0)
							{
								jComboBoxTitle.setModel(new DefaultComboBoxModel(titles.toArray()));
								jComboBoxTitle.setSelectedIndex(0);
							}
						}
						else
						{
							// A cleared category clears the title selection; the description keeps
							// its text because the title branch ignores a null title.
							jComboBoxTitle.setSelectedIndex(-1);
						}
					}
				}
				else
				{
					if (e.getSource() == jComboBoxTitle)
					{
						if (_levels != null && _levels.size() > 0)
						{
							ClsTitle title = (ClsTitle) jComboBoxTitle.getSelectedItem();
							if (title != null)
							{
								// This text becomes the clause that getClause returns.
								jTextAreaDescription.setText(title._strText);
							}
						}
					}
				}
			}
		}
		else
		{
			// Only Use Clause sets _isOK; both buttons merely hide the modal dialog, which lets
			// the blocked setVisible(true) call return.
			if (e.getSource() == jButtonUseClause)
			{
				_isOK = true;
				setVisible(false);
			}
			else
			{
				if (e.getSource() == jButtonCancel)
				{
					setVisible(false);
				}
			}
		}
	}

	/**
	 * Empty hook, called on the loading thread after levels load and the first level is selected;
	 * protected so a subclass can react.
	 */
	protected void clausesLoaded()
	{
	}

	/**
	 * Returns the description text, falling back to an empty string; before any title is chosen
	 * this is the area's initial text.
	 */
	public String getClause()
	{
		String description = jTextAreaDescription.getText();
		if (description != null)
		{
			return description;
		}
		return "";
	}

}
