/*
 * Holds one font description, filled either from a binary record or from an XML node, and turns it
 * into Java text styling. Size is kept in hundredths of a point and converted on each use. getFont
 * builds a java.awt.Font once and caches it, so later calls return the same object. The same
 * fields also feed Swing attribute sets and AttributedString runs.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

import org.w3c.dom.Node;

public class GFont extends RainierObject
{
	private short fontId;
	private short cPointSize;
	private short weight;
	private short style;
	private String faceName = "";

	private Font FontReference = null;

	/**
	 * Copies size, weight, style and face name; FontReference starts null, so the copy builds its
	 * own Font on first use.
	 */
	public GFont(GFont source)
	{
		cPointSize = source.cPointSize;
		weight = source.weight;
		style  = source.style;
		faceName = new String(source.faceName);
	}

	public GFont()
	{
		// Nothing
	}

	public short getFontCoreID()
	{
		return fontId;
	}

	public static short size()
	{
		return 20 + 16 + 4;
	}

	public RainierObject Construct()
	{
		return new GFont();
	}

	@Override
	public void draw(DrawContext context, Rect clipArea)
	{

	}

	@Override
	short getID()
	{
		return 7;
	}

	@Override
	boolean intersect(Rect rect)
	{
		return false;
	}

	@Override
	public int getBottom()
	{
		return 0;
	}

	@Override
	public short read(LoadContext context, short id)
	{
		// Fields are read in fixed order as four shorts then a 32-character string; the id
		// argument is not consulted.
		fontId = context.getShort();							//WORD	m_wFontACC_ID;
		cPointSize = context.getShort();						//WORD	m_wSize;                    // Point Size * 100, ie 12pt = 1200
		weight = context.getShort();							//WORD	m_wWeight;
		style = context.getShort();								//WORD	m_wStyle;                   // Italic etc
		faceName = context.ReadCString(32);						//TCHAR	m_szFaceName[LF_FACESIZE];
		if (faceName.equals("Times"))
		{
			faceName = "Times New Roman";
		}

		// The font set is ignored; this only primes the cached Font.
		constructFont(context.getFontSet());

		return 1;
	}

	@Override
	public boolean read(XSource source, Node FontObject)
	{
		String val = XmlUtil.getAttribute(FontObject, "val");
		// Expects at least four parts as face;size;style;weight, for example "Arial;12.5;4;700"
		// gives 1250 hundredths, style 2 and weight 700.
		String[] vals = val.split(";");
		if (vals.length > 3)
		{
			try
			{
				fontId = XmlUtil.getAttribute(FontObject, "id", (short) 0);
				faceName = vals[0];
				// Converts points to hundredths, so 12.5 becomes 1250; fractions below a hundredth
				// are truncated.
				cPointSize = (short) (Float.parseFloat(vals[1]) * 100.0f);
				style = (short) (Short.parseShort(vals[2]) >> 1);
				weight = Short.parseShort(vals[3]);

				if (faceName.equals("Times"))
					faceName = "Times New Roman";
				constructFont(null);
				return true;
			}
			catch (Exception e)
			{
				// Fields assigned before the parse failure keep their new values.
				e.printStackTrace();
			}
		}
		return false;
	}

	public boolean constructFont(RainierFontSet fontset)
	{
		this.getFont();
		return true;
	}

	public void setJStyle(MutableAttributeSet style, float zoom)
	{
		StyleConstants.setFontFamily(style, faceName);
		// The zoomed size is rounded to whole points, so 10pt at zoom 1.25 becomes 13.
		StyleConstants.setFontSize(style, Math.round(getPointSize() * zoom));
		StyleConstants.setBold(style, isBold());
		StyleConstants.setItalic(style, isItalic());
		StyleConstants.setStrikeThrough(style, isStrikeout());
		StyleConstants.setUnderline(style, isUnderline());
	}

	public Font getFont()
	{
		if (FontReference == null)
		{
			int style = 0;
			// BOLD and ITALIC are separate bits, so adding them yields BOLD|ITALIC when both flags
			// hold.
			if (isBold())
				style = Font.BOLD;
			if (isItalic())
				style += Font.ITALIC;

			// Whole-point sizes only: 10.5pt rounds to 11.
			FontReference = new Font(faceName, style, Math.round(getPointSize()));
		}
		return FontReference;
	}

	public void getStyles(AttributedString as, short index, short index2)
	{
		// Every attribute applies from index up to, but excluding, index2.
		as.addAttribute(TextAttribute.FAMILY, faceName, index, index2);
		as.addAttribute(TextAttribute.SIZE, getPointSize(), index, index2);
		if (isBold())
			as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD, index, index2);
		else
			as.addAttribute(TextAttribute.WEIGHT, TextAttribute.WEIGHT_REGULAR, index, index2);

		if (isItalic())
			as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE, index, index2);
		else
			as.addAttribute(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR, index, index2);

		if (isStrikeout())
			as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON, index, index2);
		else
			as.addAttribute(TextAttribute.STRIKETHROUGH, false, index, index2);

		if (isUnderline())
			as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, index, index2);
		else
			as.addAttribute(TextAttribute.UNDERLINE, -1, index, index2);
	}

	public String getFaceName()
	{
		return faceName;
	}

	public void setFaceName(String fname)
	{
		faceName = fname;
	}

	public short getCPointSize()
	{
		return cPointSize;
	}

	public void setCPointSize(short s)
	{
		cPointSize = s;
	}

	public float getPointSize()
	{
		// 1250 becomes 12.5.
		return (float) cPointSize / 100.0f;
	}

	public boolean isItalic()
	{
		return (style & DrawContext.StyleItalic) > 0;
	}

	public boolean isStrikeout()
	{
		return (style & DrawContext.StyleStrikeout) > 0;
	}

	public boolean isUnderline()
	{
		return (style & DrawContext.StyleUnderline) > 0;
	}

	public boolean isBold()
	{
		// Weight 600 or more counts as bold, so 700 is bold and 400 is not.
		return weight >= 600;
	}

	public int GetInternalLeading()
	{
		return 0;
	}

	public float getAscent()
	{
		FontRenderContext frc = new FontRenderContext(null, true, true);
		// Deriving with the float size keeps fractional sizes such as 10.5 that getFont rounded
		// away.
		Font f = getFont().deriveFont(getPointSize());
		LineMetrics fm = f.getLineMetrics("M", frc);
		return fm.getAscent();
	}
}
