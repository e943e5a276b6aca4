/*
 * Gives record loaders their view of an open JSource: typed reads at the current position, reads
 * from absolute heap offsets that restore the position afterwards, unit conversion, bitmap
 * decoding and lookup of the groups added through addGroup. Groups are matched by type, and
 * queryUnloadedGroup stamps the requested id into a group's version so that queryGroup can later
 * find the group under that id. The static short-data-id flag is shared by all instances and is
 * rewritten on each queryUnloadedGroup call.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.cff.CffFormInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class LoadContext
{	private JSource source;
 protected int targetUnits;
 protected int sourceUnits;
 protected RainierImageLayer ImageLayer;
 protected long HeapOffset;

 // Stores a list of record group objects
 ArrayList<RecordGroup> recordGroups = new ArrayList<>();
 void addGroup(RecordGroup group) { recordGroups.add(group); }
 /**
  * Searches for an unprocessed record group of the type specified.
  * Short image data ids are mapped to their full ids and set the bIsShortDataId flag.
  * The returned RecordGroup will have its 'version' set to the 'id' field.
  * @param id - the data id to search for
  * @return the matching group, or null if none is found
  */
 public RecordGroup queryUnloadedGroup(short id) {
 	// For example, 0x0105 searches for 0x0205 and sets the flag, while any unlisted id clears it.
 	short id_search = id;
 	// Map short image data ids to their full ids
 	switch(id) {
	case (short)0x0104:
		id_search = (short)0x0204; bIsShortDataId = true; break;
	case (short)0x0105:
		id_search = (short)0x0205; bIsShortDataId = true; break;
	case (short)0x0107:
		id_search = (short)0x0207; bIsShortDataId = true; break;
	case (short)0x0108:
		id_search = (short)0x0208; bIsShortDataId = true; break;
	case (short)0x0109:
		id_search = (short)0x0209; bIsShortDataId = true; break;

   default:
    bIsShortDataId = false; break;
 	}

 	// Files before version 13 start the image data ids at 0x101
 	if (getFileVersion() < 13) {
 		switch (id) {
		case (short)0x0101: id_search = (short)0x0201; break;
		case (short)0x0102: id_search = (short)0x0202; break;
		case (short)0x0103: id_search = (short)0x0203; break;

		default: break;
		}
 	}
 	// Files before version 12 always use short data ids
 	if (getFileVersion() < 12) {
 		bIsShortDataId = true;
 	}

  // The first unprocessed group wins. isProcessed is not set here, so repeated queries return the
  // same group until the caller marks it.
  for(RecordGroup grp : recordGroups) {
   if(grp.getType() == id_search && !grp.isProcessed) {
    grp.version = id;
    return grp;
   }
  }
  return null;
 }

	public RecordGroup queryGroup(short type)
	{	if(type==0)
			return null;
		// Matching on version as well lets ids stamped by queryUnloadedGroup, such as 0x0105,
		// reach a group of type 0x0205.
		for(RecordGroup objGroup : recordGroups)
		{	if(objGroup.getType()==type || objGroup.version==type)
			{	return objGroup;
			}
		}
		return null;
	}

 public LoadContext(JSource source, RainierImageLayer img,int sourceUnits,int targetUnits)
	{	ImageLayer = img;
		this.source=source;
  this.sourceUnits=sourceUnits;
  this.targetUnits=targetUnits;
	}

	public ByteBuffer readObject(int count)
	{	return source.Read(count);
	}

	/**
	 * Saving and restoring the position keeps sequential record reading in step. The returned
	 * buffer is JSource's reused one.
	 */
	public ByteBuffer readHeap(int offset,int count)
	{	int currentoffset=source.position();
		source.position(offset);
		ByteBuffer ret=source.Read(count);
		source.position(currentoffset);
		return ret;
	}

	public String readHeapText(int offset)
	{	int currentoffset=source.position();
		source.position(offset);
		String ret=source.ReadCString();
		source.position(currentoffset);
		return ret;
	}

	public String[] readHeapTex(int offset, short count)
	{	int currentoffset=source.position();
		String[] texts=new String[count];
		source.position(offset);

		for(int i=0;i<count;i++)
			texts[i]=source.ReadCString();
		source.position(currentoffset);
		return texts;
	}

	public byte[] readHeapBytes(int offset)
	{	int currentoffset=source.position();
		source.position(offset);
		byte[] ret=source.readCStringBytes();
		source.position(currentoffset);
		return ret;		
	}

	public String decodeTextString(FontMap fontmap,byte[] bytes)
	{	if(!fontmap.isMixed())
		{	String fontName=fontmap.getGestalt().getFaceName();
			return source.decodeString(fontName,bytes,0,bytes.length);
		}
		else
		{	StringBuilder result=new StringBuilder();
			short pos=0;
			short[] limit=new short[]{(short)bytes.length};
			// After each getFont call, limit[0] is read back. A nonzero value is the byte count
			// decoded with that font before pos moves past it, and zero decodes everything from
			// pos to the end and ends the loop.
			while(limit[0]>0)
			{	GFont current=fontmap.getFont(pos,limit);
				int len=limit[0]==0?bytes.length-pos:limit[0];
				if(len>0)
				{	result.append(source.decodeString(current.getFaceName(),bytes,pos,len));
				}
				pos+=limit[0];
			}
			return result.toString();
		}
	}
 	
	public short getShort()
	{	return source.Read(2).getShort();
	}
 
 public int getInt()
 {	return source.Read(4).getInt();
 }

	public Long getLong()
	{	return source.Read(8).getLong();
	}
	
	public RainierFuidman GetFuidman()
	{	return ImageLayer.GetFuidman();
	}
 
 
 public String ReadCString(int size)
 {	return source.ReadCString(size);
 }

 public String ReadCString()
 {	return source.ReadCString();
 }

 public RainierFontSet getFontSet()
 {	return ImageLayer.getFontSet();
 }

 /**
  * Multiplying before dividing keeps precision: 100 with targetUnits 96 and sourceUnits 72 gives
  * 9600/72 = 133, truncated.
  */
 public int TransformUnits(int unit)
 {	return (unit*targetUnits)/sourceUnits;
 }

 public void ReadRecord(RecordHeader header)
 {	header.read(source);
 }
	
	public ByteBuffer LoadBits(int bitOffset,BitmapPersist persistInfo)
	{	int widthalign=persistInfo.getalignedwidth();
		// Rows are stored at the aligned width, but only LineWidth bytes are read per row, so any
		// padding stays zero.
		ByteBuffer bitcurrent=ByteBuffer.wrap(new byte[persistInfo.LineCount*widthalign]);
		// A new JRleSource on each call means no partial run carries over between bitmaps.
		JRleSource bytesource=new JRleSource(source,persistInfo.Compression>0);
		int currentoffset=source.position();
		source.position(bitOffset);
		int offset=0;
		// Inverted bitmaps fill bottom-up: with 3 lines of aligned width 4, the rows go to offsets
		// 8, 4 and 0.
		if(persistInfo.Invert)
			offset=(persistInfo.LineCount-1)*widthalign;
		// The loop counts persistInfo.LineCount itself down, leaving it at -1 afterwards.
		while(persistInfo.LineCount-->0)
		{	ByteBuffer currentline=bytesource.Read(persistInfo.LineWidth);
			bitcurrent.position(offset);
			bitcurrent.put(currentline);
			offset+=persistInfo.Invert?-widthalign:widthalign;
		}
		source.position(currentoffset);
		bitcurrent.rewind();
		return bitcurrent;
	}

 /**
  * Needs the header stored by JSource.Open; OpenEx does not store one.
  */
 public short getFileVersion()
 {	return source._fHeader.version;
 }
 
	
	private CffFormInfo persistCffForm;

  public CffFormInfo getPersistCffForm() {
    return persistCffForm;
  }

  public void setPersistCffForm(CffFormInfo cffFormInfo) {
    this.persistCffForm = cffFormInfo;
  }

  public int getCurrentPosition()
	{	return source.position();
	}
	
	public void setCurrentPosition(int currentpos)
	{	source.position(currentpos);
	}

 public final static short CFF_SET_TO_SHORT = 0;
 public final static short CFF_SET_TO_LONG = 1;

 public static boolean bIsShortDataId = false;
 public boolean hasShortDataID() {return bIsShortDataId; }
 // Overrides the global short data id flag
 static void setAllnGroupId(short opt) {
	 if (opt == CFF_SET_TO_SHORT)
		 bIsShortDataId = true;
	 else
		 bIsShortDataId = false;
 }
}
