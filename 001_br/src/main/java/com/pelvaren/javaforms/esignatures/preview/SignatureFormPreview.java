/*
 * Builds a modal preview dialog with a form chooser and page buttons on top, a legend and two
 * extra side panels on the left, and a scrolling page view in the middle. Each page is a layered
 * pane holding one TabPanel per live signature field and one per live child. The constructor
 * snapshots every field, child and recipient with storeState. close rolls them back only on Cancel
 * when isDirty is set. Pages are built lazily, from windowOpened on, and cached per form object
 * and page. The empty methods are hooks for subclasses, and endDrawing runs before every page
 * change and on close.
 */
package com.pelvaren.javaforms.esignatures.preview;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TransactionFormsSelector;
import br.com.sylabex.components.ZFEditorKit;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.esignatures.RecipientBase;
import com.pelvaren.javaforms.esignatures.SignField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the forms being sent for signature with a coloured box over each
 * signature field (one colour per role) and a legend of the recipients; fields and
 * recipients can be switched off or made optional. Cancel undoes the changes.
 */
public class SignatureFormPreview extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Alpha 110 keeps each box translucent so the page shows through. getColor hands these out in
	 * order of first request.
	 */
	private static final Color[] COLORS = { new Color(255, 80, 80, 110), new Color(80, 80, 255, 110),
			new Color(60, 180, 60, 110), new Color(255, 160, 0, 110), new Color(160, 60, 200, 110),
			new Color(0, 170, 170, 110), new Color(200, 200, 0, 110), new Color(255, 100, 200, 110) };

	/**
	 * Static and shared, but each new dialog replaces it, so panels added after that register with
	 * the new instance.
	 */
	static RoleFilter roleFilter = new RoleFilter();

	protected List<SignField> signTabs;
	protected List<RecipientBase> recs;
	protected List<TransactionFormsSelector.FormSelection> forms;
	protected JComboBox formsCombo;
	/**
	 * close restores the snapshots only when this is true, so whatever edits fields or recipients
	 * must set it or Cancel keeps the edits.
	 */
	boolean isDirty = false;
	protected JPanel jPanelService;
	protected JPanel jPanelHelp;

	/**
	 * Role name to colour, filled on first request by getColor.
	 */
	private Map<String, Color> roleColors = new HashMap<String, Color>();
	/**
	 * Key is the form's identity hash, a colon and the 0-based page; a cached pane keeps its
	 * TabPanels across page switches.
	 */
	private Map<String, JLayeredPane> panes = new HashMap<String, JLayeredPane>();
	private LegendPanel legendPanel;
	private JScrollPane pageScroll;
	private JLabel pageLabel;
	private JButton jButtonPrev;
	private JButton jButtonNext;
	/**
	 * 0-based page indexes of the current form, in display order; pagePos indexes this list, not
	 * the form.
	 */
	private List<Integer> pages = new ArrayList<Integer>();
	private int pagePos = 0;

	public SignatureFormPreview(JDialog parent, List<TransactionFormsSelector.FormSelection> forms,
			List<SignField> signTabs, List<RecipientBase> recs) {
		// Modal, so setVisible(true) blocks the caller until close disposes the dialog.
		super(parent, Resources.global.getString("ESIGNATURES_PREVIEW_TITLE"), true);
		this.forms = forms;
		this.signTabs = signTabs;
		this.recs = recs;
		roleFilter = new RoleFilter();
		// The snapshot must cover children too, since close restores both levels.
		for (SignField field : signTabs) {
			field.storeState();
			for (SignField child : field.getChildren())
				child.storeState();
		}
		for (RecipientBase rec : recs)
			rec.storeState();
		// Must precede addRole, which adds to the legendPanel created here.
		buildDialog();
		// No refresh: the dialog is not shown yet, so layout happens on display.
		for (RecipientBase rec : recs)
			addRole(rec, false);
	}

	private void buildDialog() {
		// Routes the window's close box through close(false), so it acts like Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				showForm(); // drawn once the subclass is built (its endDrawing uses its buttons)
			}

			public void windowClosing(WindowEvent e) {
				close(false);
			}
		});
		formsCombo = new JComboBox();
		// With null forms the combo stays empty; showForm then shows one blank page labelled "1 /
		// 1".
		if (forms != null) {
			for (TransactionFormsSelector.FormSelection sel : forms)
				formsCombo.addItem(sel.getForm());
		}
		// Added after the items, so filling the combo does not fire showForm before the window
		// opens.
		formsCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showForm();
			}
		});
		jButtonPrev = new JButton("<");
		jButtonPrev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pagePos - 1);
			}
		});
		jButtonNext = new JButton(">");
		jButtonNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPage(pagePos + 1);
			}
		});
		pageLabel = new JLabel();
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(formsCombo);
		top.add(jButtonPrev);
		top.add(pageLabel);
		top.add(jButtonNext);

		legendPanel = new LegendPanel();
		JScrollPane legendScroll = new JScrollPane(legendPanel);
		legendScroll.setPreferredSize(new Dimension(200, 300));
		jPanelService = new JPanel();
		jPanelHelp = new JPanel(new BorderLayout());
		JPanel side = new JPanel();
		side.setLayout(new BoxLayout(side, BoxLayout.Y_AXIS));
		side.add(legendScroll);
		side.add(jPanelService);
		side.add(jPanelHelp);

		JButton ok = new JButton(Resources.global.getString("IDOK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(true);
			}
		});
		JButton cancel = new JButton(Resources.global.getString("IDCANCEL"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		pageScroll = new JScrollPane();
		pageScroll.getVerticalScrollBar().setUnitIncrement(16);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(top, BorderLayout.NORTH);
		content.add(side, BorderLayout.WEST);
		content.add(pageScroll, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setSize(1000, 750);
		setLocationRelativeTo(getOwner());
	}

	private ClsFormDetail getCurrentForm() {
		return (ClsFormDetail) formsCombo.getSelectedItem();
	}

	// the pages sent of the chosen form
	private void showForm() {
		// A new list each time; selections are matched by reference, and several selections of one
		// form are concatenated.
		pages = new ArrayList<Integer>();
		ClsFormDetail form = getCurrentForm();
		if (form != null) {
			for (TransactionFormsSelector.FormSelection sel : forms) {
				if (sel.getForm() == form)
					pages.addAll(sel.getPages());
			}
			// No pages listed means every page of the form is shown.
			if (pages.isEmpty()) {
				for (int p = 0; p < form.getPagesCount(); p++)
					pages.add(p);
			}
		}
		showPage(0);
	}

	private void showPage(int pos) {
		// Out-of-range moves are ignored; with an empty list position 0 still passes, so a blank
		// page is shown. With 3 pages, pos 3 returns here.
		if (pos < 0 || (pos >= pages.size() && pages.size() > 0))
			return;
		// Runs before pagePos changes, so a subclass ends its drawing on the page it started on.
		endDrawing();
		pagePos = pos;
		// Math.max keeps an empty list from showing "1 / 0".
		pageLabel.setText((pos + 1) + " / " + Math.max(1, pages.size()));
		jButtonPrev.setEnabled(pos > 0);
		jButtonNext.setEnabled(pos < pages.size() - 1);
		pageScroll.setViewportView(getDrawPane(getCurrentPageIndex()));
	}

	/** @return the index (0-based) in its form of the page shown */
	protected int getCurrentPageIndex() {
		return pages.isEmpty() ? 0 : pages.get(pagePos);
	}

	/**
	 * @return the pane showing a page of the current form, with its fields; made once
	 */
	protected JLayeredPane getDrawPane(int page) {
		ClsFormDetail form = getCurrentForm();
		String key = System.identityHashCode(form) + ":" + page;
		JLayeredPane pane = panes.get(key);
		if (pane != null)
			return pane;
		// Without a form, or for a page beyond the form's count, a blank pane of 612 by 792 scaled
		// by ZOOM_FACTOR is used.
		if (form != null && page < form.getPagesCount()) {
			pane = new Spyglass(null, form.getLanForm(), form.getPage(page), page + 1, Spyglass.MODE_PREVIEW);
		} else {
			pane = new JLayeredPane();
			pane.setPreferredSize(new Dimension(Math.round(612 * ZFEditorKit.ZOOM_FACTOR), Math.round(792 * ZFEditorKit.ZOOM_FACTOR)));
			pane.setSize(pane.getPreferredSize());
		}
		// Cached before panels are added because addTabPanel looks the pane up again through
		// getDrawPane; without this it would recurse instead of hitting the cache.
		panes.put(key, pane);
		if (form != null) {
			for (SignField field : form.getSignFields()) {
				// getPageNumber is 1-based, page is 0-based; fields that are not live are not
				// drawn.
				if (field.getPageNumber() != page + 1 || !field.isLive())
					continue;
				// Children are placed under their parent's panel, and only when live themselves.
				TabPanel panel = addTabPanel(field, null, false);
				for (SignField child : field.getChildren()) {
					if (child.isLive())
						addTabPanel(child, panel, false);
				}
			}
		}
		return pane;
	}

	protected TabPanel addTabPanel(SignField field, TabPanel parent, boolean init) {
		TabPanel panel = new TabPanel(this, field);
		if (parent != null)
			parent.addChild(panel, init);
		panel.setParent(parent);
		// Every panel listens to the shared roleFilter.
		roleFilter.addListener(panel);
		// The pane is looked up for the current form, at the field's own page.
		JLayeredPane pane = getDrawPane(field.getPageNumber() - 1);
		// PALETTE_LAYER puts the box above the page content on the default layer.
		pane.add(panel, JLayeredPane.PALETTE_LAYER);
		pane.repaint();
		return panel;
	}

	protected void addRole(RecipientBase rec, boolean refresh) {
		// Legend order follows the order of addRole calls.
		legendPanel.add(createLegendItem(getColor(rec.getRole()), rec));
		if (refresh) {
			legendPanel.revalidate();
			legendPanel.repaint();
		}
	}

	protected LegendItem createLegendItem(Color curColor, RecipientBase rec) {
		LegendItem item = new LegendItem(curColor, rec);
		item.setDocusign(true);
		return item;
	}

	public Color getColor(String role) {
		Color color = roleColors.get(role);
		if (color == null) {
			// Example: roles A then B get COLORS[0] and COLORS[1]; with 8 colours the ninth new
			// role wraps to COLORS[0].
			color = COLORS[roleColors.size() % COLORS.length];
			roleColors.put(role, color);
		}
		return color;
	}

	protected PreviewPopupMenu getPopupMenu(ActionListener listener) {
		return new PreviewPopupMenu(listener);
	}

	protected void startDrawing(TabPanel panel) {
	}

	protected void endDrawing() {
	}

	protected void removeField(TabPanel panel) {
	}

	protected void cleanup(boolean ok) {
	}

	private void close(boolean ok) {
		endDrawing();
		// Undoes both levels, mirroring the snapshot taken in the constructor.
		if (!ok && isDirty) {
			for (SignField field : signTabs) {
				field.restoreState();
				for (SignField child : field.getChildren())
					child.restoreState();
			}
			for (RecipientBase rec : recs)
				rec.restoreState();
		}
		// Runs after any rollback, so a subclass sees the final state.
		cleanup(ok);
		setVisible(false);
		dispose();
	}
}
