package br.com.sylabex.components.i32;

import br.com.sylabex.components.i32.dtx.DataSitePersistable;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * The form library file ("lanyard"): an OLE2 compound file, read with POI.
 * <p>
 * Layout:
 * <ul>
 * <li>root storage <b>"Forms"</b> (_formStorage): one storage per form, named by the form
 * number (OLE2 names are at most 31 characters, too short for a GUID); every storage in it is a form. A form storage holds the page storages
 * "1", "2", ... (each with the ref-list stream "Image", optional "StrikeOut" and "Sticker"),
 * and the ref-list streams "Featuring" (form logic) and "CamberForm" (OLE property set).</li>
 * <li>root storage <b>"Embedded"</b> (_embeddedStorage): one stream per ref name, holding the
 * bytes the refs point to.</li>
 * <li>root stream <b>"Compression"</b>: one byte, 0 = the embedded streams are stored as they are,
 * 1 = each is zlib-packed (jzlib ZInputStream unpacks it). A missing stream means 0.</li>
 * <li>root stream <b>"Addendum"</b>: the library's addendum, the GUID (without braces, ASCII) of its
 * form that takes the addenda and the text overflowing its fields. Optional.</li>
 * <li>root storage <b>"Camber"</b> (the data storage, in a transaction file of an earlier version):
 * the values typed into its forms, one storage per form named as in "Forms", holding the ref-list
 * stream "Image" whose ref 0 is the form's DTX data, read by dtx.SeareachApp.</li>
 * <li>A ref-list stream is, to its end, {u16 little-endian length; that many bytes of name}.</li>
 * <li>Scramble: RWScramble XORs each byte with SCRAMBLE_KEY, which is 0: the bytes are a
 * plain copy.</li>
 * <li>File extension: ".zfx".</li>
 * </ul>
 */
public class JLanyard {

	public static final String FORMS_STORAGE = "Forms";
	public static final String EMBEDDED_STORAGE = "Embedded";
	public static final String COMPRESSION_STREAM = "Compression";
	public static final String ADDENDUM_STREAM = "Addendum";
	public static final String FILE_EXTENSION = ".zfx";
	public static final byte SCRAMBLE_KEY = 0;

	public enum CompressionLevel {
		None, Zlib
	}

	public DirectoryEntry _formStorage;
	public DirectoryEntry _embeddedStorage;
	public CompressionLevel _CompressionFlag = CompressionLevel.None;
	public HashMap<String, JLanForm> _formList = new HashMap<String, JLanForm>();

	protected POIFSFileSystem _fileSystem;

	public JLanyard() {
	}

	/**
	 * Opens a form library file and lists its forms
	 * 
	 * @return false if the file is not a form library
	 */
	public boolean Open(File file) {
		try {
			_fileSystem = new POIFSFileSystem(file, true);
			DirectoryEntry root = _fileSystem.getRoot();
			_formStorage = (DirectoryEntry) root.getEntry(FORMS_STORAGE);
			_embeddedStorage = (DirectoryEntry) root.getEntry(EMBEDDED_STORAGE);
			_CompressionFlag = CompressionLevel.None;
			if (root.hasEntry(COMPRESSION_STREAM)) {
				byte[] flag = readStream((DocumentEntry) root.getEntry(COMPRESSION_STREAM));
				if (flag.length > 0 && flag[0] != 0)
					_CompressionFlag = CompressionLevel.Zlib;
			}
			return EnumForms();
		} catch (Exception e) {
			Close();
			return false;
		}
	}

	public void Close() {
		if (_fileSystem != null) {
			try {
				_fileSystem.close();
			} catch (IOException e) {
			}
		}
		_fileSystem = null;
	}

	// every storage in the forms storage is a form
	private boolean EnumForms() {
		_formList.clear();
		Iterator<Entry> entries = _formStorage.getEntries();
		while (entries.hasNext()) {
			Entry entry = entries.next();
			if (entry.isDirectoryEntry()) {
				JLanForm form = new JLanForm(entry.getName(), null, this);
				form.enumPages();
				_formList.put(entry.getName(), form);
			}
		}
		return true;
	}

	public JLanForm getForm(String name) {
		return _formList.get(name);
	}

	public DirectoryEntry get_dataStorage() {
		return _fileSystem != null ? _fileSystem.getRoot() : null;
	}

	public DataSitePersistable geFormLongName(String longName) {
		for (JLanForm form : _formList.values()) {
			if (form.get_name().equals(longName))
				return form;
		}
		return null;
	}

	/**
	 * Reads (write=false) or writes count bytes between the stream and target[0..count-1],
	 * unscrambling them on the way.
	 * 
	 * @return false when the stream has fewer than count bytes left
	 */
	public boolean RWScramble(boolean write, ByteBuffer target, int count, ByteBuffer stream) {
		if (count < 0 || stream.remaining() < count || target.capacity() < count)
			return false;
		for (int i = 0; i < count; i++) {
			if (write)
				stream.put((byte) (target.get(i) ^ SCRAMBLE_KEY));
			else
				target.put(i, (byte) (stream.get() ^ SCRAMBLE_KEY));
		}
		return true;
	}

	/**
	 * @return the refs of the ref-list stream streamName in dir, empty if there is none
	 */
	public ArrayList<JReference> getReferences(DirectoryEntry dir, String streamName) {
		ArrayList<JReference> refs = new ArrayList<JReference>();
		try {
			ByteBuffer stream = ByteBuffer.wrap(readStream((DocumentEntry) dir.getEntry(streamName)));
			ByteBuffer len = ByteBuffer.allocate(2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			while (RWScramble(false, len, 2, stream)) {
				ByteBuffer name = ByteBuffer.allocate(len.getShort(0) & 0xFFFF);
				if (!RWScramble(false, name, name.capacity(), stream))
					break;
				refs.add(new JReference(new String(name.array()), this));
			}
		} catch (FileNotFoundException e) {
			// no such stream
		} catch (IOException e) {
			e.printStackTrace();
		}
		return refs;
	}

	/**
	 * One ClsLibMetadata per library named by the forms' CamberForm properties
	 */
	public Hashtable<String, ClsLibMetadata> loadLibraryInfoColl() {
		Hashtable<String, ClsLibMetadata> coll = new Hashtable<String, ClsLibMetadata>();
		String addendum = "";
		try {
			addendum = new String(readStream((DocumentEntry) get_dataStorage().getEntry(ADDENDUM_STREAM)), "US-ASCII").trim();
		} catch (IOException e) {
			// no addendum
		}
		for (JLanForm form : _formList.values()) {
			try {
				form.readCamberForm((DirectoryEntry) _formStorage.getEntry(form._name));
			} catch (FileNotFoundException e) {
				continue;
			}
			if (form._camberParser._libraryName == null)
				continue;
			ClsLibMetadata meta = new ClsLibMetadata();
			meta.libAcronym = form._camberParser._libraryName;
			if (form._camberParser._libraryVersion != null)
				meta.version = form._camberParser._libraryVersion.getMajor() + "."
						+ form._camberParser._libraryVersion.getMinor();
			meta.addendum = addendum;
			coll.put(meta.libAcronym, meta);
		}
		return coll;
	}

	private static byte[] readStream(DocumentEntry entry) throws IOException {
		DocumentInputStream in = new DocumentInputStream(entry);
		try {
			byte[] buffer = new byte[in.available()];
			in.readFully(buffer);
			return buffer;
		} finally {
			in.close();
		}
	}
}
