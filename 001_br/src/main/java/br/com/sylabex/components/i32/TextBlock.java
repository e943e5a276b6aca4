package br.com.sylabex.components.i32;

import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.strikout.StrikoutItem;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.lang.reflect.Field;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

/**
 * a section of text with geometry
 *	flags in textalign	const int AL_POSCENTER = 1;
 *  const int AL_POSRIGHT = 2;
 *  const int AL_POSMIDDLE = 4;
 *  const int AL_POSBOTTOM = 8;
 * 	const int AL_JUSNORMAL = 16;
 *  const int AL_JUSALL = 32;
 *  const int AL_POSITION =	AL_POSHORZ | AL_POSVERT;
 *  const int AL_JUSTIFY =	AL_JUSNORMAL | AL_JUSALL;
 *  const int AL_USER = AL_POSITION | AL_JUSTIFY;
 */
public class TextBlock
{
	/**
	 * Alignment bits passed in through set_textalign; the block never sets these itself.
	 */
	public static int AL_POSCENTER = 1;
	public static int AL_POSRIGHT = 2;
	public static int AL_POSMIDDLE = 4;
	public static int AL_POSBOTTOM = 8;
	public static int AL_JUSNORMAL = 16;
	public static int AL_JUSALL = 32;

	/**
	 * Internal bits, kept by the block itself: OFFSET follows the start and end offsets, CHARTAB
	 * follows tab spacing or variable spacing, and HIDE makes draw return without painting.
	 */
	public static int AL_OFFSET = 256;
	public static int AL_HIDE = 512;
	public static int AL_CHARTAB = 1024;
	
	public static int AL_POSHORZ = AL_POSCENTER | AL_POSRIGHT;
	public static int AL_POSVERT = AL_POSMIDDLE | AL_POSBOTTOM;
	public static int AL_POSITION =	AL_POSHORZ | AL_POSVERT;
	public static int AL_JUSTIFY =	AL_JUSNORMAL | AL_JUSALL;
	public static int AL_USER = AL_POSITION | AL_JUSTIFY;

	/**
	 * set_textalign keeps these bits whatever value the caller passes.
	 */
	public static int AL_INTERNAL = AL_OFFSET | AL_HIDE | AL_CHARTAB;

	/**
	 * Fields
	 */

	protected Rect blockarea = new Rect(); // the area this block occupies
	/** line height extra */
	protected int leading;
	/** Character tabs */
	protected int tabspace;
	/** horz and vert position justification*/
	protected int textalign;
	
	/** Paragraph Colour**/
	protected Color textcolour; 
	
	/* Used if justification but not TextBlock Alignment is set */
	protected int areastartoffset;
	/* Used if justification but not TextBlock Alignment is set */
	protected int areaendoffset; 

	protected int orientation;
	protected float expand = 0.0f;
	/*Variable Character Spacing */
	private int[] varspacing; 
	private int vardirection;
	protected String textString = "";
	protected FontMap fontmap;
	private UnitTransform transform = new UnitTransform(72);
	protected ZipTextLayout[] layouts;
	List<StrikoutItem> strikeouts;
	List<StrikoutItem> highlights;
	private int linesmax;
	private int overflow = 0;
	private int lineHeight;
	private boolean isText;
	/**
	 * Last continuation text; reused when the context declines a further overflow.
	 */
	private String overflowContinue;

	/**
	 * Constructors
	 */
	public TextBlock()
	{
		this(false);
	}

	public TextBlock(boolean isText)
	{
		this.isText = isText;
	}

	/**
	 * Properties
	 */
	public Rect getBlockarea()
	{
		return blockarea;
	}

	public int getLeading()
	{
		return leading;
	}

	public int getTabSpace()
	{
		return tabspace;
	}

	public int getTextAlign()
	{
		return textalign;
	}

	public Color getTextColour()
	{
		return textcolour;
	}

	public int getAreaStartOffset()
	{
		return areastartoffset;
	}

	public int getAreaendOffset()
	{
		return areaendoffset;
	}

	public int getOrientation()
	{
		return orientation;
	}

