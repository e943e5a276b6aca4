/*
 * Holds a block of text that carries inline data fields, loads it from either a binary template
 * record or an XML node, and answers the FieldBase callbacks that let each field's Swing panel sit
 * on, paint over and edit its part of the text. Each field occupies a marker character in the
 * text, followed by any content inserted into it. While the field is empty the marker is
 * STR_PREFIX_SHOW, and once it has content the marker becomes STR_PREFIX_HIDE. fieldMap is kept in
 * field-location order, so a field's index in textBlock is its stored location plus the
 * getFieldLength of every field before it. Edits go through fieldInsert and fieldErase, which keep
 * the text, the content lengths and the font map in step.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JInlineField;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Node;

/**  Inline object class, derived from text.  */
public class GInline extends GText implements FieldBase{

	/**
	 * Marker placed in the text while a field has no content.
	 */
	public static final char CHR_PREFIX_SHOW = '\240';
	/**
	 * Marker that replaces the first one as soon as a field holds content.
	 */
	public static final char CHR_PREFIX_HIDE = '\11';
	
	public static final String STR_PREFIX_SHOW = String.valueOf(CHR_PREFIX_SHOW);
	public static final String STR_PREFIX_HIDE = String.valueOf(CHR_PREFIX_HIDE);
	
    /**
     * Heap offset of the binary field table, set by the record loaders and used only by
     * read(LoadContext, short); zero means the record has no fields.
     */
    private int fieldMapOffset;
    /**
     * Fields sorted by location; it stays null until the first field is added, so readers must
     * allow for null.
     */
    private ArrayList<JInlineField> fieldMap;

	@Override
	short getID() {
		return 29;
	}
	
	@Override
	boolean intersect(Rect rect) {
        // The bottom edge is padded by the font's internal leading so that descenders just below
        // the block still count as a hit.
        Rect update = new Rect(textBlock.blockarea);
        update.bottom += fontmap.getGestalt().GetInternalLeading();
        return update.intersects(rect);
	}
	
	@Override
	public int getBottom() {
		return textBlock.blockarea.bottom;
	}

	@Override
	public FieldBase queryFieldBase() {
		return this;
	}

	@Override
	public short getFieldCount() {
		return (short)(fieldMap != null ? fieldMap.size() : 0);
	}

	@Override
	public FieldObject getFieldByIndex(short pos) {
		return fieldMap.get(pos).getFieldObject();
	}
	
	/**  @exclude  */
	static final class GInline1 {
		/**
		 * Binary layout 1 has no tab spacing and no font map offset, so it is 8 bytes (two ints)
		 * shorter than the 52-byte layouts.
		 */
		public static short size() {
			return 44;
		}

        @SuppressWarnings("unused")
		private static void load (GInline me, LoadContext context) {
            me.textBlock.blockarea.read(context);
            me.textBlock.areastartoffset = context.getInt();
            me.textBlock.areaendoffset = context.getInt();
            me.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            me.textBlock.leading = context.getInt();
            me.textBlock.textalign = context.getShort();
            me.fontGestalt = context.getShort();
            textStringOffset = context.getInt();
            me.fieldMapOffset = context.getInt();
        }
	}
	
	/**  @exclude  */
	static final class GInline2 {
		public static short size() {
			return 52;
		}
		
        @SuppressWarnings("unused")
		private static void load (GInline me, LoadContext context) {
            me.textBlock.blockarea.read(context);
            me.textBlock.areastartoffset = context.getInt();
            me.textBlock.areaendoffset = context.getInt();
            me.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            me.textBlock.leading = context.getInt();
            me.textBlock.textalign = context.getShort();
            me.fontGestalt = context.getShort();
            me.textBlock.tabspace = context.getInt();
            textStringOffset = context.getInt();
            fontMapOffset = context.getInt();
            me.fieldMapOffset = context.getInt();
        }
	}
	
