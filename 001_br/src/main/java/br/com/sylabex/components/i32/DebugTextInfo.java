/*
 * A debug dialog for a text object that shows its string, area, font and alignment rows, taking
 * the font from the text block's font map. The text object is stored before initializeUI runs,
 * because fillData reads it.
 */
package br.com.sylabex.components.i32;

import java.awt.Frame;
import java.awt.Point;

public class DebugTextInfo extends DebugInfoDialog {

	private static final long serialVersionUID = 1L;

	private GText textObject;
	
	public DebugTextInfo(Frame parent, GText textObject, Point p) {
		super(parent, p, "Text Info");
		
		this.textObject = textObject;
		
		initializeUI();
	}
	
	@Override
	protected void fillData() {
		data.add(makeVector("Text string", textObject.textBlock.textString));
		createArea( textObject.textBlock.getBlockarea());
		createFont(textObject.textBlock.getFontMap().getGestalt());
		createAlignment(textObject.textBlock);
	}


}
