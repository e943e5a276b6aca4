/*
 * Shows one recipient as a legend row: a bulb icon beside the role and an optional name, plus a
 * swatch in the role's colour. Each row registers with the shared SignatureFormPreview.roleFilter,
 * so a filter change dims every row whose role differs and relabels its select item. A click
 * either sets the filter directly in docusign mode or opens a popup with select, edit and
 * enable/disable actions. Edits and toggles write back to the recipient and mark the enclosing
 * preview dirty.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class LegendItem extends JPanel implements RoleFilter.RoleFilterListener, MouseListener {

	private static final long serialVersionUID = 1L;
	
	private RecipientBase recipient;
	private JLabel labelRole;
	private JLabel labelColor;
	private Color colorRole;
	private JPopupMenu menu;
	private boolean docusign = false;
	private SelectAction selectAction = new SelectAction();
	private EditAction editAction = new EditAction();
	private DisableAction disableAction = new DisableAction();
	private static final Icon iconOn = Resources.getImageResource(LegendItem.class, "images/bulb_on.png");
	private static final Icon iconOff = Resources.getImageResource(LegendItem.class, "images/bulb_off.png");
	private static final Color colorHi = new Color(0xA0, 0xA0, 0xA0);
	private static final Color colorOff = new Color(0xC8, 0xC8, 0xC8);
	private static final Color textOn = UIManager.getColor("Label.foreground");
	private static final Color textOff = UIManager.getColor("Label.disabledForeground");
	/**
	 * Both borders inset the content by 7 pixels per side (2 + 5), so hovering changes only the
	 * outline and never shifts the labels.
	 */
	private static final Border normalBorder; 
	private static final Border hiliteBorder;
	private static final Color bgEnabled = UIManager.getColor("Label.background");
	private static final Color bgDisabled = new Color(0x64, 0x64, 0x64);
	
	private static final String strSelect;
	private static final String strUnselect;
	private static final String strEnable;
	private static final String strDisable;
	
	static {
		Border inner = BorderFactory.createEmptyBorder(5, 5, 5, 5);
		Border outer = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		Border hilite = BorderFactory.createLineBorder(colorHi, 2);
		normalBorder = BorderFactory.createCompoundBorder(outer, inner);
		hiliteBorder = BorderFactory.createCompoundBorder(hilite, inner);
		
		strSelect = Messages.getString("LegendItem.Select");
		strUnselect = Messages.getString("LegendItem.Unselect");
		strEnable = Messages.getString("LegendItem.Enable");
		strDisable = Messages.getString("LegendItem.Disable");
	}
		
	LegendItem(Color color, RecipientBase rec) {
		recipient = rec;
		recipient.setLegend(this);
		// recActive only touches the panel background and disableAction, so it can run before
		// initialize creates the labels; colorRole must be set before initialize because the
		// swatch reads it.
		recActive(recipient.isActive());
		colorRole = color;
		initialize();
		SignatureFormPreview.roleFilter.addListener(this);
		menu = new JPopupMenu();
		menu.add(selectAction);
		menu.add(editAction);
		menu.add(disableAction);
		
	}
	
	private void initialize() {
		setOpaque(true);
		setAlignmentX(LEFT_ALIGNMENT);
		setLayout(new BoxLayout(this,  BoxLayout.LINE_AXIS));
		setBorder(normalBorder);
		addMouseListener(this);
		
		labelRole = new JLabel(iconOn, SwingConstants.LEADING);
		updateLabelText();
		labelRole.setFont(labelRole.getFont().deriveFont(10.0f));
		labelColor = new JLabel();
		labelColor.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
		labelColor.setOpaque(true);
		labelColor.setBackground(colorRole);
		add(labelRole);
		add(Box.createHorizontalGlue());
		add(labelColor);
	}
	
	/**
	 * Lit rows show the bulb-on icon, normal text and the role colour; dimmed ones switch to the
	 * off icon, disabled text and a grey swatch.
	 */
	private void updateState(boolean on) {
		labelRole.setIcon(on ? iconOn : iconOff);
		labelRole.setForeground(on ? textOn : textOff);
		labelColor.setBackground(on ? colorRole : colorOff);
	}
	
	@Override
	public void filterChanged(String val) {
		// A null filter means no role is selected, so every row is lit; otherwise only the row
		// whose role equals the filter stays on, and its select item reads Unselect because
		// choosing that role again clears the filter.
		updateState(val == null || val.equals(recipient.getRole()));
		selectAction.updateText(val == null || !val.equals(recipient.getRole()));
	}
	
	public void setActive(boolean active) {
		recipient.setActive(active);
		recActive(active);
	}
	
	public void recActive(boolean active) {
		setBackground(active ? bgEnabled : bgDisabled);
		disableAction.updateText(active);
	}
	
	public void updateLabelText() {
		StringBuilder sb = new StringBuilder();
		// HTML lets the name sit on a second line, indented by two non-breaking spaces; a blank or
		// whitespace-only name leaves just the role.
		sb.append("<html>" + recipient.getDisplayRole());
		String name = recipient.getFullName();
		if (name.trim().length() > 0) {
			sb.append("<br>&nbsp;&nbsp;" + name);
		}
		sb.append("</html>");
		labelRole.setText(sb.toString());
	}
	
	// a signer changed: Cancel in the preview restores the signers
	private void setDirty() {
		((SignatureFormPreview) SwingUtilities.getAncestorOfClass(SignatureFormPreview.class, this)).isDirty = true;
	}

	public void setDocusign(boolean enabled) {
		docusign = enabled;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// In docusign mode the popup is skipped and a click toggles the filter to this role.
		if (docusign) {
			SignatureFormPreview.roleFilter.setValue(recipient.getRole());
		}
		else {
			menu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		setBorder(hiliteBorder);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		setBorder(normalBorder);
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		// The gradient runs from a lighter shade at 30% of the height to a darker one at the
		// bottom, mirrored above that point, so a 20-pixel row is lightest at y = 6; the child
		// labels draw on top.
		Color one = getBackground().brighter();
		Color two = getBackground().darker();
		GradientPaint gp = new GradientPaint(0f, (float)getHeight() * 0.3f, one, 0f, (float)getHeight(), two, true);
		g2d.setPaint(gp);
		g2d.fillRect(0, 0, getWidth(), getHeight());
	}

	private class SelectAction extends AbstractAction {
		
		SelectAction() {
			super(strSelect);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			SignatureFormPreview.roleFilter.setValue(recipient.getRole());
		}
		
		/**
		 * select is true when this role is not the current filter.
		 */
		public void updateText(boolean select) {
			putValue(AbstractAction.NAME, select ? strSelect : strUnselect);
		}
	}
	
	private class EditAction extends AbstractAction {
		
		EditAction() {
			super(Messages.getString("LegendItem.Edit"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			FormCreateField fcf = new FormCreateField();
			// Only an OK result saves anything; the role is lowercased, and for an added recipient
			// a changed role is copied to each of its sign fields, refreshing their panels'
			// tooltips.
			if (fcf.editRecipient(recipient) == FormCreateField.DialogResult.OK) {
				recipient.saveInfo(fcf);
				if (recipient.isAdded()) {
					String testRole = fcf.getRole().toLowerCase();
					if (!recipient.getRole().equals(testRole)) {
						recipient.setRole(testRole);
						for (SignField field : recipient.getSignFields()) {
							field.setRole(testRole);
							TabPanel panel = field.getPanel();
							if (panel != null) {
								panel.updateTooltip();
							}
						}
					}
				}
				updateLabelText();
				setDirty();
			}
		}
	}
	
	private class DisableAction extends AbstractAction {
		
		DisableAction() {
			super(strDisable);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Flips the recipient's active flag and relabels this item to offer the opposite
			// action next.
			boolean active = !recipient.isActive();
			updateText(active);
			setActive(active);
			setDirty();
		}
		
		/**
		 * An active recipient offers Disable, an inactive one Enable.
		 */
		void updateText(boolean active) {
			putValue(NAME, active ? strDisable : strEnable);
		}
		
	}

}