	/**  @exclude  */
	static final class GInline3 {
		public static short size() {
			return 52;
		}
		
		@SuppressWarnings("unused")
		private static void load (GInline me, LoadContext context) {
			GInline2.load(me, context);
		}
	}

	/**  @exclude  */
	static final class GInline4 {
		public static short size() {
			return 52;
		}
		
		@SuppressWarnings("unused")
		private static void load (GInline me, LoadContext context) {
			GInline2.load(me, context);
		}
	}

	/** template read */
	@Override
	public short read(LoadContext context, short id) {
		// The record id selects the binary layout: 13 uses layout 1, 14 uses layout 2, and 19 and
		// 29 reuse layout 2's loader; any other id fails with 0.
		switch (id) {
		case 13:
			GInline1.load(this, context);
			break;

		case 14:
			GInline2.load(this, context);
			break;

		case 19:
			GInline3.load(this, context);
			break;

		case 29:
			GInline4.load(this, context);
			break;

		default:
			return 0;
		} // end switch

		// Text and font must be loaded first, because loadFieldMap checks each field position
		// against the loaded text length and inserts markers into it.
		if (!loadTextAndFont(context))
			return 0;

		if (!loadFieldMap(context, fieldMapOffset, id))
			return 0;
			
		return 1;
	}
	
	/** br file read */
	public boolean read(XSource source, Node node) {
		// The text is read by the superclass first, so field positions can be checked against it
		// and markers inserted into it.
		boolean success = super.read(source, node);
		if (!success) return false;
		if (!loadFieldMap(source, node)) return false;
		return true;
	}
	
	/** br file read */
	protected boolean loadTextAndFont(XSource source, Node node) {
        // Fails when the object's font id is not in the source's font set.
        GFont currentFont = source.getFontSet().getFont(fontGestalt);
        if (currentFont == null)
            return false;
        fontmap.setGestalt(currentFont);
        textBlock.transformUnits(source);
        
        String textString = XmlUtil.getAttribute(node, "str");
        
        // The font map is sized from the raw attribute length, before the string is converted and
        // placeholder characters are stripped.
        if (!LoadFontMap(source, node, (short)textString.length()))
        	return false;

        textBlock.setFontMap(fontmap);
        textString = source.convertString(fontmap, textString);
        
        String ph = String.valueOf('\u00fc');
        textString = textString.replaceAll(ph, ""); //remove placeholder characters
        
        textBlock.setText(textString);
        
        return true;
	}

	/**
	 * Loads inline fields
	 * @param context
	 * @param offset offset to field map on heap
	 */
	private boolean loadFieldMap(LoadContext context, int offset, short id) {
		if (offset == 0)
			return true;
			
		short fieldcount = context.readHeap(offset, 2).getShort();
        offset += 2;
        
        // Counts down fieldcount times; each record's read returns the offset of the next record,
        // so a skipped record still moves the cursor forward.
        for (short s = fieldcount; s-- > 0;) {
        	FieldRecord currentRecord = new FieldRecord();
            offset = currentRecord.read(context, id, offset);
            
            /** bogus field position: skip it */
            if(currentRecord.fieldPosition < 0 || currentRecord.fieldPosition >= this.getTextLength() + 1)
                continue;

            GFont currentFont;
            
            // Font id 0 means the field has no font of its own; addField then falls back to the
            // object's default font.
            if (currentRecord.fieldFontID == 0)
                currentFont = null;

            else {
                currentFont = context.getFontSet().getFont(currentRecord.fieldFontID);

                // An unknown font id or a missing description aborts the whole load, while a bad
                // position only skips that one field.
                if (currentFont == null)
                    return false;
            }
            
            FieldObject currentField = addField(currentRecord.fieldPosition, currentFont);
            
            if (currentField == null)
                return false;
            
            String description = context.readHeapText(currentRecord.fieldDescOffset);
           
            if (description == null)
                return false;
            
            currentField.setDescription(description);
            currentField.setDataId(currentRecord.fieldDataID);
            }
        return true;
	}
	
