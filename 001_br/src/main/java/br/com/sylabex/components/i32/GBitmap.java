/*
 * Reads a bitmap drawing object from either a binary record or an XML node, builds its colour
 * palette and later draws it. The binary read chooses one of three record layouts by id. Both read
 * paths then run the same steps: convert the area with TransformUnits, fill in a default colour
 * count, build an IndexColorModel and load the pixel rows through a BitmapPersist description.
 * Read stores the pixel buffer and aligned row width that draw later uses, so a read call must
 * come before draw.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Image;
import java.awt.image.IndexColorModel;
import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Node;

public class GBitmap extends RainierObject {
	public Rect area = new Rect(); // location on the screen
	Dibitmap objectBitmap = new Dibitmap();
	/**
	 * Pixel rows returned by LoadBits; null until one of the read methods has run.
	 */
	private ByteBuffer bbuffer;
	public short bitCompress;
	/**
	 * Row width read back from BitmapPersist after loading; draw passes it with bbuffer when
	 * rebuilding the image.
	 */
	private int alignedWidth;
	
	final static class GBitmap1 {
		public static short size() { return 29; };

		/**
		 * Layout used for id 3: it has no compression field, so depth is forced to 1 bit with no
		 * stored colour table.
		 */
		private static void load(GBitmap me, LoadContext context)
		{
			me.area.read(context);
			me.objectBitmap.bitmapRes = context.getShort();
			me.objectBitmap.bitWidth  = context.getShort();
			me.objectBitmap.bitHeight = context.getShort();
			me.objectBitmap.byteWidth = context.getShort();
			me.objectBitmap.bitOffset = context.getInt();

			me.bitCompress  = 0;	// no compression
			me.objectBitmap.bitCount     = 1;	// fixed 1 bit color depth
			me.objectBitmap.colourCount  = 0;   // fixed black and white rgb table
			me.objectBitmap.colourOffset = 0; 
		}
	}
	
	final static class GBitmap2 {
		public static short size() { return 31; };

		/**
		 * Same as layout 1, except that a compression short sits between byteWidth and bitOffset;
		 * the read order must match the stream.
		 */
		private static void load(GBitmap me, LoadContext context)
		{
			me.area.read(context);
			me.objectBitmap.bitmapRes     = context.getShort();
			me.objectBitmap.bitWidth      = context.getShort();
			me.objectBitmap.bitHeight     = context.getShort();
			me.objectBitmap.byteWidth     = context.getShort();
			me.bitCompress   = context.getShort();
			me.objectBitmap.bitOffset     = context.getInt();

			me.objectBitmap.bitCount     = 1;	// fixed 1 bit color depth
			me.objectBitmap.colourCount  = 0;   // fixed black and white rgb table
			me.objectBitmap.colourOffset = 0; 
		}
	}

	final static class GBitmap3 {
		public static short size() { return 38; };

		/**
		 * Layout used for id 11 stores depth, colour count and colour table offset, all read
		 * before bitOffset.
		 */
		private static void load(GBitmap me, LoadContext context)
		{
			me.area.read(context);
			me.objectBitmap.bitmapRes     = context.getShort();
			me.objectBitmap.bitWidth      = context.getShort();
			me.objectBitmap.bitHeight     = context.getShort();
			me.objectBitmap.byteWidth     = context.getShort();
			me.bitCompress   = context.getShort();
			me.objectBitmap.bitCount     = context.getShort();
			me.objectBitmap.colourCount  = context.getShort();
			me.objectBitmap.colourOffset = context.getInt();
			me.objectBitmap.bitOffset     = context.getInt();
		}
	}

	@Override
	public short read(final LoadContext context, short id) {
		// Any other id reads no record fields, but the steps after the switch still run on
		// whatever the fields already hold.
		switch (id)
		{
		case 3:
			GBitmap1.load(this, context);
			break;
		case 9:
			GBitmap2.load(this, context);
			break;
		case 11:
			GBitmap3.load(this, context);
			break;
		}

		area.left = context.TransformUnits(area.left);
		area.top = context.TransformUnits(area.top);
		area.right = context.TransformUnits(area.right);
		area.bottom= context.TransformUnits(area.bottom);
	
		// A count of 0 means none was stored, so the default for the bit depth is used; layouts 1
		// and 2 always take this path with bitCount 1.
		if (objectBitmap.colourCount==0)
			objectBitmap.colourCount=Dibitmap.defaultcolourcount(objectBitmap.bitCount);

		if (objectBitmap.colourCount > 0) {
			
			byte[] r = new byte[objectBitmap.colourCount];
			byte[] g = new byte[objectBitmap.colourCount];
			byte[] b = new byte[objectBitmap.colourCount];
	
			if (objectBitmap.colourOffset>0) {
				ByteBuffer buffcolor = context.readHeap(objectBitmap.colourOffset, I32.RGBTABLESIZE(objectBitmap.colourCount));			
				// Each stored entry is four bytes in blue, green, red order, and the fourth byte
				// is skipped.
				for (int i = 0; i < objectBitmap.colourCount; i++) {
					b[i] = buffcolor.get();
					g[i] = buffcolor.get();
					r[i] = buffcolor.get();
					buffcolor.get();
				}	
			}
			else {
				// Without a stored table only a two-entry palette is expected: index 0 black,
				// index 1 white.
				assert( objectBitmap.colourCount==2);
				r[0] = 0;	g[0] = 0;	b[0] = 0;
				r[1] = (byte) 0xff;	g[1] = (byte) 0xff;	b[1] = (byte) 0xff;
			}
			IndexColorModel colorTable = new IndexColorModel(objectBitmap.bitCount, objectBitmap.colourCount, r, g, b);
			objectBitmap.setColorModel(colorTable);
		}
		
		BitmapPersist PersistInfo=new BitmapPersist();
		
		PersistInfo.LineCount = objectBitmap.bitHeight;
		PersistInfo.LineWidth = objectBitmap.byteWidth;
		
		PersistInfo.Compression = bitCompress;
		// Rows are described with 4-byte alignment, and the resulting width is read back into
		// alignedWidth after loading.
		PersistInfo.Alignment = 4;
		// only the default black and white table keeps the bits as stored
		PersistInfo.Invert = objectBitmap.colourCount != 2 || objectBitmap.colourOffset!=0;

		bbuffer = context.LoadBits(objectBitmap.bitOffset, PersistInfo);
		alignedWidth=PersistInfo.getalignedwidth();
		return 1;
	}

	@Override
	public boolean read(XSource source, Node nbitmap) {
		area.read(source, XmlUtil.getSingleNode(nbitmap, "area"));
		
		objectBitmap.bitmapRes        = 0; 
		objectBitmap.bitWidth      = XmlUtil.getAttribute(nbitmap, "width", (short)0);
		objectBitmap.bitHeight     = XmlUtil.getAttribute(nbitmap, "height", (short)0);
		bitCompress   = XmlUtil.getAttribute(nbitmap, "bitcompress", (short)0);
		objectBitmap.bitCount     = XmlUtil.getAttribute(nbitmap, "bitcount", (short)0);
		objectBitmap.colourCount  = XmlUtil.getAttribute(nbitmap, "colorcount", 0);
		// XML gives no byte width, so it is derived from content size and height; for example, 800
		// bytes over 100 rows gives 8, and a zero height gives 0 rather than dividing by zero.
		objectBitmap.byteWidth = objectBitmap.bitHeight > 0 ? (short)(objectBitmap.getcontentsize() / objectBitmap.bitHeight) : 0;

		area.left = source.TransformUnits(area.left);
		area.top = source.TransformUnits(area.top);
		area.right = source.TransformUnits(area.right);
		area.bottom= source.TransformUnits(area.bottom);
	
		if (objectBitmap.colourCount==0)
			objectBitmap.colourCount=Dibitmap.defaultcolourcount(objectBitmap.bitCount);

		if (objectBitmap.colourCount > 0) {
			
			byte[] r = new byte[objectBitmap.colourCount];
			byte[] g = new byte[objectBitmap.colourCount];
			byte[] b = new byte[objectBitmap.colourCount];
			
			List<Node> colors = XmlUtil.getNodes(nbitmap, "colortable", "color");
			if (colors.size()>0) {
				assert(colors.size() == objectBitmap.colourCount);
				// Here colourOffset is only a flag, 1 or 0, and it also sets Invert below.
				objectBitmap.colourOffset=1; //indicate that it has color table
				// With assertions off, extra colors are ignored and palette entries with no color
				// stay 0, which is black.
				int count = Math.min(colors.size(), objectBitmap.colourCount);
				for (int i = 0; i < count; i++) {
					// The value is packed as RGB; 0x336699 gives red 0x33, green 0x66 and blue
					// 0x99.
					int val = XmlUtil.getAttribute(colors.get(i), "value", 0);
					r[i] = (byte)((val>>16)&0xff); 
					g[i] = (byte)((val>>8)&0xff);
					b[i] = (byte)(val&0xff);
				}	
			}
			else {
				assert( objectBitmap.colourCount==2);
				objectBitmap.colourOffset=0; //indicate that it has no color table
				r[0] = 0;	g[0] = 0;	b[0] = 0;					
				r[1] = (byte) 0xff;	g[1] = (byte) 0xff;	b[1] = (byte) 0xff;
			}

			IndexColorModel colorTable = new IndexColorModel(objectBitmap.bitCount, objectBitmap.colourCount, r, g, b);
			objectBitmap.setColorModel(colorTable);
		}
		
		BitmapPersist PersistInfo=new BitmapPersist();
		
		PersistInfo.LineCount = objectBitmap.bitHeight;
		PersistInfo.LineWidth = objectBitmap.byteWidth;
		
		PersistInfo.Compression = bitCompress;
		PersistInfo.Alignment = 4;
		// only the default black and white table keeps the bits as stored
		PersistInfo.Invert = objectBitmap.colourCount != 2 || objectBitmap.colourOffset!=0;
		
		bbuffer = source.LoadBits(nbitmap, PersistInfo);
		alignedWidth=PersistInfo.getalignedwidth();
		return true;
	}

	@Override
	short getID() {
		// Reports 11 whichever layout the object was read from.
		return 11;
	}

	@Override
	boolean intersect(Rect rect) {
		return area.intersects(rect);
	}

	@Override
	public int getBottom() {
		return area.bottom;
	}

	@Override
	public void draw(DrawContext context, Rect clipArea) {
		Image img;
		// Printing and PDF rebuild the full image, while the screen gets a thumbnail sized from
		// the area.
		if (context.isPrinting() || context.isPdfContext())
			img = objectBitmap.reconstruct(bbuffer, alignedWidth);
		else {
			// Scales area units by 72/1000; a width of 2000 gives Math.round(144.0) = 144 pixels.
			int w = Math.round(area.getWidth()*72.0f/1000.0f);
			int h = Math.round(area.getHeight()*72.0f/1000.0f);
			img = objectBitmap.constructThumb(bbuffer, alignedWidth, w, h);
		}
		// 1-bit images are combined with the SRCAND raster operation, and deeper images are copied
		// with SRCCOPY.
		int rop = objectBitmap.bitCount == 1 ? DrawContext.SRCAND : DrawContext.SRCCOPY; 
		context.draw(img, area, rop);
	}
 
	/**
	 * Only the Dibitmap state is cleared; bbuffer and alignedWidth keep their values.
	 */
	public void clear() {
		objectBitmap.clear();
	}	   	
}