	/**
	 * Get the update Rect in Screen co-ordinates
	 * @return the block area, extended by the internal leading, in zoomed device units
	 */
	public Rect getUpdateArea()
	{
		Rect updatearea = new Rect(blockarea);

        updatearea.bottom += fontmap.getGestalt().GetInternalLeading();
        updatearea.left	= (int) ((transform.logicalToDevice( updatearea.left ) * ZFEditorKit.ZOOM_FACTOR));
        updatearea.top = (int) ((transform.logicalToDevice( updatearea.top ) * ZFEditorKit.ZOOM_FACTOR));
        updatearea.right = (int) ((transform.logicalToDevice( updatearea.right ) * ZFEditorKit.ZOOM_FACTOR));
        updatearea.bottom = (int) ((transform.logicalToDevice( updatearea.bottom ) * ZFEditorKit.ZOOM_FACTOR));

        return updatearea;
	}

    public int getLinesMax()
    {
        return linesmax;
    }

	public int getLineCount()
	{
		//start is computed in makeLayout
		makeLayout(); // need the offset computation;
		return layouts != null ? layouts.length : 0;
	}

	public int getOverflow() {
		return overflow;
	}
	/**
	 * Property Sets
	 */
	public void setBlockArea(Rect r)	
	{	
		blockarea = r;	
	}

	public void set_leading(int l)
	{ 
		leading = l; 
	}

	public void set_tabspace(int t) 
	{
		tabspace = t;
	}
	public void set_textcolour(Color c)
	{
		textcolour = c;
	}

	public void set_textalign(int t)
	{
		// The caller's value can add internal bits but cannot clear them; clearing happens only
		// through the offset and tab setters.
		textalign = t | (textalign & AL_INTERNAL);
	}

	public void set_areastartoffset(int o)
	{
		areastartoffset = o;
		// AL_OFFSET is set while either offset is nonzero, and while it is set makeLayout skips
		// horizontal and vertical positioning.
		if(areastartoffset == 0 && areaendoffset == 0)
			textalign &= ~AL_OFFSET;
		else textalign |= AL_OFFSET;
	}

	public void set_areaendoffset(int o)
	{
		areaendoffset = o;
		if(areastartoffset == 0 && areaendoffset == 0)
			textalign &= ~AL_OFFSET;
		else textalign |= AL_OFFSET;
	}

	public void set_orientation(int o) {}; // not yet implemented
	
	protected void set_chartabspace(int t)
	{
		tabspace = t;
		// Tab spacing and variable spacing share AL_CHARTAB, so a zero tab space also makes
		// get_varspacing return null.
		if ( t != 0 )
			textalign |= AL_CHARTAB;
		else 
			textalign  &=  ~AL_CHARTAB;
	}
	
	protected int get_chartabspace()
	{
		return (textalign & AL_CHARTAB) != 0 ? tabspace : 0;
	}
	
	protected void set_varspacing(int[] t)
	{
		varspacing = t;
		// t must not be null; an empty array clears AL_CHARTAB.
		int varcount = t.length;
		if ( varcount > 0 )
			textalign |= AL_CHARTAB;
		else 
			textalign  &=  ~AL_CHARTAB;
	}
	
	protected int[] get_varspacing()
	{
		return (textalign & AL_CHARTAB) != 0 ? varspacing : null;
	}

	protected int getVarcount()
	{
		return varspacing != null ? varspacing.length : 0;
	}
	
	protected void set_vardirection(int d) {
		vardirection = d;
	}
	
	protected int get_vardirection() {
		return vardirection;
	}

		/**
		 * update the string with given text at given position
		 * makes sure that the layoutlines array is deleted too
		 * @param str incoming string
		 * @param position int insert position
		 */
		public void insert(String str, int position)
		{
			// position must lie in 0..length of the text or substring throws; clearing layouts
			// makes the next makeLayout rebuild.
			String first = textString.substring(0, position);
			String second = textString.substring(position);
			textString = first + str + second;
			layouts = null;
		}
	
		/**
		 * update the string by erasing given length starting at given position
		 * makes sure that the layoutlines array is deleted too
		 * @param position int
		 * @param length int
		 */
		public void erase(int position, int length)
		{
			String first = textString.substring(0, position);
			// position + length must not run past the end of the text.
			String second = textString.substring(position + length);
			textString = first + second;
			layouts = null;
		}
	
		/**
		 * update the string by overwriting the characters at position
		 * with the given string
		 * makes sure that the layoutlines array is deleted too
		 * @param str new string
		 * @param position int position where overwriting starts
		 */
		public void replace(String str, int position)
		{
			String first = textString.substring(0, position);
			// Overwrites str.length() characters, so the text is never extended; str must not
			// reach past the end.
			String second = textString.substring(position + str.length());
			textString = first + str + second;
			layouts = null;
		} 