	private boolean loadFieldMap(XSource source, Node node) {
		// A node without "inlinefields" simply has no fields, which counts as success.
		Node tmp = XmlUtil.getSingleNode(node, "inlinefields");
		if (tmp == null)
			return true;
		List<Node> fieldNodes = XmlUtil.getNodes(tmp, "fields", "field");
		
		for (Node fieldNode : fieldNodes) {
			FieldRecord currentRecord = new FieldRecord();
            currentRecord.read(fieldNode);
            
            /** bogus field position: skip it */
            if(currentRecord.fieldPosition < 0 || currentRecord.fieldPosition >= this.getTextLength() + 1)
                continue;
            
            GFont currentFont;
        
            if (currentRecord.fieldFontID == 0)
                currentFont = null;

            else {
                currentFont = source.getFontSet().getFont(currentRecord.fieldFontID);

                if (currentFont == null)
                    return false;
            }
            
            FieldObject currentField = addField(currentRecord.fieldPosition, currentFont);
            
        	if (currentField == null)
                return false;
            
            // An empty description fails the load, in the same way as an unreadable heap
            // description in the binary path.
            if(currentRecord.fieldDescription.length() == 0)
               return false;
           
            currentField.setDescription(currentRecord.fieldDescription);
            currentField.setDataId(currentRecord.fieldDataID);
		}
		
        return true;
	}
	
	private FieldObject addField(short location, GFont font) {
		if (font == null)
			font = fontmap.getGestalt();
			
		if (fieldMap == null)
			fieldMap = new ArrayList<JInlineField>();
			
		JInlineField currentField = new JInlineField(this);
		currentField.setFieldLocation(location);
		currentField.setContentLength((short)0);
        
		short[] offset = new short[1];
		// Finds the first field whose location is greater than the new one and adds the lengths of
		// all earlier fields into offset[0]; -1 means the new field goes last. Example: with one
		// field at location 3 reporting length 1, a new field at 7 gets offset 1 and its marker
		// goes at text index 8.
		int pos = queryNextInline(location, offset);
		
		if (pos > -1)
			fieldMap.add(pos, currentField);
		else
			fieldMap.add(currentField);
		
		short fieldPos = (short)(currentField.getFieldLocation() + offset[0]);
		textBlock.insert(STR_PREFIX_SHOW, fieldPos);
		// The font map is widened by one at the same index, so each marker character gets a font
		// run, set on the next line.
		fontmap.insert(fieldPos, 1);
		fontmap.setFont(font, fieldPos, (short)(fieldPos + 1));
        
		return currentField.getFieldObject();
	}
	
	public void fieldInsert(FieldObject field, String text) {
		fieldInsert(field, text, (short)0);
	}
	
	public void fieldInsert(FieldObject field, String text, short position) {
		short[] offset = new short[1];
		// offset[0] collects the lengths of every field before this one, which turns the field's
		// stored locations into real text indexes.
		JInlineField inline = queryInline(field, offset);
		
		short fieldpos = (short)(offset[0] + inline.getFieldLocation());
		short contentpos = (short)(offset[0] + inline.getContentLocation());
		
		textBlock.insert(text, contentpos + position);
		// The old content length is saved before it is updated, so the marker is swapped to the
		// hidden form only on the first insert into an empty field.
		short contents = inline.getContentLength();
		inline.setContentLength((short)(inline.getContentLength() + text.length()));
		
		if (contents == 0)
			textBlock.replace(STR_PREFIX_HIDE, fieldpos);

		fontmap.insert(contentpos, text.length());
	}
	
	public void fieldErase(FieldObject field) {
		fieldErase(field, (short)0, (short)0);
	}
	
