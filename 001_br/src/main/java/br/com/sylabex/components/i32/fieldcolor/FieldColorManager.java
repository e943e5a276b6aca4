/*
 * Serializes a list of field-color items as a header of stream id, version and item count,
 * followed by each item's record, and rebuilds the list from such bytes. Loaded items are appended
 * to the existing list, so callers clear it first to replace it.
 */
package br.com.sylabex.components.i32.fieldcolor;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FieldColorManager 
{
	private static final int FIELDCOLOR_STREAMID     = 4;
	private static final int FIELDCOLOR_STREAM_VERSION 	= 1;
	
	protected ArrayList<FieldColorItem> fieldcolors = new ArrayList<FieldColorItem>();

	public FieldColorManager()
	{
	}
	
	/**
	 * Returns null and writes nothing when the list is empty; otherwise returns the stream it was
	 * given, with the header and records appended.
	 */
	public ByteArrayOutputStream save(ByteArrayOutputStream out)
	{
		if (fieldcolors.size() == 0)
			return null;
		
		HeapBufferOutput stream = new HeapBufferOutput(out);
		try 
		{
			stream.putInt(FIELDCOLOR_STREAMID);
			stream.putInt(FIELDCOLOR_STREAM_VERSION);
			stream.putInt(fieldcolors.size());
			for(FieldColorItem item : fieldcolors)
			{
				item.save(stream);
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return out;
	}
	
	public void load(byte[] in)
	{
		if(in.length < 8)
			return;
		
		HeapBufferInput stream = new HeapBufferInput(in);
		int streamId = stream.getInt();
		
		int version = stream.getInt();
		// A header that does not match leaves the list unchanged.
		if(FIELDCOLOR_STREAMID != streamId)
			return;

		if(FIELDCOLOR_STREAM_VERSION != version)
			return;
		
		int count = stream.getInt();
		// Counts down from the header count; an item that fails to load is skipped but still uses
		// up one count.
		while(count-- > 0)
		{
			FieldColorItem item = new FieldColorItem();
			if(item.load(stream))
			{
				fieldcolors.add(item);
			}			
		}
	}
	
	public void clear()
	{
		fieldcolors.clear();
	}
	
	public void add(FieldColorItem fieldcolor)
	{
		fieldcolors.add(fieldcolor);
	}
	
	public ArrayList<FieldColorItem> getItems()
	{
		return fieldcolors;
	}
}
