/*
 * Draws form content on a Graphics2D, converting logical coordinates to device pixels through a
 * UnitTransform before each call. It also carries state that callers set and read for each render:
 * an optional PDF document and template, a signature engine that writes live signatures to the PDF
 * writer, printing and blank-print flags, and a list of description and value pairs for
 * overflowing text. A font mapper, built once and shared, registers system and application font
 * folders. It then switches a set of common fonts to Identity-H encoding.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.pelvaren.javaforms.esignatures.ESignaturesEngine;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;

public final class DrawContext {
	/**
	 * draw(Image, Rect, int) treats SRCAND specially; any other code draws the image unchanged.
	 */
	public static int SRCCOPY = 0;
	/*
	 * Copies the source rectangle directly to the destination rectangle.
	 */
	public static int SRCAND = 1;/*
	 * ANDs the colors of the source and destination rectangles.
	 */
	public static int PATMERGE = 2; /*
	 * ORs the colors of the selected brush with the colors in the inverted
	 * source rectangle contents.
	 */
	public static int PATCOPY = 3;/*
	 * Copies the selected brush to the destination bitmap.
	 */

	/*
	 * Device Independent Pattern constants
	 */
	public static short HS_HORIZONTAL = 0;
	public static short HS_VERTICAL = 1;
	public static short HS_FDIAGONAL = 2;
	public static short HS_BDIAGONAL = 3;
	public static short HS_CROSS = 4;
	public static short HS_DIACROSS = 5;

	/**
	 * Each style value is a distinct bit.
	 */
	public static short StyleItalic = 1;
	public static short StyleUnderline = 2;
	public static short StyleStrikeout = 4;

	private UnitTransform transform;
	protected int deviceResolution;
	protected float aspectRatio;
	private Graphics2D context;
	private boolean isPrinting;
	private ImageObserver parent;
	private Document pdfDoc;
	private PdfTemplate pdfTp;
	private ESignaturesEngine sigManager;
	private boolean printBlank;
	private List<List<String>> overflows = new ArrayList<List<String>>();

	public DrawContext(UnitTransform transform, Graphics gd,
			ImageObserver parent) {
		// This is the screen resolution in dots per inch, and aspectRatio is its ratio to 72, so
		// 96 dpi gives about 1.333.
		deviceResolution = Toolkit.getDefaultToolkit().getScreenResolution();
		aspectRatio = (deviceResolution / 72.0f);

		this.transform = transform;
		// The Graphics argument must be a Graphics2D, or the cast throws ClassCastException.
		context = (Graphics2D) gd;
		this.parent = parent;
		context.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
				RenderingHints.VALUE_FRACTIONALMETRICS_ON);
	}

	public Graphics2D getContext() {
		return this.context;
	}

	public void installPdfContext(Document doc, PdfTemplate tp, PdfContentByte cb) {
		pdfDoc = doc;
		pdfTp = tp;
	}
	
	public boolean isPdfContext() {
		// True only after installPdfContext has supplied both a document and a template.
		if(pdfDoc != null && pdfTp != null) return true;
		return false;
	}
	
	public PdfTemplate getPdfContext() {
		return pdfTp;
	}

	public float floatTransform(float value) {
		// No rounding here, unlike the int results of logicalToDevice, so small sizes keep their
		// fractional part.
		return value * transform.getDeviceUnits() / transform.getLogicalUnits();
	}

	public float getAspectRatio() {
		return aspectRatio;
	}

	public void ScaleContext(int scaleValue, int scaleUnits) {
		// Replaces the whole transform with a uniform scale and drops any earlier translation; 150
		// over 100 gives 1.5.
		double scale = (double) scaleValue / scaleUnits;
		AffineTransform transf = AffineTransform.getScaleInstance(scale, scale);
		context.setTransform(transf);
	}

	/**
	 * Alternating dash and gap lengths in user space, repeated; a single value makes the dash and
	 * the gap equal.
	 */
	private final static float dashes[] = { 5.0f };
	private final static float dot[] = { 1.0f };
	private final static float dashdot[] = { 5.0f, 2.0f, 2.0f, 2.0f };
	private final static float dashdotdot[] = { 5.0f, 2.0f, 2.0f, 2.0f, 2.0f };
	private final static float alternate[] = { 1.0f };

	public boolean RealizePen(Pen pen) {
		Stroke currentPen = null;
		float width = (float) transform.logicalToDevice(pen.width);
		// The low four bits pick the style: 0 is solid with round caps and joins, 1 is dash, 2
		// dot, 3 dash-dot, 4 dash-dot-dot and 8 alternate, with a miter limit of 3. Any other
		// value returns false before the stroke or the colour changes.
		int style = pen.style & 0xF;

		// styled pen
		switch (style) {
		case 0:
			currentPen = new BasicStroke(width, BasicStroke.CAP_ROUND,
					BasicStroke.JOIN_ROUND);
			break;
		case 1:
			currentPen = new BasicStroke(width, pen.getEndCap(),
					pen.getJoinCap(), 3.0f, this.dashes, 0.0f);
			break;
		case 2:
			currentPen = new BasicStroke(width, pen.getEndCap(),
					pen.getJoinCap(), 3.0f, this.dot, 0.0f);
			break;
		case 3:
			currentPen = new BasicStroke(width, pen.getEndCap(),
					pen.getJoinCap(), 3.0f, this.dashdot, 0.0f);
			break;
		case 4:
			currentPen = new BasicStroke(width, pen.getEndCap(),
					pen.getJoinCap(), 3.0f, this.dashdotdot, 0.0f);
			break;
		case 8:
			currentPen = new BasicStroke(width, pen.getEndCap(),
					pen.getJoinCap(), 3.0f, this.alternate, 0.0f);
			break;
		default:
			return false;
		}

		if (currentPen != null) {
			context.setStroke(currentPen);
		}

		context.setColor(I32.intToColor(pen.color));
		return currentPen != null;
	}

	public void setColor(int color) {
		context.setColor(I32.intToColor(color));
	}
	
	public void setColor(Color color) {
		context.setColor(color);
	}

	public void RealizeBrush(Brush brush) {
		// Only the colour is used, and later fills such as PatBlt and FillRoundRect paint with it.
		context.setColor(I32.intToColor(brush.color));
	}

	public void Polyline(Point32[] lineSegments, int count) {
		int[] xPoints = new int[count];
		int[] yPoints = new int[count];
		// Reads the first count points; a count above the array length throws.
		for (int i = 0; i < count; i++) {
			xPoints[i] = transform.logicalToDevice(lineSegments[i].x);
			yPoints[i] = transform.logicalToDevice(lineSegments[i].y);
		}
		context.drawPolyline(xPoints, yPoints, count);
	}

	public void PlusLine(Point start, Point end) {
		int x1 = transform.logicalToDevice(start.x);
		int y1 = transform.logicalToDevice(start.y);
		int x2 = transform.logicalToDevice(end.x);
		int y2 = transform.logicalToDevice(end.y);
		context.drawLine(x1, y1, x2, y2);
	}

	public boolean PatBlt(int x32, int y32, int width32, int height32,
			short rop) {
		assert context != null;
		int x = transform.logicalToDevice(x32);
		int y = transform.logicalToDevice(y32);
		int w = transform.logicalToDevice(width32);
		int h = transform.logicalToDevice(height32);
		// A device width or height under 3 pixels is redone in floating point, so integer rounding
		// does not distort thin rectangles.
		if (w < 3 || h < 3)
			return floatPatBlt(x32, y32, width32, height32, rop);
		context.fillRect(x, y, w, h);
		return true;
	}

	public boolean floatPatBlt(int x32, int y32, int width32, int height32,
			short rop) {
		float x = (float) floatTransform(x32);
		float y = (float) floatTransform(y32);
		float w = (float) floatTransform(width32);
		float h = (float) floatTransform(height32);
		Rectangle2D rect = new Rectangle2D.Float(x, y, w, h);
		context.fill(rect);
		return true;
	}

	public void FillRoundRect(int left32, int top32, int right32, int bottom32, int cxround32, int cyround32) {
		int left = transform.logicalToDevice(left32);
		int top = transform.logicalToDevice(top32);
		int right = transform.logicalToDevice(right32);
		int bottom = transform.logicalToDevice(bottom32);
		int cxround = transform.logicalToDevice(cxround32);
		int cyround = transform.logicalToDevice(cyround32);
		// The corners become a width and a height, and the two rounding values go in as the arc
		// width and height.
		context.fillRoundRect(left, top, right - left, bottom - top, cxround, cyround);
	}
	
	public void RoundRect(int left32, int top32, int right32, int bottom32, int cxround32, int cyround32) {
		int left = transform.logicalToDevice(left32);
		int top = transform.logicalToDevice(top32);
		int right = transform.logicalToDevice(right32);
		int bottom = transform.logicalToDevice(bottom32);
		int cxround = transform.logicalToDevice(cxround32);
		int cyround = transform.logicalToDevice(cyround32);
		context.drawRoundRect(left, top, right - left, bottom - top, cxround, cyround);
	}
		
	boolean ExtTextOut(int x32, int y32, int Options, String text, int Count,
			int[] Widths32) {
		assert context != null;
		int x = transform.logicalToDevice(x32);
		int y = transform.logicalToDevice(y32);

		// The string's baseline starts at the converted point.
		context.drawString(text, x, y);
		return true;
	}

	public void draw(JTextPane render, Rect bounds) {
		// Sizes the pane in device pixels and paints it shifted to the bounds' corner. The saved
		// transform is then restored so later drawing is not offset.
		render.setSize(transform.logicalToDevice(bounds.right - bounds.left),
				transform.logicalToDevice(bounds.bottom - bounds.top));
		AffineTransform af = context.getTransform();
		context.translate(transform.logicalToDevice(bounds.left),
				transform.logicalToDevice(bounds.top));
		render.paint(context);
		context.setTransform(af);
	}

	public boolean isPrinting() {
		return isPrinting;
	}

	public void setPrintingOrPreviewMode(boolean IsPrintingMode) {
		this.isPrinting = IsPrintingMode;
	}

	public void draw(Image img, Rect area, int rop) {
		// For SRCAND, opaque white pixels become transparent first, so only the non-white pixels
		// cover what lies beneath.
		if(rop == DrawContext.SRCAND) img = filterAlpha(img);		
		int x = transform.logicalToDevice(area.left);
		int y = transform.logicalToDevice(area.top);
		int w = transform.logicalToDevice(area.right - area.left);
		int h = transform.logicalToDevice(area.bottom - area.top);
		// drawImage returns false while the image is still loading, and the parent observer hears
		// as more pixels arrive. Meanwhile a 1-pixel black frame marks the area, leaving the
		// context colour and stroke changed.
		if (!context.drawImage(img, x, y, w, h, this.parent)) {
			// image not loaded yet, draw its frame
			context.setColor(Color.BLACK);
			context.setStroke(new BasicStroke(1.0f));
			context.drawRect(x, y, w, h);
		}

	}

	// makes opaque white pixels transparent
	private Image filterAlpha(Image img) {
		ImageFilter filter = new RGBImageFilter() {
			public final int filterRGB(int x, int y, int rgb) {
				// Only exactly opaque white gets alpha zero; near-white and semi-transparent
				// pixels pass through unchanged.
				return (rgb == 0xFFFFFFFF) ? (0x00FFFFFF & rgb) : rgb;
			}
		};
		ImageProducer ip = new FilteredImageSource(img.getSource(), filter);
		return Toolkit.getDefaultToolkit().createImage(ip);
	}

	public void draw(TextLayout layout, float x, float y) {
		// When printing, glyphs are filled as outline shapes at (x, y) rather than drawn as text.
		if (isPrinting) {
			AffineTransform trans = AffineTransform.getTranslateInstance(x, y);
			Shape shape = layout.getOutline(trans);
			context.fill(shape);
		} else {
			layout.draw(context, x, y);
		}
	}

	public void draw(Shape shape, float positionX, float positionY, Color fg,
			Color bg) {
		AffineTransform af = context.getTransform();
		context.translate(positionX, positionY);
		context.setColor(fg);
		// A non-null bg switches to XOR mode, so filled pixels swap between fg and bg. Paint mode
		// and the saved transform are restored afterwards.
		if (bg != null)
			context.setXORMode(bg);
		context.fill(shape);
		context.setPaintMode();
		context.setTransform(af);
	}

	/**
	 * Shared by all instances and created once, in getRegisteredFontMapper.
	 */
	static DefaultFontMapper mapper = null;

	
	//
	//  fonts switched to Identity-H encoding when the mapper is created
	//
	private final static String[] unicodeFonts = { 
		"Arial", "Arial Bold", "Arial Italic", "Arial Bold Italic",
		"Arial Narrow", "Arial Narrow Bold", "Arial Narrow Italic", "Arial Narrow Bold Italic",
		"Arial Unicode MS",
		
		"Times New Roman", "Times New Roman Bold", "Times New Roman Italic", "Times New Roman Bold Italic",
		
		"Symbol","Wingdings"
	};
	
	/**
	 * Synchronized so that concurrent first calls build a single mapper. The directories are
	 * registered before ChangeEncoding runs, because it looks up fonts the mapper already knows;
	 * names it does not find are skipped.
	 */
	public synchronized static DefaultFontMapper getRegisteredFontMapper() {
		if (DrawContext.mapper == null) {
			DrawContext.mapper = new DefaultFontMapper();
			
			// register directories for parsing
			mapper.insertDirectory("c:/windows/fonts");            // Windows
			mapper.insertDirectory("/usr/X/lib/X11/fonts/TrueType"); // Solaris 
			mapper.insertDirectory("/usr/X11R6/lib/X11/fonts/ttf");  // Linux
			mapper.insertDirectory("/System/Library/Fonts");         // Mac
			mapper.insertDirectory("/Library/Fonts");                // Mac
			mapper.insertDirectory("~/Library/Fonts");               // Mac
			
			mapper.insertDirectory(MainPanel._strFontsPath);		// application fonts
			

			// switch standard fonts to Identity-H encoding
			for (String font : unicodeFonts)
				DrawContext.ChangeEncoding(font, BaseFont.IDENTITY_H);

		}
		return DrawContext.mapper;
	}

	private static void ChangeEncoding(String name, String encoding) {
		// Relies on mapper being non-null, which holds because its only caller runs after
		// creation.
		DefaultFontMapper.BaseFontParameters bfp = mapper.getBaseFontParameters(name);
		if (bfp != null) {
			bfp.encoding = encoding;
			mapper.putName(name, bfp);
		}
	}

	public void setPrintBlank(boolean printBlank) {
		this.printBlank = printBlank;
	}

	public boolean isPrintBlankMode() {
		return printBlank;
	}

	public UnitTransform getTransform() {
		return transform;
	}

	public void installSigsManager(ESignaturesEngine sigs) {
		this.sigManager = sigs;
	}

	public void renderSignature(int left, int top, int right, int bottom, SignField signField) {
		// Renders only a live field, and only with an engine installed, passing the area in device
		// pixels. pdfTp must already be set by installPdfContext, because its writer receives the
		// signature.
		if ((sigManager != null) && (signField != null) && signField.isLive()) {
			Rectangle area = new Rectangle();
			area.x = transform.logicalToDevice(left);
			area.y = transform.logicalToDevice(top);
			area.width = transform.logicalToDevice(right - left);
			area.height = transform.logicalToDevice(bottom - top);
			
			signField.setArea(area);
			
			signField.renderSignature(pdfTp.getPdfWriter());
		}
	}

	private boolean isAddendum = false;

	public void setIsAddendum() {
		// Once set, this flag cannot be cleared; it changes what getOverflowCount and
		// getBigEditMode return.
		this.isAddendum = true;
	}
	
	public int getOverflowCount() {
		// -1 marks an addendum context and is distinct from any real count, including zero.
		return isAddendum ? -1 : overflows.size();
	}

	public boolean addOverflow(String description, String value) {
		// While printing, an entry whose description and value both match an existing entry is
		// rejected with false. In preview, every call appends, duplicates included. Each entry is
		// a two-element list holding the description, then the value.
		if (this.isPrinting) {
			for (List<String> o : overflows) {
				if (!o.get(0).equals(description)) continue;
				if (!o.get(1).equals(value)) continue;
				return false;
			}
		}
		List<String> overflow = new ArrayList<String>();
		overflow.add(description);
		overflow.add(value);
		overflows.add(overflow);
		return true;
	}
	
	public void setOverflows(List<List<String>> o) {
		// Keeps the given list itself, so later addOverflow calls append to the caller's list.
		this.overflows = o;
	}

	private String bigEditMode;
	
	public void setBigEditMode(String bigEditMode) {
		this.bigEditMode = bigEditMode;
	}
	
	public String getBigEditMode() {
		// Addendum contexts always report "fit", whatever was set.
		if(isAddendum) return "fit";
		return bigEditMode;
	}
	
	private String continuationType;
	
	public void setContinuationType(String _strLibraryName) {
		// Upper-cased so that "car" also selects the CAR wording; a null name throws.
		continuationType = _strLibraryName.toUpperCase();
	}
	
	public String formatContinuation(String description, int number) {
		// CAR puts only the number into fixed wording. Any other type gives the description and
		// then the number, so "A" and 3 give "Continued... See Addendum A 3".
		if ("CAR".equals(continuationType)) {
			String format = "See Text Overflow Addendum (C.A.R. Form TOA) paragraph %d";
			return String.format(format, number);
		} else {
			String format ="Continued... See Addendum %s %d";
			return String.format(format, description, number);
		}
	}
	
}