	public void fieldErase(FieldObject field, short position, short length) {
        short[] offset = new short[1];
		JInlineField inline = queryInline(field, offset);
		
		short fieldPos = (short)(inline.getFieldLocation() + offset[0]);
        short contentPos = (short)(inline.getContentLocation() + offset[0]);
        
		// A zero length means erase from position to the end of the content; if that is still
		// zero, there is nothing to remove.
		if (length == 0)
			length = (short)(inline.getContentLength() - position);
        
		if (length == 0)
			return;
        
		textBlock.erase(contentPos + position, length);
		inline.setContentLength((short)(inline.getContentLength() - length));
		
		short contents = inline.getContentLength();
		
		// When the field has just become empty, its marker is switched back to the visible form.
		if (contents == 0)
			textBlock.replace(STR_PREFIX_SHOW, fieldPos);
		
		fontmap.erase(contentPos, length);
	}
	
	/**
	 * Adds earlier field lengths into offset[0] as it scans; the caller must pass an array whose
	 * element starts at zero.
	 */
	private int queryNextInline(int location, short[] offset) {
		for (JInlineField current: fieldMap) {
			if (location < current.getFieldLocation())
				return fieldMap.indexOf(current);
			else
				offset[0] += current.getFieldLength();
		}
		
		return -1;
	}
	
	/**
	 * Matches by identity and, like queryNextInline, leaves in offset[0] the summed lengths of the
	 * fields before the match; returns null when the field is not in the map.
	 */
	private JInlineField queryInline(FieldObject field, short[] offset) {
		for (JInlineField current: fieldMap) {
			if (current.getFieldObject() == field)
				return current;
			else
				offset[0] += current.getFieldLength();
		}
		
		return null;
	}
	
	/**
	 * Fills pos[0] with the field's starting index in textBlock and len[0] with its length, so
	 * callers can take its text span.
	 */
	public JInlineField queryField(FieldObject field, short[] pos, short[] len) {
		short[] offset = new short[1];
		JInlineField currentField = queryInline(field, offset);
		pos[0] = (short)(currentField.getFieldLocation() + offset[0]);
		len[0] = currentField.getFieldLength();
		return currentField;
	}
	
	/**
	 * Text length with every field's characters removed; this is the range that stored field
	 * locations refer to.
	 */
	private int getTextLength() {
		int currentLen = textBlock.textString.length();
		
		if (fieldMap != null) {
			for (JInlineField currentField: fieldMap)
				currentLen -= currentField.getFieldLength();
		}
		
		return currentLen;
	}
	
	public void draw(DrawContext context, Rect clipArea) {
		// If any field's panel draws itself, the whole text block is left undrawn.
		if (fieldMap != null) {
			for (JInlineField inline: fieldMap) { 
				if (inline.getTarget().isAutoDraw())
					return;
			}
		}
		super.draw(context, clipArea);
	}
	
	public GFont getFont(FieldObject field) {
		short[] pos = new short[1];
		short[] len = new short[1];
		queryField(field, pos, len);
		// The field's font is the one mapped at its marker position.
		return fontmap.getFont(pos[0], null);
	}
    
    private Area getArea(short pos, short len) {
    	return textBlock.getTextArea(pos, len);
    }
    
    /**
     * Keeps the panel's current position and height, and sets its width to the zoomed width of the
     * data string in the field's font.
     */
    private Rectangle getDialogArea(FieldObject field, String data) {
		Font dataFont = field.getFont().getFont();
        Rectangle2D rect = dataFont.getStringBounds(data, new FontRenderContext(null, true, true));
        Rectangle bounds = field.getTarget().getBounds();
        bounds.width = (int)(rect.getWidth() * ZFEditorKit.ZOOM_FACTOR);
        return bounds;
    }
    
    private Rectangle getDialogArea(FieldObject field, short pos, short len) {
    	String data = textBlock.textString.substring(pos, pos + len);
    	return getDialogArea(field, data);
    }
    
