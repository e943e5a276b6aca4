/*
 * Holds one form entry: its header fields, its data values, its per-page byte streams, its e-sign
 * fields and, once loaded, the JLanForm read from a cached file. loadXmlHeader and saveXmlHeader
 * read and write the header as attributes of a "form" element, using the same attribute names.
 * Data lookups fall back from a page value, to the form value on page 0, to the parent document.
 * getLanForm, getPagesCount and getPage load the form from its cache file on first use, and clear
 * releases it and closes that file.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.JLanForm;
import br.com.sylabex.components.i32.JLanPage;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.pelvaren.javaforms.esignatures.SignField;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One form of a library or of a transaction: its identity, its data, its
 * per-page streams and, once attached, its loaded JLanForm.
 */
public class ClsFormDetail implements Reportable, Comparable<ClsFormDetail> {

	public String _strGuId = "";
	public String _strName = "";
	public String _strNumber = "";
	public String _strFullName = "";
	public String _strCategory = "";
	public String _strVersion = "";
	public String _strLibraryId = "";
	public String _strLibraryName = "";
	public String _strLibraryVersion = "";
	public String _strLogos = "";
	public String _strSortTitle = "";
	public String _strSortFormNumber = "";
	public String _addendum = "";
	/**
	 * Stays "none" when loadXmlHeader finds no "bigEdit" attribute.
	 */
	public String _strBigEditMode = "none";
	public int _FormType = 0;
	public int _libFeatures = 0;
	public boolean _isVisible = true;
	public boolean _allowToUseaddendum = true;
	public boolean isInTransaction = false;

	// page and form scope data of this form (and, put by ScriptEngine, document data), key ClsData.Key(id, page)
	public Map<String, ClsData> _colData = new HashMap<String, ClsData>();

	// per-page streams, key "<page>_so" (strike-out), "_sk" (stickers), "_ad" (addendum)...
	Map<String, ClsPageStream> _streams = new LinkedHashMap<String, ClsPageStream>();

	/**
	 * May be null, as for the throwaway probe in loadLanForm; getData and linkDatum check for this
	 * before going to the document.
	 */
	private ClsXmlDocument _parent;
	private JLanForm _lanForm;
	/**
	 * Stays open while the form is attached, because clear closes it only after the form is
	 * released.
	 */
	private JLanyard _lanyard; // the cache file opened by loadLanForm
	/**
	 * getSignFields hands out this list itself, so changes a caller makes to it change this entry.
	 */
	private List<SignField> _signFields = new ArrayList<SignField>();

	public ClsFormDetail(ClsXmlDocument parent) {
		_parent = parent;
	}

	public ClsXmlDocument getDocument() {
		return _parent;
	}

	public void set_Parent(ClsXmlDocument parent) {
		_parent = parent;
	}

	@Override
	public String toString() {
		return _strNumber + " - " + _strName;
	}

	/**
	 * Orders by "number - name" ignoring case, so "a1 - Deed" comes before "B2 - Lease".
	 */
	public int compareTo(ClsFormDetail other) {
		return toString().compareToIgnoreCase(other.toString());
	}

