package br.com.sylabex.ui;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JEditorPane;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * PopupMessageManager displays popup messages near a component for a short
 * period of time. There can be only one popup displayed at a time.
 */
public class PopupMessageManager implements ActionListener, HyperlinkListener {
	/**
	 * Lazily created single instance; the constructor is package-private.
	 */
	private static PopupMessageManager instance = null;
	private Popup popup;
	private JEditorPane label;
	private Timer timer;
	private boolean popupShowing = false;
	
	PopupMessageManager()
	{
        label = new JEditorPane();
		label.setBackground(Color.YELLOW);
		label.setContentType("text/html");
		label.setEditable(false);
		label.addHyperlinkListener(this);
        
        // One-shot 4-second timer that hides the popup.
        timer = new Timer(4000, this);
        timer.setRepeats(false);
	}

	/**
	 * Returns the instance of the popup message manager.
	 */
	public static PopupMessageManager getInstance() {
		if (instance == null)
			instance = new PopupMessageManager();
		
		return instance;
	}

	/**
	 * Display the given message on a popup window next to the owner
	 * component.
	 */
	public void showMessage(Component owner, String message) {
		// Hide the current popup and stop its timer so only one popup shows and the new message
		// gets the full 4 seconds.
		if (popupShowing) {
			popup.hide();
			timer.stop();
		}
		
		label.setText(message);

		Dimension dim = label.getPreferredSize();
		Point loc = owner.getLocationOnScreen();
		// Centers the popup on the owner's left edge, 4 pixels above it: an owner at (500,300)
		// with a 200x40 popup gives (400,256).
		int x = loc.x - dim.width / 2;
		int y = loc.y - dim.height - 4;

		PopupFactory popupFactory = PopupFactory.getSharedInstance();

		popup = popupFactory.getPopup(owner, label, x, y);
        popup.show();
        timer.start();	
        popupShowing=true;
	}
	
	/**
	 * Timer event handler hides the popup window.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		popup.hide();
		popupShowing=false;
    }

	/**
	 * Hyperlink event handler opens the selected link in a web browser
	 */
	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
        // Only clicks open links; hover events are ignored.
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        	DesktopBrowserLauncher.openUrl(e.getURL().toString());
        }
    }
}