		/**
		 * update the string with given string
		 * makes sure that the layoutlines array is deleted too
		 * @param text String
		 */
		public void setText(String text)
		{
			// Null is ignored, and equal text keeps the cached layout.
			if ( text != null && text.compareTo( textString ) != 0 )
			{
				textString = text;
				layouts = null;
			}
		}

		public String getText()
		{
			return textString;
		}

		public void setFontMap(FontMap fontmap)
		{
			this.fontmap = fontmap;
			layouts = null;
			// 7200 = 72 * 100;
			lineHeight = Math.round(fontmap.getGestalt().getCPointSize() * transform.LogicalUnits / 7200f);
		}

		public FontMap getFontMap()
		{
			return fontmap;
		}

	public int getArealeft(int index)
	{
		assert(index <= linesmax);
		if((textalign & AL_OFFSET) != 0) {
			// Only index 0, the first line, is shifted by the start offset.
			return blockarea.left + (index == 0 ? areastartoffset : 0);
		}
		return blockarea.left;
	}
	public int getArearight(int index)
	{
		assert(index <= linesmax);
		if((textalign & AL_OFFSET) != 0)
		{
			// Only line linesmax - 1, the last line that fits, is shortened by the end offset.
			return
			blockarea.right -
			(index == (linesmax-1) ? areaendoffset :0);
		}
		return blockarea.right;
	}
	public void setStrikeouts(List<StrikoutItem> strikeouts) {
		this.strikeouts = strikeouts;
		layouts = null;
	}
	public void clearStrikeouts()
	{
		strikeouts = null;
		layouts = null;
	}
	public void clearHighlights()
	{
		highlights = null;
		layouts = null;
	}
	public void setHighlights(List<StrikoutItem> highlights) {
		this.highlights = highlights;
		layouts = null;
	}
	/**
	 * builds a map of the block
	 * should be called after font changes and when any property is changed
	 */
	public void buildmap() {
		linesmax = 0;

        // Without this guard a line step of zero or less would never exceed the height and the
        // loop would not end.
        if (getLineHeight() + leading > 0)
        {
            // count the lines that fit into the block height
            while (blockarea.getHeight() >= getTextHeight(linesmax+1)) linesmax++;
        }
	}

	public int getLineHeight()
	{
		return lineHeight;
	}

	public int getTextHeight( int numlines )
	{
        // Leading goes between lines only, not after the last one.
        return numlines == 0 ?
            0 : numlines * (getLineHeight() + leading) - leading;
	}

    /**
     * pos and len index textString; each line's part is clipped to that line and moved to where
     * the line is drawn. An empty text gives an empty Area.
     */
    public Area getTextArea(short pos, short len)
    {
        Area result = new Area();
        makeLayout();
        if (layouts == null) {return result;}
        for (ZipTextLayout layout : layouts)
        {
            int start = Math.max(pos, layout.charStart);
            int end = Math.min(layout.charEnd, pos + len);
            if (start < end)
            {
                start -= layout.charStart;
                end -= layout.charStart;
                Area temp = new Area(layout.layout.getLogicalHighlightShape(start, end));
                temp.transform
                    (AffineTransform.getTranslateInstance(layout.positionX, layout.positionY));
                result.add(temp);
            }
        }
        return result;
    }

    /**
     * drops the current layout and overflow count, then rebuilds the layout through makeLayout
     */
    public void updateLayout() {
        layouts = null;
        overflow = 0;
        if(textString.length() > 0)
            makeLayout();
    }

