/*
 * Decodes a device-independent bitmap held in a ByteBuffer into an AWT Image. Pixels of 1, 4 and 8
 * bits are read through a palette, and 3-byte B, G, R triples are read when no palette is set. The
 * header fields and the palette must be set before construct runs. reconstruct and constructThumb
 * rebuild the image on demand from a rewound buffer. constructThumb may replace it with a scaled
 * copy, which isThumb records so that the next reconstruct decodes the full size again.
 */
package br.com.sylabex.components.i32;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.nio.ByteBuffer;

public class Dibitmap {

	public short bitmapRes;  /* bitmap resolution */
	public short bitWidth;  /* width in pixels */
	public short bitHeight;  /* height in pixels */
	public short byteWidth;  /* width of a row in bytes */
	public short bitCount;  /* (1,4,8,24) how many bits are used to describe color */
	public int colourOffset;  	  /*  Starting  point  of  the  Colour  Table (from the beginning of the file) */
	public int bitOffset; 	 /*  Starting  point  of  the  Bitmap  (Raster) data (from the beginning of the file) */
	protected int colourCount;  /* the number of colours used in this bitmap */

	/**
	 * colour table: palette information for 1,4,8bit graphics
	 */
	protected IndexColorModel colorTable;
	
	/**
	 * Image according to Java.
	 */
	private Image image;
	
	/**
	 * Is thumb signal.
	 */
	private boolean isThumb = false;

	public static int defaultcolourcount(int bitcount)
	{
		// Below 16 bits this is 1 << bitcount, so 8 gives 256 and 1 gives 2; 16 bits or more give
		// 0.
		return (bitcount < 16) ? (1 << bitcount) : 0;
	}

