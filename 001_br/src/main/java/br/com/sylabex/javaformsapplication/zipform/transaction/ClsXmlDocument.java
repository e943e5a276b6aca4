/*
 * Holds one transaction or template in memory and reads and writes it as the XML laid out below.
 * Loading finds the transaction element (readRoot, getRoot), and loadAll first clears the
 * document, then fills header, system, detail, user, MLS, submissions, document values and each
 * form with its page values and streams, and finally clears both modified flags. Saving always
 * starts from buildXml, which first copies property, buyer and seller values from _data into the
 * header. writeFile, saveTransactionOnline and saveTransactionToServer then store the result and
 * reset the flags. The static addUndo methods act on MainPanel's current document, not necessarily
 * on this one.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.FieldObject;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.components.i32.dtx.SeareachApp;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.UserProfile;
import br.com.sylabex.javaformsapplication.zipform.ZipFormServices;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One transaction or template as XML (.xzfx):
 * 
 * <pre>
 * &lt;transaction&gt;
 *   &lt;header&gt;   ClsTxHeader
 *   &lt;detail&gt;   ClsTransactionDetail
 *   &lt;system&gt;   ClsSystemDetail
 *   &lt;user&gt;     ClsUserDetail (when known)
 *   &lt;mls&gt;      ClsMlsDetail (when the document came with one)
 *   &lt;submissions&gt; &lt;submission time=".." token=".."&gt; SignixSubmission values and &lt;form&gt;s
 *   &lt;forms&gt;    &lt;form ...&gt; (ClsFormDetail header) with &lt;data page=".."&gt;&lt;d id=".."&gt; and &lt;streams&gt;&lt;s id="&lt;page&gt;_so"&gt;
 *   &lt;data&gt;     &lt;d id=".."&gt; application scope values (ClsData)
 * &lt;/transaction&gt;
 * </pre>
 */
public class ClsXmlDocument {

	public ClsTransactionDetail oTransDetail;
	public ClsTxHeader oHeader;
	public ClsSystemDetail oSystemDetail;
	/**
	 * Stays null when no signed-in profile is available; buildXml then writes no user element.
	 */
	ClsUserDetail oUserDetail;
	/**
	 * Only set when a loaded document has an mls element, so only such documents write one back.
	 */
	ClsMlsDetail oMlsDetail;

	public List<ClsFormDetail> data_forms = new ArrayList<ClsFormDetail>();
	public boolean isDummy = false;
	public boolean autoUpgradeForms = false;
	/**
	 * Path of the last file loaded or written; loading from the server resets it to "".
	 */
	public String _strFileToSavePath = "";

	// application scope values, by data id
	Map<Integer, ClsData> _data = new HashMap<Integer, ClsData>();

	private MainPanel _parent;
	private ZipFormServices _webService;
	/**
	 * Body changes and header changes are tracked apart; isModified reports either one.
	 */
	private boolean _modified;
	private boolean _modifiedHeader;
	private boolean _fromBrowse;
	private boolean _fromImportZFX;
	/**
	 * Filled only through the static addUndo methods and emptied by clearDocument.
	 */
	private List<ClsUndo> _undoList = new ArrayList<ClsUndo>();
	private List<SignixSubmission> _submissions = new ArrayList<SignixSubmission>();
	/**
	 * Sub forms loaded by getSubFormsLan, keyed by sub form name, so each name is fetched once per
	 * document.
	 */
	private Map<String, JLanForm> _subForms = new HashMap<String, JLanForm>();

	public ClsXmlDocument(MainPanel parent) {
		_parent = parent;
		// Starts from the same empty state that a load or StartDocument resets to.
		clearDocument();
	}

	public MainPanel getParent() {
		return _parent;
	}

	public void setWebService(ZipFormServices webService) {
		_webService = webService;
	}