	/**
	 * Compares the header, ignoring case, with localized resource strings; any other header gives
	 * "".
	 */
	public String getFieldValue(String header) {
		if (header.equalsIgnoreCase(Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_LIB_ALIAS")))
			return _strLibraryName;
		if (header.equalsIgnoreCase(Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_FORM_TITLE")))
			return _strName;
		if (header.equalsIgnoreCase(Resources.global.getString("FORM_SEARCH_OPTIONS_HEADER_FORM_NUMBER")))
			return _strNumber;
		return "";
	}

	public void setValueAt(Object value, int row, int col) {
	}

	/**
	 * @return name without the characters a file name cannot hold
	 */
	public static String stripFileChars(String name) {
		if (name == null)
			return "";
		// Removes each of / \ : * ? " < > |, so "a:b?c" becomes "abc".
		return name.replaceAll("[/\\\\:*?\"<>|]", "");
	}

	// ------------------------------------------------------------------ library XML header

	public void saveXmlHeader(Element formsNode, Document doc) {
		// Each attribute name written here must match the one loadXmlHeader reads, or the value is
		// lost on reload.
		Element form = doc.createElement("form");
		form.setAttribute("GUID", _strGuId);
		form.setAttribute("name", _strName);
		form.setAttribute("number", _strNumber);
		form.setAttribute("fullName", _strFullName);
		form.setAttribute("category", _strCategory);
		form.setAttribute("version", _strVersion);
		form.setAttribute("libraryId", _strLibraryId);
		form.setAttribute("libraryName", _strLibraryName);
		form.setAttribute("libraryVersion", _strLibraryVersion);
		form.setAttribute("logos", _strLogos);
		form.setAttribute("sortTitle", _strSortTitle);
		form.setAttribute("sortNumber", _strSortFormNumber);
		form.setAttribute("type", String.valueOf(_FormType));
		form.setAttribute("visible", String.valueOf(_isVisible));
		form.setAttribute("addendum", _addendum);
		form.setAttribute("allowAddendum", String.valueOf(_allowToUseaddendum));
		form.setAttribute("bigEdit", _strBigEditMode);
		form.setAttribute("libFeatures", String.valueOf(_libFeatures));
		formsNode.appendChild(form);
	}

	public void loadXmlHeader(Element form) {
		// A missing attribute reads as "" from the DOM, so absent fields become empty strings.
		_strGuId = form.getAttribute("GUID");
		_strName = form.getAttribute("name");
		_strNumber = form.getAttribute("number");
		_strFullName = form.getAttribute("fullName");
		_strCategory = form.getAttribute("category");
		_strVersion = form.getAttribute("version");
		// Only overwritten when present, so a library id set earlier survives a header that lacks
		// it.
		if (form.hasAttribute("libraryId"))
			_strLibraryId = form.getAttribute("libraryId");
		_strLibraryName = form.getAttribute("libraryName");
		_strLibraryVersion = form.getAttribute("libraryVersion");
		_strLogos = form.getAttribute("logos");
		// Older headers without sort keys fall back to the title and number read just above.
		_strSortTitle = form.hasAttribute("sortTitle") ? form.getAttribute("sortTitle") : _strName;
		_strSortFormNumber = form.hasAttribute("sortNumber") ? form.getAttribute("sortNumber") : _strNumber;
		_FormType = ClsXmlDocument.parseInt(form.getAttribute("type"), 0);
		// Visible unless the attribute says "false" in any case; a missing attribute ("") leaves
		// the form visible.
		_isVisible = !form.getAttribute("visible").equalsIgnoreCase("false");
		_addendum = form.getAttribute("addendum");
		_allowToUseaddendum = !form.getAttribute("allowAddendum").equalsIgnoreCase("false");
		if (form.hasAttribute("bigEdit"))
			_strBigEditMode = form.getAttribute("bigEdit");
		_libFeatures = ClsXmlDocument.parseInt(form.getAttribute("libFeatures"), 0);
	}

	// ------------------------------------------------------------------ data links

	public ClsData getData(int id, int page) {
		// For id 5 on page 3 this tries key (5,3), then the form-wide key (5,0), then the parent
		// document's datum 5; the result is null when none exists or there is no parent.
		ClsData data = _colData.get(ClsData.Key(id, page));
		if (data == null)
			data = _colData.get(ClsData.Key(id, 0));
		if (data == null && _parent != null)
			data = _parent.getData(id);
		return data;
	}

	/**
	 * Links a datum of the loaded form to its value: page and form scope values live in
	 * this form, application scope values in the document (where ScriptEngine looks them up).
	 */
	public void linkDatum(CffDataProperties datum, JLanPage page) {
		ClsData data;
		// Scope 2 goes to the document only when there is a parent; without one it is kept as a
		// form value on page 0. Scope 1 uses the page's number, and every other case uses 0.
		if (datum.getScope() == 2 && _parent != null) {
			data = _parent.getData(datum.m_sDataId);
		} else {
			int pageNo = (datum.getScope() == 1 && page != null) ? page.getPageNumber() : 0;
			String key = ClsData.Key(datum.m_sDataId, pageNo);
			data = _colData.get(key);
			// Created on first link and stored, so every datum later linked with the same id and
			// page shares one ClsData.
			if (data == null) {
				data = new ClsData();
				data._intDataId = datum.m_sDataId;
				data._intPage = pageNo;
				data._strGuId = _strGuId;
				_colData.put(key, data);
			}
		}
		data.addDatum(datum);
	}

	public void unlinkDatum(CffDataProperties datum) {
		// Does nothing for a datum that was never linked to data.
		if (datum.getData() != null)
			datum.getData().unlink(datum);
	}

	// ------------------------------------------------------------------ page streams

	private void setPageStream(int page, String kind, byte[] body) {
		// The map key joins the page number and the kind, so a strike-out stream for page 2 is
		// "2_so". A null or empty body removes that entry, and its getter then returns null.
		String name = page + kind;
		if (body == null || body.length == 0) {
			_streams.remove(name);
			return;
		}
		// Replaces any stream already held under the same name; a re-put key keeps its old place
		// in the LinkedHashMap order.
		ClsPageStream stream = new ClsPageStream();
		stream._guId = _strGuId;
		stream._page = page;
		stream._streamName = name;
		stream._body = body;
		_streams.put(name, stream);
	}

	private byte[] getPageStream(int page, String kind) {
		ClsPageStream stream = _streams.get(page + kind);
		return stream == null ? null : stream._body;
	}

	public void setPageStrikeoutStream(int page, byte[] body) {
		setPageStream(page, "_so", body);
	}

	public void setPageStickersStream(int page, byte[] body) {
		setPageStream(page, "_sk", body);
	}

	public byte[] getPageStrikeoutStream(int page) {
		return getPageStream(page, "_so");
	}

	public byte[] getPageStickersStream(int page) {
		return getPageStream(page, "_sk");
	}

	public void setPageHighlightStream(int page, byte[] body) {
		setPageStream(page, "_hi", body);
	}

	public byte[] getPageHighlightStream(int page) {
		return getPageStream(page, "_hi");
	}

	public void setPageFieldColorStream(int page, byte[] body) {
		setPageStream(page, "_fc", body);
	}

	public byte[] getPageFieldColorStream(int page) {
		return getPageStream(page, "_fc");
	}

	public void setPageAddendumStream(int page, byte[] body) {
		setPageStream(page, "_ad", body);
	}

	public byte[] getPageAddendumStream(int page) {
		return getPageStream(page, "_ad");
	}

	// ------------------------------------------------------------------ e-sign fields

	public void addSignField(SignField field) {
		_signFields.add(field);
	}

	public List<SignField> getSignFields() {
		return _signFields;
	}

	public void clearSignFields() {
		_signFields.clear();
	}

	// ------------------------------------------------------------------ loaded form

	/**
	 * @return the downloaded form file: &lt;zipform folder&gt;/forms/&lt;GUID without braces&gt;_&lt;version&gt;.zfx
	 */
	public File getCacheFile() {
		// GUID "{A1B2}" with version "3" gives "A1B2_3.zfx" in the "forms" folder under
		// MainPanel._strZipForm.
		String name = stripFileChars(_strGuId.replace("{", "").replace("}", "") + "_" + _strVersion);
		return new File(MainPanel._strZipForm + File.separator + "forms", name + ".zfx");
	}

	public boolean isLoadedForm() {
		return _lanForm != null;
	}

	/**
	 * Opens the cache file and attaches its form.
	 */
	public boolean loadLanForm() {
		File file = getCacheFile();
		// Returns false with no state changed when the file is missing or does not open.
		if (!file.exists())
			return false;
		JLanyard lanyard = new JLanyard();
		if (!lanyard.Open(file))
			return false;
		String guid = _strGuId.replace("{", "").replace("}", "");
		// Tries the stored GUID, then the GUID without braces, then the form number, then the only
		// form if there is just one. As a last step it reads each form's header into a probe and
		// compares GUIDs without braces, ignoring case.
		JLanForm lan = lanyard._formList.get(_strGuId);
		if (lan == null)
			lan = lanyard._formList.get(guid);
		if (lan == null)
			lan = lanyard._formList.get(_strNumber);
		if (lan == null && lanyard._formList.size() == 1)
			lan = lanyard._formList.values().iterator().next();
		for (JLanForm each : lanyard._formList.values()) {
			if (lan != null)
				break;
			// A separate probe with no parent keeps a non-matching form's header from overwriting
			// this entry's fields.
			ClsFormDetail probe = new ClsFormDetail(null);
			each.readCamberForm(probe);
			if (probe._strGuId.replace("{", "").replace("}", "").equalsIgnoreCase(guid))
				lan = each;
		}
		if (lan == null) {
			// With no match the opened file is closed here, because it is not kept in _lanyard.
			lanyard.Close();
			return false;
		}
		setLanForm(lan);
		_lanyard = lanyard;
		return true;
	}

	/**
	 * Attaches a form read from a lanyard to this entry.
	 */
	public void setLanForm(JLanForm lan) {
		// readCamberForm fills this entry's header fields from the form. Page streams are loaded
		// only when none are held, so streams already set on this entry are not replaced. Passing
		// null detaches the form but does not close _lanyard.
		_lanForm = lan;
		if (lan == null)
			return;
		lan.set_container(this);
		lan.readCamberForm(this);
		if (_streams.isEmpty())
			lan.loadPageStreams();
	}

	public JLanForm getLanForm() {
		// Retries the load on each call while it fails, so this can still return null.
		if (_lanForm == null)
			loadLanForm();
		return _lanForm;
	}

	/**
	 * Releases the loaded form.
	 */
	public void clear() {
		// Releases the form before closing the file it was read from.
		if (_lanForm != null)
			_lanForm.clear();
		_lanForm = null;
		if (_lanyard != null)
			_lanyard.Close();
		_lanyard = null;
	}

	public int getPagesCount() {
		JLanForm lan = getLanForm();
		// 0 when no form can be loaded.
		return lan == null ? 0 : lan.getPageCountWithoutOpen();
	}

	public JLanPage getPage(int index) {
		JLanForm lan = getLanForm();
		if (lan == null)
			return null;
		lan.getPageCountWithoutOpen();
		return lan.getPageIndex(index);
	}

	public boolean allowsPrintBlank() {
		// Every entry allows blank printing.
		return true;
	}

	/**
	 * @return true while one of the user's libraries still holds this form
	 */
	public boolean isInTheLibrary() {
		// False when there is no main panel, user or library list; otherwise any form in any of
		// the user's libraries with the same GUID, ignoring case, counts as a match.
		MainPanel main = MainPanel.getInstance();
		if (main == null || main.currentUser == null || main.currentUser.libraries == null)
			return false;
		for (ClsLibraryDetail lib : main.currentUser.libraries) {
			for (ClsFormDetail form : lib._forms) {
				if (form._strGuId.equalsIgnoreCase(_strGuId))
					return true;
			}
		}
		return false;
	}
}
