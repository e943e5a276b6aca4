package br.com.sylabex.components.i32;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;

import sun.font.CoreMetrics;
import sun.font.ExtendedTextLabel;
import sun.font.TextLabelFactory;
import sun.font.TextLineComponent;

/*
 * Line measurer used instead of TextMeasurer for finding line breaks. The break position is computed per character
 * from the advances of the text line components, scaled by the font height, so no break opportunities (spaces or
 * dashes) are considered. Layouts are still obtained from a regular TextMeasurer.
 * 
 * @see sun.font.ExtendedTextLabel
 */

public class ZipTextMeasurer {

	//used for creating layouts
	private TextMeasurer txtMeasurer;
	
	/**
	 * Contiguous, one per attribute run, covering chars in order from componentStart 0.
	 */
	private tlcContainer[] components;	//array of components
	private int componentStart;	//String index of first character of the first component
	private int fStart;		//Index of the first character in original string.
	
	//just for convenience - char indexes are used very often
	private char chars[];
	
	private class tlcContainer {
		private TextLineComponent tlc;
		private float height;
		
		public tlcContainer(TextLineComponent tlc, float fontHeight) {
			this.tlc = tlc;
			height = fontHeight;
		}
		
		public TextLineComponent getTlc() {
			return tlc;
		}

		public float getHeight() {
			return height;
		}
	}
	
	public ZipTextMeasurer(AttributedCharacterIterator aci, FontRenderContext frc) {
		txtMeasurer = new TextMeasurer(aci, frc);
		fStart = aci.getBeginIndex();
		// chars is indexed from 0, so getChar takes an index relative to the iterator's begin
		// index.
		chars = new char[aci.getEndIndex() - fStart];
		int n = 0;
		for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next())
			chars[n++] = c;
		// Rewinds the iterator, because getComponents reads run attributes from it.
		aci.first(); 
		getComponents(frc, aci);
	}
	
	public char getChar(int index) {
		return chars[index];
	}

	public TextLayout getLayout(int pos, int layoutLimit) {
		return txtMeasurer.getLayout(pos, layoutLimit);
	}
	
	public int getLineBreakIndex(int start, float maxAdvance) {
		// Converts between string and local indexes. With fStart 10, start 15 becomes 5 and a
		// local break of 8 is returned as 18.
		int localStart = start - fStart;
		return calcLineBreakIndex(localStart, maxAdvance) + fStart;
	}
	
	private int calcLineBreakIndex(int start, float maxAdvance) {
		int startPos = start;
		float width = maxAdvance;
		
		//find first components
		int tlcStart = componentStart;
		int tlcIndex;
		// Skips components that end at or before the start.
		for (tlcIndex = 0; tlcIndex < components.length; tlcIndex++) {
			int coLimit = tlcStart + components[tlcIndex].getTlc().getNumCharacters();
			if (coLimit > startPos)
				break;
			else
				tlcStart = coLimit;
		}
		//loop
		for (;tlcIndex < components.length; tlcIndex++) {
			tlcContainer tlc = components[tlcIndex];
			int numCharsInCo = tlc.getTlc().getNumCharacters();
			int lineBreak = getLineBreakIndex(tlc, startPos - tlcStart, width);

			//the break falls inside this component
			if ((lineBreak != numCharsInCo) || tlcIndex >= components.length)
				return tlcStart + lineBreak;
			width -= getAdvanceBetween(tlc, startPos - tlcStart, lineBreak);
			
			tlcStart += numCharsInCo;
			startPos = tlcStart;
		}
		// The rest of the text fits. The caller adds fStart, which makes this the end index.
		return chars.length;
	}
	
	// start is relative to the component, width is the advance left.
	// Returns the index, relative to the component, where the scaled advance exceeds the width.
	private int getLineBreakIndex(tlcContainer tlc, int start, float width) {
		float fontHeight = tlc.getHeight();
		start--; //incremented before each character, the returned position is exclusive

		// Width reaching exactly 0 still takes the next character. The first character that makes
		// it negative is excluded.
		while (width >= 0) {
			start++;
			if (start >= tlc.getTlc().getNumCharacters())
				break;

			float charWidth = tlc.getTlc().getCharAdvance(start);
            // Scaled units, so maxAdvance must use the same units. Size 12 gives resHeight
            // round(166.67) = 167, and advance 6 adds round(6 * 167 / 12) = 84.
            int resHeight = Math.round(fontHeight * 1000f / 72f);
            width -= (float) (Math.round(charWidth * resHeight / fontHeight));
		}

		return start;
	}

	/**
	 * Uses the same rounding as getLineBreakIndex, so the width bookkeeping agrees.
	 */
	private float getAdvanceBetween(tlcContainer tlc, int start, int end) {
		float fontHeight = tlc.getHeight();
		float adv = 0;
		start --;
		while (++start < end) {
			float charWidth = tlc.getTlc().getCharAdvance(start);
			int resHeight = Math.round(fontHeight * 1000f / 72f);
            adv += (float) (Math.round(charWidth * resHeight / fontHeight));
		}
		return adv;
	}

	// Builds one ExtendedTextLabel per attribute run; each component keeps the font size used to scale advances.
	private void getComponents(FontRenderContext frc, AttributedCharacterIterator aci) {
		componentStart = 0;
		components = new tlcContainer[1];
		int numComponents = 0;
		// Offsets given to the factory are relative to the iterator's begin index, matching chars.
		TextLabelFactory factory = new TextLabelFactory(frc, chars, null, 0); //we do not use basic bidi

		int start = aci.getBeginIndex();
		int end = aci.getEndIndex();
		int offset = start;

		while (start < end) {
			aci.setIndex(start);
			Font font = new Font(aci.getAttributes());
			int limit = aci.getRunLimit();

			LineMetrics lm = font.getLineMetrics(chars, start - offset, limit - offset, frc);
			CoreMetrics cm = CoreMetrics.get(lm);
			
			ExtendedTextLabel etl = factory.createExtended(font, cm, null, start - offset, limit - offset);
			// The font size is the height used to scale this component's advances.
			tlcContainer component = new tlcContainer(etl, font.getSize2D());
			if (++numComponents > components.length)
				components = ZipTextMeasurer.expandArray(components);
			components[numComponents-1] = component;
			start = limit;
		}

		int sizeComponents = components.length;
		// Trims the slots that expandArray added four at a time but left unused.
		while (sizeComponents > 0 && components[sizeComponents-1 ] == null)
			sizeComponents--;
		//and see whether can reduce array size
		if (sizeComponents != components.length) {
			tlcContainer[] temp= new tlcContainer[sizeComponents];
			System.arraycopy(components, 0, temp, 0, sizeComponents);
			components = temp;
		}	
	}
	
	private static tlcContainer[] expandArray(tlcContainer[] orig) {
		tlcContainer[] newComponents = new tlcContainer[orig.length + 4];
        System.arraycopy(orig, 0, newComponents, 0, orig.length);
        return newComponents;
	}

}
