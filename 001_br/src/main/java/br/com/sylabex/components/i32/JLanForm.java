/*
 * Represents one form that is stored as a directory named _name inside its parent JLanyard's
 * _formStorage. That directory holds numbered page subdirectories "1", "2", … plus "Featuring" and
 * "CamberForm" document streams. enumPages builds JLanPage objects from the page directories, and
 * loadPages loads their images and logos. loadFeaturing then reads the featuring reference names,
 * and LoadCFF parses the first of them into form info, jumps, per-page records and four datum
 * groups before running recalcAll(FIRST_INTIALIZE). recalcAll walks every page's virtual datums
 * and fields and runs calculation, tab-stop and display-condition scripts through vbInstance, with
 * m_recalcInProgress blocking re-entry. evaluateAll later checks required fields and validation
 * scripts.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.cff.CffFieldProperties;
import br.com.sylabex.components.cff.CffFormInfo;
import br.com.sylabex.components.cff.CffFormJump;
import br.com.sylabex.components.cff.CffFormPage;
import br.com.sylabex.components.cff.FieldPagePair;
import br.com.sylabex.components.cff.JumpRecGroup;
import br.com.sylabex.components.i32.dtx.DataGroup;
import br.com.sylabex.components.i32.dtx.DataSitePersistable;
import br.com.sylabex.components.script.ScriptEngine;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsCamberParser;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsData;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JOptionPane;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;

/**
 * Built as the record group for I32.CFF_FORMPAGE, and LoadCFF registers this object in its load
 * context, so page records in the CFF stream reach load() below.
 */
