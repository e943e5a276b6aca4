/*
 * Shows a fixed-size modal dialog where the user picks a font family, a size from a fixed list,
 * bold and italic, and a color, with a preview label. The lists, checkboxes and color button only
 * update shared fields (resultName, resultSize, attrs, _fontColor), and previewFont combines them
 * into resultFont and applies it to the preview label. Apply rebuilds the font once more and
 * closes, while Cancel clears the name, font and size before closing. Callers read the outcome
 * afterwards through the getters. Components are built lazily by the get methods, all reached from
 * initialize, which each constructor calls before the first preview.
 */
package br.com.sylabex.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.List;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * A dialog in Java that allows you to choose a font name, style,
 * size and color.
 *
 */
public class FontChooser extends JDialog {

	/**
	 * Font built by previewFont from name, attrs and size; null after Cancel.
	 */
	protected Font resultFont;

	/**
	 * Family name used to build the font; it is compared case-insensitively against the installed
	 * families when the name list is built, so it must not be null by then.
	 */
	protected String resultName;

	/**
	 * Point size of the font; 0 after Cancel.
	 */
	protected int resultSize;

	/**
	 * Copied from the Bold checkbox on each preview and cleared by Cancel; the font itself takes
	 * its style from attrs, not from this flag.
	 */
	protected boolean isBold;

	protected boolean isItalic;

	/**
	 * Style bits passed to the Font constructor: Font.BOLD is 1 and Font.ITALIC is 2, so both
	 * boxes ticked give 3 and neither gives Font.PLAIN, 0.
	 */
	protected int attrs;

	protected String displayText = "DIALOG VIEW";

	protected String[] fontList;

	protected List fontSizeChoice;
	/**
	 * Text color for the preview and for getSelectedFontColor; Cancel does not reset it.
	 */
	Color _fontColor = null;

	/**
	 * Sizes offered in the size list, kept as strings and parsed with Integer.parseInt when
	 * matched or clicked.
	 */
	protected String[] fontSizes = { "8", "10", "11", "12", "14", "16", "18", "20", "24", "30", "36", "40", "48", "60", "72" };

	/**
	 * An index into fontSizes, not a point size: index 4 is "14".
	 */
	protected static final int DEFAULT_SIZE = 4;

	private JPanel jContentPane = null;

	private JButton jButtonCancel = null;

	private JButton jButtonApply = null;

	private JList jListfontNameChoice = null;

	private JList jListfontSizeChoice = null;

	private JTextField jTextFieldFontColor = null;

	private JButton jButtonFontColorChooser = null;

	private JButton jButtonPreview = null;

	private JLabel jLabelPreviewArea = null;

	private JCheckBox jCheckBoxBold = null;

	private JCheckBox jCheckBoxItalic = null;

	private JLabel jLabel1 = null;

	private JPanel jPanel = null;

	private JLabel jLabel2 = null;

	private JLabel jLabel3 = null;

	private JScrollPane jScrollPaneFontSize = null;

	private JScrollPane jScrollPaneFontNames = null;

	public FontChooser(Frame f) {
		super(f);
		_fontColor = Color.black;
		// fontSizes[4] is "14", so the default dialog starts at 14 points.
		this.resultSize = Integer.parseInt(fontSizes[DEFAULT_SIZE]);
		this.resultFont = new Font(Font.DIALOG, Font.PLAIN, resultSize);
		this.resultName = resultFont.getName();
		attrs = Font.PLAIN;
		// resultFont must be set before initialize, because the Bold and Italic checkboxes take
		// their first state from it; previewFont must come after, because it reads those
		// checkboxes and the preview label that initialize creates.
		initialize();
		pack();
		previewFont();
	}

	/**
	 * font must not be null; if fontName matches no installed family, the name list highlights its
	 * first entry while resultName keeps the given value.
	 */
	public FontChooser(Frame f, Font font, String fontName, Color fontColor) {
		super(f);
		this.resultFont = font;
		this.resultName = fontName;
		this.resultSize = font.getSize();
		this._fontColor = fontColor;
		// attrs starts at 0, which is Font.PLAIN, and the two checks below OR in the bold and
		// italic bits, so a bold italic font gives 3.
		if (font.isPlain())
			attrs = Font.PLAIN;
		if (font.isBold())
			attrs |= Font.BOLD;
		if (font.isItalic())
			attrs |= Font.ITALIC;
		initialize();
		pack();
		previewFont();
	}

	private Color colorChooser(ActionEvent e) {
		// showDialog returns null when the user cancels the color dialog, which the caller checks;
		// the dialog always opens on blue rather than on the current color.
		Color color = JColorChooser.showDialog(((Component) e.getSource()).getParent(), "Choose Color", Color.blue);
		return color;
	}