	public boolean construct(ByteBuffer img_data, int row_offset)
	{
		// Returns false on a negative dimension or a short buffer, leaving image as it was. The
		// first row is read from the current position. Each later row starts at (row + 1) *
		// row_offset from index 0, so the buffer should be at index 0 on entry.
		if (bitWidth < 0 || bitHeight < 0) {
			return false;
		}
		if (colorTable != null) {
			int row, col;
			int pix, pixlen;
			byte ii;
			
			long rowBytes;
			switch (bitCount) {
			case 1:
				rowBytes = (bitWidth + 7) / 8;
				break;
			case 4:
				rowBytes = (bitWidth + 1) / 2;
				break;
			case 8:
				rowBytes = bitWidth;
				break;
			default:
				rowBytes = 0;
				break;
			}
			// Checks the first row, the end of the last row and the position set after the last
			// row, which position() would reject past the limit. For example, 10 pixels at 1 bit
			// make 2 row bytes, and 3 rows at offset 4 need a limit of at least 12.
			if (bitHeight > 0 && (row_offset < 0
					|| img_data.remaining() < rowBytes
					|| (long) (bitHeight - 1) * row_offset + rowBytes > img_data.limit()
					|| (long) bitHeight * row_offset > img_data.limit())) {
				return false;
			}
			
			pixlen = bitWidth * bitHeight;
			byte[] color_buf = new byte[bitWidth * bitHeight];
			pix = 0;
			for (row = 0; row < bitHeight; ++row) {
				for (col = 0; col < bitWidth; ++col) {
					switch (bitCount) {
					case 1:
						// Eight pixels per byte, most significant bit first; col += 7 plus the
						// loop step covers 8 columns. Bits past a row's end are overwritten once
						// pix is reset, and pix < pixlen stops them after the last row.
						if (pix < pixlen) {
							ii = img_data.get();
							color_buf[pix++] = (byte) ((ii >> 7) & 1);
							if (pix < pixlen) {
								color_buf[pix++] = (byte) ((ii >> 6) & 1);
								if (pix < pixlen) {
									color_buf[pix++] = (byte) ((ii >> 5) & 1);
									if (pix < pixlen) {
										color_buf[pix++] = (byte) ((ii >> 4) & 1);
										if (pix < pixlen) {
											color_buf[pix++] = (byte) ((ii >> 3) & 1);
											if (pix < pixlen) {
												color_buf[pix++] = (byte) ((ii >> 2) & 1);
												if (pix < pixlen) {
													color_buf[pix++] = (byte) ((ii >> 1) & 1);
													if (pix < pixlen) {
														color_buf[pix++] = (byte) (ii & 1);
													}
												}
											}
										}
									}
								}
							}
							col += 7;
						}
						break;

					case 4:
						if (pix < pixlen) {
							ii = img_data.get();
							color_buf[pix++] = (byte) ((ii >> 4) & 0xf);
							if (pix < pixlen) {
								color_buf[pix++] = (byte) (ii & 0xf);
							}
							// Together with the loop increment, this covers two columns per byte,
							// high nibble first.
							col++;
						}
						break;

					case 8:
						ii = img_data.get();
						color_buf[pix++] = (byte) (ii & 0xff);
						break;
					}
				}
				pix = (row + 1) * bitWidth;
				int newpos = (row + 1) * row_offset;
				img_data.position(newpos);
			}

			image = Toolkit.getDefaultToolkit()
					.createImage(new MemoryImageSource(bitWidth, bitHeight, colorTable,
							color_buf, 0, bitWidth));
		} else { // RGB image
			int row, col;
			int pix;
			int b, g, r;

			// For width 5 and byteWidth 16 this is 15 data bytes and 1 padding byte per row, so 2
			// rows need 31 bytes, because padding is skipped only between rows.
			int rest = byteWidth - bitWidth * 3;
			long needed = (long) bitHeight * bitWidth * 3;
			if (bitHeight > 0 && rest > 0) {
				needed += (long) (bitHeight - 1) * rest;
			}
			if (needed > img_data.remaining()) {
				return false;
			}
			int[] color_buf = new int[bitWidth * bitHeight];
			pix = 0;
			for (row = 0; row < bitHeight; ++row) {

				for (col = 0; col < bitWidth; ++col) {  // stored as B, G, R
					b = img_data.get() & 0xff;
					g = img_data.get() & 0xff;
					r = img_data.get() & 0xff;
					color_buf[pix++] = 0xFF000000 | (r << 16) | (g << 8) | b;
				}
				if(rest>0 && row<bitHeight-1) img_data.position(img_data.position()+rest);
			}

			MemoryImageSource img = new MemoryImageSource(bitWidth, bitHeight, color_buf, 0, bitWidth);
			image = Toolkit.getDefaultToolkit().createImage(img);
		}
		return true;
	}

	public Image reconstruct(ByteBuffer bbuffer, int alignedWidth) {
		// Decodes again when there is no image or only a thumbnail. The rewind satisfies
		// construct's index-0 start.
		if (image == null || isThumb) {
			bbuffer.rewind();
			construct(bbuffer, alignedWidth);
			isThumb = false;
		}
		return image;
	}

	public Image constructThumb(ByteBuffer bbuffer, int alignedWidth,
			int width, int height) {
		if (image == null) {
			bbuffer.rewind();
			construct(bbuffer, alignedWidth);
		}
		// Only buffers over 3,000,000 bytes are scaled; smaller ones return the full-size image.
		if (image != null && !isThumb && bbuffer.capacity() > 3000000) {
			image = image.getScaledInstance(width, height,
					Image.SCALE_SMOOTH);
			isThumb = true;
		}
		return image;
	}
	
	public void clear() {
		image = null;
		isThumb = false;
	}
	
	public IndexColorModel getcolourtable()
	{
		return colorTable;
	}

	/**
	 * colour table: palette information for 1,4,8bit graphics
	 */
	public void setColorModel(IndexColorModel colorTable) {
		this.colorTable = colorTable;
	}

	public Image getImage() {
		return image;
	}

	public int getcontentsize()
	{
		// Rows are padded to 32 bits: width 10 at 4 bits is 40 bits, which becomes 64, so 8 bytes
		// per row.
		return bitHeight * (((bitWidth * bitCount + 31) & ~31) >> 3);
	}
};
