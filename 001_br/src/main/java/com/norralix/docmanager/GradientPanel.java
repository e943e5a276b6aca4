package com.norralix.docmanager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * JPanel that displays its background as a gradient between three different colors
 */
public class GradientPanel extends JPanel
{
    /**
     * Creates a panel with a FlowLayout manager.
     */
    public GradientPanel()
    {
        super();
    }

    /**
     * Creates a panel with the specified layout manager.
     *
     * @param layout the LayoutManager to use
     */
    public GradientPanel(LayoutManager layout)
    {
        super(layout);
    }

    protected void paintComponent(Graphics g)
    {
        // The normal background is painted first, then covered completely by the two gradients.
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;

        Color colorA = new Color(255, 255, 255);
        Color colorB = new Color(223, 223, 223);
        Color colorC = new Color(254, 254, 254);

        Dimension rect = getSize();
        // The top third fades from white to grey, and the rest fades back to near white. Example:
        // height 100 gives third 33, with bands 0–33 and 33–100.
        int third = rect.height / 3;

        GradientPaint grad = new GradientPaint(0, 0, colorA, 0, third, colorB);
        g2.setPaint(grad);
        g2.fillRect(0, 0, (int)rect.width, third);

        grad = new GradientPaint(0, third, colorB, 0, rect.height, colorC);
        g2.setPaint(grad);
        g2.fillRect(0, third, (int)rect.width, rect.height);
    }
}