    @Override
    public JPanel getTargetAdjusted(FieldObject field) {
    	short[] pos = new short[1];
    	short[] len = new short[1];
		JInlineField inline = queryField(field, pos, len);
    	JPanel target = inline.getTarget();
    	// The area covered by the field's text span, scaled by the zoom factor, becomes the
    	// panel's bounds.
    	Area a = getArea(pos[0], len[0]);
    	a.transform(AffineTransform.getScaleInstance(ZFEditorKit.ZOOM_FACTOR, ZFEditorKit.ZOOM_FACTOR));
    	target.setBounds(a.getBounds());

    	JTextComponent editor = ((JBaseField)target).getEditor();
    	// Only the panel that was last focused has its editor resized, and the editor is given the
    	// text block's update area.
    	if (editor != null && JBaseField.getLastField() == target) {
    		Rect r = textBlock.getUpdateArea();
    		editor.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
    	}
    	
    	return target;
    }
    
    public void fillArea(FieldObject field, Graphics2D g2d) {
    	short[] pos = new short[1];
    	short[] len = new short[1];
		queryField(field, pos, len);
		if (!field.isDialogMode()) {
    		Area a = getArea(pos[0], len[0]);
    		Rectangle r = a.getBounds();
    		// The area is moved to the origin before scaling, so the fill is in the panel's own
    		// coordinates rather than the page's.
    		a.transform(AffineTransform.getTranslateInstance(-r.x, -r.y));
    		a.transform(AffineTransform.getScaleInstance(ZFEditorKit.ZOOM_FACTOR, ZFEditorKit.ZOOM_FACTOR));
    		g2d.fill(a);
		}
		else {
			Rectangle rect = getDialogArea(field, pos[0], len[0]);
            rect.translate(-rect.x, -rect.y);
            g2d.fill(rect);
		}
    }
    
    public void setData(FieldObject field, String data) {
    	// Replacing the data means erasing all the old content and then inserting the new string;
    	// an empty string leaves the field empty with its visible marker.
    	fieldErase(field);
        if (data.length() > 0)
            fieldInsert(field, data);
        
        if (!field.isDialogMode()) {
        	// Changing one field can shift the text positions of the fields after it, so after
        	// relayout every field's panel is placed again.
        	textBlock.updateLayout();
        	for (JInlineField inline: fieldMap) {
        		getTargetAdjusted(inline.getFieldObject());
        	}
        } else {
        	Rectangle rect = getDialogArea(field, data);
        	field.getTarget().setBounds(rect);
        }
    }

	@Override
	public void editUpdate(FieldObject field, final Container parent) {
		if (field.isDialogMode()) {
			JTextComponent editor = JBaseField.getActiveEditor();
			if (editor != null) {
	    		editor.setSize(getTarget(field).getSize());
	        	editor.repaint();
			}
		}
	}

	@Override
	public boolean isDisplayable(FieldObject field) {
		short[] off = new short[1];
		JInlineField inline = queryInline(field, off);
		JBaseField target = inline.checkTarget();
		if (target != null && target.isEditingBySC)
			return false;
		else
			return true;
	}

	@Override
	public boolean isEditable(FieldObject field) {
		return true;
	}

	@Override
	public void focusGained(FieldObject field, FocusEvent e) {
		// A field whose properties fail the tab condition gets no scroll-into-view and no help
		// button.
		if (field.getProperties() != null && (!field.getProperties().GetTabCond()))
    		return;

    	JPanel target = getTarget(field);
        // The panel's parent must be a Spyglass, or this cast throws.
        Spyglass spy = (Spyglass)target.getParent();
        if (!spy.isSubForm()) {
            spy.ensureVisible(target.getBounds());
        }
        spy.createHelpButton(field);
	}

