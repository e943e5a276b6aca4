/*
 * Builds a Swing panel where the user reviews who must sign a set of forms, edits the sender
 * details and recipient data, and then triggers send, preview, review or cancel. The constructor
 * scans every signature field on every page of the given forms and gathers the distinct lowercase
 * roles into one recipient row each. It then creates a SignInfo per field, attaches date and other
 * fields to a signature of the same form, and links each signature to the recipient with its role.
 * The panel itself is built lazily by getJPanelMain, so the widgets that actionPerformed and
 * isFilled read exist only after that call. Buttons route through actionPerformed, which validates
 * input where needed and then notifies every registered SigActionListener, leaving the actual
 * sending to them. The members list is the same object the table model edits, and getMembers
 * returns that same list.
 */
package com.pelvaren.javaforms.ws.signix;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.I32;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.RainierObject;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.URLLabel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.formUseContacts;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.ui.DisabledTableCellRenderer;
import br.com.sylabex.ui.Placeholder;
import br.com.sylabex.ui.SpringUtilities;

import com.pelvaren.javaforms.esignatures.DataFetcher;
import com.pelvaren.javaforms.esignatures.ESignaturesUtil;
import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SigActionListener;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Acts both as the listener for its own buttons and as the listener of memberModel, whose UPDATE
 * events refresh the SMS price label.
 */
public class FormMembers implements ActionListener, TableModelListener {
	/**
	 * Parent frame handed to the contacts dialog in addFromContacts.
	 */
	private Frame owner=null;
	/**
	 * Shared with memberModel, which receives this same list in the constructor, so row edits and
	 * moves change these objects and their order directly.
	 */
	private List<RecipientBase> members;
	/**
	 * Holds signature and initials fields only; date and other fields hang off these through
	 * setDateField and addCoveredField.
	 */
	private List<SignField> signs;
	private MemberTableModel memberModel;
	private DataFetcher dataFetcher;
	/**
	 * Set true by the MyDox action before listeners get REVIEW, and exposed through
	 * getPreviewMyDox.
	 */
	private boolean previewInMyDox;
	private String senderName="";
	private String senderEmail="";
	private String senderCompany="";
	/**
	 * These three flags come from the user profile in the constructor and are read once, while the
	 * lazy widgets are built.
	 */
	private boolean myDoxBtnVisible = false;
	private boolean previewSendVisible=true;
	private boolean carMode=false;
	private ArrayList<SigActionListener> sigListeners=new ArrayList<SigActionListener>();
	/**
	 * Defaults of 5 stay in place when there is no current user, no SKU, or the SKU price fails to
	 * parse.
	 */
	private double verificationPrice=5d;
	private double smsPrice=5d;
	/**
	 * US locale, so the decimal separator is always a dot; the constructor raises the minimum
	 * fraction digits to 2, so 5 prints as "5.00" and 12.5 as "12.50".
	 */
	private java.text.NumberFormat moneyFormat=NumberFormat.getNumberInstance(Locale.US);
	/**
	 * Price label texts, rebuilt by tableChanged and the label getters and shown in
	 * jMessageVerification.
	 */
	private String idvText="", smsText="";

	private JPanel jPanelMain = null;
	private JTextField jTextFieldSenderName = null;
	private JTextField jTextFieldSenderEmail = null;
	private JScrollPane jScrollSenderMessage = null;
	private JTextArea jSenderMessageTextArea = null;
	private JPanel jPanelTable = null;
	private JScrollPane jScrollPane = null;
	private Box controlBox = null;
	private JButton jButtonUp = null;
	private JButton jButtonDown = null;
	private JPanel jPanelTop=null;
	private JPanel jPanelHelp=null;
	private JPanel jPanelBottom=null;
	private JTable jTableMembers = null;
	private JLabel jEnableIdentityVerification = null;
	private JLabel jMessageVerification=null;
	private JPanel jPanelButtons = null;
	private JPanel jPanelHelpLink=null;
	private JButton jButtonMyDox = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JButton jButtonPreview = null;
	private JPanel jPanelUser = null;
	/**
	 * Wraps the red error label so it can be shown and hidden without rebuilding the layout; see
	 * displayMessage.
	 */
	private Placeholder messageHolder=null;
	private JLabel jLabelFillMessage=null;
	private JButton jButtonAdd=null;
	private JButton jButtonAddFromContacts=null;
	private JPanel jPanelInstruct=null;
	private JPanel jPanelIdentity=null;
	
	/**
	 * Maximum length in characters for e-mail text checked by isFilled; the limit is substituted
	 * into the message through MessageFormat.
	 */
	private final static int SignixEmailLimit = 50;
	/**
	 * Maximum length for each recipient name part (first, middle, last).
	 */
	private final static int SignixNameLimit = 30;
	private final static String SignixEmailRegExp = "[^@]+@[^@.]+\\.[^@]+";
	/**
	 * Hides the error message; replaced each time displayMessage runs.
	 */
	Timer timer;

	/**
	 * Buffers filled by addDate and addOther and drained by matchAddendumFields; null until first
	 * use.
	 */
	private List<SignField> addendumDates;
	private List<SignField> addendumOthers;
	
	/**
	 * Order matters here: roles must exist before signatures are created, because createSignatures
	 * ends by linking each signature to the member with the same role. memberModel must already be
	 * listening so later edits reach tableChanged.
	 */
	public FormMembers(Frame owner, List<ClsFormDetail> trans){
		this.owner=owner;
		signs=new ArrayList<SignField>();
		members=new ArrayList<RecipientBase>();
		memberModel=new MemberTableModel(members);
		memberModel.addTableModelListener(this);
		setupMembers(trans);
		// Runs after setupMembers has sorted the list and before createSignatures links signatures
		// to members.
		memberModel.reorder();
		createSignatures(trans);
		// Without a current user, the sender fields start empty and the prices keep their
		// defaults.
		if (MainPanel.getInstance()!=null){
			UserProfile up = MainPanel.getInstance().currentUser.userProfile;
			senderName = up._strDisplayName;
			senderEmail = up._strEMail;
			senderCompany = up._strCompanyName;
			if (up.IDVSku != null) {
				try {
					// A parse failure is swallowed, leaving the previous price; for example, a SKU
					// price of "" keeps 5.
					verificationPrice = Double.parseDouble(up.IDVSku._price);
				} catch (Exception e) {
				}
			}
			if (up.SMSSku != null) {
				try {
					smsPrice = Double.parseDouble(up.SMSSku._price);
				} catch (Exception e) {
				}
			}
			moneyFormat.setMinimumFractionDigits(2);
			idvText = Resources.global.getString("EACH_VERIFY_IDENTIFICATION")
					+ moneyFormat.format(verificationPrice);
			smsText = Resources.global.getString("EACH_VERIFY_SMS")
					+ moneyFormat.format(smsPrice);
			// An option value of 2 both shows the MyDox button and switches on carMode, which
			// changes the MyDox label and adds extra text and a help link at the bottom.
			myDoxBtnVisible=up._attrMyDoxOption>0;
			carMode=up._attrMyDoxOption==2;
			previewSendVisible=!up._hideSignPreviewButton;
		}
	}

