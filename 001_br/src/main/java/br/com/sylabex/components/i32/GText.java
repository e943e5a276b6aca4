/*
 * Loads a block of styled text from a binary record or an XML node, then draws it and lets the
 * user select ranges that become strikeout or highlight items. Binary loading runs in two steps: a
 * version-specific loader fills the text block and two static heap offsets, then loadTextAndFont
 * reads the font runs and the text bytes from those offsets. Selection works through
 * startSelection, moveSelection or endSelection, and then updateStrikeouts or updateHighlights.
 * These turn the pending range into per-line fragments and merge each one into the text block's
 * list through insertSelection.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.i32.strikout.FragmentedSelectionRange;
import br.com.sylabex.components.i32.strikout.HighlightTool;
import br.com.sylabex.components.i32.strikout.StrikoutItem;
import br.com.sylabex.components.i32.strikout.TextSelection;

import java.awt.Color;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class GText extends RainierObject {
	protected FontMap fontmap = new FontMap();
	protected TextBlock textBlock = new TextBlock(true);
	/**
	 * Index of this text in its page, read from the XML "id" attribute or set by setTextIndex, and
	 * stamped into every item that insertSelection creates.
	 */
	int textIndex;
	int parentPage;

	public short fontGestalt;

	/**
	 * Static and so shared by every GText: a loader writes them and loadTextAndFont reads them
	 * right after, so the two calls must not be interleaved with another object's load.
	 */
	protected static int fontMapOffset;
	protected static int textStringOffset;

	protected enum elinestatus {
		linewrap, linefeed, linelast, linecont
	}

	/**
	 * Record layout for id 4, which has no indent, dedent or orientation fields, so those keep
	 * their current values.
	 */
	static final class GText1 {
		public static short size() {
			return 40;
		}

		private static void load(GText me, LoadContext context) {
			me.textBlock.blockarea.read(context);
			me.textBlock.set_textcolour(I32.intToColor(context.getInt()));
			me.textBlock.leading = context.getInt();
			me.textBlock.textalign = context.getShort();
			me.fontGestalt = context.getShort();
			me.textBlock.tabspace = context.getInt();
			GText.fontMapOffset = context.getInt();
			GText.textStringOffset = context.getInt();
		}
	}

	/**
	 * Record layout for id 17, which adds the start and end area offsets after the block area.
	 */
	static final class GText2 {
		public static short size() {
			return 48;
		}

		private static void load(GText me, LoadContext context) {
			me.textBlock.blockarea.read(context);
			me.textBlock.areastartoffset = context.getInt();
			me.textBlock.areaendoffset = context.getInt();
			me.textBlock.set_textcolour(I32.intToColor(context.getInt()));
			me.textBlock.leading = context.getInt();
			me.textBlock.textalign = context.getShort();
			me.fontGestalt = context.getShort();
			me.textBlock.tabspace = context.getInt();
			GText.fontMapOffset = context.getInt();
			GText.textStringOffset = context.getInt();
		}
	}

	/**
	 * Record layout for id 23, the one getID reports, which also reads an orientation short before
	 * the font gestalt.
	 */
	static final class GText3 {
		public static short size() {
			return 50;
		}

		private static void load(GText me, LoadContext context) {
			me.textBlock.blockarea.read(context);
			me.textBlock.areastartoffset = context.getInt();
			me.textBlock.areaendoffset = context.getInt();
			me.textBlock.set_textcolour(I32.intToColor(context.getInt()));
			me.textBlock.leading = context.getInt();
			me.textBlock.textalign = context.getShort();
			me.textBlock.orientation = context.getShort();
			me.fontGestalt = context.getShort();
			me.textBlock.tabspace = context.getInt();
			GText.fontMapOffset = context.getInt();
			GText.textStringOffset = context.getInt();
		}
	}

	@Override
	public short read(LoadContext context, short id) {
		// The record id selects the field layout; an unknown id returns 0 before anything is read.
		switch (id) {
		case 4:
			GText1.load(this, context);
			break;
		case 17:
			GText2.load(this, context);
			break;
		case 23:
			GText3.load(this, context);
			break;
		default:
			return 0;
		}
		if (!loadTextAndFont(context)) {
			return 0;
		}
		return 1;
	}

	@Override
	public boolean read(XSource source, Node node) {
		textBlock.blockarea.read(source, node);
		textBlock.areastartoffset = XmlUtil.getAttribute(node, "indent", 0);
		textBlock.areaendoffset = XmlUtil.getAttribute(node, "dedent", 0);
		// The colour attribute is a packed RGB integer; new Color(int) ignores any alpha bits and
		// makes the colour opaque.
		textBlock.textcolour = new Color(XmlUtil.getAttribute(node, "color", 0));
		textBlock.leading = XmlUtil.getAttribute(node, "lead", 0);
		textBlock.textalign = XmlUtil.getAttribute(node, "align", 0);
		textBlock.orientation = XmlUtil.getAttribute(node, "orient", 0);
		textBlock.expand = XmlUtil.getAttribute(node, "expand", 0f);
		textIndex = XmlUtil.getAttribute(node, "id", 0);
		fontGestalt = source.readGestalt(node);
		if (!loadTextAndFont(source, node)) {
			return false;
		}
		return true;
	}

	protected boolean loadTextAndFont(LoadContext context) {
		GFont currentFont = context.getFontSet().getFont(fontGestalt);
		if (currentFont == null) {
			return false;
		}
		this.fontmap.setGestalt(currentFont);
		// Units are converted before the text is set.
		this.textBlock.transformUnits(context);
		byte[] textBytes = context.readHeapBytes(textStringOffset);
		// The text byte count is the limit for the font runs, and it is cast to short, so counts
		// above 32767 wrap.
		if (!this.LoadFontMap(context, fontMapOffset, (short) textBytes.length)) {
			return false;
		}

		// The map has to be filled before decoding, because decodeTextString receives it along
		// with the raw bytes.
		this.textBlock.setFontMap(this.fontmap);

		String textString = context.decodeTextString(this.fontmap, textBytes);
		this.textBlock.setText(textString);

		return true;
	}

	protected boolean LoadFontMap(LoadContext context, int offset, short limit) {
		// Offset 0 means the record has no font runs, so only the gestalt font set above applies.
		if (offset == 0) {
			return true;
		}
		// The heap holds a 2-byte run count, followed by that many fixed-size FontRecords read one
		// after another.
		short fontCount = context.readHeap(offset, 2).getShort();
		offset += 2;
		for (short remaining = fontCount; remaining-- > 0;) {
			FontRecord current = new FontRecord();
			current.read(context.readHeap(offset, FontRecord.size()));
			offset += FontRecord.size();
			GFont currentFont = context.getFontSet().getFont(current.fontID);
			if (currentFont == null) {
				return false;
			}
			// The extent is the larger of the run position and the text length; for example,
			// position 5 with limit 20 gives 20, and position 30 gives 30.
			short currentextent = current.fontPosition > limit ? current.fontPosition : limit;
			this.fontmap.setFont(currentFont, current.fontPosition, currentextent);
		}
		return true;
	}

	protected boolean loadTextAndFont(XSource source, Node node) {
		GFont currentFont = source.getFontSet().getFont(fontGestalt);
		if (currentFont == null) {
			return false;
		}
		this.fontmap.setGestalt(currentFont);
		this.textBlock.transformUnits(source);

		// In XML the text comes as the raw "str" attribute, and it is converted only once the font
		// map is built.
		String textString = XmlUtil.getAttribute(node, "str");
		if (!this.LoadFontMap(source, node, (short) textString.length())) {
			return false;
		}
		this.textBlock.setFontMap(this.fontmap);
		textString = source.convertString(this.fontmap, textString);
		this.textBlock.setText(textString);

		return true;
	}

	protected boolean LoadFontMap(XSource source, Node node, short limit) {
		List<Node> fontNodes = XmlUtil.getNodes(node, "font");
		// A single font node adds no runs, because the gestalt font already covers the whole text.
		if (fontNodes.size() == 1) {
			return true;
		}
		for (Node fontNode : fontNodes) {
			FontRecord current = new FontRecord();
			current.read(fontNode);
			GFont currentFont = source.getFontSet().getFont(current.fontID);
			if (currentFont == null) {
				return false;
			}
			short currentextent = current.fontEnd;
			// A run that starts or ends past the text length is cut down to zero width; for
			// example, position 3, end 10 and limit 8 give the extent 3.
			if ((current.fontPosition > limit) || (currentextent > limit)) {
				currentextent = current.fontPosition;
			}
			fontmap.setFont(currentFont, current.fontPosition, currentextent);
		}
		return true;
	}

	@Override
	public void draw(DrawContext context, Rect clipArea) {
		textBlock.draw(context, clipArea);
		// overlay the current, not yet applied selection
		if (isSelectionStarted && selectionEnd != null) {
			ArrayList<FragmentedSelectionRange> sels = getCurrentSelections();
			if (sels != null)
			{
				for (FragmentedSelectionRange fragment : sels)
				{

					Shape base = textBlock.layouts[fragment.line].layout.getLogicalHighlightShape(fragment.startPos,
							fragment.endPos);
					context.draw(base, textBlock.layouts[fragment.line].positionX,
							textBlock.layouts[fragment.line].positionY, new Color(100, 100, 255, 127), null);
				}
			}
		}
	}

	/**
	 * Splits the pending selection into one fragment per line; returns null when no selection with
	 * an end point exists.
	 */
	ArrayList<FragmentedSelectionRange> getCurrentSelections() {
		if (isSelectionStarted && selectionEnd != null) {
			ArrayList<FragmentedSelectionRange> sels = new ArrayList<FragmentedSelectionRange>();
			TextSelection tsStart = selectionStart;
			TextSelection tsEnd = selectionEnd;

			// determine position: start, end
			if (selectionEnd.lineIndex < selectionStart.lineIndex) {
				tsStart = selectionEnd;
				tsEnd = selectionStart;
			} else if (selectionEnd.lineIndex == selectionStart.lineIndex
					&& selectionEnd.characterIndex < selectionStart.characterIndex) {
				tsStart = selectionEnd;
				tsEnd = selectionStart;
			}
			int startChar = 0;
			int endChar = 0;
			// The first line starts at the start character, the last line ends at the end
			// character, and lines in between are covered in full. For example, start (0,4) and
			// end (2,3) with line lengths 10 and 8 give (0,4,10), (1,0,8) and (2,0,3).
			for (int line = tsStart.lineIndex; line <= tsEnd.lineIndex; line++) {
				if (line == tsStart.lineIndex) {
					startChar = tsStart.characterIndex;
				} else {
					startChar = 0;
				}
				if (line == tsEnd.lineIndex) {
					endChar = tsEnd.characterIndex;
				} else {
					endChar = textBlock.layouts[line].layout.getCharacterCount();
				}
				// Empty fragments are skipped, for example a drag that ends at the same character
				// it started on.
				if (startChar < endChar)
					sels.add(new FragmentedSelectionRange(line, startChar, endChar));
			}
			return sels;
		}
		return null;
	}

	void installStrikeOut(List<StrikoutItem> strikeouts) {
		this.textBlock.setStrikeouts(strikeouts);
	}

	void installHighlight(List<StrikoutItem> highlights) {
		this.textBlock.setHighlights(highlights);
	}

	@Override
	short getID() {
		return 23;
	}

	@Override
	boolean intersect(Rect rect) {
		// extend the box by the font's internal leading, which
		// textBlock.blockarea.bottom does not include
		Rect update = new Rect(textBlock.blockarea);

		// The gestalt font is set by loadTextAndFont, so this needs a successful load first.
		GFont currentFont = this.fontmap.getGestalt();
		update.bottom += currentFont.GetInternalLeading();
		return update.intersects(rect);
	}

	@Override
	public int getBottom() {
		return textBlock.blockarea.bottom;
	}

	boolean isSelectionStarted = false;
	TextSelection selectionStart;
	TextSelection selectionEnd;

	public boolean startSelection(int dx, int dy, UnitTransform transform) {
		// A selection begins only inside the block area, and only on a hit inside a line's bounds
		// (vertical position 1), not above or below the text.
		if (textBlock.blockarea.contains(dx, dy)) {
			TextSelection txSel = hitText(dx, dy, transform);
			if (txSel != null && txSel.verticalPosition == 1) {
				selectionStart = txSel;
				isSelectionStarted = true;
				return true;
			}
		}
		return false;
	}

	/**
	 * Moving and ending a drag both just replace the end hit; the range is applied only by
	 * updateStrikeouts or updateHighlights.
	 */
	public void moveSelection(int dx, int dy, UnitTransform transform) {
		if (isSelectionStarted) {
			selectionEnd = hitText(dx, dy, transform);
		}
	}

	public void endSelection(int dx, int dy, UnitTransform transform) {
		if (isSelectionStarted) {
			selectionEnd = hitText(dx, dy, transform);
		}
	}

	public void updateStrikeouts() {
		if (isSelectionStarted && selectionEnd != null) {
			ArrayList<FragmentedSelectionRange> sels = getCurrentSelections();
			for (FragmentedSelectionRange fragment : sels) {
				// Each fragment is merged into the list returned by the previous merge, so
				// fragments on later lines see the earlier ones.
				this.textBlock.strikeouts = insertSelection(fragment, this.textBlock.strikeouts);
			}
			isSelectionStarted = false;
			selectionStart = null;
			// Clearing layouts makes hitText return null until the text block supplies new
			// layouts.
			this.textBlock.layouts = null;
		}

	}

	public void updateHighlights() {
		if (isSelectionStarted && selectionEnd != null) {
			ArrayList<FragmentedSelectionRange> sels = getCurrentSelections();
			for (FragmentedSelectionRange fragment : sels) {
				this.textBlock.highlights = insertSelection(fragment, this.textBlock.highlights);
			}
			isSelectionStarted = false;
			selectionStart = null;
			this.textBlock.layouts = null;
		}

	}

	/**
	 * Finds the line under a point. The result holds the line index, the insertion index and a
	 * vertical position: 0 above the first line, 1 within a line, 2 below the last.
	 */
	private TextSelection hitText(int dx, int dy, UnitTransform transform) {
		int c = 0;
		if (textBlock.layouts != null) {
			for (ZipTextLayout layout : textBlock.layouts) {
				// Device coordinates are turned into points using 72 over the logical units, made
				// relative to the line origin, and truncated; for example, dx 192 at 96 units
				// gives 144.
				float x = (int) ((dx * 72.0F / transform.getLogicalUnits()) - layout.positionX);
				float y = (int) ((dy * 72.0F / transform.getLogicalUnits()) - layout.positionY);
				Rectangle2D bound = layout.layout.getBounds();

				TextHitInfo thi = layout.layout.hitTestChar(x, y);
				// check if we click above 1st line
				if (y < bound.getMinY() && c == 0) {
					return new TextSelection(c, thi.getInsertionIndex(), 0);
				}
				// The first line whose bottom is below the point wins, so a point in the gap
				// between two lines selects the next line.
				if (y < bound.getMaxY()) {
					return new TextSelection(c, thi.getInsertionIndex(), 1);

				}
				if (bound.getMaxY() < y && c == textBlock.layouts.length - 1) {
					return new TextSelection(c, thi.getInsertionIndex(), 2);
				}

				c++;
			}
		}
		return null;
	}

	/**
	 * Converts a line-relative fragment into absolute text offsets and merges it into items, which
	 * are ordered by start, using the current highlight colour. Only items of the same colour are
	 * trimmed, split or extended.
	 */
	List<StrikoutItem> insertSelection(FragmentedSelectionRange frag, List<StrikoutItem> items) {
		int line = frag.line;
		int itemStart = frag.startPos;
		int itemFinish = frag.endPos;

		int hiColor = HighlightTool.getColor();
		int startCharIndex = 0;
		// The character counts of the earlier lines give the fragment's offset within the whole
		// text.
		for (int c = 0; c < line; c++) {
			int chars = this.textBlock.layouts[c].layout.getCharacterCount();
			startCharIndex += chars;
		}
		itemStart += startCharIndex;
		itemFinish += startCharIndex;
		String textString = this.textBlock.getText();

		int newlineOffset = 0;
		int from = textString.indexOf('\n');
		while (from > -1 && from <= (itemStart + newlineOffset)) {
			newlineOffset++;
			from = textString.indexOf('\n', from + 1);
		}
		itemStart += newlineOffset;
		itemFinish += newlineOffset;
		if (itemStart >= itemFinish) {
			return items;
		}

		if (items != null && items.size() > 0) {
			ArrayList<StrikoutItem> newlist = new ArrayList<StrikoutItem>();

			int index = 0;
			for (StrikoutItem soi : items) {
				index = newlist.size();

				// An itemFinish of -1 marks the new range as already placed; the remaining items
				// are copied unchanged.
				if (itemFinish == -1) {
					newlist.add(soi);
					continue;
				}
				// The new range lies wholly before this item, so it is inserted ahead of it.
				if (itemFinish < soi.start) {
					// complete insert
					StrikoutItem soItem = new StrikoutItem();
					newlist.add(index, soItem);
					soItem.page = this.parentPage;
					soItem.text = this.textIndex;
					soItem.start = itemStart;
					soItem.finish = itemFinish;
					soItem.strike = true;
					soItem.color = hiColor;
					itemFinish = -1;
				} else if (itemStart < soi.start && itemFinish > soi.start && itemFinish < soi.finish
						&& hiColor == soi.color) {
					soi.start = itemStart;
					itemFinish = -1;
				} else if (itemStart == soi.start && itemFinish == soi.finish && hiColor == soi.color) {
					// same range selected again: drop the existing item
					itemFinish = -1;
					continue;
				} else if (itemStart == soi.start && itemFinish < soi.finish && hiColor == soi.color) {
					soi.start = itemFinish;
					itemFinish = -1;
				} else if (itemStart > soi.start && itemFinish == soi.finish && hiColor == soi.color) {
					soi.finish = itemStart;
					itemFinish = -1;
				} else if (itemStart > soi.start && itemFinish < soi.finish && hiColor == soi.color) {
					StrikoutItem soItem = new StrikoutItem();
					newlist.add(index, soItem);
					soItem.page = this.parentPage;
					soItem.text = this.textIndex;
					soItem.start = soi.start;
					soItem.finish = itemStart;
					soItem.strike = true;
					soItem.color = hiColor;
					soi.start = itemFinish;
					itemFinish = -1;
				} else if (itemStart < soi.finish && itemFinish > soi.finish && hiColor == soi.color) {
					itemStart = soi.finish;
				}
				// Items trimmed to zero width are dropped.
				if (soi.start < soi.finish) {
					newlist.add(soi);
				}
			}

			// Whatever is left of the new range after all items lies past them and is appended at
			// the end.
			if (itemStart < itemFinish) {
				StrikoutItem item = new StrikoutItem();
				item.page = this.parentPage;
				item.text = this.textIndex;
				item.start = itemStart;
				item.finish = itemFinish;
				item.strike = true;
				item.color = hiColor;
				newlist.add(item);
			}
			return newlist;

		}
		// With no existing items, the result is a fresh list holding just the new range.
		items = new ArrayList<StrikoutItem>();
		StrikoutItem item = new StrikoutItem();
		item.page = this.parentPage;
		item.text = this.textIndex;
		item.start = itemStart;
		item.finish = itemFinish;
		item.strike = true;
		item.color = hiColor;
		items.add(item);
		return items;
	}

	/**
	 * The coordinates are ignored, and every strikeout of this text is cleared.
	 */
	public void clearStrikeout(int dx, int dy, UnitTransform transf) {
		this.textBlock.clearStrikeouts();
	}

	public void clearHighlight(int dx, int dy, UnitTransform transf) {
		this.textBlock.clearHighlights();
	}

	public void setTextIndex(int index, int page) {
		this.textIndex = index;
		this.parentPage = page;
	}

	@Override
	public void setParentPage(int page) {
		this.parentPage = page;
	}

	@Override
	public int getTextIndex() {
		return this.textIndex;
	}

	public List<StrikoutItem> getStrikeouts() {
		return this.textBlock.strikeouts;
	}

	public List<StrikoutItem> getHighlights() {
		return this.textBlock.highlights;
	}

}
