/*
 * Draws one SignField as a panel over the page: a dashed box with both diagonals, filled in the
 * role colour when active, with a gradient when also optional, and transparent when inactive. Its
 * corner button opens a popup menu whose commands come back to actionPerformed. Those commands
 * toggle the field's active or optional flag, start drawing a related field, or delete the field.
 * Panels form a parent and child tree that toggling propagates through, with each child's state
 * saved so it can be restored. filterChanged hides panels whose role does not match the chosen
 * one.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class TabPanel extends JPanel implements RoleFilter.RoleFilterListener,
		ActionListener
{
	private static final long serialVersionUID = 1L;
	private final SignatureFormPreview signatureFormPreview;
	private SignField field;
	private Color color;
	/**
	 * Zero ARGB value with alpha enabled, which makes it fully transparent; it is used for the
	 * inactive fill and the gradient start.
	 */
	private Color clear = new Color(0, true);
	/**
	 * The gradient runs from transparent at the top-left to the role colour at the bottom-right.
	 * It is built after setBounds so that getWidth and getHeight give the panel's size.
	 */
	GradientPaint gradient;
	private JButton button = null;
	private List<TabPanel> children = new ArrayList<TabPanel>();
	private TabPanel parent = null;
	private PreviewPopupMenu popupMenu = null;
	/**
	 * Each child's state is saved before a parent toggle forces it, and put back when the parent
	 * is toggled back.
	 */
	private boolean savedActive;
	private boolean savedOptional;

	/**
	 * Outline drawing stuff
	 */
	private float dashes[] = { 10.0f };
	private BasicStroke dashStroke = new BasicStroke(3, BasicStroke.CAP_BUTT,
			BasicStroke.JOIN_MITER, 3.0f, dashes, 0.0f);

	private static final ImageIcon optIcon = Resources.getImageResource(SignatureFormPreview.class, "images/Menu.png");

	TabPanel(SignatureFormPreview signatureFormPreview, SignField f)
	{
		this.signatureFormPreview = signatureFormPreview;
		this.field = f;
		// Registers this panel on the field so that other code can reach it; removeField uses this
		// to remove child panels.
		f.setPanel(this);
		setLayout(null);
		setBounds(field.getBounds());
		setOpaque(false);
		color = this.signatureFormPreview.getColor(field.getRole());
		gradient = new GradientPaint(0, 0, clear, getWidth(), getHeight(),
				color);
		button = new JButton(optIcon);
		Rectangle rect = field.getBounds();
		// 20x20 button pinned to the top-right corner of the field's bounds.
		button.setBounds((int) (rect.getWidth() - 20), 0, 20, 20);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				optionButtonActionPerformed();
			}
		});
		add(button);
		popupMenu = this.signatureFormPreview.getPopupMenu(this);
		popupMenu.updateActive(field.isActive());
		popupMenu.updateOptional(field.isOptional());
		// The popup starts out matching the field's flags, and its delete entry appears only for
		// added fields.
		popupMenu.setAdded(field.isAdded());
		updateTooltip();
	}

	public void updateTooltip()
	{
		String toolTip = "<html>" + field.getDisplayType() + " "
				+ field.getDisplayRole();
		RecipientBase rec = field.getRecipient();
		String name = rec != null ? rec.getFullName() : null;
		if (name != null)
		{
			toolTip = toolTip + " " + name;
		}
		toolTip = toolTip + Resources.global.getString("ESIGNATURE_PREVIEW_TOOLTIP");
		toolTip = toolTip + "</html>";
		setToolTipText(toolTip);
		if (button != null)
		{
			button.setToolTipText(toolTip);
		}
	}

	private void optionButtonActionPerformed()
	{
		popupMenu.show(this, getWidth(), 0);
	}

	/**
	 * Deactivating saves each child's state and then deactivates the child, while reactivating
	 * restores the saved states. Activating a child also forces its parent active.
	 */
	private void toggleActive()
	{
		boolean active = !field.isActive();
		setActive(active);
		for (TabPanel child : children)
		{
			if (!active)
			{
				child.saveActive();
				child.setActive(active);
			}
			else
			{
				child.restoreActive();
			}
		}
		if (parent != null && active)
		{
			parent.setActive(active);
		}
		field.updateGroup(active);
	}

	private void setActive(boolean val)
	{
		field.setActive(val);
		fieldActive(val);
	}

	public void fieldActive(boolean val)
	{
		popupMenu.updateActive(val);
		signatureFormPreview.isDirty = true;
		repaint();
	}

	private void saveActive()
	{
		savedActive = field.isActive();
	}

	private void restoreActive()
	{
		setActive(savedActive);
	}

	/**
	 * Making a field optional saves each child's flag and forces optional on it, while clearing
	 * the flag restores the children. The parent follows when optional is turned off, and also
	 * when this is a date field, so a date field's parent copies its flag either way.
	 */
	private void toggleOptional()
	{
		boolean optional = !field.isOptional();
		setOptional(optional);
		for (TabPanel child : children)
		{
			if (optional)
			{
				child.saveOptional();
				child.setOptional(optional);
			}
			else
			{
				child.restoreOptional();
			}
		}
		if (parent != null && (!optional || field.getType().equals("date")))
		{
			// turning off optional - parent must be enabled
			parent.setOptional(optional);
		}
	}

	private void setOptional(boolean val)
	{
		field.setOptional(val);
		popupMenu.updateOptional(val);
		signatureFormPreview.isDirty = true;
		repaint();
	}

	private void saveOptional()
	{
		savedOptional = field.isOptional();
	}

	private void restoreOptional()
	{
		setOptional(savedOptional);
	}

	/**
	 * With init set, the new child takes this panel's optional and active flags.
	 */
	public void addChild(TabPanel panel, boolean init)
	{
		children.add(panel);
		if (init)
		{
			panel.setOptional(field.isOptional());
			panel.setActive(field.isActive());
		}
	}

	public void setParent(TabPanel p)
	{
		parent = p;
		// Only panels without a parent get an enabled "Add related field" entry.
		popupMenu.enableAddField(parent == null);
	}

	/**
	 * @return field
	 */
	public SignField getField()
	{
		return field;
	}

	@Override
	public void filterChanged(String val)
	{
		// A null filter shows all panels; otherwise only fields whose role matches, ignoring case,
		// stay visible.
		if (val != null && !val.equalsIgnoreCase(field.getRole()))
		{
			setVisible(false);
		}
		else
		{
			setVisible(true);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if ("toggleActive".equals(e.getActionCommand()))
		{
			toggleActive();
		}
		else if ("toggleOptional".equals(e.getActionCommand()))
		{
			toggleOptional();
		}
		else if ("addField".equals(e.getActionCommand()))
		{
			signatureFormPreview.startDrawing(this);
		}
		else if ("delField".equals(e.getActionCommand()))
		{
			signatureFormPreview.removeField(this);
		}
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
        // draw the outline
        drawOutline((Graphics2D) g);
        
        // fill the box
		if (field.isActive())
		{
			if (field.isOptional())
			{
				((Graphics2D) g).setPaint(gradient);
			}
			else
			{
				g.setColor(color);
			}
		}
		else
		{
			g.setColor(clear);
		}
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	private void drawOutline(Graphics2D g2d)
	{
		 g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_ON);

        Stroke old = g2d.getStroke();
        // The box is inset by one pixel and its width and height are reduced by three, so a 100x40
        // panel gives a box at (1,1) sized 97x37. The diagonals use w and h directly as end
        // points.
        float x = 1f;
        float y = 1f;
        float w = getWidth() - x - 2f;
        float h = getHeight() - y - 2f;
        
        Rectangle2D rect = new Rectangle2D.Float(x, y, w, h);
        Line2D swne = new Line2D.Float(x, h, w, y);
        Line2D nwse = new Line2D.Float(x, y, w, h);
        
        g2d.setStroke(dashStroke);
        g2d.draw(rect);
        g2d.draw(swne);
        g2d.draw(nwse);
        // The previous stroke is restored so that later drawing with this Graphics does not
        // inherit the dash.
        g2d.setStroke(old);
	}
}