    /**
	 * lays out the text according to current fonts, width and align
	 *
	 */
	private void makeLayout() {
        makeLayout(null,null);
    }
    private void makeLayout(DrawContext context, String description) {
		// layouts works as a cache; null means it must be rebuilt.
		if (layouts != null || textString.length() == 0)
			return;
        AttributedString as = setupAttrString();

		// setup params for text
		float wrappingWidth = transform. floatTransform(blockarea.getWidth());
		float startoffset = transform. floatTransform(areastartoffset);
		float endoffset = transform. floatTransform(areaendoffset);

		float linespacing = transform. floatTransform(getLineHeight()+leading);

        // rebuild map after string editing or setup!!!
        buildmap();

		float Y = transform. floatTransform(blockarea.top);
        ArrayList<ZipTextLayout> arrLay = new ArrayList<ZipTextLayout>();
        // If any CRLF occurs the text is split on CRLF, otherwise on LF; split drops trailing
        // empty pieces, so trailing blank lines take no space.
        String terminator = "\n";
        int termLen = 1;
        if(textString.contains("\r\n"))
        {
            terminator = "\r\n";
            termLen = 2;
        }
        String[] slines = textString.split(terminator);
        int beginChar;
        // Starts at -termLen so the first piece begins at index 0; each piece is assumed to be
        // followed by exactly termLen terminator characters.
        int endChar = 0 - termLen;
        int line = 1;
        boolean adjustedToBaseline = false;
        int lastFit = 0;
        for (String sline : slines)
        {
            beginChar = endChar + termLen;
            endChar = beginChar + sline.length();
            // A blank line takes a line slot and spacing but gets no layout.
            if (endChar == beginChar)
            {
                Y += linespacing;
                line++;
                continue;
            }
            AttributedCharacterIterator aci = as.getIterator(null, beginChar, endChar);
            int startIndex = aci.getBeginIndex();
            int endIndex = aci.getEndIndex();

            FontRenderContext frc = new FontRenderContext(null,true, true);
            ZipLineBreakMeasurer measurer =
                new ZipLineBreakMeasurer(aci, frc);
            measurer.setPosition(startIndex);
            // Lines past linesmax are not laid out; the rest is counted as overflow.
            while (measurer.getPosition() < endIndex && line <= linesmax)
            {
                boolean js = false;
                int startPosition = measurer.getPosition();
                float lastWidth = 0.0f;
                float uffWrappingWidth = blockarea.getWidth();

                // apply offsets to custom justification
                if (line == 1)
                    uffWrappingWidth -= areastartoffset;
                if (line == linesmax)
                    uffWrappingWidth -= areaendoffset;
                // single-line text fields are widened so they do not wrap
                if (isText && linesmax == 1)
                    uffWrappingWidth *= 100;
                TextLayout layout = measurer.nextLayout(uffWrappingWidth);


                // Y starts at the block top; the first laid-out line moves down by the ascent to
                // reach its baseline.
                if (!adjustedToBaseline)
                {
                    Y += fontmap.getGestalt().getAscent();
                    adjustedToBaseline = true;
                }
                float X = 0.0f;

                // Right-to-left lines default to the right edge.
                if (!layout.isLeftToRight())
                    X = wrappingWidth - layout.getAdvance();

                if (
                    ((textalign & AL_OFFSET ) == 0)
                    &&
                    ((textalign & AL_POSHORZ) > 0)
                    )
                {
                    if ((textalign & AL_POSCENTER) > 0)
                    {
                        if (layout.isLeftToRight())
                            X = (wrappingWidth - layout.getVisibleAdvance()) / 2;
                        else
                            X = (wrappingWidth + layout.getAdvance()) / 2
                                - layout.getAdvance();
                    }
                    if ((textalign & AL_POSRIGHT) > 0)
                    {
                        if (layout.isLeftToRight())
                            X = wrappingWidth - layout.getVisibleAdvance();
                        else
                            X = wrappingWidth;
                    }
                }
                // Justification applies only when no position bit is set.
                if (
                    ((textalign & AL_POSITION ) == 0)
                    &&
                    ((textalign & AL_JUSTIFY) > 0)
                    )
                {
                    // The last line of a paragraph or of the block stays unjustified unless
                    // AL_JUSALL is set.
                    boolean isLastLine = line == linesmax ||
                        measurer.getPosition() == endIndex;
                    if(!isLastLine || (textalign & AL_JUSALL) > 0)
                    {
                        lastWidth = wrappingWidth;
                        lastWidth -= (line == 1 ? startoffset : 0);
                        lastWidth -= (isLastLine ? endoffset : 0);
                        layout = layout.getJustifiedLayout( lastWidth );
	                    js = true;
                    }
                    if(js && !layout.isLeftToRight())
                        X = wrappingWidth - layout.getAdvance();
                }
                float startX = transform.floatTransform(blockarea.left) + X;
                if (line == 1)
                    startX += startoffset;
                //set lastFit on each line so if there's overflow that
                //is the counter
                lastFit = measurer.getPosition();
                ZipTextLayout zl =
                    new ZipTextLayout
                    (
                            layout, startX, Y, as, startPosition,
                            lastFit
                                        );
                if(js)
                {
                    //split by word
                    zl.justify(lastWidth, frc);
                }

                arrLay.add(zl);
                line++;

                Y += linespacing;
            }
        }
        //handle a write over run...
        overflow = textString.trim().length() - lastFit;
        // Overflow is handed to the context only when drawing with a description.
        if (overflow > 0 && description != null)
        {
            handleBigEditOverflow(context, description, arrLay);
        }


        // now handle vertically sitting in center etc...
        if (arrLay.size() > 0)
        {
            if (
                ((textalign & AL_OFFSET ) == 0)
                    &&
                    ((textalign & AL_POSVERT) > 0)
                    )
                {
                // Free height below the lines: the line counter includes blank lines. Example:
                // height 100, spacing 25, leading 5, 2 lines uses 45 and leaves 55, or 27.5 for
                // middle.
                float yspan = transform.floatTransform(blockarea.getHeight())
                    - ((line-1) * linespacing - transform.floatTransform(leading));
                if ((textalign & AL_POSMIDDLE) > 0)
                    yspan = yspan / 2;
                for (ZipTextLayout ztext : arrLay)
                    ztext.positionY += yspan;
                }
            layouts = new ZipTextLayout[arrLay.size()];
            layouts = arrLay.toArray(layouts);
        }
    }

