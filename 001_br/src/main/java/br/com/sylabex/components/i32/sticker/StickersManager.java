/*
 * Keeps the list of StickerItem components shown on a Spyglass container and moves them between
 * that container and a binary stream. save writes a three-int header, one fixed-size record per
 * sticker with its strings placed in a heap after the records, and a one-byte end marker. load
 * reads the same layout, builds one sticker per record, and adds each to the list and to the
 * container's palette layer. The remaining methods apply bulk operations to the list, such as
 * rescaling positions, hiding, showing, removal and PDF output.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.HeapBufferInput;
import br.com.sylabex.components.HeapBufferOutput;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.Spyglass;

import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLayeredPane;

public class StickersManager {

	/**
	 * Identifies a sticker stream; load ignores any buffer whose first int differs.
	 */
	public static final int STICKER_STREAMID = 2;
	public static final int STICKER_STREAM_VERSION = 1;
	/**
	 * Record-type bytes: 1 comes before each sticker record and 0 ends the list.
	 */
	public static final int STICKER_STREAMINFO_ENDOFSTREAM = 0;
	public static final int STICKER_STREAMINFO_STREAMRANGE = 1;
	
	protected Spyglass container;
	/**
	 * Kept in step with the container: load, newSticker, deleteAll and remove each change both.
	 */
	protected ArrayList<StickerItem> stickers = new ArrayList<StickerItem>();
	protected boolean isChanged = false;
	
	// Owner frame of the stickers
	public Frame _FrameOwner;
	
	public StickersManager(Spyglass container, Frame mainFrame) {
		this.container = container;
		_FrameOwner = mainFrame;
	}
	
	public Spyglass getSpyglass() {
		return this.container;
	}

	public void attach(Spyglass container) {
		this.container = container;
	}
	
	/**
	 * Converts milliseconds since the Unix epoch to fractional days plus 25569, so the epoch gives
	 * 25569.0 and noon of the next day gives 25570.5. The 86,400,000 ms per day still fits in an
	 * int.
	 */
	public double dateToDelphi(Date date) {
		return ((double) date.getTime()) / (1000 * 60 * 60 * 24) + 25569D;
	}
	
	public Date dateFromDelphi(double dateTime) {
		// Inverse of dateToDelphi; the cast to long truncates any sub-millisecond fraction toward
		// zero.
		return new Date((long) ((1000 * 60 * 60 * 24) * (dateTime - 25569D)));
	}
	

	public void save(ByteArrayOutputStream out) {
		// recSize is the byte length of one record. The heap starts after room for the sticker
		// count plus one more record, and that extra slot holds the one-byte end marker. With two
		// stickers the heap position is 67 * 3 = 201.
		int recSize = 67;
		int heapPosition = recSize * (stickers.size() + 1);
		
		HeapBufferOutput stream = new HeapBufferOutput(out);
		// Adds 12 for the three header ints, so with two stickers the heap strings start at byte
		// 213; load adds the same 12 to the value it reads from the header.
		stream.setHeapOffset(heapPosition + 12);
		
		try {
			stream.putInt(StickersManager.STICKER_STREAMID);
			stream.putInt(StickersManager.STICKER_STREAM_VERSION);
			stream.putInt(heapPosition);
			
			for (StickerItem item : stickers) {
				stream.putUnsignedByte(STICKER_STREAMINFO_STREAMRANGE);
				
				// Each heapWriteString stores the text in the heap and a reference in the record;
				// load reads these references as ints and resolves them only after the fixed
				// fields.
				stream.heapWriteString(item.getCaption());
				stream.putColor(item.getColor());
				stream.heapWriteString(item.getComment());
				stream.putDouble(dateToDelphi(item.getDateTime()));
				stream.putShort((short) item.getState());
				// Top and left are divided by ZOOM_FACTOR so the stream holds unzoomed
				// coordinates; load multiplies them back.
				stream.putShort((short) (item.getTop() / ZFEditorKit.ZOOM_FACTOR));
				stream.putShort((short) (item.getLeft() / ZFEditorKit.ZOOM_FACTOR));
				stream.putShort(item.get_Height()); //Height
				stream.putShort(item.get_Width()); //Width

				// Write the font info
				stream.heapWriteString(item.getFontName());
				// Font size is stored as a fixed-point long scaled by 10000. On load it is divided
				// back and cast to short, so any fraction is lost: a stored 105000 comes back as
				// 10.
				stream.putLong((long) (item.getFontSize() * 10000.0));
				stream.putInt(item.isFontBold() ? 1 : 0);
				stream.putInt(item.isFontItalic() ? 1 : 0);
				stream.putColor(item.getFontColor());
				
				// Write the referenced page
				stream.putInt(item.getReferencedPage());
				stream.heapWriteString(
						item.getReferencedFormGuid());

				stream.putInt(0); // Reserved
			}
				
			// End of stream mark
			stream.putUnsignedByte(STICKER_STREAMINFO_ENDOFSTREAM);
			
			// Write the heap buffer
			stream.writeHeap();
		} catch (IOException e) {
			// An IOException is printed and not rethrown, so the caller gets no signal and out may
			// hold a partial stream.
			e.printStackTrace();
		}
	}
	

	/**
	 * Reads a sticker stream into the stickers collection and attaches them
	 * to the container, when the sticker stream id is found.
	 * 
	 * @param in - Buffer containing sticker data.
	 */
	public void load(byte[] in) {
		
		// Appends to the current list without clearing it, so existing stickers stay unless
		// deleteAll runs first.
		HeapBufferInput stream = new HeapBufferInput(in);
		
		int streamId = stream.getInt();
		
		// A buffer whose first int differs from STICKER_STREAMID loads nothing.
		if (streamId == STICKER_STREAMID) {
			// Get the stream version from the input and discard
			streamId = stream.getInt();
			
			// Get the heap offset
			int heapOffset = stream.getInt();
			stream.setHeapOffset(heapOffset + 12);
			
			short height;
			short width;
			int referencedPage;
			int referencedFormGuidOffset;
			
			int rectype = stream.getUnsignedByte();
			// Any nonzero record-type byte is read as a full record; the loop stops only at the
			// zero end marker.
			while (rectype != STICKER_STREAMINFO_ENDOFSTREAM) {
				// Fields must be read in exactly the order save writes them; the string fields
				// here are only offsets and are fetched from the heap after the fixed fields.
				int captionOffset = stream.getInt();
				Color color = stream.getColor();
				int commentOffset = stream.getInt();
				double dateTime = stream.getDouble();
				short state = stream.getShort();
				// The zoom is applied again on load, and the scaled value is cast to short.
				short top = (short) 
					(stream.getShort() * ZFEditorKit.ZOOM_FACTOR);
				short left = (short) 
					(stream.getShort() * ZFEditorKit.ZOOM_FACTOR);
				height = stream.getShort();
				width = stream.getShort();

				int fontNameOffset = stream.getInt();
				short fontSize = (short) (stream.getLong() / 10000D);
				int fontBold = stream.getInt();
				int fontItalic = stream.getInt();
				Color fontColor = stream.getColor();
				referencedPage = stream.getInt();
				referencedFormGuidOffset = stream.getInt();
				
				stream.getInt(); // Reserved
				
				
				String fontName = stream.getStringFromHeap(fontNameOffset);
				Font font = createStickerFont(
						fontName, 
						fontBold != 0, 
						fontItalic != 0,
						fontSize);
				
				// StickerItem takes its arguments in this order: top, left, height, width, state,
				// font, page.
				StickerItem sticker = new StickerItem(this,top,left,height,width,
						state,font,(short)referencedPage);

				stickers.add(sticker);
				
				sticker.setCaption(
						stream.getStringFromHeap(captionOffset));
				sticker.setColor(color);
				sticker.setComment(
						stream.getStringFromHeap(commentOffset));
				sticker.setDateTime(dateFromDelphi(dateTime));
				sticker.setFontName(fontName);
				sticker.setFontSize(fontSize);
				sticker.setFontBold(fontBold != 0);
				sticker.setFontItalic(fontItalic != 0);
				sticker.setFontColor(fontColor);
				sticker.setToolTipText("true");
				sticker.setReferencedForm(
						stream.getStringFromHeap(referencedFormGuidOffset));
				
				// Draw to the layered pane's palette layer
				container.add(sticker, JLayeredPane.PALETTE_LAYER);
				
				rectype = stream.getUnsignedByte();
			}
		}
	}

	/**
	 * Font.ITALIC + Font.BOLD equals the combined bit mask, so the three branches give plain,
	 * italic with optional bold, and bold alone.
	 */
	private Font createStickerFont(
			String fontName, 
			boolean fontBold, 
			boolean fontItalic, 
			int fontSize) {
		Font font = null;
		
		if (!fontBold && !fontItalic) {
			font = new Font(fontName, Font.PLAIN, fontSize);
		} else if (fontItalic){
			font = new Font(fontName, fontBold ? Font.ITALIC + Font.BOLD : Font.ITALIC, fontSize);
		} else {
			font = new Font(fontName, Font.BOLD, fontSize);
		}
		
		return font;
	}


	/**
	 * Uses referenced page 0.
	 */
	public void newSticker(int left, int top) {
		newSticker(left, top, 0);
	}
	/**
	 * Creates a new sticker
	 */
	public void newSticker(int left, int top, int referencedPage) {
		// StickerItem takes top before left, the reverse of this method's parameters. A new
		// sticker is 100 high and 150 wide, with state 0 and a null font.
		StickerItem sticker = new StickerItem(
				this, 
				(short) top, 
				(short) left, 
				(short) 100, 
				(short) 150, 
				(short) 0, 
				null, 
				(short) referencedPage);
		
		// Add the sticker item to the layered pane's palette layer
		container.add(sticker, JLayeredPane.PALETTE_LAYER);
		stickers.add(sticker);
	}
	
	public void deleteAll() {
		for (StickerItem item : stickers) {
			// Each component comes off the container before the list is cleared, so none is left
			// displayed.
			container.remove(item);
		}
		
		stickers.clear();
	}
	
	public void relocateAll(float zoomFactor) {
		for (StickerItem sk : stickers) {
			// Stored left and top are scaled and rounded, so left 40 at zoom 1.5 gives x 60.
			sk.setLocation(
					Math.round(sk.getLeft() * zoomFactor), 
					Math.round(sk.getTop() * zoomFactor));
		}
	}
	
	public void showAll() {
		for (StickerItem sk : stickers) {
			// Only stickers in state 3 are set back to 0; stickers in any other state are left as
			// they are.
			if (sk.getState() == 3) {
				sk.setState((short) 0);
			}
		}
	}
	
	public void hideAll() {
		for (StickerItem sk : stickers) {
			sk.setState((short) 3);
		}
	}

	public void setChanged() {
		this.isChanged = true;
		// Also sets the container's modified flag, so a sticker edit marks the container as
		// changed.
		container.setModified(true);
	}

	public void remove(StickerItem stickerItem) {
		stickers.remove(stickerItem);
		container.remove(stickerItem);
		// The repaint clears the area the removed sticker covered.
		container.repaint();
	}

	public void draw(Graphics2D g2d) {
		for (StickerItem item : stickers) {
			// Schedules a repaint of each sticker component.
			item.repaint();
		}
	}

	public void writePDF(PdfWriter pW) {
		for (StickerItem item : stickers) {
			// Each sticker writes itself to the PDF writer, in list order.
			item.writePDF(pW);
		}
	}
}