	private ZipFormServices getWebService() {
		// Falls back to MainPanel's shared service when none was set on this document; the result
		// can still be null.
		return _webService != null ? _webService : MainPanel.get_webService();
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	public void setModifiedHeader(boolean modified) {
		_modifiedHeader = modified;
	}

	/**
	 * @return true when the document changed since it was loaded or saved
	 */
	public boolean isModified() {
		return _modified || _modifiedHeader;
	}

	public void setFromBrowse(boolean fromBrowse) {
		_fromBrowse = fromBrowse;
	}

	public void setfromImportZFX(boolean fromImport) {
		_fromImportZFX = fromImport;
	}

	public boolean isTransactionTemplate() {
		return oTransDetail.isTemplate();
	}

	private void clearDocument() {
		oTransDetail = new ClsTransactionDetail();
		oHeader = new ClsTxHeader();
		oSystemDetail = new ClsSystemDetail();
		oUserDetail = null;
		oMlsDetail = null;
		data_forms = new ArrayList<ClsFormDetail>();
		_data = new HashMap<Integer, ClsData>();
		_undoList.clear();
		_subForms.clear();
		_submissions = new ArrayList<SignixSubmission>();
	}

	private static String newGuid() {
		// Braced, upper-case random UUID; guidPrefix later takes its first 8 characters, brace
		// included, e.g. "{1A2B3C4".
		return "{" + UUID.randomUUID().toString().toUpperCase() + "}";
	}

	private static String currentUserName() {
		MainPanel main = MainPanel.getInstance();
		if (main == null || main.currentUser == null)
			return null;
		return main.currentUser.getDisplayName();
	}

	/**
	 * A fresh new transaction.
	 */
	public void StartDocument() {
		clearDocument();
		oTransDetail._strStatus = "Active";
		oTransDetail.DateModified = new Date();
		if (currentUserName() != null)
			oTransDetail._strModifiedBy = currentUserName();
		oHeader.setTransactionType("0");
		oHeader.setPropertyType("0");
		// Runs after clearDocument, so the user part is filled only when a signed-in profile
		// exists and is otherwise left null.
		fillNotEditableFields();
		// A new document counts as unsaved until it is first written.
		setModified(true);
		setModifiedHeader(true);
	}

	/**
	 * Fills the agent part of the document from the signed-in user.
	 */
	public void fillNotEditableFields() {
		MainPanel main = MainPanel.getInstance();
		if (main == null || main.currentUser == null || main.currentUser.userProfile == null)
			return;
		UserProfile p = main.currentUser.userProfile;
		oUserDetail = new ClsUserDetail();
		oUserDetail._strUserName = p._strUserName;
		oUserDetail._strFirstName = p._strFirstName;
		oUserDetail._strLastName = p._strLastName;
		oUserDetail._strEmail = p._strEMail;
		oUserDetail._strPhone = p._strPhone;
		oUserDetail._strFax = p._strFax;
		oUserDetail.address._strAddress1 = p._strAddress;
		oUserDetail.address._strCity = p._strCity;
		oUserDetail.address._strState = p._strState;
		oUserDetail.address._strZip = p._strZip;
		oUserDetail._strCompanyName = p._strCompanyName;
	}

	// ------------------------------------------------------------------ data

	/**
	 * @return the application scope value with this id, created when missing
	 */
	public ClsData getData(int id) {
		// Asking for a missing id adds an empty entry to _data; isKept later decides whether that
		// entry is saved.
		ClsData data = _data.get(id);
		if (data == null) {
			data = new ClsData();
			data._intDataId = id;
			_data.put(id, data);
		}
		return data;
	}

	public String getDatumValue(int id) {
		// Unlike getData, this read never creates an entry, and gives "" for an unknown id.
		ClsData data = _data.get(id);
		return data == null ? "" : data.getValue();
	}

	/**
	 * @return the application scope values
	 */
	public Collection<ClsData> getAllData() {
		// A view backed by the map, in no set order; entries added later appear in it.
		return _data.values();
	}

	/**
	 * @return the Signix submissions of this transaction
	 */
	public List<SignixSubmission> getSubmissions() {
		return _submissions;
	}

	public static void addUndo(FieldObject data, String oldValue, String newValue) {
		// No-op when there is no main panel or it has no current document.
		ClsXmlDocument doc = currentDocument();
		if (doc != null)
			doc._undoList.add(new ClsUndo(data, oldValue, newValue));
	}

	public static void addUndo(FieldObject data, String oldValue, String newValue, FieldObject oldCheckBox) {
		ClsXmlDocument doc = currentDocument();
		if (doc != null)
			doc._undoList.add(new ClsUndo(data, oldValue, newValue, oldCheckBox));
	}

	private static ClsXmlDocument currentDocument() {
		MainPanel main = MainPanel.getInstance();
		return main == null ? null : main._Document;
	}

	/**
	 * Loads a sub form (by name) from the sub form library, downloading it when
	 * it is not in the form cache.
	 */
	public JLanForm getSubFormsLan(String subFormName) throws RemoteCallFailure {
		JLanForm lan = _subForms.get(subFormName);
		// Cache hit: the same JLanForm is returned for repeated requests of one name.
		if (lan != null)
			return lan;
		// The sub form name serves as GUID, name and number, which is how the library lookup and
		// download find it.
		ClsFormDetail sub = new ClsFormDetail(this);
		sub._strGuId = subFormName;
		sub._strName = subFormName;
		sub._strNumber = subFormName;
		MainPanel main = MainPanel.getInstance();
		if (main != null && main.currentUser != null && main.currentUser.subformMetaData != null)
			sub._strLibraryId = main.currentUser.subformMetaData._strProductGuid;
		lan = sub.getLanForm();
		// Download only when the local lookup found nothing and a service is available; GetFormZFX
		// must succeed before the form is read again.
		ZipFormServices ws = getWebService();
		if (lan == null && ws != null && ws.GetFormZFX(sub))
			lan = sub.getLanForm();
		if (lan != null) {
			// sub forms have no ClsFormDetail of their own (JLanForm._subFormContainer)
			lan.set_container(null);
			// Links the sub form to this document for its values.
			lan._mainDocument = this;
			// Only successful loads are cached, so a failed name is tried again on the next call.
			_subForms.put(subFormName, lan);
		}
		return lan;
	}

	// ------------------------------------------------------------------ load

	private static Element getRoot(Node node) {
		// Accepts a Document, the transaction element itself or any ancestor element; anything
		// else, or no transaction descendant, gives null.
		if (node == null)
			return null;
		if (node instanceof Document)
			node = ((Document) node).getDocumentElement();
		if (!(node instanceof Element))
			return null;
		if (node.getNodeName().equals("transaction"))
			return (Element) node;
		Node found = ((Element) node).getElementsByTagName("transaction").item(0);
		return (Element) found;
	}

	private static Element readRoot(File file) {
		// A missing file, or any read or parse error, yields null rather than an exception.
		if (file == null || !file.exists())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			return getRoot(XmlUtil.getDOMDocument(in));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	private void loadHeaderPart(Element root) {
		oHeader = new ClsTxHeader();
		oHeader.loadXml((Element) getSingleNode(root, "header"), this);
		// Null types become "" so callers can compare them without null checks.
		if (oHeader.TransactionType == null)
			oHeader.setTransactionType("");
		if (oHeader.PropertyType == null)
			oHeader.setPropertyType("");
	}

	private void loadTransactionPart(Element root) {
		loadHeaderPart(root);
		oSystemDetail = new ClsSystemDetail();
		// System is read before detail, so the loadSystemInfo fallback below runs with the file's
		// system detail already in place.
		Node system = getSingleNode(root, "system");
		if (system != null)
			oSystemDetail.loadXml((Element) system, this);
		oTransDetail = new ClsTransactionDetail();
		Node detail = getSingleNode(root, "detail");
		if (detail != null)
			oTransDetail.loadXml(detail, this);
		else
			oTransDetail.loadSystemInfo(this);
	}

	private boolean loadAll(Element root) {
		// Clearing comes first, so a null root still leaves an empty document and the previous
		// content is gone.
		clearDocument();
		if (root == null)
			return false;
		loadTransactionPart(root);

		Node user = getSingleNode(root, "user");
		if (user != null) {
			oUserDetail = new ClsUserDetail();
			oUserDetail.loadXml((Element) user, this);
		}
		Node mls = getSingleNode(root, "mls");
		if (mls != null) {
			oMlsDetail = new ClsMlsDetail();
			oMlsDetail.loadXml((Element) mls, this);
		}

		for (Node n : XmlUtil.getNodes(root, "submissions", "submission")) {
			SignixSubmission sub = new SignixSubmission(XmlUtil.getAttribute(n, "time"));
			// The token defaults to 0 when the attribute is missing.
			sub.setTokenId(XmlUtil.getAttribute(n, "token", 0));
			for (SignixSubmission.Names name : SignixSubmission.Names.values()) {
				// Only values present as child elements are added, so a missing value stays
				// distinct from an empty one.
				if (getSingleNode(n, name.name()) != null)
					sub.add(name, getChildValue(n, name.name()));
			}
			for (Node form : XmlUtil.getNodes(n, "form"))
				sub.addForm(form.getTextContent());
			_submissions.add(sub);
		}

		ClsDataXml.loadXml(XmlUtil.getNodes(root, "data", "d"), _data);
		for (ClsData d : _data.values())
			d.isImported = true; // read from the file: keep it on save

		for (Node n : XmlUtil.getNodes(root, "forms", "form")) {
			ClsFormDetail form = new ClsFormDetail(this);
			form.loadXmlHeader((Element) n);
			form.isInTransaction = true;
			for (Node dataNode : XmlUtil.getNodes(n, "data")) {
				// Values without a page attribute go to page 0.
				int page = XmlUtil.getAttribute(dataNode, "page", 0);
				Map<Integer, ClsData> values = new HashMap<Integer, ClsData>();
				ClsDataXml.loadXml(XmlUtil.getNodes(dataNode, "d"), values);
				for (ClsData d : values.values()) {
					// Page and form GUID come from the enclosing elements, not from the d element
					// itself.
					d._intPage = page;
					d._strGuId = form._strGuId;
					d.isImported = true;
					form._colData.put(d.toString(), d);
				}
			}
			for (Node s : XmlUtil.getNodes(n, "streams", "s")) {
				ClsPageStream stream = new ClsPageStream();
				stream.loadXml(s);
				// Unnamed streams are dropped, since the page number and the map key both come
				// from the name.
				if (stream._streamName.length() == 0)
					continue;
				stream._guId = form._strGuId;
				// The page is the part before the first "_": "3_so" gives 3; a prefix that is not
				// a number gives 0.
				stream._page = parseInt(stream._streamName.split("_")[0], 0);
				form._streams.put(stream._streamName, stream);
			}
			// autoUpgradeForms has to be set before the load call to take effect.
			if (autoUpgradeForms)
				upgradeForm(form);
			data_forms.add(form);
		}
		// Building the objects above may have raised the flags; a freshly loaded document counts
		// as unchanged.
		setModified(false);
		setModifiedHeader(false);
		return true;
	}

	/**
	 * Takes the version of the form that the user's libraries hold now.
	 */
	private void upgradeForm(ClsFormDetail form) {
		MainPanel main = MainPanel.getInstance();
		if (main == null || main.currentUser == null || main.currentUser.libraries == null)
			return;
		// The first library form whose GUID matches, ignoring case, wins; without a match the form
		// keeps the versions it was saved with.
		for (ClsLibraryDetail lib : main.currentUser.libraries) {
			for (ClsFormDetail libForm : lib._forms) {
				if (libForm._strGuId.equalsIgnoreCase(form._strGuId)) {
					form._strVersion = libForm._strVersion;
					form._strLibraryVersion = lib._strVersion;
					return;
				}
			}
		}
	}

	public boolean loadXmlDocument(File file) {
		boolean ok = loadAll(readRoot(file));
		// The stored file and save path change only on success; a failed load still leaves the
		// document cleared.
		if (ok) {
			oTransDetail.setStoredFile(file);
			_strFileToSavePath = file.getPath();
		}
		return ok;
	}

	/**
	 * Loads a document received from the server.
	 */
	public boolean loadXmlDocument(Node xzfx, boolean fromServer) {
		// Cleared even when the load fails, so no later save targets a file from an earlier load.
		_strFileToSavePath = "";
		return loadAll(getRoot(xzfx));
	}

	/**
	 * Only what a list row needs: header, system and transaction detail.
	 */
	public boolean loadTransaction(File file) {
		// Forms, values and submissions stay empty: only header, system and transaction detail are
		// read.
		clearDocument();
		Element root = readRoot(file);
		if (root == null)
			return false;
		loadTransactionPart(root);
		oTransDetail.setStoredFile(file);
		return true;
	}

	public boolean loadHeader(File file) {
		Element root = readRoot(file);
		// Only the header is replaced, and it is left empty when the file can't be read; the other
		// parts are untouched.
		oHeader = new ClsTxHeader();
		if (root == null)
			return false;
		loadHeaderPart(root);
		return true;
	}

	/**
	 * @return the names of the forms of a transaction file, never null
	 */
	public static ArrayList<String> getFormsName(File file) {
		ArrayList<String> names = new ArrayList<String>();
		for (Node n : XmlUtil.getNodes(readRoot(file), "forms", "form"))
			names.add(XmlUtil.getAttribute(n, "name"));
		return names;
	}

	/**
	 * Opens an old binary ZipForm file: its forms become the forms of this
	 * document, with the values its data storage keeps for them.
	 */
	public boolean openZFX(File file) {
		// A file that JLanyard can't open leaves the document cleared with types "0".
		clearDocument();
		oHeader.setTransactionType("0");
		oHeader.setPropertyType("0");
		JLanyard lanyard = new JLanyard();
		if (!lanyard.Open(file))
			return false;
		for (JLanForm lan : lanyard._formList.values()) {
			ClsFormDetail form = new ClsFormDetail(this);
			form.isInTransaction = true;
			form.setLanForm(lan);
			lan.loadPages(true);
			new SeareachApp(lan.get_name(), lan.get_name(), lanyard).load();
			data_forms.add(form);
		}
		oTransDetail._strZfxFileName = "";
		// Dated by the file's last-modified time rather than the time of the import.
		oTransDetail.DateModified = new Date(file.lastModified());
		return true;
	}

	// ------------------------------------------------------------------ save

	/**
	 * The data ids (Transaction Info: property 401-406, buyers 294-299, sellers 394-399) of the
	 * header values, by ClsTxHeader.enmDefaultName; -1: kept in the header only.
	 */
	private static final int[] HEADER_DATA_IDS = { -1, -1, 401, 402, 405, 406, 297, 298, 299, 294, 295, 296, 397, 398,
			399, 394, 395, 396 };

	/**
	 * The header's property, buyers and sellers follow the values that hold them.
	 */
	void fillHeaderFromData() {
		// Order matters: each group of three names after TXB1FIRSTNAME maps to these people in
		// this order.
		ClsTxHeader_Person[] people = { oHeader.Buyer1, oHeader.Buyer2, oHeader.Seller1, oHeader.Seller2 };
		for (ClsTxHeader.enmDefaultName name : ClsTxHeader.enmDefaultName.values()) {
			int id = HEADER_DATA_IDS[name.ordinal()];
			ClsData data = id < 0 ? null : _data.get(id);
			// Skips names kept in the header only and values never created, so those header fields
			// keep what they had; the switch's default branch therefore only sees person names.
			if (data == null)
				continue;
			String value = data.getValue();
			switch (name) {
			case TXPROPERTYADDRESS: oHeader.Address._strAddress = value; break;
			case TXPROPERTYCITY: oHeader.Address._strCity = value; break;
			case TXPROPERTYSTATE: oHeader.Address._strState = value; break;
			case TXPROPERTYZIP: oHeader.Address._strZip = value; break;
			default:
				// TXB1FIRSTNAME ... TXS2LASTNAME: first, middle and last name of each person in turn
				int n = name.ordinal() - ClsTxHeader.enmDefaultName.TXB1FIRSTNAME.ordinal();
				ClsTxHeader_Person person = people[n / 3];
				if (n % 3 == 0)
					person._strFirstName = value;
				else if (n % 3 == 1)
					person._strMiddleName = value;
				else
					person._strLastName = value;
			}
		}
	}

	Document buildXml() {
		// Runs first so the header written below matches the current values.
		fillHeaderFromData();
		Document doc = XmlUtil.getDOMDocument();
		Element root = doc.createElement("transaction");
		doc.appendChild(root);

		Element header = doc.createElement("header");
		root.appendChild(header);
		oHeader.saveXml(header, doc);

		Element detail = doc.createElement("detail");
		root.appendChild(detail);
		oTransDetail.saveXml(detail, doc);

		Element system = doc.createElement("system");
		root.appendChild(system);
		oSystemDetail.saveXml(system, doc);

		if (oUserDetail != null) {
			Element user = doc.createElement("user");
			root.appendChild(user);
			oUserDetail.saveXml(user, doc);
		}
		if (oMlsDetail != null) {
			Element mls = doc.createElement("mls");
			root.appendChild(mls);
			oMlsDetail.saveXml(mls, doc);
		}

		// The submissions element is left out when there are none.
		if (!_submissions.isEmpty()) {
			Element submissions = doc.createElement("submissions");
			root.appendChild(submissions);
			for (SignixSubmission sub : _submissions) {
				Element node = doc.createElement("submission");
				node.setAttribute("time", sub.getTimestamp());
				node.setAttribute("token", String.valueOf(sub.getTokenId()));
				for (SignixSubmission.Names name : SignixSubmission.Names.values()) {
					if (sub.get(name) != null)
						XmlUtil.appendChild(node, name.name(), sub.get(name));
				}
				for (String form : sub.getFormList())
					XmlUtil.appendChild(node, "form", form);
				submissions.appendChild(node);
			}
		}

		Element forms = doc.createElement("forms");
		root.appendChild(forms);
		for (ClsFormDetail form : data_forms) {
			form.saveXmlHeader(forms, doc);
			// Relies on saveXmlHeader appending the form element as the last child of forms.
			Element formNode = (Element) forms.getLastChild();
			// Sorted by page, so data elements come out in ascending page order.
			Map<Integer, Element> pages = new TreeMap<Integer, Element>();
			for (ClsData d : form._colData.values()) {
				if (_data.get(d._intDataId) == d || !isKept(d))
					continue; // document values are saved once, below
				Element page = pages.get(d._intPage);
				if (page == null) {
					page = doc.createElement("data");
					page.setAttribute("page", String.valueOf(d._intPage));
					pages.put(d._intPage, page);
				}
				d.saveXml(page, doc);
			}
			for (Element page : pages.values())
				formNode.appendChild(page);
			if (!form._streams.isEmpty()) {
				Element streams = doc.createElement("streams");
				formNode.appendChild(streams);
				for (ClsPageStream stream : form._streams.values())
					stream.saveXml(streams, doc);
			}
		}

		Element data = doc.createElement("data");
		root.appendChild(data);
		// A sorted copy writes document values in ascending id order, whatever the hash order is.
		for (ClsData d : new TreeMap<Integer, ClsData>(_data).values()) {
			if (isKept(d))
				d.saveXml(data, doc);
		}
		return doc;
	}

	/**
	 * A value is written when a form uses it, when it was imported to be kept
	 * (DataImporter) or read from the file, or when it holds something.
	 */
	private static boolean isKept(ClsData d) {
		// Example: an empty value created by getData and not imported is dropped unless
		// ClsData.isEmpty reports it as in use.
		return d.isImported || !d.isEmpty() || d.getValue().length() > 0;
	}

	private void ensureGuid() {
		// A blank GUID counts as missing; a new one is made before naming the file so the file
		// name and the saved content share it.
		if (oTransDetail._strGuId == null || oTransDetail._strGuId.trim().length() == 0)
			oTransDetail._strGuId = newGuid();
	}

	private String guidPrefix() {
		String guid = oTransDetail._strGuId;
		return guid.length() > 8 ? guid.substring(0, 8) : guid;
	}

	/**
	 * @return the file saveTransactionPath(pathWithoutSuffix) writes:
	 *         &lt;path&gt;__&lt;first 8 characters of the GUID&gt;.xzfx
	 */
	public String generateFileName(String pathWithoutSuffix) {
		ensureGuid();
		return pathWithoutSuffix + "__" + guidPrefix() + ".xzfx";
	}

	public boolean saveTransactionPath(String pathWithoutSuffix) {
		return writeFile(new File(generateFileName(pathWithoutSuffix)));
	}

	/**
	 * Saves to dir as &lt;name&gt;__&lt;GUID prefix&gt;.xzfx; an empty name
	 * keeps the transaction's own.
	 */
	public boolean saveTransactionPath(String dir, String name, boolean updateModified) {
		if (name != null && name.length() > 0)
			oTransDetail._strName = name;
		oTransDetail.decodeTransactionName();
		if (updateModified) {
			oTransDetail.DateModified = new Date();
			if (currentUserName() != null)
				oTransDetail._strModifiedBy = currentUserName();
		}
		ensureGuid();
		// The file name is the transaction name after decodeTransactionName, not the raw name
		// parameter.
		return writeFile(new File(dir, oTransDetail._strName + "__" + guidPrefix() + ".xzfx"));
	}

	private boolean writeFile(File file) {
		OutputStream out = null;
		try {
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// Built before the stream opens, so a failure while building leaves any existing file
			// untouched.
			Document doc = buildXml();
			out = new FileOutputStream(file);
			XmlUtil.writeFragment(doc, out);
			// Closed inside the try so a failing close counts as a failed save and the flags stay
			// set; nulling out stops the finally block from closing it again.
			out.close();
			out = null;
			oTransDetail.setStoredFile(file);
			_strFileToSavePath = file.getPath();
			setModified(false);
			setModifiedHeader(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sends the document to the server, which answers with the GUID it keeps
	 * it under.
	 */
	public boolean saveTransactionOnline() throws RemoteCallFailure {
		ZipFormServices ws = getWebService();
		// Without a service, or when the server gives no GUID, the flags stay as they were;
		// RemoteCallFailure reaches the caller.
		if (ws == null || !saveOnline(ws, buildXml(), oTransDetail))
			return false;
		setModified(false);
		setModifiedHeader(false);
		return true;
	}

	private static boolean saveOnline(ZipFormServices ws, Document doc, ClsTransactionDetail detail) throws RemoteCallFailure {
		String guid = ws.saveZFOXzfx(doc);
		if (guid == null || guid.length() == 0)
			return false;
		// The server's GUID replaces the transaction's own, so later file names use it.
		detail._strGuId = guid;
		return true;
	}

	public boolean saveTransactionOnlineWH() {
		try {
			return saveTransactionOnline();
		} catch (RemoteCallFailure e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Non-blocking online save: the returned thread is already started.
	 */
	public Thread saveTransactionToServer() {
		final ZipFormServices ws = getWebService();
		// XML and flags are taken on the caller's thread before the thread starts, so edits made
		// meanwhile raise the flags again and are not lost.
		final Document doc = buildXml();
		// Captured now, so the returned GUID goes to this detail even if the document is cleared
		// or reloaded before the server answers.
		final ClsTransactionDetail detail = oTransDetail;
		final boolean wasModified = _modified;
		final boolean wasModifiedHeader = _modifiedHeader;
		setModified(false);
		setModifiedHeader(false);
		Thread thread = new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				try {
					ok = ws != null && saveOnline(ws, doc, detail);
				} catch (RemoteCallFailure e) {
					e.printStackTrace();
				}
				// On failure only flags that were set before are raised again; a callers can join
				// the returned thread to wait for this.
				if (!ok) {
					if (wasModified)
						setModified(true);
					if (wasModifiedHeader)
						setModifiedHeader(true);
				}
			}
		};
		thread.start();
		return thread;
	}

	// ------------------------------------------------------------------ static XML helpers

	static int parseInt(String value, int defValue) {
		try {
			// Null or non-numeric input gives defValue: " 12 " gives 12, "x" gives defValue.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static Node getSingleNode(Node node, String name) {
		return XmlUtil.getSingleNode(node, name);
	}

	public static Element getFirstNamedChild(Node node, String name) {
		return (Element) XmlUtil.getSingleNode(node, name);
	}

	/**
	 * @return the text of the child element, "" when it or node is missing
	 */
	public static String getChildValue(Node node, String name) {
		Node child = XmlUtil.getSingleNode(node, name);
		return child == null ? "" : child.getTextContent();
	}

	/**
	 * @return the attribute, defValue when it or node is missing
	 */
	public static String getNamedAttribute(Node node, String name, String defValue) {
		if (node == null || node.getAttributes() == null || node.getAttributes().getNamedItem(name) == null)
			return defValue;
		return node.getAttributes().getNamedItem(name).getNodeValue();
	}

	/**
	 * @return the itemName elements inside the listName element (node itself
	 *         when it is named listName), never null
	 */
	public static ArrayList<Node> getNodeList(Node node, String listName, String itemName) {
		if (node instanceof Document)
			node = ((Document) node).getDocumentElement();
		Node list = (node != null && listName.equals(node.getNodeName())) ? node : XmlUtil.getSingleNode(node, listName);
		return new ArrayList<Node>(XmlUtil.getNodes(list, itemName));
	}
}
