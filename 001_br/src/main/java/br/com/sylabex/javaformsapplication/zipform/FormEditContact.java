/*
 * A Swing dialog for creating, editing, deleting and exporting a single contact. Before calling
 * showDialog, the caller sets the public fields: the state and category lists, selContact, addNew,
 * copyContact, _applyPrefill and localDatabase. showDialog fills both combos and all fields, then
 * shows the dialog. Each button press goes through actionPerformed. Saving and exporting run
 * validateEntry and then getEditedContact, which writes the form back into selContact, so
 * selContact carries the result back to the caller. The component tree is built once, through lazy
 * getter methods that initialize calls, and the fields sit at absolute positions in two
 * null-layout panels.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.fields.JBaseFieldPopUpMenu;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContacCategory;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsState;

import com.pelvaren.javaforms.util.MaskUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

/**
 * Registers itself as the ActionListener of every button and tells the buttons apart by source
 * identity; its MouseListener methods do nothing.
 */
public class FormEditContact extends JDialog implements ActionListener,
		MouseListener {
	private static final long serialVersionUID = 219191771597772296L;
	private JPanel jMainPanel = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelBottom = null;

	private JButton jButtonCancel = null;

	private JButton jButtonSaveContact = null;

	private JButton jButtonUseCopyContact = null;

	private JButton jButtonDeleteContact = null;

	private JButton jButtonExportContact = null;

	private JPanel jPanelBillingAddress = null;

	private JLabel jLabelFirstName = null;

	private JTextField jTextFielFirstName = null;

	private JLabel jLabelLastName = null;

	private JTextField jTextFielLastName = null;

	private JLabel jLabelStreet = null;

	private JTextField jTextFieldStreet = null;

	private JLabel jLabelStreet1 = null;

	private JTextField jTextFieldStreet1 = null;

	private JLabel jLabelCity = null;

	private JTextField jTextFieldCity = null;

	private JLabel jLabelState = null;

	private JComboBox jComboBoxState = null;

	private JLabel jLabelZip = null;

	private JTextField jTextFieldZip = null;

	private JLabel jLabelEmail = null;

	private JTextField jTextFieldEmail = null;

	private JPanel jPanelCCInfo = null;

	/**
	 * Supplied by the caller before showDialog. Each entry's _strState or _strShortname is matched
	 * against the contact's state, ignoring case, and the _strShortname of the selected entry is
	 * what gets stored.
	 */
	public ArrayList<clsState> _stateList = new ArrayList<clsState>();

	/**
	 * Category list supplied by the caller. showDialog copies every entry except the first into
	 * _categories1, then sorts this list and moves the empty-category entry to index 1. Its size
	 * also bounds the category search loops.
	 */
	public ArrayList<clsContacCategory> _categories = new ArrayList<clsContacCategory>();
	/**
	 * Holds the category combo's content: a placeholder at index 0, then the entries copied from
	 * _categories. Its length therefore equals _categories.size() whenever _categories is not
	 * empty.
	 */
	private ArrayList<Reportable> _categories1 = new ArrayList<Reportable>();

	private JLabel jLabelHomePhone = null;

	private JFormattedTextField jTextFieldHomePhone = null;

	private JFormattedTextField jTextFieldHomeFax = null;

	private JLabel jLabelHomeFax = null;

	private JLabel jLabelCategory = null;

	private JLabel jLabelCompanyName = null;

	private JComboBox jComboBoxCategories = null;

	private JTextField jTextFieldCompany = null;

	private JLabel jLabelBusinessPhone = null;

	private JFormattedTextField jTextFieldBusinessPhone = null;

	private JLabel jLabelBusinessfax = null;

	private JFormattedTextField jTextFieldBusinessFax = null;

	private JLabel jLabel = null;

	private JFormattedTextField jTextFieldMobilePhone = null;

	private JLabel jLabelNotes = null;

	private JTextArea jTextAreaNotes = null;

	/**
	 * Shared by both combos. showDialog first assigns the category model here and then replaces
	 * the reference with the state model; each combo keeps the model it was given.
	 */
	private DefaultComboBoxModel model = null;

	private JScrollPane jScrollPane = null;

	private JLabel jLabelWebPage = null;

	private JTextField jTextFieldWebPage = null;

	private JLabel jLabel1 = null;

	/**
	 * Serves as both input and result. showDialog loads the fields from it, and getEditedContact
	 * writes the edited values back, creating a contact when it is null. Cancel without saving
	 * sets it to null, and Delete sets its markForDelete flag.
	 */
	public clsContact selContact = null;

	/**
	 * True while a new contact is being created; it disables Delete and allows the copy button to
	 * be enabled.
	 */
	public boolean addNew = false;

	/**
	 * During the duplicate check in validateEntry, entries are cast to clsContact; when this is
	 * null the check is skipped.
	 */
	public ArrayList<Reportable> localDatabase = null; // contacts database

	/**
	 * MaskFormatter pattern: # accepts one digit and * accepts any character, so the (###)###-####
	 * layout has ten digit positions, followed by six free positions.
	 */
	private String _mask = "(###)###-####******";
	/**
	 * Pattern passed to MaskUtil.removeMask to get the bare phone text when phone fields are
	 * validated or compared.
	 */
	private String _maskRemove = "'('NNN')'NNN'-'NNNNXXXXXX";

	private JLabel jLabelSufPref = null;

	private JTextField jTextFieldSuffPref = null;

	private JLabel jLabelMiddleName = null;

	private JTextField jTextFieldMiddleName = null;

	private JLabel jLabelSufPref1 = null;

	private JTextField jTextFieldSuffPref1 = null;

	/**
	 * Source of the values used by applyPrefill. When it is null, the copy button stays disabled
	 * and applyPrefill does nothing.
	 */
	public clsContact copyContact = null;
	private JPopupMenu clipboardMenu = null;// Menu to copy/ paste text from
											// Clipboard
	private boolean _isChanged = false;

	/**
	 * When true, showDialog copies copyContact into the fields after loading selContact, so the
	 * copied values overwrite the loaded ones and the copy button stays disabled.
	 */
	public boolean _applyPrefill = false;

	/**
	 * This is the default constructor
	 */

	public FormEditContact() {
		// Unlike the three-argument constructor, this dialog is not modal, not packed and not
		// centred; initialize still builds the full layout.
		super();
		initialize();
	}

	/**
	 * Creates a dialog that is modal to owner, so setVisible(true) in showDialog blocks until the
	 * dialog is hidden. pack applies the preferred size set in initialize, and the null argument
	 * centres the dialog on the screen.
	 */
	public FormEditContact(Frame owner, String title, TableModel tm) {
		super(owner, title, true);
		initialize();
		pack();
		setLocationRelativeTo(null);
	}

	/**
	 * Removes parentheses, hyphens, dots and spaces, so the masked field receives bare text; for
	 * example, "(555) 123-4567" becomes "5551234567". The value must not be null, since
	 * String.replace is called on it.
	 */
	private String parsePhone(String propValue) {
		String nRet = propValue;
		propValue = propValue.replace("(", "");
		propValue = propValue.replace(")", "");
		propValue = propValue.replace("-", "");
		propValue = propValue.replace(".", "");
		propValue = propValue.replace(" ", "");
		nRet = propValue;
		return nRet;
	}

	/**
	 * Moves the first category whose name equals catName, ignoring case, to index pos; for
	 * example, [A, B, Empty, C] with pos 1 becomes [A, Empty, B, C]. When nothing matches, the
	 * list is unchanged. After the removal, pos must not exceed the list size, or add throws
	 * IndexOutOfBoundsException.
	 */
	private void redesignCategory(String catName, int pos) {
		clsContacCategory contCat = null;
		for (int i = 0; i < _categories.size(); i++) {
			contCat = _categories.get(i);
			if (contCat._strCategory.equalsIgnoreCase(catName)) {
				_categories.remove(i);
				_categories.add(pos, contCat);
				break;
			}
		}

	}

	/*
	 * show dialog with contact's datas
	 */

	public void showDialog() {
		// _categories1 is built before the sort: it takes the entries from index 1 onward in their
		// current order. The sort and redesignCategory below therefore reorder _categories only,
		// not the combo content.
		if (_categories != null) {
			if (_categories1 == null)
				_categories1 = new ArrayList<Reportable>();
			_categories1.clear();
			for (int i = 1; i < _categories.size(); i++)
				_categories1.add(_categories.get(i));
			// Orders by _strCategory using String.compareTo, which is case-sensitive, so names
			// starting with a lowercase letter sort after those starting with an uppercase letter.
			Collections.sort(_categories, new Comparator<clsContacCategory>() {
				public int compare(clsContacCategory o1, clsContacCategory o2) {

					return o1._strCategory.compareTo(o2._strCategory);
				}
			});

			// Puts the empty-category entry at index 1 of _categories, right after the first
			// entry.
			redesignCategory(Resources.global.getString("EMPTY_CATEGORY"), 1);
			clsContacCategory cat = new clsContacCategory();
			cat._strCategory = Resources.global
					.getString("SELECT_FROM_EXISTING");
			// The placeholder at index 0 is selected by default; getEditedContact turns it back
			// into an empty category.
			_categories1.add(0, cat);
			model = new DefaultComboBoxModel(_categories1.toArray());
			jComboBoxCategories.setModel(model);
			jComboBoxCategories.setSelectedIndex(0);
		}
		// A DefaultComboBoxModel built from a non-empty array selects its first item, so some
		// state stays selected even when the contact's state is not found below.
		if (_stateList != null) {
			model = new DefaultComboBoxModel(_stateList.toArray());
			jComboBoxState.setModel(model);
		}
		// Delete needs an existing contact. The copy button is offered only for a new contact when
		// a copy exists and no automatic prefill is requested.
		jButtonDeleteContact.setEnabled(!addNew);
		if (addNew && !_applyPrefill)
			jButtonUseCopyContact.setEnabled(copyContact != null);
		else
			jButtonUseCopyContact.setEnabled(false);
		if (selContact != null) {
			jTextFielFirstName.setText(selContact._strFirstName);
			jTextFieldMiddleName.setText(selContact._strMiddleName);
			jTextFielLastName.setText(selContact._strLastName);
			jTextFieldCompany.setText(selContact._strCompanyName);
			jTextFieldEmail.setText(selContact._strEmail);
			jTextFieldStreet.setText(selContact._strAddress1);
			jTextFieldStreet1.setText(selContact._strAddress2);
			jTextFieldCity.setText(selContact._strCity);
			jTextFieldZip.setText(selContact._strZipCode);
			jTextFieldWebPage.setText(selContact._strWebPage);
			// Phone values are stripped of punctuation so that the mask formatter can lay out the
			// digits itself.
			jTextFieldHomePhone.setText(parsePhone(selContact._strHomePhone));
			jTextFieldHomeFax.setText(parsePhone(selContact._strHomeFax));
			jTextFieldBusinessPhone.setText(parsePhone(selContact._strBusinessPhone));
			jTextFieldBusinessFax.setText(parsePhone(selContact._strBusinessFax));
			jTextFieldMobilePhone.setText(parsePhone(selContact._strMobilePhone));
			jTextFieldSuffPref.setText(selContact._strSuffix);
			jTextFieldSuffPref1.setText(selContact._strPrefix);
			// Stored notes use CRLF line breaks, which getEditedContact writes back; the text area
			// is given LF only.
			jTextAreaNotes.setText(selContact._strNotes.replace("\r\n", "\n"));
			// nsel counts positions in _stateList, which are also the indices in the state combo's
			// model.
			int nsel = 0;
			if (_stateList != null) {
				for (clsState tmState : _stateList) {
					if (tmState._strState
							.equalsIgnoreCase(selContact._strState)
							|| tmState._strShortname
									.equalsIgnoreCase(selContact._strState)) {
						jComboBoxState.setSelectedIndex(nsel);
						break;
					}
					nsel++;
				}
			}
			nsel = 0;
			// Selects the combo entry whose text matches the contact's category, ignoring case; a
			// blank category selects the EMPTY_CATEGORY entry instead. The placeholder at index 0
			// matches only a category with that same text.
			if (_categories1 != null) {
				clsContacCategory contCat = null;
				for (int i = 0; i < _categories.size(); i++) {
					// _categories1 holds the placeholder plus every entry of _categories after the
					// first, so its length equals _categories.size() and index i stays in range.
					contCat = (clsContacCategory) (_categories1.get(i));
					if (selContact._strCategory
							.equalsIgnoreCase(contCat._strCategory)) {
						jComboBoxCategories.setSelectedIndex(i);
						break;
					} else {
						if (selContact._strCategory.trim().length() == 0
								&& contCat._strCategory
										.equalsIgnoreCase(Resources.global
												.getString("EMPTY_CATEGORY"))) {
							jComboBoxCategories.setSelectedIndex(i);
							break;
						}
					}

				}

			}
		}
		// Runs after the selContact values have been loaded, so the copied values replace them.
		if (_applyPrefill)
			applyPrefill();

		// With the modal constructor, this call returns only once the dialog has been hidden,
		// either by an action below or by closing the window.
		this.setVisible(true);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The preferred height differs from the initial size. The three-argument constructor calls
		// pack, which uses the preferred size, while the default constructor keeps the setSize
		// value.
		this.setPreferredSize(new java.awt.Dimension(803, 434));
		this.setSize(new java.awt.Dimension(803, 416));
		// Builds the whole component tree through the lazy getters, which also create every field
		// that showDialog later fills.
		this.setContentPane(getJPanel());
	}

	/**
	 * Every button registers this dialog as its listener, so the event source is compared by
	 * identity to decide which action to run.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButtonCancel) {
			/*
			 * cancel editing contact if user press Cancel
			 */
			if (!checkForChanges()) {
				selContact = null;
				this.setVisible(false);
			} else {
				if (saveContact()) {
					this.setVisible(false);
				}
			}
		} else if (e.getSource() == jButtonSaveContact) {
			// When validation fails, the dialog stays open so the user can correct the entry.
			if (saveContact()) {
				this.setVisible(false);
			}
		} else if (e.getSource() == jButtonUseCopyContact) {
			applyPrefill();
		} else if (e.getSource() == jButtonDeleteContact) {
			// The dialog is hidden only after the user confirms. The contact is only flagged and
			// is not removed here.
			if (deleteContact()) {
				this.setVisible(false);
			}
		} else if (e.getSource() == jButtonExportContact) {
			exportContact();
		}

	}

	/**
	 * Validates the form and writes it into selContact, creating a contact there when it was null,
	 * then passes a one-element list to ContactsManager.writeCardFile. The dialog stays open, but
	 * selContact already holds the edited values.
	 */
	private void exportContact() {
		ArrayList<clsContact> tmpContListNew = new ArrayList<clsContact>();
		if (validateEntry()) {
			getEditedContact();
			tmpContListNew.add(selContact);
			// ContactsManager is created with the instance returned by MainPanel.getInstance; only
			// this one contact is written.
			ContactsManager cm = new ContactsManager(MainPanel.getInstance());
			cm.writeCardFile(tmpContListNew);
		}

	}

	/**
	 * Mirrors the loading part of showDialog but reads from copyContact. Selecting the category is
	 * the last step, so the method returns as soon as a match is found.
	 */
	private void applyPrefill() {
		if (copyContact != null) {
			jTextFielFirstName.setText(copyContact._strFirstName);
			jTextFieldMiddleName.setText(copyContact._strMiddleName);
			jTextFielLastName.setText(copyContact._strLastName);
			jTextFieldCompany.setText(copyContact._strCompanyName);
			jTextFieldEmail.setText(copyContact._strEmail);
			jTextFieldStreet.setText(copyContact._strAddress1);
			jTextFieldStreet1.setText(copyContact._strAddress2);
			jTextFieldCity.setText(copyContact._strCity);
			jTextFieldZip.setText(copyContact._strZipCode);
			jTextFieldWebPage.setText(copyContact._strWebPage);
			jTextFieldHomePhone.setText(parsePhone(copyContact._strHomePhone));
			jTextFieldHomeFax.setText(parsePhone(copyContact._strHomeFax));
			jTextFieldBusinessPhone.setText(parsePhone(copyContact._strBusinessPhone));
			jTextFieldBusinessFax.setText(parsePhone(copyContact._strBusinessFax));
			jTextFieldMobilePhone.setText(parsePhone(copyContact._strMobilePhone));
			jTextFieldSuffPref.setText(copyContact._strSuffix);
			jTextFieldSuffPref1.setText(copyContact._strPrefix);
			jTextAreaNotes.setText(
					copyContact._strNotes.replace("\r\n", "\n"));
			int nsel = 0;
			if (_stateList != null) {
				for (clsState tmState : _stateList) {
					if (tmState._strState
							.equalsIgnoreCase(copyContact._strState)
							|| tmState._strShortname
									.equalsIgnoreCase(copyContact._strState)) {
						jComboBoxState.setSelectedIndex(nsel);
						break;
					}
					nsel++;
				}
			}
			nsel = 0;
			if (_categories1 != null) {
				clsContacCategory contCat = null;
				for (int i = 0; i < _categories.size(); i++) {
					contCat = (clsContacCategory) (_categories1.get(i));
					if (copyContact._strCategory
							.equalsIgnoreCase(contCat._strCategory)) {
						jComboBoxCategories.setSelectedIndex(i);
						return;
					} else {
						if (copyContact._strCategory.trim().length() == 0
								&& contCat._strCategory
										.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY"))) {
							jComboBoxCategories.setSelectedIndex(i);
							return;
						}
					}

				}

			}
		}
	}

	/*
	 * get data from dialog to selContact
	 */
	private void getEditedContact() {
		// Copies the form into selContact, creating a new contact when none was loaded. Names,
		// company, email, addresses, city, web page and category go through XmlUtil.xmlEncode;
		// zip, phones, notes, middle name, suffix and prefix are stored as trimmed text only.
		if (selContact == null) {
			selContact = new clsContact();
		}
		selContact._strFirstName = XmlUtil.xmlEncode(jTextFielFirstName
				.getText().trim(), true);
		selContact._strLastName = XmlUtil.xmlEncode(jTextFielLastName
				.getText().trim(), true);
		selContact._strCompanyName = XmlUtil.xmlEncode(jTextFieldCompany
				.getText().trim(), true);
		selContact._strEmail = XmlUtil.xmlEncode(jTextFieldEmail.getText()
				.trim(), true);
		selContact._strAddress1 = XmlUtil.xmlEncode(jTextFieldStreet.getText()
				.trim(), true);
		selContact._strAddress2 = XmlUtil.xmlEncode(jTextFieldStreet1
				.getText().trim(), true);
		selContact._strCity = XmlUtil.xmlEncode(jTextFieldCity.getText().trim(),
				true);
		// Needs a selected item in the state combo, because _strShortname is read from it
		// directly; the short name, not the full name, is stored.
		selContact._strState = ((clsState) jComboBoxState.getSelectedItem())._strShortname;
		selContact._strZipCode = jTextFieldZip.getText().trim();
		selContact._strWebPage = XmlUtil.xmlEncode(jTextFieldWebPage.getText()
				.trim(), true);
		// Phones are stored as the formatted field text with the mask literals included, unlike
		// the stripped text that is loaded into these fields.
		selContact._strHomePhone = jTextFieldHomePhone.getText().trim();

		selContact._strHomeFax = jTextFieldHomeFax.getText().trim();
		selContact._strBusinessPhone = jTextFieldBusinessPhone.getText().trim();
		selContact._strBusinessFax = jTextFieldBusinessFax.getText().trim();
		selContact._strMobilePhone = jTextFieldMobilePhone.getText().trim();
		// Normalises line breaks to CRLF. Converting CRLF to LF first keeps existing pairs from
		// gaining an extra CR, so both "a\r\nb" and "a\nb" end up as "a\r\nb".
		selContact._strNotes = jTextAreaNotes.getText().trim()
				.replace("\r\n", "\n").replace("\n", "\r\n");
		selContact._strMiddleName = jTextFieldMiddleName.getText().trim();
		selContact._strSuffix = jTextFieldSuffPref.getText().trim();
		selContact._strPrefix = jTextFieldSuffPref1.getText().trim();
		// Reads the editor text of the editable combo rather than its selected item, so a newly
		// typed category is kept. The placeholder and the empty-category label both become an
		// empty category.
		String strCategory = ((JTextComponent) jComboBoxCategories.getEditor()
				.getEditorComponent()).getText().trim();
		if (strCategory.equalsIgnoreCase(Resources.global
				.getString("SELECT_FROM_EXISTING"))
				|| strCategory.equalsIgnoreCase(Resources.global
						.getString("EMPTY_CATEGORY")))
			strCategory = "";
		// Encoding happens after the placeholder check, so that check compares the raw text the
		// user typed.
		selContact._strCategory = XmlUtil.xmlEncode(strCategory, true);
	}

	/*
	 * ask for confirmation and mark the contact for deletion
	 */
	private boolean deleteContact() {
		// Sets the deletion flag on selContact only after a Yes answer, and returns true so the
		// dialog closes; selContact must not be null.
		boolean nRet = false;
		if (JOptionPane.showConfirmDialog(this, Resources.global
				.getString("SURE_TO_DELETE_CONTACT"), Resources.global
				.getString("DELETE_CONTACT_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			selContact.markForDelete = true;
			nRet = true;
		}
		return nRet;
	}

	/*
	 * check whether data have been changed and ask to save changes
	 */
	private boolean checkForChanges() {
		// Returns true only when the form differs from the loaded contact and the user answers Yes
		// to saving. An unchanged form and a No answer both return false.
		boolean nRet = false;
		boolean isChanged = false;
		// For a new contact, any non-blank text, a state other than the first, or a phone with
		// characters left after removing the mask counts as a change. The category combo is not
		// checked in this branch.
		if (selContact == null) {
			if (jTextFielFirstName.getText().trim().length() > 0
					|| jTextFieldMiddleName.getText().trim().length() > 0
					|| jTextFielLastName.getText().trim().length() > 0
					|| jTextFieldCompany.getText().trim().length() > 0
					|| jTextFieldEmail.getText().trim().length() > 0
					|| jTextFieldStreet.getText().trim().length() > 0
					|| jTextFieldStreet1.getText().trim().length() > 0
					|| jTextFieldCity.getText().trim().length() > 0
					|| jTextFieldSuffPref.getText().trim().length() > 0
					|| jTextFieldSuffPref1.getText().trim().length() > 0
					|| jComboBoxState.getSelectedIndex() > 0
					|| jTextFieldWebPage.getText().trim().length() > 0
					|| jTextAreaNotes.getText().trim().length() > 0
					|| MaskUtil.removeMask(jTextFieldBusinessPhone.getText().trim(), _maskRemove).trim().length() > 0
					|| MaskUtil.removeMask(jTextFieldBusinessFax.getText().trim(), _maskRemove).trim().length() > 0
					|| MaskUtil.removeMask(jTextFieldHomePhone.getText().trim(), _maskRemove).trim().length() > 0
					|| MaskUtil.removeMask(jTextFieldHomeFax.getText().trim(), _maskRemove).trim().length() > 0
					|| MaskUtil.removeMask(jTextFieldMobilePhone.getText().trim(), _maskRemove).trim().length() > 0) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		} else {
			// For an existing contact, fields are compared ignoring case, so a change of letter
			// case alone is not detected. The text is compared untrimmed, so added spaces do
			// count. Phones are compared after removing the mask on both sides, so formatting
			// differences are ignored.
			if (!jTextFielFirstName.getText().equalsIgnoreCase(selContact._strFirstName)
					|| !jTextFieldMiddleName.getText().equalsIgnoreCase(selContact._strMiddleName)
					|| !jTextFielLastName.getText().equalsIgnoreCase(selContact._strLastName)
					|| !jTextFieldCompany.getText().equalsIgnoreCase(selContact._strCompanyName)
					|| !jTextFieldEmail.getText().equalsIgnoreCase(selContact._strEmail)
					|| !jTextFieldStreet.getText().equalsIgnoreCase(selContact._strAddress1)
					|| !jTextFieldStreet1.getText().equalsIgnoreCase(selContact._strAddress2)
					|| !jTextFieldCity.getText().equalsIgnoreCase(selContact._strCity)
					|| !jTextFieldSuffPref.getText().equalsIgnoreCase(selContact._strSuffix)
					|| !jTextFieldSuffPref1.getText().equalsIgnoreCase(selContact._strPrefix)
					|| !((clsState) jComboBoxState.getSelectedItem())._strShortname.equalsIgnoreCase(selContact._strState)
					|| !jTextFieldWebPage.getText().equalsIgnoreCase(selContact._strWebPage)
					||!jComboBoxCategories.getSelectedItem().toString().trim().equalsIgnoreCase(selContact._strCategory)
					|| !jTextAreaNotes.getText().equalsIgnoreCase(
							selContact._strNotes)
					|| !MaskUtil.removeMask(jTextFieldBusinessPhone.getText(),_maskRemove).equalsIgnoreCase(MaskUtil.removeMask(selContact._strBusinessPhone, _maskRemove))
					|| !MaskUtil.removeMask(jTextFieldBusinessFax.getText(), _maskRemove).equalsIgnoreCase(MaskUtil.removeMask(selContact._strBusinessFax, _maskRemove))
					|| !MaskUtil.removeMask(jTextFieldHomePhone.getText(), _maskRemove).equalsIgnoreCase(MaskUtil.removeMask(selContact._strHomePhone, _maskRemove))
					|| !MaskUtil.removeMask(jTextFieldHomeFax.getText(), _maskRemove).equalsIgnoreCase(MaskUtil.removeMask(selContact._strHomeFax,_maskRemove))
					|| !MaskUtil.removeMask(jTextFieldMobilePhone.getText(),_maskRemove).equalsIgnoreCase(MaskUtil.removeMask(selContact._strMobilePhone,_maskRemove))) {
				isChanged = true;
			} else {
				isChanged = false;
			}
		}
		// The question is asked only when a change was found; otherwise nRet stays false.
		if (isChanged)
			if (JOptionPane.showConfirmDialog(this, Resources.global
					.getString("CONTACT_DATA_CHANGED"), Resources.global
					.getString("CONTACT_DATA_CHANGED_TITLE"),
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				nRet = true;
			} else {
				nRet = false;
			}
		return nRet;
	}

	/*
	 * validate the entry and copy the dialog data to selContact
	 */

	private boolean saveContact() {
		// Copies the form into selContact only when validation passes. On failure, validateEntry
		// has already shown its message and selContact is left untouched.
		boolean nRet = true;
		if (validateEntry()) {
			getEditedContact();
		} else {
			nRet = false;
		}
		return nRet;
	}

	/**
	 * Returns the field's label plus a newline when the unmasked phone has 1 to 9 characters, with
	 * a trailing colon removed; for example, a label "Fax:" gives "Fax\n". A blank phone is
	 * allowed and returns an empty string, as does one with 10 or more characters.
	 */
	private String checkPhone(String phone, String whatPhone) {
		String nRet = "";
		phone = MaskUtil.removeMask(phone, _maskRemove).trim();
		if (phone.length() > 0) {
			// Ten matches the digit positions of the fixed part of the mask.
			if (phone.length() < 10) {
				phone = whatPhone;
				if (phone.endsWith(":"))
					phone = phone.substring(0, phone.length() - 1);
				nRet += phone + "\n";
			}
		}
		return nRet;
	}

	/**
	 * Collects one line for each phone that is too short, in the order business phone, business
	 * fax, home phone, home fax, mobile. An empty result means every phone passes.
	 */
	private String checkPhones() {
		String nRet = "";
		String ss = checkPhone(jTextFieldBusinessPhone.getText().trim(),
				Resources.global.getString("EDIT_BUSINESS_PHONE"));
		if (ss.trim().length() > 0)
			nRet += ss;
		ss = checkPhone(jTextFieldBusinessFax.getText().trim(),
				Resources.global.getString("EDIT_BUSINESS_FAX"));
		if (ss.trim().length() > 0)
			nRet += ss;
		ss = checkPhone(jTextFieldHomePhone.getText().trim(),
				Resources.global.getString("EDIT_HOME_PHONE"));
		if (ss.trim().length() > 0)
			nRet += ss;
		ss = checkPhone(jTextFieldHomeFax.getText().trim(),
				Resources.global.getString("EDIT_HOME_FAX"));
		if (ss.trim().length() > 0)
			nRet += ss;
		ss = checkPhone(jTextFieldMobilePhone.getText().trim(),
				Resources.global.getString("EDIT_MOBILE_PHONE"));
		if (ss.trim().length() > 0)
			nRet += ss;
		return nRet;
	}

	/**
	 * Checks, in order: a first and last name or a company, a well-formed email when one is given,
	 * phone lengths, and then duplicates. Each failure sets its own message, and one error dialog
	 * is shown at the end; a rejected duplicate returns false without that dialog.
	 */
	private boolean validateEntry() {
		boolean nRet = true;
		clsContact tmpCont = null;
		// The default message and title cover the missing-name case, which is the only failure
		// that does not set its own.
		String _strError = Resources.global
				.getString("MISSING_CONTACT_MANDATORY_DATA");
		String _strErrorTitle = Resources.global
				.getString("MISSING_ID_MANDATORY_DATA");
		// A first name and a last name together, or a company on its own, are enough; for example,
		// a first name alone fails with the default mandatory-data message.
		if ((jTextFielFirstName.getText().trim().length() > 0 && jTextFielLastName
				.getText().trim().length() > 0)
				|| jTextFieldCompany.getText().trim().length() > 0) {
			// Email is optional, but a non-empty value must pass FormSendMail.CheckSpell.
			if (jTextFieldEmail.getText().trim().length() > 0
					&& !FormSendMail.CheckSpell(jTextFieldEmail.getText()
							.trim())) {
				_strError = Resources.global.getString("BILLING_EMAIL_WRONG");
				nRet = false;
			} else {
				String ss = checkPhones();
				if (ss.trim().length() > 0) {
					_strErrorTitle = Resources.global
							.getString("CONTACT_PHONES");
					_strError = Resources.global
							.getString("CONTACT_PHONES_DETAILS")
							+ ss;
					nRet = false;

				} else {
					// check if contact is already there
					if (localDatabase != null
							&& ((selContact == null
									|| !selContact._strFirstName.trim()
											.equalsIgnoreCase(jTextFielFirstName
													.getText().trim())
									|| !selContact._strLastName.trim()
											.equalsIgnoreCase(jTextFielLastName
													.getText().trim()) || !selContact._strCompanyName
									.trim().equalsIgnoreCase(
											jTextFieldCompany.getText().trim())))) {
						for (int i = 0; i < localDatabase.size(); i++) {
							tmpCont = (clsContact) (localDatabase.get(i));

							// A duplicate needs all three of first name, last name and company to
							// match, trimmed and ignoring case; only the first match is reported.
							if (tmpCont._strFirstName.trim().equalsIgnoreCase(
									jTextFielFirstName.getText().trim())
									&& tmpCont._strLastName.trim()
											.equalsIgnoreCase(
													jTextFielLastName.getText()
															.trim())
									&& tmpCont._strCompanyName.trim()
											.equalsIgnoreCase(
													jTextFieldCompany.getText()
															.trim())) {
								_strErrorTitle = Resources.global
										.getString("CONTACT_DUBLICATE");
								// The message that includes the company is used only when the
								// matching record has a company.
								if (tmpCont._strCompanyName.trim().length() > 0)
									_strError = MessageFormat
											.format(Resources.global
													.getString("DUPLICATE_ERROR_COMPANY"),
													tmpCont._strFirstName,
													tmpCont._strLastName,
													tmpCont._strCompanyName);
								else
									_strError = MessageFormat
											.format(Resources.global
													.getString("DUPLICATE_ERROR"),
													tmpCont._strFirstName,
													tmpCont._strLastName);
								int response = JOptionPane.showConfirmDialog(
										null, _strError, _strErrorTitle,
										JOptionPane.OK_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE);
								// Only Cancel rejects the duplicate. OK and closing the dialog
								// (CLOSED_OPTION) both accept it, leaving nRet true.
								if (response == JOptionPane.CANCEL_OPTION) {
									return false;
								}
								break;// duplicate accepted by the user
							}
						}
					}
				}
			}
		} else
			nRet = false;
		// The single place where validation errors are shown, using the last message and title set
		// above.
		if (!nRet)
			JOptionPane.showMessageDialog(this, _strError, _strErrorTitle,
					JOptionPane.ERROR_MESSAGE);
		return nRet;

	}

	/**
	 * These methods are empty; right clicks on text components are handled by the adapters that
	 * addPopUpMenu attaches.
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * This method initializes jMainPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Each lazy getter builds its part once. The main panel puts the two field panels in the
		// centre and the button row at the bottom.
		if (jMainPanel == null) {

			jMainPanel = new JPanel();
			jMainPanel.setLayout(new BorderLayout());
			jMainPanel.add(getJPanelTop(), BorderLayout.CENTER);
			jMainPanel.add(getJBottomPanel(), BorderLayout.SOUTH);
		}

		return jMainPanel;
	}

	/**
	 * This method initializes jPanelTop
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {

			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BorderLayout());
			// The address and notes panel takes the east side at its 400x200 preferred size, and
			// the name and phone panel fills the remaining width.
			jPanelTop.add(getJPanelCCInfo(), BorderLayout.EAST);
			jPanelTop.add(getJPanelBillingAddress(), BorderLayout.CENTER);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelBottom
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJBottomPanel() {
		if (jPanelBottom == null) {
			// JPanel's default FlowLayout places the buttons from left to right in the order they
			// are added.
			jPanelBottom = new JPanel();
			jPanelBottom.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			jPanelBottom.add(getJButtonUseCopyContact(), null);
			jPanelBottom.add(getJButtonSaveContact(), null);
			jPanelBottom.add(getJButtonDeleteContact(), null);
			jPanelBottom.add(getJButtonExportContact(), null);
			jPanelBottom.add(getJButtonCancel(), null);
		}
		return jPanelBottom;
	}

	/**
	 * This method initializes jButtonSaveContact
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonSaveContact() {
		if (jButtonSaveContact == null) {
			jButtonSaveContact = new JButton();
			jButtonSaveContact.setPreferredSize(new java.awt.Dimension(100, 23));
			jButtonSaveContact.setFont(new java.awt.Font("Dialog",
					java.awt.Font.BOLD, 12));
			jButtonSaveContact.setText(Resources.global
					.getString("BTN_SAVE_CONTACT"));
			// The click is handled in actionPerformed, which compares the event source with this
			// field; the other buttons follow the same pattern.
			jButtonSaveContact.addActionListener(this);
		}
		return jButtonSaveContact;
	}

	/**
	 * This method initializes jButtonUseCopyContact
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonUseCopyContact() {
		if (jButtonUseCopyContact == null) {
			jButtonUseCopyContact = new JButton();
			jButtonUseCopyContact
					.setPreferredSize(new java.awt.Dimension(100, 23));
			jButtonUseCopyContact.setFont(new java.awt.Font("Dialog",
					java.awt.Font.BOLD, 12));
			jButtonUseCopyContact.setText(Resources.global
					.getString("BTN_FILL_FROM_COPY"));
			jButtonUseCopyContact.addActionListener(this);
		}
		return jButtonUseCopyContact;
	}

	/**
	 * This method initializes jButtonDeleteContact
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDeleteContact() {
		if (jButtonDeleteContact == null) {
			jButtonDeleteContact = new JButton();
			jButtonDeleteContact
					.setPreferredSize(new java.awt.Dimension(100, 23));
			jButtonDeleteContact.setFont(new java.awt.Font("Dialog",
					java.awt.Font.BOLD, 12));
			jButtonDeleteContact.setText(Resources.global
					.getString("BTN_DELETE_CONTACT"));
			jButtonDeleteContact.addActionListener(this);
		}
		return jButtonDeleteContact;
	}

	/**
	 * This method initializes jButtonExportContact
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonExportContact() {
		if (jButtonExportContact == null) {
			jButtonExportContact = new JButton();
			jButtonExportContact
					.setPreferredSize(new java.awt.Dimension(100, 23));
			jButtonExportContact.setFont(new java.awt.Font("Dialog",
					java.awt.Font.BOLD, 12));
			jButtonExportContact.setText(Resources.global
					.getString("BTN_EXPORT_CONTACT"));
			jButtonExportContact.addActionListener(this);
		}
		return jButtonExportContact;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setPreferredSize(new java.awt.Dimension(100, 23));
			jButtonCancel.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD,
					12));
			jButtonCancel.setText(Resources.global.getString("BTN_CANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jPanelBillingAddress
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelBillingAddress() {
		// Uses a null layout, so every component is placed by its setBounds. Labels are
		// right-aligned in a column ending at x 122, just before the fields starting at x 127, so
		// moving a field means moving its label as well.
		if (jPanelBillingAddress == null) {
			jLabelSufPref1 = new JLabel();
			jLabelSufPref1.setText(Resources.global.getString("EDIT_PREFIX"));
			jLabelSufPref1.setBounds(new java.awt.Rectangle(14, 37, 108, 16));
			jLabelSufPref1.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelMiddleName = new JLabel();
			jLabelMiddleName.setBounds(new java.awt.Rectangle(9, 82, 114, 20));
			jLabelMiddleName.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelMiddleName.setText(Resources.global.getString("EDIT_MIDDLE_NAME"));
			jLabelSufPref = new JLabel();
			jLabelSufPref.setBounds(new java.awt.Rectangle(196, 37, 112, 16));
			jLabelSufPref.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelSufPref.setText(Resources.global.getString("EDIT_SUFFIX"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new java.awt.Rectangle(291, 344, 141, 18));
			jLabel1.setText(Resources.global
					.getString("EDIT_REQUIRED_FIELD"));
			jLabelWebPage = new JLabel();
			jLabelWebPage.setBounds(new java.awt.Rectangle(10, 300, 112, 16));
			jLabelWebPage.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelWebPage.setText(Resources.global
					.getString("EDIT_WEB_PAGE"));
			jLabelCompanyName = new JLabel();
			jLabelCompanyName.setBounds(new java.awt.Rectangle(10, 132, 112, 16));
			jLabelCompanyName.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelCompanyName.setText(Resources.global
					.getString("EDIT_COMPANY"));
			jLabelCategory = new JLabel();
			jLabelCategory.setBounds(new java.awt.Rectangle(10, 13, 112, 16));
			jLabelCategory.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelCategory.setText(Resources.global
					.getString("EDIT_CATEGORY"));
			 jLabelEmail = new JLabel();
			 jLabelEmail.setBounds(new java.awt.Rectangle(10, 154, 112, 16));
			 jLabelEmail.setText(Resources.global
					.getString("EDIT_EMAIL"));
			 jLabelEmail.setHorizontalAlignment(SwingConstants.RIGHT);
			 jLabelEmail.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			jLabelLastName = new JLabel();
			jLabelLastName.setBounds(new java.awt.Rectangle(11, 107, 112, 16));
			jLabelLastName.setText(Resources.global
					.getString("EDIT_LAST_NAME"));
			jLabelLastName.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelLastName.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jLabelFirstName = new JLabel();
			jLabelFirstName.setBounds(new java.awt.Rectangle(8, 60, 112, 16));
			jLabelFirstName.setText(Resources.global
					.getString("EDIT_FIRST_NAME"));
			jLabelFirstName.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelFirstName.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			jLabel = new JLabel();
			jLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabel.setBounds(new java.awt.Rectangle(11, 276, 112, 20));
			jLabel.setText(Resources.global
					.getString("EDIT_MOBILE_PHONE"));
			jLabelBusinessfax = new JLabel();
			jLabelBusinessfax.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelBusinessfax.setBounds(new java.awt.Rectangle(11, 249, 112, 20));
			jLabelBusinessfax.setText(Resources.global
					.getString("EDIT_BUSINESS_FAX"));
			jLabelBusinessPhone = new JLabel();
			jLabelBusinessPhone.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelBusinessPhone.setBounds(new java.awt.Rectangle(11, 225, 112, 20));
			jLabelBusinessPhone.setText(Resources.global
					.getString("EDIT_BUSINESS_PHONE"));
			 jLabelHomeFax = new JLabel();
			 jLabelHomeFax.setText(Resources.global
					.getString("EDIT_HOME_FAX"));
			 jLabelHomeFax.setBounds(new java.awt.Rectangle(11, 200, 112, 20));
			 jLabelHomeFax.setHorizontalAlignment(SwingConstants.RIGHT);
			 jLabelHomePhone = new JLabel();
			 jLabelHomePhone.setText(Resources.global
					.getString("EDIT_HOME_PHONE"));
			 jLabelHomePhone.setBounds(new java.awt.Rectangle(10, 177, 112, 20));
			 jLabelHomePhone.setHorizontalAlignment(SwingConstants.RIGHT);
			jPanelBillingAddress = new JPanel();
			// With absolute positioning, the panel gets its size from the BorderLayout centre
			// region of its parent.
			jPanelBillingAddress.setLayout(null);
			jPanelBillingAddress.setFont(new java.awt.Font("Dialog",
					java.awt.Font.PLAIN, 8));
			jPanelBillingAddress.setBorder(null);
			jPanelBillingAddress.add(jLabelFirstName, null);
			jPanelBillingAddress.add(getJTextFielFirstName(), null);
			jPanelBillingAddress.add(jLabelLastName, null);
			jPanelBillingAddress.add(getJTextFielLastName(), null);
			jPanelBillingAddress.add(jLabelEmail, null);
			jPanelBillingAddress.add(getJTextFieldEmail(), null);
			jPanelBillingAddress.add(jLabelCategory, null);
			jPanelBillingAddress.add(jLabelCompanyName, null);
			jPanelBillingAddress.add(getJComboBoxCategories(), null);
			jPanelBillingAddress.add(getJTextFieldCompany(), null);
			jPanelBillingAddress.add(jLabelWebPage, null);
			jPanelBillingAddress.add(getJTextFieldWebPage(), null);
			jPanelBillingAddress.add(jLabelSufPref, null);
			jPanelBillingAddress.add(getJTextFieldSuffPref(), null);
			jPanelBillingAddress.add(jLabelMiddleName, null);
			jPanelBillingAddress.add(getJTextFieldMiddleName(), null);
			jPanelBillingAddress.add(jLabelHomePhone, null);
			jPanelBillingAddress.add(getJTextFieldHomePhone(), null);
			jPanelBillingAddress.add(jLabelHomeFax, null);
			jPanelBillingAddress.add(getJTextFieldHomeFax(), null);
			jPanelBillingAddress.add(jLabelBusinessPhone, null);
			jPanelBillingAddress.add(getJTextFieldBusinessPhone(), null);
			jPanelBillingAddress.add(jLabelBusinessfax, null);
			jPanelBillingAddress.add(getJTextFieldBusinessFax(), null);
			jPanelBillingAddress.add(jLabel, null);
			jPanelBillingAddress.add(getJTextFieldMobilePhone(), null);
			jPanelBillingAddress.add(jLabelSufPref1, null);
			jPanelBillingAddress.add(getJTextFieldSuffPref1(), null);


		}
		return jPanelBillingAddress;
	}

	/**
	 * This method initializes jTextFielFirstName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFielFirstName() {
		if (jTextFielFirstName == null) {
			jTextFielFirstName = new JTextField();
			jTextFielFirstName.setBounds(new java.awt.Rectangle(127, 60, 250, 20));
			// Attaches the right-click clipboard menu; the masked phone fields are not given one.
			addPopUpMenu(jTextFielFirstName);
		}
		return jTextFielFirstName;
	}

	/**
	 * This method initializes jTextFielLastName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFielLastName() {
		if (jTextFielLastName == null) {
			jTextFielLastName = new JTextField();
			jTextFielLastName.setBounds(new java.awt.Rectangle(127, 107, 250, 20));
			addPopUpMenu(jTextFielLastName);
		}
		return jTextFielLastName;
	}

	/**
	 * This method initializes jTextFieldStreet
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldStreet() {
		if (jTextFieldStreet == null) {
			jTextFieldStreet = new JTextField();
			jTextFieldStreet.setBounds(new java.awt.Rectangle(135, 37, 250, 20));
			addPopUpMenu(jTextFieldStreet);
		}
		return jTextFieldStreet;
	}

	/**
	 * This method initializes jTextFieldStreet1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldStreet1() {
		if (jTextFieldStreet1 == null) {
			jTextFieldStreet1 = new JTextField();
			jTextFieldStreet1.setBounds(new java.awt.Rectangle(135, 59, 250, 20));
			addPopUpMenu(jTextFieldStreet1);
		}
		return jTextFieldStreet1;
	}

	/**
	 * This method initializes jTextFieldCity
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCity() {
		if (jTextFieldCity == null) {
			jTextFieldCity = new JTextField();
			jTextFieldCity.setBounds(new java.awt.Rectangle(135, 84, 250, 20));
			addPopUpMenu(jTextFieldCity);
		}
		return jTextFieldCity;
	}

	/**
	 * This method initializes jComboBoxState
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxState() {
		if (jComboBoxState == null) {
			// Not editable; showDialog supplies its model from _stateList.
			jComboBoxState = new JComboBox<Object>();
			jComboBoxState.setBounds(new java.awt.Rectangle(135, 108, 250, 20));
		}
		return jComboBoxState;
	}

	/**
	 * This method initializes jTextFieldZip
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldZip() {
		if (jTextFieldZip == null) {
			jTextFieldZip = new JTextField();
			// The document is installed before any text is set, so every later setText, including
			// the one in showDialog, goes through OnlyIntegerDocument.
			jTextFieldZip.setDocument(new OnlyIntegerDocument(
					Integer.valueOf(0), true, 10));
			jTextFieldZip.setBounds(new java.awt.Rectangle(135, 133, 100, 20));
			addPopUpMenu(jTextFieldZip);
		}
		return jTextFieldZip;
	}

	/**
	 * This method initializes jTextFieldEmail
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldEmail() {
		if (jTextFieldEmail == null) {
			jTextFieldEmail = new JTextField();
			jTextFieldEmail.setBounds(new java.awt.Rectangle(127, 154, 250, 20));
			addPopUpMenu(jTextFieldEmail);
		}
		return jTextFieldEmail;
	}

	/**
	 * This method initializes jPanelCCInfo
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelCCInfo() {
		if (jPanelCCInfo == null) {
			jLabelNotes = new JLabel();
			jLabelNotes.setBounds(new java.awt.Rectangle(20, 156, 111, 20));
			jLabelNotes.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelNotes.setText(Resources.global.getString("EDIT_NOTES"));
			jLabelZip = new JLabel();
			jLabelZip.setText(Resources.global.getString("EDIT_ZIP"));
			jLabelZip.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelZip.setBounds(new java.awt.Rectangle(19, 133, 112, 16));
			jLabelZip.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jLabelState = new JLabel();
			jLabelState.setText(Resources.global.getString("EDIT_STATE"));
			jLabelState.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelState.setBounds(new java.awt.Rectangle(19, 108, 112, 16));
			jLabelState.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jLabelCity = new JLabel();
			jLabelCity.setText(Resources.global.getString("EDIT_CITY"));
			jLabelCity.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelCity.setBounds(new java.awt.Rectangle(19, 84, 112, 16));
			jLabelCity.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jLabelStreet1 = new JLabel();
			jLabelStreet1.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
					12));
			jLabelStreet1.setText(Resources.global.getString("EDIT_ADDRESS1"));
			jLabelStreet1.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelStreet1.setBounds(new java.awt.Rectangle(19, 59, 112, 16));
			jLabelStreet1.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jLabelStreet = new JLabel();
			jLabelStreet.setText(Resources.global.getString("EDIT_ADDRESS"));
			jLabelStreet.setHorizontalAlignment(SwingConstants.RIGHT);
			jLabelStreet.setBounds(new java.awt.Rectangle(19, 37, 112, 16));
			jLabelStreet.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);

			jPanelCCInfo = new JPanel();
			jPanelCCInfo.setLayout(null);
			// With a null layout, the panel does not compute a preferred size of its own, and
			// BorderLayout sizes the east region from this value.
			jPanelCCInfo.setPreferredSize(new java.awt.Dimension(400, 200));
			jPanelCCInfo.setBorder(null);
			jPanelCCInfo.add(jLabelNotes, null);
			jPanelCCInfo.add(getJScrollPaneNotes(), null);
			jPanelCCInfo.add(jLabelStreet, null);
			jPanelCCInfo.add(getJTextFieldStreet(), null);
			jPanelCCInfo.add(jLabelStreet1, null);
			jPanelCCInfo.add(getJTextFieldStreet1(), null);
			jPanelCCInfo.add(jLabelCity, null);
			jPanelCCInfo.add(getJTextFieldCity(), null);
			jPanelCCInfo.add(jLabelState, null);
			jPanelCCInfo.add(getJComboBoxState(), null);
			jPanelCCInfo.add(jLabelZip, null);
			jPanelCCInfo.add(getJTextFieldZip(), null);
		}
		return jPanelCCInfo;
	}

	/**
	 * This method initializes jTextFieldHomePhone
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextFieldHomePhone() {
		if (jTextFieldHomePhone == null) {
			// Each phone field gets its own formatter from createFormatter.
			jTextFieldHomePhone = new JFormattedTextField(createFormatter());
			jTextFieldHomePhone.setBounds(new java.awt.Rectangle(127, 177, 250,
					20));
		}
		return jTextFieldHomePhone;
	}

	/*
	 * protected functions to create format  when user enters phones
	 * and fax numbers
	 */
	protected MaskFormatter createFormatter() {
		// Returns a new MaskFormatter for _mask on every call, because a formatter is installed
		// into one JFormattedTextField at a time. An invalid pattern prints the error and ends the
		// whole JVM with status -1 rather than returning null.
		MaskFormatter formatter = null;
		try {
			formatter = new MaskFormatter(_mask);
		} catch (java.text.ParseException exc) {
			System.err.println("formatter is bad: " + exc.getMessage());
			System.exit(-1);
		}
		return formatter;
	}

	/**
	 * This method initializes jTextFieldHomeFax
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextFieldHomeFax() {
		if (jTextFieldHomeFax == null) {
			jTextFieldHomeFax = new JFormattedTextField(createFormatter());
			jTextFieldHomeFax.setBounds(new java.awt.Rectangle(127, 200, 250, 20));
		}
		return jTextFieldHomeFax;
	}

	/**
	 * This method initializes jComboBoxCategories
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxCategories() {
		if (jComboBoxCategories == null) {
			jComboBoxCategories = new JComboBox<Object>();
			jComboBoxCategories.setBounds(new java.awt.Rectangle(127, 10, 250, 20));
			// Editable so that a new category can be typed. The editor component is cast to
			// JTextComponent so the popup menu can be attached, and getEditedContact reads its
			// text back.
			jComboBoxCategories.setEditable(true);
			addPopUpMenu((JTextComponent)(jComboBoxCategories.getEditor().getEditorComponent()));
		}
		return jComboBoxCategories;
	}

	/**
	 * This method initializes jTextFieldCompany
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldCompany() {
		if (jTextFieldCompany == null) {
			jTextFieldCompany = new JTextField();
			jTextFieldCompany.setBounds(new java.awt.Rectangle(127, 130, 250, 20));
			addPopUpMenu(jTextFieldCompany);
		}
		return jTextFieldCompany;
	}

	/**
	 * This method initializes jTextFieldBusinessPhone
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextFieldBusinessPhone() {
		if (jTextFieldBusinessPhone == null) {
			jTextFieldBusinessPhone = new JFormattedTextField(createFormatter());
			jTextFieldBusinessPhone.setBounds(new java.awt.Rectangle(127, 223, 250, 20));
		}
		return jTextFieldBusinessPhone;
	}

	/**
	 * This method initializes jTextFieldBusinessFax
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextFieldBusinessFax() {
		if (jTextFieldBusinessFax == null) {
			jTextFieldBusinessFax = new JFormattedTextField(createFormatter());
			jTextFieldBusinessFax.setBounds(new java.awt.Rectangle(127, 248, 250, 20));
		}
		return jTextFieldBusinessFax;
	}

	/**
	 * This method initializes jTextFieldMobilePhone
	 * 
	 * @return javax.swing.JFormattedTextField
	 */
	private JFormattedTextField getJTextFieldMobilePhone() {
		if (jTextFieldMobilePhone == null) {
			jTextFieldMobilePhone = new JFormattedTextField(createFormatter());
			jTextFieldMobilePhone.setBounds(new java.awt.Rectangle(127, 273, 250, 20));
		}
		return jTextFieldMobilePhone;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneNotes() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// The notes area scrolls inside a 250x150 region to the right of the Notes label.
			jScrollPane.setBounds(new java.awt.Rectangle(135, 157, 250, 150));
			jScrollPane.setViewportView(getJTextAreaNotes());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextAreaNotes
	 * 
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getJTextAreaNotes() {
		if (jTextAreaNotes == null) {
			jTextAreaNotes = new JTextArea();
			// Long lines wrap at word boundaries instead of extending sideways.
			jTextAreaNotes.setLineWrap(true);
			jTextAreaNotes.setWrapStyleWord(true);
			// Sets _isChanged on every insert, removal or attribute change, including text set by
			// showDialog or applyPrefill.
			jTextAreaNotes.getDocument().addDocumentListener(
					new DocumentListener() {
						public void changedUpdate(DocumentEvent e) {
							_isChanged = true;
						}

						public void removeUpdate(DocumentEvent e) {
							_isChanged = true;
						}

						public void insertUpdate(DocumentEvent e) {

							_isChanged = true;

						}

					});
			addPopUpMenu(jTextAreaNotes);
		}
		return jTextAreaNotes;
	}

	/**
	 * This method initializes jTextFieldWebPage
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldWebPage() {
		if (jTextFieldWebPage == null) {
			jTextFieldWebPage = new JTextField();
			jTextFieldWebPage.setBounds(new java.awt.Rectangle(127, 299, 250, 20));
			addPopUpMenu(jTextFieldWebPage);

		}
		return jTextFieldWebPage;
	}

	/**
	 * Builds a red, bold asterisk label, 10x20 in size, at the given position, for marking
	 * required fields.
	 */
	private JLabel getMandatoryLabel(int x, int y) {
		JLabel mandatory = new JLabel();
		mandatory.setBounds(new java.awt.Rectangle(x, y, 10, 20));
		mandatory.setText("*");
		mandatory.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
		mandatory.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 12));
		mandatory.setForeground(Color.red);
		return mandatory;
	}

	/**
	 * This method initializes jTextFieldSuffPref
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSuffPref() {
		if (jTextFieldSuffPref == null) {
			jTextFieldSuffPref = new JTextField();
			jTextFieldSuffPref.setBounds(new java.awt.Rectangle(313, 37, 64, 20));
			// The document is set before any text, so all input goes through JTextFieldLimit(6).
			jTextFieldSuffPref.setDocument(new JTextFieldLimit(6));
			addPopUpMenu(jTextFieldSuffPref);
		}
		return jTextFieldSuffPref;
	}

	/**
	 * This method initializes jTextFieldMiddleName
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldMiddleName() {
		if (jTextFieldMiddleName == null) {
			jTextFieldMiddleName = new JTextField();
			jTextFieldMiddleName.setBounds(new java.awt.Rectangle(127, 83, 250,
					20));
			addPopUpMenu(jTextFieldMiddleName);
		}
		return jTextFieldMiddleName;
	}

	/**
	 * This method initializes jTextFieldSuffPref1
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldSuffPref1() {
		if (jTextFieldSuffPref1 == null) {
			jTextFieldSuffPref1 = new JTextField();
			// As with the suffix field, the JTextFieldLimit(6) document is in place before any
			// text is set.
			jTextFieldSuffPref1.setDocument(new JTextFieldLimit(6));
			jTextFieldSuffPref1.setBounds(new java.awt.Rectangle(127, 35, 64, 20));
			addPopUpMenu(jTextFieldSuffPref1);
		}
		return jTextFieldSuffPref1;
	}

	/*
	 * adds the clipboard popup menu to the component passed as parameter
	 */
	private void addPopUpMenu(final JTextComponent tmpComp) {
		// Both press and release are checked, because Swing reports isPopupTrigger on press on
		// some platforms and on release on others; the button 3 test also shows the menu for
		// either event of that button.
		tmpComp.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mousePressed(MouseEvent e) {
				maybeShowPopup(e);
			}

			private void maybeShowPopup(MouseEvent evt) {
				// Every press and release gives the component focus, whichever button is used.
				tmpComp.grabFocus();
				if (evt.isPopupTrigger() || (evt.getButton() == 3)) {
					// A new JBaseFieldPopUpMenu bound to this component is built for each popup,
					// and clipboardMenu keeps only the latest one. The menu appears at the click
					// point, relative to the component that was clicked.
					clipboardMenu = (new JBaseFieldPopUpMenu(tmpComp, true)).getClipBoardMenu();
					clipboardMenu.show(evt.getComponent(), evt.getX(), evt.getY());
				}
			}
		});
	}
}
