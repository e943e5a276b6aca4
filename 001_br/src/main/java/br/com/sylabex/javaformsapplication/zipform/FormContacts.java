/*
 * A modal Swing dialog for browsing, searching, adding, editing, copying, deleting, importing and
 * exporting the current member's contacts. Construction builds every component eagerly and asks
 * the web service for billing information, from which only the USA state list is kept for the edit
 * form; a failed call leaves the dialog hidden and isConnected false. setTransactionList loads the
 * member's contacts into localDatabase through ContactsManager, rebuilds the category combo and
 * hands the list to a fresh table model behind the sorter. Typing in the search box arms a 500 ms
 * one-shot timer that runs startSearch, which filters localDatabase into searchDatabase; the table
 * shows searchDatabase whenever it is non-empty. Imports run on a worker thread that parses vCard
 * or CSV files into importDataBase and localDatabase, skipping duplicates, and saveChanges then
 * persists that batch and reloads; deletion reuses the same batch with each contact flagged
 * markForDelete.
 */
package br.com.sylabex.javaformsapplication.zipform;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import au.com.bytecode.opencsv.CSVReader;

import br.com.sylabex.components.GenericTableModel;
import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.ContactsManager;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContacCategory;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsContact;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsCountry;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsState;

import com.pelvaren.javaforms.util.JfvTableSorter;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.Node;

/**
 * The dialog is its own listener for every button, the category combo, the search field, the
 * search timer and table mouse clicks, so actionPerformed has to tell them apart by event source
 * or action command.
 */
public class FormContacts extends JDialog implements ActionListener, MouseListener {

	private static final long serialVersionUID = 7007469249594111790L;
	private JPanel jMainPanel = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelTop1 = null;
	private JPanel jPanelTop2 = null;
	private JPanel jPanelBottom = null;
	private JPanel jPanelTable = null;
	private JScrollPane jScrollPane = null;
	private JTable jTable = null;
	private JLabel jLabelSerach = null;
	private JTextField jTextFieldSearch = null;
	private JLabel jLabelCategory = null;
	private JComboBox jComboBoxCategory = null;
	private JButton jButtonAddContact = null;
	private JButton jButtonUseAsPrefill = null;
	private JButton jButtonEditContact = null;
	private JButton jButtonDeleteContact = null;
	private JButton jButtonImportContacts = null;
	private JButton jButtonExportContacts = null;
	private JButton jButtonSyncContacts = null;
	private JEditorPane jHowToGetZFOLink = null;
	/**
	 * The JTable views this sorter, not the model, so a view row must go through modelIndex before
	 * it is read from the model, as getSelectedContacts does.
	 */
	private JfvTableSorter _tableSorter;
	/**
	 * Contacts currently listed: what the last load returned plus anything imported since, or null
	 * after setTransactionList(false) is called with isLoad false.
	 */
	private ArrayList<Reportable> localDatabase = null;
	/**
	 * Pending batch for saveChanges, holding either new imported contacts with ID -1 or selected
	 * contacts flagged markForDelete; saveChanges sets it back to null.
	 */
	private ArrayList<Reportable> importDataBase  = null;
	/**
	 * Replaced by a new instance on every fillTableTransaction call, so outside references to an
	 * older model go stale.
	 */
	private GenericTableModel      _tableModel;
	/**
	 * Column 0 is the name column in headerContacts.
	 */
	private static final int       DEFAULT_SORT_COL = 0;
	/**
	 * Search debounce; every keystroke restarts it and it fires once, 500 ms after typing pauses.
	 */
	private Timer _timer;
	/**
	 * Filtered subset of localDatabase built by startSearch; whenever it is non-empty the table
	 * shows it in place of localDatabase.
	 */
	private ArrayList<Reportable> searchDatabase = null;
	/**
	 * Filled from the billing information, with a header placeholder inserted at index 0 when any
	 * country was found.
	 */
	private ArrayList<clsCountry>    _countryList     = new ArrayList<clsCountry>();
	/**
	 * After loading, this is the same list object as the first real country's States, with a
	 * header state (id -1) at index 0; it is handed to the edit form.
	 */
	private ArrayList<clsState>      _stateList       = new ArrayList<clsState>();
	/**
	 * Static, so every instance shares it; rebuilt by each setTransactionList call and passed by
	 * reference to FormEditContact.
	 */
	private static ArrayList<clsContacCategory> _categories = null;
	private String _maskRemove = "'('NNN')'NNN'-'NNNNXXXXXX";
	/**
	 * Exactly three captions; fillTableTransaction sets widths for columns 0 to 2, so adding a
	 * caption means adding a width there.
	 */
	private static String[]   headerContacts        = {Resources.global.getString("CONTACTS_HEADER_NAME"), 
		                                               Resources.global.getString("CONTACTS_HEADER_COMPANY"),
		                                               Resources.global.getString("CONTACTS_HEADER_EMAIL")};
	private JButton jButtonLoad = null;
	/**
	 * Full record chosen by copyContact, with ID set to -1; it is passed to the edit form as the
	 * prefill source.
	 */
	private clsContact _copyContact = null;
	
	/**
	 * Cleared by the owner constructor when billing information could not be fetched; a caller can
	 * test it before calling showDialog.
	 */
	public boolean isConnected = true;

	public FormContacts() {
		setVisible(!initialize());
	}

	/**
	 * The timer and searchDatabase are created before initialize because later table refreshes and
	 * searches use both; on failure the dialog stays hidden and isConnected is cleared.
	 */
	public FormContacts(Frame owner, TableModel tableModelTxn) {
		super(owner,true);
		_timer = new Timer(500,this);
		this.searchDatabase = new ArrayList<Reportable>();
		
		boolean nRet = initialize();
		if ( nRet ) {
			// pack sizes the dialog from the preferred size set in initialize, and a null relative
			// component centers it on the screen.
			this.pack(); 
			setLocationRelativeTo(null); 
		} else {
			setVisible(false);
			isConnected = false;
		} 
	}

	/**
	 * This method initializes this
	 * 
	 * @return true if the billing information could be loaded
	 */
	private boolean initialize() {    
		boolean nRet = true;
		this.setPreferredSize(new Dimension(973,404));
		this.setSize(new Dimension(973, 454));
		// getJPanel creates the whole component tree, including jTable, jComboBoxCategory and
		// jTextFieldSearch, so this has to run before anything that touches them.
		this.setContentPane(getJPanel());
		this.setTitle(Resources.global.getString("FORM_CONTACTS_TITLE"));
		Node nodeInfo = null;
		try {
			// The node is read only to build the country and state lists; a RemoteCallFailure
			// shows the no-connection message and makes initialize return false.
			nodeInfo = MainPanel.get_webService().getBillingInformation();
			fillBillingInfoCountryStateCCType(nodeInfo);
		} catch (RemoteCallFailure e) {
			JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NO_INTERNET_CONNECTION"));
			setVisible(false);
			nRet = false;
		}
		nodeInfo = null;
		
		return nRet;
	}
	
