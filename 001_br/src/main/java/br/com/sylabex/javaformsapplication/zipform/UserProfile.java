/*
 * Holds one user's profile, feature switches and update settings, filled from an XML profile node
 * by loadProfile and written back as child elements by saveProfile. loadProfile first resets the
 * feature attributes, then reads the Metadata block, the identity fields and the top-level feature
 * elements (the last only outside applet mode). A non-empty AssociationAttributes list then resets
 * the defaults again and overrides them, and some of its entries are written to disk as files.
 * Derived rules run next, and the location list is rebuilt. The server clock offset captured
 * during loading is what getServerTime and applyServerOffset use afterwards.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsLocations;
import br.com.sylabex.javaformsapplication.zipform.transaction.clsSku;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserProfile {
	/**
	 * Flag value 0 used by the integer _attr fields; the show helpers test for a value above 0, so
	 * any positive value counts as shown.
	 */
	private static int ATTR_INACTIVE = 0;
	/**
	 * Flag value 2 is the default "on" state for several _attr fields.
	 */
	private static int ATTR_ACTIVE = 2;
	
	// main profile attributes.
	public String _strNrdsNumber = "";
	public String _strNrdsFirstName = "";
	public String _strNrdsLastName = "";
	public Boolean _IsBrokerAdmin = false;
	public String _strPrimaryLocationId = "";
	/**
	 * Stays -1 until a DefaultAddressId element is read; saveProfile writes the -1 unchanged.
	 */
	public int _DefaultAddressId = -1;
	public String _strDefaultLocationId = "";
	public String _strContactId = "";
	public String _strAccountId = "";
	public String _strAssociationId = "";
	public String _strRedemptionCode = "";
	public String _strEMail = "";
	public String _strFirstName = "";
	public String _strLastName= "";
	public String _strDisplayName = "";
	public String _strCompanyName = "";
	public String _strMemberId = "";
	public String _strAddress = "";
	public String _strCity = "";
	public String _strState = "";
	public String _strZip = "";
	public String _strPhone = "";
	public String _strPhoneExt = "";
	public String _strFax = "";
	public String _strSettings = "";
	public String _strUserName = "";
	public String _strRole = "";
	/**
	 * Cleared and rebuilt only when the profile has a Locations element; otherwise entries from an
	 * earlier load remain.
	 */
	public ArrayList<clsLocations> Locations = new ArrayList<clsLocations>();
	/**
	 * Changed only when a Role element is read, and then true only for an empty role.
	 */
	public Boolean _IsAgent = true;
	public Boolean _IsPowerUser = false;
	public String _strLogos = "";
	public String _strXmlOptions = "";	
	public int _attrUseCDN = 0;

	// prop-forms attributes
	public int _attrTarNetSheets = 0;
	public int _attrShowZipVault = 0;
	public int _attrRetentionPolicy = 0;
	public boolean _DocManagerAllowed = false;
	public boolean _CanViewOtherDocMgt = false;
	public String _attrAssociationLogin = "";
	public int _attrFormsAdvisor = 0;
	/**
	 * Starts at 2, the same value as ATTR_ACTIVE, which setAttributeDefaults also restores.
	 */
	public int _attrZipformStore = 2;
	public int _attrMyInfoTab = 2;
	/**
	 * loadProfile never assigns this; saveProfile writes it into Metadata as IDV_PRICE.
	 */
	public double _attrIDVPrice = 0;
	/**
	 * Set to 1 when EngineName is ZFV; setAttributeDefaults does not touch it, so a value of 1
	 * survives later loads.
	 */
	public int _attrHideFormControls = 0;
	/**
	 * Set to 1 when EngineName is ZFOD; like _attrHideFormControls, it is not reset by
	 * setAttributeDefaults.
	 */
	public int _attrDemo = 0;
	public boolean _hideSignPreviewButton = false;
	/**
	 * Created on the first IDV association attribute and then updated in place on later loads.
	 */
	public clsSku IDVSku = null;
	public clsSku SMSSku = null;
	public boolean _canModifyZFOName = true;
	@Deprecated
	public int _attrESignaturesTab = 2;
	public int _attrMLSConnect = 0;
	/**
	 * -1 is the default start value; setAttributeDefaults restores it, along with the period of
	 * 30.
	 */
	public int _attrAppDisableGraceStart = -1;
	public int _attrAppDisableGracePeriod = 30;
	public boolean _attrForceExitOnAppDisabled  = false;
	/**
	 * -1 means no count was received; loadProfile turns a remaining -1 into 0 before it returns.
	 */
	public int _attrSignixTokensCount = -1;
	public int _attrShowSignix = 2;
	public int _attrShowDocusign = 2;
	public int _attrHideDocusignAccountButton = 0;	
	@Deprecated
	public boolean _attrUseMyDox = true;
	public int _attrMyDoxOption = 1;
	public boolean _attrMyDoxEditable = true;
	public boolean _attrSignixUnlimited = false;
	/**
	 * Null until a UseMyDoxVersion association attribute is read; saveProfile writes it through
	 * string concatenation, so a null becomes the text "null".
	 */
	public String _attrUseMyDoxWizard = null;
	public String _attrUseMyDoxClientPref = "";
	public boolean _attrIsRealFast = false;
	public int _attrDocusignFlag = 1;
	/**
	 * Null means no grace end date was received; saveProfile then omits the DS_GracePeriodEndDate
	 * element.
	 */
	public Calendar _attrDocusignGraceEnd = null;
	
	/**
	 * Comma-terminated list of saved MLS names, for example "Abc,Def,"; emptied only when
	 * AssociationAttributes are present and then rebuilt from them.
	 */
	public String mlsFiles = "";
	
	/**
	 * Library name to version text; never cleared by loadProfile, so names from earlier loads stay
	 * and a repeated name overwrites the older version.
	 */
	public Hashtable<String, String> LibVersions = new Hashtable<String, String>();
	public Date engineExpirationDate;
	public String engineName;
	
	// Update-related fields
	public Calendar lastServerTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
	/**
	 * Server time minus local time in milliseconds, so it is positive when the server clock is
	 * ahead; applyServerOffset adds it.
	 */
	public long serverTimeOffset = 0;
	public Boolean useUpdater = false;
	public int updaterBuildNumber = 0;
	public String updaterJarFile = "";
	public int minimumBuildNumber = 1;
	public String launchUpdaterScript = "";
	public String vistaScript = "";
	public String startupScript = "";
	/**
	 * Each URL array has two slots, primary at index 0 and secondary at index 1; a slot stays null
	 * when its element is missing, and the whole array stays null when its block is absent.
	 */
	public String[] pcProductUpdateUrls;
	public String[] macProductUpdateUrls;
	public String[] libraryUpdateUrls;
	public String mlsSearchServiceUrl = "";
	public String mlsUpdateServiceUrl = "";
	public String htmlMessage = "";
	
	/**
	 * Gives engineExpirationDate a non-null starting value of 1 January 1900, which stays in place
	 * until an EngineExpirationDate element parses. The literal always matches its pattern, so the
	 * empty catch is not reached in practice.
	 */
	public UserProfile() {
		try{
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			engineExpirationDate = df.parse("1900-01-01");
		}catch (ParseException e) {}
	}
	
	/**
	 * Writes content to the named file in the MainPanel._strZipForm folder. The old file is
	 * deleted first, so if opening or writing fails, the exception is swallowed and no file is
	 * left. println adds a line separator after the content.
	 */
	private void saveContentAsFile(String content, String filename) {
		File f = new File( MainPanel._strZipForm + File.separator + filename);
		f.delete();
		// write to the file
		try {
			PrintStream str = new PrintStream(f);
			str.println(content);
			str.close();	
		} catch (Exception e) {
		}
		PrintStream str = null;
	}
	
	/**
	 * Tests whether path lies under folder by comparing canonical paths, which resolves ".."
	 * segments. A separator is appended to the base, so "/app/fonts" does not accept
	 * "/app/fontsX/a.ttf". Example: folder "/app/fonts" with path "/app/fonts/../x.ttf" gives
	 * "/app/x.ttf", which does not start with "/app/fonts/", so the result is false. Any
	 * IOException also gives false.
	 */
	private static boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + File.separator).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Restores the listed feature attributes only. _attrShowZipVault, _DocManagerAllowed,
	 * _CanViewOtherDocMgt, _attrRetentionPolicy, _canModifyZFOName, _hideSignPreviewButton,
	 * _attrHideFormControls and _attrDemo are not reset, so they keep whatever an earlier load
	 * set.
	 */
	private void setAttributeDefaults() {
		_attrUseCDN = ATTR_INACTIVE;
		_attrTarNetSheets = ATTR_INACTIVE;
		_attrFormsAdvisor = ATTR_INACTIVE;
		_attrZipformStore = ATTR_ACTIVE;
		_attrMyInfoTab = ATTR_ACTIVE;	
		_attrESignaturesTab = ATTR_ACTIVE;
		_attrMLSConnect = ATTR_INACTIVE;
		_attrAppDisableGraceStart = -1;
		_attrAppDisableGracePeriod = 30;
		_attrForceExitOnAppDisabled = false;
		_attrAssociationLogin = "";
		_attrSignixTokensCount = -1;
		_attrShowSignix = ATTR_ACTIVE;
		_attrShowDocusign = ATTR_ACTIVE;
		_attrHideDocusignAccountButton = ATTR_INACTIVE;
		_attrUseMyDox = true;
		_attrMyDoxOption = 1;
		_attrMyDoxEditable = true;
		_attrSignixUnlimited = false;
		_attrUseMyDoxWizard = null;
		_attrUseMyDoxClientPref = "";
		_attrIsRealFast = false;
		_attrDocusignFlag = 1;
		_attrDocusignGraceEnd = null;
	}
	
	/**
	 * Fills the fields from a profile node, and the order of the steps matters: defaults,
	 * Metadata, identity, top-level flags, AssociationAttributes, derived rules, then Locations.
	 * Missing elements leave fields unchanged. An Integer.parseInt outside a try block throws
	 * NumberFormatException on bad text, and that aborts every step after it.
	 */
	public void loadProfile(Node userProfile){
		setAttributeDefaults();
		// Becomes true only through the MYDOXOPTION or UseMyDoxVersion association attributes;
		// when it stays false, _attrMyDoxOption is later derived from _attrUseMyDox.
		boolean myDoxOptionSent = false;
		Node node;
		// Without a Metadata child, the updater and URL fields keep their previous values.
		Node metaNode = ClsXmlDocument.getFirstNamedChild(userProfile, "Metadata");
		if (metaNode != null) {
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "UseUpdater");
			if (node != null){
				useUpdater = Boolean.parseBoolean(node.getTextContent());
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "MinimumBuildNumber");
			if (node != null){
				// Not guarded, so non-numeric text ends the whole load here.
				minimumBuildNumber = Integer.parseInt(node.getTextContent());
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "UpdaterBuildNumber");
			if (node != null){
				updaterBuildNumber = Integer.parseInt(node.getTextContent());
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "UpdaterJarFile");
			if (node != null){
				updaterJarFile = node.getTextContent().trim();
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "LaunchUpdaterScript");
			if (node != null){
				// The script text is stored decoded; saveProfile encodes it again with xmlEncode,
				// so a save followed by a load gives back the same text.
				launchUpdaterScript = XmlUtil.xmlDecode(node.getTextContent().trim());
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "VistaScript");
			if (node != null){
				vistaScript = XmlUtil.xmlDecode(node.getTextContent().trim());
			}
			
			node = ClsXmlDocument.getFirstNamedChild(metaNode, "StartupScript");
			if (node != null){
				startupScript = XmlUtil.xmlDecode(node.getTextContent().trim());
			}
			
			Node pcProductUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "PCProductUpdateUrl");
			if (pcProductUpdateNode != null){
				// A new array replaces any earlier one even when neither URL element exists,
				// leaving both slots null.
				pcProductUpdateUrls = new String[2];
					
				node = ClsXmlDocument.getSingleNode(pcProductUpdateNode, "PrimaryUrl");
				if (node != null){
					pcProductUpdateUrls[0] = node.getTextContent();
				}
				node = ClsXmlDocument.getSingleNode(pcProductUpdateNode, "SecondaryUrl");
				if (node != null){
					pcProductUpdateUrls[1] = node.getTextContent();
				}
			}
			
			Node macProductUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MacProductUpdateUrl");
			if (macProductUpdateNode != null){
				macProductUpdateUrls = new String[2];
				
				node = ClsXmlDocument.getSingleNode(macProductUpdateNode, "PrimaryUrl");
				if (node != null){
					macProductUpdateUrls[0] = node.getTextContent();
				}
				node = ClsXmlDocument.getSingleNode(macProductUpdateNode, "SecondaryUrl");
				if (node != null){
					macProductUpdateUrls[1] = node.getTextContent();
				}
			}
				
			Node libraryUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "LibraryUpdateUrl");
			if (libraryUpdateNode != null){
				libraryUpdateUrls = new String[2];
				
				node = ClsXmlDocument.getSingleNode(libraryUpdateNode, "PrimaryUrl");
				if (node != null){
					libraryUpdateUrls[0] = node.getTextContent();
				}
				node = ClsXmlDocument.getSingleNode(libraryUpdateNode, "SecondaryUrl");
				if (node != null){
					libraryUpdateUrls[1] = node.getTextContent();
				}
			}

			Node mlsSearchNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MlsSearchServiceUrl");
			if (mlsSearchNode != null){
				mlsSearchServiceUrl = mlsSearchNode.getTextContent();
			}
			
			Node mlsUpdateNode = ClsXmlDocument.getFirstNamedChild(metaNode, "MlsUpdateServiceUrl");
			if (mlsUpdateNode != null){
				mlsUpdateServiceUrl = mlsUpdateNode.getTextContent();
			}
			
			Node htmlMessageNode = ClsXmlDocument.getFirstNamedChild(metaNode, "Message");
			if (htmlMessageNode != null) {
				htmlMessage = htmlMessageNode.getTextContent();
			}
		}
		
		// ServerTimeStamp sits directly in the profile node rather than in Metadata.
		node = ClsXmlDocument.getSingleNode(userProfile, "ServerTimeStamp");
		if (node != null){
			try{
				lastServerTimestamp = XmlUtil.parseXsdDateTime(node.getTextContent());
			}catch(Exception e){
				// When the timestamp cannot be parsed, the current UTC time is used instead, which
				// makes the offset computed below close to 0.
				lastServerTimestamp = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				System.out.println(e.getMessage());
			}
			// Both sides are epoch milliseconds, so the differing time zones do not matter.
			// Example: server at 10:00:05 and local clock at 10:00:00 gives an offset of 5000.
			serverTimeOffset = lastServerTimestamp.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		}
		
		node = ClsXmlDocument.getSingleNode(userProfile, "EngineExpirationDate");
		if (node != null) {
			try	{
				// The two-digit year is placed by SimpleDateFormat within 80 years before and 20
				// years after the present, so "03/15/25" means 15 March 2025. When parsing fails,
				// the previous date is kept.
				DateFormat df = new SimpleDateFormat("MM/dd/yy", Locale.US);
				engineExpirationDate = df.parse(node.getTextContent());
			}catch (Exception e)	{
				System.out.println(e.getMessage());
			}
		}
		
		node = ClsXmlDocument.getSingleNode(userProfile, "EngineName");
		if (node != null) {
			try	{
				engineName = node.getTextContent();
				// The engine names are compared in upper case, so "zfv" also matches. These lines
				// only ever set the flags to 1.
				if (engineName.toUpperCase().equals("ZFV")) _attrHideFormControls = 1;
				if (engineName.toUpperCase().equals("ZFOD")) _attrDemo = 1;
			}catch (Exception e){
				System.out.println(e.getMessage());
			}
		}
		
		node = ClsXmlDocument.getSingleNode(userProfile, "NrdsFirstName");
		if (node != null) {
			String s = node.getTextContent();
			// Values of zero or one character are ignored and the earlier value is kept. The same
			// rule applies to the two NRDS fields that follow.
			if (s.length() > 1)
				_strNrdsFirstName = s;
		}
		node = ClsXmlDocument.getSingleNode(userProfile, "NrdsLastName");
		if (node != null) {
			String s = node.getTextContent();
			if (s.length() > 1)
				_strNrdsLastName = s;
		}
		node = ClsXmlDocument.getSingleNode(userProfile, "NrdsNumber");
		if (node != null) {
			String s = node.getTextContent();
			if (s.length() > 1)
				_strNrdsNumber = s;
		}
		
		// Read after NrdsNumber and written to the same field, so when both are present and long
		// enough, NrdsId wins.
		node = ClsXmlDocument.getSingleNode(userProfile, "NrdsId");
		if (node != null) {
			String s = node.getTextContent();
			if (s.length() > 1)
				_strNrdsNumber = s;
		}
		node = ClsXmlDocument.getSingleNode(userProfile, "IsBrokerAdmin");
		if (node != null)
			_IsBrokerAdmin = Boolean.parseBoolean(node.getTextContent());
		node = ClsXmlDocument.getSingleNode(userProfile, "PrimaryLocationId");
		if (node != null)
			_strPrimaryLocationId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "LocationId");
		if (node != null)
			_strDefaultLocationId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "DefaultAddressId");
		// An unguarded parseInt; bad text aborts the rest of the load.
		if (node != null)
			_DefaultAddressId = Integer.parseInt(node.getTextContent());
		node = ClsXmlDocument.getSingleNode(userProfile, "ContactId");
		if (node != null)
			_strContactId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "AccountId");
		if (node != null)
			_strAccountId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "AssociationId");
		if (node != null)
			_strAssociationId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "RedemptionCode");
		if (node != null)
			_strRedemptionCode = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Email");
		if (node != null)
			_strEMail = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "FirstName");
		if (node != null)
			_strFirstName = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "LastName");
		if (node != null)
			_strLastName = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "DisplayName");
		if (node != null)
			_strDisplayName = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "CompanyName");
		if (node != null)
			_strCompanyName = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "MemberGuid");
		if (node != null)
			_strMemberId = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Address");
		if (node != null)
			_strAddress = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "City");
		if (node != null)
			_strCity = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "State");
		if (node != null)
			_strState = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Zip");
		if (node != null)
			_strZip = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Phone");
		if (node != null)
			_strPhone = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "PhoneExt");
		if (node != null)
			_strPhoneExt = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Fax");
		if (node != null)
			_strFax = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Settings");
		if (node != null)
			_strSettings = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "UserName");
		if (node != null)
			_strUserName = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Role");
		if (node != null) {
			_strRole = node.getTextContent();
			// Any non-empty role, POWERUSER included, makes the user a non-agent; the power-user
			// test ignores case.
			_IsAgent = _strRole.length() == 0;
			_IsPowerUser =  _strRole.equalsIgnoreCase("POWERUSER");
		}
		node = ClsXmlDocument.getSingleNode(userProfile, "Logos");
		if (node != null)
			_strLogos = node.getTextContent();
		node = ClsXmlDocument.getSingleNode(userProfile, "Options");
		// Options text is stored XML-decoded.
		if (node != null)
			_strXmlOptions = XmlUtil.xmlDecode(node.getTextContent());

		// Each RefnAttribute under LibVersions supplies a Name and a Value; an entry missing
		// either child throws inside the try and is skipped alone.
		ArrayList<Node> list = ClsXmlDocument.getNodeList(userProfile, "LibVersions", "RefnAttribute");
		if(list != null && list.size() > 0) {
			for(Node n : list) {
				try {
					String libName = ClsXmlDocument.getFirstNamedChild(n, "Name").getTextContent();
					String version = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent();
					LibVersions.put(libName, version);
				} catch(Exception e) {
				}
			}
		}
		
		// These top-level flags are read only outside applet mode; in applet mode the fields come
		// only from defaults or AssociationAttributes.
		if (!MainPanel._FromApplet) {
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowTarNetSheets");
			if (node != null)
				_attrTarNetSheets = Integer.parseInt(node.getTextContent());
						
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowFormsAdvisor");
			if (node != null)
				_attrFormsAdvisor = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowMyInfoTab");
			if (node != null)
				_attrMyInfoTab = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowZipformStore");
			if (node != null)
				_attrZipformStore = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowESignaturesTab");
			if (node != null) 
				_attrESignaturesTab = Integer.parseInt(node.getTextContent());
			
			// The value is parsed with Boolean.parseBoolean, so any text other than "true" in some
			// case gives false.
			node = ClsXmlDocument.getSingleNode(userProfile, "HIDE_SIGNIX_PREVIEW_BUTTON");
			if (node != null)
				_hideSignPreviewButton =  Boolean.parseBoolean(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowSignix");
			if (node != null) 
				_attrShowSignix = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowDocusign");
			if (node != null) 
				_attrShowDocusign = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "HideDocusignAccountButton");
			if (node != null) 
				_attrHideDocusignAccountButton = Integer.parseInt(node.getTextContent());
												
			node = ClsXmlDocument.getSingleNode(userProfile, "ShowMLSConnect");
			if (node != null)
				_attrMLSConnect = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "UseCDN");
			if (node != null)
				_attrUseCDN = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ASSOCLOGIN2ZFO");
			if (node != null)
				_attrAssociationLogin = node.getTextContent().trim();
			
			node = ClsXmlDocument.getSingleNode(userProfile, "SignixTokensCount");
			if (node != null)
				_attrSignixTokensCount = Integer.parseInt(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "UseMyDox");
			if (node != null)
				_attrUseMyDox = Boolean.parseBoolean(node.getTextContent());
			
			node = ClsXmlDocument.getSingleNode(userProfile, "CANMODIFYZFONAME");
			if (node != null)
				_canModifyZFOName =	Boolean.parseBoolean(node.getTextContent());			
			
			node = ClsXmlDocument.getSingleNode(userProfile, "MyDoxOption");
			if (node != null){
				_attrMyDoxOption = Integer.parseInt(node.getTextContent());
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "MyDoxEditable");
			if (node != null){
				_attrMyDoxEditable = Boolean.parseBoolean(node.getTextContent());
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "SIGNIXUNLIMITED");
			if (node != null){
				_attrSignixUnlimited = Boolean.parseBoolean(node.getTextContent());
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "USEMYDOXCLIENTPREF");
			if (node != null){
				_attrUseMyDoxClientPref = node.getTextContent();
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "ISREALFAST");
			if (node != null){
				_attrIsRealFast = Boolean.parseBoolean(node.getTextContent());
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "DS_FLAG");
			if (node != null){
				_attrDocusignFlag = Integer.parseInt(node.getTextContent());
			}
			
			node = ClsXmlDocument.getSingleNode(userProfile, "DS_GracePeriodEndDate");
			if(node != null){
				try {
					// On a parse failure the stack trace is printed and the field stays null from
					// setAttributeDefaults.
					_attrDocusignGraceEnd = XmlUtil.parseXsdDateTime(node.getTextContent());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// The grace and MLS settings from here on are read in both applet and non-applet modes.
		node = ClsXmlDocument.getSingleNode(userProfile, "AppDisableGraceStart");
		if (node != null)
			_attrAppDisableGraceStart = Integer.parseInt(node.getTextContent());
		
		node = ClsXmlDocument.getSingleNode(userProfile, "AppDisableGracePeriod");
		if (node != null)
			_attrAppDisableGracePeriod = Integer.parseInt(node.getTextContent());		
		
		node = ClsXmlDocument.getSingleNode(userProfile, "ForceExitOnAppDisabled");
		if (node != null)
			_attrForceExitOnAppDisabled = Boolean.parseBoolean(node.getTextContent());
		
		node = ClsXmlDocument.getSingleNode(userProfile, "MLSFiles");
		if (node != null)
			mlsFiles = node.getTextContent();
		
		node = ClsXmlDocument.getSingleNode(userProfile, "ShowDocuments");
		if (node != null)
			_DocManagerAllowed = Boolean.parseBoolean(node.getTextContent());
		
		node = ClsXmlDocument.getSingleNode(userProfile, "SHOWZIPVAULT");
		if (node != null)
			_attrShowZipVault = Integer.parseInt(node.getTextContent());
		
		node = ClsXmlDocument.getSingleNode(userProfile, "RetentionPolicy");
		if (node != null)
			_attrRetentionPolicy = Integer.parseInt(node.getTextContent());
		
		//AssociationAttributes
		list = ClsXmlDocument.getNodeList(userProfile, "AssociationAttributes", "RefnAttribute");
		if(list != null && list.size() > 0) {
			setAttributeDefaults();
			mlsFiles = "";
			for(Node n : list) {
				try {
					String attrName = ClsXmlDocument.getFirstNamedChild(n, "Name").getTextContent();
					
					// Names are compared ignoring case, and the first matching branch wins, so the
					// order matters for the prefix test on "MLS" and the suffix test on ".ttf"
					// further down.
					if(attrName.equalsIgnoreCase("SHOWTARNETSHEETS")) {
						_attrTarNetSheets = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWZIPVAULT")) {
						_attrShowZipVault = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWDOCUMENTS")) {
						_DocManagerAllowed = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("CANMODIFYZFONAME")) {
						_canModifyZFOName =	Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("RETENTION_POLICY")) {
						_attrRetentionPolicy = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("CANVIEWOTHERDOCMGT")) {
						_CanViewOtherDocMgt = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWZIPFORMSTORE")) {
						_attrZipformStore = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SIGNIXTOKENS")) {
						_attrSignixTokensCount = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWFORMSADVISOR")) {
						_attrFormsAdvisor = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWMYINFOTAB")) {
						_attrMyInfoTab = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWESIGNATURES")) {
						_attrESignaturesTab = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWSIGNIX")) {
						_attrShowSignix = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWDOCUSIGN")) {
						_attrShowDocusign = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("HIDE_DOCUSIGN_ACCOUNT_BUTTON")) {
						_attrHideDocusignAccountButton = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());											
					} else if(attrName.equalsIgnoreCase("USEMYDOX")) {
						_attrUseMyDox = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("HIDE_SIGNIX_PREVIEW_BUTTON")) {
						_hideSignPreviewButton =  Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("MYDOXOPTION")){
						_attrMyDoxOption = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
						// Marks the option as explicit so the fallback based on _attrUseMyDox is
						// not applied.
						myDoxOptionSent = true;
					} else if(attrName.equalsIgnoreCase("MYDOXEDITABLE")){
						_attrMyDoxEditable = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SIGNIXUNLIMITED")){
						_attrSignixUnlimited = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("USEMYDOXWIZARD")){
						// USEMYDOXWIZARD is only logged; the field is set by UseMyDoxVersion
						// below.
						System.out.println("USEMYDOXWIZARD in attributes: " + ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("UseMyDoxVersion")){
						System.out.println("UseMyDoxVersion in attributes: " + ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
						_attrUseMyDoxWizard = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent();
						myDoxOptionSent = true;
					} else if(attrName.equalsIgnoreCase("USEMYDOXCLIENTPREF")){						
						_attrUseMyDoxClientPref = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent();
					} else if(attrName.equalsIgnoreCase("ISREALFAST")){
						_attrIsRealFast = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("SHOWMLSCONNECT")) {
						_attrMLSConnect = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("USECDN")){
						_attrUseCDN = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("TAR_DEF_BUYER")){
						// Stored as defBuyer.cst in the MainPanel._strZipForm folder, replacing
						// any earlier file.
						saveContentAsFile(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent(), "defBuyer.cst");						
					} else if(attrName.equalsIgnoreCase("TAR_DEF_SELLER")){
						saveContentAsFile(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent(), "defSeller.cst");						
					} else if(attrName.toUpperCase().startsWith("MLS")){
						// Drops the first three characters and keeps the rest in its original
						// case: "MLSAbc" gives "Abc.mls" and adds "Abc," to mlsFiles.
						String mlsName = attrName.substring(3);
						String mlsFileName = mlsName + ".mls";
						// Accepts only a bare file name; "MLS../x" gives "../x.mls", whose getName
						// is "x.mls", so it is skipped and not listed.
						if (new File(mlsFileName).getName().equals(mlsFileName)) {
							MainPanel.SaveBinString(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent(), mlsFileName);
							mlsFiles += mlsName + ",";
						}
					} else if(attrName.equalsIgnoreCase("AppDisableGraceStart")) {
						_attrAppDisableGraceStart = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("AppDisableGracePeriod")) {
						_attrAppDisableGracePeriod = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("ForceExitOnAppDisabled")) {
						_attrForceExitOnAppDisabled = Boolean.parseBoolean(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.endsWith(".ttf")) {
						String fontPath = MainPanel._strFontsPath + File.separator + attrName;
						// Names that resolve outside the fonts folder, such as "../x.ttf", are not
						// written.
						if (isInsideFolder(MainPanel._strFontsPath, fontPath))
							MainPanel.SaveBinString(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent(), fontPath);
					} else if(attrName.equalsIgnoreCase("ASSOCLOGIN2ZFO")) {
						_attrAssociationLogin = ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent().trim();
					} else if(attrName.equalsIgnoreCase("IDV")) {
						// The same clsSku object is reused across loads, so a field not present in
						// this Value keeps its earlier content.
						if (IDVSku == null) 
							IDVSku = new clsSku();
						Node tmpvalueNode=ClsXmlDocument.getFirstNamedChild(n, "Value");	
						// Child nodes are matched by node name, ignoring case; whitespace text
						// nodes have the name "#text" and match nothing.
						if (tmpvalueNode.hasChildNodes()){
							NodeList list1=tmpvalueNode.getChildNodes();
							for (int i=0; i<list1.getLength(); i++)
							{
								Node tmpNode=list1.item(i);
								String sss=tmpNode.getTextContent();
								if (tmpNode.getNodeName().equalsIgnoreCase("name"))
									IDVSku._strName=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("ID"))
									IDVSku._id=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("Description"))
									IDVSku._strDescription=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("Price"))
								{
									// The price is kept as text, exactly as received.
									IDVSku._price=sss;
								}
								if (tmpNode.getNodeName().equalsIgnoreCase("enabled"))
								{
									// Only "true" in any case enables the sku; any other text
									// disables it.
									if (sss.equalsIgnoreCase("true"))
									IDVSku._enabled=true;
									else
										IDVSku._enabled=false;
								}
								
							}
						}
					} else if(attrName.equalsIgnoreCase("SMS")) {
						// Same parsing as the IDV entry, applied to the SMS sku.
						if (SMSSku == null) 
							SMSSku = new clsSku();
						Node tmpvalueNode=ClsXmlDocument.getFirstNamedChild(n, "Value");	
						if (tmpvalueNode.hasChildNodes()){
							NodeList list1=tmpvalueNode.getChildNodes();
							for (int i=0; i<list1.getLength(); i++)
							{
								Node tmpNode=list1.item(i);
								String sss=tmpNode.getTextContent();
								if (tmpNode.getNodeName().equalsIgnoreCase("name"))
									SMSSku._strName=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("ID"))
									SMSSku._id=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("Description"))
									SMSSku._strDescription=sss;
								if (tmpNode.getNodeName().equalsIgnoreCase("Price"))
								{
									SMSSku._price=sss;
								}
								if (tmpNode.getNodeName().equalsIgnoreCase("enabled"))
								{
									if (sss.equalsIgnoreCase("true"))
										SMSSku._enabled=true;
									else
										SMSSku._enabled=false;
								}
								
							}
						}
					} else if(attrName.equalsIgnoreCase("DS_FLAG")) {
						_attrDocusignFlag = Integer.parseInt(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} else if(attrName.equalsIgnoreCase("DS_GracePeriodEndDate")) {
						// A ParseException here falls into the loop's catch, and the field keeps
						// its reset value of null.
						_attrDocusignGraceEnd = XmlUtil.parseXsdDateTime(ClsXmlDocument.getFirstNamedChild(n, "Value").getTextContent());
					} 					
					
				} catch(Exception e) {
					
				}
			}
		}

		// Applied after every source, so applet mode always ends with both of these off.
		if (MainPanel._FromApplet) { // No Forms Advisor in applet  mode
			_attrFormsAdvisor = ATTR_INACTIVE;
			_attrMyInfoTab = ATTR_INACTIVE;
		}
		
		// Only an exact 0 turns off both signing show flags; a value of 1 leaves them unchanged.
		if (_attrESignaturesTab == ATTR_INACTIVE) {
			_attrShowDocusign = ATTR_INACTIVE;
			_attrShowSignix = ATTR_INACTIVE;
		}
		
		if (_attrSignixTokensCount == -1) 
			_attrSignixTokensCount = 0;	// no token count was sent
		
		// Example: UseMyDox false with neither MYDOXOPTION nor UseMyDoxVersion sent gives option
		// 0.
		if( !myDoxOptionSent )
			_attrMyDoxOption = _attrUseMyDox ? 1 : 0;
		
		
		// Every child node of Locations, of any node type, adds one entry to the list.
		node = ClsXmlDocument.getSingleNode(userProfile, "Locations");
		if (node != null) {
			Locations.clear();
			NodeList nodelist = node.getChildNodes();
			for (int i=0; i<nodelist.getLength(); i++) {
				Node oned = nodelist.item(i);
				
					clsLocations oloc = new clsLocations();
					Node tmpNode = ClsXmlDocument.getSingleNode(oned, "LocationId");
					if (tmpNode != null)
						oloc._locationId = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusId");
					if (tmpNode != null)
						oloc._statusId = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusName");
					if (tmpNode != null)
						oloc._statusName = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusClass");
					if (tmpNode != null)
						oloc._statusClass = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "StatusDescription");
					if (tmpNode != null)
						oloc._statusDescription = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Name");
					if (tmpNode != null)
						oloc._name = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Description");
					if (tmpNode != null)
						oloc._description = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Address");
					if (tmpNode != null)
						oloc._address = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "City");
					if (tmpNode != null)
						oloc._city = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "State");
					if (tmpNode != null)
						oloc._state = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Zip");
					if (tmpNode != null)
						oloc._zip = tmpNode.getTextContent();

					tmpNode = ClsXmlDocument.getSingleNode(oned, "Phone");
					if (tmpNode != null)
						oloc._phone = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "PhoneExt");
					if (tmpNode != null)
						oloc._phoneExt = tmpNode.getTextContent();	
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Fax"); 
					if (tmpNode != null)
						oloc._fax = tmpNode.getTextContent();									
					tmpNode = ClsXmlDocument.getSingleNode(oned, "Created");
					if (tmpNode != null)
						oloc._created = tmpNode.getTextContent();
					tmpNode = ClsXmlDocument.getSingleNode(oned, "AddressId");
					// Unguarded parseInt; bad text aborts the load after the list was cleared, so
					// it holds only the entries added so far.
					if (tmpNode != null)
						oloc._addressId = Integer.parseInt(tmpNode.getTextContent());
				Locations.add(oloc);
			}
		}
	}
	
	/**
	 * Appends elements to profile and does not remove existing children. The element names match
	 * what loadProfile reads, so the output can be loaded again.
	 */
	public void saveProfile(Element profile) {
	   Document doc = profile.getOwnerDocument();
	   Element NrdsFirstName = doc.createElement("NrdsFirstName"); NrdsFirstName.setTextContent(_strNrdsFirstName); profile.appendChild(NrdsFirstName);
	   Element NrdsLastName = doc.createElement("NrdsLastName"); NrdsLastName.setTextContent(_strNrdsLastName); profile.appendChild(NrdsLastName);
	   Element NrdsNumber = doc.createElement("NrdsNumber"); NrdsNumber.setTextContent(_strNrdsNumber); profile.appendChild(NrdsNumber);
	   // Concatenating a Boolean gives "true" or "false", which Boolean.parseBoolean reads back.
	   Element IsBrokerAdmin = doc.createElement("IsBrokerAdmin"); IsBrokerAdmin.setTextContent(""+_IsBrokerAdmin); profile.appendChild(IsBrokerAdmin);
	   Element LocationId = doc.createElement("PrimaryLocationId"); LocationId.setTextContent(_strPrimaryLocationId); profile.appendChild(LocationId);
	   Element DefaultLocationId = doc.createElement("LocationId"); DefaultLocationId.setTextContent(_strDefaultLocationId); profile.appendChild(DefaultLocationId);
	   Element DefaultAddressId = doc.createElement("DefaultAddressId"); DefaultAddressId.setTextContent(""+_DefaultAddressId); profile.appendChild(DefaultAddressId);
	   
	   Element ContactId = doc.createElement("ContactId"); ContactId.setTextContent(_strContactId); profile.appendChild(ContactId);
	   Element AccountId = doc.createElement("AccountId"); AccountId.setTextContent(_strAccountId); profile.appendChild(AccountId);
	   Element AssociationId = doc.createElement("AssociationId"); AssociationId.setTextContent(_strAssociationId); profile.appendChild(AssociationId);
	   Element RedemptionCode = doc.createElement("RedemptionCode"); RedemptionCode.setTextContent(_strRedemptionCode); profile.appendChild(RedemptionCode);
	   Element Email = doc.createElement("Email"); Email.setTextContent(_strEMail); profile.appendChild(Email);
	   Element FirstName = doc.createElement("FirstName"); FirstName.setTextContent(_strFirstName); profile.appendChild(FirstName);
	   Element LastName = doc.createElement("LastName"); LastName.setTextContent(_strLastName); profile.appendChild(LastName);
	   Element DisplayName = doc.createElement("DisplayName"); DisplayName.setTextContent(_strDisplayName); profile.appendChild(DisplayName);
	   Element CompanyName = doc.createElement("CompanyName"); CompanyName.setTextContent(_strCompanyName); profile.appendChild(CompanyName);
	   Element MemberGuid = doc.createElement("MemberGuid"); MemberGuid.setTextContent(_strMemberId); profile.appendChild(MemberGuid);
	   Element Address = doc.createElement("Address"); Address.setTextContent(_strAddress); profile.appendChild(Address);
	   Element City = doc.createElement("City"); City.setTextContent(_strCity); profile.appendChild(City);
	   Element State = doc.createElement("State"); State.setTextContent(_strState); profile.appendChild(State);
	   Element Zip = doc.createElement("Zip"); Zip.setTextContent(_strZip); profile.appendChild(Zip);
	   Element Phone = doc.createElement("Phone"); Phone.setTextContent(_strPhone); profile.appendChild(Phone);
	   Element PhoneExt = doc.createElement("PhoneExt"); PhoneExt.setTextContent(_strPhoneExt); profile.appendChild(PhoneExt);
	   Element Fax = doc.createElement("Fax"); Fax.setTextContent(_strFax); profile.appendChild(Fax);
	   Element Settings = doc.createElement("Settings"); Settings.setTextContent(_strSettings); profile.appendChild(Settings);
	   Element UserName = doc.createElement("UserName"); UserName.setTextContent(_strUserName); profile.appendChild(UserName);
	   Element Role = doc.createElement("Role"); Role.setTextContent(_strRole); profile.appendChild(Role);
	   Element attr;
	   attr = doc.createElement("ShowTarNetSheets"); attr.setTextContent(""+_attrTarNetSheets); profile.appendChild(attr);	   
	   attr = doc.createElement("ShowDocuments"); attr.setTextContent(""+_DocManagerAllowed); profile.appendChild(attr);	   
	   attr = doc.createElement("CANMODIFYZFONAME"); attr.setTextContent(""+_canModifyZFOName); profile.appendChild(attr);
	   attr = doc.createElement("SHOWZIPVAULT"); attr.setTextContent(""+_attrShowZipVault); profile.appendChild(attr);	   
	   attr = doc.createElement("RetentionPolicy"); attr.setTextContent(""+_attrRetentionPolicy); profile.appendChild(attr);	   
	   attr = doc.createElement("ShowFormsAdvisor"); attr.setTextContent(""+_attrFormsAdvisor); profile.appendChild(attr);	   
	   attr = doc.createElement("ShowZipformStore"); attr.setTextContent(""+_attrZipformStore); profile.appendChild(attr);
	   attr = doc.createElement("ShowMyInfoTab"); attr.setTextContent(""+_attrMyInfoTab); profile.appendChild(attr);
	   attr = doc.createElement("ShowESignaturesTab"); attr.setTextContent(""+_attrESignaturesTab); profile.appendChild(attr);
	   attr = doc.createElement("HIDE_SIGNIX_PREVIEW_BUTTON"); attr.setTextContent(""+_hideSignPreviewButton); profile.appendChild(attr);
	   attr = doc.createElement("ShowSignix"); attr.setTextContent(""+_attrShowSignix); profile.appendChild(attr);
	   attr = doc.createElement("ShowDocusign"); attr.setTextContent(""+_attrShowDocusign); profile.appendChild(attr);
	   attr = doc.createElement("HideDocusignAccountButton"); attr.setTextContent(""+_attrHideDocusignAccountButton); profile.appendChild(attr);	   
	   attr = doc.createElement("HideFormControls"); attr.setTextContent(""+_attrHideFormControls); profile.appendChild(attr);
	   attr = doc.createElement("Demo"); attr.setTextContent(""+_attrDemo); profile.appendChild(attr);
	   attr = doc.createElement("UseMyDox"); attr.setTextContent(""+_attrUseMyDox); profile.appendChild(attr);
	   attr = doc.createElement("MyDoxOption"); attr.setTextContent(""+_attrMyDoxOption); profile.appendChild(attr);
	   attr = doc.createElement("MyDoxEditable"); attr.setTextContent(""+_attrMyDoxEditable); profile.appendChild(attr);
	   attr = doc.createElement("SIGNIXUNLIMITED"); attr.setTextContent(""+_attrSignixUnlimited); profile.appendChild(attr);
	   attr = doc.createElement("UseMyDoxWizard"); attr.setTextContent(""+_attrUseMyDoxWizard); profile.appendChild(attr);
	   attr = doc.createElement("USEMYDOXCLIENTPREF"); attr.setTextContent(_attrUseMyDoxClientPref); profile.appendChild(attr);
	   attr = doc.createElement("ISREALFAST"); attr.setTextContent(""+_attrIsRealFast); profile.appendChild(attr);	   
	   attr = doc.createElement("ShowMLSConnect"); attr.setTextContent(""+_attrMLSConnect); profile.appendChild(attr);	   
	   attr = doc.createElement("UseCDN"); attr.setTextContent(""+_attrUseCDN); profile.appendChild(attr);
	   attr = doc.createElement("AppDisableGraceStart"); attr.setTextContent(""+_attrAppDisableGraceStart); profile.appendChild(attr);
	   attr = doc.createElement("AppDisableGracePeriod"); attr.setTextContent(""+_attrAppDisableGracePeriod); profile.appendChild(attr);
	   attr = doc.createElement("MLSFiles"); attr.setTextContent(mlsFiles); profile.appendChild(attr);
	   // Written with the same MM/dd/yy pattern that loadProfile parses.
	   attr = doc.createElement("EngineExpirationDate"); attr.setTextContent((new SimpleDateFormat("MM/dd/yy", Locale.US)).format(engineExpirationDate)); profile.appendChild(attr);
	   attr = doc.createElement("EngineName"); attr.setTextContent(engineName); profile.appendChild(attr);
	   attr = doc.createElement("HideFormControls"); attr.setTextContent(""+_attrHideFormControls); profile.appendChild(attr);	   
	   attr = doc.createElement("Demo"); attr.setTextContent(""+_attrDemo); profile.appendChild(attr);
	   attr = doc.createElement("ASSOCLOGIN2ZFO"); attr.setTextContent(""+_attrAssociationLogin); profile.appendChild(attr);
	   attr = doc.createElement("SignixTokensCount"); attr.setTextContent(""+_attrSignixTokensCount); profile.appendChild(attr);
	   
	   Role = doc.createElement("Logos"); Role.setTextContent(_strLogos); profile.appendChild(Role);
	   
	   attr = doc.createElement("DS_FLAG"); attr.setTextContent(""+_attrDocusignFlag); profile.appendChild(attr);
	   // Written only when a grace end date is known, matching the null check that loadProfile
	   // relies on.
	   if(_attrDocusignGraceEnd != null){
		   attr = doc.createElement("DS_GracePeriodEndDate");
		   // printXsdDateTime is the counterpart of the parseXsdDateTime call in loadProfile.
		   attr.setTextContent(XmlUtil.printXsdDateTime(_attrDocusignGraceEnd));
		   profile.appendChild(attr);
	   }
	   
	   // Each location writes itself into a ZFOLocation element; loadProfile treats every child of
	   // Locations as one location, whatever its name.
	   Element _Locations = doc.createElement("Locations");
	   for (clsLocations oloc : Locations) {
		   Element ZFOLocation = doc.createElement("ZFOLocation"); 
		   oloc.save(ZFOLocation, doc);
		  _Locations.appendChild(ZFOLocation);
	   }
	   profile.appendChild(_Locations);	   
	   
	   Element metadata = doc.createElement("Metadata");
	   // Written only when the array exists; loadProfile always allocates two slots, so any block
	   // it read is written back.
	   if(pcProductUpdateUrls != null && pcProductUpdateUrls.length > 1){
		   Element pcProductUpdate = doc.createElement("PCProductUpdateUrl");
		   Element pcPuUrl1 = doc.createElement("PrimaryUrl"); pcPuUrl1.setTextContent(pcProductUpdateUrls[0]);
		   Element pcPuUrl2 = doc.createElement("SecondaryUrl"); pcPuUrl2.setTextContent(pcProductUpdateUrls[1]);
		   pcProductUpdate.appendChild(pcPuUrl1);
		   pcProductUpdate.appendChild(pcPuUrl2);
		   metadata.appendChild(pcProductUpdate);
	   }
	   if(macProductUpdateUrls != null && macProductUpdateUrls.length > 1){
		   Element macProductUpdate = doc.createElement("MacProductUpdateUrl");
		   Element macPuUrl1 = doc.createElement("PrimaryUrl"); macPuUrl1.setTextContent(macProductUpdateUrls[0]);
		   Element macPuUrl2 = doc.createElement("SecondaryUrl"); macPuUrl2.setTextContent(macProductUpdateUrls[1]);
		   macProductUpdate.appendChild(macPuUrl1);
		   macProductUpdate.appendChild(macPuUrl2);
		   metadata.appendChild(macProductUpdate);
	   }
	   if(libraryUpdateUrls != null && libraryUpdateUrls.length > 1){
		   Element libraryUpdate = doc.createElement("LibraryUpdateUrl");
		   Element luUrl1 = doc.createElement("PrimaryUrl"); luUrl1.setTextContent(libraryUpdateUrls[0]);
		   Element luUrl2 = doc.createElement("SecondaryUrl"); luUrl2.setTextContent(libraryUpdateUrls[1]);
		   libraryUpdate.appendChild(luUrl1);
		   libraryUpdate.appendChild(luUrl2);
		   metadata.appendChild(libraryUpdate);
	   }
	   
	   Element elm = doc.createElement("MlsSearchServiceUrl");
	   elm.setTextContent(mlsSearchServiceUrl);
	   metadata.appendChild(elm);
	   elm = doc.createElement("MlsUpdateServiceUrl");
	   elm.setTextContent(mlsUpdateServiceUrl);
	   metadata.appendChild(elm);
	   
	   elm = doc.createElement("UpdaterBuildNumber");
	   elm.setTextContent(""+updaterBuildNumber);
	   metadata.appendChild(elm);
	   elm = doc.createElement("UpdaterJarFile");
	   elm.setTextContent(""+updaterJarFile);
	   metadata.appendChild(elm);
	   elm = doc.createElement("MinimumBuildNumber");
	   elm.setTextContent(""+minimumBuildNumber);
	   metadata.appendChild(elm);
	   
	   // metadata is appended again further down; appending a node that is already a child moves
	   // it to the end in DOM, so only one Metadata element results, and it is the last child.
	   profile.appendChild(metadata);
	   
		elm = doc.createElement("LaunchUpdaterScript");
		// Encoded here and decoded by xmlDecode in loadProfile.
		elm.setTextContent(XmlUtil.xmlEncode(launchUpdaterScript, true));
		metadata.appendChild(elm);
		profile.appendChild(metadata);
		
		elm = doc.createElement("VistaScript");
		elm.setTextContent(XmlUtil.xmlEncode(vistaScript, true));
		metadata.appendChild(elm);
		profile.appendChild(metadata);
		
		elm = doc.createElement("StartupScript");
		elm.setTextContent(XmlUtil.xmlEncode(startupScript, true));
		metadata.appendChild(elm);
		profile.appendChild(metadata);	   
	   
		// The double becomes text through String.valueOf, for example 4.5 gives "4.5".
		elm = doc.createElement("IDV_PRICE");
		elm.setTextContent(XmlUtil.xmlEncode(String.valueOf(_attrIDVPrice), true));
		metadata.appendChild(elm);
		profile.appendChild(metadata);	   
		
	}
	
	/**
	 * True when tokens remain or the show flag is positive: tokens 0 with flag 2 gives true, and
	 * both 0 gives false.
	 */
	public boolean showSignixInfo(){
		return _attrSignixTokensCount > 0 || _attrShowSignix > 0;
	}
	
	/**
	 * A positive value shows the info; the default is 2.
	 */
	public boolean showDocusignInfo(){
		return _attrShowDocusign > 0;
	}

	/**
	 * Only an exact 0 shows the button; the attribute value 1 hides it.
	 */
	public boolean showDocusignButton(){
		return _attrHideDocusignAccountButton == 0;
	}

	/**
	 * False once the engine name ZFV has set the flag to 1.
	 */
	public boolean showFormControls(){
		return _attrHideFormControls == 0;
	}
	public boolean isDemo(){
		return _attrDemo == 0;
	}
	
	public boolean isRealFast(){
		return _attrIsRealFast;
	}
	
	/**
	 * Estimates the server's current time by shifting the local UTC clock by serverTimeOffset.
	 */
	public Calendar getServerTime(){
		return applyServerOffset(Calendar.getInstance(TimeZone.getTimeZone("UTC")));
	}
	
	/**
	 * Works on a clone, so the caller's Calendar is left unchanged.
	 */
	public Calendar applyServerOffset(Calendar cal){
		Calendar tmp = (Calendar)cal.clone();
		long offset = serverTimeOffset;
		// Calendar.add takes an int, so large offsets are applied in chunks
		if(offset > 0){
			// Example: an offset of 5,000,000,000 adds 2,147,483,647 twice, leaving 705,032,706
			// for the final add.
			while(offset > Integer.MAX_VALUE){
				tmp.add(Calendar.MILLISECOND, Integer.MAX_VALUE);
				offset -= Integer.MAX_VALUE;
			}
		}
		else{
			// Mirrors the positive case, using -Integer.MAX_VALUE so that the remainder always
			// fits in an int.
			while(offset < -Integer.MAX_VALUE){
				tmp.add(Calendar.MILLISECOND, -Integer.MAX_VALUE);
				offset += Integer.MAX_VALUE;
			}
		}
		// After the loops, the absolute value of offset is at most Integer.MAX_VALUE, so the cast
		// loses nothing.
		tmp.add(Calendar.MILLISECOND, (int)offset);
		return tmp;
	}
	
	
}