	@Override
	public void focusLost(FieldObject field, FocusEvent e, boolean isDatumChanged) {
		Spyglass spy = (Spyglass)getTarget(field).getParent();

		if (isDatumChanged) {
			spy.dataChanged(field.getDatum().getData());
		    if (field.getDatum().m_bHasTabStopField) {
		        field.saveDatumAndCalculate();
		    } else {
		        // With no tab stop field, the whole image is recalculated instead of saving the
		        // datum.
		        field.getImage().recalcAll(12);
		    }
		}
	}

	@Override
	public boolean consumesEnter(FieldObject field) {
		// Enter is passed on when the block allows fewer than two lines or already has its maximum
		// number of lines.
		if (this.textBlock.getLinesMax() < 2)
			return false;
		// Check maximum lines
		if (this.textBlock.getLineCount() == this.textBlock.getLinesMax() ) {
			return false;
		}

		return true;
	}

	@Override
	public boolean contains(FieldObject field, int x, int y) {
		short[] pos = new short[1];
    	short[] len = new short[1];
		queryField(field, pos, len);
		if (!field.isDialogMode()) {
    		Area a = getArea(pos[0], len[0]);
    		Rectangle r = a.getBounds();
    		// Same transform as fillArea, so a hit test matches exactly what was painted.
    		a.transform(AffineTransform.getTranslateInstance(-r.x, -r.y));
    		a.transform(AffineTransform.getScaleInstance(ZFEditorKit.ZOOM_FACTOR, ZFEditorKit.ZOOM_FACTOR));
    		return a.contains(x, y);
		}
		else {
			Rectangle r = getDialogArea(field, pos[0], len[0]);
            r.translate(-r.x, -r.y);
            return r.contains(x, y);
		}
	}

	@Override
	public int getAlignment(FieldObject field) {
		return 0;
	}


	@Override
	public int getLinesMax(FieldObject field) {
		return 1;	//only one line for an inline field
	}


	@Override
	public void reduceFont(FieldObject field) {
		
	}


	@Override
	public int testFit(FieldObject field, String str) {
		return 0;
	}


	@Override
	public void restoreFont(FieldObject field) {
		
	}


	@Override
	public JPanel getTarget(FieldObject field) {
		short[] off = new short[1];
		JInlineField inline = queryInline(field, off);
		return inline.getTarget();
	}

	@Override
	public ActionListener getActionListener(FieldObject field) {
		return null;
	}

	@Override
	public Color getTextColor(FieldObject field) {
		return textBlock.textcolour;
	}
	
	@Override
	public void changeTextColor(FieldObject field, Color newColor) {
		
	}

	@Override
	public void drawFastFill(FieldObject field, DrawContext context, Rect clipArea) {
		boolean drawable = !((JBaseField)field.getTarget()).isAutoDraw();
		
    	if ( drawable && field.isDisplayable() && (field.getProperties() == null || field.getProperties().GetTabCond()))  {
    		
    		Font currFont = field.getFont().getFont();
    		String str = field.getValue();
    		

            LineMetrics lm = currFont.getLineMetrics(str, new FontRenderContext(null, true, true));
            
    		Rectangle r = field.getTarget().getBounds();
    		// The panel bounds are in zoomed pixels, so dividing by the zoom factor gives drawing
    		// units; adding the ascent moves y from the top edge to the baseline.
    		float x = (r.x/ZFEditorKit.ZOOM_FACTOR);
    		float y = (r.y/ZFEditorKit.ZOOM_FACTOR)+lm.getAscent();
    		
    	    context.getContext().setFont(field.getFont().getFont());
        	context.getContext().setColor(textBlock.textcolour);
    		
    		context.getContext().drawString(str, x, y);
    		
    	}

	}

	@Override
	public int getTextHeight(FieldObject field, int i) {
		return textBlock.getTextHeight(i);
	}

	@Override
	public TextBlock getTextBlock() {
		return textBlock;
	}
	
	public void detachField(FieldObject field) {
        short[] offset = new short[1];
		JInlineField inline = queryInline(field, offset);
		inline.detach();
	}

	@Override
	public boolean shouldVerify() {
		return false;
	}
}
