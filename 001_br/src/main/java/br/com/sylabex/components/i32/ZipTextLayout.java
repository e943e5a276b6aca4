/*
 * Holds one laid-out line of text with its drawing position and the character range it covers in
 * the source string. justify splits that range at spaces into chunks and spreads the leftover
 * width evenly between them, and drawChunks then draws each chunk at its computed offset. justify
 * must run before drawChunks. hasStrikeout checks the chunks when justified and the source
 * otherwise.
 */
package br.com.sylabex.components.i32;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.font.TextMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ZipTextLayout {
	
	public AttributedString source;
	
	public int charStart;
	public int charEnd;

	public TextLayout layout;
	
	public float positionX;
	public float positionY;
	
	public JustifiedChunks justChunks;
	
	protected class JustifiedChunks {
		
		public ArrayList <AttributedString> chunks;
		public ArrayList <Float> baselineStarts;
		
		public JustifiedChunks(AttributedCharacterIterator aci, int cstart, int cend, float width, FontRenderContext fontRender) {
			chunks = new ArrayList<AttributedString>();
			baselineStarts = new ArrayList<Float>();
			
			aci.first();
			int lpos = cstart;
			
			baselineStarts.add(0.0f);
			float baseline = 0.0f;
			
			TextMeasurer tm = new TextMeasurer(aci, fontRender);
			aci.setIndex(cstart);
			for (int index = cstart; index < cend; index++)
			{
				char ch = aci.current();

				if (Character.getType(ch) == Character.SPACE_SEPARATOR)
				{
					// A chunk is emitted at a space only when it has more than one character, or
					// when it is the single first character of the range, so runs of spaces add no
					// empty chunks. Each later chunk starts at its leading space.
					if (lpos < index - 1 || (lpos == index - 1 && lpos == cstart))
					{
						AttributedString as = new AttributedString(aci, lpos, index);
						chunks.add(as);
						baseline += tm.getAdvanceBetween(lpos, index);
						baselineStarts.add(baseline);
					}
					lpos = index;
				}
				aci.next();
			}


			if (lpos < cend - 1 || baselineStarts.size() == 1)
			{
				if (Character.getType(aci.current()) == Character.SPACE_SEPARATOR)
					cend--;
				AttributedString as = new AttributedString(aci, lpos, cend);
				chunks.add(as);
				baseline += tm.getAdvanceBetween(lpos, cend);
				baselineStarts.add(baseline);
			}
			
			// The gap between the natural width and the target width is shared among the gaps
			// between chunks. With width 100 and chunks 20, 30 and 20 wide, r is 15, and the
			// starts 0, 20, 50 become 0, 35, 80, so the last chunk ends at 100.
			float r = width - baseline;
			if (chunks.size() > 1)
				r /= chunks.size() - 1;
			float aR = r;
			for (int i = 1; i < baselineStarts.size(); i++)
			{
				baselineStarts.set(i, baselineStarts.get(i) + aR );
				aR += r;
			}
		}
	}
	
	public ZipTextLayout(TextLayout lay, float x, float y, AttributedString source, int charStart, int charEnd) {
		layout = lay;
		positionX = x;
		positionY = y;

		this.source = source;
		this.charStart = charStart;
		this.charEnd = charEnd;
	}
	
	public void justify(float width, FontRenderContext frc) {
		justChunks = new JustifiedChunks(source.getIterator(), charStart, charEnd, width, frc);
	}
	
	public void drawChunks (Graphics2D context) {
		int w = 0;
		for (AttributedString ck : justChunks.chunks)
		{
			// baselineStarts has one entry more than chunks; the final entry is the line end and
			// is never drawn.
			context.drawString(ck.getIterator(), positionX + justChunks.baselineStarts.get(w++), positionY);
		}
	}
	
	public boolean hasStrikeout() {
		if (justChunks != null) {
			for (AttributedString ck : justChunks.chunks) {
				// Only the attributes at each iterator's first character are checked, so a
				// strikethrough that begins mid-chunk is not seen.
				if(checkStrike(ck.getIterator()))
					return true;
			}
			return false;
		} 
		return checkStrike(source.getIterator());
	}

	private boolean checkStrike(AttributedCharacterIterator iter) {
		Set set = iter.getAttributes().keySet();
		Iterator iterator = set.iterator();
		while (iterator.hasNext()) {
			AttributedCharacterIterator.Attribute attribute = (AttributedCharacterIterator.Attribute) iterator.next();
			if (!(attribute instanceof TextAttribute))
				continue;
			TextAttribute textattribute = (TextAttribute) attribute;
			if (textattribute.equals(TextAttribute.STRIKETHROUGH)) {
				Object val = iter.getAttributes().get(textattribute);
				return val == TextAttribute.STRIKETHROUGH_ON;
			}
		}
		return false;
	}
	
}
