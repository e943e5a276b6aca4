/*
 * Loads one text data field's layout from a binary record or an XML node, then serves as the
 * FieldBase for the single FieldObject it creates in its constructor. In the binary path, read()
 * picks one of seven record layouts by id, looks up the font, converts units, optionally loads
 * variable spacing, installs the font map into the TextBlock and builds the line map. After
 * loading, textBlock and fontmap hold the layout shared by drawing, hit testing and font fitting.
 * The Swing editor in target is created lazily by getTarget and sized from the block area and
 * zoom; the focus, help and Enter handlers use it directly, so they rely on getTarget having run
 * first.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.JFieldHelpContextPanel;
import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.cff.CffDataProperties;
import br.com.sylabex.components.fields.JBaseField;
import br.com.sylabex.components.fields.JBooleanField;
import br.com.sylabex.components.fields.JDateField;
import br.com.sylabex.components.fields.JPlainTextField;
import br.com.sylabex.components.fields.JRadioField;
import br.com.sylabex.components.fields.NumericField;
import br.com.sylabex.components.i32.fieldcolor.FieldColorItem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Node;

public class GData extends RainierObject implements FieldBase, ActionListener {
	/**
	 * The one FieldObject this element serves, built with this object as its owner, so each
	 * per-field method asserts it was handed that same instance.
	 */
	private FieldObject field;

    /**
     * Font-set index read from the record or the XML font attribute; both read methods look it up
     * and fail if the set has no such font.
     */
    public short dataFont;
    /**
     * Heap offset of the description text, passed to readHeapText once the layout is built.
     */
    public static int descOffset;
    public short reserved1;
    public short reserved2;

    public int elementIDOffset; // Element ID, read from GData3 on
    public static int varSpaceOffset; // Variable spacing offset, kept only in GData7
    public short direction; // Direction setting in GData7

    /**
     * Holds the active font (its gestalt); it is installed into textBlock, so layout, overflow and
     * drawing all measure with whatever font is set here.
     */
    protected FontMap fontmap = new FontMap();
    protected TextBlock textBlock = new TextBlock();
    
    /**
     * Stays null until a colour change is applied through changeTextColor or installColorChange.
     */
    private FieldColorItem textColorChange = null;
	/**
	 * Point size of the font as loaded, kept as the baseline restoreFont returns to after
	 * reduceFont or testFit shrink the font.
	 */
	private short originalFontSize;

	/**
	 * Swing editor for the field, created by getTarget and cleared by detachField.
	 */
	private JBaseField target;
	
    public short getOriginalFontSize() {
    	return originalFontSize;
    }
    
    @Override
    public TextBlock getTextBlock() {
    	return textBlock;
    }
	
    /**
     * True once properties have been attached to the field.
     */
    public boolean hasFieldMatched() {
    	return field.getProperties() != null;
    }
	
	/**
	 * Drops the editor; the next getTarget builds a new one sized from the current block area.
	 */
	@Override
	public void detachField(FieldObject field)
	{
		assert this.field == field;
		
		target = null;
	}
	
	/**
	 * The field's image is cast, so this only works while the field sits on a JLanPage.
	 */
	public JLanPage getParentPage()
	{
		return (JLanPage) field.getImage();
	}
	
	public GData()
	{
		field = new FieldObject(this);
	}
	
    /**
     * Oldest layout: 16-bit data id and no indent, dedent or tab space; element id, variable
     * spacing offset and direction are set to zero.
     */
    static final class GData1 {

        /**
         * Record length in bytes; each later layout adds to it exactly the bytes its extra fields
         * take.
         */
        public static short size() {
            return 38;
        }

        /**
         * The getShort/getInt calls must follow the byte order of the record, since a single
         * misplaced read shifts every later field.
         */
        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getShort());
            data.textBlock.blockarea.read(context);
            // The colour is stored as an int and turned into a Color by I32.intToColor.
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = 0;
            varSpaceOffset = 0;
            data.direction = 0;
        }
    }

    static final class GData2 {

        /**
         * 46 = 38 + 8 for the two int area offsets read after the block area.
         */
        public static short size() {
            return 46;
        }

        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getShort());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = 0;
            varSpaceOffset = 0;
            data.direction = 0;
        }
    }

    static final class GData3 {

        /**
         * 50 = 46 + 4 for the element id.
         */
        public static short size() {
            return 50;
        }

        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getShort());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = context.getInt();
            varSpaceOffset = 0;
            data.direction = 0;
        }
    }

    static final class GData4 {

        /**
         * 54 = 50 + 4 for the tab space.
         */
        public static short size() {
            return 54;
        }

        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getShort());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = context.getInt();
            data.textBlock.tabspace = context.getInt();
            varSpaceOffset = 0;
            data.direction = 0;
        }
    }

    static final class GData5 {

        /**
         * 56 = 54 + 2, because the data id is read as an int here and no longer as a short.
         */
        public static short size() {
            return 56;
        }

        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getInt());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = context.getInt();
            data.textBlock.tabspace = context.getInt();
            varSpaceOffset = 0;
            data.direction = 0;
        }
    }

    static final class GData6 {

        /**
         * 60 = 56 + 4 for the variable spacing offset.
         */
        public static short size() {
            return 60;
        }

        private static void load(GData data, LoadContext context) {

            data.field.setDataId(context.getInt());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = context.getInt();
            data.textBlock.tabspace = context.getInt();
            varSpaceOffset = context.getInt();
            varSpaceOffset = 0;
            data.direction = 0;

        }
    }

    static final class GData7 {

        /**
         * 62 = 60 + 2 for the direction short.
         */
        public static short size() {
            return 62;
        }

        /**
         * Only layout whose variable spacing offset and direction reach read(); a positive offset
         * makes read() load the spacing values right after the record.
         */
        private static void load(GData data, LoadContext context) {
            data.field.setDataId(context.getInt());
            data.textBlock.blockarea.read(context);
            data.textBlock.areastartoffset = context.getInt();
            data.textBlock.areaendoffset = context.getInt();
            data.textBlock.set_textcolour(I32.intToColor(context.getInt()));
            data.textBlock.leading = context.getInt();
            data.textBlock.textalign = context.getShort();
            data.dataFont = context.getShort();
            descOffset = context.getInt();
            data.reserved1 = context.getShort();
            data.reserved2 = context.getShort();
            data.elementIDOffset = context.getInt();
            data.textBlock.tabspace = context.getInt();
            varSpaceOffset = context.getInt();
            data.direction = context.getShort();
        }
    }

    @Override
    short getID() {
        return 38;
    }

    /**
     * Adds the leading to the block area's bottom, so a rectangle touching the space under the
     * last line still counts as a hit.
     */
    @Override
    boolean intersect(Rect rect) {
        Rect update = new Rect(textBlock.blockarea);
        update.bottom += textBlock.getLeading();
        return update.intersects(rect);
    }

    @Override
	public int getBottom()
	{
		return this.textBlock.getBlockarea().bottom;
	}
    
    /**
     * Dispatches on the record id to the matching layout, e.g. 0x19 reads GData4 and 0x26 reads
     * GData7, then builds the layout. It returns 1 on success and 0 for an unknown id, a font
     * index the font set lacks, or a missing description.
     */
    @Override
    public short read(LoadContext context, short id) {

        switch (id) {
            case 0x6:
                GData1.load(this, context);
                break;
            case 0xA:
                GData2.load(this, context);
                break;
            case 0x12:
                GData3.load(this, context);
                break;
            case 0x19:
                GData4.load(this, context);
                break;
            case 0x1B:
                GData5.load(this, context);
                break;
            case 0x25:
                GData6.load(this, context);
                break;
            case 0x26:
                GData7.load(this, context);
                break;
            default:
                return 0;
        }

        // The font must be found before layout work, since the map built below depends on it.
        GFont currentFont = context.getFontSet().getFont(dataFont);
        if (currentFont == null) {
            return 0;
        }

        fontmap.setGestalt(currentFont);
        // Captures the loaded size here; restoreFont compares against it later.
        originalFontSize = currentFont.getCPointSize();

        // Transform back to pixel units.
        textBlock.transformUnits(context);

        // Read the variable spacing values
        LoadVariableSpacing(context, varSpaceOffset);

        // Place the map into the text block
        textBlock.setFontMap(fontmap);

        // validate text layout
        textBlock.buildmap();

        // Read the description of this data
        String description = context.readHeapText(descOffset);
        // The description is read after the layout is complete, so a 0 return here still leaves a
        // built text block.
        if (description == null) {
            return 0;
        }

        field.setDescription(description);

        return 1;
    }

    /**
     * Same fields as the binary path, taken from named attributes that default to 0. There is no
     * element id, variable spacing or direction, and the description comes straight from an
     * attribute, so only a missing font returns false.
     */
    @Override
    public boolean read(XSource source, Node node) {
        // Read in required data from XML
        field.setDataId(XmlUtil.getAttribute(node, "id", 0));
        textBlock.blockarea.read(source, node);
        textBlock.areastartoffset = XmlUtil.getAttribute(node, "indent", 0);
        textBlock.areaendoffset = XmlUtil.getAttribute(node, "dedent", 0);
        // The colour attribute is one packed RGB integer passed to Color(int).
        textBlock.set_textcolour(new Color(XmlUtil.getAttribute(node, "color", 0)));
        textBlock.leading = XmlUtil.getAttribute(node, "leading", 0);
        textBlock.textalign = XmlUtil.getAttribute(node, "alignment", 0);
        dataFont = XmlUtil.getAttribute(node, "font", (short) 0);
        field.setDescription(XmlUtil.getAttribute(node, "description"));
        textBlock.tabspace = XmlUtil.getAttribute(node, "tabspace", 0);

        GFont currentFont = source.getFontSet().getFont(dataFont);
        if (currentFont == null) {
            return false;
        }

        fontmap.setGestalt(currentFont);
        originalFontSize = currentFont.getCPointSize();

        // Transform back to pixel units.
        textBlock.transformUnits(source);

        // Place the map into the text block
        textBlock.setFontMap(fontmap);

        // validate text layout
        textBlock.buildmap();

        return true;
    }
    
    // impl of FieldBase
    @Override
	public FieldBase queryFieldBase() {
		return this;
	}
    
    public GFont getCurrentFont() {
        return fontmap.getGestalt();
    }
    
    /**
     * Replacing the font relays out the text at once, so a loop that changes the size sees the new
     * overflow on each pass.
     */
    public void setCurrentFont(GFont font) {
        fontmap.setGestalt(font);
        textBlock.updateLayout();
    }
	
	/**
	 * Undoes a reduction: when the current size differs from the loaded one, installs a copy of
	 * the font at the original size and rescales the editor's Swing font by size × ZOOM_FACTOR /
	 * 100, e.g. 1000 at zoom 1 gives 10.0f.
	 */
	@Override
	public void restoreFont(FieldObject field) {
		
		assert this.field == field;
		
		short currSize = getCurrentFont().getCPointSize();

        if (currSize != originalFontSize)
        {
            GFont font = new GFont(getCurrentFont());
            font.setCPointSize(originalFontSize);
            setCurrentFont(font);

            JTextComponent editor = target.getEditor();
            if (editor != null)
            {
                Font jfont = editor.getFont().deriveFont((originalFontSize * ZFEditorKit.ZOOM_FACTOR) / 100f);
                editor.setFont(jfont);
            }
        }
        
	}

	/**
	 * Shrinks only variable-length data (length 9999), 50 units per step, while the text overflows
	 * and the size is above 700. With overflow persisting, 1000 goes 950, 900 … 700 and stops; 720
	 * goes once to 670, because the check runs before each step. The editor font follows only if a
	 * step happened.
	 */
	@Override
	public void reduceFont(FieldObject field) {
		
		assert this.field == field;
		
		// Don't do anything with fixed length data
		if (field.getDatum().m_sDataLength != 9999)
			return;
		
		short size = getCurrentFont().getCPointSize();
		boolean reduced = false;
		
		while(getTextBlock().getOverflow() > 0 && size > 700) {
			GFont font = new GFont(getCurrentFont());
            size = (short)(font.getCPointSize() - 50);
            font.setCPointSize(size);
            setCurrentFont(font);
            reduced = true;
		}
		
		if (reduced)
		{
			JTextComponent editor = target.getEditor();
	        if (editor != null)
	        {
	            Font jfont = editor.getFont().deriveFont((size * ZFEditorKit.ZOOM_FACTOR) / 100f);
	            editor.setFont(jfont);
	        }
		}
		
	}

	/**
	 * Tests whether text appended to the current text would fit after shrinking as reduceFont
	 * does, and returns the overflow left, or 0 for fixed-length data. Text and font are put back
	 * before returning.
	 */
	@Override
	public int testFit(FieldObject field, String text) {
		
		assert this.field == field;
		
		// Don't do anything with fixed length data
		if (field.getDatum().m_sDataLength != 9999)
			return 0;
		
		TextBlock tb = getTextBlock();
		
		// Store the existing text
		String current = tb.getText();
		// Tentative append; the original text is restored below whatever the outcome.
		tb.setText(current + text);
		tb.updateLayout();
		
		// Remember the original size
		short startSize = getCurrentFont().getCPointSize();
		short size = startSize;
		
		while(tb.getOverflow() > 0 && size > 700) {
			GFont font = new GFont(getCurrentFont());
            size = (short)(font.getCPointSize() - 50);
            font.setCPointSize(size);
            setCurrentFont(font);
		}
		
		// Overflow is captured before the text is restored, because restoring changes the layout.
		int overflow = tb.getOverflow();
		tb.setText(current);
		
		// Restoring the font through setCurrentFont also relays out the restored text; when the
		// size never changed, the layout has to be refreshed explicitly to drop the appended text.
		if (size != startSize)
		{
			GFont font = new GFont(getCurrentFont());
			font.setCPointSize(startSize);
			setCurrentFont(font);
		} else 
			tb.updateLayout();
		
		return overflow;
	}
	
	/**
	 * Paints the field's area in editor pixels, leaving out the indented start of the first line
	 * and the dedented end of the last. A logical unit becomes ZOOM_FACTOR × 72 / 1000 pixels; at
	 * zoom 1 a 1000-unit line height is 72 pixels.
	 */
	@Override
	public void fillArea(FieldObject field, Graphics2D g2) {
		
		assert this.field == field;
		
        int top = 0;
        int bottom = target.getHeight();
        int left = 0;
        int width = target.getWidth();
        
        int linesmax = textBlock.getLinesMax();
        int lines = linesmax;
        
        float scaleFactor = ZFEditorKit.ZOOM_FACTOR * 72f / 1000f;
        int lineheight = (int)(textBlock.getLineHeight() * scaleFactor);
        
        int ident = textBlock.getAreaStartOffset();

        // Fills the first line from the indent on, then moves top below it so the block fill does
        // not paint over the indent.
        if (ident > 0) {
            ident = (int)(ident * scaleFactor);
            g2.fillRect(left + ident, top, width , lineheight);

            // Adjust the rest so we don't overlap
            top += lineheight;
            lines--;
        }

        int dedent = textBlock.getAreaendOffset();

        // bt is the top of the last line, the height of linesmax lines minus one line height; that
        // line is filled short of the dedent and bottom moves up to bt.
        if (dedent > 0) {
            dedent = (int)(dedent * scaleFactor);
            int bt = (int)(textBlock.getTextHeight(linesmax) * scaleFactor);
            bt -= lineheight;
            g2.fillRect(left , bt , width - dedent, bottom - bt);
            bottom = bt;
            lines--;
        }

        // The middle band is filled only while lines remain; with linesmax 2 plus both an indent
        // and a dedent, lines drops to 0 and the two partial fills cover the area.
        if (lines > 0) {
            g2.fillRect(left , top, width, bottom - top);
        }
		
	}
	
	/**
	 * Hit test matching fillArea's shape, at the same scale: a point inside the first line's
	 * indent or past the dedent on the last line is outside.
	 */
	@Override
	public boolean contains(FieldObject field, int x, int y) {
		
		assert this.field == field;
		
		 int lineHeight = (int)(textBlock.getLineHeight() * ZFEditorKit.ZOOM_FACTOR * 72f / 1000f);

         int ident = textBlock.getAreaStartOffset();
         ident = (int)(ident * ZFEditorKit.ZOOM_FACTOR * 72f / 1000f);

         int dedent = textBlock.getAreaendOffset();
         dedent = (int)(dedent * ZFEditorKit.ZOOM_FACTOR * 72f / 1000f);
         
         if (x < ident && y < lineHeight)
           return false;
         
         int lastTop = target.getHeight() - lineHeight;
         
         if (x > target.getWidth() - dedent && y > lastTop)
        	 return false;
         
         return true;
		
	}
	
	public void setText(String text) 
	{
		textBlock.setText(text);
        textBlock.updateLayout();

	}
	
	/**
	 * The offset acts only as a flag: when positive, a short count and then that many ints are
	 * read from the context's current position, so this must run right after the record fields. A
	 * count of 0 gives an empty array.
	 */
	protected void LoadVariableSpacing(LoadContext context, int offset) {
		
        if (offset > 0) {
            short count = context.getShort();

            int[] spacing = new int[count];

            for (int i = 0; i < count; i++) {
                spacing[i] = context.getInt();
            }
            textBlock.set_varspacing(spacing);
        }
    }
	
    /**
     * Draws only when an editor exists that is not auto-drawing, the field is displayable, and the
     * field either has no properties or its tab condition holds. The graphics are shifted so the
     * block's logical top-left lands at the editor's unzoomed position, and the saved transform is
     * restored so later drawing is not offset.
     */
    @Override
	public void drawFastFill(FieldObject field, DrawContext context, Rect clipArea) {
		
		assert this.field == field;
		
		boolean drawable = target == null ? true : !target.isAutoDraw();
		
		if (drawable && field.isDisplayable() && (field.getProperties() == null || field.getProperties().GetTabCond()) && target != null)
		{
			UnitTransform trans = context.getTransform();
			int dx = (int)(target.getX() / ZFEditorKit.ZOOM_FACTOR) - trans.logicalToDevice(textBlock.blockarea.left);
			int dy = (int)(target.getY() / ZFEditorKit.ZOOM_FACTOR) - trans.logicalToDevice(textBlock.blockarea.top);
			
			AffineTransform tro = context.getContext().getTransform();
			context.getContext().translate(dx, dy);
			
			textBlock.draw(context, clipArea);
			
			context.getContext().setTransform(tro);
		}
		
	}
	
	/**
	 * In blank print mode only the listed data ids are drawn. Otherwise the text is drawn when
	 * printing or when no auto-drawing editor handles it; a missing editor counts as drawable.
	 */
	@Override
	public void draw(DrawContext context, Rect clipArea) {
		
		boolean isBlank = context.isPrintBlankMode();
		
		if (isBlank) {
			// System fields are still drawn in blank print mode
			int[] systemFieldIds = {  
				2,
				10,
				15,
				16,
				50,
				55,
				56
			};
			
			// Any match clears the blank flag; a duplicate id would change nothing.
			for (int i = 0; i < systemFieldIds.length; i++) {
				if (field.getDataId() == systemFieldIds[i]) {
					isBlank = false;
				}
			}
		}
		
		if (isBlank)
			return;
		
		boolean printing = context.isPrinting();
		
		boolean drawable = target == null ? true : !target.isAutoDraw();
		
		if (printing || drawable)
		{
			if (!field.isDisplayable())
				return;

			String fieldDescription = null;

			// When printing or producing PDF, big-edit fields and data id 9999 pass their
			// description to the text block, but only if the text overflows.
			if (
				(context.isPdfContext() || context.isPrinting())
				&& (
					field.isBigEdit()
					|| field.getDataId() == 9999
				)
			) {
				if (textBlock.getOverflow() > 0) {
					fieldDescription = field.getDescription();
				}
			}
			
			textBlock.draw(context, clipArea, fieldDescription);
		}
	}
	
	/**
	 * Builds the editor on first call from the datum's data type: 0 gives a radio or plain text
	 * field, 1, 4 and 5 a numeric field, 2 a date field, 3 a boolean field, any other a plain text
	 * field. Without a datum the target stays null and null is returned.
	 */
	@Override
	public JBaseField getTarget(FieldObject field) {
		
		assert this.field == field;
		
		if (target == null)
		{
			if (field.getDatum() != null)
			{
				switch (field.getDatum().m_sDataType)
				{
					case 0:
		                if (field.isRadioButton()) 
		                {
		                	target = new JRadioField(field);
		                } else
		                {
		                    target = new JPlainTextField(field);
		                }
		                break;
					case 1:
					case 4:
					case 5:
						// Numbers formatted as spelled out use a plain text editor, and this
						// branch reads the field's properties.
						if (field.getProperties().m_sFormatOpt.number_spelledOut() == 1)
						{
							target = new JPlainTextField(field);
						} else
						{
							target = new NumericField(field);
						}
						break;
					case 2:
						target = new JDateField(field);
						break;
					case 3:
						target = new JBooleanField(field);
						break;
					default:
						target = new JPlainTextField(field);
						break;
				}
			}
			
			// Returns at once when no editor was built or the field has no image.
			adjustTargetSize();
			
			if (target != null)
			{
				// Runs only for a newly built editor, after its bounds and font are set.
				target.onDatumChanged(false);
			}
		}
		return target;
	}
    
	/**
	 * True only for a non-null, non-empty subform name.
	 */
	public boolean hasSubform() {
		return field.getDatum().m_SubForm != null && field.getDatum().m_SubForm.length() > 0;
	}

	/**
	 * A new editor is already sized by getTarget; an existing one is resized so its bounds and
	 * font follow the current transform and zoom.
	 */
	@Override
	public JBaseField getTargetAdjusted(FieldObject field) {
		
		assert this.field == field;
		
		if (this.target == null)
		{
			getTarget(field);
		}
		else
		{
			adjustTargetSize();
		}
		return this.target;
	}
	
	/**
	 * Zoom is applied to the logical coordinates before logicalToDevice; width and height come
	 * from right − left and bottom − top. The editor font is the gestalt's Java font at point size
	 * × zoom.
	 */
	private void adjustTargetSize()
	{
		if (target == null)
			return;
		if (field.getImage() == null)
			return;
		
		UnitTransform transform = field.getImage().getTransform();
		
        Rect bounds = textBlock.blockarea;

        float scale = ZFEditorKit.ZOOM_FACTOR;

        target.setBounds(new Rectangle(transform.logicalToDevice((int) (bounds.left * scale)),
                transform.logicalToDevice((int) (bounds.top * scale)),
                transform.logicalToDevice((int) ((bounds.right - bounds.left) * scale)),
                transform.logicalToDevice((int) ((bounds.bottom - bounds.top) * scale))));
        
        
        GFont font = fontmap.getGestalt();
        target.setFont(font.getFont().deriveFont(font.getPointSize() * scale));
        target.revalidate();
	}

	/**
	 * Does nothing unless the tab condition holds. Otherwise it updates the data model, brings the
	 * editor into view and adds a help button through the parent Spyglass, loads any subform
	 * outside subform panels, then runs IntelliFill.
	 */
	@Override
	public void focusGained(FieldObject field, FocusEvent e) {
		
		assert this.field == field;
		
		if (!field.getProperties().GetTabCond())
			return;
		
        field.getDatum().updateDataModel();

        // A null parent skips the panel steps, but IntelliFill still runs.
        Spyglass spy = (Spyglass) target.getParent();
        if (spy != null) 
        {
        	if (!spy.isSubForm())
        		spy.ensureVisible(target.getBounds());

        	spy.createHelpButton(field);
        	
        	if (!spy.isSubForm() && hasSubform())
        		spy.loadSubForm(e, field, spy.getActiveForm()._container);
        }

        field.getDatum().runIntelliFill(field.getProperties());
	}

    /**
     * For the help command, shows a popup with the datum's help text in the editor's parent, at
     * the help button's location raised by the popup's height; a click on the text hides it.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        if (e.getActionCommand() == "help") {
            JButton helpBtn = (JButton) e.getSource();

            // popup
            final JPopupMenu popupFieldHelpContext = new JPopupMenu();
            final JFieldHelpContextPanel fieldHelpContextPanel = new JFieldHelpContextPanel();
            fieldHelpContextPanel.getJTextPane().addMouseListener(new MouseAdapter() {

                @Override
                public void mouseClicked(MouseEvent e) {
                    popupFieldHelpContext.setVisible(false);
                }
            });


            popupFieldHelpContext.add(fieldHelpContextPanel);

            Point pt = helpBtn.getLocation();

            fieldHelpContextPanel.setHelpContext(field.getDatum().m_help);
            fieldHelpContextPanel.setVisible(true);
            popupFieldHelpContext.setVisible(true);

            popupFieldHelpContext.show(target.getParent(), pt.x, pt.y - popupFieldHelpContext.getHeight());
        }
    }
    
    /**
     * Acts only when the datum changed: it saves the edited text as a lookup item, tells the panel
     * the new data, then either saves and recalculates through the field or recalculates the whole
     * image.
     */
    @Override
    public void focusLost(FieldObject field, FocusEvent e, boolean isDatumChanged) {
    	
    	assert this.field == field;
    	
    	Spyglass spy = (Spyglass) target.getParent();
    	
        if(isDatumChanged) {

        	CffDataProperties datum = field.getDatum();
        	
            // List load option 1 skips adding the entry to the lookup items.
            short opt = datum.m_sEditOptions.listLoadOption();

            // If the datum was edited and was not a load list, add the
            // entry to the lookup items.
            if (opt != 1) {
                saveFieldDataType();
            }

            // Update the datum properties
            spy.dataChanged(datum.getData());
            if (datum.m_bHasTabStopField) {
                field.saveDatumAndCalculate();
            } else {
            	field.getImage().recalcAll(12);
            }

        }
    		
    }
    
    @Override
	public boolean isEditable(FieldObject field) {

    	assert this.field == field;
    	
    	return true;
	}
    
    /**
     * Hidden from drawing while the editor's isEditingBySC flag is set.
     */
    @Override
	public boolean isDisplayable(FieldObject field) {

    	assert this.field == field;
    	
    	if (target != null && target.isEditingBySC)
		{
    		return false;
		}
    	
    	return true;
	}

    /**
     * Only data type 0 adds the trimmed formatted editor text to the datum's lookup items.
     */
    private void saveFieldDataType() {

        if (field.getDatum().m_sDataType == 0) {
            String str = target.getFormattedString().trim();
            field.getDatum().addLookupItem(str);
        }
    }
    
    /**
     * Multi-line means the block area is at least as tall as two lines of text.
     */
    public boolean isMultiLine()
    {
    	return textBlock.blockarea.getHeight() >= textBlock.getTextHeight(2);
    }
	
	@Override
	public Color getTextColor(FieldObject field) {

		assert this.field == field;
		
		return textBlock.getTextColour();
	}

	/**
	 * Records the change as a colour item with id 0, so getFieldColorItem can report it, and
	 * recolours the text.
	 */
	@Override
	public void changeTextColor(FieldObject field, Color newColor) {
		
		assert this.field == field;
		
		textColorChange = new FieldColorItem(0, newColor);
		textBlock.set_textcolour(newColor);
	}
	
	public FieldColorItem getFieldColorItem() {
		return textColorChange;
	}

	/**
	 * Applies a stored colour item and keeps it as the current change.
	 */
	public void installColorChange(FieldColorItem color)
	{
		textColorChange = color;
		textBlock.set_textcolour(color.getFieldColor());
	}
	
	/**
	 * A single-line field never consumes Enter and a big-edit field always does. Otherwise Enter
	 * is consumed while the editor's paragraph count is within linesMax: with linesMax 3, 3
	 * paragraphs consume and 4 do not.
	 */
	@Override
	public boolean consumesEnter(FieldObject field) {
		
		assert this.field == field;
		
		if (!isMultiLine())
    		return false;
		
    	if (field.isBigEdit())
    		return true;
    	
    	int lines = target.getEditor().getDocument().getDefaultRootElement().getElementCount();
    	
    	if (lines > textBlock.getLinesMax())
    		return false;
    	else
    		return true;
	}

	@Override
	public void editUpdate(FieldObject field, Container parent) {

		assert this.field == field;
		
	}

	@Override
	public int getAlignment(FieldObject field) {

		assert this.field == field;
		
		return textBlock.getTextAlign();
	}

	/**
	 * Holds one field only, so index 0 is the one valid position.
	 */
	@Override
	public FieldObject getFieldByIndex(short pos) {
		
		assert pos == 0;
		
		return field;
		
	}

	@Override
	public short getFieldCount() {

		return 1;
		
	}

	@Override
	public GFont getFont(FieldObject field) {
		
		assert this.field == field;
		
		return getCurrentFont();
		
	}

	@Override
	public int getLinesMax(FieldObject field) {
		
		assert this.field == field;
		
		return textBlock.getLinesMax();
		
	}

	@Override
	public void setData(FieldObject field, String data) {
		
		assert this.field == field;
		
		textBlock.setText(data);
        textBlock.updateLayout();
		
	}

	@Override
	public ActionListener getActionListener(FieldObject field) {

		return this;
	}

	@Override
	public int getTextHeight(FieldObject field, int i) {

		assert this.field == field;
		
		return textBlock.getTextHeight(i);
	}

	/**
	 * Repeats the font step of adjustTargetSize without touching the bounds, and requires an
	 * existing editor.
	 */
	public void adjustActiveEditorFont() {
		target.setFont(fontmap.getGestalt().getFont().deriveFont(fontmap.getGestalt().getPointSize() * ZFEditorKit.ZOOM_FACTOR));
        target.revalidate();
	}
	
	/**
	 * Writes the field's data id and description, followed by the given message, to standard
	 * error.
	 */
	public void debugPrint(String message) {
		String msg ="There is a problem with field \"{0}: {1}\", {2}.";
		msg = MessageFormat.format(msg, new Object[] {field.getDataId(), field.getDescription(), message});
		System.err.println(msg);
	}
	
	@Override
	public boolean shouldVerify() {
		return true;
	}
}
