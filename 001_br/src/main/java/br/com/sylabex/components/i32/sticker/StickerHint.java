/*
 * Tooltip for a StickerItem that shows the sticker's caption bold and centred above a rule and its
 * comment below, on a light yellow background. The HTML is built once in the constructor.
 */
package br.com.sylabex.components.i32.sticker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JToolTip;

@SuppressWarnings("serial")
public class StickerHint extends JToolTip {

	protected StickerItem sticker;

	public StickerHint(StickerItem parent) {
		this.sticker = parent;
		
		// Set the background
		this.setBackground(new Color(255,255,125));
		
		// Now, format the tip text
		String tipText = sticker.getComment();
		CharSequence target = "\r";
		CharSequence replacement = "<br>";
		// Each carriage return in the comment becomes an HTML line break; getComment must return
		// non-null for replace to work.
		tipText = tipText.replace(target, replacement);

		tipText = "<html>" +
				"<div align=\"center\"><b>" +
				sticker.getCaption() + 
				"</b></div><hr></hr>" +
				"<p>" +
				tipText + 
				"</p></html>";

		// Calls the superclass directly because this class's own setTipText discards its argument.
		super.setTipText(tipText);
	}
	
	// Ignored so the text built in the constructor is kept
	@Override
	public void setTipText(String tipText) {
		
	}
	
	protected Rectangle CalcHintRect() {
		Rectangle rect = null;

		
		return rect;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
}