    private AttributedString setupAttrString()
    {
        // make attributed string here
		AttributedString as =
        	new AttributedString(textString);
		// Gestalt styles cover the whole string first; mapped ranges are applied after, so they
		// win.
		fontmap.getGestalt().getStyles(as, (short)0, (short)textString.length());
		if(fontmap.mapList != null)
		{
			for(FontMap.FontMapping fm : fontmap.mapList)
			{
				fm.getfont().getStyles(as, fm.rangestart, fm.rangeend);
			}
		}

		if (expand != 0.0)
		{
			try {
				// If the TRACKING lookup fails the exception is swallowed and no tracking is
				// applied.
				Field trckFld = java.awt.font.TextAttribute.class.getField("TRACKING");
			
				java.awt.font.TextAttribute trckAttr = (java.awt.font.TextAttribute)trckFld.get(null);
			
				// Example: expand 500 at 12 points gives 500 * 72 / 1000 = 36, then 36 / 12 = 3.0
				// as tracking.
				float convert = (expand*72.0f)/1000.0f; // 1000th of points to points...
				convert = convert / fontmap.getGestalt().getPointSize();
			
				as.addAttribute(trckAttr, convert);
			}catch(Exception e)
			{
				//ignored
			}
		}

		if (strikeouts != null)
        {
			for(StrikoutItem stk : strikeouts)
            {
				if(stk.strike) {
					try
					{
						// Ranges outside the string throw and are skipped.
						as.addAttribute(
						        TextAttribute.STRIKETHROUGH,
						        TextAttribute.STRIKETHROUGH_ON, stk.start, stk.finish);
					}
					catch (Exception e)
					{
						//no, thank you
					}
				}
			}
		}
		if (highlights != null)
        {
			for(StrikoutItem hi : highlights)
            {
                // Color(int) uses the low 24 bits as RGB with full alpha.
                Color hiColor = new Color(hi.color);

                try
                {
                    as.addAttribute(TextAttribute.BACKGROUND, hiColor, hi.start, hi.finish);
                }
                catch(Exception e)
                {
					//no, thank you
				}
			}
		}
        return as;
	}

