/*
 * Holds the settings for one MLS connection and builds its request text. A shared property bundle,
 * read once when the class loads, supplies default service URLs and the search and update request
 * templates. The user profile from MainPanel may override those URLs when a config is constructed.
 * load reads a per-MLS XML file into a new instance. getSearchRequest and getUpdateRequest then
 * fill the bundle's templates with the instance's fields and the caller's credentials. The static
 * getProperty methods serve both the field defaults and the template lookup.
 */
package com.pelvaren.javaforms.mlsconnect;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MlsConfig {

	/**
	 * Loaded once in the static block below, which runs before any instance field initializer, so
	 * searchUrl and updateUrl can read it. If the bundle cannot be found, getBundle throws and the
	 * class fails to initialize.
	 */
	private static PropertyResourceBundle config;

	static {
		config = (PropertyResourceBundle) ResourceBundle
				.getBundle("resources/mls-config");
	}

	/**
	 * Keys into the property bundle, not the values themselves. The two request keys name
	 * MessageFormat patterns that getSearchRequest and getUpdateRequest fill.
	 */
	public static final String MLS_SEARCH_URL = "mls.service.search.url";
	public static final String MLS_UPDATE_URL = "mls.service.update.url";
	public static final String SEARCH_REQUEST_XML = "mls.search.request.xml";
	public static final String UPDATE_REQUEST_XML = "mls.update.request.xml";
	public static final String UPDATE_XMAP = "mls.update.xmap";

	private String mlsName;
	/**
	 * Bundle defaults, assigned before the constructor body runs, so the constructor can then
	 * replace them with profile values; a missing key leaves the field null.
	 */
	private String searchUrl = getProperty(MLS_SEARCH_URL);
	private String updateUrl = getProperty(MLS_UPDATE_URL);
	/**
	 * Both start empty rather than null, since MessageFormat prints the text null for a null
	 * argument; load replaces userAgent, but className changes only through setClassName.
	 */
	private String userAgent = "";
	private String className = "";
	private String retsVersion;
	private String requestFormat;
	/**
	 * Filled by load from class elements or by load_old from a comma list; null until one of them
	 * or the setter assigns it.
	 */
	private MlsType[] supportedClasses;
	/**
	 * Both stay false unless set: load_old sets neither, and load sets useStoredCredentials only
	 * when its element exists.
	 */
	private boolean canUpdate;
	private boolean useStoredCredentials;

	/**
	 * Element names matched at any depth in the .mls file; for each one only the first match is
	 * read.
	 */
	private static final String RETS_VERSION_TAG = "rets_version";
	private static final String CLASS_TAG = "class";
	private static final String USER_AGENT_TAG = "user_agent";
	private static final String REQUEST_FORMAT_TAG = "request_format";
	private static final String CAN_UPDATE_TAG = "can_update";
	private static final String USE_STORED_CREDS_TAG = "use_stored_credentials";

	/**
	 * Optional elements: when one is absent, its field becomes an empty string rather than null.
	 */
	private static final String USER_LABEL = "user_label";
	private static final String PASSWORD_LABEL = "password_label";
	private static final String SUPPORT_REF = "support_ref";
	private String userLabel;
	private String passwordLabel;
	private String supportRef;

	/**
	 * A profile URL replaces the bundle default only when it is non-null and non-empty, so an
	 * empty profile field keeps the default; with no profile at all, both defaults stay.
	 */
	public MlsConfig() {
		UserProfile up = MainPanel.getUserProfile();
		if (up != null) {
			if (up.mlsSearchServiceUrl != null
					&& up.mlsSearchServiceUrl.length() > 0) {
				searchUrl = up.mlsSearchServiceUrl;
			}
			if (up.mlsUpdateServiceUrl != null
					&& up.mlsUpdateServiceUrl.length() > 0) {
				updateUrl = up.mlsUpdateServiceUrl;
			}
		}
	}

	/**
	 * Runs the profile override first, then records the name.
	 */
	public MlsConfig(String mlsName) {
		this();
		this.mlsName = mlsName;
	}

	public String getMlsName() {
		return mlsName;
	}

	public void setMlsName(String mlsName) {
		this.mlsName = mlsName;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String url) {
		searchUrl = url;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setUserLabel(String userLabel) {
		this.userLabel = userLabel;
	}

	public void setPasswordLabel(String passwordLabel) {
		this.passwordLabel = passwordLabel;
	}

	public void setSupportRef(String supportRef) {
		this.supportRef = supportRef;
	}

	public String getUserLabel() {
		return userLabel;
	}

	public String getPasswordLabel() {
		return passwordLabel;
	}

	public String getSupportRef() {
		return supportRef;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getRetsVersion() {
		return retsVersion;
	}

	public void setRetsVersion(String retsVersion) {
		this.retsVersion = retsVersion;
	}

	public String getRequestFormat() {
		return requestFormat;
	}

	public void setRequestFormat(String requestFormat) {
		this.requestFormat = requestFormat;
	}

	/**
	 * Parses the file named mlsName plus .mls in the MainPanel._strZipForm folder (name abc
	 * becomes abc.mls there) and returns a filled config. A parser, SAX or IO failure prints the
	 * trace and returns null, so callers must check for null. The rets_version, user_agent,
	 * request_format and can_update elements must each exist and have a child node, because they
	 * are read without null checks.
	 */
	public static MlsConfig load(String mlsName) {
		MlsConfig config = null;
		File configFile = new File(MainPanel._strZipForm + File.separator
				+ mlsName + ".mls");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(configFile);

			Node retsVerTag = doc.getElementsByTagName(RETS_VERSION_TAG)
					.item(0);
			String retsVerTagValue = retsVerTag.getFirstChild()
					.getTextContent();

			NodeList classTags = doc.getElementsByTagName(CLASS_TAG);
			// One MlsType per class element, in document order: the name attribute becomes the
			// type name and the first child's text its display name; no class elements gives an
			// empty array.
			MlsType[] types = new MlsType[classTags.getLength()];
			for (int i = 0; i < classTags.getLength(); i++) {
				Element classTag = (Element) classTags.item(i);
				String name = classTag.getAttribute("name");
				String display = classTag.getFirstChild().getTextContent();
				types[i] = new MlsType(name, display);
			}

			Node userAgentTag = doc.getElementsByTagName(USER_AGENT_TAG)
					.item(0);
			String userAgentTagValue = userAgentTag.getFirstChild()
					.getTextContent();

			Node reqFormatTag = doc.getElementsByTagName(REQUEST_FORMAT_TAG)
					.item(0);
			String reqFormatTagValue = reqFormatTag.getFirstChild()
					.getTextContent();

			Node canUpdateTag = doc.getElementsByTagName(CAN_UPDATE_TAG)
					.item(0);
			String canUpdateTagValue = canUpdateTag.getFirstChild()
					.getTextContent();

			Node userLabelTag = doc.getElementsByTagName(USER_LABEL).item(0);
			String userLabelTagValue = userLabelTag == null ? "" : userLabelTag
					.getFirstChild().getTextContent();

			Node passwordLabelTag = doc.getElementsByTagName(PASSWORD_LABEL)
					.item(0);
			String passwordLabelTagValue = passwordLabelTag == null ? ""
					: passwordLabelTag.getFirstChild().getTextContent();

			Node supportRefTag = doc.getElementsByTagName(SUPPORT_REF).item(0);
			String supportRefTagValue = supportRefTag == null ? ""
					: supportRefTag.getFirstChild().getTextContent();

			config = new MlsConfig(mlsName);
			config.setRetsVersion(retsVerTagValue);
			config.setSupportedClasses(types);
			config.setUserAgent(userAgentTagValue);
			config.setRequestFormat(reqFormatTagValue);
			// parseBoolean gives true only for the text true in any letter case; any other text,
			// such as yes, gives false.
			config.setCanUpdate(Boolean.parseBoolean(canUpdateTagValue));
			config.setUserLabel(userLabelTagValue);
			config.setPasswordLabel(passwordLabelTagValue);
			config.setSupportRef(supportRefTagValue);

			// When the element is absent, the flag keeps its default of false.
			Node uscTag = doc.getElementsByTagName(USE_STORED_CREDS_TAG).item(0);
			if (uscTag != null){
				String usc = uscTag.getFirstChild()
						.getTextContent();
				config.setUseStoredCredentials(Boolean.parseBoolean(usc));
			}
						
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return config;
	}

	/**
	 * Reads the same file as load but takes the classes from one comma-separated class element. It
	 * sets neither canUpdate nor useStoredCredentials, so both stay false, and failures return
	 * null as in load.
	 */
	protected static MlsConfig load_old(String mlsName) {
		MlsConfig config = null;
		File configFile = new File(MainPanel._strZipForm + File.separator
				+ mlsName + ".mls");

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(configFile);

			Node retsVerTag = doc.getElementsByTagName(RETS_VERSION_TAG)
					.item(0);
			String retsVerTagValue = retsVerTag.getFirstChild()
					.getTextContent();

			Node classTag = doc.getElementsByTagName(CLASS_TAG).item(0);
			String classTagValue = classTag.getFirstChild().getTextContent();

			Node userAgentTag = doc.getElementsByTagName(USER_AGENT_TAG)
					.item(0);
			String userAgentTagValue = userAgentTag.getFirstChild()
					.getTextContent();

			Node reqFormatTag = doc.getElementsByTagName(REQUEST_FORMAT_TAG)
					.item(0);
			String reqFormatTagValue = reqFormatTag.getFirstChild()
					.getTextContent();

			Node userLabelTag = doc.getElementsByTagName(USER_LABEL).item(0);
			String userLabelTagValue = userLabelTag == null ? "" : userLabelTag
					.getFirstChild().getTextContent();

			Node passwordLabelTag = doc.getElementsByTagName(PASSWORD_LABEL)
					.item(0);
			String passwordLabelTagValue = passwordLabelTag == null ? ""
					: passwordLabelTag.getFirstChild().getTextContent();

			Node supportRefTag = doc.getElementsByTagName(SUPPORT_REF).item(0);
			String supportRefTagValue = supportRefTag == null ? ""
					: supportRefTag.getFirstChild().getTextContent();

			config = new MlsConfig(mlsName);
			config.setRetsVersion(retsVerTagValue);
			config.setSupportedClasses(getClassesList(classTagValue));
			config.setUserAgent(userAgentTagValue);
			config.setRequestFormat(reqFormatTagValue);
			config.setUserLabel(userLabelTagValue);
			config.setPasswordLabel(passwordLabelTagValue);
			config.setSupportRef(supportRefTagValue);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return config;
	}

	/**
	 * Splits on commas without trimming, so A, B gives the names A and " B". Each name is also
	 * looked up as a bundle key for its display name, and a missing key prints a message and shows
	 * the raw name instead. Example: A,B with only A mapped to Alpha gives Alpha and B.
	 */
	private static MlsType[] getClassesList(String classTagValue) {
		String[] classes = classTagValue.split(",");
		MlsType[] types = new MlsType[classes.length];
		for (int i = 0; i < classes.length; i++) {
			String cls = classes[i];
			MlsType mlsType = new MlsType();
			mlsType.setName(cls);
			String dn = getProperty(cls);
			if (dn == null) {
				dn = cls;
			}
			mlsType.setDisplayName(dn);
			types[i] = mlsType;
		}
		return types;
	}

	/**
	 * Returns null, after printing the key, when the bundle has no such entry.
	 */
	public final static String getProperty(String key) {
		String property = null;
		try {
			property = config.getString(key);
		} catch (MissingResourceException e) {
			System.out.println("Error in ServiceConfig - could not find property: "
							+ key);
		}

		return property;
	}

	/**
	 * Looks up the key and fills {0}, {1} and so on from objects in order; on a missing key it
	 * returns null without formatting.
	 */
	public static String getProperty(String key, Object... objects) {
		String property = null;
		try {
			property = config.getString(key);
			property = MessageFormat.format(property, objects);
		} catch (MissingResourceException e) {
			System.out.println("Error in ServiceConfig - could not find property: "
							+ key);
		}
		return property;
	}

	/**
	 * Template argument indexes: {0} MLS name, {1} user, {2} password, {3} user agent, {4} class,
	 * {5} listing id, {6} useStoredCredentials, which MessageFormat prints as true or false.
	 */
	public String getSearchRequest(String userName, String password,
			String listingId) {
		Object[] params = { mlsName, userName, password, userAgent, className,
				listingId, useStoredCredentials };
		return getProperty(SEARCH_REQUEST_XML, params);
	}

	/**
	 * Uses the same order as the search request for {0} to {4}, puts the xmap text at {5}, and
	 * passes no stored-credentials flag.
	 */
	public String getUpdateRequest(String userName, String password,
			String xmap) {
		Object[] params = { mlsName, userName, password, userAgent, className,
				xmap };
		return getProperty(UPDATE_REQUEST_XML, params);
	}

	public MlsType[] getSupportedClasses() {
		return supportedClasses;
	}

	public void setSupportedClasses(MlsType[] supportedClasses) {
		this.supportedClasses = supportedClasses;
	}

	public boolean isCanUpdate() {
		return canUpdate;
	}

	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}

	public boolean isUseStoredCredentials() {
		return useStoredCredentials;
	}

	public void setUseStoredCredentials(boolean useStoredCredentials) {
		this.useStoredCredentials = useStoredCredentials;
	}
	
	/**
	 * Returns the name, which is null for a config built without one.
	 */
	@Override
	public String toString() {
		return mlsName;
	}

}