	public boolean getPreviewMyDox(){
		return previewInMyDox;
	}
	
	/**
	 * Creates one MemberInfo per distinct role, fills its e-mail and name from a fresh
	 * DataFetcher, then sorts the list by RecipientBase's natural order. Returns without change if
	 * the lists are not yet created.
	 */
	public void setupMembers(List<ClsFormDetail> trans){
		if (signs==null || members==null){
			return;
		}
		// A set, so a role used by several fields or several forms yields a single recipient.
		Set<String> roles=new HashSet<String>();
		collectRoles(roles, trans);
		dataFetcher=new DataFetcher();
		for (String role:roles){
			RecipientBase mem=new MemberInfo();
			members.add(mem);
			mem.setRole(role);
			setEmailAndName(mem);
		}
		Collections.sort(members);
	}
	
	/**
	 * Reads the params string of each signature field, a list of key=value pairs split on ";" and
	 * "=", and keeps the value of the "role" key lowercased; for example, "Role=Buyer;x=1" gives
	 * "buyer". Fields without a role key add nothing, and a null trans list adds nothing.
	 */
	private void collectRoles(Set<String> roles, List<ClsFormDetail> trans){
		if (trans==null){
			return;
		}
		for (ClsFormDetail form:trans) {
			// Pages are loaded here before they are counted and read; createSignatures later walks
			// the same pages without loading them again.
			form.getLanForm().loadPages(true);
			for (int p=0; p<form.getPagesCount(); p++){
				JLanPage page=form.getPage(p);
				ArrayList<RainierObject> signFields= page.getObjects(I32.gSignature);
				if (signFields!=null && signFields.size()>0){
					for (RainierObject obj:signFields){
						GSignature sig=(GSignature) obj;
						// A field with no params is reported on stderr and skipped, so it
						// contributes no role.
						if (sig.getParams()==null){
							FieldObject fieldObj=sig.getFieldByIndex((short) 0);
							System.err.println("Form "+form._strFullName+" signature field "+fieldObj.getDataId()+
								":"+fieldObj.getDescription()+" has no parameters.");
							continue;
						}
						String role=null;
						String[] params=sig.getParams().split(";");
						for (String param:params){
							String[] keyval=param.split("=");
							if (keyval[0].equalsIgnoreCase("role")){
								role=keyval[1].toLowerCase();
							}
						}
						if (role!=null){
							roles.add(role);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Uses the member's role as the lookup key for both values.
	 */
	private void setEmailAndName(RecipientBase mem){
		mem.setEmail(dataFetcher.getEmail(mem.getRole()));
		mem.setFullName(dataFetcher.getName(mem.getRole()));
	}
	
	/**
	 * Rebuilds signs from scratch: each signature field on each page gets a new SignInfo numbered
	 * by a counter that is reset first, with a 1-based page number (p+1). Signature and initials
	 * fields are kept in signs and in the form's own list. Dates and other fields wait until every
	 * page of that form has been seen and are then matched only against that form's signatures, so
	 * a date on page 1 can attach to a signature on page 3 of the same form but never to one in
	 * another form.
	 */
	public void createSignatures(List<ClsFormDetail> trans){
		SignInfo.resetFieldIndex();
		signs=new ArrayList<SignField>();
		for (int i=0; i<trans.size(); i++){
			List<SignField> dates=new ArrayList<SignField>();
			List<SignField> others=new ArrayList<SignField>();
			ClsFormDetail form=trans.get(i);
			for (int p=0; p<form.getPagesCount(); p++){
				JLanPage page=form.getPage(p);
				ArrayList<RainierObject> signFields= page.getObjects(I32.gSignature);				
				if (signFields!=null && signFields.size()>0){
					for (RainierObject obj:signFields){
						GSignature sig=(GSignature) obj;
						SignInfo info=new SignInfo(p+1);
						// Links the field to its new SignInfo before the SignInfo's type is read
						// to decide which list it goes into.
						sig.setSignField(info);
						if (info.getType().equals("signature") || info.getType().equals("initials")){
							signs.add(info);
							form.addSignField(info);
						} else if (info.getType().equals("date")){
							dates.add(info);
						} else {
							others.add(info);
						}
					}
				}
			}
			matchDates(dates, form.getSignFields());
			matchOtherFields(others, form.getSignFields());
		}
		// Linking runs once, after every form is processed, using the members created by
		// setupMembers.
		associateSignsWithMembers();
	}
	
	/**
	 * For each date field, ESignaturesUtil.findMatch picks a signature from fields and the date is
	 * attached to it. A date with no match is logged and stays unattached. Nothing happens when
	 * fields is null.
	 */
	private void matchDates(List<SignField> dates, List<SignField> fields){
		if (fields==null){
			return;
		}
		for (SignField date:dates){
			SignField match=ESignaturesUtil.findMatch(date, fields);
			if (match != null) {
				((SignInfo) match).setDateField(date);
			} else {
				System.out.println("Could not match date signed to signature");
			}
		}
	}
	
	/**
	 * Same matching as matchDates, but the field is added to the signature's covered list, so one
	 * signature can cover many fields.
	 */
	private void matchOtherFields(List<SignField> others, List<SignField> fields){
		if (fields==null){
			return;
		}
		for (SignField other:others){
			SignField match=ESignaturesUtil.findMatch(other, fields);
			if (match != null) {
				((SignInfo) match).addCoveredField(other);
			} else {
				System.out.println("Could not match other field to signature");
			}
		}		
	}
	
	/**
	 * Joins signatures to recipients by exact role equality. Sets the recipient on each signature
	 * and copies the recipient's active flag onto the signature and all its children, so an
	 * inactive recipient's fields are inactive too.
	 */
	public void associateSignsWithMembers(){
		for (RecipientBase mem:members){
			String role=mem.getRole();
			for (SignField s:signs){
				if (s.getRole().equals(role)){
					mem.addSignField(s);
					s.setRecipient(mem);
					s.setActive(mem.isActive());
					for (SignField child:s.getChildren()){
						child.setActive(mem.isActive());
					}
				}
			}
		}
	}
	
	public void addSigActionListener(SigActionListener listener){
		sigListeners.add(listener);
	}
	
	/**
	 * Ends any edit in progress first, so a value still being typed in a cell is stored in the
	 * model before validation or the listeners read it.
	 */
	public void actionPerformed(ActionEvent ae){
		if (jTableMembers.isEditing()){
			jTableMembers.getCellEditor().stopCellEditing();
		}
		Object source=ae.getSource();
		if (source==jButtonOK){
			okBtnActionPerformed();
		} else if (source==jButtonMyDox){
			myDoxActionPerformed();
		} else if (source==jButtonAdd){
			addRecipient();
		} else if (source==jButtonAddFromContacts){
			// 0 selects the sender mode of addFromContacts, which fills the sender name and e-mail
			// fields.
			addFromContacts(0);
		} else if (source==jButtonCancel){
			for (SigActionListener l:sigListeners){
				l.sigActionPerformed(SigActionListener.SigAction.CANCEL);
			}
		} else if (source==jButtonPreview){
			for (SigActionListener l:sigListeners){
				l.sigActionPerformed(SigActionListener.SigAction.PREVIEW);
			}
// for re-rendering after signature preview is complete			
			memberModel.fireTableDataChanged();
		} else if (source==jButtonUp){
			// -1 moves the selected row up one place; 1 moves it down.
			moveItem(-1);
		} else if (source==jButtonDown){
			moveItem(1);
		}
	}
	
	/**
	 * Validation requires at least one active recipient before SEND goes out; ids are assigned
	 * just before, so they follow the current row order.
	 */
	private void okBtnActionPerformed(){
		if (isFilled(true)) {
			indexMembers();
			for (SigActionListener l : sigListeners) {
				l.sigActionPerformed(SigActionListener.SigAction.SEND);
			}
		}
	}
	
	/**
	 * Unlike send, review passes validation with no active recipient (isFilled(false)); the sender
	 * fields and any active rows are still checked.
	 */
	private void myDoxActionPerformed(){
		if (isFilled(false)){
			indexMembers();
			previewInMyDox = true;
			for (SigActionListener l : sigListeners) {
				l.sigActionPerformed(SigActionListener.SigAction.REVIEW);
			}
		}
	}
	
	/**
	 * Sizes every column to its content and returns the sum of the widths, which getJTableMembers
	 * uses as the viewport width.
	 */
	private int packColumns ( JTable table, int margin ){
		int total=0;
	    for ( int c=0; c<table.getColumnCount(); c++ ) {
	        total+=packColumn ( table, c, margin );
	    }
	    return total;
	}

	/**
	 * Width is the larger of the header's preferred width and every cell's preferred width, plus
	 * margin on both sides. Example: header 40, widest cell 90 and margin 2 give 94; for column 3
	 * that is raised to 140.
	 */
	private int packColumn ( JTable table, int vColIndex, int margin ){
	    DefaultTableColumnModel colModel = (DefaultTableColumnModel)table.getColumnModel();
	    TableColumn col = colModel.getColumn ( vColIndex );
	    int width = 0;

	    TableCellRenderer renderer = col.getHeaderRenderer ();
	    if ( renderer == null ) {
	        renderer = table.getTableHeader().getDefaultRenderer();
	    }
	    Component comp = renderer.getTableCellRendererComponent ( table, col.getHeaderValue(), false, false, 0, 0 );
	    width = comp.getPreferredSize().width;

	    for ( int r=0; r<table.getRowCount(); r++ ) {
	        renderer = table.getCellRenderer ( r, vColIndex );
	        comp = renderer.getTableCellRendererComponent ( table, table.getValueAt(r, vColIndex), false, false, r, vColIndex );
	        width = Math.max ( width, comp.getPreferredSize().width );
	    }

	    width += 2*margin;
	    
	    // minimum width for the email column
	    if (vColIndex==3){
	    	width=Math.max(width, 140);
	    }

	    col.setPreferredWidth(width);

	    return width;
	}

	/**
	 * Accepts ten digits grouped three, three and four, with optional parentheses around the first
	 * group and an optional space or hyphen after each of the first two groups. "(555) 123-4567",
	 * "555-123-4567" and "5551234567" pass; "555.123.4567" and "123-4567" fail.
	 */
	public static boolean isPhoneNumberValid(String phoneNumber){
		boolean isValid = false;
		
		String expression = "^\\(?(\\d{3})\\)?[- ]?(\\d{3})[- ]?(\\d{4})$";
		
		CharSequence inputStr = phoneNumber;
		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Checks in a fixed order and stops at the first problem: sender name, sender e-mail, sender
	 * message, then each active recipient in row order, then the presence of an active recipient
	 * when requireMember is true. On failure it focuses the offending field or selects the
	 * offending row, shows the message and returns false.
	 */
	private boolean isFilled(boolean requireMember){
		String message=null;
		String temp=jTextFieldSenderName.getText();
		if (temp.trim().length()<1){
			message=Resources.global.getString("SIGNIX_SENDER_NAME_MISS");
		} else if (temp.length()>SignixEmailLimit){
			message=Resources.global.getString("SIGNIX_NAME_TOO_LONG");
			message=MessageFormat.format(message, SignixEmailLimit);
		}
		if (message!=null){
			jTextFieldSenderName.requestFocusInWindow();
			displayMessage(message);
			return false;
		}
		
		temp=jTextFieldSenderEmail.getText().trim();
		if (temp.length()<1){
			message=Resources.global.getString("SIGNIX_SENDER_EMAIL_MISS");
		} else if (temp.length()>SignixEmailLimit) {
			message = Resources.global.getString("SIGNIX_EMAIL_TOO_LONG");
			message = MessageFormat.format(message, SignixEmailLimit);
		} else if (!temp.matches(SignixEmailRegExp)){
			message=Resources.global.getString("SIGNIX_EMAIL_INVALID");
		}
		if (message!=null){
			jTextFieldSenderEmail.requestFocusInWindow();
			displayMessage(message);
			return false;
		}
		
		// Only whitespace counts as empty, so the prefilled text from getJSenderMessageTextArea
		// passes unless it is cleared.
		if (jSenderMessageTextArea.getText().trim().length()<1){
			message=Resources.global.getString("SIGNIX_SENDER_MESSAGE_MISS");
			jSenderMessageTextArea.requestFocusInWindow();
			displayMessage(message);
			return false;
		}
		
		boolean hasActiveMember=false;
		// Declared outside the loop so the failing row is still known afterwards; if the loop ends
		// without a break, i equals members.size() and no row is selected.
		int i;
		for (i=0; i<members.size(); i++){
			RecipientBase info=members.get(i);
			// Inactive rows are skipped entirely, so their blank or long values never block
			// sending.
			if (info.isActive()) {
				hasActiveMember = true;
				boolean err = false;
				if (info.getFirst().trim().length() < 1) {
					err = true;
				}
				if (info.getLast().trim().length() < 1) {
					err = true;
				}
				if (info.getEmail().trim().length() < 1) {
					err = true;
				}
				// The cast holds for rows made in this class, since setupMembers and addRecipient
				// both create MemberInfo objects.
				if (((MemberInfo) info).getEnableIdentitySMS()
						&& ((MemberInfo) info).getEnableIdentitySMSPhone().trim().length() == 0) {
					err = true;
				}
				// Missing values are reported before length and format checks, so each attempt
				// names only the first kind of problem found for the first bad row.
				if (err) {
					message = Resources.global.getString("SIGNIX_MISSING_DATA") + " for " + info.toString();
					break;
				}
				if (info.getFirst().length() > SignixNameLimit) {
					err = true;
				}
				if (info.getMid() != null && info.getMid().length() > SignixNameLimit) {
					err = true;
				}
				if (info.getLast().length() > SignixNameLimit) {
					err = true;
				}
				if (err) {
					message = Resources.global.getString("SIGNIX_NAME_TOO_LONG")+ " for " + info.toString();
					// MessageFormat fills in the limit after " for " and the row text are
					// appended, so the whole string is parsed as a pattern.
					message = MessageFormat.format(message, SignixNameLimit);
					break;
				}
				if (info.getEmail().length() > SignixEmailLimit) {
					message = Resources.global.getString("SIGNIX_EMAIL_TOO_LONG")+ " for " + info.toString();
					message = MessageFormat.format(message, SignixEmailLimit);
					break;
				}
				if (!info.getEmail().matches(SignixEmailRegExp)) {
					message = Resources.global.getString("SIGNIX_EMAIL_INVALID")+ " for " + info.toString();
					break;
				}
				String smsPhone = ((MemberInfo) info).getEnableIdentitySMSPhone().trim();
				// The phone is checked only when SMS is enabled for that row; "(555) 123-4567"
				// passes and "555-1234" fails.
				if (!isPhoneNumberValid(smsPhone)&& ((MemberInfo) info).getEnableIdentitySMS()){
					message=Resources.global.getString("SMS_PHONE_INVALID")+" for "+info.toString();
					break;
				}
			}
		}
		// A row error always comes from an active row, so this message never replaces one.
		if (!hasActiveMember && requireMember){
			message=Resources.global.getString("ESIGNATURE_NO_RECIPIENTS");
		}
		if (message!=null){
			// Skipped when the loop ran to the end, as it does for the no-recipient message.
			if (i<members.size()){
				jTableMembers.getSelectionModel().setSelectionInterval(i, i);
			}
			displayMessage(message);
			return false;
		}
		return true;
	}
	
	/**
	 * Shows the message in red for 5000 ms. Any running timer is cancelled first, so each new
	 * message gets its full 5 seconds instead of being hidden early by an older timer.
	 */
	private void displayMessage(String message){
		jLabelFillMessage.setText(message);
		messageHolder.showComponent();
		if (timer!=null){
			timer.cancel();
		}
		timer=new Timer();
		// The task clears the field after hiding, so the next call starts a new Timer without
		// cancelling one.
		timer.schedule(new TimerTask(){
			public void run() {
				messageHolder.hideComponent();
				timer=null;
			}
		},5000);
	}
	
	/**
	 * memberModel decides through canMove whether selRow (-1 when nothing is selected) can go in
	 * that direction. After a move, the selection follows the row; for example, row 2 moved up
	 * leaves row 1 selected.
	 */
	private void moveItem(int dir){
		int selRow= jTableMembers.getSelectedRow();
		if (memberModel.canMove(selRow, dir)){
			if (memberModel.moveRow(selRow, dir)){
				showRow(selRow+dir);
			}
		}
	}
	
	/**
	 * Asks for a role name; cancel or blank input does nothing. The role is lowercased to match
	 * the roles collected from the forms. An existing role only selects its row; otherwise a new
	 * MemberInfo flagged as added is appended and selected.
	 */
	private void addRecipient(){
		String role=JOptionPane.showInputDialog(Resources.global.getString("ESIGNATURES_ADD_RECIPIENT_PROMPT"));
		if (role==null || role.trim().length()<1){
			return;
		}
		role=role.toLowerCase();
		RecipientBase rec;
		int index=-1;
		for (int i=0; i<members.size(); i++){
			rec=members.get(i);
			if (rec.getRole().equals(role)){
				index=i;
				break;
			}
		}
		if (index<0){
			MemberInfo info=new MemberInfo();
			info.setRole(role);
			info.setAdded(true);
			// addRow returns the index where the new row ends up, which is used to select and
			// scroll to it.
			index=memberModel.addRow(info);
		}
		showRow(index);
	}
	
	/**
	 * Selects the row and scrolls the table so its first cell is visible; index must be a valid
	 * row.
	 */
	private void showRow(int index){
		jTableMembers.setRowSelectionInterval(index, index);
		jTableMembers.scrollRectToVisible(jTableMembers.getCellRect(index, 0, true));
	}
	
	/**
	 * Gives each member its current row position as id, 0 for the first row; runs just before SEND
	 * and REVIEW.
	 */
	private void indexMembers() {
		for (int i=0; i<members.size();i++){
			members.get(i).setId(i);
		}
	}
	
	/**
	 * Sets the SMS flag on every member, active or not, writing to the objects directly rather
	 * than through memberModel.setValueAt as selectAll does.
	 */
	private void selectAllSMS(boolean b) {
		for (int i=0;i<members.size();i++){
			RecipientBase info=members.get(i);
			((MemberInfo)info).setEnableIdentitySMS(b);
		}
	}

	/**
	 * Writes the value into column 0 of every row through the model; DisabledBooleanRenderer reads
	 * that column as the row's enabled state.
	 */
	private void selectAll(boolean b){
		for (int i=0; i<memberModel.getRowCount(); i++){
			memberModel.setValueAt(b, i, 0);
		}
	}
	
	/**
	 * With from 0, the contacts dialog is given the sender e-mail and name fields themselves. With
	 * any other value, it gets throwaway fields whose non-empty values are then copied into the
	 * selected row: e-mail to column 3, first name to 4, middle to 5 and last to 6. The dialog is
	 * shown only when it reports a connection.
	 */
	public void addFromContacts(int from) {
		JTextField jEmailTextField=null;
		JTextField jFirstNameTextField=null;
		JTextField jMidNameTextField=null;
		JTextField jLastNameTextField=null;		
		if (from==0){
			jEmailTextField = jTextFieldSenderEmail;
			jFirstNameTextField = jTextFieldSenderName;
		} else {
			jEmailTextField=new JTextField();
			jFirstNameTextField=new JTextField();
			jMidNameTextField=new JTextField();
			jLastNameTextField=new JTextField();
		}
		formUseContacts form=new formUseContacts(owner, false,
				jEmailTextField,
				jFirstNameTextField,
				jMidNameTextField,
				jLastNameTextField);
		if (form.isConnected) {
			form.setTransactionList(false, true);
			form.showDialog();
		}
		// Drops the dialog's selection list and the dialog reference once it has returned.
		form._selContList=null;
		form=null;
		String email=jEmailTextField.getText();
		String name=jFirstNameTextField.getText();
		// In sender mode the values read back are the sender fields' own text, so these setText
		// calls write back what the fields already hold.
		if (from==0){
			if (email.length()>0){
				jTextFieldSenderEmail.setText(email);
			}
			if (name.length()>0){
				jTextFieldSenderName.setText(name);
			}
		} else {
			// The target row is whatever row is selected now.
			int selRow = jTableMembers.getSelectedRow();
			if (email.length()>0){
				memberModel.setValueAt(email, selRow, 3);
			}
			if (name.length()>0){
				memberModel.setValueAt(name, selRow, 4);
			}			
			String temp=jMidNameTextField.getText();
			if (temp.length()>0){
				memberModel.setValueAt(temp, selRow, 5);
			}
			temp=jLastNameTextField.getText();
			if (temp.length()>0){
				memberModel.setValueAt(temp, selRow, 6);
			}		
		}
	}
	
	/**
	 * Tells the table to redraw all rows, for callers that changed member objects outside the
	 * model.
	 */
	public void updateMembers() {
		memberModel.fireTableDataChanged();
	}
		
	public String getSenderName() {
		return jTextFieldSenderName.getText();
	}

	/**
	 * Trimmed to match the value isFilled validated; the name and message are returned as typed.
	 */
	public String getSenderEmail() {
		return jTextFieldSenderEmail.getText().trim();
	}
	
	public String getSenderMessage() {
		return jSenderMessageTextArea.getText();
	}

	public List<SignField> getSigns() {
		return signs;
	}
	
	public List<RecipientBase> getMembers() {
		return members;
	}
	
	/**
	 * Adds to signs only; the signature is not linked to a member here.
	 */
	public void addSignature(SignInfo signInfo){
		signs.add(signInfo);
	}
	
	/**
	 * Collects a date field for a later matchAddendumFields call.
	 */
	public void addDate(SignField signInfo){
		if (addendumDates==null){
			addendumDates=new ArrayList<SignField>();
		}
		addendumDates.add(signInfo);
	}
	
	public void addOther(SignField signInfo){
		if (addendumOthers==null){
			addendumOthers=new ArrayList<SignField>();
		}
		addendumOthers.add(signInfo);
	}
	
	/**
	 * Matches buffered addendum dates and other fields against the given signatures, as
	 * createSignatures does per form, then empties the buffers so fields are not matched twice.
	 * Buffers that were never used are skipped.
	 */
	public void matchAddendumFields(List<SignField> fields){
		if (addendumDates!=null){
			matchDates(addendumDates, fields);
			addendumDates.clear();
		}
		if (addendumOthers!=null){
			matchOtherFields(addendumOthers, fields);
			addendumOthers.clear();
		}
	}

	/**
	 * Only cell updates recompute the texts; inserts and deletes leave the label unchanged. Only
	 * active members with SMS enabled are counted.
	 */
	public void tableChanged(TableModelEvent e) {
		if (e.getType()==TableModelEvent.UPDATE){
			int idvCount=0;
			int smsCount=0;
			for (RecipientBase rec:members){
				if (((MemberInfo) rec).isActive() && ((MemberInfo) rec).getEnableIdentitySMS()){
					smsCount++;
				}
			}
			if (idvCount==0){
				idvText=Resources.global.getString("EACH_VERIFY_IDENTIFICATION")+moneyFormat.format(verificationPrice);
			} else {
				idvText=Resources.global.getString("TOTAL_VERIFY_IDENTIFICATION")+moneyFormat.format(verificationPrice*idvCount);
			}
			if (smsCount==0){
				smsText=Resources.global.getString("EACH_VERIFY_SMS")+moneyFormat.format(smsPrice);
			} else {
				// When any counted member has SMS on, the count is set to 1, so the total shown is
				// a single SMS price: three members with SMS at price 5 show "5.00".
				smsCount=1;
				smsText=Resources.global.getString("TOTAL_VERIFY_SMS")+moneyFormat.format(smsPrice*smsCount);
			}
			// Only the SMS text reaches a label here.
			jMessageVerification.setText(smsText);
		}
	}

	/**
	 * This method initializes jPanelMain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	public JPanel getJPanelMain() {
		// Builds the whole widget tree on the first call and returns the same panel afterwards;
		// widgets such as jTableMembers stay null until then.
		if (jPanelMain == null) {
			jPanelMain = new JPanel();
			jPanelMain.setLayout(new BorderLayout());
			jPanelMain.add(getJPanelTop(), BorderLayout.NORTH);
			jPanelMain.add(getJPanelTable(), BorderLayout.CENTER);
			jPanelMain.add(getJPanelBottom(), BorderLayout.SOUTH);
		}
		return jPanelMain;
	}

	private JPanel getJPanelTop(){
		if (jPanelTop==null){
			jPanelTop=new JPanel();
			jPanelTop.setLayout(new BorderLayout());
			jPanelTop.add(getJPanelUser(), BorderLayout.CENTER);
			jPanelTop.add(getJPanelHelp(), BorderLayout.EAST);
		}
		return jPanelTop;
	}
	
	private JPanel getJPanelUser(){
		if (jPanelUser==null){
			jPanelUser=new JPanel();
			// Children are added as label/field pairs and laid out by makeCompactGrid as 3 rows by
			// 2 columns with 5-pixel padding, so adding or removing a pair requires changing the
			// row count.
			jPanelUser.setLayout(new SpringLayout());
			JLabel jLabel = new JLabel();
			jPanelUser.add(jLabel);
			jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_NAME"));
			jPanelUser.add(getJTextFieldSenderName());
			jLabel = new JLabel();
			jPanelUser.add(jLabel);
			jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_EMAIL"));
			// Holds the sender e-mail field and the contacts button side by side in one grid cell.
			JPanel email = new JPanel();
			email.setLayout(new BoxLayout(email, BoxLayout.X_AXIS));
			email.add(getJTextFieldSenderEmail());
			email.add(getJButtonAddFromContacts());
			jPanelUser.add(email);
			jLabel = new JLabel();
			jPanelUser.add(jLabel);
			jLabel.setText(Resources.global.getString("RECIPIENT_SENDER_MESSAGE"));
			jLabel.setVerticalAlignment(SwingConstants.TOP);
			jPanelUser.add(getJScrollSenderMessage());
			SpringUtilities.makeCompactGrid(jPanelUser, 3, 2, 5, 5, 5, 5);
		}
		return jPanelUser;
	}

	private JTextField getJTextFieldSenderName() {
		if (jTextFieldSenderName == null) {
			jTextFieldSenderName = new JTextField();
			// Starts with the profile display name read in the constructor.
			jTextFieldSenderName.setText(senderName);
		}
		return jTextFieldSenderName;
	}

	private JTextField getJTextFieldSenderEmail() {
		if (jTextFieldSenderEmail == null) {
			jTextFieldSenderEmail = new JTextField();
			jTextFieldSenderEmail.setText(senderEmail);
		}
		return jTextFieldSenderEmail;
	}

	private JButton getJButtonAddFromContacts() {
		if (jButtonAddFromContacts==null) {
			jButtonAddFromContacts=new JButton();
			jButtonAddFromContacts.setIcon(new ImageIcon(this.getClass().getResource("/images/contacts16_main.png")));
			jButtonAddFromContacts.setToolTipText(Resources.global.getString("ADD_BUTTON_CONTACTS_TOOLTIP"));
			// Zero margin keeps the icon-only button as small as its icon.
			jButtonAddFromContacts.setMargin(new Insets(0,0,0,0));
			jButtonAddFromContacts.addActionListener(this);
		}
		return jButtonAddFromContacts;
	}

	/**
	 * This method initializes jScrollSenderMessage	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollSenderMessage() {
		if (jScrollSenderMessage == null) {
			jScrollSenderMessage = new JScrollPane();
			jScrollSenderMessage.setViewportView(getJSenderMessageTextArea());
		}
		return jScrollSenderMessage;
	}

	/**
	 * This method initializes jSenderMessageTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJSenderMessageTextArea() {
		if (jSenderMessageTextArea == null) {
			// 3 rows tall; with word wrap, the width comes from the layout rather than from a
			// column count.
			jSenderMessageTextArea = new JTextArea(3, 0);
			jSenderMessageTextArea.setLineWrap(true);
			jSenderMessageTextArea.setWrapStyleWord(true);
			String msg=Resources.global.getString("SIGNIX_SENDER_MESSAGE");
			// The resource text receives the sender name as argument 0 and the company as argument
			// 1.
			msg=MessageFormat.format(msg, senderName, senderCompany);
			jSenderMessageTextArea.setText(msg);
		}
		return jSenderMessageTextArea;
	}
	
	/**
	 * This method initializes jPanelHelp	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelHelp(){
		if (jPanelHelp==null){
			jPanelHelp=new JPanel();
			jPanelHelp.setBorder(new EmptyBorder(0, 5, 0, 0));
			jPanelHelp.setLayout(new BoxLayout(jPanelHelp, BoxLayout.Y_AXIS));
			// Icon-only link label; the empty string is its text.
			JLabel jLabelSignHelp=new URLLabel(Resources.urls.getString("URL_SIGNIX_HELP"), "");
			jLabelSignHelp.setIcon(new ImageIcon(this.getClass().getResource("/images/helphelp.png")));
			jLabelSignHelp.setToolTipText(Resources.global.getString("RECIPIENT_HELP_TOOLTIP"));
			jPanelHelp.add(jLabelSignHelp);
		}
		return jPanelHelp;
	}
	
	/**
	 * This method initializes jPanelTable	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTable() {
		if (jPanelTable == null) {
			jPanelTable = new JPanel();
			jPanelTable.setLayout(new BorderLayout());
			jPanelTable.add(getJPanelInstruct(), BorderLayout.NORTH);
			jPanelTable.add(getJScrollPane(), BorderLayout.CENTER);
			jPanelTable.add(getControlBox(),BorderLayout.EAST);
			jPanelTable.add(getJPanelIdentity(),BorderLayout.SOUTH);
		}
		return jPanelTable;
	}
	
	private JPanel getJPanelInstruct(){
		if (jPanelInstruct==null){
			jPanelInstruct=new JPanel();
			// Instructions on top, a plain-font note below, and the two select-all check boxes at
			// the bottom.
			jPanelInstruct.setLayout(new BorderLayout(0,5));
			JLabel jLabelInst=new JLabel();
			jLabelInst.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelInst.setText(Resources.global.getString("RECIPIENT_ORDER_INST"));
			jPanelInstruct.add(jLabelInst, BorderLayout.NORTH);
			JLabel jLabelNote=new JLabel();
			jLabelNote.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelNote.setText(Resources.global.getString("RECIPIENT_ORDER_NOTE"));
			Font defFont=jLabelNote.getFont();
			jLabelNote.setFont(defFont.deriveFont(Font.PLAIN));
			jPanelInstruct.add(jLabelNote, BorderLayout.CENTER);
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout(0,5));
			JCheckBox jCheckBoxALL=new JCheckBox();
			// Set before the listener is attached, so the initial checked state does not call
			// selectAll.
			jCheckBoxALL.setSelected(true);
			jCheckBoxALL.setText(Resources.global.getString("RECIPIENT_SELECT_ALL"));
			jCheckBoxALL.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Checking or unchecking applies to all rows through selectAll.
					selectAll(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			JCheckBox jSMSIndentity=new JCheckBox();
			jSMSIndentity.setText(Resources.global.getString("SMS_VERIFICATION"));
			jSMSIndentity.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Checking or unchecking sets SMS for every member through selectAllSMS.
					selectAllSMS(e.getStateChange() == ItemEvent.SELECTED);
				}
			});
			p.add(jCheckBoxALL,BorderLayout.WEST);
			p.add(jSMSIndentity,BorderLayout.EAST);
			jPanelInstruct.add(p, BorderLayout.SOUTH);
		}
		
		return jPanelInstruct;
	}
	
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTableMembers());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTableMembers	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJTableMembers() {
		if (jTableMembers == null) {
			jTableMembers=new JTable(memberModel);
			// Column widths are packed before the viewport is sized, so the scroll pane opens wide
			// enough for the content.
			int packWidth=packColumns(jTableMembers, 2);
			int max=memberModel.getRowCount();
			// The visible height is clamped to between 8 and 10 rows: 3 members show 8 rows, 9
			// show 9, and 15 show 10 with scrolling.
			if (max>10){
				max=10;
			}
			if (max<8){
				max=8;
			}
			Dimension dim=jTableMembers.getPreferredScrollableViewportSize();
			dim.width=packWidth;
			dim.height=jTableMembers.getRowHeight()*max;
			jTableMembers.setPreferredScrollableViewportSize(dim);
			jTableMembers.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableMembers.setDefaultRenderer(Object.class, new DisabledTableCellRenderer());
			DefaultCellEditor textEd= (DefaultCellEditor) jTableMembers.getDefaultEditor(Object.class);
			// A single click starts editing a text cell.
			textEd.setClickCountToStart(1);
			TableColumnModel columnModel = jTableMembers.getColumnModel();
			// Column 2 gets an icon renderer and a ContactEditor that receives this object.
			TableColumn column = columnModel.getColumn(2);
			column.setCellRenderer(new DisabledIconRenderer());
			column.setCellEditor(new ContactEditor(this));
		}
		return jTableMembers;
	}
	
	/**
	 * This method initializes controlBox
	 * 
	 * @return javax.swing.Box
	 */
	private Box getControlBox() {
		if (controlBox == null) {
			controlBox = Box.createVerticalBox();
			controlBox.add(Box.createVerticalGlue());
			controlBox.add(getJButtonUp());
			controlBox.add(Box.createVerticalStrut(10));
			controlBox.add(getJButtonDown());
			controlBox.add(Box.createVerticalGlue());
			// Etched outline with 5-pixel side padding around the up and down buttons.
			javax.swing.border.Border outer = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            javax.swing.border.Border inner = BorderFactory.createEmptyBorder(0, 5, 0, 5);
            controlBox.setBorder(BorderFactory.createCompoundBorder(outer, inner));
		}
		return controlBox;
	}

	/**
	 * This method initializes jButtonUp
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonUp() {
		if (jButtonUp == null) {
			jButtonUp = new JButton();
			jButtonUp.setPreferredSize(new Dimension(22,22));
			jButtonUp.setIcon(new ImageIcon(this.getClass().getResource("/images/up.png")));
			jButtonUp.addActionListener(this);
		}
		return jButtonUp;
	}

	/**
	 * This method initializes jButtonDown
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonDown() {
		if (jButtonDown == null) {
			jButtonDown = new JButton();
			jButtonDown.setPreferredSize(new Dimension(22,22));
			jButtonDown.setIcon(new ImageIcon(this.getClass().getResource("/images/down.png")));
			jButtonDown.addActionListener(this);
		}
		return jButtonDown;
	}

	private Component getJPanelIdentity(){
		if (jPanelIdentity==null){
			jPanelIdentity=new JPanel();
			jPanelIdentity.setLayout(new BoxLayout(jPanelIdentity, BoxLayout.X_AXIS));
			jPanelIdentity.add(getJButtonAdd());
			// Glue on both sides of the help link pushes the add button to the left and the link
			// and price label to the right.
			jPanelIdentity.add(Box.createHorizontalGlue());
			jPanelIdentity.add(Box.createRigidArea(new Dimension(5,0)));
			URLLabel jLabelLinkSMS = new URLLabel(Resources.urls.getString("IDV_HELP"), "");
			jLabelLinkSMS.setIcon(new ImageIcon(this.getClass().getResource("/images/helphelp.png")));
			jLabelLinkSMS.setToolTipText(Resources.global.getString("WHAT_IS_IT"));
			jPanelIdentity.add(Box.createHorizontalGlue());
			jPanelIdentity.add(jLabelLinkSMS);
			jPanelIdentity.add(Box.createRigidArea(new Dimension(5,0)));
			// The label text comes from getJMessageVerifyIdentification at build time and is later
			// replaced by tableChanged.
			jPanelIdentity.add(getJMessageVerifyIdentification());
		}
		return jPanelIdentity;
	}
	
	private JButton getJButtonAdd(){
		if (jButtonAdd==null){
			jButtonAdd=new JButton();
			jButtonAdd.setIcon(new ImageIcon(this.getClass().getResource("/images/add.png")));
			jButtonAdd.setText(Resources.global.getString("ESIGNATURES_ADD_RECIPIENT"));
			jButtonAdd.setToolTipText(Resources.global.getString("ESIGNATURES_ADD_TOOLTIP"));
			jButtonAdd.addActionListener(this);
		}
		return jButtonAdd;
	}

	/**
	 * This method initializes jEnableIdentityVerification	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJEnableVerifyIdentification() {
		if (jEnableIdentityVerification == null) {
			jEnableIdentityVerification = new JLabel();
			// Counts members with identity verification on and shows either the single price or
			// the total: 3 such members at 5 give "15.00".
			int idvCount=0;
			for (RecipientBase rec:members){
				if (((MemberInfo) rec).getEnableIdentityVerification()){
					idvCount++;
				}
			}
			if (idvCount==0){
				idvText=Resources.global.getString("EACH_VERIFY_IDENTIFICATION")+moneyFormat.format(verificationPrice);
			} else {
				idvText=Resources.global.getString("TOTAL_VERIFY_IDENTIFICATION")+moneyFormat.format(verificationPrice*idvCount);
			}
			jEnableIdentityVerification.setText(idvText);
		}
		return jEnableIdentityVerification;
	}
	
	private JLabel getJMessageVerifyIdentification(){
		if (jMessageVerification == null) {
			jMessageVerification = new JLabel();
			// Counts every member with SMS enabled, active or not, for the initial text; later
			// updates in tableChanged count only active ones.
			int idvCount=0;
			for (RecipientBase rec:members){
				if (((MemberInfo) rec).getEnableIdentitySMS()){
					idvCount++;
				}
			}
			if (idvCount==0){
				smsText=Resources.global.getString("EACH_VERIFY_SMS")+moneyFormat.format(smsPrice);
			} else {
				// As in tableChanged, any nonzero count becomes 1, so the total equals one SMS
				// price.
				idvCount=1;
				smsText=Resources.global.getString("TOTAL_VERIFY_SMS")+moneyFormat.format(smsPrice*idvCount);
			}
			jMessageVerification.setText(smsText);
		}
		return jMessageVerification;
	}
	
	private JPanel getJPanelBottom(){
		if (jPanelBottom==null){
			jPanelBottom=new JPanel();
			jPanelBottom.setLayout(new BoxLayout(jPanelBottom, BoxLayout.Y_AXIS));
			JLabel jConf=new JLabel();
			Icon icon=UIManager.getIcon("OptionPane.warningIcon");
			jConf.setIcon(icon);
			jConf.setText(Resources.global.getString("ESIGNATURE_CONFIRM_REVIEW"));
			Dimension size=jConf.getPreferredSize();
			// Fixed width of 580 pixels; the height grows by 30% with integer truncation, so 20
			// becomes 26 and 17 becomes 22.
			size.width=580;
			size.height*=1.3;
			jConf.setPreferredSize(size);
			JPanel msg = new JPanel();
			msg.add(jConf);
			jPanelBottom.add(msg);
			if (carMode) {
				JLabel extra = new JLabel();
				// Wrapped in html so the long text breaks into lines inside the fixed size it
				// shares with the label above.
				extra.setText("<html>"+Resources.global.getString("ESIGNATURE_CONFIRM_EXTRA")+"</html>");
				extra.setPreferredSize(size);
				JPanel extraPanel = new JPanel();
				extraPanel.add(extra);
				jPanelBottom.add(extraPanel);
			}
			// Stack order from the top: confirmation, optional extra text, error message area,
			// buttons, optional help link.
			jPanelBottom.add(getMessageHolder());
			jPanelBottom.add(getJButtonPanel());
			if (carMode){
				jPanelBottom.add(getJPanelHelpLink());
			}
		}
		return jPanelBottom;
	}
	
	private Placeholder getMessageHolder(){
		if (messageHolder==null){
			// The text is replaced by displayMessage before the holder is first shown.
			jLabelFillMessage=new JLabel("Placeholder text");
			jLabelFillMessage.setForeground(Color.RED);
			JPanel panel=new JPanel();
			panel.add(jLabelFillMessage);
			messageHolder=new Placeholder(panel);
			// Starts hidden; displayMessage shows it.
			messageHolder.hideComponent();
		}
		return messageHolder;
	}

	/**
	 * This method initializes jPanelButtons	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJButtonPanel() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new BoxLayout(jPanelButtons, BoxLayout.X_AXIS));
			// Leading glue pushes the buttons to the right; the 20-pixel strut keeps the last one
			// off the edge.
			jPanelButtons.add(Box.createHorizontalGlue());
			jPanelButtons.add(getJButtonMyDox());
			jPanelButtons.add(Box.createHorizontalStrut(10));
			jPanelButtons.add(getJButtonPreview());
			jPanelButtons.add(Box.createHorizontalStrut(10));
			jPanelButtons.add(getJButtonOK());
			jPanelButtons.add(Box.createHorizontalStrut(10));
			jPanelButtons.add(getJButtonCancel());
			jPanelButtons.add(Box.createHorizontalStrut(20));
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonMyDox	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonMyDox() {
		if (jButtonMyDox == null) {
			jButtonMyDox = new JButton();
			// carMode picks the alternative label.
			String text=carMode?Resources.global.getString("RECIPIENT_MYDOX_NEW")
					:Resources.global.getString("RECIPIENT_MYDOX");
			jButtonMyDox.setText(text);
			jButtonMyDox.setToolTipText(Resources.global.getString("RECIPIENT_MYDOX_TOOLTIP"));
			jButtonMyDox.setIcon(new ImageIcon(this.getClass().getResource("/images/mydox.png")));
			jButtonMyDox.addActionListener(this);
			// Hidden unless the profile option is above 0.
			jButtonMyDox.setVisible(myDoxBtnVisible);
		}
		return jButtonMyDox;
	}
	
	/**
	 * This method initializes jButtonOK	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK(){
		if (jButtonOK==null){
			jButtonOK=new JButton();
			jButtonOK.setText(Resources.global.getString("RECIPIENT_SEND"));
			jButtonOK.setToolTipText(Resources.global.getString("RECIPIENT_SEND_TOOLTIP"));
			jButtonOK.setIcon(new ImageIcon(this.getClass().getResource("/images/transferIn.png")));
			jButtonOK.addActionListener(this);
			// Send and preview share one visibility flag from the profile.
			jButtonOK.setVisible(previewSendVisible);
		}
		return jButtonOK;
	}
	
	/**
	 * This method initializes jButtonPreview	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPreview() {
		if (jButtonPreview == null) {
			jButtonPreview = new JButton();
			String text=Resources.global.getString("RECIPIENT_PREVIEW");
			jButtonPreview.setText(text);
			jButtonPreview.setToolTipText(Resources.global.getString("RECIPIENT_PREVIEW_TOOLTIP"));
			jButtonPreview.setIcon(new ImageIcon(this.getClass().getResource("/images/documentSearch.png")));
			jButtonPreview.addActionListener(this);
			jButtonPreview.setVisible(previewSendVisible);
		}
		return jButtonPreview;
	}
	
	/**
	 * This method initializes jButtonCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setIcon(new ImageIcon(this.getClass().getResource("/images/cancel.png")));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	private JPanel getJPanelHelpLink(){
		if (jPanelHelpLink==null){
			jPanelHelpLink=new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			URLLabel label=new URLLabel(Resources.urls.getString("URL_DIGITAL_INK_HELP"), 
					Resources.global.getString("DIGITAL_INK_HELP_TEXT"));
			jPanelHelpLink.add(label);
		}
		return jPanelHelpLink;
	}
	
	/**
	 * Centers the cell and draws only Icon values; any other value leaves the cell without an
	 * icon.
	 */
	static class DisabledIconRenderer extends DisabledTableCellRenderer {
		public DisabledIconRenderer(){
			setHorizontalAlignment(CENTER);
		}
		public void setValue(Object value){
			setIcon((value instanceof Icon) ? (Icon)value : null);
	    }
	}
	
	/**
	 * Check box renderer that reads column 0 of the row as its enabled state and draws both
	 * selected and unselected rows with a darker background when that value is false.
	 */
	static class DisabledBooleanRenderer extends JCheckBox implements TableCellRenderer {
		public DisabledBooleanRenderer() {
			super();
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
			// Column 0 must hold a Boolean for every row, since the value is unboxed here.
			boolean isEnabled=(Boolean)table.getModel().getValueAt(row, 0);
			setEnabled(isEnabled);
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				Color bg=table.getSelectionBackground();
				if (!isEnabled)
					bg = DisabledTableCellRenderer.darker(bg);
				super.setBackground(bg);
			} else {
				setForeground(table.getForeground());
				Color bg=table.getBackground();
				if (!isEnabled){
					bg = DisabledTableCellRenderer.darker(bg);
				}
				setBackground(bg);
			}
			// A null value renders unchecked.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			// The same component is returned for every cell and is configured afresh each time.
			return this;
		}

		/**
		 * A 1-pixel empty border for cells without focus.
		 */
		private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);
	}

}
