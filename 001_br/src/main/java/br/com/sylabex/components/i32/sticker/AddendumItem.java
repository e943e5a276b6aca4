/*
 * Draggable arrow marker placed on a page, carrying an addendum's title, body text and page
 * number. Its position is kept in xpos and ypos through the overridden setLocation, in zoomed
 * screen pixels; load multiplies stored coordinates by ZOOM_FACTOR and save divides by it. A click
 * opens the edit dialog and applies its save or delete result through the owning manager. A drag
 * moves the marker and marks the document modified.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddendumItem extends JPanel implements Comparable<AddendumItem>
{

	private static final long serialVersionUID = 1L;
	private BufferedImage img;
	private AddendumManager parent;
	/**
	 * Zoomed screen coordinates, assigned only through setLocation.
	 */
	private float xpos;
	private float ypos;
	private String title;
	private String content;
	private int page;
	/**
	 * Number shown for this addendum in the overflow list, set by the manager.
	 */
	private int index;

	public AddendumItem(AddendumManager parent)
	{
		try
        {
	        // Arrow image loaded from the classpath; the panel is then sized to match the image.
	        img = ImageIO.read(AddendumItem.class.getResourceAsStream("/images/arrow_addendum.png"));
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
		
		this.parent = parent;
		
		this.setSize(new Dimension(img.getWidth(), img.getHeight()));
		
		AddendumMouseListener myListener = new AddendumMouseListener();
        this.addMouseListener(myListener);
        this.addMouseMotionListener(myListener);
	}
	
	public AddendumItem(AddendumManager parent, float xpos, float ypos, String title, String content, int page) 
	{
		this(parent);
		
		// Going through setLocation also records xpos and ypos.
		this.setLocation((int)xpos, (int)ypos);
		this.title = title;
		this.content = content;
		this.page = page;
		
		this.setToolTipText(title);
	}

	/**
	 * Reads child elements by name and ignores any others; a missing xpos or ypos leaves 0. For
	 * example, a stored xpos of 100 with a zoom factor of 1.5 places the marker at x 150.
	 */
	public void load(Node addNode)
	{
		float x = 0;
		float y = 0;
		
		NodeList children = addNode.getChildNodes();
		
		for(int i = 0; i < children.getLength(); ++i)
		{
			Node child = children.item(i);
			
			String name = child.getNodeName();
			
			if(name.equals("xpos"))
			{
				x = Float.parseFloat(child.getTextContent()) * ZFEditorKit.ZOOM_FACTOR;
			}
			
			else if(name.equals("ypos"))
			{
				y = Float.parseFloat(child.getTextContent()) * ZFEditorKit.ZOOM_FACTOR;
			}
			
			else if(name.equals("title"))
			{
				title = XmlUtil.xmlDecode(child.getTextContent());
			}
			
			else if(name.equals("content"))
			{
				content = XmlUtil.xmlDecode(child.getTextContent());
			}
			
			else if(name.equals("page"))
			{
				page = Integer.parseInt(child.getTextContent());
			}
		}
		
		setLocation((int)x, (int)y);
		
		this.setToolTipText(title);
	}
	
	public void save(Element addNode)
	{
		// Converts back to unzoomed units rounded to two decimals: 123.456 becomes 12346 after
		// scaling and rounding, then 123.46.
		float x = xpos / ZFEditorKit.ZOOM_FACTOR;
		x = Math.round(x * 100.0f) / 100.0f;
		
		float y = ypos / ZFEditorKit.ZOOM_FACTOR;
		y = Math.round(y * 100.0f) / 100.0f;
		
		XmlUtil.appendChild(addNode, "xpos", Float.toString(x));
		
		XmlUtil.appendChild(addNode, "ypos", Float.toString(y));
		
		XmlUtil.appendChild(addNode, "title", title);
		
		XmlUtil.appendChild(addNode, "content", content);
		
		XmlUtil.appendChild(addNode, "page", Integer.toString(page));
	}
	
	@Override
    protected void paintComponent(Graphics g)
    {
	    super.paintComponent(g);
	    
	    g.drawImage(img, 0, 0, null);
    }
	
	public float getLeft() 
	{
        return xpos;
    }
	
	public float getTop() 
	{
        return ypos;
    }
	
	public String getTitle()
	{
	    return title;
	}

	public String getContent() 
	{
        return content;
    }
	
	public int getIndex()
	{
		return index;
	}
	
	public void setIndex(int i) 
	{
        index = i;
    }
	
	@Override
	public void setLocation(int x, int y)
	{
		xpos = x;
		ypos = y;
		super.setLocation(x, y);
	}
	
	/**
	 * Orders by page, then top, then left. Positions come from int coordinates, so the casts of
	 * their differences lose nothing.
	 */
	@Override
	public int compareTo(AddendumItem o)
	{
		if(this.page != o.page)
		{
			return this.page - o.page;
		}
		
		if(this.ypos != o.ypos)
		{
			return (int) (this.ypos - o.ypos);
		}
		
		return (int) (this.xpos - o.xpos);
	}
	
	private class AddendumMouseListener extends MouseInputAdapter
	{
	    private Point mousePt;

	    /**
	     * Opens the edit dialog prefilled from this item; SAVE copies the title and content back,
	     * DELETE removes the item through the manager, and CANCEL changes nothing.
	     */
	    @Override
		public void mouseClicked(MouseEvent e) 
		{
	        AddendumDialog ad = new AddendumDialog(AddendumItem.this);
	        
	        int result = ad.showDialog(MainPanel.getInstance()._FrameOwner);
	        
	        switch(result)
	        {
	        case AddendumDialog.SAVE:
		        title = ad.getAddendumTitle();
		        content = ad.getAddendumContent();
		        parent.setChanged();
		        break;
	        case AddendumDialog.DELETE:
	        	parent.remove(AddendumItem.this);
	        	break;
	        }
        }
	    
	    @Override
	    public void mousePressed(MouseEvent e)
	    {
	        // Press point in the marker's own coordinates, used as the anchor for dragging.
	        mousePt = e.getPoint();
	    }
	    
        @Override
		public void mouseDragged(MouseEvent e) 
		{
            // Shifts the marker by how far the mouse moved from the press point, so the same spot
            // stays under the cursor; pressed at (5,5) and dragged to (8,2), it moves by (3,-3).
            Point p = getLocation();
            p.translate(e.getX() - mousePt.x, e.getY() - mousePt.y);
            setLocation(p);
            parent.setChanged();
        }

    }

}
