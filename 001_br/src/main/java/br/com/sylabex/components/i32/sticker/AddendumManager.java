/*
 * Owns the addendum markers of one Spyglass container: it creates them from a dialog, adds and
 * removes them as components on the palette layer, and flags the container as modified on changes.
 * It saves the markers as an XML fragment of addendum elements and rebuilds them from such bytes.
 * For output, it appends each addendum to a shared overflow list of title and content pairs and
 * draws a "(n)" label at the marker's unzoomed position, either onto a PDF page or through a draw
 * context.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.DrawContext;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddendumManager
{
    /**
     * Point size of the "(n)" label, in both PDF and drawn output.
     */
    private static final int FONT_SIZE = 6;

    private Spyglass container;
    
    /**
     * Markers in insertion order until sort reorders them by page and position.
     */
    protected ArrayList<AddendumItem> addendums = new ArrayList<AddendumItem>();

    public AddendumManager(Spyglass container)
    {
        this.container = container;
    }
    
    public void setChanged()
    {
    	container.setModified(true);
    }
    
	/**
	 * Defers to the event thread so the modal dialog opens after the current event finishes; a
	 * marker is created only when the dialog returns SAVE. The final copies make the arguments
	 * reachable from the anonymous Runnable.
	 */
	public void newAddendum(final int left, final int top, final int page)
	{
		final AddendumManager man = this;
		
		final int l = left;
		final int t = top;
		final int p = page;
		
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
            public void run()
			{
				AddendumDialog ad = new AddendumDialog();
				
				int result = ad.showDialog(MainPanel.getInstance()._FrameOwner);
				
				if(result == AddendumDialog.SAVE)
				{
				    String title = ad.getAddendumTitle();
				    String content = ad.getAddendumContent();
					
					AddendumItem add = new AddendumItem(man, l, t, title, content, p);
					container.add(add, JLayeredPane.PALETTE_LAYER);
					
					addendums.add(add);
					
					setChanged();
				}
            }
			
		});
	}
	
   /**
    * Drops the marker from both the list and the container, then revalidates and repaints so it
    * disappears at once.
    */
   public void remove(AddendumItem addendumItem)
    {
        addendums.remove(addendumItem);
        container.remove(addendumItem);
        container.validate();
        container.repaint();
        setChanged();
    }

    public void removeAll()
    {
        for(AddendumItem add : addendums)
        {
            container.remove(add);
        }
        
        addendums.clear();
        
        container.validate();
        container.repaint();
        
        setChanged();
    }
    
    /**
     * Multiplies each stored position by the factor and rounds it; for example, left 100 with
     * factor 1.5 moves to 150. The new position replaces the old one, so factors compound across
     * calls.
     */
    public void relocateAll(float zoomFactor)
    {
        for(AddendumItem ad : addendums)
        {
            ad.setLocation(Math.round(ad.getLeft() * zoomFactor), Math.round(ad.getTop() * zoomFactor));
        }
    }

    /**
     * Parses the bytes as XML and appends a marker for each addendum element found anywhere in the
     * document, without clearing existing markers or flagging a change.
     */
    public void load(byte[]stream)
    {
        Document doc = XmlUtil.getDOMDocument(new ByteArrayInputStream(stream));
        
        NodeList addNodes = doc.getElementsByTagName("addendum");
        
        for(int i = 0; i < addNodes.getLength(); ++i)
        {
        	Node addNode = addNodes.item(i);
        	
        	AddendumItem item = new AddendumItem(this);
        	item.load(addNode);
        	
        	this.addendums.add(item);
        	container.add(item, JLayeredPane.PALETTE_LAYER);
        }

    }

    /**
     * Builds an addendums root with one child per marker; when there are no markers, nothing is
     * written to out.
     */
    public void save(ByteArrayOutputStream out)
    {
        Document doc = XmlUtil.getDOMDocument();
        
        Node addsNode = doc.createElement("addendums");
        doc.appendChild(addsNode);
        
        for(AddendumItem item : this.addendums)
        {
        	Element addElm = doc.createElement("addendum");
        	addsNode.appendChild(addElm);
        	item.save(addElm);
        }
        
        if (addendums.size() > 0)
            XmlUtil.writeFragment(addsNode, out);
    }

    public void sort()
    {
    	Collections.sort(addendums);
    }
    
    /**
     * Each addendum's title and content pair is appended to overflows, and its label uses the list
     * size after that append, so the first addendum added to an empty list shows "(1)". PDF y
     * grows upward, so the top is flipped against the page height and lowered by the font size,
     * putting the baseline one font size below the marker's top edge.
     */
    public void writePdf(PdfWriter writer, List<List<String>> overflows)
    {
        PdfContentByte content = writer.getDirectContent();
        
        float pgHeight = writer.getPageSize().getHeight();
        
        try
        {
            // Standard Helvetica font with Cp1252 encoding.
            BaseFont font = BaseFont.createFont(
                    "Helvetica", "Cp1252", true);

            for(AddendumItem addendum : addendums)
            {
                //add to overflows
                List<String> overflow = new ArrayList<String>();
                overflow.add(addendum.getTitle());
                overflow.add(addendum.getContent());
                overflows.add(overflow);
                
                float nLeft = addendum.getLeft() / ZFEditorKit.ZOOM_FACTOR;
                float nTop = pgHeight - (addendum.getTop() / ZFEditorKit.ZOOM_FACTOR) - FONT_SIZE;
                
                content.beginText();
                content.setFontAndSize(font, FONT_SIZE);
                
                content.setTextMatrix(nLeft, nTop);
                content.setColorFill(Color.BLACK);
                content.showText("(" + overflows.size() + ")");
                
                content.endText();
            }
        }
        catch (DocumentException e)
        {
	        e.printStackTrace();
        }
        catch (IOException e)
        {
	        e.printStackTrace();
        }
        
    }
    
    /**
     * Appends every addendum to overflows and stores each one's 1-based position in that list as
     * its index, for later use by draw. If the first addendum's title and content already appear
     * in the list, the whole set is treated as added and nothing changes, so repeated calls do not
     * add duplicate entries.
     */
    public void addOverflows(List<List<String>> overflows)
    {
        AddendumItem first = addendums.get(0);

        String description = first.getTitle();
        String value = first.getContent();
            
        //check over addendums for dups
        for(List<String> o : overflows)
        {
            if(o.get(0).equals(description) && o.get(1).equals(value))
            {
                return;
            }
        }
        
        for(AddendumItem addendum : addendums)
        {
            //add to overflows
            List<String> overflow = new ArrayList<String>();
            overflow.add(addendum.getTitle());
            overflow.add(addendum.getContent());
            overflows.add(overflow);
            
            addendum.setIndex(overflows.size());
        }
    }
    
    /**
     * Draws each marker's stored index as "(n)" with its baseline one font size below the unzoomed
     * top. addOverflows has to set the indexes first; otherwise each label shows 0.
     */
    public void draw(DrawContext context)
    {
        for(AddendumItem addendum : addendums)
        {
            int pos = addendum.getIndex();
            
            Font font = new Font("Arial", Font.PLAIN, FONT_SIZE);
            
            // Null transform means identity, with antialiasing and fractional metrics enabled.
            FontRenderContext frc = new FontRenderContext(null, true, true);

            
            TextLayout tl = new TextLayout("(" + pos + ")",
                                         font, 
                                         frc);
            
            float x = addendum.getLeft() / ZFEditorKit.ZOOM_FACTOR;
            float y = addendum.getTop() / ZFEditorKit.ZOOM_FACTOR + FONT_SIZE;
            

            tl.draw(context.getContext(), x, y);
        }
    }
	
	public boolean hasAddendums()
	{
		return addendums.size() > 0;
	}
}