	/* This method initializes this */
	private void initialize() {
		// The fixed size matches the absolute bounds set in getJContentPane, whose panel has no
		// layout manager.
		this.setSize(new Dimension(427, 332));
		this.setPreferredSize(new Dimension(427, 332));
		this.setMaximumSize(new Dimension(427, 332));
		this.setMinimumSize(new Dimension(427, 332));
		this.setResizable(false);
		// Because the dialog is modal, a caller that shows it is blocked until Apply or Cancel
		// hides it, so the getters can be read right after.
		this.setModal(true);
		this.setTitle("Font Chooser");
		this.setContentPane(getJContentPane());
	}

	protected void previewFont() {
		// get the values from the checkboxs
		isBold = jCheckBoxBold.isSelected();
		isItalic = jCheckBoxItalic.isSelected();
		// Rebuilds the font from the fields as they stand; attrs reflects the checkboxes only as
		// of the last click handled by setFontAttributes.
		resultFont = new Font(resultName, attrs, resultSize);
		jLabelPreviewArea.setFont(resultFont);
		jLabelPreviewArea.setForeground(_fontColor);
		this.pack();
	}

	public String getSelectedName() {
		return resultName;
	}

	public int getSelectedSize() {
		return resultSize;
	}

	public Font getSelectedFont() {
		return resultFont;
	}

	public Color getSelectedFontColor() {
		return _fontColor;
	}