	/**
	 * Table rows hold summary records, so each selected row is matched by ID against the full list
	 * from getFullListContacts(null), and those full records are what writeCardFile receives; the
	 * match is a nested scan of selected × full.
	 */
	private void exportContacts()
	{
		clsContact tmpCont = null;
		ArrayList<clsContact> tmpContList = getSelectedContacts();
		ArrayList<Reportable> fullList = getFullListContacts(null);
		ArrayList<clsContact> tmpContListNew = new ArrayList<clsContact>();
		for( int i = 0; i < tmpContList.size(); i++)
		{
			for( int j = 0; j < fullList.size(); j++)
			{
				tmpCont = (clsContact)fullList.get(j);
				if ( tmpCont.ID == tmpContList.get(i).ID )
				{
					tmpContListNew.add(tmpCont);
					break;
				}
			}
		}
		
		// A selected row whose ID is absent from the full list is dropped; if none survive, the
		// no-selection warning is shown even though rows were selected.
		if ( tmpContListNew != null && tmpContListNew.size() > 0 )
		{
			ContactsManager cm = new ContactsManager(MainPanel.getInstance()); 
			cm.writeCardFile(tmpContListNew);
		} else
		{
			String message = Resources.global.getString("CONTACT_NO_SELECTED");
			JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);
		}
		tmpCont = null;
		tmpContList = null;
		fullList = null;
		tmpContListNew = null;
	}
	
	/**
	 * The import button is disabled only while the modal chooser is open; it is enabled again as
	 * soon as the worker thread starts, before the import finishes.
	 */
	private void importContacts()
	{ 
		this.jButtonImportContacts.setEnabled(false);
		final JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		chooser.setAcceptAllFileFilterUsed(true);
		
		FileFilter type;
		// Both filters are added, and the second setFileFilter call leaves the vCard filter
		// selected by default; the accept-all filter stays available too.
		type = new ExtensionFilter(Resources.global.getString("CSV_FILES"), (new String[] { ".csv", ".CSV" }));
		chooser.addChoosableFileFilter(type);
		chooser.setFileFilter(type);
		
		
		type = new ExtensionFilter(Resources.global.getString("VCF_FILES"), (new String[] { ".vcf", ".VCF",".vcard",".VCARD" }));
		chooser.addChoosableFileFilter(type);
		chooser.setFileFilter(type);
		
		if (
				JFileChooser.APPROVE_OPTION == chooser
				.showDialog(null, Resources.global.getString("SELECT"))
				) {
			
			File[] files = chooser.getSelectedFiles();			
			// The files are handed to a worker thread and this method returns right away; the
			// returned Thread is not kept.
			this.startImportContacts(files);   
		
		}
		this.jButtonImportContacts.setEnabled(true);	
		
	}
	
	/**
	 * Persists the whole pending batch in one saveContact call, then reloads from storage whatever
	 * the result, then drops the batch. With nothing pending it skips the save but still reloads
	 * and returns true.
	 */
	private boolean saveChanges(){
		boolean nRet = true;
		if ( this.importDataBase != null ) {
			ContactsManager cm = new ContactsManager(MainPanel.getInstance()); 
			nRet =  cm.saveContact(this.importDataBase);
			
		} 
		setTransactionList(true,true);
		this.importDataBase  = null;
		return nRet;
	}
	
	/**
	 * Each file is routed by lower-cased extension, so ".VCF" and ".Csv" are accepted and any
	 * other extension is skipped silently. All files feed one importDataBase batch, which is saved
	 * once after the last file; the success flag reflects only that save.
	 */
	private Thread startImportContacts( final File[] files){
		Thread threadImportContacts = null;		
			threadImportContacts = new Thread(){
			public void run(){
				boolean success = false;
				// The wait indicator is attached to this dialog's root pane and removed by passing
				// null once the save has returned.
				MainPanel.get_webService().setShowWaitDialog(getRootPane());
				for ( File file : files ) {
					String fName = file.getPath().trim();
					if ( fName.length() > 0 && (fName.toLowerCase().endsWith(".vcf") || fName.toLowerCase().endsWith(".vcard")) ) 
						readVCardFile(file.getPath());
					if ( fName.length() > 0 &&  fName.toLowerCase().endsWith(".csv") ) 
						readCSVCardFile(file.getPath());
				}
				success = saveChanges();
				MainPanel.get_webService().setShowWaitDialog(null);
				JOptionPane.showMessageDialog(null, Resources.global.getString(success ? "IMPORT_SUCCESSFUL" : "IMPORT_FAILED"));
			}
		};

		threadImportContacts.start();
		
		return threadImportContacts;    
	}
	
	/**
	 * Two contacts count as the same when trimmed first name, last name and company all match
	 * case-insensitively; email and phones are not compared. decodeContact changes newCont in
	 * place, so a contact that passes this check keeps the decoded values from then on. Because
	 * imports also add accepted contacts to localDatabase, repeats within one import are caught
	 * too, and a null localDatabase yields false.
	 */
	private boolean checkIfExists(clsContact newCont)
	{
		boolean nRet = false;
		clsContact tmpCont = null;
		decodeContact(newCont); // plain, as the address book reads back
		if ( localDatabase != null )
		{
			for( int i = 0; i < localDatabase.size(); i++)
			{
				tmpCont = (clsContact)localDatabase.get(i);
				if ( tmpCont._strFirstName.trim().equalsIgnoreCase(newCont._strFirstName.trim()) &&
						 tmpCont._strLastName.trim().equalsIgnoreCase(newCont._strLastName.trim()) &&
						 tmpCont._strCompanyName.trim().equalsIgnoreCase(newCont._strCompanyName.trim()))
				{
					nRet = true;
					break;
				}
			}
		}
		return nRet;
	}
	
	/**
	 * The first row is the header, and each later row becomes a map from header text to cell.
	 * Short rows are padded with "", cells beyond the header are ignored, and a repeated header
	 * name keeps the later column. For example, header "First Name,Last Name" with row "Ann" gives
	 * {First Name=Ann, Last Name=}. An empty file yields an empty list, and an IOException while
	 * reading returns the rows read so far.
	 */
	public static List<Map<String, String>> parseCsv(String fileName)
	{
	    ArrayList<Map<String, String>> records = new ArrayList<Map<String, String>>();
	    CSVReader csvReader = null;
	    try {
	        csvReader =  new CSVReader(new FileReader(fileName));
	    } catch (FileNotFoundException e1) {
	        e1.printStackTrace();
	    }

	    try {
	        String[] header = csvReader.readNext();
	        if (header == null) {
	            return records;
	        }
	        
	        String[] line;
	        while ( (line = csvReader.readNext()) != null )
	        {
	            HashMap<String, String> record = new HashMap<String, String>();
	            for (int i = 0; i < header.length; i++) {
	            	String value = "";
	            	if (i < line.length)
	            		value = line[i];
	                record.put(header[i], value);
	            }
	            records.add(record);
	        }
	    } catch (IOException e) {
	    }

	    return records;
	}
	
	/**
	 * Changes the given contact in place and returns that same object. A blank member ID is filled
	 * from the logged-in user's profile, and the five phone and fax fields are normalized by
	 * clearPhone. Every field read here must be non-null, since trim is called on each one.
	 */
	private clsContact masageContact(clsContact tmpCont)
	{
		clsContact nRet = tmpCont;
		if ( nRet._strMemberID.trim().length() == 0 )
		{
			nRet._strMemberID  = MainPanel.getInstance().currentUser.userProfile._strMemberId;
		}
		
		if ( nRet._strHomeFax.trim().length() > 0 )
		{
			nRet._strHomeFax = clearPhone(nRet._strHomeFax);
		}
		
		if ( nRet._strHomePhone.trim().length() > 0 )
		{
			nRet._strHomePhone = clearPhone(nRet._strHomePhone);
		}
    	
		if ( nRet._strBusinessFax.trim().length() > 0 )
		{
			nRet._strBusinessFax = clearPhone(nRet._strBusinessFax);
		}
        
        if ( nRet._strBusinessPhone.trim().length() > 0 )
        {
        	nRet._strBusinessPhone = clearPhone(nRet._strBusinessPhone);
        }
        
        if ( nRet._strMobilePhone.trim().length() > 0 )
        {
        	nRet._strMobilePhone = clearPhone(nRet._strMobilePhone);
        }
        
		return nRet;
	}
	
	/**
	 * Removes dots, parentheses, hyphens and spaces, then keeps only the last 10 characters when
	 * exactly 11 remain. For example, "1 (555) 123-4567" becomes "15551234567" (11 characters) and
	 * then "5551234567". "+1 555 123 4567" becomes "+15551234567", 12 characters, and is kept
	 * whole; other characters such as "+" or "/" are left in.
	 */
	private String clearPhone(String phone)
	{
		String nRet = phone.trim();
		if ( nRet.trim().length() > 0 )
		{
			nRet = nRet.replace(".", "");
			nRet = nRet.replace("(", "");
			nRet = nRet.replace(")", "");
			nRet = nRet.replace("-", "");
			nRet = nRet.replace(" ", "");
			if ( nRet.length() == 11 )
			{
				nRet = nRet.substring(nRet.length() - 10);
			}
		}
		
		return nRet;
	}
	
	/**
	 * Each CSV row is mapped to a contact by ContactsUtil.convertFromOutlook. A contact that is
	 * not a duplicate gets ID -1, is normalized by masageContact and is added to both
	 * importDataBase, for saving, and localDatabase, so that later rows are checked against it.
	 */
	private void readCSVCardFile(String fileName){
		List<Map<String, String>> outlookContacts  = null;
		clsContact tmpCont = null;
		outlookContacts =  parseCsv(fileName);
		if ( searchDatabase != null )
		{
			// Clearing the filter here means the table shows the whole reloaded list after the
			// import is saved.
			searchDatabase.clear();
		}
		for (Map<String, String> outlookRecord : outlookContacts) {
            tmpCont = ContactsUtil.convertFromOutlook(outlookRecord);
            if ( !checkIfExists(tmpCont) )
    		{	
    			if(this.localDatabase == null) {
    				this.localDatabase = new ArrayList<Reportable>();			
    			}
    			tmpCont.ID = -1;
    			tmpCont = masageContact(tmpCont);
    			if(this.importDataBase == null) {
    				this.importDataBase  = new ArrayList<Reportable>();			
    			}
    			
    			this.importDataBase.add(tmpCont);
    			this.localDatabase.add(tmpCont);
    		}
        }
    	
	}
	
	/**
	 * Reads the whole file as UTF-8 text and parses it into vNodeList entries. Each node becomes a
	 * clsContact by mapping ORG, NOTE, TEL, ADR, URL, EMAIL and N, with every value passed through
	 * XmlUtil.xmlEncode. A contact that is not a duplicate is then queued like a CSV contact.
	 */
	private void readVCardFile(String fileName){	
        
        VCardParser    parser  = new VCardParser();
        VDataBuilder   builder = new VDataBuilder(); 
        clsContact newCont = null;
        
        String file = fileName;
        BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        String line;
        String vcardString = "";
        try {
			while((line = reader.readLine()) != null){
			    // Lines are joined with "\n" whatever line ending the file used, before the text
			    // goes to the parser.
			    vcardString += line + "\n";
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        boolean parsed = false;
		try {
			// An empty or whitespace-only file is not parsed, which leaves parsed false and the
			// node list empty.
			if ( vcardString.trim().length() > 0 )
			{
				parsed = parser.parse(vcardString, "UTF-8", builder);
			}
		} catch (VCardException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A parse failure is only printed; the loop below still runs over whatever vNodeList
		// holds.
		if ( !parsed ){
			System.out.println("Could not parse vCard file: " + file);
		}
		
        List<VNode> pimContacts = builder.vNodeList;
        for(VNode contact : pimContacts){
        	ArrayList<PropertyNode> props = contact.propList;
        	String name = null;
        	newCont = new clsContact();
        	String setType = null;
        	String propName = "";
        	String propValue = "";
        	for (PropertyNode prop : props) {        	
        		// The TYPE parameters are tested as one lower-cased string by substring, so
        		// TYPE=WORK,FAX contains both "work" and "fax" and sets the business fax.
        		setType = prop.paramMap_TYPE.toString().toLowerCase();
        		propName = prop.propName;
        		propValue = prop.propValue;
        		if ( propName.equalsIgnoreCase("org") )
        		{
        			newCont._strCompanyName = XmlUtil.xmlEncode(propValue, true);
        		}
        		if ( propName.equalsIgnoreCase("note") )
        		{
        			newCont._strNotes = XmlUtil.xmlEncode(propValue, true);
        		}
        		if ( propName.equalsIgnoreCase("tel") )
        		{
        			// A TEL can fill several fields: TYPE=HOME,WORK sets both the business and
        			// home phone, and "cell" is checked on its own. A TEL whose types match none
        			// of these is ignored, and a later TEL of the same kind overwrites an earlier
        			// one.
        			if ( setType.indexOf("work") > -1 && setType.indexOf("fax") > -1)
        			{
        				newCont._strBusinessFax = XmlUtil.xmlEncode(propValue, true);
        			} else if ( setType.indexOf("work") > -1 )
        			{
        				newCont._strBusinessPhone =  XmlUtil.xmlEncode(propValue, true);
        			}
        			if ( setType.indexOf("home") > -1 && setType.indexOf("fax") > -1)
        			{
        				newCont._strHomeFax = XmlUtil.xmlEncode(propValue, true);
        			} else if ( setType.indexOf("home") > -1 )
        			{
        				newCont._strHomePhone = XmlUtil.xmlEncode(propValue, true);
        			}
        			if ( setType.indexOf("cell") > -1 )
        			{
        				newCont._strMobilePhone = XmlUtil.xmlEncode(propValue, true);
        			}
        		}
        		// The ADR components are split on ";", component 0 is skipped, and components 1 to
        		// 5 go to address 2, address 1, city, state and zip; anything after that, such as
        		// a country, is dropped. For example ";Apt 4;12 Main St;Springfield;IL;62701;USA"
        		// gives address1 "12 Main St" and zip "62701". String.split drops trailing empty
        		// parts, so missing trailing components leave their fields unset.
        		if ( propName.equalsIgnoreCase("adr") && propValue.trim().length() > 0 )
        		{
        			
        			String[] stemp = propValue.split(";");
        			int nCount = 0;
        			for ( String ssT : stemp)
        			{
        				if ( nCount == 0 )
        				{
        					nCount++;
        				} else
        				{
        					if ( nCount == 1 )
        					{
        						newCont._strAddress2 = XmlUtil.xmlEncode(ssT, true);
        					}
        					if ( nCount == 2 )
        					{
        						newCont._strAddress1 = XmlUtil.xmlEncode(ssT, true);
        					}
        					if ( nCount == 3 )
        					{
        						newCont._strCity = XmlUtil.xmlEncode(ssT, true);
        					}
        					if ( nCount == 4 )
        					{
        						newCont._strState = XmlUtil.xmlEncode(ssT, true);
        					}
        					if ( nCount == 5 )
        					{
        						newCont._strZipCode = XmlUtil.xmlEncode(ssT, true);
        					}
        					nCount++;
        				}
        			}
        		}
        		if ( propName.equalsIgnoreCase("url") )
        		{
        			newCont._strWebPage = XmlUtil.xmlEncode(propValue, true);
        		}
        		if ( propName.equalsIgnoreCase("email") )
        		{
        			newCont._strEmail = XmlUtil.xmlEncode(propValue, true);
        		}
        		// N components are mapped in order to last, first, middle, prefix and suffix:
        		// "Doe;Jane;Q;Dr.;Jr." gives last "Doe", first "Jane", middle "Q", prefix "Dr."
        		// and suffix "Jr.".
        		if ( propName.equalsIgnoreCase("n") )
        		{
        			String[] stemp = propValue.split(";");
        			int nCount = 0;
        			for ( String ssT : stemp)
        			{
        				if ( nCount == 0 )
        				{
        					newCont._strLastName = XmlUtil.xmlEncode(ssT, true);
        				}
        				if ( nCount == 1 )
        				{
        					newCont._strFirstName = XmlUtil.xmlEncode(ssT, true);
        				}
        				if ( nCount == 2 )
        				{
        					newCont._strMiddleName = XmlUtil.xmlEncode(ssT, true);
        				}
        				if ( nCount == 3 )
        				{
        					newCont._strPrefix = XmlUtil.xmlEncode(ssT, true);
        				}
        				if ( nCount == 4 )
        				{
        					newCont._strSuffix = XmlUtil.xmlEncode(ssT, true);
        				}
        				nCount++;
        			}
        		}
        	}
        	if ( this.localDatabase == null )
        	{	
        		this.localDatabase = new ArrayList<Reportable>();
        	}
        	if ( this.searchDatabase == null ) 
        	{
        		this.searchDatabase = new ArrayList<Reportable>();
        	}
        	
        	// The filter is emptied for every card, so the table falls back to the full list after
        	// the import reload.
        	this.searchDatabase.clear();
        	// A duplicate card is discarded; a new one gets ID -1 and is queued for saving and
        	// listed at once.
        	if ( !checkIfExists(newCont) ) 
    		{	
    			newCont.ID = -1;
    			newCont = masageContact(newCont);
    			if(this.importDataBase == null) {
    				this.importDataBase  = new ArrayList<Reportable>();			
    			}
    			this.importDataBase.add(newCont);
    			this.localDatabase.add(newCont);
    		} else
    		{
    		  newCont = null;
    		}
        	
        	
        }
       
	}
	
	/**
	 * XML-decodes the listed text fields in place and returns the same object; a null argument is
	 * passed through unchanged.
	 */
	private clsContact decodeContact(clsContact tmpCont)
	{
		if ( tmpCont != null )
		{
			tmpCont._strAddress1 = XmlUtil.xmlDecode(tmpCont._strAddress1);
			tmpCont._strAddress2 = XmlUtil.xmlDecode(tmpCont._strAddress2);
			tmpCont._strBusinessFax = XmlUtil.xmlDecode(tmpCont._strBusinessFax);
			tmpCont._strBusinessPhone = XmlUtil.xmlDecode(tmpCont._strBusinessPhone);
			tmpCont._strCategory = XmlUtil.xmlDecode(tmpCont._strCategory);
			tmpCont._strCity = XmlUtil.xmlDecode(tmpCont._strCity);
			tmpCont._strCompanyName = XmlUtil.xmlDecode(tmpCont._strCompanyName);
			tmpCont._strCountry = XmlUtil.xmlDecode(tmpCont._strCountry);
			tmpCont._strEmail = XmlUtil.xmlDecode(tmpCont._strEmail);
			tmpCont._strFirstName = XmlUtil.xmlDecode(tmpCont._strFirstName);
			tmpCont._strHomeFax = XmlUtil.xmlDecode(tmpCont._strHomeFax);
			tmpCont._strHomePhone = XmlUtil.xmlDecode(tmpCont._strHomePhone);
			tmpCont._strLastName = XmlUtil.xmlDecode(tmpCont._strLastName);
			tmpCont._strMobilePhone = XmlUtil.xmlDecode(tmpCont._strMobilePhone);
			tmpCont._strWebPage = XmlUtil.xmlDecode(tmpCont._strWebPage);
			tmpCont._strState = XmlUtil.xmlDecode(tmpCont._strState);
			tmpCont._strZipCode = XmlUtil.xmlDecode(tmpCont._strZipCode);
			tmpCont._strNotes = XmlUtil.xmlDecode(tmpCont._strNotes);
			tmpCont._strSuffix = XmlUtil.xmlDecode(tmpCont._strSuffix);
			tmpCont._strPrefix = XmlUtil.xmlDecode(tmpCont._strPrefix);
			tmpCont._strMiddleName =  XmlUtil.xmlDecode(tmpCont._strMiddleName);
			tmpCont._strMemberID = XmlUtil.xmlDecode(tmpCont._strMemberID);
		}
		return tmpCont;
	}
	
	/**
	 * Walks every State element under States and keeps only those whose RegionName is "usa",
	 * compared case-insensitively. One clsCountry is kept per region, reusing an existing entry,
	 * and each state is appended to its States. A header country is then put at index 0, and
	 * _stateList becomes the first real country's States with a header state at its front.
	 * Example: three USA states give _countryList [header, USA] and _stateList [header, s1, s2,
	 * s3]. Since _stateList is that country's own list, the header state also appears in its
	 * States.
	 */
	private void fillBillingInfoCountryStateCCType(Node nodeInfo) {
		ArrayList<Node> countryNodes = ClsXmlDocument.getNodeList(nodeInfo, "States", "State");
		Node   Id = null;
		clsCountry  tCountry = null;
		clsCountry tmpCountry = null;
		clsState tmpStateItem = null;
		boolean isInList = false;
		for (Node sku: countryNodes) {
			tmpCountry = null;
			Id = ClsXmlDocument.getSingleNode(sku, "RegionName");
			if ( Id != null )	{
				if(!Id.getTextContent().equalsIgnoreCase("usa")) continue;
				String mstr = Id.getTextContent();
				for( int i = 0; i < this._countryList.size(); i++ ) {
					tCountry = this._countryList.get(i);
					if ( tCountry._strCountry.equalsIgnoreCase(mstr))
					{
						tmpCountry = tCountry;
						break;
					}
				}
				if ( tmpCountry == null )
				{
					tmpCountry = new clsCountry();
				}
				tmpCountry._strCountry   = Id.getTextContent();
				tmpCountry._strShortname = Id.getTextContent();
			}
			tmpStateItem = new clsState();
			Id = ClsXmlDocument.getSingleNode(sku, "StateName");
			if ( Id != null )	tmpStateItem._strState     = Id.getTextContent();
			Id = ClsXmlDocument.getSingleNode(sku, "StateAbbreviation");
			if ( Id != null )	tmpStateItem._strShortname = Id.getTextContent();
			tmpCountry.States.add(tmpStateItem);
			isInList = false;
			for( int i = 0; i < this._countryList.size(); i++ ) {
				tCountry = this._countryList.get(i);
				if ( tCountry._strCountry.equalsIgnoreCase(tmpCountry._strCountry))
				{
					isInList = true;
					break;
				}
			}			
			if ( !isInList )
			{
				this._countryList.add(tmpCountry);
			}			
		}
		
		// The header entry is added only when a real country exists, so with no USA states
		// _countryList stays empty.
		if ( this._countryList != null && this._countryList.size() > 0 )
		{	
			clsCountry ttCon = new clsCountry();
			ttCon._strCountry = Resources.global.getString("BILLING_HEADER");
			ttCon._strShortname = Resources.global.getString("BILLING_HEADER");
			this._countryList.add(0, ttCon);
		}
		
		if ( this._stateList != null )
		{
			this._stateList.clear();
		}
		
		// Index 1 is the first real country because the header took index 0; with none, the
		// cleared _stateList is kept and ends up holding only the header state.
		if ( this._countryList.size() > 1 )
		{
			tmpCountry = this._countryList.get(1);
			this._stateList = tmpCountry.States;
		}
		
		clsState tmpState = new clsState();
		tmpState._id = "-1";
		tmpState._strState = Resources.global.getString("BILLING_HEADER");
		clsState firstState = this._stateList.size() > 0 ? (clsState)this._stateList.get(0) : null;
		// The header state is not added again if the list already starts with an entry of the same
		// caption.
		if ( firstState == null ||  !firstState._strState.equalsIgnoreCase(tmpState._strState) )
		{
			this._stateList.add(0, tmpState);
		}
	}
	
	/**
	 * Show the contacts selection dialog.
	 */
	public void showDialog() {
		setVisible(true);		
	}

	/**
	 * Both a timer tick and a category change run startSearch; "comboBoxChanged" is the action
	 * command JComboBox uses for selection changes. The Sync button only hides the dialog. Add
	 * opens the edit form with What 0 and Edit with What 1, while Use as Prefill first captures
	 * the selected contact and then opens an add form with prefill on.
	 */
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == _timer) {
			startSearch();
		}
		else if (e.getActionCommand().compareTo("comboBoxChanged") == 0){
			startSearch();
		}else if (e.getSource() == jButtonSyncContacts )	{		
			setVisible(false);
		} else if ( e.getSource() == jButtonDeleteContact )	{		
			deleteContacts();
		} else if ( e.getSource() == jButtonAddContact )	{		
			editContacts(0,false);
		} else if ( e.getSource() == jButtonEditContact )	{		
			editContacts(1, false);
		} else if ( e.getSource() == jButtonExportContacts )	{		
			exportContacts();
		} else if ( e.getSource() == jButtonImportContacts )	{		
			importContacts();
		} else if ( e.getSource() == jButtonLoad )	{		
			setTransactionList(true,true);
		} else if ( e.getSource() == jButtonUseAsPrefill ) {
			if ( copyContact() )
			{
				editContacts(0, true);
			}
		}
	}
	
	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		// Top strip holds the search bar and the import help link, the center holds the contact
		// table, and the bottom holds the action buttons; each getter builds its component only
		// once.
		if (jMainPanel == null) {
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new BorderLayout());
			jMainPanel.add(getJPanelTop(), BorderLayout.NORTH);
			jMainPanel.add(getJPanelTable(), BorderLayout.CENTER);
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
			jPanelTop.setPreferredSize(new Dimension(537, 65));
			jPanelTop.add(getJPanelTop1(), BorderLayout.CENTER);
			jPanelTop.add(getJPanelTop2(), BorderLayout.SOUTH);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelTop2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop2() {
		if (jPanelTop2 == null) {
			jPanelTop2 = new JPanel();
			jPanelTop2.setLayout(new FlowLayout());
			// The label takes its target URL and caption from the resource bundles.
			URLLabel jLabelLink = new URLLabel(Resources.urls.getString("URL_CONTACTS_IMPORT"), Resources.global.getString("HOW_TO_GET_IMPORT_CONTACTS"));
			jLabelLink.setBounds(new Rectangle(264, 210, 121, 79));
			jLabelLink.setHorizontalTextPosition(SwingConstants.CENTER);
			jLabelLink.setHorizontalAlignment(SwingConstants.CENTER);
			jPanelTop2.add(jLabelLink,null);
		}
		return jPanelTop2;
	}

	/**
	 * This method initializes jPanelTop1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop1() {
		if (jPanelTop1 == null) {
			jLabelCategory = new JLabel();
			jLabelCategory.setText(Resources.global.getString("CONTACTS_CATEGORY"));
			jLabelSerach = new JLabel();
			jLabelSerach.setText(Resources.global.getString("CONTACTS_SEARCH"));
			jLabelSerach.setHorizontalAlignment(SwingConstants.LEFT);			
			jPanelTop1 = new JPanel();
			jPanelTop1.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
			jPanelTop1.setLayout(new FlowLayout());
			jPanelTop1.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			jPanelTop1.setPreferredSize(new Dimension(537, 55));
			// Left to right: search label, search field, category label, category combo.
			jPanelTop1.add(jLabelSerach, null);
			jPanelTop1.add(getJTextFieldSearch(), null);
			jPanelTop1.add(jLabelCategory, null);
			jPanelTop1.add(getJComboBoxCategory(), null);
		}
		return jPanelTop1;
	}

	/**
	 * This method initializes jPanelBottom	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJBottomPanel() {
		if (jPanelBottom == null) {
			jPanelBottom = new JPanel();
			jPanelBottom.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			// The buttons appear left to right in the order they are added here.
			jPanelBottom.add(getJButtonUseAsPrefill(),null);
			jPanelBottom.add(getJButtonAddContact(),null);
			jPanelBottom.add(getJButtonEditContact(), null);
			jPanelBottom.add(getJButtonDeleteContact(), null);
			jPanelBottom.add(getJButtonImportContacts(), null);
			jPanelBottom.add(getJButtonExportContacts(), null);
			jPanelBottom.add(getJButtonSyncContacts(), null);
		}
		return jPanelBottom;
	}

	/**
	 * This method initializes jPanelTable	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTable() {
		if (jPanelTable == null) {
			jPanelTable = new JPanel();
			jPanelTable.setLayout(new BoxLayout(jPanelTable, BoxLayout.PAGE_AXIS));
			Border empty = BorderFactory.createEmptyBorder(10, 10, 10, 10);
			jPanelTable.setBorder(empty);
			jPanelTable.add(getJScrollPane());
		}
		return jPanelTable;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJRecipientTable());
			jScrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		}
		return jScrollPane;
	}
	/**
	 * This method initializes jTable	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getJRecipientTable() {
		if (jTable == null) {
			// The sorter gets its model later, in fillTableTransaction; the mouse listener lets a
			// double-click on a row open the edit form.
			this._tableSorter = new JfvTableSorter();
			jTable = new JTable(this._tableSorter);
			jTable.addMouseListener(this);
		}
		
		return jTable;
	}
	
	/**
	 * Moves the first category whose name matches case-insensitively to index pos, and does
	 * nothing if there is none. Used after sorting to pin "All" at index 0 and the empty-category
	 * entry at index 1.
	 */
	private void redesignCategory(String catName, int pos)
	{
		clsContacCategory contCat = null;
		for( int i = 0; i < this._categories.size(); i++)
		{
			contCat = (clsContacCategory)this._categories.get(i);
			if ( contCat._strCategory.equalsIgnoreCase(catName))
			{
				this._categories.remove(i);
				this._categories.add(pos, contCat);
				break;
			}
		}
		
	}
	
	/**
	 * With isLoad true it reloads the member's contacts, querying with the current member ID; an
	 * exception while reading that ID is swallowed and the query keeps clsContact's default. With
	 * isLoad false the list is emptied to null. It then rebuilds the categories, replaces the
	 * combo model and rebuilds the table model, showing searchDatabase when it has rows and
	 * localDatabase otherwise.
	 */
	public void setTransactionList(boolean useSearch, boolean isLoad)
	{
		clsContact cont = null;
		if ( isLoad )
		{
			ContactsManager cm = new ContactsManager(MainPanel.getInstance()); 
			clsContact likecontact = new clsContact();
			try {
				likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
			} catch (Exception e1) {
			}
			this.localDatabase = cm.loadContacts(likecontact,false);
		} else
		{
			this.localDatabase = null;
		}
		
		this._categories = new ArrayList<clsContacCategory>();
		clsContacCategory contCat = new clsContacCategory();
		contCat._strCategory = Resources.global.getString("ALL");
		this._categories.add(contCat);
		
		if ( this.localDatabase != null )
		{
			boolean isFound = false;
			for( int i =0; i < this.localDatabase.size(); i++)
			{
				cont = (clsContact)this.localDatabase.get(i);
				isFound = false;
				for( int j = 0; j < this._categories.size(); j++)
				{
					contCat = (clsContacCategory)this._categories.get(j);
					// Categories are de-duplicated case-insensitively, so "Work" and "work" share
					// the first spelling seen.
					if ( cont._strCategory.equalsIgnoreCase(contCat._strCategory))
					{
						isFound = true;
						break;
					}
					
					// A blank category is matched against the empty-category caption, so all blank
					// contacts share one entry.
					if ( cont._strCategory.trim().length() == 0 && contCat._strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY")))
					{
						isFound = true;
						break;
					}
				}
				if ( !isFound )
				{
					contCat = new clsContacCategory();
					contCat._strCategory = cont._strCategory.trim().length() == 0 ? Resources.global.getString("EMPTY_CATEGORY") : cont._strCategory;
					this._categories.add(contCat);
				}
			}
			
			// compareTo is case-sensitive and puts the captions in plain alphabetical order, so
			// "All" can end up anywhere; the two redesignCategory calls below put it back in
			// front.
			Collections.sort(this._categories, new Comparator<clsContacCategory>(){
		         public int compare(clsContacCategory o1, clsContacCategory o2) {
		             return ((clsContacCategory)o1)._strCategory.compareTo(((clsContacCategory)o2)._strCategory);
		         }});
			
			this.redesignCategory(Resources.global.getString("ALL"), 0);
			this.redesignCategory(Resources.global.getString("EMPTY_CATEGORY"), 1);
		}
		
		// The combo model is built from a snapshot array, so later changes to _categories do not
		// show until the next call.
		DefaultComboBoxModel model = new DefaultComboBoxModel(_categories.toArray());
		this.jComboBoxCategory.setModel(model);
		this.jComboBoxCategory.setSelectedIndex(0);
		fillTableTransaction(this.localDatabase);
		if ( searchDatabase != null && searchDatabase.size() > 0 )
		{
			this._tableModel.updateRecordSet(this.searchDatabase);
		} else
		{
			this._tableModel.updateRecordSet(this.localDatabase);
		}
		this.jTable.repaint();
	}
	
	/**
	 * A new model is built on every call and bound to the sorter. The default sort on column 0 is
	 * applied only when no sort is active, so a column the user sorted on survives reloads.
	 */
	protected void fillTableTransaction(ArrayList<Reportable> reportable)
	{
		this._tableModel = new GenericTableModel(headerContacts, reportable);
		this._tableSorter.setTableModel(this._tableModel);
		this._tableSorter.setTableHeader(this.jTable.getTableHeader());
		
		if ( !_tableSorter.isSorting() ) {
			_tableSorter.setSortingStatus(DEFAULT_SORT_COL, 1);
		}
		
		TableColumnModel columnModel = this.jTable.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(200);
		columnModel.getColumn(1).setPreferredWidth(200);
		columnModel.getColumn(2).setPreferredWidth(200);
		
		 String searchFilter    = jTextFieldSearch.getText();
		 
		 // The search is rerun only when filter text exists and a keystroke timer is still
		 // pending; otherwise the table is just repainted.
		 if (searchFilter!= null && searchFilter.length()>0)
		    {
			    if ( _timer.isRunning() )
			    {
			    	startSearch();
			    }
		    }
			else {this.jTable.repaint(); }
		
	}
	
	/**
	 * The "All" caption turns into the sentinel "all", which means no category filter, and the
	 * empty-category caption turns into "", which matches contacts whose category is "". Each
	 * contact is kept when the lower-cased search text occurs in "first [middle ]last", the
	 * company or the email. For example, the text "ann" keeps Anna Smith because "anna smith"
	 * contains it. Empty text matches everyone, so the category alone filters.
	 */
	private void startSearch()
	{
		clsContacCategory conCat = (clsContacCategory)this.jComboBoxCategory.getSelectedItem();
		String strCategory = conCat._strCategory.equalsIgnoreCase(Resources.global.getString("ALL")) ? "all" : conCat._strCategory;
		if(strCategory.equalsIgnoreCase(Resources.global.getString("EMPTY_CATEGORY")))
		{
			strCategory = "";
		}
		// Stopping here also cancels a pending keystroke timer when a combo change triggers the
		// search.
		this._timer.stop();
		 String text = jTextFieldSearch.getText().toLowerCase();
		 String mstr = "";
		 clsContact tmpCont = null;
		 this.searchDatabase.clear();
		 
		 // With no contacts loaded nothing is filtered and the table is left as it was.
		 if (this.localDatabase != null) {
       
		        for ( int i = 0; i < this.localDatabase.size(); i++) {
		          tmpCont = (clsContact) this.localDatabase.get(i);
		            
		          mstr = tmpCont._strFirstName.trim() + " ";
		          if ( tmpCont._strMiddleName.trim().length() > 0 )
		          {
		        	  mstr += tmpCont._strMiddleName + " ";
		          }
		          mstr += tmpCont._strLastName.trim();
		          
		          if(!strCategory.equalsIgnoreCase("all")) {
		        	  if (( (mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text))) && strCategory.equalsIgnoreCase(tmpCont._strCategory)) {  
		        		  this.searchDatabase.add(tmpCont);		            
		        	  }	  
		          } else { 
		            if ( (mstr.toLowerCase().contains(text)) || (tmpCont._strCompanyName.toLowerCase().contains(text)) || (tmpCont._strEmail.toLowerCase().contains(text)) ) { 
		              this.searchDatabase.add(tmpCont); 		            
		            }
		          }		          
		        }
		        
		        if ( this.searchDatabase != null && this.searchDatabase.size() > 0 )
		        {
		        	if(this._tableModel != null)
		        	{
		        		this._tableModel.updateRecordSet(this.searchDatabase);		        		
		        	}
                    
		        } else
		        {
		        	// With no match the user is told so and the full list is shown again, while
		        	// searchDatabase stays empty.
		        	String message = Resources.global.getString("CONTACT_ERROR_SEARCH");
		            JOptionPane.showMessageDialog(this, message, 
		                		                   Resources.global.getString("ERROR"), 
		                		                   JOptionPane.ERROR_MESSAGE);
		            if ( this.localDatabase != null && this._tableModel != null )
		            {
		            	this._tableModel.updateRecordSet(this.localDatabase);
		            }   
		            this._timer.stop();
		        }
		         
		        this.jTable.repaint();        
		 }
	}
	
	/**
	 * This method initializes jTextFieldSearch	
	 * 	
	 * @return javax.swing.JTextField	
	 */    
	private JTextField getJTextFieldSearch() {
		if (jTextFieldSearch  == null) {
			jTextFieldSearch  = new JTextField();
			jTextFieldSearch.setPreferredSize(new Dimension(200, 25));
			jTextFieldSearch.addActionListener(this);
			jTextFieldSearch.addKeyListener(new KeyAdapter()  {
			    public void keyTyped(KeyEvent e) { 
			    	// Restarting on every keystroke gives a debounce: keys at 0, 200 and 400 ms
			    	// lead to one search at about 900 ms. setRepeats(false) makes it fire only
			    	// once.
			    	if (_timer.isRunning())	_timer.restart();
			    	else _timer.start();
					_timer.setRepeats(false);
			    } 
			});
		}
		return jTextFieldSearch;
	}
		
	/**
	 * This method initializes jComboBoxCategory	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getJComboBoxCategory() {
		if (jComboBoxCategory  == null) {
			jComboBoxCategory  = new JComboBox();
			jComboBoxCategory.setPreferredSize(new Dimension(200, 25));
			// Selection changes reach actionPerformed with the "comboBoxChanged" command and start
			// a search.
			jComboBoxCategory.addActionListener(this);
		}
		return jComboBoxCategory;
	}
	
	/**
	 * This method initializes jButtonUseAsPrefill	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonUseAsPrefill() {
		if (jButtonUseAsPrefill == null) {
			jButtonUseAsPrefill = new JButton();
			jButtonUseAsPrefill.setPreferredSize(new Dimension(80, 23));
			jButtonUseAsPrefill.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonUseAsPrefill.setText(Resources.global.getString("BTN_USE_AS_PREFILL"));
			// The tooltip explains that this button copies the selected contact into a new one.
			jButtonUseAsPrefill.setToolTipText(Resources.global.getString("TOOLTIP_COPY_CONTACT")); 
			jButtonUseAsPrefill.addActionListener(this);
		}
		return jButtonUseAsPrefill;
	}
	
	/**
	 * Each action button below is built once and reports to actionPerformed, which picks the
	 * handler by comparing the event source with these fields.
	 */
	private JButton getJButtonAddContact() {
		if (jButtonAddContact == null) {
			jButtonAddContact = new JButton();
			jButtonAddContact.setPreferredSize(new Dimension(80, 23));
			jButtonAddContact.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonAddContact.setText(Resources.global.getString("BTN_ADD_CONTACT"));
			jButtonAddContact.addActionListener(this);
		}
		return jButtonAddContact;
	}
	
	private JButton getJButtonEditContact() {
		if (jButtonEditContact == null) {
			jButtonEditContact = new JButton();
			jButtonEditContact.setPreferredSize(new Dimension(80, 23));
			jButtonEditContact.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonEditContact.setText(Resources.global.getString("BTN_EDIT_CONTACT"));
			jButtonEditContact.addActionListener(this);
		}
		return jButtonEditContact;
	}
	
	private JButton getJButtonDeleteContact() {
		if (jButtonDeleteContact == null) {
			jButtonDeleteContact = new JButton();
			jButtonDeleteContact.setPreferredSize(new Dimension(80, 23));
			jButtonDeleteContact.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonDeleteContact.setText(Resources.global.getString("BTN_DELETE_CONTACT"));
			jButtonDeleteContact.addActionListener(this);
		}
		return jButtonDeleteContact;
	}
	
	private JButton getJButtonImportContacts() {
		if (jButtonImportContacts == null) {
			jButtonImportContacts = new JButton();
			jButtonImportContacts.setPreferredSize(new Dimension(80, 23));
			jButtonImportContacts.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonImportContacts.setText(Resources.global.getString("BTN_IMPORT_CONTACTS"));
			jButtonImportContacts.addActionListener(this);
		}
		return jButtonImportContacts;
	}
	
	private JButton getJButtonExportContacts() {
		if (jButtonExportContacts == null) {
			jButtonExportContacts = new JButton();
			jButtonExportContacts.setPreferredSize(new Dimension(80, 23));
			jButtonExportContacts.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonExportContacts.setText(Resources.global.getString("BTN_EXPORT_CONTACTS"));
			jButtonExportContacts.addActionListener(this);
		}
		return jButtonExportContacts;
	}
	
	/**
	 * Its handler only hides the dialog, which lets the modal showDialog call return to the
	 * caller.
	 */
	private JButton getJButtonSyncContacts() {
		if (jButtonSyncContacts == null) {
			jButtonSyncContacts = new JButton();
			jButtonSyncContacts.setPreferredSize(new Dimension(80, 23));
			jButtonSyncContacts.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonSyncContacts.setText(Resources.global.getString("BTN_SYNC_CONTACTS"));
			jButtonSyncContacts.addActionListener(this);
		}
		return jButtonSyncContacts;
	}


	/**
	 * Builds 30 sample contacts with numbered names, emails and phones: indexes 0 to 4 go to the
	 * first category, 5 to 19 to the second and 20 to 29 to the third. Each category string ends
	 * in a space. Index 7, for example, gets mobile "(777)777".
	 */
	private static ArrayList<Reportable> populateTabs() {
		ArrayList<Reportable> Contacts = new ArrayList<Reportable>();
		clsContact tmpCont = null;
		for( int i = 0; i < 30; i++ )
		{
			tmpCont = new clsContact();
			tmpCont._strFirstName = "First" + String.valueOf(i);
			tmpCont._strLastName = "Last" + String.valueOf(i);
			tmpCont._strEmail = "Email" + String.valueOf(i);
			tmpCont._strMobilePhone = "(" + String.valueOf(i) + String.valueOf(i) + String.valueOf(i) + ")" + String.valueOf(i) + String.valueOf(i) + String.valueOf(i);
			tmpCont._strAddress1 = String.valueOf(i) + " test";
			tmpCont._strCity = "City " + String.valueOf(i);
			tmpCont._strState = "MI";
			tmpCont._strZipCode = "12345";
			if ( i < 5 )
			{
				tmpCont._strCategory = "First Category ";
			} else if ( i >= 5 && i < 20 )
			{
				tmpCont._strCategory = "Second Category ";
			} else
			{
				tmpCont._strCategory = "Third Category ";
			}
			Contacts.add(tmpCont);
		}
		
		return Contacts;
	}
	
	/**
	 * Asks ContactsManager for the member's contacts with the full flag set, optionally limited to
	 * one ID. Callers take element 0 as the complete record of the selected row.
	 */
	private ArrayList<Reportable> getFullListContacts(clsContact selectedContact)
	{
		ContactsManager cm = new ContactsManager(MainPanel.getInstance()); 
		clsContact likecontact = new clsContact();
		likecontact._strMemberID = MainPanel.getInstance().currentUser.userProfile._strMemberId;
		if ( selectedContact != null )
		{
			likecontact.ID = selectedContact.ID;
		}
		return cm.loadContacts(likecontact,true);
	}
		
	/**
	 * What 0 adds a contact and What 1 edits one, and editing requires exactly one selected row.
	 * The selected row is re-fetched by ID so the form gets the full record. After the form
	 * closes, a non-null form.selContact is treated as the result: it is normalized, saved as a
	 * one-element list and, on success, the list is reloaded.
	 */
	private void editContacts(int What, boolean applyPrefill)
	{
		ArrayList<Reportable> tmpRep     = null;
		FormEditContact           form       = null;
		String                    message    = "";		
		        
		String titleEdit = What == 0 ? Resources.global.getString("TITLE_ADD_CONTACT") : Resources.global.getString("TITLE_EDIT_CONTACT");
		boolean showForm = true;
		clsContact tmpCont = null;
		ArrayList<clsContact> tmpContList = null;
		if (What == 1) {
			tmpContList = getSelectedContacts();
			if (tmpContList != null && tmpContList.size() > 0) {
				if (tmpContList.size() > 1) {
					message = Resources.global.getString("CONTACT_SELECT_MORE");
	                JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);		            
	                showForm = false;
				}
			} else {
				message = Resources.global.getString("CONTACT_NO_SELECTED");
	            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);		            
	            showForm = false;
			}
		}
		
		if ( showForm )
		{
			tmpCont = What == 0 ? null : tmpContList.get(0);
			
			// If the full record cannot be fetched the method returns before any form is shown,
			// leaving the table untouched.
			if ( What == 1 ) {
				tmpRep = getFullListContacts(tmpCont);
				if ( tmpRep != null &&  tmpRep.size() > 0 )
				{
					tmpCont = ((clsContact)tmpRep.get(0));
				} else
				{
					message = Resources.global.getString("ERROR_GET_FULLCONTACT");
					JOptionPane.showMessageDialog(this, message, "", JOptionPane.ERROR_MESSAGE);		            
		            showForm = false;
		            tmpCont = null;
		            return;
				}
			}
			
			form = new FormEditContact(null, titleEdit, null);
			
			form._stateList = _stateList;
			form._categories = _categories;
			form.selContact = What == 0 ? null : tmpCont;			
			form.localDatabase = this.localDatabase;
			form.addNew = What == 0;
			// The copy source is passed in every mode; _applyPrefill tells the form whether to use
			// it.
			form.copyContact = this._copyContact;
			form._applyPrefill = applyPrefill;
			form.showDialog();
			if ( form != null && form.selContact != null)
			{
				tmpCont = form.selContact;
				tmpCont = masageContact(tmpCont);
				ContactsManager cm = new ContactsManager(MainPanel.getInstance());
				ArrayList<Reportable> saveList = new ArrayList<Reportable>();
				saveList.add(tmpCont);
				if ( !cm.saveContact(saveList) )
		        {
		            message = Resources.global.getString("CONTACT_NO_SELECTED");
		            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);		            
		        } else
		        {
		        	setTransactionList(true,true);
		        }
			} 
			form = null;
			// The table is refreshed whether or not anything was saved, filtered rows taking
			// priority as in setTransactionList.
			if ( this.searchDatabase != null && this.searchDatabase.size() > 0 )
			{
				this._tableModel.updateRecordSet(this.searchDatabase);
			} else
			{
				this._tableModel.updateRecordSet(this.localDatabase);
			}
			this.jTable.repaint();
		}
		tmpRep = null;
	}
	
	/**
	 * With one row selected, this stores that contact's full record, or the row itself if the
	 * fetch returns nothing, in _copyContact with ID -1, the marker used for new contacts. Returns
	 * false only when no row is selected.
	 */
	private boolean copyContact(){
		boolean nRet = true;
		ArrayList<Reportable> tmpRep     = null;
		String                    message    = "";		
		ArrayList<clsContact> tmpContList = getSelectedContacts();
		if (tmpContList != null && tmpContList.size() > 0) {
			if (tmpContList.size() > 1) {
				message = Resources.global.getString("MULTI_CONTACTS_SELECTED");
	            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);		            
			} else
			{
				this._copyContact = tmpContList.get(0);
				tmpRep = getFullListContacts(this._copyContact);
				if ( tmpRep != null &&  tmpRep.size() > 0 )
				{
					this._copyContact = ((clsContact)tmpRep.get(0));
				} 
				this._copyContact.ID = -1;
			}			
		} else {
			message = Resources.global.getString("CONTACT_NO_SELECTED");
            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);	
            nRet = false;
		}
		tmpContList = null;
		return nRet;
	}
	
	/**
	 * After a Yes confirmation, every selected contact is flagged markForDelete and queued in
	 * importDataBase, then saveChanges persists the batch and reloads. Any import batch still
	 * pending is discarded first; OK_OPTION and YES_OPTION share the value 0, so Yes passes the
	 * test.
	 */
	private void deleteContacts(){
		ArrayList<clsContact> tmpContList = getSelectedContacts();
		clsContact selContact = null;
		this.importDataBase  = null;
		if (tmpContList != null && tmpContList.size() > 0) {
			if ( JOptionPane.showConfirmDialog(this, Resources.global.getString("SURE_TO_DELETE_CONTACT"), 
	                Resources.global.getString("DELETE_CONTACT_TITLE"), 
	                JOptionPane.YES_NO_OPTION)
	        == JOptionPane.OK_OPTION )
			{
				for ( int i = 0; i < tmpContList.size(); i++)
				{
					selContact = tmpContList.get(i);
					selContact.markForDelete = true;
					if(this.importDataBase == null) {
						this.importDataBase  = new ArrayList<Reportable>();			
					}
					this.importDataBase.add(selContact);					
				}
				saveChanges();
			}			
		} else {
			String message = Resources.global.getString("CONTACT_NO_SELECTED");
            JOptionPane.showMessageDialog(this, message, "", JOptionPane.WARNING_MESSAGE);		            
		}
		tmpContList = null;
	}
	/**
	 * Maps each selected view row through the sorter to its model index and collects the
	 * reportables found there, skipping nulls. It returns an empty list, not null, when nothing is
	 * selected.
	 */
	private ArrayList<clsContact> getSelectedContacts()
	{
		ArrayList<clsContact> tmpContList = new ArrayList<clsContact>();
		int[] rows = this.jTable.getSelectedRows();
		if (rows.length > 0) {
			
			for (int row : rows) {
				int modelIndex = this._tableSorter.modelIndex(row);
				GenericTableModel model = (GenericTableModel) this._tableSorter.getTableModel();
				clsContact contact = (clsContact) model.getReportable(modelIndex);
			
				if (contact != null) {
					tmpContList.add(contact);			                
				}
			}
		}
		
		return tmpContList;
	}
	/**
	 * This method initializes jButtonLoad	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonLoad() {
		// Built hidden; a click on it would reload the list through setTransactionList(true,
		// true).
		if (jButtonLoad == null) {
			jButtonLoad = new JButton();
			jButtonLoad.setPreferredSize(new Dimension(130, 24));
			jButtonLoad.setFont(new Font("Dialog", Font.BOLD, 12));
			jButtonLoad.setText(Resources.global.getString("BTN_LOAD_CONTACTS"));
			jButtonLoad.setVisible(false);
			jButtonLoad.addActionListener(this);
		}
		return jButtonLoad;
	}

	/**
	 * A double-click selects the row first and then opens the edit form. Since editing uses the
	 * whole selection, a double-click while several rows are selected shows the multi-select
	 * warning.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		clsContact selContact = null;
		if(e.getClickCount() == 2) 
		{
			ArrayList<clsContact> tmpContList = getSelectedContacts();
			if (tmpContList != null && tmpContList.size() > 0) {
				selContact = (clsContact)tmpContList.get(0);
				editContacts(1,false);    
			}
		}
		
	}

	/**
	 * This handler and the three after it are empty because MouseListener requires them and only
	 * clicks are handled.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	

}
