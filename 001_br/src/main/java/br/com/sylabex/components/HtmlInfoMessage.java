/*
 * Shows an HTML message in a read-only editor pane inside JOptionPane dialogs. The constructor
 * styles the body from the look-and-feel label font, bold unless normal style is asked for. The
 * show methods place the same pane either directly or inside a sized scroll pane. Only showMessage
 * keeps its dialog for close. Only the options variant stores the pressed button for
 * getSelectedOption. Link handlers open activated links in the desktop browser and can also close
 * the dialog.
 */
package br.com.sylabex.components;

import br.com.sylabex.javaformsapplication.online.FormsApplet;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;

public class HtmlInfoMessage 
{

	private static final long serialVersionUID = -421233497396067686L;
	private JEditorPane msgPane;
	private String title;
	private Component parent;
	/**
	 * Stays -1 until showScrollableMessage with options returns. It then holds the chosen option
	 * index, or JOptionPane.CLOSED_OPTION (-1) if the dialog was dismissed.
	 */
	private int choice = -1;
	private JDialog dialog;

	public int getSelectedOption() 
	{
		return choice;
	}

	public HtmlInfoMessage(Component parent, String title, String htmlMessage, boolean fontStyleNormal)
	{
		this.parent = parent;
		this.title = title;
		msgPane = new JEditorPane();
		msgPane.setContentType("text/html");
		msgPane.setBackground(UIManager.getColor("Panel.background")); // make HTML look ok
		// base CSS off the Swing default font
		Font font = UIManager.getFont("Label.font");		
		// For a 12 pt Dialog font with fontStyleNormal false this yields "body { font-family:
		// Dialog; font-size: 12pt;font-weight:bold}".
		String bodyRule =
				"body { font-family: " + font.getFamily() + "; " +
						"font-size: " + font.getSize() + "pt" +
						(fontStyleNormal ? "}" :  ";font-weight:bold}");
		((HTMLDocument)msgPane.getDocument()).getStyleSheet().addRule(bodyRule);		
		msgPane.setEditable(false);		
		msgPane.setText(htmlMessage);
		msgPane.select(0, 0);
	}

	public HtmlInfoMessage(Component parent, String title, String message)
	{
		// Defaults to bold body text.
		this(parent, title, message, false);
	}
	
	public HtmlInfoMessage(Component parent, String title, String message, boolean fontStyleNormal, HyperlinkListener linkHandler)
	{
		this(parent, title, message, fontStyleNormal);		
		msgPane.addHyperlinkListener(linkHandler);
	}
	
	public void showMessage()
	{
		JOptionPane pane = new JOptionPane(msgPane, JOptionPane.INFORMATION_MESSAGE);
		// The dialog is modal, so setVisible blocks until it closes. The field keeps the dialog so
		// close() can dispose it from a link handler.
		dialog = pane.createDialog(parent, title);
		dialog.setVisible(true);	
	}

	public void showMessage(int messageWidth, int messageHeight) 
	{
		// The size is fixed on the pane itself, so text beyond it is not scrollable here, unlike
		// in showScrollableMessage.
		msgPane.setPreferredSize(new Dimension(messageWidth, messageHeight));
		msgPane.setMinimumSize(new Dimension(messageWidth, messageHeight));
		JOptionPane pane = new JOptionPane(msgPane, JOptionPane.INFORMATION_MESSAGE);
		dialog = pane.createDialog(parent, title);
		dialog.setVisible(true);
	}

	public void showScrollableMessage(int messageWidth, int messageHeight)
	{
		JScrollPane sp = new JScrollPane();
		sp.setPreferredSize(new Dimension(messageWidth, messageHeight));
		sp.setMinimumSize(new Dimension(messageWidth, messageHeight));
		sp.setViewportView(msgPane);		
		JOptionPane
		.showMessageDialog(parent, sp, title, JOptionPane.INFORMATION_MESSAGE);		
	}

	public void showScrollableMessage(int messageWidth, int messageHeight, String[] options) 
	{
		JScrollPane sp = new JScrollPane();
		sp.setPreferredSize(new Dimension(messageWidth, messageHeight));
		sp.setMinimumSize(new Dimension(messageWidth, messageHeight));
		sp.setViewportView(msgPane);
		// Blocks until a button is pressed, then stores its index into options.
		choice = JOptionPane.showOptionDialog(parent, sp, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, 0);
	}

	public void setLinkHandler(HyperlinkListener linkHandler) 
	{
		msgPane.addHyperlinkListener(linkHandler);
	}

	public void setLinkHandler(final boolean close)
	{
		msgPane.addHyperlinkListener(new HyperlinkListener() 
		{
			public void hyperlinkUpdate(HyperlinkEvent e) 
			{						
				// Only clicked (activated) links with a resolvable URL are handled.
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && e.getURL() != null)
				{
					DesktopBrowserLauncher.openUrl(e.getURL().toString());  
					// With close set, the applet instance is closed if one exists, and this
					// message's dialog is disposed.
					if (close)
					{
						if (FormsApplet.getInstance() != null)
							FormsApplet.getInstance().CloseMe();
						HtmlInfoMessage.this.close();
					}						
				}
			}
		});		
	}

	public void setLinkHandler() 
	{
		msgPane.addHyperlinkListener(new HyperlinkListener() 
		{
			public void hyperlinkUpdate(HyperlinkEvent e) 
			{						
				if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED) && e.getURL() != null)
				{
					DesktopBrowserLauncher.openUrl(e.getURL().toString());  										
				}
			}
		});		
	}

	public void close() 
	{
		// Dialog is null before any showMessage call and after the scrollable variants, which do
		// not keep their dialog, so close then does nothing.
		if (dialog != null) 
		{
			dialog.setVisible(false);
			dialog.dispose();
		}		
	}

	public static void main(String[] args)
	{
		String html = "This is test html message.<br>This is test html message.<br>This is test html message.<br>This is test html message.<br>This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.This is test html message.";
		HtmlInfoMessage info = new HtmlInfoMessage(null, "Test", html);
		info.showMessage(500, 200);		
		info.showScrollableMessage(500, 50); 
		System.exit(0);
	}
}
