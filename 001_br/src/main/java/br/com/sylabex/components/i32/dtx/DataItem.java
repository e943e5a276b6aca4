/*
 * Item header in three version layouts. load1 reads the ID, access and contents as 2-byte shorts,
 * load2 adds an element count, and load3 widens the ID to 4 bytes. DataContents is a bit mask of
 * the content types that follow.
 */
package br.com.sylabex.components.i32.dtx;

import br.com.sylabex.components.i32.JSource;

public class DataItem {
	public  int DataID;	
	public  int DataAccess;
	public  int DataContents;
	public  int DataElements;

	public void load1 (final JSource source) {
		DataID =  source.Read(2).getShort();
		DataAccess = source.Read(2).getShort();
		DataContents = source.Read(2).getShort();
	}

	public void load2 (final JSource source)  {
		DataID =  source.Read(2).getShort();
		DataAccess = source.Read(2).getShort();
		DataContents = source.Read(2).getShort();
		DataElements = source.Read(2).getShort();
	}

	public void load3 (final JSource source)  {
		DataID = source.Read(4).getInt() ;
		DataAccess = source.Read(2).getShort();
		DataContents = source.Read(2).getShort();
		DataElements = source.Read(2).getShort();
	}

}
