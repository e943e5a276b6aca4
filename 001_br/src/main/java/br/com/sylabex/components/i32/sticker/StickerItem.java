/*
 * Implements a movable, resizable sticky note as a Swing panel with null layout. It shows a
 * caption bar with buttons, a word-wrapped text area, a status bar with date and resize corner,
 * and an optional view button that jumps to a linked page or form. componentResized rebuilds the
 * hit rectangles that the mouse handlers and paint methods read. setState chooses the bounds for
 * the unfolded, minimized, icon and hidden states. The overridden setLocation and setSize keep the
 * short top/left/width/height fields used for saving and PDF export. User edits report to the
 * owning StickersManager through setChanged, and writePDF exports the note as a PDF text
 * annotation.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.FontChooser;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Acts as its own ActionListener for the popup menu commands, and as its own ComponentListener so
 * that every resize recomputes the layout rectangles.
 */
public class StickerItem extends JPanel implements ActionListener, ComponentListener {
	/**
	 * Serves as the caption bar height, the side of every caption button, the whole panel size in
	 * icon state, and the status bar height.
	 */
	public static final int CAPTION_HEIGHT = 20;

	/**
	 * setState maps each code to bounds; any other value falls to the default branch, which only
	 * makes the panel visible.
	 */
	public static final short ssUnfolded = 0;
	public static final short ssMinimized = 1;
	public static final short ssIcon = 2;
	public static final short ssHidden = 3;

	private StickersManager parent;

	/**
	 * Created up front; the other rectangles stay null until componentResized first runs, and the
	 * mouse-press handler reads them all, so a layout pass must happen before input arrives.
	 */
	private Rectangle iconRect = new Rectangle(0, 0, CAPTION_HEIGHT, CAPTION_HEIGHT);;
	private Rectangle captionRect;
	private Rectangle iconBtnRect;
	private Rectangle minBtnRect;
	private Rectangle closeBtnRect;
	private Rectangle sizeBoxRect;
	private Rectangle viewBtnRect;

	/**
	 * Shared by every note and loaded by the first note constructed.
	 */
	private static ImageIcon mainIcon;
	private JStickerText memo = new JStickerText();
	private String caption = "";
	private Color color = new Color(250, 250, 180);
	/**
	 * Cached view of memo's document; setComment re-reads it before editing.
	 */
	private PlainDocument memoDoc;
	
	private Date dateTime;
	
	private short state;
	/**
	 * Stored as shorts, so the int overrides truncate by cast. width and height keep the unfolded
	 * size while the note is minimized or an icon, which lets setState restore it.
	 */
	private short top, left, height, width;
	/**
	 * Page numbers start at 1; zero means no page link, because hasViewButton tests for a value
	 * above 0.
	 */
	private short referencedPage;
	private ClsFormDetail referencedForm;
	
	
	private String fontName = "";
	private short fontSize;
	private boolean fontBold;
	private boolean fontItalic;
	private Color fontColor = new Color(0, 0, 255);
	
	private Color activeColor = new Color(50, 50, 255);
	private Color inactiveColor = new Color(50, 50, 255);

	/**
	 * Pixel widths measured during painting by drawSizeBox and drawCaption, and read by
	 * getMinWidth; both are zero until the first paint.
	 */
	private int dateTimeLen;
	private double captionLen;

    /**
     * Press point in panel coordinates, the anchor that drag and resize deltas are measured from.
     */
    Point mousePt;
    private boolean isDragging;
    private boolean isSizing;
    private Dimension dragSize;

	/**
	 * Cached minimums; getMinWidth and getMinHeight overwrite them as a side effect each time they
	 * run.
	 */
	int minHeight;
	int minWidth;

	/**
	 * Fields must be assigned before setState, which reads left/top/width/height, and memoDoc
	 * before setReferencedPage, which reads its length.
	 */
	public StickerItem(StickersManager parent, short top, short left, short height, short width, short state,Font font,short refPage) {
		super();
		
		// panel defaults
    	setBorder(BorderFactory.createLineBorder(Color.black, 1));
    	setOpaque(true);
    	setFocusable(false);
    	// Null layout: componentResized places memo by hand.
    	setLayout(null);
        add(memo);

        // text setup
        memo.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}

