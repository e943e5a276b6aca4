/*
 * Parses a versioned binary stream from a JSource and reports it to a DataContext. load matches
 * one of three headers, then groups are read until one with scope zero. Each accepted group's
 * items and content blocks are read in the layout for that version, and the callbacks decide
 * whether each block is consumed or skipped.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.FileHeader;
import br.com.sylabex.components.i32.JSource;

public class DTXDocumentReader {
	
	public static final short DTASIG = (short) 30788;

	public static final short DTAVEROLD = 2;
	public static final short DTAVERNEW = 3;
	public static final short DTAVERLNG = 4;

	short _version;

	JSource	_source  = null;
	DataContext _reader ;
	
	public DTXDocumentReader(DataContext reader) {
		_reader = reader;
	}

	void load(JSource source) {
		_source  = source;

		FileHeader[] headers =new FileHeader[3];
		headers[0] = new FileHeader (DTASIG, DTAVERNEW, (short) 0);
		headers[1] = new FileHeader (DTASIG, DTAVEROLD, (short)0);
		headers[2] = new FileHeader (DTASIG, DTAVERLNG, (short) 0);

		try
		{
			// The result is used as an index into headers, so the array order decides which
			// version is recorded.
			short headerused = _source.OpenEx (headers);

			_version = headers[headerused].version;
			// entry point name and label are read but not used
			_source.ReadShortSizedString ();
			_source.ReadShortSizedString ();
			
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		loadGroups ();
	}

	private void loadGroups() {
		DataGroup dataGroup = new DataGroup();
		ContextDTXState stateallocation = new ContextDTXState();	
		

		ContextDTXState currentstate = null;
		// The group with DataScope 0 is still processed before the loop stops, and items are read
		// only for groups that startGroup accepts.
		do
		{
			dataGroup.load (_source);
			currentstate = (_reader.startGroup (stateallocation, dataGroup)) ? stateallocation : null;
			if (currentstate != null)
				loadItems (currentstate, dataGroup.DataCount);
		}
		while (dataGroup.DataScope != 0);
	
	}

	private void loadItems(ContextDTXState parentstate, short count) {

		short localCount = count;
		DataItem currentitem = new DataItem();
		while (localCount-- > 0)
		{
			if (_version == DTAVERLNG)
				currentitem.load3 (_source);
			else 
				if (_version == DTAVERNEW)
					currentitem.load2 (_source);
				else 
					if (_version == DTAVEROLD)
					{
						currentitem.load1 (_source);
						// load1 reads no element count, so no nested items follow in the old
						// layout.
						currentitem.DataElements = 0;
					}

			ContextDTXState stateallocation = new ContextDTXState ();
			ContextDTXState currentstate = null;
			
			boolean startItem = _reader.startItem (parentstate, stateallocation, currentitem);
			if (parentstate != null && startItem)
				currentstate =  stateallocation;
		

			while (currentitem.DataContents > 0)
			{
				DataContent currentcontent = new DataContent();
				currentcontent.load (_source);
				if (currentcontent.ContentLength > 0)
				{
					// A block that is rejected, or has no state to receive it, is skipped by
					// seeking to its start plus ContentLength.
					int currentposition = _source.position ();
					if (((currentstate == null) || (!_reader.content (currentstate, currentcontent, _source))))
						_source.position (currentposition + currentcontent.ContentLength);
				}
				// Clears this type's bits from the mask. For example, 0x0009 becomes 0x0008 after
				// a string block and 0 after an image block, which ends the loop.
				currentitem.DataContents &= ~currentcontent.ContentType;
			}
			if (currentitem.DataElements > 0)
				loadItems (parentstate, (short) currentitem.DataElements);
		}
	}
}