public class JLanForm extends RecordGroup implements IDataCollection,
		DataSitePersistable {

	/**
	 * Modes for recalcAll. Any nonzero value clears ScriptMap and each datum's recalc tree and
	 * maps scripts again, and FIRST_INTIALIZE also records a field/page pair on each datum.
	 * NOT_INITIALIZE (0) only recalculates.
	 */
	public static final int NOT_INITIALIZE = 0;
	public static final int FIRST_INTIALIZE = 1;
	public static final int RE_INTIALIZE = 2;
	// RecalcAll meta-directives
	public static final int RUN_CALCULATION = 1; // calculate datums with
													// Calculate=true
	public static final int RUN_INITIAL_CALCULATION = 2;
	/**
	 * These are bit flags, tested with & in RecalcDatum, so they can be combined: a field with
	 * both a conditional tab stop and a conditional display gets 4 | 8 = 12. RUN_CALCULATION and
	 * RUN_INITIAL_CALCULATION share the values 1 and 2 with FIRST_INTIALIZE and RE_INTIALIZE, but
	 * they are used in a separate parameter.
	 */
	public static final int RUN_TABCOND = 4; // calculate field tab conditions
	public static final int RUN_DISPLAYCOND = 8; // calculate field dispaly
													// conditions

	// / Form Forest
	DatumRecGroup m_pFormDatumRecGroup;
	/**
	 * Each datum group is filled by LoadCFF from the records carrying its CFF id. getDatum(int)
	 * searches the groups in the order form, app, virtual form, virtual app, and getData merges
	 * them in that same order.
	 */
	DatumRecGroup m_pAppDatumRecGroup;
	DatumRecGroup m_pVirtualFormDatumRecGroup;
	DatumRecGroup m_pVirtualAppDatumRecGroup;
	/**
	 * Filled when the jump records are read in LoadCFF, and exposed through getJumps.
	 */
	JumpRecGroup m_pJumps;

	/**
	 * Replaced by a new parser each time a CamberForm stream is read; loadLogos and
	 * readCamberForm(ClsFormDetail) take their values from it.
	 */
	public ClsCamberParser _camberParser = new ClsCamberParser();
	/**
	 * Built on the first getData call and returned unchanged on later calls.
	 */
	protected DataCollection CurrentData;
	/**
	 * Set by loadImagePages after the first load, so page images and logos are loaded only once.
	 */
	protected boolean isLoaded = false;
	// the form lanyard whose storage holds the entry representing this form
	protected JLanyard _parent;
	/**
	 * Null for a sub form. SetMatchDatum then routes datums through _subFormContainer to the main
	 * form.
	 */
	protected ClsFormDetail _container; // sub forms don't have a ClsFormDetail
										// they are referenced via
										// _subFormContainer
	public ClsFormDetail _subFormContainer;
	/**
	 * setModifiedFlag falls back to this document when _container is null.
	 */
	public ClsXmlDocument _mainDocument; // the document that holds this form
	/**
	 * Filled from the CFF_FORMINFO record through a SingleRecordGroup in LoadCFF.
	 */
	protected CffFormInfo cffForm; // the cff's representation of the form
	/**
	 * get_name returns _longName instead whenever that is non-null.
	 */
	protected String _name;
	protected String _longName;

	// each page of the form
	public ArrayList<JLanPage> _pageList;
	// references to all embedded streams of the current form lanyard
	public ArrayList<JReference> _refFeaturing;
	// data lock counter and recalculation guards, used to avoid recursive
	// recalculation
	protected int m_sDataLocked;
	/**
	 * Runs every calculation, condition, validation and significance script of this form through
	 * executeExpression, with the page number taken from the script info.
	 */
	public ScriptEngine vbInstance;
	/**
	 * True only while recalcAll runs; isScriptInProgress reports it, and dataChange skips
	 * recalculation while it is set.
	 */
	private boolean m_recalcInProgress;
	private boolean m_tabInProgress;

	/**
	 * Holds one script per datum, so a later put for the same datum replaces the earlier one. In
	 * CalculateField a display condition replaces a tab condition, and a calculation replaces
	 * both.
	 */
	protected HashMap<CffDataProperties, String> ScriptMap;
	/**
	 * Set true at the end of every recalcAll call with a nonzero mode.
	 */
	protected boolean m_scriptmaped = false;
	/**
	 * Set by evaluateValidationRule before it runs the script, and reset to null only when
	 * validation passes, so after a failure getErrorScriptInfo returns the failing script info.
	 */
	protected CScriptInfo _errorScriptInfo = null;
	public int _exportDataPageCount = 0;
	/**
	 * When true, LoadCFF reads the form but skips its initial recalcAll.
	 */
	public boolean _fromPrintBlank = false;
	/**
	 * Owner window of the validation message dialog in evaluateAll.
	 */
	public Frame _FrameOwner;

	/**
	 * Covers recalcAll; no shown code sets m_tabInProgress true.
	 */
	public boolean isScriptInProgress() {
		return m_recalcInProgress || m_tabInProgress;
	}

	/**
	 * Emptied by clear().
	 */
	public ArrayList<CffFieldProperties> m_FieldsMissing = new ArrayList<CffFieldProperties>();
	/**
	 * Set false by load() when a page record in the CFF has no matching JLanPage.
	 */
	public boolean _CFFLoaded = true;

	/**
	 * Prefers the long name and falls back to the short name only when _longName is null.
	 */
	public String get_name() {
		if (_longName != null)
			return _longName;
		return _name;
	}

	/**
	 * Only creates empty page and reference lists, the four datum groups tagged with their CFF
	 * ids, the jump group and the form info. Nothing is read from storage until enumPages,
	 * loadPages or loadFeaturing is called.
	 */
	public JLanForm(String name, String longName, JLanyard parent) {
		super(I32.CFF_FORMPAGE);
		vbInstance = new ScriptEngine(this);
		m_recalcInProgress = false;
		m_tabInProgress = false;
		ScriptMap = new HashMap<CffDataProperties, String>();
		m_sDataLocked = 0;
		_pageList = new ArrayList<JLanPage>();
		_refFeaturing = new ArrayList<JReference>();
		m_pFormDatumRecGroup = new DatumRecGroup(this, I32.CFF_FORMDATUM, null);
		m_pAppDatumRecGroup = new DatumRecGroup(this, I32.CFF_APPDATUM, null);
		m_pVirtualFormDatumRecGroup = new DatumRecGroup(this, I32.CFF_VIRTUALFORMDATUM,
				null);
		m_pVirtualAppDatumRecGroup = new DatumRecGroup(this, I32.CFF_VIRTUALAPPDATUM,
				null);
		m_pJumps = new JumpRecGroup(this);
		cffForm = new CffFormInfo(I32.CFF_FORMINFO);
		_parent = parent;
		_name = name;
		_longName = longName;
	}

	public JLanyard getParent() {
		return _parent;
	}

	/**
	 * Called by loadSubFormInfo on the sub form, so that its SetMatchDatum reaches the main form
	 * through _subFormContainer.
	 */
	private void setSubformParent(ClsFormDetail container) {
		_subFormContainer = container;
	}

	/**
	 * inits the form and does not require the form to be submitted from another
	 * Lanyard
	 * 
	 * @return
	 */
	protected boolean initialize() {
		// Performs no work and reports success.
		return true;

	}

	/**
	 * So we can list the pages of the form, before we actually create LanPages
	 * for them
	 * 
	 * @return
	 */
	protected boolean enumPages() {
		// Page directories are named by consecutive numbers starting at 1. The loop stops at the
		// first missing number, so with entries "1", "2" and "4" only pages 1 and 2 are listed.
		// Any other exception returns false but keeps the pages already added.
		try {
			DirectoryEntry dirEntry = (DirectoryEntry) _parent._formStorage
					.getEntry(_name);
			for (int iter = 1; true; iter++) {
				Entry entry;
				String strPage = "" + iter;
				try {
					entry = dirEntry.getEntry(strPage);
				} catch (FileNotFoundException ex) // bail when pages run out
				{
					break;
				}
				// A numbered entry that is not a directory is skipped but still uses up its
				// number, so page numbers always match the directory names.
				if (entry.isDirectoryEntry()) {
					DirectoryEntry tmpPage = (DirectoryEntry) entry;
					JLanPage page = new JLanPage(this, iter);
					_pageList.add(page);
					// The page's "Image" references are attached to it here and are loaded later
					// by JLanPage.load in loadImagePages.
					ArrayList<JReference> refList = _parent.getReferences(
							tmpPage, "Image");
					if (refList.size() > 0) {
						page.getReferenceList().addAll(refList);
					}
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public boolean loadPageStreams() {
		// Needs a ClsFormDetail to receive the streams, so it returns false for sub forms and
		// forms without a container.
		if (_container == null)
			return false;
		try {
			DirectoryEntry dirEntry = (DirectoryEntry) _parent._formStorage
					.getEntry(_name);
			for (int iter = 1; true; iter++) {
				Entry entry;
				String strPage = "" + iter;
				try {
					entry = dirEntry.getEntry(strPage);
				} catch (FileNotFoundException ex) // bail when pages run out
				{
					break;
				}
				if (entry.isDirectoryEntry()) {
					DirectoryEntry tmpPage = (DirectoryEntry) entry;
					// Only the first StrikeOut and the first Sticker reference of each page are
					// resolved, and each is handed to the container under the page's 1-based
					// number.
					ArrayList<JReference> refs = getParent().getReferences(
							tmpPage, "StrikeOut");
					if (refs != null && refs.size() > 0)
						_container.setPageStrikeoutStream(iter, refs.get(0)
								.resolveEmbedded());
					refs = getParent().getReferences(tmpPage, "Sticker");
					if (refs != null && refs.size() > 0)
						_container.setPageStickersStream(iter, refs.get(0)
								.resolveEmbedded());
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	public void loadFeaturing() {
		// Runs only while no reference has been loaded, so repeated calls after a successful load
		// do nothing until clear() empties the list.
		if (_refFeaturing.size() > 0) // TODO and if there are actually no
										// references in this list?
			return;
		try {
			DirectoryEntry dirEntry = (DirectoryEntry) _parent._formStorage
					.getEntry(_name);
			if (dirEntry != null) {
				DocumentEntry docFeaturing = (DocumentEntry) dirEntry
						.getEntry("Featuring");
				DocumentInputStream docStream = new DocumentInputStream(
						docFeaturing);
				// The whole stream is buffered at once, with the buffer sized by available().
				byte[] bufDescr = new byte[docStream.available()];
				docStream.read(bufDescr);
				docStream.close();
				ByteBuffer stream = ByteBuffer.wrap(bufDescr);
				byte[] target = new byte[4];
				ByteBuffer bfTarget = ByteBuffer.wrap(target);
				bfTarget.order(ByteOrder.LITTLE_ENDIAN);
				// Each record is a 2-byte little-endian length followed by that many bytes of
				// reference name. The loop ends when RWScramble returns false for the length. For
				// example, if the first two bytes of bfTarget hold 5 and 0, getShort yields len 5
				// and the next 5 bytes become one JReference.
				while (_parent.RWScramble(false, bfTarget, 2, stream)) {
					// Resets the position to 0 so that getShort reads the two bytes just filled,
					// whatever position RWScramble left behind.
					bfTarget.rewind();
					short len = bfTarget.getShort();
					ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
					_parent.RWScramble(false, bb, len, stream);
					// The name bytes are decoded with the platform default charset.
					_refFeaturing.add(new JReference(new String(bb.array()),
							_parent));
				}
				// LoadCFF runs only after the references are read, because it parses
				// _refFeaturing.get(0).
				LoadCFF();
			}
		} catch (FileNotFoundException ex) {
			// a missing featuring stream must not stop the user from seeing
			// the form
		} catch (IOException e) {
			// TODO what to do here?
			e.printStackTrace();
		}
	}

	/**
	 * Loads the Camber form stream of the given form entry
	 */
	public void readCamberForm(DirectoryEntry formEntry) {
		// The CamberForm stream is taken from formEntry, while dirEntry only guards against a
		// missing form directory. Every exception is swallowed, so when the stream or its first
		// reference is missing, _camberParser keeps its previous value or stays an empty new
		// parser.
		try {
			DirectoryEntry dirEntry = (DirectoryEntry) _parent._formStorage
					.getEntry(_name);
			if (dirEntry != null) {
				DocumentEntry docScriptingAndProperties = (DocumentEntry) formEntry
						.getEntry("CamberForm");
				DocumentInputStream scriptStream = new DocumentInputStream(
						docScriptingAndProperties);
				byte[] scriptBuffer = new byte[scriptStream.available()];
				scriptStream.read(scriptBuffer);
				scriptStream.close();
				ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);
				byte[] target = new byte[4];
				ByteBuffer bfTarget = ByteBuffer.wrap(target);
				bfTarget.order(ByteOrder.LITTLE_ENDIAN);
				ArrayList<JReference> references = new ArrayList<JReference>();
				while (_parent.RWScramble(false, bfTarget, 2, stream)) {
					bfTarget.rewind();
					short len = bfTarget.getShort();
					ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
					_parent.RWScramble(false, bb, len, stream);
					references.add(new JReference(new String(bb.array()),
							_parent));
				}
				_camberParser = new ClsCamberParser();
				// Only the first reference in the CamberForm stream is parsed.
				_camberParser.parseByte(references.get(0).resolveEmbedded());
			}
		} catch (Exception ex) {
			// ignored
		}
	}

	/**
	 * To read formDetail propertyes from camberForm
	 */
	public void readCamberForm(ClsFormDetail formDetail) {
		// Parses the same CamberForm stream as the other overload and then copies the parser's
		// title, number, category, library, id, logos, visibility, version and type into
		// formDetail. Any exception leaves the fields that were not yet copied unchanged.
		try {
			DirectoryEntry dirEntry = (DirectoryEntry) _parent._formStorage
					.getEntry(_name);
			if (dirEntry != null) {
				DocumentEntry docScriptingAndProperties = (DocumentEntry) dirEntry
						.getEntry("CamberForm");
				DocumentInputStream scriptStream = new DocumentInputStream(
						docScriptingAndProperties);
				byte[] scriptBuffer = new byte[scriptStream.available()];
				scriptStream.read(scriptBuffer);
				scriptStream.close();
				ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);
				byte[] target = new byte[4];
				ByteBuffer bfTarget = ByteBuffer.wrap(target);
				bfTarget.order(ByteOrder.LITTLE_ENDIAN);
				ArrayList<JReference> references = new ArrayList<JReference>();
				while (_parent.RWScramble(false, bfTarget, 2, stream)) {
					bfTarget.rewind();
					short len = bfTarget.getShort();
					ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
					_parent.RWScramble(false, bb, len, stream);
					references.add(new JReference(new String(bb.array()),
							_parent));
				}
				_camberParser = new ClsCamberParser();
				_camberParser.parseByte(references.get(0).resolveEmbedded());
				formDetail._strName = _camberParser._title;
				formDetail._strNumber = _camberParser._formNumber;
				formDetail._strCategory = _camberParser._category;
				formDetail._strLibraryName = _camberParser._libraryName;
				// The library version is written as major.minor, so major 3 and minor 1 give
				// "3.1".
				formDetail._strLibraryVersion = String
						.valueOf(_camberParser._libraryVersion.getMajor())
						+ "."
						+ String.valueOf(_camberParser._libraryVersion
								.getMinor());
				String tmpGuid = _camberParser._formId;
				// Wraps the form id in braces when they are missing: "ABC" becomes "{ABC}", and
				// "{ABC}" stays as it is.
				if (!tmpGuid.startsWith("{"))
					tmpGuid = "{" + tmpGuid;
				if (!tmpGuid.endsWith("}"))
					tmpGuid = tmpGuid + "}";
				formDetail._strGuId = tmpGuid;
				formDetail._strLogos = _camberParser._logos;
				formDetail._isVisible = _camberParser._formVisible;
				// The form version always gets ".0" appended, so 7 becomes "7.0".
				formDetail._strVersion = String
						.valueOf(_camberParser._formVersion)
						+ ".0";
				formDetail._FormType = _camberParser._formType;
			}
		} catch (Exception ex) {
			// ignored
		}
	}

	/**
	 * Loads the image pages and, if requested, the featuring streams of the
	 * form
	 */
	public void loadPages(boolean isLoadingFeaturing) {
		// Images and logos load first. Featuring, which also runs LoadCFF and the first recalcAll,
		// loads only when requested and not yet loaded.
		loadImagePages();
		if (_refFeaturing.size() == 0 && isLoadingFeaturing)
			loadFeaturing();
	}

	public boolean isPagesLoaded() {
		return isLoaded;
	}

	/**
	 * Returns true only on the call that performs the load; later calls return false without
	 * reloading.
	 */
	public boolean loadImagePages() {
		if (isLoaded == false) {
			for (JLanPage page : _pageList) {
				page.load();
			}
			loadLogos();
			isLoaded = true;
			return true;
		}
		return false;
	}

	/**
	 * Adds JLanPage as addendum of given page
	 * 
	 * @param addendum
	 */
	public void newAddendumPage(JLanPage addendum) {
		// The new page is numbered after the current last page and shares the addendum's _refSet
		// instead of loading it again. It is added to the list before initFields copies the field
		// setup from the given page, and then it is flagged as an addendum.
		JLanPage lanPage = new JLanPage(this, _pageList.size() + 1);
		lanPage._refSet = addendum._refSet;// copiamos a referencia para a
											// mesma, nao fazer um outro load e
											// jogar memoria fora
		lanPage.load();
		_pageList.add(lanPage);
		lanPage.initFields(addendum);
		lanPage.setAddendum(true);
	}

	/**
	 * Removes addendum page form the pages array list
	 * 
	 * @param pageIndex
	 */
	public void removeAddendumPage(int pageIndex) {
		// pageIndex is a 0-based list index. Every later page is renumbered down by one: removing
		// index 1 of four pages decrements the pages that were numbered 3 and 4.
		_pageList.remove(pageIndex);
		while (pageIndex < _pageList.size())
			_pageList.get(pageIndex++).decrementPageNumber();
	}

	public void loadLogos() {
		// pos counts only the logo files that exist, so for logos "A,B" with no A file, B goes to
		// the first page. When there are more logo files than pages, _pageList.get throws, and the
		// inner catch prints the error.
		DirectoryEntry dirEntry = null;
		int pos = 0;
		try {
			dirEntry = (DirectoryEntry) _parent._formStorage.getEntry(_name);
			// Reads CamberForm again so that _camberParser._logos reflects this form before the
			// logo list is split.
			readCamberForm(dirEntry);
			if (_camberParser != null && _camberParser._logos != null
					&& _camberParser._logos.length() > 0) {
				String[] logosPaths = _camberParser._logos.split(",");
				if (logosPaths != null && logosPaths.length > 0)
					for (String logoFile : logosPaths) {
						// Each comma-separated logo name is looked up as name + ".cus" in
						// MainPanel._strLogoPath.
						String filePath = MainPanel._strLogoPath
								+ java.io.File.separator + logoFile + ".cus";
						File filename = new File(filePath);
						if (filename.exists()) {
							FileInputStream fileStream = null;
							try {
								fileStream = new FileInputStream(filename);
								byte[] bufDescr = new byte[fileStream
										.available()];
								fileStream.read(bufDescr);
								JSource source = new JSource(bufDescr);
								_pageList.get(pos++).LoadCdd(source);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fileStream != null)
									try {
										fileStream.close();
									} catch (IOException e) {
									}
							}
						}
					}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public ClsFormDetail get_container() {
		return _container;
	}

	public void set_container(ClsFormDetail _container) {
		this._container = _container;
	}

	/**
	 * Loads information about the form, plus datum info for each page
	 */
	protected void LoadCFF() {
		// Parses the first featuring reference as a CFF source opened with CFFSIG and hands each
		// record to the group registered for its id. Groups are registered before reading, and
		// load() adds each page and its datum group while reading, so the records that follow
		// reach them.
		if (_refFeaturing.size() > 0) // TODO and if there are actually no
										// references in this list?

		{
			byte[] uffBytes = _refFeaturing.get(0).resolveEmbedded();
			if (uffBytes != null) {
				JSource source = new JSource(uffBytes);
				source.Open(I32.CFFSIG);
				if (source != null) {
					LoadContext context = new LoadContext(source, null, 0, 0);
					context.addGroup(new SingleRecordGroup(cffForm,
							I32.CFF_FORMINFO));
					context.addGroup(m_pJumps);

					context.addGroup(this);

					context.addGroup(m_pFormDatumRecGroup);
					context.addGroup(m_pAppDatumRecGroup);
					context.addGroup(m_pVirtualFormDatumRecGroup);
					context.addGroup(m_pVirtualAppDatumRecGroup);
					RecordHeader head = new RecordHeader();
					// Reading ends at a record header with id 0.
					do {
						context.ReadRecord(head);
						if (head.id != 0) {
							RecordGroup currentgroup = context
									.queryUnloadedGroup(head.id);
							// When no group is returned for an id, its payload is skipped by size
							// times count bytes; a header with size 12 and count 3 advances the
							// source by 36 bytes.
							if (currentgroup != null) {
								currentgroup.load(context, head.count,
										head.size);
								// Marks the group as processed after it has consumed its records.
								currentgroup.isProcessed = true;
							} else {
								source.position(source.position() + head.size
										* head.count);
							}
						}
					} while (head.id != 0);
					// Performs the first full mapping and calculation, which records field/page
					// pairs and fills ScriptMap.
					if (!_fromPrintBlank)
						recalcAll(FIRST_INTIALIZE);
				}
			}
		}
	}

	@Override
	public short load(LoadContext context, short count, short size) {
		// Handles count page records. Record i is loaded into the CffFormPage of _pageList index i
		// and numbered i + 1. The page and its datum group are then registered so that their own
		// records, which come later, reach them.
		for (int i = 0; i < count; i++) {
			CffFormPage pPage = null;
			pPage = getNewCffPage(i);
			if (pPage != null) {
				pPage.load(context);
				pPage.pageNumber = i + 1;
				context.addGroup(pPage);
				pPage.isProcessed = false;
				context.addGroup(pPage.m_pDatumRecGroup);
				pPage.m_pDatumRecGroup.isProcessed = false;
			} else
				this._CFFLoaded = false;
		}
		return 1; // to indicate the group wants re-read
	}

	protected CffFormPage getNewCffPage(int i) {
		// Reuses the page's existing CffFormPage. An index past the page list is caught and
		// logged, and null is returned.
		try {
			JLanPage page = _pageList.get(i);
			if (page.m_cffPage == null)
				page.m_cffPage = new CffFormPage(this, page);
			return page.m_cffPage;
		} catch (Exception ex) {
			System.out.println("Form : " + _longName + "\nError load page: "
					+ String.valueOf(i));
		}
		return null;
	}

	public short getID() {
		return 0; // no record group associated to this at this time
	}

	/*
	 * Loads the sub form linked to the given datum
	 */
	public void loadSubFormInfo(CffDataProperties pDatum) {
		// An empty sub form name means no sub form, so the method returns at once.
		if (pDatum != null && pDatum.m_SubForm != null
				&& pDatum.m_SubForm.length() == 0)
			return;
		if (_container != null && _container.getDocument() != null) {
			try {
				// The sub form is looked up by name in the container's document. It receives this
				// form's container, so its datums can be linked here, and is fully loaded,
				// including its CFF, by loadPages(true).
				JLanForm lan = _container.getDocument().getSubFormsLan(
						pDatum.m_SubForm);
				if (lan != null) {
					lan.setSubformParent(_container);
					lan.loadPages(true); // load cff
				}
			} catch (RemoteCallFailure ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * gets virtual datums
	 * 
	 * @return
	 */
	public DataCollection getVirtualFormDatums() {
		return m_pVirtualFormDatumRecGroup.m_datums;
	}

	/**
	 * gets application virtual datums
	 * 
	 * @return
	 */
	public DataCollection getVirtualAppDatums() {
		return m_pVirtualAppDatumRecGroup.m_datums;
	}

	/**
	 * variable received with Datum ID
	 */
	public boolean SetMatchDatum(CffDataProperties datum, JLanPage parentPage) {
		// A form with a container links the datum directly. A sub form passes it to the main
		// form's linkSubFormDatum, which stores it and links it to the main container.
		if (_container == null) {
			assert (_subFormContainer != null);
			_subFormContainer.getLanForm().linkSubFormDatum(datum, parentPage);
		} else
			_container.linkDatum(datum, parentPage);

		// Scope 1 is page scope and links only the fields of parentPage. Every other scope links
		// matching fields on all pages. The method always returns true.
		if (datum.getScope() == 1) {
			if (parentPage != null)
				parentPage.linkFieldsToDatum(datum);
			else
				System.out.println("Datum :" + datum.m_sDataId
						+ " is page scope and page is null");
		} else {
			for (JLanPage page : _pageList)
				page.linkFieldsToDatum(datum);
		}

		return true;
	}

	protected void linkSubFormDatum(CffDataProperties datum,
			JLanPage parentPage) {
		// Scope 0 datums join the form group and scope 2 datums the app group. Page-scope and
		// other datums are not stored here but are still linked to the container.
		switch (datum.getScope()) {
		case 0:
			m_pFormDatumRecGroup.m_datums.add(datum);
			break;
		case 2:
			m_pAppDatumRecGroup.m_datums.add(datum);
			break;
		default:
			break;
		}
		_container.linkDatum(datum, parentPage);
	}

	/**
	 * action field object calculations to be completed
	 * 
	 * @param eInitialize
	 * @return
	 */
	public boolean recalcAll(int eInitialize) {
		// Always finishes every page even after a failure and reports false if any step failed.
		// Because both virtual groups are processed once per page, each calculated virtual datum
		// runs once for every page: three times on a three-page form, each time with that page's
		// CffFormPage.
		boolean sucess = true;

		// A nested call, made for example from a datum change raised by a script, returns success
		// at once without recalculating.
		if (m_recalcInProgress) {
			return true;
		}
		m_recalcInProgress = true;
		// begin at the first page of the form
		if (0 != eInitialize) // no ClearRecalcTree for RUN_CALCULATION
		{
			if (ScriptMap.size() > 0) {
				ScriptMap.clear();
			}
		}
		// For each page, the virtual form datums run first, then the virtual app datums, and then
		// that page's fields in list order.
		for (JLanPage oPage : _pageList) {
			if (m_pVirtualFormDatumRecGroup != null) {
				if (!MapCalculateVirtualDatumGroup(
						m_pVirtualFormDatumRecGroup, oPage, eInitialize)) {
					sucess = false;
				}
			}
			if (m_pVirtualAppDatumRecGroup != null) {
				if (!MapCalculateVirtualDatumGroup(m_pVirtualAppDatumRecGroup,
						oPage, eInitialize)) {
					sucess = false;
				}
			}

			ArrayList<FieldObject> fieldList = oPage.getFieldObjects();
			for (FieldObject field : fieldList) {
				if (!CalculateField(field, oPage, eInitialize)) {
					sucess = false;
				}
			}
		} // pages
		m_recalcInProgress = false;
		if (0 != eInitialize) // no cleaning expressions if doing
								// RUN_CALCULATION
		{
			m_scriptmaped = true;
		}
		return sucess;
	}

	protected boolean MapCalculateVirtualDatumGroup(DatumRecGroup pDataGroup,
			JLanPage pPage, int eInitialize) {
		// Mapping happens only in a nonzero mode. Either branch below runs RecalcDatum with
		// RUN_CALCULATION, so every calculated virtual datum is recalculated in every mode. This
		// method always returns true.
		for (CffDataProperties oDatum : pDataGroup.m_datums.values()) {

			if (0 != eInitialize) {
				MapVirtualDatum(oDatum, pPage, eInitialize);
			}
			if (oDatum.Calculated()
					&& (eInitialize == (RUN_TABCOND | RUN_DISPLAYCOND))) {
				RecalcDatum(null, oDatum, pPage.m_cffPage, RUN_CALCULATION);
			} else if (oDatum.Calculated()) {
				RecalcDatum(null, oDatum, pPage.m_cffPage, RUN_CALCULATION);
			}
		}
		return true;
	}

	protected boolean CalculateField(FieldObject field, JLanPage oPage,
			int eInitialize) {
		// An empty datum sets ignoreTabStop, so an empty calculated field is recalculated even
		// when it is editable.
		boolean ignoreTabStop = false;
		CffDataProperties oDatum = field.getDatum();
		if (oDatum != null) {
			ignoreTabStop = oDatum.isEmpty();
		}
		return CalculateField(field, oPage, eInitialize, ignoreTabStop);
	}

	protected boolean CalculateField(FieldObject field, JLanPage oPage,
			int eInitialize, boolean ignoreTabStop) {
		// Returns false when the field has no datum or no properties, and recalcAll then reports
		// failure.
		boolean success = true;
		CffDataProperties oDatum = field.getDatum();
		CffFieldProperties oField = field.getProperties();
		if (oDatum != null && oField != null) {
			// diretives for this current form
			if (0 != eInitialize) // no mapping or expr filling when doing
									// RUN_CALCULATION
			{
				// Clears the datum's recalc tree and maps its scripts again. FIRST_INTIALIZE also
				// adds this field and page to the datum's FieldPageMap, so repeated first
				// initializations would add more pairs.
				oDatum.ClearRecalcTree(true);
				if (eInitialize == FIRST_INTIALIZE) {
					oDatum.FieldPageMap.add(new FieldPagePair(oField, oPage
							.getcffPage()));
				}

				if ((oField.m_TabCondition.getCode().length()) > 0) {
					ScriptMap.put(oDatum, oField.m_TabCondition.getCode());
				}
				if ((oField.m_DispCondition.getCode().length()) > 0) {
					ScriptMap.put(oDatum, oField.m_DispCondition.getCode());
				}
			}
			// "recalculatable" if is a calculation, or if the tabstop or
			// display conditions are dynamic
			int flags = GetConditionalFieldFlags(oField);
			// Dynamic tab or display conditions are evaluated first, before any calculation below
			// can change the datum.
			if (flags > 0) {
				success = RecalcDatum(oField, oDatum, oPage.getcffPage(),
						flags);
			}
			if (oDatum.Calculated()) {
				if (0 != eInitialize) {
					ScriptMap.put(oDatum, oDatum.m_Calculation.getCode());
				}
				// A calculated value is pushed into the datum only when the field cannot take
				// focus, is a compound datum, or is empty. For example, a field with a conditional
				// tab stop (4) during FIRST_INTIALIZE is called again with 4 | 2 = 6, which
				// recalculates the value and evaluates the tab condition again.
				boolean editable = field.getProperties().GetTabCond();
				boolean compound = oDatum.m_sEditOptions.editExtensions() == CffDataProperties.CFF_EE_COMPOUND_DATUM;
				// recalc if it was not editable.
				// the idea is to avoid having to manually click on the field
				// to force this recalc
				if (!editable || compound || ignoreTabStop) {
					flags |= ((0 != eInitialize) ? RUN_INITIAL_CALCULATION
							: RUN_CALCULATION);
					if (!RecalcDatum(oField, oDatum, oPage.m_cffPage, flags)) {
						success = false;
					}
				}
			}
			return success;
		}
		return false;
	}

	// returns the RUN_TABCOND / RUN_DISPLAYCOND flags of a field with dynamic
	// conditions; fixed conditions are applied directly to the field

	int GetConditionalFieldFlags(CffFieldProperties pField) {
		int flags = 0;
		// A conditional tab stop is left to RecalcDatum. A fixed one is applied now: CFF_TS_ALWAYS
		// sets the tab condition true, and any other fixed value sets it false. Tab stops that
		// follow the previous field or occurrence are left untouched.
		if (pField.m_sTabStop == CffFieldProperties.CFF_TS_CONDITIONAL) {
			flags |= RUN_TABCOND;
		}
		// Otherwise the tabstop's control state does not change at runtime.
		// However, the control is either being created enabled or disabled,
		// depending on the value.
		else if (pField.m_sTabStop != CffFieldProperties.CFF_TS_PREVFIELD && pField.m_sTabStop != CffFieldProperties.CFF_TS_PREVOCCUR) {
			pField.SetTabCond(pField.m_sTabStop == CffFieldProperties.CFF_TS_ALWAYS);
		}
		// A conditional display is left to RecalcDatum. Otherwise the display condition is set
		// true only for CFF_DO_ALWAYS. The returned flags are 0 when both conditions are fixed.
		if (pField.m_sDisplay == CffFieldProperties.CFF_DO_CONDITIONAL) {

			flags |= RUN_DISPLAYCOND;
		}
		// Otherwise the display's control state does not change at runtime.
		// However, the control is either being created enabled or disabled,
		// depending on the value.
		else {
			pField.SetDisplayCond(pField.m_sDisplay == CffFieldProperties.CFF_DO_ALWAYS);
		}
		return flags;
	}

	void MapVirtualDatum(CffDataProperties oDatum, JLanPage oPage,
			int eInitialize) {
		// A virtual datum has no field, so its FieldPagePair records only the page.
		oDatum.ClearRecalcTree(true);
		if (eInitialize == FIRST_INTIALIZE) {
			oDatum.FieldPageMap.add(new FieldPagePair(null, oPage.m_cffPage));
		}
		if (oDatum.Calculated()) {
			ScriptMap.put(oDatum, oDatum.m_Calculation.getCode());
		}
	}

	boolean RecalcDatum(CffFieldProperties oField, CffDataProperties oDatum,
			CffFormPage oPage, int flags) {
		// A failed or empty calculation clears the datum to "" instead of failing. A failed tab
		// condition leaves the tab state unchanged, and a failed display condition shows the
		// field. Only setValue can make this return false, and a later tab or display block
		// reassigns success.
		boolean success = true;
		boolean needUpdate = false;
		if ((flags & (RUN_CALCULATION | RUN_INITIAL_CALCULATION)) != 0) {
			Variant varResult = new Variant();
			CScriptInfo scriptInfo = new CScriptInfo();
			scriptInfo.m_pRdDatum = oDatum;
			scriptInfo.m_Ignore = false;
			scriptInfo.m_pRdField = oField;
			scriptInfo.m_pScript = oDatum.m_Calculation;
			// Every script kind runs with the page the datum's data is bound to, not necessarily
			// the page being walked by recalcAll.
			scriptInfo.currentPage = oDatum.getData()._intPage; // Page que o
																// script foi
																// vinculado
			success = RunScript(varResult, scriptInfo);
			if (success && (varResult.getValue() != null)) {
				success = oDatum.setValue(varResult);
			} else {
				oDatum.setValue("");
				success = true;
			}
		}

		if ((flags & RUN_TABCOND) != 0) {
			Variant varResult = new Variant();
			CScriptInfo scriptInfo = new CScriptInfo();
			scriptInfo.m_pRdDatum = oDatum;
			scriptInfo.m_Ignore = false;
			scriptInfo.m_pRdField = oField;
			scriptInfo.m_pScript = oField.m_TabCondition;
			scriptInfo.currentPage = oDatum.getData()._intPage; // Page que o
																// script foi
																// vinculado
			success = RunScript(varResult, scriptInfo);
			if (success && (varResult.getValue() != null)) {
				oField.SetTabCond(varResult.bVal());
			} else
				success = true;
		}

		if ((flags & RUN_DISPLAYCOND) != 0) {
			Variant varResult = new Variant();
			CScriptInfo scriptInfo = new CScriptInfo();
			scriptInfo.m_pRdDatum = oDatum;
			scriptInfo.m_Ignore = false;
			scriptInfo.m_pRdField = oField;
			scriptInfo.m_pScript = oField.m_DispCondition;
			scriptInfo.currentPage = oDatum.getData()._intPage; // Page que o
																// script foi
																// vinculado
			success = RunScript(varResult, scriptInfo);
			if (success && (varResult.getValue() != null)) {
				oField.SetDisplayCond(varResult.bVal());
				needUpdate = true;
			} else {
				oField.SetDisplayCond(true);
				success = true;
			}
		}
		// Only a display result that was actually computed asks the field's Rainier control to
		// refresh its conditions.
		if (needUpdate) {
			oField.getRainierField().updateConditions();
		}
		return success;
	}

	public boolean RunScript(Variant pVarResult, CScriptInfo pScriptInfo) {
		// A script with empty code succeeds and leaves the result untouched.
		boolean success = true;
		boolean isReturnValue = false;
		// It is ok for the script to run zero-length calculation (just clears
		// value).

		if (pScriptInfo.m_pScript.getCode().length() == 0)
			return true;

		// When ScriptType 1 has a missing constant result, the result is set to null and the
		// expression still runs, but its value is discarded. Every other script stores the
		// returned string.
		if (pScriptInfo.m_pScript.ScriptType == 1) {
			if (pScriptInfo.m_pScript.isMissingResult()) // missing constant
															// result
			{
				pVarResult.setValue(null);
				isReturnValue = false;
			} else
				isReturnValue = true;

		} else
			isReturnValue = true;
		// run expression
		try {
			String retValue = vbInstance.executeExpression(
					pScriptInfo.m_pScript.getCode(), pScriptInfo.currentPage);
			if (isReturnValue)
				pVarResult.setValue(retValue);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Sets the current document, of which the form is associated, as modified
	 */
	public void setModifiedFlag() {
		// A sub form without a container uses _mainDocument. The first modification under an
		// active timer starts auto save, and later calls do nothing more.
		ClsXmlDocument doc = null;
		if (get_container() == null)
			doc = _mainDocument;
		else
			doc = get_container().getDocument();
		if (doc != null) {
			doc.setModified(true);
			MainPanel parent = doc.getParent();
			if (parent != null && parent.isTimerActive()) {
				if (!parent.isAutoSaveInitialized())
					parent.initializeAutoSave();
			}
		}
	}

	public void clear() {
		// No need to listen to datums anymore
		if (_container != null) {
			for (CffDataProperties oDatum : m_pAppDatumRecGroup.m_datums
					.values()) {
				_container.unlinkDatum(oDatum);
			}
			for (CffDataProperties oDatum : m_pFormDatumRecGroup.m_datums
					.values()) {
				_container.unlinkDatum(oDatum);
			}
			for (CffDataProperties oDatum : m_pVirtualFormDatumRecGroup.m_datums
					.values()) {
				_container.unlinkDatum(oDatum);
			}
			for (CffDataProperties oDatum : m_pVirtualAppDatumRecGroup.m_datums
					.values()) {
				_container.unlinkDatum(oDatum);
			}
		}

		// DataCollections are only clearing the lists
		// we need to actually clear the datums!
		m_pFormDatumRecGroup.clear();
		m_pAppDatumRecGroup.clear();
		m_pVirtualFormDatumRecGroup.clear();
		m_pVirtualAppDatumRecGroup.clear();
		m_pJumps.clear();

		// Just to be sure all pointer are not be using!
		_container = null;
		_pageList.clear();
		_refFeaturing.clear();
		Group.clear();
		m_FieldsMissing.clear();
	}

	public void unloadImage() {
		// Only empties the page list; isLoaded is not reset.
		_pageList.clear();
	}

	public int getPageCountWithoutOpen() {
		// Enumerates the pages from storage on demand without loading images. A form whose
		// enumeration finds nothing is enumerated again on every call.
		if (_pageList.size() == 0)
			enumPages();
		return _pageList.size();
	}

	public ArrayList<JLanPage> getPages() {
		return _pageList;
	}

	public JLanPage getPageIndex(int index) {
		// The index is 0-based, and the method returns null for an index at or past the page
		// count.
		JLanPage page = null;
		if (_pageList.size() > 0 && index < _pageList.size())
			page = _pageList.get(index);
		return page;
	}

	/**
	 * Not implemented
	 * 
	 * @param IDatum
	 *            datum
	 * @return boolean if the datum was inserted or not
	 */
	@Override
	public boolean addDatum(String varName, IDatum datum) {
		// Always returns false, so no datum is ever added through this interface.
		return false;

	}

	/**
	 * get a particular datum by ID
	 * 
	 * @param varName
	 * @param page
	 * @return
	 */
	@Override
	public IDatum getDatum(String varName, int page) {
		// The first character of varName is dropped and the rest is parsed as the data id, so
		// "V42" gives id 42. The lookup goes through _container for that id and page.
		int ID = Integer.parseInt(varName.substring(1));
		ClsData datum = _container.getData(ID, page);
		return datum;
	}

	@Override
	public CffDataProperties getDatum(int dataId) {
		// The first group that holds the id wins, in the order form, app, virtual form, virtual
		// app, and null is returned when none does.
		CffDataProperties datum = m_pFormDatumRecGroup.m_datums.get(dataId);
		if (datum != null)
			return datum;
		datum = m_pAppDatumRecGroup.m_datums.get(dataId);
		if (datum != null)
			return datum;
		datum = m_pVirtualFormDatumRecGroup.m_datums.get(dataId);
		if (datum != null)
			return datum;
		return m_pVirtualAppDatumRecGroup.m_datums.get(dataId);
	}

	public ArrayList<CffFormJump> getJumps() {
		return m_pJumps.jumps;
	}

	boolean dataChange(CffDataProperties oDatum, JLanPage oPage) {
		// Every change marks the document modified. Recalculation is skipped while a script runs
		// or while m_sDataLocked is above zero; otherwise the whole form is recalculated with
		// NOT_INITIALIZE, so nothing is mapped again.
		setModifiedFlag();
		if (!isScriptInProgress()) {
			if (m_sDataLocked > 0)
				return true;

			// If an autocalc is in progress, then autocalc of other datums will
			// occur in main recalc anyway
			// Typing into compound text field while blocking autocalc will also
			// have no effect on this
			if (oDatum.Calculated() && !oDatum.m_bHasTabStopField) {
			}

			return recalcAll(NOT_INITIALIZE);
		}
		return true;
	}

	/**
	 * @param usedFontNames
	 *            receives the face names of the fonts used in all the pages
	 */
	public void getUsedFontNames(ArrayList<String> usedFontNames) {
		// TODO if fonts names are wrong that can explain why some field fonts
		// are broken for printing
		ArrayList<RainierObject> currentlist;
		// Appends each face name used by a font object on any layer of any page, unless an equal
		// name, compared case-sensitively, is already in usedFontNames. Names the caller already
		// put in the list are kept, and duplicates are not added.
		boolean found;
		for (JLanPage page : _pageList) {
			for (RainierImageLayer layer : page.imageLayers) {
				currentlist = layer.GetObjects(I32.gFont);
				for (RainierObject rainierFont : currentlist) {
					found = false;
					for (String fName : usedFontNames) {
						if (((GFont) rainierFont).getFaceName().equals(fName)) {
							found = true;
							break;
						}
					}
					if (!found) {
						usedFontNames.add(((GFont) rainierFont).getFaceName());
					}
				}
			}
		}
	}

	@Override
	public short getDTXVersion() {
		// Returns 0 and fills nothing.
		return 0;
	}

	@Override
	public short getDataGroups(DataGroup datagroup) {
		return 0;
	}

	@Override
	public DataCollection getData() {
		// Merges the four datum groups into one collection on the first call only.
		if (CurrentData == null) {
			CurrentData = new DataCollection();
			CurrentData.putAll(m_pFormDatumRecGroup.m_datums);
			CurrentData.putAll(m_pAppDatumRecGroup.m_datums);
			CurrentData.putAll(m_pVirtualFormDatumRecGroup.m_datums);
			CurrentData.putAll(m_pVirtualAppDatumRecGroup.m_datums);
		}
		return CurrentData;
	}

	@Override
	public DataCollection ResolveDataGroup(DataGroup currentgroup) {
		DataCollection currentdata = null;
		// DataScope 1 resolves to the whole form's data. DataScope 2 resolves to the datums of the
		// page with the 1-based DataScopeID, so an id of 3 reads page index 2. Any other scope, or
		// a missing page, gives null.
		if (currentgroup.DataScope == 1)
			currentdata = this.getData();
		else if (currentgroup.DataScope == 2) {
			JLanPage currentpage = this
					.getPageIndex(currentgroup.DataScopeID - 1);
			if (currentpage != null) {
				currentdata = currentpage.getDatums();
			}
		}
		return currentdata;
	}

	/**
	 * create an error window if fails or not
	 * 
	 * @return
	 */
	public boolean evaluateAll() {
		// Stops at the first failure. A required field that is not filled in returns false without
		// a message, while a failed validation shows the datum's m_ValidationMsg in a dialog.
		// Fields without a datum are logged and skipped.
		for (JLanPage page : _pageList) {
			ArrayList<FieldObject> fields = page.getFieldObjects();
			for (FieldObject oField : fields) {
				CffDataProperties oDatum = oField.getDatum();
				if (oDatum != null) {
					if (!isFilledIn(oField) && isRequired(oField)) {
						return false;
					}
					if (!evaluateValidationRule(oField)) {
						JOptionPane.showMessageDialog(_FrameOwner,
								oDatum.m_ValidationMsg);
						return false;
					}
				} else
					System.err.println(Resources.global
							.getString("NO_DATUM_FOR_FIELD")
							+ oField.getDataId());
			}// fields
		}// pages
		return true;
	}

	private boolean isFilledIn(FieldObject field) {
		// A field outside any mutex group counts as filled when its value is not empty. A field in
		// a group counts as filled when any field on the same image in the same group has a true
		// boolean value.
		if (field.getDatum() != null
				&& field.getDatum().m_MutexGroup.length() == 0)
			return field.getValue().length() > 0;
		else if (field.getImage() != null) {
			for (FieldObject oField : field.getImage().getFieldObjects()) {
				if (oField.getDatum() != null
						&& oField.getDatum().m_MutexGroup
								.equals(field.getDatum().m_MutexGroup)
						&& oField.getDatum().getBool())
					return true;
			}
		}
		return false;
	}

	private boolean isRequired(FieldObject field) {
		if (field.getDatum() != null) {
			// Significance 0 means optional, 1 means required, and 2 lets the significance script
			// decide. Any other value is treated as optional.
			switch (field.getDatum().m_sSignificance) {
			case 0:
				return false;
			case 1:
				return true;
			case 2:
				return evaluateSignificanceRule(field);
			default:
				return false;
			}
		}
		return false;
	}

	public boolean evaluateValidationRule(FieldObject field) {
		CffDataProperties datum = field.getDatum();
		// An empty validation script always passes. Otherwise the script runs with the number of
		// the page the field is on, and it passes only when the result reads exactly "1", so "0"
		// or "True" fails.
		if (datum != null && datum.m_Validation.getCode().length() == 0) {
			return true;
		}
		// check for valid page number
		JLanPage page = (JLanPage) field.getImage();
		if (page == null)
			return false;
		CScriptInfo scriptInfo = new CScriptInfo();
		scriptInfo.m_pRdDatum = datum;
		scriptInfo.m_Ignore = false;
		scriptInfo.m_pRdField = field.getProperties();
		scriptInfo.m_pScript = datum.m_Validation;
		scriptInfo.currentPage = page.pageNumber;
		_errorScriptInfo = scriptInfo;
		Variant varResult = new Variant();
		boolean success = RunScript(varResult, scriptInfo);
		// A failed run fails validation. If m_Ignore is set on the info after the run, the
		// validation script is cleared.
		if (!success) {
			if (scriptInfo.m_Ignore)
				datum.m_Validation.clear();
			return false;
		}
		if (varResult.getValue() != null
				&& varResult.object.toString().equals("1")) {
			_errorScriptInfo = null;
			return true;
		}
		return false;
	}

	public boolean evaluateSignificanceRule(FieldObject field) {
		CffDataProperties datum = field.getDatum();
		// An empty significance script makes the field required when significance is 2. Otherwise
		// the field is required only when the script returns exactly "1".
		if (datum != null && datum.m_Significance.getCode().length() == 0) {
			return true;
		}
		// check for valid page number
		JLanPage page = (JLanPage) field.getImage();
		if (page == null)
			return false;
		CScriptInfo scriptInfo = new CScriptInfo();
		scriptInfo.m_pRdDatum = datum;
		scriptInfo.m_Ignore = false;
		scriptInfo.m_pRdField = field.getProperties();
		scriptInfo.m_pScript = datum.m_Significance;
		scriptInfo.currentPage = page.pageNumber;
		Variant varResult = new Variant();
		boolean success = RunScript(varResult, scriptInfo);
		if (!success) {
			if (scriptInfo.m_Ignore)
				datum.m_Significance.clear();
			return false;
		}
		if (varResult.getValue() != null
				&& varResult.object.toString().equals("1")) {
			return true;
		}
		return false;
	}

	public CScriptInfo getErrorScriptInfo() {
		return _errorScriptInfo;
	}

	public boolean hasSignatures() {
		// Loads the pages and featuring first, so this works on a form that has not been opened
		// yet.
		loadPages(true);
		for (JLanPage page : this.getPages()) {
			// Returns true as soon as any page has at least one signature object.
			ArrayList<RainierObject> sigs = page.getObjects(I32.gSignature);
			if (sigs != null && sigs.size() > 0) {
				return true;
			}
		}
		return false;
	}

	public void removeAddedSignatures() {
		// Delegates to each page in page order.
		for (JLanPage page : this.getPages()) {
			page.removeAddedSignatures();
		}
	}

	/**
	 * Returns the big edit mode of the form, always "none"
	 * 
	 * @return
	 */
	public String getBigEditMode() {
		// Returns the same constant for every form.
		return "none";
	}

	public boolean showWatermark() {
		// This form never shows a watermark.
		return false;
	}
}
