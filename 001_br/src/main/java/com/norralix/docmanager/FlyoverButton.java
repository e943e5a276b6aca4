package com.norralix.docmanager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.MouseInputAdapter;

/**
 * Button which swaps its icon when the user hovers over it.
 *
 */
public class FlyoverButton extends JButton implements DocManager.LocaleChangeListener
{
    private ImageIcon imageMain;
    private ImageIcon imageOver;
    private String textKey;
    private boolean isPopup;

    /**
     * Creates a button, setting primary and rollover icons as well as
     * the key for i18n
     *
     * @param act The Action
     * @param iconMain the primary icon
     * @param iconOver the icon to display when the mouse is over
     * @param tKey the internationalization key
     */
    public FlyoverButton(Action act, String iconMain, String iconOver, String tKey)
    {
        // The text from the Action is replaced right away by the localized string for tKey. A
        // missing key shows as "!key!".
        super(act);

        textKey = tKey;
        updateText();
        setBorder(new EmptyBorder(5,10,5,10));
        setContentAreaFilled(false);
        setFocusPainted(false);
        setFocusable(false);
        setOpaque(false);
        setVerticalTextPosition(JButton.BOTTOM);
        setHorizontalTextPosition(JButton.CENTER);

        // With a null or empty name imageMain stays null, so leaving the button never restores an
        // icon.
        if (iconMain != null && iconMain.length()>0)
        {
            imageMain = Resources.getImageResource(iconMain + ".png");
            setIcon(imageMain);
        }

        if (iconOver != null && iconOver.length()>0)
            imageOver = Resources.getImageResource(iconOver + ".png");

        this.addMouseListener(new RolloverListener());
    }

    /**
     * Re-reads the current bundle, so call it after Resources.setLocale for the label to follow.
     */
    public void updateText()
    {
        setText(Resources.getString(textKey));
    }

    public void setPopup(boolean val)
    {
        isPopup = val;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        // Drawn after super so the arrow sits over the icon and text.
        if (isPopup)
        {
            Graphics2D g2 = (Graphics2D)g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.black);

            Dimension size = getSize();
            // Example: size 60x40 gives the tip at (30,41), one pixel below the bottom edge, and
            // the base from (26,34) to (34,34).
            Point start = new Point(size.width/2, size.height-2);
            Polygon pol = new Polygon();
            pol.addPoint(start.x, start.y + 3);
            pol.addPoint(start.x - 4, start.y - 4);
            pol.addPoint(start.x + 4, start.y - 4);

            g2.fill(pol);
        }
    }

    /**
     * Flip the images as the mouse hovers over the button
     */
    private final class RolloverListener extends MouseInputAdapter
    {
        public void mouseEntered(MouseEvent e)
        {
            // Without a rollover image the button keeps its main icon on hover.
            if (imageOver != null)
            {
                setIcon(imageOver);
                repaint();
            }
        }

        public void mouseExited(MouseEvent e)
        {
            if (imageMain != null)
            {
                setIcon(imageMain);
                repaint();
            }
        }
    }
}
