/*
 * Stacks its children vertically and scrolls them so each arrow step lines up on a child boundary.
 * The panel always takes the viewport's width and may grow taller than it, so only vertical
 * scrolling occurs.
 */
package com.pelvaren.javaforms.esignatures.preview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class LegendPanel extends JPanel implements Scrollable {

	public LegendPanel() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
	
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	    if (orientation == SwingConstants.VERTICAL) {
	        // Scrolling up: if the top row is partly hidden, return just its hidden part (visible
	        // top 30 with the row starting at 20 gives 10); if it is exactly aligned, return the
	        // full height of the row above.
	        if (direction < 0) {
	            Component closest = getComponentAt(0, visibleRect.y);
	            if (closest != null) {
	                int top = closest.getY();
	                if (top != visibleRect.y) {
	                    return visibleRect.y - top;
	                }
	                else {
	                	closest = getComponentAt(0, visibleRect.y - 1);
	                	if (closest != null) {
	                		return closest.getHeight();
	                	}
	                }
	            }
	        }
	        else {
	        	// Scrolling down mirrors this with the row at the visible bottom edge: the
	        	// distance to its bottom, or the next row's height when already aligned.
	        	int visBottom = bottom(visibleRect);
	        	Component closest = getComponentAt(0, visBottom);
	        	if (closest != null) {
	        		Rectangle rowBounds = closest.getBounds();
	        		int compBottom = bottom(rowBounds);
	        		if (compBottom != visBottom) {
	        			return compBottom - visBottom;
	        		}
	        		else {
	        			closest = getComponentAt(0, visBottom + 1);
	        			if (closest != null) {
	        				return closest.getHeight();
	        			}
	        		}
	        	}
	        }
	        // 0 when no row lies at the probed point; horizontal scrolling also gets 0.
	        return 0;
	    }
	    return 0;
	}

	private int bottom(Rectangle rect) {
		return rect.y + rect.height;
	}
	
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		// A page step moves by one full visible height or width.
		return (orientation == SwingConstants.VERTICAL) ? visibleRect.height : visibleRect.width;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	
	
}
