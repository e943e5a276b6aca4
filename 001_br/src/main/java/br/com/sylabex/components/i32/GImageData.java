package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

/**
 * Image data record: a data ID, the image area, the description
 * and element ID offsets and the preserve-aspect flag.
 */
public class GImageData extends RainierObject
{
	short dataID;
	Rect area = new Rect();
	int descOffset;
	int elementIDOffset;
	short preserveAspect;
    
	/**
	 * The layout sizes imply the area takes 16 bytes: 22 = 2 + 16 + 4.
	 */
	static final class GImageData1
	{
		public static short size() { return 22; }
		private static void load(GImageData me, LoadContext context)
		{
			me.dataID = context.getShort();										// WORD DataID;	
			me.area.read(context);												// TRBOX Area;
			me.descOffset = context.getInt();									// DWORD DescOffset;
			// This layout has no element ID offset or aspect flag, so both are zeroed.
			me.elementIDOffset = 0;
			me.preserveAspect = 0;
		}
	}
	static final class GImageData2
	{
	    public static short size() { return 26; } 
		private static void load(GImageData me, LoadContext context)
		{
			me.dataID = context.getShort();										// WORD DataID;	
			me.area.read(context);												// TRBOX Area;		
			me.descOffset = context.getInt();									// DWORD DescOffset;
			me.elementIDOffset = context.getInt();								// DWORD ElementIDOffset;
			me.preserveAspect = 0;
		}
	}
	static final class GImageData3
	{
	    static public short size() { return 26; } 
		private static void load(GImageData me, LoadContext context)
		{
			me.dataID = context.getShort();										// WORD	DataID;	
			me.area.read(context);												// TRBOX Area;									
			me.descOffset = context.getInt();									//DWORD DescOffset;
			me.elementIDOffset = context.getInt();								// DWORD ElementIDOffset;
			me.preserveAspect = 0;
		}
	}
	static final class GImageData4
	{
	    /**
	     * Adds a 2-byte preserve-aspect flag to the 26-byte layout: 26 + 2 = 28.
	     */
	    static public short size() { return 28; }
		private static void load(GImageData me, LoadContext context)
		{			
			me.dataID = context.getShort();				// WORD DataID;	
			me.area.read(context);						// TRBOX Area;									
			me.descOffset = context.getInt();			// DWORD DescOffset;
			me.elementIDOffset = context.getInt();		// DWORD ElementIDOffset;
			me.preserveAspect = context.getShort();		// WORD PreserveAspect;
		}
	}

	@Override
	public void draw(DrawContext context, Rect clipArea)
	{
	}
	@Override
	short getID() { return 35; }
	@Override
	boolean intersect( Rect rect ) { return area.intersects(rect); }
	@Override
	public int getBottom() { return area.bottom; }
	@Override
	public short read( LoadContext context, short id )
	{
		// The id picks the stored layout; an unlisted id reads nothing and leaves the fields as
		// they were, and -1 is returned in every case.
		switch (id)
		{
			case 16:
				GImageData1.load(this, context);
				break;
			case 21:
				GImageData2.load(this, context);
				break;
			case 30:
				GImageData3.load(this, context);
				break;
			case 35:
				GImageData4.load(this, context);
				break;	
		}
		return -1;
	}
	@Override
	public boolean read(XSource source, Node node)
	{
		return false;
	}
}
