/*
 * Builds a horizontal strip of ribbon-style buttons over a vertical white-to-gray gradient. Each
 * add method creates a RibbonButton, gives it the shared button UI and the bar's single action
 * listener, and uses the icon name as its component name. It then appends the button to the button
 * panel and to the _components list. The Global variants look up label and tooltip text by key in
 * Resources.global, then register the button with those keys through Resources.addGlobal. Popup
 * variants also attach a mouse listener that forwards clicks to MainPanel.showPopupMenu, while
 * showPopup opens the menu handed to the constructor.
 */
package br.com.sylabex.ui;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.plaf.basic.BasicButtonUI;

public class RibbonBar extends JPanel {

	/**
	 * Receives the action events of every button created here; the buttons are told apart by
	 * action command, which is the icon name wherever one is set.
	 */
	private ActionListener listener;
	/**
	 * One UI instance is set on every button of this bar.
	 */
	private BasicButtonUI btUI = new ZipFormButtonUI();
	protected Font labelFont = new Font("Arial", Font.PLAIN, 9);
	/**
	 * Panel that receives the buttons: either an inner X-axis box or the caller's own panel. It is
	 * set in the constructor, before any add method can run.
	 */
	private JPanel PanelRibbonButton;

	private JPopupMenu popupMenu;

	/**
	 * Every button built by the add methods, searched by name in setButtonStatus and
	 * setButtonVisible; components added through addComponent are not listed here.
	 */
	private ArrayList<JComponent> _components = new ArrayList<JComponent>();

	public RibbonBar(ActionListener listener) {
		this(listener, null, null);
	}

	public RibbonBar(ActionListener listener, JPopupMenu popMenu) {
		this(listener, popMenu, null);
	}

