package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * Customized color chooser that allows the user to pick from preselected
 * highlight colors.
 */
public class HighlightChooserPanel
extends AbstractColorChooserPanel
implements ActionListener {
	// Color name keys and values to be used in identifying specific colors
	private static final String nameKeys[] = { "yellow", "green", "aqua", "pink", "red" };
	/**
	 * ARGB values parallel to nameKeys, with the same length and order; the buttons in colorBtns
	 * share these indexes. Alpha is FF because new Color(int) forces full alpha and getRGB returns
	 * it, so matching depends on it.
	 */
	private static final int colorVals[] = { 0xFFFFFF40, 0xFF00FF00, 0xFF00FFCC, 0xFFFFCCCC, 0xFFFF0000 }; 

	// List of toggle buttons for the colors
	private List<JToggleButton> colorBtns = new ArrayList<JToggleButton>();	

	/**
	 * Resolved once, when the class loads.
	 */
	private static final String displayName = Resources.global.getString("HIGHLIGHT_DISPLAY_NAME");

	@Override
	public void updateChooser() {
		// A color not in the list leaves the current button selection unchanged.
		int colorVal = getColorFromModel().getRGB();
		int index = -1; // default to unknown color

		for (int i = 0; i < colorVals.length; i++)
			if (colorVal == colorVals[i]) index = i;

		if (index > -1)
			colorBtns.get(index).setSelected(true);
	}

	@Override
	protected void buildChooser() {
		this.setLayout( new GridLayout(0, 1,0,5) );
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10)  );

		// Create a button group so only one button can be selected at a time
		ButtonGroup group = new ButtonGroup();

		// Buttons are added in colorVals order, so a list index equals its color index.
		for (int i = 0; i < colorVals.length; i++) {
			// Create toggle button for each color
			JToggleButton btn = createButton(nameKeys[i], colorVals[i]); 
			colorBtns.add(btn);
			group.add(btn);
			add(btn);
		}
	}

	private JToggleButton createButton(String command, int colorRGB) {
		int w = 280; 
		int h = 30;

		// Create a buffered image of the color so we can use it for the icon
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);			
		Graphics graphics = image.getGraphics();
		graphics.setColor(new Color(colorRGB));
		graphics.fillRect(0, 0, w, h);			

		ImageIcon icon = new ImageIcon(image);

		// Create a toggle button image of the color
		JToggleButton btn = new JToggleButton();
		btn.setIcon(icon);
		btn.setActionCommand(command);
		// The tooltip key is "HIGHLIGHT" followed by the name, for example "HIGHLIGHTyellow".
		btn.setToolTipText(Resources.global.getString("HIGHLIGHT" + command) );
		btn.addActionListener(this);
		return btn;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public Icon getSmallDisplayIcon() {
		return null;
	}

	@Override
	public Icon getLargeDisplayIcon() {
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Color newColor = null;
		String command = ((JToggleButton)e.getSource()).getActionCommand();

		// Commands come from nameKeys; an unmatched command would select null.
		for (int i = 0; i < nameKeys.length; i++)
			if (command.equals( nameKeys[i] ) )
				newColor = new Color( colorVals[i] );

		getColorSelectionModel().setSelectedColor(newColor);
	}	

	/**
	 * The first entry, yellow.
	 */
	public static Color getDefaultColor() {
		return new Color(colorVals[0]);
	}

	/**
	 * Utility function that brings up the color dialog using our
	 * HighlightColorChooser for selecting only those predetermined colors.
	 * 
	 * @param parent the parent component of the dialog
	 * @param title the string to be displayed on the dialog window
	 * @param initColor the color to be selected by default
	 * @return the color selected by the user
	 */
	public static Color showDialog(Component parent, String title, Color initColor)
	{
		JColorChooser chooser = new JColorChooser();

		chooser.setColor(initColor);

		AbstractColorChooserPanel[] panels = { new HighlightChooserPanel() };
		chooser.setChooserPanels(panels);

		// Insert an empty panel to hide the preview pane
		chooser.setPreviewPanel(new JPanel());

		ColorTracker ok = new ColorTracker(chooser);
		// The dialog is modal, so setVisible returns only after it closes; the color is then read
		// from the OK listener.
		JDialog dialog = JColorChooser.createDialog(parent, title, true, chooser, ok, null);
		dialog.setVisible(true);
		return ok.getColor();
	}

}
