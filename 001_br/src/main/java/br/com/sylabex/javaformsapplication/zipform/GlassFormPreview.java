/*
 * Shows a form preview as a translucent glass pane over the main window, with a column of action
 * buttons on the left and a scrollable spyglass view on the right. The constructor installs the
 * panel as the root pane's glass pane. A background thread then downloads the form if needed and
 * loads it into the preview at a fixed zoom. Button clicks go through actionPerformed to add the
 * form to a transaction, print it, or close. Closing restores the main spyglass zoom saved at
 * construction, and clears the form only if this preview downloaded it.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.components.i32.Spyglass;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;

import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class GlassFormPreview extends JPanel implements ComponentListener, ActionListener {
	private static final long serialVersionUID = 1L;
	private MainPanel _mainPanel;
	private ClsFormDetail _formPreview;
	private SpyglassPanel _spyPanel;
	private JScrollPane _scroll;
	/**
	 * Set by the loader thread from the web service result; it tells closePreview whether to clear
	 * the form.
	 */
	private boolean isLocalOpened;
	/**
	 * Zoom of the main spyglass panel before the preview changes anything; it is restored on
	 * close.
	 */
	private int oldZoomLevel;

	public GlassFormPreview(MainPanel mainPanel, ClsFormDetail formToPreview) {
		_mainPanel = mainPanel;
		_formPreview = formToPreview;
		oldZoomLevel = _mainPanel._spyglassPanel.getCurrentZoom();

		setBackground(new Color(128, 128, 128, 128));
		// Non-opaque, so Swing does not paint the background itself. paintComponent fills it with
		// the translucent gray instead, letting the window beneath show through.
		setOpaque(false);
		setLayout(null);

		String btnNames[] = {Resources.global.getString("POPUP_ITEM_ADD_TO_TRANSACTION"), 
								Resources.global.getString("POPUP_ITEM_PRINT_BLANK_FORM"),
								Resources.global.getString("POPUP_ITEM_PRINT_SAMPLE_FORM"),
								Resources.global.getString("POPUP_ITEM_CLOSE")};
		
		if(!formToPreview.allowsPrintBlank()) {
			btnNames[1] = null;
		}
		
		String btnCommands[] = {"POPUP_ITEM_ADD_TO_TRANSACTION", "POPUP_ITEM_PRINT_BLANK_FORM",
				"POPUP_ITEM_PRINT_SAMPLE_FORM", "POPUP_ITEM_CLOSE"};
		String btnIcons[] = {"add", "print16", "print16", "exit"};
		int btnY = 10, btnStep = 50;
		// c indexes btnCommands and btnIcons and advances for every entry, skipped or not, so both
		// arrays stay aligned. With print-blank disallowed, the remaining buttons land at y 10, 60
		// and 110.
		int c = 0;
		for (String name : btnNames) {
			if(name != null && name.length()!=0){
				JButton btn = new JButton(name,
					Resources.getImageResource(this, "images/" + btnIcons[c] + ".png"));
				btn.setBounds(new Rectangle(10, btnY, 155, 40));
				add(btn);
				btn.addActionListener(this);
				btn.setActionCommand(btnCommands[c++]);
				btn.setHorizontalAlignment(SwingConstants.LEFT);
				btnY += btnStep;
			}else{
				c++;
			}
		}
		
		_spyPanel = new SpyglassPanel(mainPanel);
		_scroll = new JScrollPane(_spyPanel);
		_scroll.getViewport().setOpaque(false);
		add(_scroll);

		JRootPane root = _mainPanel.getRootPane();
		root.setGlassPane(this);

		// Loading runs off the calling thread, so the web service call does not block
		// construction. A failed call just leaves isLocalOpened false.
		new Thread() {
			public void run() {
				if(_formPreview.getLanForm() == null){
					try {
						isLocalOpened = MainPanel.get_webService().GetFormZFX(_formPreview);
					} catch (RemoteCallFailure e) {
						isLocalOpened = false;
					}
				}
				_spyPanel.SetZoomIndex(8);
				_spyPanel.setActiveForm(_formPreview, Spyglass.MODE_PREVIEW);
			}
		}.start();

		addComponentListener(this);
		setVisible(true);
	}
	
	private void closePreview(){
		this.removeAll();
		setVisible(false);
		if(isLocalOpened){
			_formPreview.clear();
		}
		_mainPanel._spyglassPanel.SetZoomIndex(this.oldZoomLevel);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, getWidth(), getHeight());
		super.paintComponent(g);
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {
		Dimension dim = getSize();
		int pad = 10;
		int x = 210;
		int y = 10;
		// The scroll pane fills the space right of the 210-pixel button column, inset 10 pixels.
		// An 800x600 pane gives bounds 210,10,580,580.
		int w = dim.width - x - pad;
		int h = dim.height - y - pad;
		_scroll.setBounds(x, y, w, h);
		_scroll.revalidate();
		_spyPanel.setVisibleArea(new Dimension(w, h));
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("POPUP_ITEM_ADD_TO_TRANSACTION")) {
			closePreview();
			MainPanel.getInstance().addTransactionForm(_formPreview, false);
			
		} else if (e.getActionCommand().equals("POPUP_ITEM_PRINT_BLANK_FORM")) {
			List<ClsFormDetail> forms = new ArrayList<ClsFormDetail>();
			forms.add(this._formPreview);
			// The first argument is true only when the user's profile _attrDemo is positive.
			// Unlike the add action, the print actions leave the preview open.
			MainPanel.getInstance().PrintSampleOrBlank(MainPanel.getInstance().currentUser.userProfile._attrDemo > 0, forms);
			
		} else if (e.getActionCommand().equals("POPUP_ITEM_PRINT_SAMPLE_FORM")) {
			List<ClsFormDetail> forms = new ArrayList<ClsFormDetail>();
			forms.add(this._formPreview);
			MainPanel.getInstance().PrintSampleOrBlank(true, forms);
			
		} else if (e.getActionCommand().equals("POPUP_ITEM_CLOSE")) {
			closePreview();
		}
	}
}
