/*
 * Extends the signature form preview so the user can draw new fields and add signers for the
 * Signix flow. Pressing the add toggle calls startDrawing, which lays a SelectionArea overlay on
 * the current page's draw pane. The drag on that overlay ends in createField, which asks
 * FormCreateField for the field details and builds a SignInfo in unzoomed page coordinates. That
 * SignInfo is attached to the top-level list or to a parent field and linked to a recipient by
 * role, and a recipient is created if none matches. Fields and roles added, and fields removed,
 * during the session are tracked in three lists so that cleanup can reverse them on cancel.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.GSignature;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.ws.signix.MemberInfo;
import com.pelvaren.javaforms.ws.signix.SignInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.event.MouseInputAdapter;

public class SignixFormPreview extends SignatureFormPreview
{
	private static final long serialVersionUID = 1L;

	private javax.swing.JButton jButtonHelp = null;

	/**
	 * Draw pane holding the selection overlay while drawing is in progress; null means no drawing
	 * is active, and startDrawing uses this as its guard.
	 */
	private JLayeredPane currentPane = null;
	private SelectionArea currentSel = null;

	/**
	 * Panels created in this session. cleanup marks their fields dead on cancel, and removeField
	 * uses membership here to tell new fields from ones that existed before.
	 */
	private ArrayList<TabPanel> addedFields = new ArrayList<TabPanel>();
	/**
	 * Fields that existed before this session and were deleted in it; cleanup revives them when
	 * the dialog is cancelled.
	 */
	private ArrayList<SignField> removedFields = new ArrayList<SignField>();
	/**
	 * Recipients created in this session; cleanup removes them from recs on cancel.
	 */
	private ArrayList<RecipientBase> addedRoles = new ArrayList<RecipientBase>();

	public SignixFormPreview(JDialog frame, List<TransactionFormsSelector.FormSelection> forms, List<SignField> tabInfo, List<RecipientBase> recs)
	{
		super(frame, forms, tabInfo, recs);
		// initialize adds buttons to the inherited service and help panels, so it runs after the
		// superclass constructor.
		initialize();
	}

	/* (non-Javadoc)
	 * @see com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview#startDrawing(TabPanel)
	 */
	@Override
	protected void startDrawing(TabPanel panel)
	{
		// A request is ignored while a selection is already active, so a second add request cannot
		// stack another overlay.
		if (currentPane == null)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			currentSel = new SelectionArea(panel);
			currentPane = getDrawPane(getCurrentPageIndex());
			// The overlay covers the whole page pane and sits on the drag layer, above the page
			// and the existing field panels, so it receives the mouse events of the drag.
			currentSel.setSize(currentPane.getSize());
			currentPane.add(currentSel, JLayeredPane.DRAG_LAYER);
		}
	}

	/* (non-Javadoc)
	 * @see com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview#endDrawing()
	 */
	@Override
	protected void endDrawing()
	{
		// The cursor is reset and the add toggle un-pressed whether drawing ends from the button,
		// from a finished drag or from an empty drag.
		setCursor(Cursor.getDefaultCursor());
		jButtonAdd.getModel().setSelected(false);
		if (currentPane != null)
		{
			currentPane.remove(currentSel);
			currentPane.repaint();
		}
		currentPane = null;
	}

	private void createField(TabPanel parent, Rectangle rect)
	{
		// A click without a drag gives a zero-sized rectangle, which ends drawing without opening
		// the field dialog.
		if (rect.width == 0 || rect.height == 0)
		{
			endDrawing();
			return;
		}
		// get the new signature information
		FormCreateField form = new FormCreateField(parent, recs, rect);
		// convert bounds to screen location
		Point point = currentPane.getLocationOnScreen();
		// rect is relative to the draw pane, so it is shifted by the pane's screen location to
		// place the dialog beside the drawn area. For example, a pane at (200,150) turns (10,20)
		// into (210,170).
		Rectangle rect2 = new Rectangle(rect);
		rect2.translate(point.x, point.y);
		form.setLocationRelativeToRect(rect2);		
		form.setVisible(true);
		// isOk is read after the dialog has been shown; when it is false nothing is created and
		// drawing simply ends.
		if (form.isOk)
		{
			// create the sign field
			int pageIndex = getCurrentPageIndex() + 1;
			// SignInfo is given the current page index plus one, so index 0 becomes page 1.
			SignInfo info = new SignInfo(pageIndex);
			// The drawn rectangle is in zoomed screen pixels, and dividing each value by
			// ZOOM_FACTOR gives page coordinates. For example, with a factor of 2, a drag at
			// (100,60) sized 80x40 becomes (50,30) sized 40x20.
			Rectangle2D zoomArea = new Rectangle2D.Float(rect.x / ZFEditorKit.ZOOM_FACTOR,
					rect.y / ZFEditorKit.ZOOM_FACTOR, rect.width / ZFEditorKit.ZOOM_FACTOR,
					rect.height / ZFEditorKit.ZOOM_FACTOR);
			
			// A Spyglass pane creates the signature itself from the area and the dialog
			// parameters, and the SignInfo is bound to it. Other panes get the SignInfo filled in
			// here, with the area rounded to whole units and the field flagged as added.
			if (currentPane instanceof Spyglass)
			{
				GSignature gSig = ((Spyglass)currentPane).addSignature(zoomArea, form.getParams());
				gSig.setSignField(info);
			}
			else
			{
				info.initialize(form.getParams());				
				Rectangle intRect = new Rectangle();
				intRect.x = (int) Math.round(zoomArea.getX());
				intRect.y = (int) Math.round(zoomArea.getY());
				intRect.width = (int) Math.round(zoomArea.getWidth());
				intRect.height = (int) Math.round(zoomArea.getHeight());
				info.setArea(intRect);
				info.setAdded(true);
			}
			// With no parent the field is top level: it joins signTabs and, when forms are
			// present, the ClsFormDetail selected in the combo. With a parent it is attached to
			// that field, as its date field when its type is "date" and otherwise as a covered
			// field.
			if (parent == null)
			{
				signTabs.add(info);
				
				if (forms != null)
				{// update ClsFormDetail info
					ClsFormDetail formDetail = (ClsFormDetail) formsCombo.getSelectedItem();
					formDetail.addSignField(info);	
					}
			}
			else
			{
				SignInfo field = (SignInfo)parent.getField();
				if (info.getType().equals("date"))
				{
					field.setDateField(info);
				}
				else
				{
					field.addCoveredField(info);
				}
			}
			// The field is linked to the first recipient whose role matches exactly, and that
			// recipient is activated and its data and legend label refreshed. If none matches,
			// createRecipient makes a new one.
			boolean found = false;
			for(RecipientBase rec : recs)
			{
				if (!rec.getRole().equals(info.getRole()))
				{
					continue;
				}
				found = true;
				rec.addSignField(info);
				rec.setActive(true);
				info.setRecipient(rec);
				rec.saveInfo(form);
				rec.getLegend().updateLabelText();
				break;
			}
			if (!found)
			{
				createRecipient(form, info);
			}
			// The panel is recorded in addedFields so that a cancel can drop it and a later delete
			// does not list it for restore.
			addedFields.add(addTabPanel(info, parent, true));
			isDirty = true;
		}
		// This runs whether or not the dialog was confirmed, removing the overlay in both cases.
		endDrawing();
	}


	/* (non-Javadoc)
	 * @see com.pelvaren.javaforms.esignatures.preview.SignatureFormPreview#removeField(TabPanel)
	 */
	@Override
	protected void removeField(TabPanel panel)
	{
		SignField field = panel.getField();
		field.setLive(false);		// mark field as dead
		// A field not in signTabs is a child, so each top-level SignInfo is asked to remove it
		// from its children.
		if (!signTabs.contains(field))
		{ // not top level, search to all children
			for(SignField curr : signTabs)
			{
				((SignInfo)curr).remove(field);
			}
		}
		// remove field from panel
		Container cont = panel.getParent();
		cont.remove(panel);
		// Child field panels share the same container and are removed along with the parent's
		// panel.
		for (SignField child : field.getChildren())
		{
			cont.remove(child.getPanel());
		}
		cont.repaint();
		// remove returns true only for panels added this session. Such fields need no restore, so
		// only older fields go into removedFields.
		if (!addedFields.remove(panel))
		{
			// remember deleted field to restore
			// only if the field was not just added
			removedFields.add(field);
		}
		isDirty = true;
	}

	private void addRecipient()
	{
		// Opens a dialog for a new signer without a drawn field; a recipient is created only when
		// it returns OK.
		FormCreateField fcf = new FormCreateField();
		if (FormCreateField.DialogResult.OK == fcf.createRecipient())
		{
			createRecipient(fcf, null);
		}
	}
	
	/**
	 * Creates a MemberInfo for the dialog's role unless a recipient with that lowercased role
	 * exists; the input is lowercased, so "Buyer" matches an existing "buyer". A new recipient is
	 * flagged as added and given the dialog's details. It is linked to field when one is given,
	 * shown via addRole and tracked in addedRoles.
	 */
	private void createRecipient(FormCreateField fcf, SignField field)
	{
		// check that the role does not already exist
		String role = fcf.getRole().toLowerCase();
		boolean found = false;
		for (RecipientBase rec : recs)
		{
			if (rec.getRole().equals(role))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			MemberInfo info = new MemberInfo();
			info.setAdded(true);
			info.setRole(role);
			info.saveInfo(fcf);
			recs.add(info);
			if (field != null)
			{
				field.setRecipient(info);
				info.addSignField(field);
			}
			addRole(info, true);
			addedRoles.add(info);
			isDirty = true;
		}
	}

	@Override
	protected LegendItem createLegendItem(Color curColor, RecipientBase rec)
	{
		return new LegendItem(curColor, rec);
	}

	@Override
	protected PreviewPopupMenu getPopupMenu(ActionListener listener)
	{
		// Supplies the Signix menu, which adds the related-field and delete entries that TabPanel
		// handles.
		return new SignixPreviewPopupMenu(listener);
	}

	/**
	 * Called with ok false on cancel: new fields are marked dead, new roles are dropped from recs
	 * and deleted fields are revived. The tracking lists are cleared in both cases so the next
	 * session starts empty.
	 */
	@Override
	protected void cleanup(boolean ok)
	{
		// Undo new sign fields
		if (!ok)
		{
			for(TabPanel panel : addedFields)
			{
				SignField field = panel.getField();
				field.setLive(false);
			}
			for(RecipientBase rec : addedRoles)
			{
				recs.remove(rec);
			}			
			for (SignField field : removedFields)
			{				
				field.setLive(true);
			}
		}
		removedFields.clear();
		addedFields.clear();
		addedRoles.clear();
	}
	
	private void initialize()
	{	
		// A maximum width of 32767 lets the panel stretch horizontally while its height stays
		// capped.
		jPanelService.setMaximumSize(new Dimension(32767, 80));
		jPanelService.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
		jPanelService.add(getJButtonAdd());
		jPanelService.add(getJButtonAddSigner());
		
		jPanelHelp.setMaximumSize(new Dimension(32767, 40));
		jPanelHelp.add(getJButtonHelp(), BorderLayout.CENTER);		
		jPanelHelp.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));
	}

	/**
	 * A toggle rather than a plain button, so its selected state shows drawing mode; endDrawing
	 * clears it.
	 */
	private javax.swing.JToggleButton jButtonAdd = null;

	private AbstractButton getJButtonAdd()
	{
		if (jButtonAdd == null)
		{
			jButtonAdd = new javax.swing.JToggleButton(Resources.global.getString("SIGNIX_ADD_SIGNATURE"));
			jButtonAdd.setIcon(Resources.getImageResource(this, "images/symbolAdd.png"));
			jButtonAdd.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Pressing the toggle starts a top-level field with no parent; un-pressing it
					// cancels drawing.
					if (jButtonAdd.getModel().isSelected())
					{
						startDrawing(null);
					}
					else
					{
						endDrawing();
					}
				}
			});
		}
		return jButtonAdd;
	}

	private javax.swing.JButton jButtonAddSigner = null;

	private JButton getJButtonAddSigner()
	{
		if (jButtonAddSigner == null)
		{
			jButtonAddSigner = new JButton();
			jButtonAddSigner.setText(Messages.getString("FormPreview.AddSigner"));
			jButtonAddSigner.setIcon(Resources.getImageResource(this,	 "images/add.png"));
			jButtonAddSigner.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					addRecipient();
				}
			});
		}
		return jButtonAddSigner;
	}

	/**
	 * Overlay label that records a rubber-band rectangle from press to release. It hands the
	 * rectangle to createField together with the parent panel, which is null for a top-level
	 * field.
	 */
	private class SelectionArea extends javax.swing.JLabel
	{
		private static final long serialVersionUID = 1L;

		public SelectionArea(TabPanel panel)
		{
			this.panel = panel;
			MyListener myListener = new MyListener();
			this.addMouseListener(myListener);
			this.addMouseMotionListener(myListener);
		}

		/**
		 * currentRect is the raw drag from the press point and may have a negative size, and
		 * rectToDraw is its normalized, clipped form. previousRectDrawn is the last drawn area,
		 * kept for repainting.
		 */
		Rectangle currentRect = null;
		Rectangle rectToDraw = null;
		Rectangle previousRectDrawn = new Rectangle();
		TabPanel panel = null;

		private class MyListener extends MouseInputAdapter
		{
			public void mousePressed(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				currentRect = new Rectangle(x, y, 0, 0);
				updateDrawableRect(getWidth(), getHeight());
				repaint();
			}

			public void mouseDragged(MouseEvent e)
			{
				updateSize(e);
			}

			public void mouseReleased(MouseEvent e)
			{
				updateSize(e);
				createField(panel, rectToDraw);
			}

			/**
			 * Repaints the union of the old and new rectangles so the previous outline is erased
			 * and the new one drawn.
			 */
			void updateSize(MouseEvent e)
			{
				int x = e.getX();
				int y = e.getY();
				currentRect.setSize(x - currentRect.x, y - currentRect.y);
				updateDrawableRect(getWidth(), getHeight());
				Rectangle totalRepaint = rectToDraw.union(previousRectDrawn);
				repaint(totalRepaint.x, totalRepaint.y, totalRepaint.width,
						totalRepaint.height);
			}
		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			// XOR drawing keeps the outline visible over any page colour, and subtracting one from
			// width and height keeps the outline inside the rectangle's bounds.
			if (currentRect != null)
			{
				// Draw a rectangle on top of the image.
				g.setXORMode(Color.white); // Color of line varies
				// depending on image colors
				g.drawRect(rectToDraw.x, rectToDraw.y, rectToDraw.width - 1,
						rectToDraw.height - 1);
			}
		}

		/**
		 * Turns currentRect into a non-negative rectangle clipped to the component. Dragging left
		 * by 20 from x=50 gives width -20, which becomes width 20 and x=31 (50-20+1). From x=5 the
		 * same drag gives x=-14, so the width shrinks to 6 and x becomes 0. A right edge past the
		 * component is cut back: x=90 with width 20 in a 100-wide component gives width 10.
		 */
		private void updateDrawableRect(int compWidth, int compHeight)
		{
			int x = currentRect.x;
			int y = currentRect.y;
			int width = currentRect.width;
			int height = currentRect.height;

			// Make the width and height positive, if necessary.
			if (width < 0)
			{
				width = 0 - width;
				x = x - width + 1;
				if (x < 0)
				{
					width += x;
					x = 0;
				}
			}
			if (height < 0)
			{
				height = 0 - height;
				y = y - height + 1;
				if (y < 0)
				{
					height += y;
					y = 0;
				}
			}

			// The rectangle shouldn't extend past the drawing area.
			if ((x + width) > compWidth)
			{
				width = compWidth - x;
			}
			if ((y + height) > compHeight)
			{
				height = compHeight - y;
			}

			// Update rectToDraw after saving old value.
			if (rectToDraw != null)
			{
				previousRectDrawn.setBounds(rectToDraw.x, rectToDraw.y,
						rectToDraw.width, rectToDraw.height);
				rectToDraw.setBounds(x, y, width, height);
			}
			else
			{
				rectToDraw = new Rectangle(x, y, width, height);
			}
		}
	}

	private JButton getJButtonHelp()
	{
		if (jButtonHelp == null)
		{
			jButtonHelp = new JButton(Resources.global.getString("SIGNIX_HELP_BUTTON"));
			jButtonHelp.setIcon(Resources.getImageResource(this, "images/helphelp.png"));
			jButtonHelp.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Opens the help page named in the urls resource bundle in the desktop
					// browser.
					DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_SIGNIX_PREVIEW_HELP"));
				}
			});
		}
		return jButtonHelp;
	}
}
