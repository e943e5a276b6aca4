package br.com.sylabex.components.i32.strikout;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Same stream layout as HighlightManager, but the last int of each record holds the strike flag
 * instead of a color.
 */
public class StrikeoutManager
{
	private static final int STRIKEOUT_STREAMID          = 1;
	
	private static final int STRIKEOUT_STREAM_VERSION        = 1;
	private static final int STRIKEOUT_STREAMINFO_STRIKERANGE      = 1;
	
	protected ArrayList<StrikoutItem> strikeouts = new ArrayList<StrikoutItem>();
	
	public void save(ByteArrayOutputStream out)
	{
		HeapBufferOutput stream  = new HeapBufferOutput(out);
		try
		{
			// store stream id and version
			stream.putInt(STRIKEOUT_STREAMID);
			stream.putInt(STRIKEOUT_STREAM_VERSION);
			//store each range for a text item
			for (StrikoutItem item : strikeouts)
			{
				stream.putInt(STRIKEOUT_STREAMINFO_STRIKERANGE);
				stream.putInt(item.page);
				stream.putInt(item.text);
				// Offsets are written plus one and load subtracts one again. Each must fit a short
				// after the shift, so values above 32766 do not survive.
				stream.putShort((short)(item.start + 1));
				stream.putShort((short)(item.finish + 1));
				// The strike flag is stored as 1 or 0. Color is not saved here.
				if (item.strike)
				{
					stream.putInt(1);
				}
				else
				{
					stream.putInt(0);
				}
			}
			//store end of info
			stream.putInt(0);
			// The zero tag differs from STRIKEOUT_STREAMINFO_STRIKERANGE, so it stops the load
			// loop.
			stream.putShort((short)0);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void load(byte[] in)
	{
		// Eight bytes or fewer hold at most the id and version.
		if (in.length <= 8)
		{
			return;
		}
		HeapBufferInput stream  = new HeapBufferInput(in);
		int streamId = stream.getInt();
		int version = stream.getInt();
		//if stream ID and version is not what expected, disregard fields
		if (streamId == STRIKEOUT_STREAMID && STRIKEOUT_STREAM_VERSION == version)
		{
			int recType = stream.getInt();
			// 16 bytes of record body plus the 4-byte next tag give 20.
			while (recType == STRIKEOUT_STREAMINFO_STRIKERANGE && stream.remaining() >= 20)
			{
				StrikoutItem item = new StrikoutItem();
				strikeouts.add(item);
				item.page = stream.getInt();
				item.text = stream.getInt();
				item.start = stream.getShort() - 1;
				item.finish = stream.getShort() - 1;
				// Any value other than 1 reads back as false.
				item.strike = stream.getInt() == 1;
				recType = stream.getInt();
			}
		}
	}
	/**
	 * Get all items within the text range specified by 'itextId'.
	 * @param itextId - the text ID of the item
	 * @return A list of StrikoutItem objects, containing all strikeouts within the text range (null if none found) 
	 */
	public List<StrikoutItem> getItemsForIndex(int itextId)
	{
		// Returns null rather than an empty list when no item matches.
		ArrayList<StrikoutItem> selStrike = null;
		
		for (StrikoutItem item : strikeouts)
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
	 * Remove all strikeout data.
	 */
	public void clear() 
	{
		strikeouts.clear();
	}
	
	/**
	 * Add a list of Strikeout items to local cache
	 * @param indexes - list of individual tuples defining an area in the document structure
	 */
	public void add(List<StrikoutItem> indexes)
	{
		strikeouts.addAll(indexes);
	}
	
}