    private void handleBigEditOverflow(DrawContext context, String description, ArrayList<ZipTextLayout> arrLay) {

        // The mode must not be null. "all" moves the whole text to overflow and keeps the first
        // line's position for the continuation; "fit" drops the last line and overflows from its
        // start. Any other mode passes null and returns without replacing a line.
        String bigEditMode = context.getBigEditMode();
        ZipTextLayout removed = null;
        String addText = null;
        if (bigEditMode.equals("all")) {
            //Put it all on overflows.
            removed = arrLay.isEmpty() ? null : arrLay.get(0);
            addText = textString;
            arrLay.clear();
        }
        else if (bigEditMode.equals("fit"))
            {
            //Add the last overflowing line
            //to the overflows.            
            removed = arrLay.isEmpty() ? null : arrLay.remove(arrLay.size()-1);
            addText = removed == null ? textString : textString.substring(removed.charStart);
        }
        String overflowContinue= "Continued... See Next Page";
        String replaceText = null;
        if(context.addOverflow(description, addText)) {
            int count = context.getOverflowCount();
            // A count of -1 keeps the default continuation text.
            if (count > -1)
            {
                overflowContinue = context.formatContinuation(description, count);
            }
            replaceText = overflowContinue;
            this.overflowContinue = overflowContinue;
        }            
        else {
            replaceText = this.overflowContinue;
        }

        if (removed == null)
            return;
        //Replace the last line with the overflowText
        FontRenderContext frc = new FontRenderContext(null,true, true);
        GFont gestalt = fontmap.getGestalt();
        Font font = gestalt.getFont();
        // The continuation is one unjustified line in the gestalt font, placed where the removed
        // line was.
        TextLayout newLayout = new TextLayout(replaceText,font, frc);
        AttributedString source = new AttributedString(replaceText);
        // The length is cast to short for getStyles.
        short length = (short)replaceText.length();
        gestalt.getStyles(source, (short)0,length);

            //Just copy from last line on,
            // newLayout is a single line that is not split or justified.
        ZipTextLayout newZl = new ZipTextLayout (
                newLayout,
                removed.positionX,
                removed.positionY,
                source,
                0,
                length);
        arrLay.add(newZl);
    }

	public void draw(DrawContext dc, Rect dirtyarea) {
        this.draw( dc, dirtyarea , null);
    }

	public void draw(DrawContext dc, Rect dirtyarea, String description) {
		if ((textalign & AL_HIDE) != 0 || textString.length() == 0)
			return;

        // Takes the draw context's transform; a cached layout is not rebuilt because of a changed
        // transform.
        this.transform = dc.getTransform();

        if(description == null)
            makeLayout();
        else
        {
            //force a redraw as layout size will likely change
            this.layouts = null;
            makeLayout(dc, description);
        }
		if (layouts == null) return;

		dc.setColor(textcolour);
		int index = 0;
        for (ZipTextLayout lay : layouts)
        {
            if (index++ >= linesmax)
                break;
            // The plain path draws the attributed substring. Strikeouts and highlights go through
            // TextLayout.draw, which paints those decorations.
            if ((strikeouts == null) && (highlights == null) && !lay.hasStrikeout()) {
                if(lay.justChunks == null) //just incase
                {
                    AttributedCharacterIterator aci = lay.source.getIterator();
                    AttributedString ats = new AttributedString(aci, lay.charStart, lay.charEnd);

                    Graphics2D con = dc.getContext();
                    AttributedCharacterIterator it = ats.getIterator();
                    con.drawString(it, lay.positionX, lay.positionY);
                }
                else
                {
                    lay.drawChunks(dc.getContext());
                }
            }else {
                // will draw strikeout lines for us
                lay.layout.draw(dc.getContext(), lay.positionX, lay.positionY);
            }
        }
        if(description != null)
            layouts = null;
    }

	/**
	* updates this block according to the context units
	* @param context LoadContext the object where we read source units
	*/
	public void transformUnits(LoadContext context)
	{
		// Converts geometry to the target units; lineHeight is not recomputed here.
		blockarea.left   = context.TransformUnits( blockarea.left );
		blockarea.top    = context.TransformUnits( blockarea.top );
		blockarea.right  = context.TransformUnits( blockarea.right );
		blockarea.bottom = context.TransformUnits( blockarea.bottom );
		leading = context.TransformUnits( leading );
		tabspace = context.TransformUnits( tabspace );
		transform.setLogicalUnits (context.targetUnits);
	}

	/**
	* updates this block according to the xsource units
	* @param source XSource the object where we read source units
	*/
	public void transformUnits(XSource source)
	{
		blockarea.left   = source.TransformUnits( blockarea.left );
		blockarea.top    = source.TransformUnits( blockarea.top );
		blockarea.right  = source.TransformUnits( blockarea.right );
		blockarea.bottom = source.TransformUnits( blockarea.bottom );
		leading = source.TransformUnits( leading );
		tabspace = source.TransformUnits( tabspace );
		transform.setLogicalUnits (source.targetUnits);
	}
}
