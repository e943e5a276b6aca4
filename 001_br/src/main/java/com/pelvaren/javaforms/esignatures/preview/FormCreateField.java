/*
 * Shows a modal Swing dialog that collects a signer role, a field type and the signer's name and
 * email, either for a new signing field or for a new or edited recipient. A card layout shows one
 * of two top panels: a role combo box with a type combo box, or a role text field. The constructor
 * that is used sets which card appears. Callers open it through createRecipient or editRecipient,
 * which block until OK or Cancel hides the dialog and then return dialogResult. The last chosen
 * type and role are kept in static fields shared by every instance until clearLastValues resets
 * them, and OK can also save the typed person as a contact.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.ws.signix.MemberInfo;
import com.pelvaren.javaforms.ws.signix.SignInfo;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The dialog is its own ActionListener, and actionPerformed tells the OK, Cancel and contacts
 * buttons apart by event source.
 */
public class FormCreateField extends javax.swing.JDialog implements
		java.awt.event.ActionListener {
	
	private static final long serialVersionUID = 1L;

	/**
	 * CANCEL is the default, and OK is set only by actionPerformed after the role and contact
	 * checks pass.
	 */
	enum DialogResult {OK,  CANCEL};
	
	private javax.swing.JPanel jPanelMain = null;

	private javax.swing.JPanel jPanelTop = null;

	private javax.swing.JPanel jPanelData = null;

	private javax.swing.JPanel jPanelButtons = null;

	private javax.swing.JButton jButtonOK = null;

	private javax.swing.JButton jButtonCancel = null;

	private javax.swing.JPanel jPanelField = null;

	private javax.swing.JPanel jPanelRole = null;
	private javax.swing.JLabel jLabelRole = null;
	private javax.swing.JComboBox jComboBoxRole = null;

	private javax.swing.JLabel jLabelType = null;
	private javax.swing.JComboBox jComboBoxType = null;

	private javax.swing.JLabel jLabelFName = null;
	private javax.swing.JTextField jTextFieldFName = null;

	private javax.swing.JLabel jLabelEmail = null;
	private javax.swing.JTextField jTextFieldEmail = null;

	private javax.swing.JCheckBox jCheckBoxAddContact = null;

	private javax.swing.JLabel jLabelMName = null;
	private javax.swing.JTextField jTextFieldMName = null;

	private javax.swing.JLabel jLabelLName = null;
	private javax.swing.JTextField jTextFieldLName = null;
	
	private javax.swing.JLabel	jLabelRole1 = null;
	private javax.swing.JTextField jTextFieldRole = null;
	
	private JCheckBox jCheckBoxVerify = null;
	
	private JCheckBox jCheckBoxSMS = null;
	
	private JTextField jTextFieldSMSPhone = null;
	
	/**
	 * Set together with dialogResult, so callers can read either.
	 */
	public boolean	isOk = false;
	
	/**
	 * Recipients that fill the role combo and are looked up by role in the combo's item listener;
	 * only the field-mode constructor sets it.
	 */
	private List<RecipientBase> recs = null;
	
	private DialogResult dialogResult = DialogResult.CANCEL; 
	
	/**
	 * Static, so every dialog instance shares them: written on OK and read by the field-mode
	 * constructor to preselect the previous type and role.
	 */
	private static TypeComboItem lastType = null;
	private static String lastRole = null;
	
	/**
	 * Card keys for jPanelTop. currentCard must be assigned before initialize, because
	 * getJPanelTop shows the chosen card once while it builds the panel.
	 */
	private static final String CARDFIELD = "Card for fields";	//NON-NLS
	private static final String CARDROLE = "Card for roles";	//NON-NLS
	
	private String currentCard = CARDFIELD;
	/**
	 * Holds the loaded contacts only while addContact runs, and is nulled at its end.
	 */
	private ArrayList<Reportable> localDatabase = null;
	
	private JButton jButtonAddFromContacts = null;

	/**
	 * Role mode shows the role text field. The role combo gets no model and recs stays null here.
	 */
	public FormCreateField() {
		this.currentCard = CARDROLE;
		this.initialize();
		this.setTitle(Messages.getString("FormCreateField.DialogTitle1"));		//NON-NLS
	}

	/**
	 * Field mode. With a panel, the dialog adds a child field to an existing field: the type list
	 * becomes time and checkbox and the role is locked to the panel's role. Without a panel, it
	 * keeps the signature and initials types from getJComboBoxType and leaves the role editable.
	 */
	public FormCreateField(TabPanel panel, List<RecipientBase> recips,
			Rectangle rect) {
		
		this.currentCard = CARDFIELD;
		this.initialize();
		this.setTitle(Messages.getString("FormCreateField.DialogTitle2"));		//NON-NLS

		if (panel != null) {
			// The resource array must hold at least two names, because indexes 0 and 1 are read.
			String[] names = Messages.getStringArray("FormCreateField.ChildFieldTypes");//NON-NLS
			TypeComboItem[] items = new TypeComboItem[2];
			items[0] = new TypeComboItem("time", names[0]);		//NON-NLS
			items[1] = new TypeComboItem("checkbox", names[1]);	//NON-NLS
			
			DefaultComboBoxModel model = new DefaultComboBoxModel(items);
			this.jComboBoxType.setModel(model);
			
			SignInfo info = (SignInfo)panel.getField();

			// Date is offered only while the field has no date field yet, and it is then put first
			// and selected. Otherwise the last used type is reselected.
			if (info.getDateField() == null) {
				String strDate = Messages.getString("FormCreateField.FieldTypeDate");	//NON-NLS
				model.insertElementAt(new TypeComboItem("date", strDate), 0);			//NON-NLS
				this.jComboBoxType.setSelectedIndex(0);
			} else if (lastType != null) {
				this.jComboBoxType.setSelectedItem(lastType);
			}
		}

		this.recs = recips;		
		
		DefaultComboBoxModel comboModel = new DefaultComboBoxModel();
		// Placeholder at index 0, which the OK handler rejects as a role.
		comboModel.addElement(Messages.getString("FormCreateField.DummyRole"));	//NON-NLS
		
		// Roles follow the order of recs after the placeholder, so recs must not be null here.
		for (RecipientBase rec : this.recs)
			comboModel.addElement(rec.getDisplayRole());
		
		this.jComboBoxRole.setModel(comboModel);
		
		// Changing the selection raises the item listener, which looks up the matching recipient
		// and fills the name and email fields.
		if (panel != null) {
			String role = panel.getField().getDisplayRole();
			this.jComboBoxRole.setSelectedItem(role);
			this.jComboBoxRole.setEnabled(false);
		} else if (FormCreateField.lastRole != null) {
			this.jComboBoxRole.setSelectedItem(lastRole);
		} else {
			// With no remembered role, the fields are cleared and the editor text is selected, so
			// typing replaces the placeholder.
			this.setValues(null);
			this.jComboBoxRole.getEditor().selectAll();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The role is checked first, and a rejected role changes no state, so the dialog stays
		// open.
		if (e.getSource() == jButtonOK) {
			String selRole = this.getRole();
			// Rejects the placeholder and any blank or whitespace-only role.
			if (selRole.equals(Messages.getString("FormCreateField.DummyRole")) || selRole.trim().length() == 0) { //NON-NLS
				JOptionPane.showMessageDialog(this, Resources.global.getString("ENTER_SIGNX_ROLE"),"",JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			isOk = true;
			this.dialogResult = DialogResult.OK;
			// lastType and lastRole are stored before the contact check, so they keep the new
			// values even when that check returns the user to the dialog.
			FormCreateField.lastType = this.getFieldType();
			FormCreateField.lastRole = this.getRole();
			if (this.jCheckBoxAddContact.isSelected()){
				// Rejected only when email, first name and last name are all blank. For example,
				// an email alone is enough for addContact to run.
				if (this.jTextFieldEmail.getText().trim().length() == 0 && this.jTextFieldFName.getText().trim().length() == 0 && this.jTextFieldLName.getText().trim().length() == 0 ){
					JOptionPane.showMessageDialog(this, Resources.global.getString("MISSING_CONTACT_MANDATORY_DATA1"),"",JOptionPane.ERROR_MESSAGE);
					isOk = false;
					this.dialogResult = DialogResult.CANCEL;
					return;
				} else {
					this.addContact();
				}
			} 
			// Hiding the modal dialog makes setVisible(true) return in createRecipient or
			// editRecipient.
			this.setVisible(false);
			
		} else if (e.getSource() == jButtonCancel) {
			this.dialogResult = DialogResult.CANCEL;
			isOk = false;
			this.setVisible(false);
		} else if (e.getSource() == this.jButtonAddFromContacts) {
			// Passing 1 opens the contact picker in single-selection mode.
			this.addContactsFrom(1);
		}
	}
	/**
	 * Loads the current user's contacts and looks for one with the same first and last name. It
	 * asks before saving a duplicate, saves the new contact and reports success or failure in a
	 * message box.
	 */
	private void addContact() {
		ContactsManager cm = new ContactsManager(MainPanel.getInstance());
		clsContact likecontact = new clsContact();
		// If the member id cannot be read, the error is ignored and the lookup runs without it.
		try{
			likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
		}catch(Exception ex){}
		localDatabase = cm.loadContacts(likecontact, false);
		clsContact tmpCont = null;
		clsContact newCont = new clsContact();
		// Values are XML-encoded for saving. The duplicate check below decodes them again, so it
		// compares the trimmed typed text with the stored names.
		newCont._strFirstName = XmlUtil.xmlEncode(this.jTextFieldFName.getText().trim(),true);
		newCont._strLastName = XmlUtil.xmlEncode(this.jTextFieldLName.getText().trim(),true);
		newCont._strMiddleName = XmlUtil.xmlEncode(this.jTextFieldMName.getText().trim(),true);
		newCont._strEmail = XmlUtil.xmlEncode(this.jTextFieldEmail.getText().trim(),true);
		boolean isExist = false;
		if (localDatabase != null && localDatabase.size() > 0){
			for (int i=0; i<localDatabase.size(); i++){
				tmpCont = (clsContact)localDatabase.get(i);
				// The match ignores case and needs both first and last name to match. The first
				// match stops the loop and leaves tmpCont on it for the message.
				if (tmpCont._strFirstName.trim().equalsIgnoreCase(XmlUtil.xmlDecode(newCont._strFirstName)) && tmpCont._strLastName.trim().equalsIgnoreCase(XmlUtil.xmlDecode(newCont._strLastName))){
					isExist = true;
					break;
				}
			}
		}
		if (isExist){
			String _strError = MessageFormat.format(Resources.global.getString("DUPLICATE_ERROR"), new Object[] { tmpCont._strFirstName,tmpCont._strLastName});
			int response = JOptionPane.showConfirmDialog (null,  _strError,Resources.global.getString("CONTACT_DUBLICATE"),
			        JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
			
			// 0 is JOptionPane.OK_OPTION, so OK saves the duplicate anyway and Cancel skips
			// saving.
			if(response == 0){isExist = false;}
		}
		if (!isExist) {
			boolean success;
			ArrayList<Reportable> saveList = new ArrayList<Reportable>();
			// The new record gets ID -1 and the current user's member id before it goes to
			// saveContact in a one-item list.
			newCont.ID = -1;
			newCont._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
			saveList.add(newCont);
			success = cm.saveContact(saveList);	
			MainPanel.get_webService().setShowWaitDialog(null);
			String message = success ? Resources.global.getString("SAVE_CONTACT_SUCCESSFUL") : Resources.global.getString("SAVE_CONTACT_FAILED");
			JOptionPane.showMessageDialog(null, message);
			newCont = null;
			tmpCont = null;
			saveList = null;
		} 
		localDatabase = null;
		cm = null;
	}	


	/**
	 * 
	 * @param from
	 *            from 0 = multi recipients, 1 = add recipients,
	 */
	private void addContactsFrom(int from) {
		// 0 selects multi-selection and any other value single selection.
		boolean _multi = (from == 0) ? true : false;
		 formUseContacts form = new formUseContacts(null, _multi, this.jTextFieldEmail, this.jTextFieldFName, this.jTextFieldMName, this.jTextFieldLName);
		// The picker is shown only when it reports a connection. It writes the chosen contact into
		// the four text fields handed to it.
		if (form.isConnected) {
			form.setTransactionList(false, true);
			form.showDialog();;
		}
		
		form._selContList = null;
		form = null;
	}
	/**
	 * Moves the form to location relative to given rectangle, but in a way most
	 * of it is still on screen.
	 * 
	 * @param rect
	 */
	public void setLocationRelativeToRect(Rectangle rect)
	{
		// The window is first placed to the right of rect, aligned with its top. Example: usable
		// area 0,0,1920x1040, window 477x291, rect at 1700,900 sized 100x50. This gives dx=1800
		// and dy=900, and since 1191 > 1040 dy becomes 749. The rect's center x of 1750 is not
		// left of 960, so dx=1700-477=1223, giving location 1223,749.
		Dimension invokerSize = rect.getSize();

		Point invokerScreenLocation = rect.getLocation();

		Rectangle windowBounds = this.getBounds();

		int dx = invokerScreenLocation.x + invokerSize.width;
		int dy = invokerScreenLocation.y;

		Rectangle ss = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();

		// Only when the bottom would overflow is the window lifted and its side chosen by which
		// half of the screen holds the rect's center.
		if (dy + windowBounds.height > ss.y + ss.height)
			{
			dy = ss.y + ss.height - windowBounds.height;

			if (invokerScreenLocation.x - ss.x + invokerSize.width / 2 < ss.width / 2)
				dx = invokerScreenLocation.x + invokerSize.width;
			else dx = invokerScreenLocation.x - windowBounds.width;
		}

		// A right-edge overflow also moves the window to the left of rect, even when the bottom
		// fits.
		if (dx + windowBounds.width > ss.x + ss.width) dx = invokerScreenLocation.x
				- windowBounds.width;

		// These clamps to the usable area's top-left run last and win, so the window may then
		// overlap rect.
		if (dx < ss.x) dx = ss.x;

		if (dy < ss.y) dy = ss.y;

		this.setLocation(dx, dy);
	}

	/**
	 * Fills the template with the combo's role text and the type's value, then lowercases the
	 * whole result, including any text from the template itself.
	 */
	public String getParams() {
		String template = Messages.getString("FormCreateField.ParamTemplate"); //NON-NLS
		
		String type = this.getFieldType().getValue();
		
		String result = String.format(template, this.jComboBoxRole.getSelectedItem().toString(), type);
		
		return result.toLowerCase();
	}

	/**
	 * Resets to CANCEL before showing, so closing the window from the title bar, which only hides
	 * a JDialog, also returns CANCEL.
	 */
	public DialogResult createRecipient() {
		this.dialogResult = DialogResult.CANCEL;
		
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		
		return this.dialogResult;
	}

	/**
	 * The role text can be edited only for a recipient where isAdded is true. The other fields are
	 * filled through rec.getInfo before the dialog is shown.
	 */
	public DialogResult editRecipient(RecipientBase rec) {
		this.setTitle(Messages.getString("FormCreateField.DialogTitle3"));	//NON-NLS
		this.dialogResult = DialogResult.CANCEL;
		
		if (!rec.isAdded())
			this.jTextFieldRole.setEnabled(false);
		
		this.jTextFieldRole.setText(rec.getDisplayRole());
		setValues(rec);
		
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		
		return this.dialogResult;
	}
	/**
	 * rec.getInfo receives this dialog to fill in. Null clears the names, email and verify box,
	 * and the add-contact box is unchecked in both cases.
	 */
	private void setValues(RecipientBase rec){
		if (rec != null) 
			rec.getInfo(this);
		else { //clear
			this.jTextFieldFName.setText("");
			this.jTextFieldMName.setText("");
			this.jTextFieldLName.setText("");
			this.jTextFieldEmail.setText("");
			this.jCheckBoxVerify.setSelected(false);
		}
		this.jCheckBoxAddContact.setSelected(false);
		
	}
	/**
	 * Affects all instances, because both fields are static.
	 */
	public static void clearLastValues() {
		FormCreateField.lastRole = null;
		FormCreateField.lastType = null;
	}
	
	/**
	 * The cast holds because both type models built here hold only TypeComboItem entries.
	 */
	private TypeComboItem getFieldType() {
		return (TypeComboItem)this.jComboBoxType.getSelectedItem();
	}
	
	/**
	 * The 477x291 size also becomes the minimum. setContentPane(getJPanelMain()) must run before
	 * setDefaultButton, because building the button panel is what creates jButtonOK.
	 */
	private void initialize() {
		this.setModal(true);
		this.setSize(new Dimension(477, 291));
		this.setMinimumSize(this.getSize());
		this.setContentPane(getJPanelMain());
		
		this.getRootPane().setDefaultButton(this.jButtonOK);
	}

	/**
	 * This method initializes jPanelMain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanelMain() {
		// Panels are created lazily and once: top cards to the north, person data in the center
		// and buttons to the south.
		if (jPanelMain == null) {
			jPanelMain = new javax.swing.JPanel();
			jPanelMain.setLayout(new BorderLayout());		
			jPanelMain.add(getJPanelTop(), BorderLayout.NORTH);
			jPanelMain.add(getJPanelData(), BorderLayout.CENTER);
			jPanelMain.add(getJPanelButtons(), BorderLayout.SOUTH);
		}
		return jPanelMain;
	}




	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new javax.swing.JPanel();
			CardLayout layout = new CardLayout();
			jPanelTop.setLayout(layout);

			// Both cards are added, but the visible one is fixed by currentCard during this first
			// build.
			jPanelTop.add(this.getJPanelField(), CARDFIELD);
			jPanelTop.add(this.getJPanelRole(), CARDROLE);
			layout.show(jPanelTop, this.currentCard);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelField	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanelField() {
		// Row 0 holds the role label and combo, row 1 the type label and combo, and both combos
		// take the extra width.
		if (jPanelField == null) {
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.insets = new java.awt.Insets(10, 10, 5, 0);
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.gridx = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new java.awt.Insets(10, 5, 5, 10);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new java.awt.Insets(5, 10, 10, 0);
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.gridx = 0;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new java.awt.Insets(5, 5, 10, 10);
			gridBagConstraints3.weightx = 1.0;
			jLabelType = new javax.swing.JLabel();
			jLabelType.setText(Messages.getString("FormCreateField.LabelType"));	//NON-NLS
			jLabelRole = new javax.swing.JLabel();
			jLabelRole.setText(Messages.getString("FormCreateField.LabelRole"));	//NON-NLS
			jPanelField = new javax.swing.JPanel();
			jPanelField.setLayout(new GridBagLayout());
			jPanelField.add(getJComboBoxType(), gridBagConstraints3);
			jPanelField.add(jLabelType, gridBagConstraints2);
			jPanelField.add(getJComboBoxRole(), gridBagConstraints);
			jPanelField.add(jLabelRole, gridBagConstraints1);
		}
		return jPanelField;
	}

	/**
	 * This method initializes jComboBoxRole	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getJComboBoxRole() {
		if (jComboBoxRole == null) {
			jComboBoxRole = new javax.swing.JComboBox();
			// Editable, so a role that is not among recs can be typed.
			jComboBoxRole.setEditable(true);
			
			jComboBoxRole.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED events are handled, so each change fills the fields once and
					// not again for the deselected item.
					if (e.getStateChange() != ItemEvent.SELECTED)
						return;
					
					// The lowercased display text must equal getRole exactly. For example, "Buyer
					// One" becomes "buyer one" and matches a recipient with that role. The
					// placeholder or a new typed role finds nothing, and setValues(null) clears
					// the fields.
					String key = e.getItem().toString().toLowerCase();
					
					RecipientBase rec = null;
					for (RecipientBase r : recs)
						if (r.getRole().equals(key)) {
							rec = r;
							break;
						}
					
					setValues(rec);
				}
			});
		}
		return jComboBoxRole;
	}

	/**
	 * This method initializes jComboBoxType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private javax.swing.JComboBox getJComboBoxType() {
		if (jComboBoxType == null) {
			jComboBoxType = new javax.swing.JComboBox();
			// Parent field types, which the field-mode constructor replaces when it has a panel.
			String[] names = Messages.getStringArray("FormCreateField.ParentFieldTypes");//NON-NLS
			TypeComboItem[] items = new TypeComboItem[2];
			items[0] = new TypeComboItem("signature", names[0]);	//NON-NLS
			items[1] = new TypeComboItem("initials", names[1]);	//NON-NLS

			jComboBoxType.setModel(new DefaultComboBoxModel(items));
		}
		return jComboBoxType;
	}

	/**
	 * This method initializes jPanelRole	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelRole() {
		if (jPanelRole == null) {
			jPanelRole = new JPanel();
			jPanelRole.setLayout(new GridBagLayout());
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 10);
			gridBagConstraints.gridx = 1;
			
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.insets = new java.awt.Insets(0, 10, 0, 5);
			gridBagConstraints1.gridx = 0;
			
			jLabelRole1 = new JLabel();
			jLabelRole1.setText(Messages.getString("FormCreateField.LabelRole"));
			
			jPanelRole.add(jLabelRole1, gridBagConstraints1);
			jPanelRole.add(this.getJTextFieldRole(), gridBagConstraints);
		}
		return jPanelRole;
	}
	
	private JTextField getJTextFieldRole() {
		if (this.jTextFieldRole == null) {
			jTextFieldRole = new JTextField();
			// Zero columns gives no preferred width from text, so the fill and weight of the grid
			// set its width.
			jTextFieldRole.setColumns(0);
		}
		
		return jTextFieldRole;
	}

	/**
	 * Grid with middle and last name labels in row 0, name fields in columns 0 to 2 of row 1 and
	 * email in row 3 next to the contacts button. The check boxes sit in row 4.
	 */
	private JPanel getJPanelData() {
		if (jPanelData == null) {
			GridBagConstraints gridBagConstraintsSmsCheckBox = new  GridBagConstraints();
			gridBagConstraintsSmsCheckBox.gridx = 2;
			gridBagConstraintsSmsCheckBox.gridwidth = 2;
			gridBagConstraintsSmsCheckBox.gridy = 4;
			
			GridBagConstraints gridBagConstraintsVerifyCheckBox = new  GridBagConstraints();
			gridBagConstraintsSmsCheckBox.gridx = 2;
			gridBagConstraintsSmsCheckBox.gridwidth = 2;
			gridBagConstraintsSmsCheckBox.gridy = 4;
			
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.gridwidth = 2;
			gridBagConstraints10.gridy = 4;
			
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(5, 5, 5, 10);
			gridBagConstraints9.gridx = 2;
			
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 2;
			gridBagConstraints8.gridy = 0;
			
			jLabelLName = new JLabel();
			jLabelLName.setText(Resources.global.getString("RECIPIENT_LAST_NAME"));
			
			GridBagConstraints gridBagConstraints71 = new GridBagConstraints();
			gridBagConstraints71.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints71.gridy = 1;
			gridBagConstraints71.weightx = 1.0;
			gridBagConstraints71.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints71.gridx = 1;
			
			GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
			gridBagConstraints61.gridx = 1;
			gridBagConstraints61.gridy = 0;
			
			jLabelMName = new JLabel();
			jLabelMName.setText(Resources.global.getString("RECIPIENT_MIDDLE_NAME"));
			
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.insets = new Insets(0, 10, 0, 0);
			
			GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints16.gridy = 3;
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.gridwidth = 2;
			gridBagConstraints16.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints16.gridx = 0;
			
			// same values as gridBagConstraints16
			GridBagConstraints gridBagConstraints13Copy = new GridBagConstraints();
		    gridBagConstraints13Copy.fill = GridBagConstraints.HORIZONTAL;
		    gridBagConstraints13Copy.gridy = 3;
		    gridBagConstraints13Copy.weightx = 1.0;
		    gridBagConstraints13Copy.gridwidth = 2;
		    gridBagConstraints13Copy.insets = new Insets(5, 5, 5, 5);
		    gridBagConstraints13Copy.gridx = 0;
			
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.gridy = 3;
		    gridBagConstraints11.gridy = 3;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.gridwidth = 2;
			gridBagConstraints11.insets = new Insets(5, 5, 5, 5);

			GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
			gridBagConstraints14.gridx = 0;
			gridBagConstraints14.insets = new Insets(0, 10, 0, 0);
			gridBagConstraints14.gridy = 2;
			jLabelEmail = new JLabel();
			jLabelEmail.setText(Resources.global.getString("RECIPIENT_EMAIL"));
			
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 1;
			gridBagConstraints7.insets = new Insets(5, 10, 5, 5);
			gridBagConstraints7.weightx = 1.0;
			
			jLabelFName = new JLabel();
			jLabelFName.setText(Resources.global.getString("RECIPIENT_FIRST_NAME"));
			
			jPanelData = new JPanel();
			jPanelData.setLayout(new GridBagLayout());
			
			jPanelData.add(this.jLabelFName, gridBagConstraints13);
			jPanelData.add(this.getJTextFieldFName(), gridBagConstraints7);
			
			jPanelData.add(this.jLabelEmail, gridBagConstraints14);
			jPanelData.add(this.getJTextFieldEmail(), gridBagConstraints13Copy);
			
			jPanelData.add(this.getJButtonAddFromContacts(), gridBagConstraints11);
			
			jPanelData.add(this.jLabelMName, gridBagConstraints61);
			jPanelData.add(this.getJTextFieldMName(), gridBagConstraints71);
			jPanelData.add(this.jLabelLName, gridBagConstraints8);
			jPanelData.add(this.getJTextFieldLName(), gridBagConstraints9);
			
			jPanelData.add(getJCheckBoxSMS(), gridBagConstraintsSmsCheckBox);
		    jPanelData.add(getJCheckBoxVerify(), gridBagConstraintsVerifyCheckBox);
		    jPanelData.add(getJCheckBoxAddContact(), gridBagConstraints10);
		}
		return jPanelData;
	}
	
	private JTextField getJTextFieldFName() {
		if (this.jTextFieldFName == null)
			this.jTextFieldFName = new JTextField();
		
		return this.jTextFieldFName;
	}
	
	private JTextField getJTextFieldMName() {
		if (this.jTextFieldMName == null)
			this.jTextFieldMName = new JTextField();
		
		return this.jTextFieldMName;
	}
	
	private JTextField getJTextFieldLName() {
		if (this.jTextFieldLName == null)
			this.jTextFieldLName = new JTextField();
		
		return this.jTextFieldLName;
	}
	
	private JTextField getJTextFieldEmail() {
		if (this.jTextFieldEmail == null)
			this.jTextFieldEmail = new JTextField();
		
		return this.jTextFieldEmail;
	}

	private JCheckBox getJCheckBoxAddContact()
	{
		if (jCheckBoxAddContact == null) {
			jCheckBoxAddContact = new JCheckBox();
			jCheckBoxAddContact.setText( Messages.getString("FormCreateField.AddContact"));			
		}
		return jCheckBoxAddContact;
	}

	/**
	 * This method initializes jPanelButtons	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private javax.swing.JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new java.awt.Insets(0, 10, 0, 0);
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 10);
			jPanelButtons = new javax.swing.JPanel();
			jPanelButtons.setLayout(new GridBagLayout());
			jPanelButtons.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			jPanelButtons.add(getJButtonOK(), gridBagConstraints4);
			jPanelButtons.add(getJButtonCancel(), gridBagConstraints5);
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private javax.swing.JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new javax.swing.JButton();
			jButtonOK.setText(Resources.global.getString("IDOK"));
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private javax.swing.JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new javax.swing.JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}
	
	/**
	 * This method initializes jCheckBoxVerify	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxVerify() {
		if (jCheckBoxVerify == null) {
			jCheckBoxVerify = new JCheckBox();
			
			String text = Resources.global.getString("ENABLE_VERIFY_IDENTIFICATION");
			
			// Without a MainPanel instance, for example in main below, the label shows no price.
			if (MainPanel.getInstance() != null) {
				UserProfile up = MainPanel.getInstance().currentUser.userProfile;
				// Default price of 5.0, replaced by the parsed IDVSku price when it parses and
				// kept silently when it does not.
				double verificationPrice = 5.0;
								
				if(up.IDVSku != null){
					 try {
						 verificationPrice = Double.parseDouble(up.IDVSku._price);
					 }catch (Exception e){
					 }
				}
				
				// US number format with at least two fraction digits and grouping: 5.0 gives
				// "5.00" and 1234.5 gives "1,234.50". It is appended straight after the label
				// text.
				NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
				moneyFormat.setMinimumFractionDigits(2);
				
				text += moneyFormat.format(verificationPrice);				
			}
					
			jCheckBoxVerify.setText(text);
			
		}
		return jCheckBoxVerify;
	}
	
	private JCheckBox getJCheckBoxSMS() {
		if (jCheckBoxSMS == null) {
			jCheckBoxSMS = new JCheckBox();
			
			String text = Resources.global.getString("ENABLE_VERIFY_SMS");
			
			if (MainPanel.getInstance() != null) {
				UserProfile up = MainPanel.getInstance().currentUser.userProfile;
				// Uses the same price source and format as the verify check box.
				double verificationPrice = 5.0;
								
				if(up.IDVSku != null){
					 try {
						 verificationPrice = Double.parseDouble(up.IDVSku._price);
					 }catch (Exception e){
					 }
				}
				
				NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
				moneyFormat.setMinimumFractionDigits(2);
				
				text += moneyFormat.format(verificationPrice);				
			}
					
			jCheckBoxSMS.setText(text);
			
		}
		return jCheckBoxSMS;
	}
	
	private JButton getJButtonAddFromContacts() {
		if (this.jButtonAddFromContacts == null) {
			jButtonAddFromContacts = new JButton();
			jButtonAddFromContacts.setToolTipText(Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
			// The icon is loaded from the classpath relative to this class's loader.
			jButtonAddFromContacts.setIcon(new ImageIcon(getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContacts.addActionListener(this);
			
		}
		return jButtonAddFromContacts;
	}
	/*==============GETTERS||SETTERS=================*/
	/**
	 * Get role, wheather for 
	 * creating a field or creating from scratch 
	 * @return	String	role.
	 */
	public String getRole() {
		// In role mode the text field is read, and otherwise the combo's selected item, which the
		// OK check requires not to be the placeholder.
		if (this.currentCard == CARDROLE) //creating role from new
			return this.jTextFieldRole.getText();
		
		//creating filed
		return this.jComboBoxRole.getSelectedItem().toString();
	}
	
	/**
	 * Set first name
	 * @param name				first name.
	 * @void
	 */
	public void setFirstName(String name ) {
		this.jTextFieldFName.setText(name);
	}
	/**
	 * Get first name
	 * @return	String	first name.
	 */
	public String getFirstName(){
		return this.jTextFieldFName.getText();
	}
	
	/**
	 * Set middle name
	 * @param name				middle name.
	 * @void
	 */
	public void setMiddleName(String name ){
		this.jTextFieldMName.setText(name);
	}
	/**
	 * Get middle name
	 * @return	String	middle name.
	 */
	public String getMiddleName(){
		return this.jTextFieldMName.getText();
	}
	/**
	 * Set last name
	 * @param name				last name.
	 * @void
	 */
	public void setLastName(String name ) {
		this.jTextFieldLName.setText(name);
	}
	/**
	 * Get last name
	 * @return	String	last name.
	 */
	public String getLastName(){
		return this.jTextFieldLName.getText();
	}
	/**
	 * Set email
	 * @param name				e-mail.
	 * @void
	 */
	public void setEmail(String name ) {
		this.jTextFieldEmail.setText(name);
	}
	/**
	 * Get email
	 * @return	String	Email.
	 */
	public String getEmail(){
		return this.jTextFieldEmail.getText();
	}
	/**
	 * Set verification
	 * @param b	true/false.
	 * @void
	 */
	public void setVerify(boolean b ) {
		// The setters and getters here read and write the dialog's controls directly.
		this.jCheckBoxVerify.setSelected(b);;
	}
	/**
	 * Get verify
	 * @return
	 */
	public boolean getVerify() {
		return this.jCheckBoxVerify.isSelected();
	}
	/**
	 * TEST
	 * @param args
	 */
	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Builds four MemberInfo recipients and passes a null panel, so the parent types
				// and an editable role combo appear.
				List<RecipientBase> roles = new ArrayList<RecipientBase>();
				
				String[] r = { "buyer one", "buyer two", "seller one",
						"seller two" };
				String[] n = { "John Doe", "Jane Marie Doe", "Robert J Smith",
						"william wallace" };
				String[] e = { "jdoe@example.com", "jmdoe@example.com",
						"rsmith@example.com", "ww@example.com" };
				for (int i = 0; i < r.length; i++) {
					 MemberInfo mi = new MemberInfo();
					 mi.setRole(r[i]);
					 mi.setFullName(n[i]);
					 mi.setEmail(e[i]);
					 
					roles.add(mi);
				}

				FormCreateField f = new FormCreateField(null, roles,
						new Rectangle(100, 100, 500, 200));
				f.setLocationRelativeTo(null);
				f.setVisible(true);

				// setVisible on this modal dialog blocks until OK or Cancel hides it, and only
				// then does the JVM exit.
				System.exit(0);
			}
		});
	}
}