			public void keyTyped(KeyEvent e) {
				// Any typed key in the text marks the manager's data as changed; pressed and
				// released keys are ignored.
				StickerItem.this.parent.setChanged();
			}
		});
        memo.setLineWrap(true);
        memo.setWrapStyleWord(true);
        memoDoc = (PlainDocument)memo.getDocument();
        if (font != null)
        	memo.setFont(font);
        memo.setBackground(color);
        setBackground(color);

    	if (mainIcon == null) 
    		mainIcon = Resources.getImageResource(this, "images/stick.png");
    	
    	
    	this.parent = parent;
    	this.top = top;
    	this.left = left;
    	this.height = height;
    	this.width = width;
    	this.state = state;
    	// Starts as construction time; a loader can overwrite it through setDateTime.
    	this.dateTime = new Date();
    	this.setReferencedPage(refPage);
    	
		setLocation(left, top);
		addComponentListener(this);
		// The constructor parameters were already copied, so this applies the initial bounds from
		// them.
		setState(state);
		
		// No paint has happened yet, so captionLen and dateTimeLen are 0: minWidth is 90, and
		// minHeight is 40, or 80 when refPage created a link.
		minHeight = getMinHeight();
		minWidth = getMinWidth();
				
		// building popup menu
		JPopupMenu popup = new JPopupMenu();
		// --- state
		JMenuItem m1 = new JMenuItem(Resources.global.getString("ST_ICON_STATE"));
		m1.addActionListener(this);
		m1.setActionCommand("iconstate");
		JMenuItem m2 = new JMenuItem(Resources.global.getString("ST_MINIMIZE_STATE"));
		m2.addActionListener(this);
		m2.setActionCommand("minimizestate");
		JMenuItem m25 = new JMenuItem(Resources.global.getString("ST_MAXIMIZE_STATE"));
		m25.addActionListener(this);
		m25.setActionCommand("maximizestate");
		JMenuItem m3 = new JMenuItem(Resources.global.getString("ST_HIDE_STATE"));
		m3.addActionListener(this);
		m3.setActionCommand("hide");
		// --- separator
		// --- editing
		JMenuItem m4 = new JMenuItem(Resources.global.getString("ST_CHANGE_CAPTION"));
		m4.addActionListener(this);
		m4.setActionCommand("caption");
		JMenuItem m5 = new JMenuItem(Resources.global.getString("ST_CHANGE_COLOR"));
		m5.addActionListener(this);
		m5.setActionCommand("color");
		JMenuItem m6 = new JMenuItem(Resources.global.getString("ST_CHANGE_FONT"));
		m6.addActionListener(this);
		m6.setActionCommand("font");
		JMenuItem m7 = new JMenuItem(Resources.global.getString("ST_PAGE_LINK"));
		m7.addActionListener(this);
		m7.setActionCommand("page");
		JMenuItem m8 = new JMenuItem(Resources.global.getString("ST_FORM_LINK"));
		m8.addActionListener(this);
		m8.setActionCommand("form");
		// --- separator
		// --- delete
		JMenuItem m9 = new JMenuItem(Resources.global.getString("ST_DELETE"));
		m9.setFont( m9.getFont().deriveFont( Font.BOLD ) );
		m9.addActionListener(this);
		m9.setActionCommand("delete");
		
		// add menu items
		popup.add(m1);
		popup.add(m2);
		popup.add(m25);
		popup.add(m3);
		popup.addSeparator();
		popup.add(m4);
		popup.add(m5);
		popup.add(m6);
		popup.add(m7);
		popup.add(m8);
		popup.addSeparator();
		popup.add(m9);
		
		revalidate();

		// Hit tests run in a fixed order on rectangles from componentResized. In icon state the
		// panel is 20 px wide, so clientWidth is 16, which is not above 20. Every button, caption
		// and box rectangle is then empty and only iconRect can match.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent arg0) {
                isDragging = false;
                isSizing = false;

            	Point pt = arg0.getPoint();
                if (captionRect.contains(pt)) {
                    mousePt = arg0.getPoint();
                    isDragging = true;
                }
                else if (iconRect.contains(pt)) {
            		// A press on the icon restores a collapsed note; otherwise it opens the popup
            		// at the press point.
            		if (StickerItem.this.state == ssIcon) {
            			setState(ssUnfolded);
        				parent.setChanged();
            		}
            		else {
            			popup.show(StickerItem.this, arg0.getX(), arg0.getY());
            		}
                }
                else if (iconBtnRect.contains(pt)) {
            		setState(ssIcon);
    				parent.setChanged();
                }
                else if (minBtnRect.contains(pt)) {
            		if (StickerItem.this.state == ssMinimized) {
            			setState(ssUnfolded);
        				parent.setChanged();
            		}
            		else {
                		setState(ssMinimized);
        				parent.setChanged();
            		}
                }
                else if (closeBtnRect.contains(pt)) {
            		int resp = JOptionPane.showConfirmDialog(parent._FrameOwner, Resources.global.getString("DELETE_NOTE_MSG"), Resources.global.getString("DELETE_NOTE"), JOptionPane.YES_NO_OPTION);
            		if ( resp == JOptionPane.YES_OPTION ) {
                		parent.remove(StickerItem.this);
        				parent.setChanged();
            		}
                }
                else if (sizeBoxRect.contains(pt)) {
                    mousePt = arg0.getPoint();
                    // Size at press time, the base that mouseDragged adds deltas to.
                    dragSize = getSize();
                    isSizing = true;
                }
                else if (viewBtnRect.contains(pt)) {
                	// A form link first selects the form in the tree. The page change is queued
                	// with invokeLater so it runs after that call returns and events already
                	// pending are processed.
                	if (referencedForm != null) {
                		MainPanel.getInstance().selectTreeTransacionForm(referencedForm,true);
                		if (referencedPage > 0) {
	                		SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
			                		MainPanel.getInstance().SetCurrentPage(referencedPage);
								}
	                		});
                		}
                	}
                	else if (referencedPage > 0) {
                		MainPanel.getInstance().SetCurrentPage(referencedPage);
                	}
                }
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent arg0) {
				if (isDragging) {
					// Event coordinates are relative to the panel, so the new origin is the
					// current location plus the delta from the press point. For example, location
					// (100,50), press (30,10) and drag to (35,12) give (105,52).
					int x = StickerItem.this.getLocation().x + arg0.getX() - mousePt.x;
					int y = StickerItem.this.getLocation().y + arg0.getY() - mousePt.y;
					// só move se a nota continuar dentro do Spyglass
					if (!parent.getSpyglass().contains(x + 36, y + 8))
						return;

					StickerItem.this.setLocation(x, y);
					parent.setChanged();
				} else if (isSizing) {
					// Size at press plus the mouse delta, floored at the cached minWidth and
					// minHeight.
					int w = dragSize.width + arg0.getX() - mousePt.x;
					int h = dragSize.height + arg0.getY() - mousePt.y;

					if (w < minWidth)
						w = minWidth;
					if (h < minHeight)
						h = minHeight;
					StickerItem.this.setSize(w, h);
					parent.setChanged();
				}
			}
		});
		// Copies for the inner class; the deferred call passes through the setSize override, which
		// ignores it in icon or minimized state.
		final int w = width;
		final int h = height;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				StickerItem.this.setSize(w, h);
			}
		});
	}
	

	/**
	 * Called from paintComponent after the caption and date are measured. It refreshes minWidth
	 * and widens a note that has become too narrow. Icon state is exempt because its width is
	 * fixed at CAPTION_HEIGHT.
	 */
	protected void adjustMinimWidth() {
		int w = this.getWidth();
		
		getMinWidth();
		if ((state != ssIcon) && ( w < minWidth)) {
			w = minWidth;
			StickerItem.this.setSize(w, this.getHeight());
		}
	}

	/**
	 * Every move goes through here, so the persisted top/left follow drags and setState alike.
	 */
	@Override
	public void setLocation(int x, int y) {
		top = (short)y;
		left = (short)x;
		super.setLocation(x, y);
	}
	
	/**
	 * Records the requested size only outside icon and minimized state, then adds the right and
	 * bottom insets. With the 1 px line border, setSize(200,150) stores 200x150 and gives a
	 * 201x151 component.
	 */
	@Override
	public void setSize(int width, int height) {
		if ((state != ssIcon) && (state != ssMinimized)) {
			this.width = (short) width;
			this.height = (short) height;
			super.setSize(width + getInsets().right, height + getInsets().bottom);
		}
	
		repaint();
	}

	/**
	 * Every state-changing command marks the manager changed; "delete" alone is matched ignoring
	 * case.
	 */
	public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("iconstate")) {
    		setState(ssIcon);
			parent.setChanged();
        }
        else if (e.getActionCommand().equals("minimizestate")) {
    		setState(ssMinimized);
			parent.setChanged();
        }
        else if (e.getActionCommand().equals("maximizestate")) {
    		setState(ssUnfolded);
			parent.setChanged();
        }
        else if (e.getActionCommand().equals("hide")) {
        	setState(ssHidden);
			parent.setChanged();
        }
		else if (e.getActionCommand().equals("caption")) {
			// Cancel returns null and keeps the old caption; an empty string is accepted.
			String scap = JOptionPane.showInputDialog(this, Resources.global.getString("NEW_CAPTION"), caption);
			if (scap != null) {
				setCaption(scap);
				parent.setChanged();
				repaint();
			}
		}
		else if (e.getActionCommand().equals("color")) {
			String prompt = Resources.global.getString("CHOOSE_COLOR");
			Color c = JColorChooser.showDialog(((Component) e.getSource()).getParent(), prompt, color);
			if (c != null) {
				setColor(c);
				parent.setChanged();
				repaint();
			}
		}
		else if (e.getActionCommand().equals("font")) {
			// Results are read as soon as setVisible returns, and font is null when nothing was
			// chosen.
			FontChooser fontchooser = new FontChooser(parent._FrameOwner, getCurrentFont(), getFontName(), fontColor);
			fontchooser.setLocationRelativeTo(null);
			fontchooser.setVisible(true);
			
			Font font = fontchooser.getSelectedFont();
			fontColor = fontchooser.getSelectedFontColor();
			if (font != null) {
				// The setFont override records name, size and only-true style flags. The explicit
				// setters that follow overwrite the name with the chooser's choice and set bold
				// and italic exactly, including clearing them.
				setFont(font);
				setFontColor(fontColor);
				setFontName(fontchooser.getSelectedName());
				setFontSize( (short)font.getSize());
				setFontBold(font.isBold());
				setFontItalic(font.isItalic());
				
				memo.setFont(font);
				memo.setForeground(fontColor);
				parent.setChanged();
				repaint();
			}
		}
		else if (e.getActionCommand().equals("page")) {
				// Offers the pages of the spyglass's active form.
				selectPageLink(parent.getSpyglass().getActiveForm().getPages().size());
		}
		else if (e.getActionCommand().equals("form")) {
			// The page list then comes from the newly linked form.
			if (selectFormLink()) {
				selectPageLink(referencedForm.getPagesCount());
			}
		}
		else if (e.getActionCommand().equalsIgnoreCase("delete")) {
			int resp = JOptionPane.showConfirmDialog(parent._FrameOwner, Resources.global.getString("DELETE_NOTE_MSG"), Resources.global.getString("DELETE_NOTE"), JOptionPane.YES_NO_OPTION);
			if ( resp == JOptionPane.YES_OPTION ) {
				parent.remove(this);
				parent.setChanged();
			}
		}
	}


	/**
	 * pageCount must be at least 1, because possibleValues[0] is the default choice. Each label is
	 * the page text, a space and the number; the number is parsed back by skipping the text length
	 * plus one, so a label ending in " 3" yields 3.
	 */
	public void selectPageLink(int pageCount) {
		String pageText = Resources.global.getString("PAGE");
		String[] possibleValues = new String[pageCount];
		for (int i = 0; i < pageCount; i++) {
			possibleValues[i] = pageText + ' ' + (i+1);
		}
		
		String message = Resources.global.getString("SELECT_PAGE");
		String title = UIManager.getString("OptionPane.inputDialogTitle");
		
		Object selectedValue = JOptionPane.showInputDialog(parent._FrameOwner,  message, title, JOptionPane.QUESTION_MESSAGE,
						null, possibleValues, possibleValues[0]);

		if ( (selectedValue != null) ) {
			String strVal = ((String)selectedValue).substring(pageText.length()+1);
			int val = Integer.parseInt(strVal);
			setReferencedPage(val);
			// The view button may now exist, so the layout is rebuilt and memo shrinks by one
			// caption height; the event argument is unused.
			this.componentResized(null);
		}

	}


	/**
	 * Returns true only when the dialog produced a form, which is then linked.
	 */
	public boolean selectFormLink() {
		FormLinkSelection selDialog = MainPanel.getInstance().getFormSelectionDialog();
		
		ClsFormDetail form = selDialog.getSelectedForm(parent._FrameOwner);
		if (form != null) {
			setReferencedForm(form);
			this.componentResized(null);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Rebuilds a Font from the stored name, size and style fields to seed the font chooser.
	 */
	private Font getCurrentFont()
	{
		Font font = null;
		if (isFontBold() || isFontItalic()) {
			if (isFontItalic()) {
				font = new Font(getFontName() , Font.BOLD | Font.ITALIC, getFontSize());
			}
			else {
				font = new Font(getFontName(), Font.BOLD, getFontSize());
			}
		}
		else {
			font = new Font(getFontName(), Font.PLAIN, getFontSize());
		}
		return font;
	}




	public Color getColor() {
		return color;
	}


	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}

	
	/**
	 * Returns the whole memo text, or "" if reading fails.
	 */
	public String getComment() {
		try {
			return memoDoc.getText(0, memoDoc.getLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * Replaces all text: removes the old content, then inserts the new at offset 0.
	 */
	public void setComment(String comment) {
		memoDoc = (PlainDocument)memo.getDocument();
		try {
			memoDoc.remove(0,  memoDoc.getLength());
			memoDoc.insertString(0, comment, null);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
	}

	public Date getDateTime() {
		return dateTime;
	}
	public void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}


	public short getState() {
		return state;
	}
	/**
	 * Visibility is turned on first so that leaving the hidden state shows the note again. The
	 * bounds change then triggers componentResized through the component listener.
	 */
	public void setState(short state) {
		this.state = state;
		
		setVisible(true);
		switch (state) {
		case ssIcon:
			// ícone colapsado
			setToolTipText("true");
			// Any non-null tooltip text turns tooltips on; createToolTip supplies the StickerHint,
			// so only the icon state shows one.
			setBounds(left, top, CAPTION_HEIGHT, CAPTION_HEIGHT);
			break;
		case ssUnfolded:
			// nota aberta
			setToolTipText(null);
			setBounds(left, top, width, height);
			break;

		case ssMinimized:
			// nota minimizada
			setToolTipText(null);
			setBounds(left, top, getMinWidth(), getMinHeight());
			break;

		case ssHidden:
			// ocultar nota
			setVisible(false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Example: a caption measuring 60 px and a date measuring 120 px give 60+90=150, above 120, so
	 * 150; a 170 px date instead gives 173.
	 */
	private int getMinWidth() {
		
		if (captionLen + 90.0 > dateTimeLen) 
			minWidth = (int) (captionLen + 90.0);
		else
			minWidth = dateTimeLen + 3;
		return minWidth;
	}
	/**
	 * 40 px for the caption and status bars, plus 40 more when a page or form link shows the view
	 * button.
	 */
	private int getMinHeight() {
		minHeight = 40;
		if (hasViewButton()) {
			minHeight += 40;
		}
		return minHeight;
	}

	
	
	
	public short getTop() {
		return top;
	}
	public void setTop(short top) {
		this.top = top;
	}
	public short getLeft() {
		return left;
	}
	public void setLeft(short left) {
		this.left = left;
	}
	/**
	 * Return the stored unfolded size, not the current component size.
	 */
	public short get_Height() {
		return height;
	}
	public short get_Width() {
		return width;
	}


	public String getFontName() {
		return fontName;
	}
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}
	public short getFontSize() {
		return fontSize;
	}
	public void setFontSize(short fontSize) {
		this.fontSize = fontSize;
	}
	public boolean isFontBold() {
		return fontBold;
	}
	public void setFontBold(boolean fontBold) {
		this.fontBold = fontBold;
	}
	public boolean isFontItalic() {
		return fontItalic;
	}
	public void setFontItalic(boolean fontItalic) {
		this.fontItalic = fontItalic;
	}
	public Color getFontColor() {
		return fontColor;
	}
	
	/**
	 * Records the font into the style fields without calling super.setFont, so the panel's own
	 * font, which drawCaption derives from, is unchanged. Bold and italic are only ever set true
	 * here.
	 */
	public void setFont(Font font) {
		fontName = font.getFontName();
		fontSize = (short)font.getSize();
		if (font.isBold()) 	setFontBold(true);
		if (font.isItalic()) setFontItalic(true);
	}

	/**
	 * Kept in step with memo's text colour.
	 */
	public void setFontColor(Color fontColor) {
		this.fontColor = fontColor;
		memo.setForeground(fontColor);
	}


	/**
	 * Applied to both memo and panel so the whole note shares one background.
	 */
	public void setColor(Color color) {
		this.color = color;
		memo.setBackground(color);
		setBackground(color);
	}



	public int getReferencedPage() {
		return referencedPage;
	}
	/**
	 * Auto text is replaced only when memo is empty or still holds the text for the previous page.
	 * With old page 2 and memo holding the see-page text plus " 2", page 5 rewrites it to " 5";
	 * user-written text is kept. Values of 0 or less clear the link.
	 */
	public void setReferencedPage(int num) {
		if (num > 0) {
			String text = Resources.global.getString("ST_SEEPAGE_TEXT") + " ";

			if ( (memoDoc.getLength() == 0) || (getComment().equals( text + this.referencedPage)))
				setComment(text + num);
			
			getMinHeight();
		}
		referencedPage = (short)num;
	}


	public String getReferencedFormGuid() {
		return (this.referencedForm != null) ? this.referencedForm._strGuId : "";
	}
	/**
	 * Auto text works like the page case, using "See form " plus the form name. A form not yet in
	 * the transaction is added to it first. Finally the link is repointed to the document's entry
	 * with the same guid, if one exists.
	 */
	public void setReferencedForm(ClsFormDetail form) {
		if (form != null) {
			String text = "See form ";
			if ( (this.memoDoc.getLength() == 0) 
			 || ((this.referencedForm != null)
			 && (getComment().equals(text + this.referencedForm._strName))))
					setComment(text + form._strName);

			getMinHeight();
			if (form.isInTransaction == false){
				this.referencedForm = form; // saved with the note when the added form is shown
				MainPanel.getInstance().addTransactionForm(form,false);
			}
			
		}
		
		this.referencedForm = form;
		setReferencedForm(getReferencedFormGuid()); // the transaction's copy of a library form
	}
	/**
	 * Linear scan of the document's forms; the first guid match wins, and with no match the field
	 * is left as it was.
	 */
	public void setReferencedForm(String refFormGuid) {
		List<ClsFormDetail> forms = MainPanel.getInstance()._Document.data_forms;
		
		for (ClsFormDetail form: forms) {
			if (form._strGuId.equals(refFormGuid)) {
				this.referencedForm = form;
				break;
			}
		}
	}



	public JToolTip createToolTip() {
		return new StickerHint(this);
	}
	public String getToolTipText(MouseEvent event) {
		return super.getToolTipText(event);
	}
	
	
	/**
	 * The frame is drawn at the stored width and height, and the colour chosen here is the fill
	 * drawCaption uses for the bar. The icon is drawn in every state; adjustMinimWidth runs last
	 * so it sees the lengths just measured.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g;

		if (state != ssIcon) {
			g.setColor(Color.black);
			g.drawRect(0, 0, get_Width(), get_Height());
			if (this.isFocusOwner())
				g2.setColor(activeColor);
			else
				g2.setColor(inactiveColor);
			drawCaption(g);
			drawCaptionBarButtons(g);
			drawSizeBox(g);
			drawViewButton(g);
		}

		drawMainIcon(g2);
		adjustMinimWidth();
	}


	private void drawMainIcon(Graphics g) 
	{
		// Centres the image in iconRect, with integer division on the icon size.
		int left = (int) (iconRect.getCenterX() - mainIcon.getIconWidth() / 2);
		int top = (int) (iconRect.getCenterY() - mainIcon.getIconHeight() / 2);
				
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(mainIcon.getImage(), left, top,mainIcon.getIconWidth(), mainIcon.getIconHeight(),this);
	}


	/**
	 * The bar is filled with the graphics colour set by the caller, and the text is drawn in the
	 * note colour. The baseline is height minus half the spare space: a 12 pt font gives
	 * 20-(20-12)/2=16. captionLen is then measured for getMinWidth.
	 */
	private void drawCaption(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		if ((captionRect == null) || (captionRect.isEmpty())) return;
        g2.fillRect(captionRect.x + 1, captionRect.y + 1, captionRect.width - 2, captionRect.height - 1);

        Font font = getFont().deriveFont(Font.BOLD);
		g2.setFont(font);
		g2.setColor(color);
		g2.drawString(caption, captionRect.x + 2, captionRect.height - (captionRect.height - font.getSize()) / 2);
		
		Rectangle2D rect2d = font.getStringBounds(caption, g2.getFontRenderContext());
		captionLen = rect2d.getMaxX();
	}
	/**
	 * The icon button shows a small square. The minimize button shows a box while minimized and a
	 * bottom line otherwise. The close button draws each diagonal of its X as three offset lines,
	 * and the stroke is reset to 1 first because the earlier buttons set it to 2.
	 */
	private void drawCaptionBarButtons(Graphics g)
	{
		Graphics2D g2 = (Graphics2D)g;
		
    	if ((iconBtnRect != null) && (!iconBtnRect.isEmpty())) {
            g2.setColor(activeColor);
            g2.fillRect(iconBtnRect.x, iconBtnRect.y, iconBtnRect.width - 1, iconBtnRect.height);
            g2.setStroke(new BasicStroke(2));
            g2.setColor(color);
            g2.drawRect(iconBtnRect.x + 3, iconBtnRect.y + 3, 4, 4);
    	}
    	
    	if ((minBtnRect != null) && (!minBtnRect.isEmpty())) {
            g2.setColor(activeColor);
            g2.fillRect(minBtnRect.x, minBtnRect.y, minBtnRect.width - 1, minBtnRect.height);
              
            switch (state)
            {
            case ssMinimized:
                g2.setColor(color);
                g2.drawRect(minBtnRect.x + 3, minBtnRect.y + 4, minBtnRect.width - 8, minBtnRect.height - 8);
            	break;
            default:
        		g2.setStroke(new BasicStroke(2));
                g2.setColor(color);
                g2.drawLine(minBtnRect.x + 5, minBtnRect.y + minBtnRect.height - 5, minBtnRect.x + minBtnRect.width - 5, minBtnRect.y + minBtnRect.height - 5);
            	break;
            }
    	}
    	
        g2.setStroke(new BasicStroke(1));
        g2.setColor(activeColor);
        int closeBtnRight = 0;
        int closeBtnBottom = 0;
        if (closeBtnRect != null) {
            g2.fillRect(closeBtnRect.x, closeBtnRect.y, closeBtnRect.width, closeBtnRect.height);

            g2.setColor(color);
            
            closeBtnRight = closeBtnRect.x + closeBtnRect.width;
            closeBtnBottom = closeBtnRect.y + closeBtnRect.height;
            
            g2.drawLine(closeBtnRect.x + 5, closeBtnRect.y + 6, closeBtnRight - 5, closeBtnBottom - 4);
            g2.drawLine(closeBtnRect.x + 5, closeBtnRect.y + 5, closeBtnRight - 4, closeBtnBottom - 4);
            g2.drawLine(closeBtnRect.x + 6, closeBtnRect.y + 5, closeBtnRight - 4, closeBtnBottom - 5);
            
            g2.drawLine(closeBtnRight - 5, closeBtnRect.y + 5, closeBtnRect.x + 4, closeBtnBottom - 4);
            g2.drawLine(closeBtnRight - 5, closeBtnRect.y + 6, closeBtnRect.x + 5, closeBtnBottom - 4);
            g2.drawLine(closeBtnRight - 6, closeBtnRect.y + 5, closeBtnRect.x + 4, closeBtnBottom - 5);
        }
	}


	/**
	 * Skipped at 32 px height or less, so an icon (20) has no status bar but a minimized note (40)
	 * does. The date uses a fixed US pattern, and its measured width feeds getMinWidth through
	 * dateTimeLen.
	 */
	private void drawSizeBox(Graphics g)
	{
		if (getHeight() <= 32) return;

		Graphics2D g2 = (Graphics2D)g;
        if (isFocusOwner())
            g2.setColor(activeColor);
        else
            g2.setColor(inactiveColor);

        int clientWidth = getWidth() - 2;
        int clientHeight = getHeight() - 2;

		// draw status
		SimpleDateFormat format = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss", Locale.US );
		String strDate = "";
		if (dateTime != null)
		{
			strDate = format.format(dateTime);
		}

	    Font font = g2.getFont();
	    Rectangle2D dateBounds = font.getStringBounds(strDate, g2.getFontRenderContext());

	    dateTimeLen = (int)dateBounds.getMaxX();
	    
		double horPos = ((double)CAPTION_HEIGHT - dateBounds.getHeight()) / 2;

		// The baseline sits half the spare caption height above the bottom edge, using the current
		// graphics font, which drawCaption set to bold.
		g2.drawString(strDate, 1, clientHeight - (int)horPos);

		// status divider
		g2.drawLine(2, clientHeight - CAPTION_HEIGHT + 2, clientWidth - 2, clientHeight - CAPTION_HEIGHT + 2);

		// draw resize corner
		g2.drawLine(clientWidth - 13, clientHeight, clientWidth - 1, clientHeight - 12);
		g2.drawLine(clientWidth - 9, clientHeight, clientWidth - 1, clientHeight - 8);
		g2.drawLine(clientWidth - 5, clientHeight, clientWidth - 1, clientHeight - 4);
	}
	
	/**
	 * Drawn only with a page or form link; the label is centred in white on the button's fill.
	 */
	private void drawViewButton(Graphics g)
	{
		
		if (!hasViewButton()) return;
		if ( (viewBtnRect == null) || (viewBtnRect.isEmpty())) return;
		g.setColor(activeColor);
		g.fillRect(viewBtnRect.x, viewBtnRect.y, viewBtnRect.width, viewBtnRect.height);
		
		// view button text
		Font f = new Font("Arial",Font.BOLD,12);
		g.setFont(f);
		
		final String btnText = Resources.global.getString("ST_VIEWBTN_TEXT");
		Rectangle2D viewRect = g.getFontMetrics().getStringBounds(btnText, g);
		
		int x = viewBtnRect.x + (int)((viewBtnRect.width - viewRect.getWidth()) / 2);
		int y = (int)(viewBtnRect.y + viewRect.getHeight()) + (int)((viewBtnRect.height - viewRect.getHeight()) / 2);
		g.setColor(Color.WHITE);
		g.drawString(btnText, x, y);
	}
	
	
	/**
	 * True when a page above 0 or any form is linked; it decides both the minimum height and
	 * whether the view button and its extra row exist.
	 */
	private boolean hasViewButton()
	{
		return (referencedPage > 0) || (referencedForm != null);
	}
	


	public void componentHidden(ComponentEvent e) {
	}
	/**
	 * Any move, including one made by setState, marks the manager's data as changed.
	 */
	public void componentMoved(ComponentEvent e) {
		parent.setChanged();
	}


	/**
	 * Lays out memo and the hit rectangles from the current size.
	 */
	public void componentResized(ComponentEvent e) {
		int clientWidth = getWidth() - 4;
        int clientHeight = getHeight() - 4;

        if (state != ssIcon) {
    		// Two caption heights are reserved for the caption and status bars, plus one for the
    		// view-button row when a link exists. A height of 150 gives 146-40=106, or 86 with a
    		// link.
    		int memoHeight = clientHeight - 2 * CAPTION_HEIGHT;
    		if (hasViewButton()) {
    			memoHeight -= CAPTION_HEIGHT;
    		}
            memo.setBounds(1, CAPTION_HEIGHT, clientWidth - 1, memoHeight);
        }
        else {
        	memo.setBounds(1, CAPTION_HEIGHT, 0, 0);
        }

        iconRect = new Rectangle(0, 0, CAPTION_HEIGHT, CAPTION_HEIGHT);
        int minSize = iconRect.width;

        // Buttons are placed right to left, each only if clientWidth exceeds the width already
        // used. A width of 200 gives clientWidth 196, close at 176, minimize at 156, icon button
        // at 136, and the caption from 20 with width 116.
        if (clientWidth > minSize) 	closeBtnRect = new Rectangle(clientWidth - CAPTION_HEIGHT, 0, CAPTION_HEIGHT, CAPTION_HEIGHT);
        else 						closeBtnRect = new Rectangle();
        minSize += closeBtnRect.width;

        if (clientWidth > minSize) 	minBtnRect = new Rectangle(closeBtnRect.x - CAPTION_HEIGHT, 0, CAPTION_HEIGHT, CAPTION_HEIGHT);
        else 						minBtnRect = new Rectangle();
        minSize += minBtnRect.width;

        if (clientWidth > minSize) 	iconBtnRect = new Rectangle(minBtnRect.x - CAPTION_HEIGHT, 0, CAPTION_HEIGHT, CAPTION_HEIGHT);
        else 						iconBtnRect = new Rectangle();

        // Uses the same threshold as the icon button, since minSize is not increased after it.
        if (clientWidth > minSize) {
            int lef = iconRect.x + iconRect.width;
            captionRect = new Rectangle(lef, 0, iconBtnRect.x - lef, CAPTION_HEIGHT);
        }
        else 						
        	captionRect = new Rectangle();
 
        if (state != ssIcon)		sizeBoxRect = new Rectangle(clientWidth - CAPTION_HEIGHT + 8,clientHeight - CAPTION_HEIGHT,CAPTION_HEIGHT,CAPTION_HEIGHT);
        else						sizeBoxRect = new Rectangle();
        
        // Built even without a link; the press handler then finds neither a form nor a page and
        // does nothing.
        if (state != ssIcon)		viewBtnRect = new Rectangle(clientWidth - 40,clientHeight - 2 * CAPTION_HEIGHT,40,CAPTION_HEIGHT);
        else						viewBtnRect = new Rectangle();
        
        
		repaint();
	}


	public void componentShown(ComponentEvent arg0) {
	}


	
	/**
	 * Converts screen units to PDF units by dividing by ZFEditorKit.ZOOM_FACTOR, and flips Y
	 * because the PDF origin is at the bottom. With a factor of 2, left 100, top 50, size 200x100
	 * and page height 800, the rectangle runs from 50 to 150 horizontally and from 725 to 775
	 * vertically. The stored unfolded size is used whatever the state.
	 */
	public void writePDF(PdfWriter writer)
	{
		float nLeft		= left   / ZFEditorKit.ZOOM_FACTOR;
		float nRight 	= nLeft + (width  / ZFEditorKit.ZOOM_FACTOR);
		com.lowagie.text.Rectangle pageSize = writer.getPageSize();
		float nTop 		= pageSize.getHeight() - (top    / ZFEditorKit.ZOOM_FACTOR);
		float nBottom 	= nTop - (height / ZFEditorKit.ZOOM_FACTOR);
		com.lowagie.text.Rectangle pdfRect = new com.lowagie.text.Rectangle(nLeft,nBottom,nRight,nTop);

		PdfAnnotation annot;
		// A closed text annotation with the "Note" icon, the caption as title and the memo text as
		// contents.
		annot = PdfAnnotation.createText(writer,pdfRect,caption,getComment(), false, "Note");
		annot.setColor(color);
		writer.addAnnotation(annot);
	}
	


}
