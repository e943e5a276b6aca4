/*
 * Loads one named entry from the parent's POI storage under the Camber directory. The Image stream
 * and then the BaseForm stream are each read into a buffer and decoded by the parent's RWScramble
 * into length-prefixed JReference strings, and only the first reference is resolved to bytes. The
 * Image bytes are parsed by DataContext.loadDtx with this object as the data site. Each group
 * therefore resolves through ResolveDataGroup to the DataSitePersistable that the parent returns
 * for the long name.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.i32.DataCollection;
import br.com.sylabex.components.i32.JLanyard;
import br.com.sylabex.components.i32.JReference;
import br.com.sylabex.components.i32.JSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;

public class SeareachApp implements DataSitePersistable {
	public static final short  DTASIG = (short) 30788;
	public static final short DTAVEROLD = 2;
	public static final short DTAVERNEW = 3;
	public static final short DTAVERLNG = 4;
	
	public static final int  datascope_none = 0;
	public static final int  datascope_form = 1;
	public static final int  datascope_page = 2;

	private JLanyard _parent = null;
	public String _name = "";
	
	private String _longName = "";
	private short  _version = 0;
	/**
	 * Fetched from the parent by long name once, at construction; a null value makes every group
	 * resolve to null.
	 */
	private DataSitePersistable CurrentData;

	public SeareachApp(String name, String longName, JLanyard parent ){
		_name = name;
		this._longName = longName;
		this._parent = parent;
		CurrentData = parent.geFormLongName (this._longName);
	}
	
	/**
	 * Returns false only when a directory lookup throws FileNotFoundException or IOException. Both
	 * loaders catch their own I/O exceptions, so their failures still return true.
	 */
	public boolean load(){
		DirectoryEntry dirEntry = null;
		
		try {
			dirEntry = (DirectoryEntry)this._parent.get_dataStorage().getEntry ("Camber");
	    	dirEntry = (DirectoryEntry)dirEntry.getEntry(this._name);
	    	loadImage(dirEntry);
	    	loadBaseForm(dirEntry);
  	    	return true;
	    } catch (FileNotFoundException e) {
	    	return false;
	    } catch (IOException e) {
	    	return false;
	    }
	}
	
	private void loadBaseForm(DirectoryEntry dirEntry) {
		
		byte[] data;
    	
    	try {
			DocumentEntry docScriptingAndProperties = (DocumentEntry) dirEntry.getEntry("BaseForm");
	    	DocumentInputStream scriptStream = new DocumentInputStream(docScriptingAndProperties);
	    	byte[] scriptBuffer = new byte[scriptStream.available()];
	    	scriptStream.read(scriptBuffer);
	    	
	    	ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);
	    	
	  		byte[]target = new byte[4];
			ByteBuffer bfTarget = ByteBuffer.wrap( target );
			bfTarget.order( ByteOrder.LITTLE_ENDIAN);

			ArrayList<JReference> references = new ArrayList<JReference>();
			// Each entry is a 2-byte little-endian length, read from index 0 after rewind (bytes
			// 05 00 give 5), followed by that many decoded bytes turned into a string. The loop
			// ends when RWScramble returns false.
			while( _parent.RWScramble( false, bfTarget, 2, stream ) ) {
				bfTarget.rewind();
				short len = bfTarget.getShort();

				ByteBuffer bb = ByteBuffer.wrap( new byte[len] );
				_parent.RWScramble( false, bb, len, stream);
				references.add( new JReference(new String( bb.array() ), _parent));
			}
			// With no entries, get(0) throws IndexOutOfBoundsException, and this method does not
			// catch it.
			data = references.get(0).resolveEmbedded();
			if(data != null)
				data.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		
	}

	
	private void loadImage(DirectoryEntry dirEntry) {
		byte[] data;
    	
    	try {
			DocumentEntry docScriptingAndProperties = (DocumentEntry) dirEntry.getEntry("Image");
	    	DocumentInputStream scriptStream = new DocumentInputStream(docScriptingAndProperties);
	    	byte[] scriptBuffer = new byte[scriptStream.available()];
	    	scriptStream.read(scriptBuffer);
	    	
	    	ByteBuffer stream = ByteBuffer.wrap(scriptBuffer);
	    	
	  		byte[]target = new byte[4];
			ByteBuffer bfTarget = ByteBuffer.wrap( target );
			bfTarget.order( ByteOrder.LITTLE_ENDIAN);

			ArrayList<JReference> references = new ArrayList<JReference>();
			while( _parent.RWScramble( false, bfTarget, 2, stream ) ) {
				bfTarget.rewind();
				short len = bfTarget.getShort();

				ByteBuffer bb = ByteBuffer.wrap( new byte[len] );
				_parent.RWScramble( false, bb, len, stream);
				references.add( new JReference(new String( bb.array() ), _parent));
			}
			data = references.get(0).resolveEmbedded();
			if(data != null){
				// Built with this object as the site, which DataContext.startGroup requires
				// because it casts the site to SeareachApp.
				JSource source = new JSource(data);
				DataContext context = new DataContext(this);
				// Failures inside parsing are swallowed here without printing;
				// DTXDocumentReader.load prints its own header errors.
				try {
					context.loadDtx(source);
					
				} catch (Exception e) {
				}
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
		
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public  DataCollection ResolveDataGroup (DataGroup datagroup)
	{
		// A null group, or a null CurrentData, gives null. Form scope (1) takes the site's whole
		// collection, and any other scope, such as page (2), is passed on to CurrentData.
		if (null != datagroup) {
			if (datagroup.DataScope == datascope_form) {
				if (CurrentData != null) {
					return CurrentData.getData();
				}
				return null;
			}
			if (CurrentData != null) 
				return CurrentData.ResolveDataGroup( datagroup);
			else 
				return null;
		}
		return null;
	}

	@Override
	public short getDTXVersion() {
		return 0;
	}

	@Override
	public short getDataGroups(DataGroup datagroup) {
		return 0;
	}

	public  CffDataProperties getDatum() {
		return null;
	}

	@Override
	public DataCollection getData() {
		return null;
	}

	@Override
	public CffDataProperties getDatum(int dataId) {
		return null;
	}
	

}