	public RibbonBar(ActionListener listener, JPopupMenu popMenu, JPanel buttonPanel) {
		this.listener = listener;
		this.setLayout(new BorderLayout());

		this.popupMenu = popMenu;

		JPanel contentPanel = buttonPanel;

		// Without a caller panel, the buttons go into a left-to-right box placed at WEST of a
		// BorderLayout wrapper, so they pack on the left instead of stretching across the bar.
		if (contentPanel == null) {
			PanelRibbonButton = new JPanel();
			BoxLayout box = new BoxLayout(PanelRibbonButton, BoxLayout.X_AXIS);
			PanelRibbonButton.setLayout(box);
			PanelRibbonButton.setOpaque(false);

			contentPanel = new JPanel(new BorderLayout());
			contentPanel.add(PanelRibbonButton, BorderLayout.WEST);
		} else {
			// A supplied panel takes the buttons directly and keeps its own layout.
			PanelRibbonButton = contentPanel;
		}

		// The 4-pixel margin and transparency apply in both cases, so the bar's gradient shows
		// behind the buttons.
		contentPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		contentPanel.setOpaque(false);
		this.add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Large button: the icon comes from images/<iconName>.png with the label under it, both action
	 * command and name are iconName, and the two image names are kept for the rollover swap. It is
	 * wrapped in a vertical Box inside a transparent JPanel, whose default FlowLayout keeps it at
	 * preferred size.
	 */
	public RibbonButton addButton(String label, String iconName, String iconNameOver, String tooltip) {

		RibbonButton button = new RibbonButton();

		button.setIcon(Resources.getImageResource(this, "images/" + iconName + ".png"));
		button.setText(label);
		button.setUI(btUI);
		button.setName(iconName);
		button.addActionListener(listener);
		button.setActionCommand(iconName);
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setToolTipText(tooltip);
		button.setImageMain(iconName);
		button.setImageOver(iconNameOver);

		_components.add((JComponent) button);

		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(button);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(box);

		PanelRibbonButton.add(buttonPanel);
		return button;
	}

	/**
	 * Resolves labelKey and tooltipKey to text before building, then registers the button with
	 * both keys.
	 */
	public RibbonButton addButtonGlobal(String labelKey, String iconName, String iconNameOver, String tooltipKey) {

		String label = Resources.global.getString(labelKey);
		String tooltip = Resources.global.getString(tooltipKey);
		RibbonButton result = addButton(label, iconName, iconNameOver, tooltip);
		Resources.addGlobal(result, labelKey, tooltipKey);
		return result;
	}

	/**
	 * Icon-only button at a fixed 29x22 preferred size, added straight to the button panel without
	 * a wrapper. No rollover image names are set, so its icon stays fixed.
	 */
	private RibbonButton addToolBarButton(String iconName, String tooltip) {
		RibbonButton button = new RibbonButton();

		button.setUI(btUI);
		button.setName(iconName);
		button.setPreferredSize(new Dimension(29, 22));
		button.setIcon(Resources.getImageResource(this, "images/" + iconName + ".png"));
		button.addActionListener(listener);

		_components.add((JComponent) button);

		button.setActionCommand(iconName);
		button.setToolTipText(tooltip);

		PanelRibbonButton.add(button);

		return button;
	}

	public RibbonButton addToolBarButtonGlobal(String iconName, String tooltipkey) {

		String tooltip = Resources.global.getString(tooltipkey);

		RibbonButton result = addToolBarButton(iconName, tooltip);

		// The label key is null because this button has no text.
		Resources.addGlobal(result, null, tooltipkey);

		return result;
	}

	/**
	 * Like the toolbar button but 22x22, and placed inside a RibbonOptionPanel, which adds a small
	 * arrow button beside it.
	 */
	private RibbonButton addToolBarOptButton(String iconName, String tooltip) {
		RibbonButton button = new RibbonButton();

		button.setUI(btUI);
		button.setName(iconName);
		button.setPreferredSize(new Dimension(22, 22));
		button.setIcon(Resources.getImageResource(this, "images/" + iconName + ".png"));
		button.addActionListener(listener);

		_components.add((JComponent) button);

		button.setActionCommand(iconName);
		button.setToolTipText(tooltip);

		RibbonOptionPanel btnPanel = new RibbonOptionPanel(button);
		PanelRibbonButton.add(btnPanel);

		return button;
	}

	public RibbonButton addToolBarOptButtonGlobal(String iconName, String tooltipKey) {

		String tooltip = Resources.global.getString(tooltipKey);

		RibbonButton result = addToolBarOptButton(iconName, tooltip);

		Resources.addGlobal(result, null, tooltipKey);

		return result;
	}

	private RibbonButton addToolBarPopupButton(String iconName, String tooltip) {
		RibbonButton button = new RibbonButton();

		button.setUI(btUI);
		button.setName(iconName);
		button.setPreferredSize(new Dimension(29, 22));
		button.setIcon(Resources.getImageResource(this, "images/" + iconName + ".png"));
		button.addActionListener(listener);

		_components.add((JComponent) button);

		button.setActionCommand(iconName);
		button.setToolTipText(tooltip);

		PanelRibbonButton.add(button);

		// A click fires both the bar's action listener and this handler, which passes the button,
		// its name (the icon name) and false to MainPanel.showPopupMenu.
		button.addMouseListener(new MouseAdapter() {
			// show Popup
			public void mouseClicked(MouseEvent e) {
				String name = e.getComponent().getName();
				MainPanel.showPopupMenu(e.getComponent(), name, false);
			}
		});

		return button;
	}

	public RibbonButton addToolBarPopupButtonGlobal(String iconName, String tooltipkey) {

		String tooltip = Resources.global.getString(tooltipkey);

		RibbonButton result = addToolBarPopupButton(iconName, tooltip);

		Resources.addGlobal(result, null, tooltipkey);

		return result;
	}

	/**
	 * Components added here skip _components, so setButtonStatus and setButtonVisible never reach
	 * them.
	 */
	public void addComponent(JComponent comp) {
		PanelRibbonButton.add(comp, null);
	}

	/**
	 * Large button that draws a drop arrow (setEnablePopup) and on click calls
	 * MainPanel.showPopupMenu with true. No action command is set, so AbstractButton reports the
	 * button text as its command to the listener.
	 */
	private RibbonButton addPopupButton(String iconName, String iconNameOver, String text, String action, String toolTip) {

		RibbonButton button = new RibbonButton(Resources.getImageResource(this, "images/" + iconName + ".png"));

		button.setText(text);
		button.setUI(btUI);
		button.setName(iconName);
		button.addActionListener(listener);
		button.setVerticalTextPosition(AbstractButton.BOTTOM);
		button.setHorizontalTextPosition(AbstractButton.CENTER);
		button.setToolTipText(toolTip);
		button.setImageMain(iconName);
		button.setImageOver(iconNameOver);
		button.setEnablePopup(true);

		_components.add((JComponent) button);

		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(button);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setOpaque(false);
		buttonPanel.add(box);

		PanelRibbonButton.add(buttonPanel);

		button.addMouseListener(new MouseAdapter() {
			// show Popup
			public void mouseClicked(MouseEvent e) {
				String name = e.getComponent().getName();
				MainPanel.showPopupMenu(e.getComponent(), name, true);
			}
		});

		return button;
	}

	public RibbonButton addPopupButtonGlobal(String iconName, String iconNameOver, String textKey, String action, String toolTipKey) {

		String text = Resources.global.getString(textKey);
		String toolTip = Resources.global.getString(toolTipKey);
		RibbonButton result = addPopupButton(iconName, iconNameOver, text, action, toolTip);
		Resources.addGlobal(result, textKey, toolTipKey);
		return result;
	}

	/**
	 * Compares names ignoring case and changes only the first match. A component whose check
	 * throws, such as one with a null name, is skipped.
	 */
	public void setButtonStatus(String componentName, boolean isEnable) {
		for (JComponent comp : _components) {
			try {
				if (comp.getName().equalsIgnoreCase(componentName)) {
					comp.setEnabled(isEnable);
					break;
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Only the first component whose name matches, ignoring case, is shown or hidden.
	 */
	public void setButtonVisible(String componentName, boolean isVisible) {
		for (JComponent comp : _components) {
			if (comp.getName().equalsIgnoreCase(componentName)) {
				comp.setVisible(isVisible);
				break;
			}
		}
	}

	/**
	 * Paints two vertical gradients: white to light gray over the top third, then light gray back
	 * to near-white below. For a bar 60 pixels high, the first runs from y 0 to 20 and the second
	 * from y 20 down.
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		Dimension rect = getSize();

		Color colorA = new Color(255, 255, 255);
		Color colorB = new Color(223, 223, 223);
		Color colorC = new Color(254, 254, 254);

		GradientPaint grad = new GradientPaint(0, 0, colorA, 0, rect.height / 3, colorB);

		g2.setPaint(grad);
		g2.fillRect(0, 0, rect.width, rect.height / 3);

		grad = new GradientPaint(0, rect.height / 3, colorB, 0, rect.height, colorC);

		g2.setPaint(grad);
		g2.fillRect(0, rect.height / 3, rect.width, rect.height);

	}

	/**
	 * The position is relative to this bar; nothing happens when no menu was given to the
	 * constructor.
	 */
	public void showPopup(Point pos) {
		if (popupMenu != null) {
			popupMenu.show(this, pos.x, pos.y);
		}
	}

}
