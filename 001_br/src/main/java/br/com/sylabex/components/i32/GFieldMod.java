package br.com.sylabex.components.i32;

import org.w3c.dom.Node;

/**
 * Field modification record: the field and its reference index,
 * the action flags, the data ID and the description and element
 * ID offsets.
 */
public class GFieldMod extends RainierObject
{
	short Fuid;
	short LuidRefIndex;
	short ActionFlags;
	int DataID;
	int DescOffset;
	int ElementIDOffset;


	static final class GFieldMod1
	{
		public static short size() { return 16; }
	}

	static final class GFieldMod2
	{
		public static  short size() { return 18; }
	}

	static final class GFieldMod3
	{
		public static short size() { return 18; }
		/**
		 * Reads 18 bytes, matching size(): three 2-byte and three 4-byte fields, 3*2 + 3*4 = 18.
		 */
		private static void load(GFieldMod me, LoadContext context)
		{
			me.Fuid = context.getShort();			// WORD Fuid;
			me.LuidRefIndex = context.getShort();	// WORD LuidRefIndex;
			me.ActionFlags = context.getShort();	// WORD ActionFlags;
			me.DataID = context.getInt();			// DWORD DataID;
			me.DescOffset = context.getInt();		// DWORD DescOffset;
			me.ElementIDOffset = context.getInt();	// DWORD ElementIDOffset;
		}
	}

	@Override
	public void draw(DrawContext context, Rect clipArea)
	{

	}

	@Override
	short getID()
	{
		return 34;
	}

	@Override
	boolean intersect(Rect rect)
	{
		return false;
	}

	@Override
	public int getBottom()
	{
		return 0;
	}

	@Override
	public short read(LoadContext context, short id)
	{
		// Ids 24 and 31 consume no bytes and return 0; only 34 reads the record, and any other id
		// also reads nothing but returns 1.
		switch (id)
		{
			case 24:
				return 0; // Ignored
			case 31:
				return 0;
			case 34:
				GFieldMod3.load(this, context);
				break;
		}
		return 1;
	}

	@Override
	public boolean read(XSource source, Node node)
	{
		return false;
	}
}
