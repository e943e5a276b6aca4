/*
 * Connects the desktop forms application to two SOAP web services and keeps the session state that
 * every remote call needs. Each remote method runs the same steps on the shared client m_soap: set
 * MethodName, resetParams, add a "credentials" XML fragment and other parameters, then send and
 * parse the returned DOM node or string. Because all these methods overwrite the same client's
 * method name and parameters, each request must be sent before the next one is prepared. Outside
 * the SOAP calls, the class downloads update jars by trying a list of URLs in order, and it saves
 * Base64 form files into a local cache before loading them.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsZFOTransactionDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ZfoTransactionList;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.ResourceBundle;

import javax.swing.JRootPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ZipFormServices
{
	/**
	 * Loaded once when the class is initialised and shared by all instances. It supplies the
	 * server URLs, namespaces and the transaction filter defaults, and getString throws
	 * MissingResourceException for any key it lacks.
	 */
	private static ResourceBundle config = ResourceBundle.getBundle("resources.zfows-config");
	
	/**
	 * Holds the product version and fonts and writes them as an XML fragment. The constructor of
	 * the enclosing class fills productVersion, and productFonts starts as "".
	 */
	public class Metadata 
	{
		public int getProductVersion() 
		{
			return productVersion;
		}
		public String getProductFonts() 
		{
			return productFonts;
		}
		private int productVersion;
		private String productFonts;
		
		public Metadata()
		{
			productFonts = "";
		}
		public String toString()
		{
			return 	"<ProductVersion>" + productVersion + "</ProductVersion>" +
					"<ProductFonts>" + productFonts + "</ProductFonts>";
		}
	}
	// The metadata contains the product version and its fonts.
	private Metadata metadata = new Metadata();
	
	// Legacy web service
	private SoapClientProtocol m_soapLegacy;	//fix up in constructor
	
	/**
	 * The client behind every remote call below; the legacy client is configured here but only
	 * setServerUrl and setShowWaitDialog touch it afterwards.
	 */
	private SoapClientProtocol m_soap;
	
	/**
	 * Holds the identity sent as the "credentials" parameter, written by toString. The enclosing
	 * class keeps two instances: credential, used only by the desktop-update query, and
	 * zfoCredentials, used by every other call.
	 */
	public class Credentials
	{
		public Credentials()
		{
			resetSharedKey();	
		}
		/**
		 * Replaces the shared key until resetSharedKey is called again.
		 */
		public void setMasterKey()
		{
			appSharedKey = "MASTER_SHARED_KEY_PLACEHOLDER";
		}
		/**
		 * Picks the shared key by whether the application runs as an applet. The constructor calls
		 * this, so a new Credentials always carries one of these two keys.
		 */
		public void resetSharedKey() 
		{
			if (MainPanel._FromApplet)
				appSharedKey = "APPLET_SHARED_KEY_PLACEHOLDER";
			else
				appSharedKey = "DESKTOP_SHARED_KEY_PLACEHOLDER";
		}
		private String appSharedKey ="";		
		public String userName ="";		
		public String password ="";		
		public String userId ="";		
		public String tagObject = "";
		/**
		 * Only userName and password are xml-encoded. appSharedKey, userId and tagObject go in as
		 * stored, and SessionId is always sent empty.
		 */
		public String toString()
		{
			return 	"<AppSharedKey>" + appSharedKey + "</AppSharedKey>" +
					 "<UserName>" + XmlUtil.xmlEncode(userName, true) + "</UserName>" +
					 "<Password>" + XmlUtil.xmlEncode(password, true) + "</Password>" +
					 "<UserId>" + userId + "</UserId>" + "<SessionId></SessionId>" +
					 "<Tag>" + tagObject + "</Tag>";
		}
		/**
		 * True for any non-empty userId, including the "" that a failed authenticateZFOUser leaves
		 * behind, which gives false.
		 */
		public boolean hasMemberId()
		{
			return userId.length() > 0;
		}
	}
	/**
	 * The search criteria sent as the "filter" parameter of getZFOTransactionList, written as XML
	 * by toString.
	 */
	public  class TransactionFilter
	{
			public String agentId = "";
			/**
			 * Field initialisers run on each construction, so every new filter reads the current
			 * config defaults again and never shares them with other filters.
			 */
			public String sinceDate = config.getString("TXN_FILTER_START_DATE");
			public String pageNumber = config.getString("TXN_FILTER_PAGE_NO");
			public String itemsPerPage = config.getString("TXN_FILTER_PAGE_SIZE");
			public String orderBy = config.getString("TXN_FILTER_ORDER_BY"); 
			public boolean isReverseOrder = Boolean.parseBoolean(config.getString("TXN_FILTER_REVERSE_ORDER"));
			public String ZFOTransactionPropertyType = "";
			public String ZFOTransactionType = "";
		    public  ArrayList<String> ZFOTransactionStatusList;
			/**
			 * Starts every choice list empty, so toString writes empty wrapper elements until
			 * choices are added.
			 */
			public TransactionFilter()
			{
		        ZFOTransactionPropertyType = "";
		        ZFOTransactionType = "";
		        ZFOTransactionStatusList = new ArrayList<String>();
		        ZFOPropertyTypeChoices = new ArrayList<String>();
		        ZFOTransactionTypeChoices = new ArrayList<String>();
			}
		    /**
		     * Appends in call order and keeps duplicates; each entry becomes one
		     * ZFOTransactionStatus element.
		     */
		    public void addStatusList(String choice)
		    {
		    	ZFOTransactionStatusList.add(choice);
		    }		    
			/**
			 * Builds one element per status by string concatenation; an empty list gives "".
			 */
			private String getTransactionStatusTag()
			{
				String tag = "";
				for (String choice : ZFOTransactionStatusList)
				{
					tag = tag + "<ZFOTransactionStatus>" + choice + "</ZFOTransactionStatus>";
				}
				return tag;
			}

			// the possible values of the ZFOTransactionPropertyType tag.
			public  ArrayList<String> ZFOPropertyTypeChoices;
			/**
			 * Writes one ZFOTransactionPropertyType element per choice, with a space before each
			 * value inside the tag; an empty list gives "".
			 */
			private String getPropertyTypeChoicesTag()
			{
				String tag = "";
				for (String choice : ZFOPropertyTypeChoices)
				{
					tag = tag + "<ZFOTransactionPropertyType> " + choice + "</ZFOTransactionPropertyType>";
				}
				return tag;
			}
			public  ArrayList<String> ZFOTransactionTypeChoices;
			/**
			 * Writes one ZFOTransactionType element per type choice, in list order.
			 */
			private String getTransactionTypeChoices()
			{
				String tag = "";
				for (String typeChoice : ZFOTransactionTypeChoices)
				{
					tag = tag + "<ZFOTransactionType>" + typeChoice + "</ZFOTransactionType>";
				}
				return tag;
			}
			/**
			 * Values are inserted without encoding. For example, a filter with the single status
			 * Active ends with
			 * <TransactionStatusChoices><ZFOTransactionStatus>Active</ZFOTransactionStatus></TransactionStatusChoices>.
			 */
			public String toString()
			{
				String result = "<SinceDate>" + sinceDate + "</SinceDate>" + 
								"<AgentId>" + agentId + "</AgentId>" + 
								"<PageNumber>" + pageNumber + "</PageNumber>" + 
								"<ItemsPerPage>" + itemsPerPage + "</ItemsPerPage>" +				 
								"<OrderBy>" + orderBy + "</OrderBy>" +
								"<ReverseOrder>" + isReverseOrder + "</ReverseOrder>" + 
								"<PropertyTypeChoices>" + getPropertyTypeChoicesTag()  + "</PropertyTypeChoices>" +
								"<TransactionTypeChoices>" + getTransactionTypeChoices()  + "</TransactionTypeChoices>" +
								"<TransactionStatusChoices>" + getTransactionStatusTag()  + "</TransactionStatusChoices>" ;
				return result;
			}
	}
	/**
	 * Each call returns a fresh filter with the config defaults, so changes a caller makes never
	 * reach other callers.
	 */
	public TransactionFilter getFilter()
	{
		return new TransactionFilter();
	}
	public String _sSessionID = "";
	public String _sZFOSessionID = "";
	public String _userID;
	public String _password = "";
	private String zfoMemberId = "";
	/**
	 * authenticateZFOUser stores the message of its last RemoteCallFailure here.
	 */
	public String _sMessage = "";
	
	public String _libPath;
	public String _zipFormPath;

	private Frame _frameOwner;
	
	/**
	 * credential carries the member id set by setZFMemberId. zfoCredentials is filled by
	 * ResetCredentials and authenticateZFOUser and is sent with every ZFO call.
	 */
	private Credentials credential = new Credentials();	
	private Credentials zfoCredentials = new Credentials();

	public Credentials getZfoCredentials() 
	{
		return zfoCredentials;
	}
	public Credentials getCredentials()
	{
		return credential;
	}

	/**
	 * Changes only zfoMemberId, while setZFMemberId also copies the id into credential.userId.
	 */
	public void updateZFOMemberId(String a_id)
	{
		zfoMemberId = a_id;
	}
	
	
	/**
	 * Both filters match by suffix with a case-sensitive test, so "FORMS.CAB" is not accepted by
	 * filterCAB.
	 */
	FilenameFilter filterCAB = new FilenameFilter() 
	{
			public boolean accept(File dir, String name) 
			{
				return name.endsWith(".cab");
			}
	};
	FilenameFilter filterZFX = new FilenameFilter() 
	{
			public boolean accept(File dir, String name) 
			{
				return name.endsWith(".zfx");
			 }
	};
			    
	/**
	 * Configures both SOAP clients from the config bundle, then derives productVersion from the
	 * resource version.
	 */
	public ZipFormServices(Frame frmOwner)  
   	{
		_frameOwner = frmOwner;
		_zipFormPath = MainPanel._strZipForm;
		// Legacy
		m_soapLegacy = new SoapClientProtocol(_frameOwner);
		m_soapLegacy.sServer = config.getString("LEGACY_WS_SERVER_URL");
		m_soapLegacy.XmlNamespace = config.getString("LEGACY_WS_XML_NAMESPACE");
		m_soapLegacy.WebServicePath = config.getString("LEGACY_WS_URL_PATH");			
		m_soapLegacy.frameOwner = frmOwner;
		// New ZipForm web service
		m_soap = new SoapClientProtocol(_frameOwner);
		m_soap.sServer = config.getString("WS_SERVER_URL");
		m_soap.WebServicePath = config.getString("WS_URL_PATH");
		m_soap.XmlNamespace = config.getString("WS_XML_NAMESPACE");			
		m_soap.frameOwner = frmOwner;

		// get the version number from the version resource.  It will be something like 4.3.22 so we only want to get the 22.
		String libVersion = Resources.version.getString("VERSION.NUMBER");
		// The version "4.3.22" gives lastIndexOf(".") = 3, so the substring is "22" and
		// productVersion is 22. A version without a dot gives index -1, so the whole string is
		// parsed, and a non-numeric part throws NumberFormatException.
		metadata.productVersion =  Integer.parseInt(libVersion.substring(libVersion.lastIndexOf(".")+1));
	}
	
	public Metadata getMetadata()
	{
		return metadata;
	}
	

	/**
	 * Initializes the ZF memberId
	 * */
	public void setZFMemberId(String memberId)
	{
		zfoMemberId = memberId;
		credential.userId = memberId;
	}
	
	public String getZFOMemberId()
	{
		return zfoMemberId;
	}

	
	/**
	 * Gives both clients the same root pane for their wait dialog.
	 */
	public void setShowWaitDialog(JRootPane root)
	{
		m_soapLegacy.rootShowFormWait = root;
		m_soap.rootShowFormWait = root;
	}
	/*
	 * Downloads the jar from the urls and copies it to pathToSave
	 * Returns true for success, false for error.
	 */
	private boolean downloadJar(String[] urls, String pathToSave) 
	{
		boolean success = false;
		FileOutputStream os = null;
		InputStream in = null;
		// Tries the URLs in array order; the first one that both downloads a zip and copies it
		// ends the loop.
		for (String urlStr: urls) {
			
			// Connect to the URL
			if (null != urlStr && urlStr.length() > 0) {
				try {
					URL url = new URL(urlStr);
					in = url.openStream();
					// At this point success only means a stream was opened. It is reset to false
					// below when the content is not a zip or the copy fails, and then the next URL
					// is tried.
					if (in != null) success = true; // Got Something!
					else System.out.println("ZipFormServices.downloadBinary(): input stream from " + urlStr + " is null ");
				}
				catch (MalformedURLException e) {
					System.out.println("ZipFormServices.downloadBinary(): the URL " + urlStr + " is malformed.");
				} 
				catch (IOException e) {
					System.out.println("ZipFormServices.downloadBinary(): download from " + urlStr + " failed - " + e.getMessage());
				}
			}
			
			if (success) {
				File tempFile = null, backup = null;
				try {
					// Download into a temp file
					tempFile = new File(pathToSave + ".part");
					os = new FileOutputStream(tempFile);
					byte[] buf = new byte[4096];
					int bytes = 0;
					boolean headerChecked = false, isZip = false;
					while ((bytes = in.read(buf)) != -1) {
						// Only the first chunk read is examined; a zip, and so a jar, begins with
						// the bytes 'P','K'.
						if (!headerChecked) {
							headerChecked = true;
							if (buf[0] == 'P' && buf[1] == 'K') isZip = true; // jar header is "PK"
						}
						os.write(buf, 0, bytes);
					}
					// The stream is closed before copying so every byte is on disk. It is set to
					// null so the finally block does not close it again.
					if (os != null) {os.close(); os = null;}
					
					// Jar downloaded successfully
					if (isZip) {
						System.out.println("ZipFormServices.downloadBinary() download from " + urlStr + " successful.");
						// If it's ok, copy downloaded into target
						File target = new File(pathToSave);
						// copy overwrites the target file, and its false result is turned into a
						// failure here.
						if (copy(tempFile, target)) {
							System.out.println("ZipFormServices.downloadBinary() jar replaced");
							success = true;
						} else {
							success = false;
						}
					}
					else {
						success = false;
					}
				}
				catch (FileNotFoundException e) {
					System.out.println("ZipFormServices.downloadBinary(): Cannot save to " + pathToSave + " - " + e.getMessage());
					success = false;
				} 
				catch (IOException e) {
					System.out.println("ZipFormServices.downloadBinary(): Problem writing to " + pathToSave + " - " + e.getMessage());
					success = false;
				} finally {
					// Closes the input of the current URL whatever happened, so a later URL opens
					// its own stream.
					try {
						if (in != null) in.close();
						if (os != null) os.close();
					} catch (IOException e) {
						System.out.println("ZipFormServices.downloadBinary(): error closing streams - " + e.getMessage());
					}
					if (tempFile != null) tempFile.delete();
					if (backup != null) backup.delete();
				}
			}
			if (success) break; // no need to check next URL
		}
		return success;
	}

	/**
	 * Sizes one buffer from available() and writes what a single read stores into it. Any
	 * exception while opening, reading or writing gives false, and errors while closing are
	 * ignored.
	 */
	private boolean copy (File source, File dest)
	{
		boolean ok = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		try {
			in  = new FileInputStream(source);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[in.available()];
			in.read(buf);
			out.write(buf);
			ok = true;
		} catch (Exception e) {
			; // squash errors
		} finally {
			try { if (in != null) in.close();
				  if (out != null) out.close(); } catch (Exception e2) { }
		}
		return ok;
	}

	/*
	 * Tries each URL of the comma-separated list until one download succeeds
	 * Returns true for success, false for error.
	 */
	public boolean getDesktopUpdates(String folder, String urlsDesktop) 
	{
		// The folder argument is passed to downloadJar as the target file path. A list such as
		// "a,,b" splits into "a", "" and "b", and downloadJar skips the empty entry. A null list
		// throws NullPointerException at split.
		boolean success = false;
		String urlList = urlsDesktop;
		String[] urls = urlList.split(",");
		if (urls != null) success = downloadJar(urls, folder);
		if (!success) {
			System.out.println("ZipFormServices.getDesktopUpdates(): Desktop update download failed.");
		}
		return success;
	}

	/*
	 * Retrieve URL list from the web service, which is packaged as XML
	 */
	public String getDesktopUpdates()
	{
		// This query sends credential rather than zfoCredentials, plus whether the client runs on
		// a Mac. It returns the text of the answer node, or "" when the call fails.
		m_soap.MethodName = "GetDesktopUpdates";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", credential.toString());
		m_soap.AddParameter("isMac",  Boolean.toString(MainPanel.isMac()));
		try
		{	
			Node node = m_soap.sendRequest();
			return node.getTextContent();
		}
		catch(RemoteCallFailure e)
		{
		}
		return "";
	}

	/**
	 * Points both web services at another server (e.g. http://127.0.0.1:8090)
	 */
	public void setServerUrl(String serverUrl)
	{
		// Both clients point at the same server from then on; WebServicePath and XmlNamespace keep
		// their config values.
		m_soap.sServer = serverUrl;
		m_soapLegacy.sServer = serverUrl;
	}

	/**
	 * Copies the local user's account into the ZFO credentials
	 */
	public void ResetCredentials(LocalUser user)
	{
		// Copies only the identity fields; the shared key and tag of zfoCredentials stay as they
		// were.
		zfoCredentials.userName = user._strUserID;
		zfoCredentials.password = user._strPassword;
		zfoCredentials.userId = user.zfoMemberGuid;
	}

	/*
	 * Signs the user in. Returns the member GUID, "" when refused or unreachable.
	 */
	public String authenticateZFOUser(String userName, String password, String memberId)
	{
		// userName and password are stored before the request so that the credentials fragment
		// carries them.
		zfoCredentials.userName = userName;
		zfoCredentials.password = password;
		m_soap.MethodName = "AuthenticateZFOUser";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("memberId", memberId);
		String guid = "";
		try
		{
			String result = m_soap.sendRequestString();
			if (result != null)
				guid = result.trim();
		}
		catch(RemoteCallFailure e)
		{
			// A failure leaves guid at "", and the message stays in _sMessage for the caller.
			_sMessage = e.getMessage();
		}
		// zfoCredentials.userId is overwritten even on failure, so calls made after a refused
		// sign-in send an empty userId.
		zfoCredentials.userId = guid;
		return guid;
	}

	/*
	 * The signed-in user's profile, the node UserProfile.loadProfile reads
	 */
	public Node getZFOUserProfile() throws RemoteCallFailure
	{
		// Returns the raw answer node, null included, without checking it.
		m_soap.MethodName = "GetZFOUserProfile";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		return m_soap.sendRequest();
	}

	/*
	 * The user's form libraries, each with its forms
	 */
	public ArrayList<ClsLibraryDetail> getUserLibrariesAndForms() throws RemoteCallFailure
	{
		// No answer node gives null instead of a list.
		m_soap.MethodName = "GetUserLibrariesAndForms";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		Node node = m_soap.sendRequest();
		if (node == null)
			return null;
		ArrayList<ClsLibraryDetail> libraries = new ArrayList<ClsLibraryDetail>();
		// getElementsByTagName searches every descendant in document order, so library elements
		// nested at any depth become entries. The cast throws ClassCastException if the answer is
		// not an Element.
		NodeList list = ((Element) node).getElementsByTagName("library");
		for (int i = 0; i < list.getLength(); i++)
		{
			ClsLibraryDetail lib = new ClsLibraryDetail();
			lib.loadLibAndForms((Element) list.item(i));
			libraries.add(lib);
		}
		return libraries;
	}

	/*
	 * Downloads the form file into the form cache; unless cacheOnly, also loads the form.
	 * Returns true for success, false for error.
	 */
	public boolean getZFOFormZFX(ClsFormDetail form, boolean cacheOnly) throws RemoteCallFailure
	{
		// The answer is the form file as Base64 text. A null or blank answer returns false without
		// touching the cache.
		m_soap.MethodName = "GetZFOFormZFX";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("formId", form._strGuId);
		m_soap.AddParameter("libraryId", form._strLibraryId);
		String result = m_soap.sendRequestString();
		if (result == null || result.trim().length() == 0)
			return false;
		File cacheFile = form.getCacheFile();
		// Creates the cache folder chain first so that the FileOutputStream can open the file.
		cacheFile.getParentFile().mkdirs();
		FileOutputStream os = null;
		try
		{
			os = new FileOutputStream(cacheFile);
			// The MIME decoder skips line breaks in the text. Invalid Base64 throws
			// IllegalArgumentException, which the catch turns into false.
			os.write(Base64.getMimeDecoder().decode(result.trim()));
		}
		catch (Exception e)
		{
			System.out.println("ZipFormServices.getZFOFormZFX(): cannot save " + cacheFile + " - " + e.getMessage());
			return false;
		}
		finally
		{
			try { if (os != null) os.close(); } catch (IOException e) { }
		}
		// Because of short-circuit evaluation, the form is loaded only when cacheOnly is false and
		// the cache file exists.
		return cacheFile.exists() && (cacheOnly || form.loadLanForm());
	}

	/*
	 * Loads the form from the cache, downloading it first when it is not there
	 */
	public boolean GetFormZFX(ClsFormDetail form) throws RemoteCallFailure
	{
		// A cached file is used as it is; this method downloads only when no cache file exists.
		if (form.getCacheFile().exists())
			return form.loadLanForm();
		return getZFOFormZFX(form, false);
	}

	public boolean pingServer()
	{
		// Sends no credentials, and any RemoteCallFailure counts as an unreachable server.
		m_soap.MethodName = "PingServer";
		m_soap.resetParams();
		try
		{
			return m_soap.sendRequestBool();
		}
		catch(RemoteCallFailure e)
		{
			return false;
		}
	}

	/*
	 * The transaction or template kept online: its root element
	 */
	public Node getZFOXzfx(String guid) throws RemoteCallFailure
	{
		m_soap.MethodName = "GetZFOXzfx";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("guid", guid);
		Node node = m_soap.sendRequest();
		// Returns the first Element child and skips text and whitespace nodes. A missing node or
		// one without an Element child ends in SERVER_ERROR.
		if (node != null)
			for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
				if (child instanceof Element)
					return child;
		throw new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR);
	}

	/*
	 * Keeps the transaction or template online; returns the GUID the server keeps it under
	 */
	public String saveZFOXzfx(Document xzfx) throws RemoteCallFailure
	{
		m_soap.MethodName = "SaveZFOXzfx";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		// Only the document's root element is serialised and sent.
		m_soap.AddParameter("xzfx", XmlUtil.xmlToString(xzfx.getDocumentElement()));
		String guid = m_soap.sendRequestString();
		// A blank or missing GUID is treated as a server error, so callers never receive "".
		if (guid == null || guid.trim().length() == 0)
			throw new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR);
		return guid.trim();
	}

	public String createTransactionCopy(String guid, String newName) throws RemoteCallFailure
	{
		m_soap.MethodName = "CreateTransactionCopy";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("guid", guid);
		m_soap.AddParameter("newName", newName);
		String newGuid = m_soap.sendRequestString();
		// Unlike saveZFOXzfx, a missing answer gives "" here instead of an exception.
		return newGuid == null ? "" : newGuid.trim();
	}

	public boolean removeTransaction(String guid) throws RemoteCallFailure
	{
		m_soap.MethodName = "RemoveTransaction";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("guid", guid);
		// Returns the server's boolean; transport failures surface as RemoteCallFailure.
		return m_soap.sendRequestBool();
	}

	public ZfoTransactionList getZFOTransactionList(TransactionFilter filter) throws RemoteCallFailure
	{
		// Sends an empty guids list, so the server is asked for transactions by filter.
		return getZFOTransactionList(filter, "");
	}

	/*
	 * The transactions online that pass the filter (a default one when null), or those of the comma-separated GUIDs
	 */
	public ZfoTransactionList getZFOTransactionList(TransactionFilter filter, String guids) throws RemoteCallFailure
	{
		// A null filter is replaced by one with the config defaults.
		if (filter == null)
			filter = new TransactionFilter();
		m_soap.MethodName = "GetZFOTransactionList";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("filter", filter.toString());
		m_soap.AddParameter("guids", guids);
		Node node = m_soap.sendRequest();
		if (node == null)
			throw new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR);
		ArrayList<ClsZFOTransactionDetail> transactions = new ArrayList<ClsZFOTransactionDetail>();
		int total = 0;
		// Only direct children are read: ZFOTransaction elements become details, TotalCount sets
		// the total, and any other node is ignored. A non-numeric TotalCount throws
		// NumberFormatException.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeName().equals("ZFOTransaction"))
			{
				ClsZFOTransactionDetail detail = new ClsZFOTransactionDetail();
				detail.loadXml(child, null);
				transactions.add(detail);
			}
			else if (child.getNodeName().equals("TotalCount"))
				total = Integer.parseInt(child.getTextContent().trim());
		}
		// TotalCount 40 with 10 transactions on the page gives 40. A missing TotalCount with 3
		// transactions gives 3, so the total is never below the page size.
		return new ZfoTransactionList(transactions, Math.max(total, transactions.size()));
	}

	/*
	 * Countries, states and card types for the billing and contact forms
	 */
	public Node getBillingInformation() throws RemoteCallFailure
	{
		// The answer node is returned whole; a null node becomes SERVER_ERROR in
		// sendCredentialsRequest.
		return sendCredentialsRequest("GetBillingInformation");
	}

	/*
	 * The server sends the e-mail (or fax) with its attachments. Subject, Body, DisplayName and the
	 * attachment names come xml-encoded from the callers (FormSendMail, SendEmail).
	 */
	public boolean sendZFOEmail(SendEmail.ZFOEmail email) throws RemoteCallFailure
	{
		StringBuilder xml = new StringBuilder();
		// The address fields, Comments and other document names are encoded here. The flags,
		// transaction id and document ids and versions are appended as given.
		xml.append("<To>").append(XmlUtil.xmlEncode(email.To, true)).append("</To>");
		xml.append("<From>").append(XmlUtil.xmlEncode(email.From, true)).append("</From>");
		xml.append("<CC>").append(XmlUtil.xmlEncode(email.CC, true)).append("</CC>");
		xml.append("<BCC>").append(XmlUtil.xmlEncode(email.BCC, true)).append("</BCC>");
		xml.append("<Subject>").append(email.Subject).append("</Subject>");
		xml.append("<Comments>").append(XmlUtil.xmlEncode(email.Comments, true)).append("</Comments>");
		xml.append("<Body>").append(email.Body).append("</Body>");
		xml.append("<DisplayName>").append(email.DisplayName).append("</DisplayName>");
		xml.append("<IsFaxing>").append(email.isFaxing).append("</IsFaxing>");
		xml.append("<TransactionId>").append(email.transactionID).append("</TransactionId>");
		xml.append("<AttachFaxCoverSheet>").append(email.attachFaxCoverSheet).append("</AttachFaxCoverSheet>");
		// The Attachments and OtherDocuments wrappers are always written, so null lists produce
		// empty elements.
		xml.append("<Attachments>");
		if (email.Attachements != null)
			for (SendEmail.clsAttachment att : email.Attachements)
				xml.append("<Attachment><Name>").append(att.AttachmentName)
					.append("</Name><Body>").append(att.AttachmentBody).append("</Body></Attachment>");
		xml.append("</Attachments><OtherDocuments>");
		if (email.otherDocs != null)
			for (clsOtherDocument doc : email.otherDocs)
				xml.append("<Document><Id>").append(doc.docID).append("</Id><Version>").append(doc.docVersion)
					.append("</Version><Name>").append(XmlUtil.xmlEncode(doc.Name, true)).append("</Name></Document>");
		xml.append("</OtherDocuments>");
		m_soap.MethodName = "SendZFOEmail";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		m_soap.AddParameter("email", xml.toString());
		return m_soap.sendRequestBool();
	}

	/*
	 * The clauses the member may use: <ZFOClause> elements
	 */
	public Node getZFOClauses() throws RemoteCallFailure
	{
		return sendCredentialsRequest("GetZFOClauses");
	}

	/*
	 * Keeps the member's clauses (a <ZFOClauses> list) online
	 */
	public boolean saveZFOClauses(Document clauses) throws RemoteCallFailure
	{
		m_soap.MethodName = "SaveZFOClauses";
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		// Only the root element is serialised, so the document's prolog is not sent.
		m_soap.AddParameter("clauses", XmlUtil.xmlToString(clauses.getDocumentElement()));
		return m_soap.sendRequestBool();
	}

	/*
	 * The service providers the account offers the member: <Contact> elements
	 * (the fields of clsContact.save)
	 */
	public Node getUserContacts() throws RemoteCallFailure
	{
		return sendCredentialsRequest("GetUserContacts");
	}

	/** A call that sends only the credentials and answers a node. */
	private Node sendCredentialsRequest(String method) throws RemoteCallFailure
	{
		// Shared by every query that needs only the credentials; a null answer is turned into
		// SERVER_ERROR, so callers always receive a node.
		m_soap.MethodName = method;
		m_soap.resetParams();
		m_soap.AddParameter("credentials", zfoCredentials.toString());
		Node node = m_soap.sendRequest();
		if (node == null)
			throw new RemoteCallFailure(RemoteCallFailure.SERVER_ERROR);
		return node;
	}
}
