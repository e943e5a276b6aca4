package br.com.sylabex.components.i32;

import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;

/**
 * LineBreakMeasurer over ZipTextMeasurer: the width is in 1/1000 inch, the line ends at the last
 * white space that fits, or inside the word when a single word does not fit.
 */
public class ZipLineBreakMeasurer {
	private ZipTextMeasurer measurer;
	private int start;
	private int limit;
	private int position;

	public ZipLineBreakMeasurer(AttributedCharacterIterator aci, FontRenderContext frc) {
		measurer = new ZipTextMeasurer(aci, frc);
		start = aci.getBeginIndex();
		limit = aci.getEndIndex();
		position = start;
	}

	public void setPosition(int newPosition) {
		position = newPosition;
	}

	public int getPosition() {
		return position;
	}

	public TextLayout nextLayout(float wrappingWidth) {
		if (position >= limit)
			return null;
		int end = Math.min(measurer.getLineBreakIndex(position, wrappingWidth), limit);
		if (end < limit) {
			int brk = end;
			while (brk > position && !Character.isWhitespace(measurer.getChar(brk - start)))
				brk--;
			if (brk > position)
				end = brk + 1;
		}
		if (end <= position)
			end = position + 1;
		TextLayout layout = measurer.getLayout(position, end);
		position = end;
		return layout;
	}
}
