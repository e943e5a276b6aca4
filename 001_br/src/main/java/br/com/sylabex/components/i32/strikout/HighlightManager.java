package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds highlight ranges and converts them to and from a stream: an int id, an int version, then
 * one record per range tagged with HIGHLIGHT_STREAMINFO_RANGE, closed by an int 0 and a short 0.
 */
public class HighlightManager
{
	private static final int HIGHLIGHT_STREAMID          = 1;
	
	private static final int HIGHLIGHT_STREAM_VERSION        = 1;
	private static final int HIGHLIGHT_STREAMINFO_RANGE      = 1;
	
	protected ArrayList<StrikoutItem> highlights = new ArrayList<StrikoutItem>();
	
	public void save(ByteArrayOutputStream out)
	{
		HeapBufferOutput stream = new HeapBufferOutput(out);
		try
		{
			// store stream id and version
			stream.putInt(HIGHLIGHT_STREAMID);
			stream.putInt(HIGHLIGHT_STREAM_VERSION);
			//store each range for a text item
			for (StrikoutItem item : highlights)
			{
				stream.putInt(HIGHLIGHT_STREAMINFO_RANGE);
				stream.putInt(item.page);
				stream.putInt(item.text);
				// Offsets are written plus one and load subtracts one again. Each must fit a short
				// after the shift, so values above 32766 do not survive.
				stream.putShort((short)(item.start + 1));
				stream.putShort((short)(item.finish + 1));
                stream.putInt(item.color);
			}
			//store end of info
			stream.putInt(0);
			stream.putShort((short)0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void load(byte[] in)
	{
		// Eight bytes or fewer hold at most the id and version, so there are no records to read.
		if (in.length <= 8)
		{
			return;
		}
		HeapBufferInput stream = new HeapBufferInput(in);
		int streamId = stream.getInt();
		int version = stream.getInt();
		//if stream ID and version is not what expected, disregard fields
		if (streamId == HIGHLIGHT_STREAMID && HIGHLIGHT_STREAM_VERSION == version)
		{
			int recType = stream.getInt();
			// Each record body is 4+4+2+2+4 = 16 bytes, plus 4 for the next tag read at the end of
			// the loop, giving 20.
			while (recType == HIGHLIGHT_STREAMINFO_RANGE && stream.remaining() >= 20)
			{
				StrikoutItem item = new StrikoutItem();
				highlights.add(item);
				item.page = stream.getInt();
				item.text = stream.getInt();
				item.start = stream.getShort() - 1;
				item.finish = stream.getShort() - 1;
				item.color = stream.getInt();
				recType = stream.getInt();
			}
		}
	}
	/**
	 * Get all items within the text range specified by 'itextId'.
	 * @param itextId - the text ID of the item
	 * @return A list of StrikoutItem objects, containing all highlights within the text range (null if none found) 
	 */
	public List<StrikoutItem> getItemsForIndex(int itextId)
	{
		// Returns null rather than an empty list when no item matches.
		ArrayList<StrikoutItem> selStrike = null;
		
		for (StrikoutItem item : highlights)
		{
			if (item.text == itextId)
			{
				if (selStrike == null)
				{
					selStrike = new ArrayList<StrikoutItem>();
				}
				selStrike.add(item);
			}
		}
		return selStrike;
	}
	
	/**
	 * Remove all highlight data.
	 */
	public void clear() 
	{
		highlights.clear();
	}
	
	/**
	 * Add a list of highlight items to local cache
	 * @param indexes - list of individual tuples defining an area in the document structure
	 */
	public void add(List<StrikoutItem> indexes)
	{
		highlights.addAll(indexes);
	}
	
}