	private void setFontAttributes() {
		// get the values from the checkboxs
		attrs = 0x0000;
		if (resultFont.isPlain())
			attrs |= Font.PLAIN;
		if (jCheckBoxBold.isSelected())
			attrs |= Font.BOLD;
		if (jCheckBoxItalic.isSelected())
			attrs |= Font.ITALIC;
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Built once, and later calls return the same panel; with the null layout each child is
		// placed only by its own setBounds.
		if (jContentPane == null) {
			jLabel3 = new JLabel();
			jLabel3.setBounds(new Rectangle(193, 15, 64, 16));
			jLabel3.setText("Size:");
			jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(13, 14, 139, 16));
			jLabel2.setText("Name:");
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(269, 14, 118, 16));
			jLabel1.setText("Color:");
			jLabelPreviewArea = new JLabel();
			jLabelPreviewArea.setBounds(new Rectangle(14, 238, 392, 46));
			jLabelPreviewArea.setHorizontalAlignment(SwingConstants.CENTER);
			jLabelPreviewArea.setOpaque(true);
			jLabelPreviewArea.setBackground(Color.white);
			jLabelPreviewArea.setText("JLabel");
			jContentPane = new JPanel();
			jContentPane.setLayout(null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			jContentPane.add(getJTextFieldFontColor(), null);
			jContentPane.add(getJButtonFontColorChooser(), null);
			jContentPane.add(getJButton3(), null);
			jContentPane.add(jLabelPreviewArea, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJPanel(), null);
			jContentPane.add(jLabel2, null);
			jContentPane.add(jLabel3, null);
			jContentPane.add(getJScrollPaneFontSize(), null);
			jContentPane.add(getJScrollPaneFontNames(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jButtonCancel
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(270, 195, 108, 29));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Clearing these lets the caller detect Cancel: getSelectedFont and
					// getSelectedName then return null and getSelectedSize returns 0, while the
					// color keeps its last value.
					resultFont = null;
					resultName = null;
					resultSize = 0;
					isBold = false;
					isItalic = false;
					FontChooser.this.dispose();
					FontChooser.this.setVisible(false);
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jButtonApply
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButtonApply == null) {
			jButtonApply = new JButton();
			jButtonApply.setBounds(new Rectangle(15, 195, 108, 29));
			jButtonApply.setText("Apply");
			jButtonApply.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Rebuilds resultFont from the current selections, so Apply takes effect even
					// if Preview was never pressed.
					previewFont();
					FontChooser.this.dispose();
					FontChooser.this.setVisible(false);
				}
			});
		}
		return jButtonApply;
	}

	/**
	 * This method initializes jListfontNameChoice
	 *
	 * @return javax.swing.JList
	 */
	private JList getJListfontNameChoice() {
		if (jListfontNameChoice == null) {
			jListfontNameChoice = new JList();
			// Family names of every font installed on this machine.
			this.fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			// find the selected list index
			int index = 0;
			// Case-insensitive search for the current name; if nothing matches, index stays 0 and
			// the first family is selected.
			for (int i = 0; i < this.fontList.length; i++) {
				if (this.resultName.equalsIgnoreCase(this.fontList[i])) {
					index = i;
					break;
				}
			}
			DefaultComboBoxModel model = new DefaultComboBoxModel(this.fontList);
			jListfontNameChoice.setModel(model);
			try {
				jListfontNameChoice.setSelectedIndex(index);
				// jScrollPaneFontNames is already assigned at this point, because
				// getJScrollPaneFontNames creates it before it builds this list.
				jScrollPaneFontNames.setAutoscrolls(true);
			} catch (Exception ex) {
				jListfontNameChoice.setSelectedIndex(0);
			}
			jListfontNameChoice.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Object[] fontNames = jListfontNameChoice.getSelectedValues();
					// Takes the first selected family name; the font itself is rebuilt only on
					// Preview or Apply.
					resultName = (String) fontNames[0];
					setFontAttributes();
				}
			});
		}
		return jListfontNameChoice;
	}

	/**
	 * This method initializes jListfontSizeChoice
	 *
	 * @return javax.swing.JList
	 */
	private JList getJListfontSizeChoice() {
		if (jListfontSizeChoice == null) {
			jListfontSizeChoice = new JList();
			DefaultComboBoxModel model = new DefaultComboBoxModel(this.fontSizes);
			jListfontSizeChoice.setModel(model);
			int index = 0;
			// With a 13-point starting font no entry matches, so index stays 0 and "8" is
			// highlighted, while resultSize stays 13 until a size is clicked.
			for (int i = 0; i < this.fontSizes.length; i++) {
				int size = Integer.parseInt(this.fontSizes[i]);
				if (size == this.resultSize) {
					index = i;
					break;
				}
			}
			try {
				jListfontSizeChoice.setSelectedIndex(index);
			} catch (Exception ex) {
				// Falls back to DEFAULT_SIZE, the "14" entry.
				jListfontSizeChoice.setSelectedIndex(FontChooser.DEFAULT_SIZE);
			}
			jListfontSizeChoice.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					Object[] fontSizes = jListfontSizeChoice.getSelectedValues();
					String resultSizeName = (String) fontSizes[0];
					resultSize = Integer.parseInt(resultSizeName);
					setFontAttributes();
				}
			});
		}
		return jListfontSizeChoice;
	}

	/**
	 * This method initializes jTextFieldFontColor
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextFieldFontColor() {
		if (jTextFieldFontColor == null) {
			jTextFieldFontColor = new JTextField();
			jTextFieldFontColor.setBounds(new Rectangle(270, 42, 79, 28));
			jTextFieldFontColor.setEditable(false);
			// The read-only field works as a color swatch through its background.
			jTextFieldFontColor.setBackground(_fontColor);
		}
		return jTextFieldFontColor;
	}

	/**
	 * This method initializes jButtonFontColorChooser
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonFontColorChooser() {
		if (jButtonFontColorChooser == null) {
			jButtonFontColorChooser = new JButton();
			jButtonFontColorChooser.setBounds(new Rectangle(355, 42, 30, 26));
			jButtonFontColorChooser.setText("...");
			jButtonFontColorChooser.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Color chosen = colorChooser(e);
					if (chosen != null) {
						_fontColor = chosen;
						jTextFieldFontColor.setBackground(_fontColor);
					}
				}
			});
		}
		return jButtonFontColorChooser;
	}

	/**
	 * This method initializes jButtonPreview
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton3() {
		if (jButtonPreview == null) {
			jButtonPreview = new JButton();
			jButtonPreview.setBounds(new Rectangle(147, 195, 108, 29));
			jButtonPreview.setText("Preview");
			jButtonPreview.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					previewFont();
				}
			});
		}
		return jButtonPreview;
	}

	/**
	 * This method initializes jCheckBoxBold
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox() {
		if (jCheckBoxBold == null) {
			jCheckBoxBold = new JCheckBox();
			jCheckBoxBold.setText("Bold");
			jCheckBoxBold.setBounds(new Rectangle(6, 24, 104, 19));
			// The first tick state follows the starting font; later clicks only refresh attrs
			// through setFontAttributes.
			jCheckBoxBold.setSelected(resultFont.isBold());
			jCheckBoxBold.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					setFontAttributes();
				}
			});
		}
		return jCheckBoxBold;
	}

	/**
	 * This method initializes jCheckBoxItalic
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox1() {
		if (jCheckBoxItalic == null) {
			jCheckBoxItalic = new JCheckBox();
			jCheckBoxItalic.setText("Italic");
			jCheckBoxItalic.setBounds(new Rectangle(6, 49, 104, 21));
			jCheckBoxItalic.setSelected(resultFont.isItalic());
			jCheckBoxItalic.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(java.awt.event.MouseEvent e) {
					setFontAttributes();
				}
			});
		}
		return jCheckBoxItalic;
	}

	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new Rectangle(269, 81, 121, 79));
			// Groups the Bold and Italic checkboxes under a titled "Style" border.
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "Style", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel.add(getJCheckBox1(), null);
			jPanel.add(getJCheckBox(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jScrollPaneFontSize
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneFontSize() {
		if (jScrollPaneFontSize == null) {
			jScrollPaneFontSize = new JScrollPane();
			jScrollPaneFontSize.setBounds(new Rectangle(194, 43, 62, 141));
			// Creating the scroll pane also creates the size list, which becomes its viewport
			// view.
			jScrollPaneFontSize.setViewportView(getJListfontSizeChoice());
		}
		return jScrollPaneFontSize;
	}

	/**
	 * This method initializes jScrollPaneFontNames
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPaneFontNames() {
		if (jScrollPaneFontNames == null) {
			jScrollPaneFontNames = new JScrollPane();
			jScrollPaneFontNames.setBounds(new Rectangle(12, 42, 166, 143));
			jScrollPaneFontNames.setViewportView(getJListfontNameChoice());
		}
		return jScrollPaneFontNames;
	}

}
