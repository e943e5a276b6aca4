/*
 * Shows a modal Swing dialog where a clause is entered as a level, a category, a title and free
 * text, and on success fills the public level, category and oTitle objects from them. The
 * five-argument constructor builds a new-clause form with combo boxes for level, category and
 * location. The nine-argument constructor builds an edit form whose level is a fixed label and
 * whose category and title are prefilled text fields. Level combo changes and both buttons all
 * arrive at actionPerformed, which either refills the dependent combos or runs the duplicate-title
 * check and createNewClause before hiding the dialog. Existing categories and titles are read from
 * the ClsLevel objects in the ZFO clause list.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.ComboFormRendererItem;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCategories;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLevel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsTitle;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsClauseStatus;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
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
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class FormNewClause extends JDialog implements ActionListener {
	

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JLabel jTextFieldLevel = null;
	private JLabel jLabel1 = null;
	private JTextField jTextFieldCategory = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private JTextField jTextFieldTitle = null;
	private JScrollPane jScrollPane = null;
	public JTextArea jTextAreaClause = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	/**
	 * Set to true when OK is pressed or when saving is confirmed on close; createNewClause shows
	 * its validation messages only while this is true.
	 */
	public boolean _isOK = false;
	/**
	 * level, category and oTitle are filled in by createNewClause: the title is added to the
	 * category and the category to the level.
	 */
	public ClsLevel level = new ClsLevel();
	public ClsCategories category = new ClsCategories();
	public ClsTitle oTitle = new ClsTitle();
	/**
	 * Chosen by the edit constructor; it picks the dialog title and decides whether the fields are
	 * prefilled from _level, _category, _title and _clause.
	 */
	public boolean _editMode = false;
	public boolean _IsOnline = false;
	/**
	 * Clause statuses offered as levels; the new-clause constructor replaces this list with its
	 * filtered copy.
	 */
	private ArrayList<Reportable> _levels = new ArrayList<Reportable> ();
	/**
	 * ClsLevel objects whose categories and titles feed the category combo and the duplicate-title
	 * check.
	 */
	private ArrayList<Reportable> _zfoClauses = new ArrayList<Reportable>();
	/**
	 * Values passed to the edit constructor; _title is also the original title that
	 * checkIsTitleUniq lets through unchanged.
	 */
	String _level;
	String _category;
	String _title;
	String _clause;
	Frame _frameOwner = null;
	private JComboBox jComboBoxLevel = null;
	private JComboBox jComboBoxCategory = null;
	/**
	 * True only for the new-clause constructor; it chooses combo boxes over label and text fields
	 * in the layout and in every read of the level and category.
	 */
	private boolean EditNew = false;
	private JLabel jLabel5 = null;
	private JComboBox jComboBoxLoc = null;
	private ArrayList<clsLocations> oLoc = null;
	/**
	 * Set by any edit to the clause text area; Cancel uses it to decide whether to offer saving.
	 */
	private boolean _isChanged = false;
	private FormClauseEditor.myComboFormRendererItem comboCategoryRenderer = new FormClauseEditor.myComboFormRendererItem();
	private JPanel jPanel = null;
	private JLabel jLabelBroker = null;
	private JLabel JLabelOffice = null;
	private JLabel jLabelAgent = null;
	private JPopupMenu clipboardMenu = null;
	private ArrayList<ClsTitle> _titleList	= null;
	/**
	 * Static, so it is shared by every instance of the dialog; Cancel sets it and each
	 * actionPerformed call clears it first.
	 */
	private static boolean isCancel = false;
	

	public FormNewClause(Frame owner, boolean IsOnline, ArrayList<Reportable> ClausesStatusList, ArrayList<Reportable> ZFOClauses, ArrayList<clsLocations> Locations) {
		super(owner);
		_frameOwner = owner;
		_IsOnline = IsOnline;
		_levels = ClausesStatusList;
		_zfoClauses = ZFOClauses;
		oLoc = Locations;
		// Must be set before initialize, because getJContentPane reads it to choose which widgets
		// to build.
		EditNew = true;
		initialize();
		// Makes Enter press Save and exit.
		getRootPane().setDefaultButton(jButtonOK);
		ArrayList<Reportable> tmpLevels = new ArrayList<Reportable>();
		String strTemp = "";
		// Collects the first status named memberclause, then locationclause, then globalclause, so
		// the combo lists them in that order; for example, an input of globalclause, memberclause,
		// libraryclause yields memberclause, globalclause.
		for (int j = 0; j < 3; j++) {
			if (j == 0)
				strTemp = "memberclause";
			else if (j == 2)
				strTemp = "globalclause";
			else if (j == 1)
				strTemp = "locationclause";
			else if (j == 3)
				strTemp = "libraryclause";
			
			for (int i = 0; i < _levels.size(); i++) {
				clsClauseStatus level1 = (clsClauseStatus) _levels.get(i);
				if ((level1._strName.trim()).equalsIgnoreCase(strTemp)) {
					tmpLevels.add(level1);
					// Stops at the first match, so each level name is taken at most once even if
					// the list repeats it.
					if (j < 3)
						break;
				}
			}
		}
		// With no matching status at all, a built-in member-level status is offered so the combo
		// is never empty.
		if (!(tmpLevels.size() > 0)) {
			clsClauseStatus level1 = new clsClauseStatus();
			level1._strClass = "support";
			level1._strDescription = "Member Level Clause";
			level1._strName = "memberclause";
			level1._strStatusId = "b2a42e70-0a3e-4882-ba9d-0fc529e5c3e7";
			tmpLevels.add(level1);
		}
		_levels = tmpLevels;
		DefaultComboBoxModel model = new DefaultComboBoxModel( _levels.toArray());
		comboCategoryRenderer.selectedAllInFormClauses = true;
		jComboBoxLevel.setRenderer(comboCategoryRenderer);
		jComboBoxLevel.setModel(model);
		// Selecting an item fires the combo's action event, so actionPerformed fills the category
		// list for the first level straight away.
		if (jComboBoxLevel.getItemCount() > 0)
			jComboBoxLevel.setSelectedIndex(0);
 		}
	
	public FormNewClause(Frame owner, String level, String category, String title, String clause, boolean editMode, boolean IsOnline, ArrayList<Reportable> ClausesStatusList, ArrayList<Reportable> ZFOClauses) {
		super(owner);
		_editMode = editMode;
		_level = level;
		_category = category;
		_title = title;
		_clause = clause;
		_IsOnline = IsOnline;
		_levels = ClausesStatusList;
		_zfoClauses = ZFOClauses;
		initialize();
}


	/**
	 * Fixed-size modal window; the title text depends on _editMode.
	 */
	private void initialize() {
		this.setSize(495, 440);
		this.setResizable(false);
		this.setModal(true);
		if (!_editMode) {
			this.setTitle(Resources.global.getString("NEW_CLAUSE_TITLE"));
		} else {
			this.setTitle(Resources.global.getString("EDIT_CLAUSE_TITLE"));
		}
		this.setContentPane(getJContentPane());
	}

	/**
	 * Uses a null layout with absolute bounds. The level, category and location widgets differ by
	 * mode, while the title field, clause area, buttons and legend panel are shared by both.
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel5 = new JLabel();
			jLabel5.setBounds(new Rectangle(196, 58, 57, 16));
			jLabel5.setText(Resources.global.getString("LOCATION"));
			jLabel5.setVisible(false);
			jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(15, 196, 60, 16));
			jLabel3.setText(Resources.global.getString("CLAUSE"));
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(15, 151, 44, 16));
			jLabel2.setText(Resources.global.getString("TITLE"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(15, 101, 95, 16));
			jLabel1.setText(Resources.global.getString("CATEGORY"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(15, 57, 45, 16));
			jLabel.setText(Resources.global.getString("LEVEL"));
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(jLabel2, null);
			jContentPane.add(jLabel3, null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			
			if (EditNew) {
					jContentPane.add(getJComboBoxLevel2(), null);
					jContentPane.add(getJComboBoxCategory(), null);
					jContentPane.add(getJTextFieldTitle(), null);
					jContentPane.add(jLabel5, null);
					jContentPane.add(getJComboBoxLoc(), null);
					jContentPane.add(getJPanel(), null);
				
			} else {
				jContentPane.add(getJTextFieldLevel(), null);
				jContentPane.add(getJTextFieldCategory(), null);
				jContentPane.add(getJTextFieldTitle(), null);
				jContentPane.add(getJPanel(), null);
			}

		}
		return jContentPane;
	}

  

	/**
	 * In edit mode, turns the internal level name into its localized caption and icon. Any name
	 * other than global, member or location is shown as a library clause with no icon; outside
	 * edit mode the label is left blank.
	 */
	private JLabel getJTextFieldLevel() {
		if (jTextFieldLevel == null) {
			jTextFieldLevel = new JLabel();
			ImageIcon icon = null;
			if (_editMode) {
				String pet = Resources.global.getString("LIBRARY_CLAUSE");
				if (_level.equalsIgnoreCase("globalclause")){
					pet = Resources.global.getString("BROKER_CLAUSE");
					icon = new ImageIcon(getClass().getResource("/images/broker_cl.png"));
				} else if (_level.equalsIgnoreCase("memberclause")) {
					pet = Resources.global.getString("AGENT_CLAUSE");
					icon = new ImageIcon(getClass().getResource("/images/agent_cl.png"));
				} else if (_level.equalsIgnoreCase("locationclause")){
					pet = Resources.global.getString("OFFICE_CLAUSE");
					icon = new ImageIcon(getClass().getResource("/images/office_cl.png"));
				}
				jTextFieldLevel.setText(pet);
				jTextFieldLevel.setIcon(icon);
			}
			jTextFieldLevel.setBounds(new Rectangle(14, 78, 173, 18));
			jTextFieldLevel.setBorder(BorderFactory.createLineBorder(new Color(51, 51, 51)));
			}
		return jTextFieldLevel;
	}

	private JTextField getJTextFieldCategory() {
		if (jTextFieldCategory == null) {
			jTextFieldCategory = new JTextField();
			if (_editMode) {
				jTextFieldCategory.setText(_category);
			}
			jTextFieldCategory.setBounds(new Rectangle(14, 122, 462, 25));
			addPopUpMenu(jTextFieldCategory);
		}
		return jTextFieldCategory;
	}

	private JTextField getJTextFieldTitle() {
		if (jTextFieldTitle == null) {
			jTextFieldTitle = new JTextField();
			if (_editMode) {
				jTextFieldTitle.setText(_title);
			}
			jTextFieldTitle.setBounds(new Rectangle(14, 172, 462, 20));
			addPopUpMenu(jTextFieldTitle);
		}
		return jTextFieldTitle;
	}
	
	

	
	/**
	 * Returns true when saving must stop. That happens when the title already exists in the chosen
	 * category, in which case the title is restored to its original value in edit mode or cleared
	 * in new mode. It also happens when the category is still the select-from-existing
	 * placeholder. While isCancel is set it reports no problem.
	 */
	private boolean checkuniq() {
		if(isCancel) {
			return false;
		}
		boolean nRet = false;
		if (checkIsTitleUniq()) {
			String tmpTitleName = jTextFieldTitle.getText();
			String ss = MessageFormat.format(Resources.global.getString("CATEGORY_TITLE_EXIST"), tmpTitleName);
			JOptionPane.showMessageDialog(_frameOwner, ss);
			nRet = true;
			if(!EditNew) {
				jTextFieldTitle.setText(_title);
			} else {
				jTextFieldTitle.setText("");
			}
		} else {
			String strCat = getCategoryName();
			if (strCat != null && strCat.length() > 0 && strCat.equalsIgnoreCase(Resources.global.getString("SELECT_FROM_EXISTING"))){
				jTextFieldTitle.setText("");
				JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("SELECT_CATEGORY_FIRST"));
				nRet = true;
			}
		}
		
		return nRet;
	}
	
	
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(14, 216, 462, 143));
			jScrollPane.setViewportView(getJTextAreaClause());
		}
		return jScrollPane;
	}

	private JTextArea getJTextAreaClause() {
		if (jTextAreaClause == null) {
			jTextAreaClause = new JTextArea();
			jTextAreaClause.setLineWrap(true);
			if (_editMode) {
				jTextAreaClause.setText(_clause);
			}
			// Added after the initial setText, so the prefilled clause text does not count as a
			// change.
			jTextAreaClause.getDocument().addDocumentListener(new DocumentListener(){
				 public void changedUpdate(DocumentEvent e) {
					 _isChanged = true;
			 }
			  public void removeUpdate(DocumentEvent e) {
				  _isChanged = true;
			  }
			  public void insertUpdate(DocumentEvent e) {
				  _isChanged  = true;
			  }
			 });
			addPopUpMenu(jTextAreaClause);
		}
		return jTextAreaClause;
	}

	/**
	 * OK and Cancel both report to this dialog's actionPerformed, which tells them apart by event
	 * source.
	 */
	private JButton getJButton() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setBounds(new Rectangle(101, 371, 123, 20));
			jButtonOK.setText(Resources.global.getString("IDSAVE_EXIT"));
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	private JButton getJButton1() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(234, 371, 123, 20));
			jButtonCancel.setText(Resources.global.getString("IDCLOSE"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * Copies the form into level, category and oTitle and returns false at the first empty or
	 * placeholder value. In new mode the level comes from the selected status, whose name also
	 * sets the parent node: memberclause gives member, globalclause gives primary and
	 * locationclause gives additional.
	 */
	private boolean createNewClause() {
			String levelName = "";
			if (EditNew){
				clsClauseStatus ost =(clsClauseStatus)jComboBoxLevel.getSelectedItem();
				levelName = ost._strName;
				level._strDescription = ost._strDescription;
				level._strStatusClass = ost._strClass;
				level._strStatusId = ost._strStatusId;
				level._strStatusName = ost._strName;
				if (level._strStatusName.equalsIgnoreCase("memberclause")) 
					level._strParentNode = "member";
				if (level._strStatusName.equalsIgnoreCase("globalclause"))
					level._strParentNode = "primary";
				if (level._strStatusName.equalsIgnoreCase("locationclause"))
					level._strParentNode = "additional";
			} else {
				// In edit mode the label holds the localized caption, which the branches below map
				// back to an internal name.
				levelName = jTextFieldLevel.getText();
			}
			levelName = levelName.trim();
			if (levelName == null || levelName.length() == 0) {
				if (_isOK)
					JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("LEVEL_NOT_EMPTY"));
				return false;
			} else {
				// For example, a label reading the AGENT_CLAUSE caption becomes memberclause; a
				// name that matches no caption is kept as it is.
				if (levelName.equalsIgnoreCase(Resources.global.getString("AGENT_CLAUSE"))){
					levelName = "memberclause";
				} else if (levelName.equalsIgnoreCase(Resources.global.getString("OFFICE_CLAUSE"))) {
					levelName = "locationclause";
				} else if (levelName.equalsIgnoreCase(Resources.global.getString("BROKER_CLAUSE"))){
					levelName = "globalclause";
				} else if (levelName.equalsIgnoreCase(Resources.global.getString("LIBRARY_CLAUSE"))){
					levelName = "libraryclause";
				}
				level._strStatusName = levelName;
				if (levelName.equalsIgnoreCase("locationclause") && EditNew) {
					clsLocations tmpLoc = null;
					// An empty location combo returns null here; the resulting exception is
					// swallowed, and the null check below then reports the missing location.
					try {
						tmpLoc = (clsLocations) jComboBoxLoc.getSelectedItem();
						level._strLocationId = tmpLoc._locationId;
					} catch (Exception ex) {

					}
					// The placeholder entry added in actionPerformed counts as no location chosen.
					if (tmpLoc == null || tmpLoc._name == null || tmpLoc._name.equalsIgnoreCase(Resources.global.getString("SELECT_FROM_EXISTING_LOCATION"))) {
							if (_isOK)
								JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("LOCATION_NOT_EMPTY"));
							return false;
					} 
				}
				if (EditNew) {
					// A name typed into the editable combo that is not in its list comes back as a
					// String, so the cast fails. The catch then stores the level and the typed
					// text on the current category object instead.
					try {
						category = (ClsCategories) jComboBoxCategory.getSelectedItem();
					} catch (Exception ex) {
						category._strLevel = levelName;
						String newSelection = (String)jComboBoxCategory.getSelectedItem();
						category._strCategory = newSelection;
					}
					if (category == null) {
						category = new ClsCategories();
						category._strLevel = levelName;
						category._strCategory = jComboBoxCategory.toString();
					}
				} else {
					category._strCategory = jTextFieldCategory.getText();
					category._strLevel = jTextFieldLevel.getText();
				}
				// Category must be non-blank and not the select-from-existing placeholder.
				if (category._strCategory == null || category._strCategory.trim().length() == 0 || category._strCategory.equalsIgnoreCase(Resources.global.getString("SELECT_FROM_EXISTING"))) {
					if (_isOK)
						JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("CATEGORY_NOT_EMPTY"));
					return false;
				}
				else {
					oTitle._strLevel = levelName;
					if (EditNew){
						if (jComboBoxCategory.getSelectedItem() == null) {
							JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("CATEGORY_NOT_EMPTY"));
							return false;
						}
						// The title records the category as the combo's displayed text, whether it
						// is a typed String or a ClsCategories.
						oTitle._strCategory = jComboBoxCategory.getSelectedItem().toString();
					}	else {
						oTitle._strCategory = jTextFieldCategory.getText();
					}
					oTitle._strTitle = jTextFieldTitle.getText();
					if (oTitle._strTitle == null || oTitle._strTitle.trim().length() == 0 || oTitle._strTitle.equalsIgnoreCase(Resources.global.getString("SELECT_FROM_EXISTING"))) {
						if (_isOK)
							JOptionPane.showMessageDialog(_frameOwner, Resources.global.getString("TITLE_NOT_EMPTY"));
						return false;
					}
					else {
					// Links the results title → category → level, and defaults a blank version to
					// "0".
					oTitle._strText = jTextAreaClause.getText();
					category.Titles.add(oTitle);
					level.Categories.add(category);
					if (level._strVersion.trim().length() == 0)
						level._strVersion = "0";
					return true;
					}
				}
			}
			
	}

	/**
	 * Resolves the current level to an internal name and returns the first ZFO ClsLevel with that
	 * status name. If none matches, it builds an empty ClsLevel from the selected status. It
	 * returns null when there are no levels.
	 */
	private ClsLevel getSelectedLevel(){
		ClsLevel nRet = null;
		String SelectedLevel = null;
		clsClauseStatus ost = null;
		if (_levels!= null && _levels.size() > 0) {
			if (EditNew) {
				if (jComboBoxLevel != null) {
					ost = (clsClauseStatus) jComboBoxLevel.getSelectedItem();
					SelectedLevel = ost._strName;
				}
			} else {
				SelectedLevel = jTextFieldLevel.getText();
				if (SelectedLevel.equalsIgnoreCase(Resources.global.getString("AGENT_CLAUSE"))) {
					SelectedLevel = "memberclause";
				} else if (SelectedLevel.equalsIgnoreCase(Resources.global.getString("OFFICE_CLAUSE"))){
					SelectedLevel = "locationclause";
				} else if (SelectedLevel.equalsIgnoreCase(Resources.global.getString("BROKER_CLAUSE"))) {
					SelectedLevel = "globalclause";
				} else if (SelectedLevel.equalsIgnoreCase(Resources.global.getString("LIBRARY_CLAUSE"))) {
					SelectedLevel = "libraryclause";
				}
			}
			ClsLevel level = null;
			boolean isFound = false;
			// After the loop, level holds the last item examined even when nothing matched, which
			// is why isFound is checked.
			for (int i = 0; i <  _zfoClauses.size(); i++) {
				level = (ClsLevel) _zfoClauses.get(i);
				if (level._strStatusName.equalsIgnoreCase(SelectedLevel)) {
					isFound = true;
					break;
				}
			}
			// A newly built level has no categories, so the category combo is emptied for it.
			if (level == null || !isFound) {
				level = new ClsLevel();
				level._strStatusId = ost._strStatusId;
				level._strStatusName = ost._strName;
				level._strStatusClass = ost._strClass;
				level._strDescription = ost._strDescription;
			}
			nRet = level;
		}

		return nRet;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		isCancel = false;
		if (e.getActionCommand().compareTo("comboBoxChanged") == 0 && e.getSource() == jComboBoxLevel) {
			ArrayList<ClsCategories> categories = new ArrayList<ClsCategories>();
			ClsLevel level = getSelectedLevel();
			if (level != null) {
				ClsCategories category;
				String SelectedLevel = level._strStatusName;
					if (EditNew){
						// Only the location level shows the location picker, and only when
						// locations were supplied; a select-from-existing-location placeholder is
						// put at index 0.
						if (level._strStatusName.equalsIgnoreCase("locationclause")) {
							if (oLoc != null && oLoc.size() > 0) {
								ArrayList<clsLocations> tmpLoc = new ArrayList<clsLocations>();
								clsLocations loc;
								for (int i = 0; i < oLoc.size(); i++) {
									loc = oLoc.get(i);
									tmpLoc.add(loc);
								}
								if (tmpLoc.size() > 0) {
									loc = new clsLocations();
									loc._name = Resources.global.getString("SELECT_FROM_EXISTING_LOCATION");
									tmpLoc.add(0, loc);
									jComboBoxLoc.setModel(new DefaultComboBoxModel(tmpLoc.toArray()) );
									jComboBoxLoc.setSelectedIndex(0);
									jLabel5.setVisible(true);
									jComboBoxLoc.setVisible(true);
								}
							}
						} else {
							jComboBoxLoc.setVisible(false);
							jLabel5.setVisible(false);
						}
				}
				// Offers the level's existing categories after a select-from-existing placeholder
				// at index 0; a level with no categories gets an empty model.
				for (int i = 0; i < level.Categories.size(); i++) {
					category = level.Categories.get(i);
					categories.add(category);
				}
				if (categories.size() > 0) {
					category = new ClsCategories();
					category._strCategory = Resources.global.getString("SELECT_FROM_EXISTING");
					category._strLevel = SelectedLevel;
					categories.add(0, category);
					jComboBoxCategory.setModel(new DefaultComboBoxModel(categories.toArray()));
					jComboBoxCategory.setSelectedIndex(0);
				} else {
					jComboBoxCategory.setModel(new DefaultComboBoxModel());
				}
			}
		}
		// Hides the dialog only after the uniqueness check passes and createNewClause succeeds;
		// otherwise the dialog stays open for correction.
		if (e.getSource() == jButtonOK) {
			_isOK = true;
			if (!checkuniq()) {
				if (createNewClause()) {
					setVisible(false);
				}
			}
		} else if (e.getSource() == jButtonCancel) {
			isCancel = true;
			_isOK = false;
			// Only edits to the clause text count as changes; editing the title or category alone
			// closes without asking.
			if (!_isChanged) {
				setVisible(false);
			} else {
				// A changed clause whose title already exists is discarded without a prompt,
				// leaving _isOK false.
				if (checkIsTitleUniq()) {
					setVisible(false);
				} else {
					// Answering yes saves with messages shown and stays open if validation fails;
					// answering no closes without saving.
					if (JOptionPane.showConfirmDialog(_frameOwner, Resources.global.getString("DO_YOU_WANT_SAVE_CHANGES"), "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						_isOK = true;
						if (!createNewClause() ) {

						} 
						else {
							setVisible(false);
						}
					} else {
						setVisible(false);
					}
				}
			}

			
		}
	}

	@SuppressWarnings("unchecked")
	private JComboBox getJComboBoxLevel2() {
		// Registers this dialog as listener so level changes refill the category and location
		// combos.
		if (jComboBoxLevel == null) {
			new ComboFormRendererItem();
			jComboBoxLevel = new JComboBox();
			jComboBoxLevel.setBounds(new Rectangle(14, 78, 173, 18));
			jComboBoxLevel.setBackground(SystemColor.controlLtHighlight);
			 jComboBoxLevel.addActionListener(this);
		}
		return jComboBoxLevel;
	}

	/**
	 * Editable so a new category name can be typed; the clipboard menu is attached to the combo's
	 * text editor component.
	 */
	private JComboBox getJComboBoxCategory() {
		if (jComboBoxCategory == null) {
			jComboBoxCategory = new JComboBox();
			jComboBoxCategory.setBounds(new Rectangle(14, 122, 462, 25));
			jComboBoxCategory.addActionListener(this);
			jComboBoxCategory.setEditable(true);
			addPopUpMenu((JTextComponent)jComboBoxCategory.getEditor().getEditorComponent());
		}
		return jComboBoxCategory;
	}

	/**
	 * Hidden until the location level is chosen in actionPerformed.
	 */
	private JComboBox getJComboBoxLoc() {
		if (jComboBoxLoc == null) {
			jComboBoxLoc = new JComboBox();
			jComboBoxLoc.setBounds(new Rectangle(196, 78, 279, 21));
			ComboFormRendererItem renderer = new ComboFormRendererItem();
			jComboBoxLoc.setRenderer(renderer);
			jComboBoxLoc.setVisible(false);
		}
		return jComboBoxLoc;
	}

	/**
	 * Legend with one icon and caption for each of the broker, office and agent clause kinds, laid
	 * out left to right.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jLabelAgent = new JLabel();
			jLabelAgent.setBounds(new Rectangle(7, 18, 70, 22));
			jLabelAgent.setText(Resources.global.getString("LEGEND_AGENT_CLAUSE"));
			jLabelAgent.setIcon(new ImageIcon(getClass().getResource("/images/agent_cl.png")));
			JLabelOffice = new JLabel();
			JLabelOffice.setBounds(new Rectangle(84, 18, 70, 21));
			JLabelOffice.setText(Resources.global.getString("LEGEND_OFFICE_CLAUSE"));
			JLabelOffice.setIcon(new ImageIcon(getClass().getResource("/images/office_cl.png")));
			jLabelBroker = new JLabel();
			jLabelBroker.setBounds(new Rectangle(162, 18, 70, 20));
			jLabelBroker.setText(Resources.global.getString("LEGEND_BROKER_CLAUSE"));
			jLabelBroker.setIcon(new ImageIcon(getClass().getResource("/images/broker_cl.png")));
			jPanel = new JPanel();
			jPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 27, 0));
			jPanel.setBounds(new Rectangle(180, 3, 301, 46));
			jPanel.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("LEGENDS"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			jPanel.add(jLabelBroker, null);
			jPanel.add(JLabelOffice, null);
			jPanel.add(jLabelAgent, null);
		}
		return jPanel;
	}

	/**
	 * Shows a fresh clipboard menu on the popup trigger or the right button, on both press and
	 * release; the component takes focus first so the menu works on it.
	 */
	private void addPopUpMenu(final JTextComponent tmpComp) {
		tmpComp.addMouseListener(new java.awt.event.MouseAdapter() {

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(java.awt.event.MouseEvent evt) {
				tmpComp.grabFocus();
				if (evt.isPopupTrigger() || evt.getButton() == MouseEvent.BUTTON3) {
					clipboardMenu = new JBaseFieldPopUpMenu(tmpComp, true).getClipBoardMenu();
					clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());

				}
			}

		});
	}
	
	/**
	 * In new mode reads the combo's editor text, so a typed but uncommitted name is seen; it is
	 * trimmed there but not in edit mode.
	 */
	private String getCategoryName() {
		String strCat = null;
		if (EditNew) {
			strCat = ((JTextComponent) jComboBoxCategory.getEditor().getEditorComponent()).getText().trim();
		} else {
			strCat = jTextFieldCategory.getText();
		}
		return strCat;
	}

	/**
	 * Fills _titleList with the titles of the first category whose name equals the current one,
	 * ignoring case. The list stays null when the name is blank, is the placeholder, or matches no
	 * category.
	 */
	private void createTitleList(){
		ClsLevel level;
		_titleList = null;
		String strCat = getCategoryName();
		if (strCat != null && strCat.length() > 0 && !strCat.equalsIgnoreCase(Resources.global.getString("SELECT_FROM_EXISTING"))){
			level = getSelectedLevel();
			if (level != null) {
				ClsCategories category;
				for (int i = 0; i < level.Categories.size(); i++) {
					category = level.Categories.get(i);
					if (strCat.equalsIgnoreCase(category._strCategory)) {
						_titleList = new ArrayList<ClsTitle>();
						for (int j = 0; j < category.Titles.size(); j++) {
							ClsTitle tmpTitle = category.Titles.get(j);
							_titleList.add(tmpTitle);
						}
						break; //Exit FOR loop
					}
				}
			}
		}
	}

	/**
	 * Returns true when the entered title already exists in the chosen category, ignoring case.
	 * For example, with existing title Late fee, typing late FEE returns true in new mode. In edit
	 * mode with _title Late fee it returns false, because keeping the original title is not a
	 * clash.
	 */
	protected boolean checkIsTitleUniq() {
		boolean nRet = false;
		String tmpTitleName = jTextFieldTitle.getText();
		createTitleList();
		if (_titleList != null && _titleList.size() > 0) {
			ClsTitle tmpTitle;
			for (int j = 0; j < _titleList.size(); j++) {
				tmpTitle = _titleList.get(j);
				if (tmpTitle._strTitle.equalsIgnoreCase(tmpTitleName)) {
					if (!EditNew) {
						if (!_title.equalsIgnoreCase(tmpTitleName)) {
							nRet = true;
						}
					} else {
						nRet = true;
					}
					// Only the first equal title is considered.
					break;
				}
			}
		}
		return nRet;
	}
}
