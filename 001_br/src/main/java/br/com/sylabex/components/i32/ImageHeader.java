/*
 * Holds a page image's header: control bits, resolution units, page width and height, and a font
 * set name. read(JSource) takes them from a binary stream in a fixed order. read(XSource) instead
 * takes units and paper size from an XML header node and derives width and height from a
 * paper-code table, leaving control and fontSet as they were.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import org.w3c.dom.Node;

public class ImageHeader
{
	public short control;		// bit control bits
	public int units;	// resolution
	public int width;
	public int height;
	public String fontSet = "";

	public void read(JSource source)
	{
		// Fields are consumed in stream order: a 2-byte control, three 4-byte ints, then
		// ReadCString(32) for the font set.
		control = (short) source.Read(2).getShort();
		units = (int) source.Read(4).getInt();
		width = (int) source.Read(4).getInt();
		height = (int) source.Read(4).getInt();
		fontSet = source.ReadCString(32);
	}

	public void read(XSource source)
	{
		Node header = source.ReadHeader();
		units = XmlUtil.getAttribute(header, "units", 1000);
		int paperSize = XmlUtil.getAttribute(header, "papersize", DMPAPER_LETTER);
		// Codes outside 1..41 would index past the table, so they fall back to letter. Codes
		// inside that range with no entry, such as 2, are caught by the null check below.
		if (paperSize <= 0 || paperSize >= LookupTable.length) {
		  paperSize = DMPAPER_LETTER;
		}
		// orientation 1 is portrait, anything else swaps width and height
		int orientation = XmlUtil.getAttribute(header, "orientation", 1);
		int wind = orientation == 1 ? 0 : 1;
		int hind = orientation == 1 ? 1 : 0;
		int[] lookupItem = LookupTable[paperSize];
		if (lookupItem == null) {
		  lookupItem = LookupTable[DMPAPER_LETTER];
		}
		// Example: papersize 9 with orientation 2 gives wind 1 and hind 0, so width is 11693 and
		// height 8268.
		width = lookupItem[wind];
		height = lookupItem[hind];
	}

	/**
	 * 42 slots let paper codes 0..41 index directly; only the codes set in the static block have
	 * entries.
	 */
	private static int[][] LookupTable = new int[42][];

	private static final int DMPAPER_LETTER = 1;
	private static final int DMPAPER_LEGAL = 5;
	private static final int DMPAPER_STATEMENT = 6;
	private static final int DMPAPER_EXECUTIVE = 7;
	private static final int DMPAPER_A3 = 8;
	private static final int DMPAPER_A4 = 9;
	private static final int DMPAPER_A5 = 11;
	private static final int DMPAPER_B4 = 12;
	private static final int DMPAPER_B5 = 13;
	private static final int DMPAPER_QUARTO = 15;
	private static final int DMPAPER_10X14 = 16;
	private static final int DMPAPER_11X17 = 17;

	private static final int DMPAPER_FANFOLD_US = 39;
	private static final int DMPAPER_FANFOLD_STD_GERMAN = 40;
	private static final int DMPAPER_FANFOLD_LGL_GERMAN = 41;

	static
	{
		// paper width and height in thousandths of an inch, indexed by paper code

		LookupTable[DMPAPER_LETTER] = new int[] {8500, 11000};
		LookupTable[DMPAPER_LEGAL] = new int[] {8500, 14000};
		LookupTable[DMPAPER_STATEMENT] = new int[] {5500, 8500};
		LookupTable[DMPAPER_EXECUTIVE] = new int[] {7250, 10500};
		LookupTable[DMPAPER_A3] = new int[] {11693, 16535};
		LookupTable[DMPAPER_A4] = new int[] {8268, 11693};
		LookupTable[DMPAPER_A5] = new int[] {5827, 8268};
		LookupTable[DMPAPER_B4] = new int[] {9843, 13937};
		LookupTable[DMPAPER_B5] = new int[] {7165, 10118};
		LookupTable[DMPAPER_QUARTO] = new int[] {8465, 10827};
		LookupTable[DMPAPER_10X14] = new int[] {10000, 14000};
		LookupTable[DMPAPER_11X17] = new int[] {11000, 17000};
		LookupTable[DMPAPER_FANFOLD_US] = new int[] {14875, 11000};
		LookupTable[DMPAPER_FANFOLD_STD_GERMAN] = new int[] {8500, 12000};
		LookupTable[DMPAPER_FANFOLD_LGL_GERMAN] = new int[] {8500, 13000};
	}
}
