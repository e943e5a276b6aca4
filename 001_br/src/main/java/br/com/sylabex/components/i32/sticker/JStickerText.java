/*
 * Text area that paints with text antialiasing and fractional metrics switched off.
 */
package br.com.sylabex.components.i32.sticker;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextArea;

/**
 * A custom JTextArea that turns off text antialiasing and fractional
 * metrics.
 * 
 */
@SuppressWarnings("serial")
public class JStickerText extends JTextArea {

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(
				RenderingHints.KEY_TEXT_ANTIALIASING, 
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setRenderingHint(
		        RenderingHints.KEY_FRACTIONALMETRICS,
		        RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
		// The hints are set on the Graphics before super.paint, so the whole area, text included,
		// draws with them.
		super.paint(g);
	}


}
