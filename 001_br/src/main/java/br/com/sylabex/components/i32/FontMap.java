/*
 * Tracks which GFont applies to each character range of a text; the gestalt font covers every
 * position that no mapping covers. mapList holds half-open ranges [rangestart, rangeend). setFont
 * clears the target span out of the existing ranges and inserts the new one in rangestart order,
 * which getFont's early exit relies on. insert and erase shift the ranges as text is edited, and
 * applyStyles copies them onto a styled document. getStatus classifies the fonts in use as symbol
 * or other faces.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.fields.FieldStyledDocument;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.text.SimpleAttributeSet;

public class FontMap {
	
	private GFont gestalt;
	/**
	 * Null until the first setFont or insert; while it is null, every position uses the gestalt.
	 */
	ArrayList<FontMapping> mapList;

	public static final int HASWINDOWS = 1;
	public static final int HASSYMBOL = 2;
	/**
	 * Both bits set, so a getStatus result of 3 means symbol and non-symbol faces are mixed.
	 */
	public static final int ISMIXED = HASWINDOWS | HASSYMBOL; 
	
	class FontMapping {
		public short rangestart;
		public short rangeend; 
		private GFont fontobject;
		
		public FontMapping(GFont fontobject) {
			super();
			this.fontobject = fontobject;
		}
		
		public GFont getfont() {
			return fontobject;
		}
	}

	public GFont getGestalt() {
		return gestalt;
	}

	public void setGestalt(GFont gestalt) {
		this.gestalt = gestalt;
	}

	/**
	 * If searchlimit is given, slot 0 receives how many positions from searchindex keep the same
	 * font. With ranges [5,10) and [20,30), index 7 returns the first range's font with a limit of
	 * 3, and index 12 returns the gestalt with a limit of 8 (up to 20). An empty list gives 0.
	 */
	public GFont getFont(short searchindex, short[] searchlimit) {
		if (mapList == null) {
			return getGestalt();
		}
		Iterator<FontMapping> it = mapList.iterator();
		FontMapping current = null;
		while (it.hasNext()) {
			current = it.next();
			// Ranges are ordered by start, so no later range can contain an index that lies before
			// this start.
			if (searchindex < current.rangestart) { //out of range 
				break; // finish now..
			}
			if (searchindex < current.rangeend) { //in range.
				if (searchlimit != null) {
					searchlimit[0] = (short)(current.rangeend - searchindex);
				}
				return current.getfont();
			}
		}
		if (searchlimit != null) {
			searchlimit[0] = (current != null) ? (short)(current.rangestart - searchindex) : 0;
		}
		return getGestalt(); // if not found, we return our gestalt font.
	}

	public void setFont(GFont fontobject, short rangestart, short rangeend) {
		if (mapList == null) {
			mapList = new ArrayList<FontMapping>();
		}
		// An empty range changes nothing, although mapList has already been created.
		if (rangestart == rangeend) {
			return;
		}
		assert rangestart < rangeend;
		// Clears [rangestart, rangeend) out of each mapping. Mappings starting at or after
		// rangestart are trimmed from the front and the others from the back. A fully covered
		// mapping shrinks to zero length but stays in the list: [5,10) under a new [3,12) becomes
		// [10,10).
		for (int i = 0; i < mapList.size(); i++) {
			FontMapping current = mapList.get(i);
			if (current.rangestart < rangestart && current.rangeend > rangeend) { // must split the range in 3 
				// Split example: [0,20) with a new [5,10) becomes [0,5) plus [10,20), placed right
				// after it; the loop then reaches [10,20) and leaves it unchanged.
				FontMapping newmapping = new FontMapping(current.getfont());
				newmapping.rangestart = rangeend;
				newmapping.rangeend = current.rangeend;
				current.rangeend = rangestart;
				int pos = mapList.indexOf(current)+1;
				if (pos > mapList.size()) {
					mapList.add(newmapping); // just add
				} else {
					mapList.add(pos, newmapping); // add below current;
				}
			} else if (rangestart <= current.rangestart) { // all the final ranges
				current.rangestart = (short) Math.min(Math.max(rangeend, current.rangestart), current.rangeend);
			} else { // all the initial ranges
				current.rangeend = (short) Math.max(Math.min(rangestart, current.rangeend), current.rangestart);
			}
		}
		// Fonts are compared by reference. Setting the gestalt only clears the span, leaving a gap
		// that getFont resolves to the gestalt.
		if (fontobject != getGestalt()) {  // only add non-default formats.
			FontMapping newmapping = new FontMapping(fontobject);
			newmapping.rangestart = rangestart;
			newmapping.rangeend = rangeend;
			
			Iterator<FontMapping> it = mapList.iterator();
			FontMapping newcurrent = null;
			while (it.hasNext()) {
				FontMapping candidate = it.next();
				// Inserts before the first mapping with a larger start, keeping the list ordered.
				if (rangestart < candidate.rangestart) {
					newcurrent = candidate;
					break;
				}
			}
			if (newcurrent != null) {
				mapList.add(mapList.indexOf(newcurrent),newmapping);
			} else { //not found, just add the mapping to the end
				mapList.add(newmapping);
			}
		}
	}
	
	/**
	 * For length characters inserted at position, ranges starting at or after it move right, and a
	 * range containing or ending at it grows: [5,10) with 3 inserted at 5 becomes [8,13), and at 7
	 * or 10 becomes [5,13).
	 */
	public void insert(int position, int length) {
		if (mapList == null) {
			mapList = new ArrayList<FontMapping>();
		}
		for (FontMapping current : mapList) {
			if (position <= current.rangestart) { // insert point before range;
				current.rangestart += length;
				current.rangeend += length;
			} else if (position <= current.rangeend) { // insert point inside range
				current.rangeend += length;
			} // else // insert after range, do nothing
		}
	}

	/**
	 * A range after position moves left by the erased part before it and loses any erased part of
	 * itself: [10,20) with 5 erased at 8 becomes [8,15). A range containing position loses at most
	 * its tail: erasing 5 at 12 gives [10,15).
	 */
	public void erase(int position, int length) {
		if (mapList == null) {
			return;
		}
		for (FontMapping current : mapList) {
			if (position < current.rangestart) { // erase point before range;
				int currentdelete = length - (current.rangestart - position);
				currentdelete = Math.max(currentdelete, 0);
				currentdelete = Math.min(currentdelete, current.rangeend - current.rangestart);
				int before = Math.min(length, current.rangestart - position);
				current.rangestart -= before;
				current.rangeend -= before+currentdelete;
			} else if (position <= current.rangeend) { // erase point inside range
				int currentdelete = length;
				currentdelete = Math.min(currentdelete, current.rangeend - position);
				current.rangeend -= currentdelete;
			} // else // erase after range, do nothing
		}
	}
	
	/**
	 * renders this mapping to a styled document that 
	 * can be used to render a styled text onscreen
	 */
	public void applyStyles(FieldStyledDocument fsDoc, float scale) {
		// Each font is rendered into an attribute set at the given scale and merged
		// (replace=false) onto its span; positions without a mapping keep their existing
		// attributes.
		if (mapList == null) {
			return;
		}
		for (FontMapping current : mapList) {
			SimpleAttributeSet sas = new SimpleAttributeSet();
			current.getfont().setJStyle(sas,scale);
			fsDoc.setCharacterAttributes(current.rangestart, current.rangeend - current.rangestart, sas, false);
		}
	}
	
	public boolean isMixed() {
		return getStatus() == ISMIXED;
	}

	/**
	 * Checks the gestalt and every mapped font. "Symbol" (exact case) or "Wingdings" (any case)
	 * sets HASSYMBOL; any other face sets HASWINDOWS. Before any mapping exists it returns 0
	 * without checking the gestalt.
	 */
	public int getStatus() {
		if (mapList == null) {
			return 0;
		}
		boolean hasWindows = false;
		boolean hasSymbol  = false;
		if (("Symbol".equals(gestalt.getFaceName()))
			|| ("Wingdings".equalsIgnoreCase(gestalt.getFaceName()))) {
			hasSymbol = true;
		} else {
			hasWindows = true;
		}
		for (FontMapping current : mapList) {
			String faceName = current.getfont().getFaceName();
			if (("Symbol".equals(faceName)) 
					|| ("Wingdings".equalsIgnoreCase(faceName))) {
				hasSymbol = true;
			} else {
				hasWindows = true;
			}
		}
		return (hasWindows?HASWINDOWS:0)|(hasSymbol?HASSYMBOL:0);
	}
	
	/**
	 * Checks only the gestalt, using the same face-name test as getStatus.
	 */
	public boolean isSymbol() {
		return (("Symbol".equals(gestalt.getFaceName())) 
			|| ("Wingdings".equalsIgnoreCase(gestalt.getFaceName())));
	}
}
