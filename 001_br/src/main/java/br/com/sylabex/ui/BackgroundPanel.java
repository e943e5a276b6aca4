/*
 * Paints a two-part vertical gradient behind a panel that uses BorderLayout.
 */
package br.com.sylabex.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Simple panel that draws a gradient background
 */
public class BackgroundPanel extends JPanel {

	public BackgroundPanel() {
        super(new BorderLayout());
    }

    public BackgroundPanel(BorderLayout borderLayout) {
    	super(borderLayout);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
    	// The superclass paints first and the gradient is drawn over it. The top tenth blends
    	// colorA into colorB, and the rest blends colorB into colorC. For a height of 200, the
    	// band covers rows 0 to 19 and the second gradient starts at row 20. Integer division
    	// makes the band zero pixels high when the height is under 10.
    	super.paintComponent(g);
    	// Paint a gradient from top to bottom
    	Graphics2D g2 = (Graphics2D) g;
    	Dimension rect = getSize();
    	Color colorA =  new Color(155,175,199);
    	Color colorB = new Color(80,140,168);
    	Color colorC = new Color(152,172,196);   
    	GradientPaint grad = new GradientPaint( 0, 0, colorA, 0, rect.height/10, colorB);
    	g2.setPaint(grad);
    	g2.fillRect(0, 0, rect.width, (int)rect.height/10);
    	grad = new GradientPaint( 0, rect.height/10, colorB, 0, rect.height, colorC);
    	g2.setPaint(grad);
    	g2.fillRect(0, (int)rect.height/10, rect.width, rect.height);     	
    }    
    
}
