/*
 * Presents a dialog, owned by the main frame, that lists the given libraries and offers to renew
 * them now or later. The constructor stores the list, then builds the content from lazily created
 * panels and buttons; each getter creates its component once, on the first call. Renew now opens
 * the renewal URL, with the current member id appended, in the desktop browser. Both buttons then
 * hide the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Reportable;
import br.com.sylabex.components.Resources;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class OldZFXsManager extends JDialog implements ActionListener {

	 private static final long serialVersionUID = 1L;
	 
	private JPanel jPanelMain = null;
	private JPanel jPanelButtons = null;
	private JButton jButtonRenewNow = null;
	private JButton jButtonRenewLater = null;
	private openLibrariesExpired jPanelLibraries = null;
	/**
	 * Must be set before initialize runs, because the libraries panel is built from it.
	 */
	private ArrayList<Reportable> libraryList = null;
	
	
	public OldZFXsManager(ArrayList<Reportable> listOfLibraries)
	{
		super(MainPanel.getInstance()._FrameOwner);
		
		this.libraryList = listOfLibraries;
		
		initialize();
		
		// Runs after initialize because jButtonRenewNow is only created there. Pressing Enter in
		// the dialog then triggers renew now.
		this.getRootPane().setDefaultButton(jButtonRenewNow);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this listener, so the source reference, not an action command, picks
		// the action.
		if(e.getSource() == this.jButtonRenewNow)
		{	
			// The member id is appended directly to the URL_RENEWAL resource string; no separator
			// is added here.
			DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_RENEWAL")+
					MainPanel.getInstance().currentUser.userProfile._strMemberId);
			this.setVisible(false);
		}
		else if(e.getSource() == this.jButtonRenewLater)
		{
			this.setVisible(false);
		}
	}
	
	private void initialize(){
		this.setSize(620, 275);
		this.setPreferredSize(new Dimension(1000, 500));
		this.setMinimumSize(new Dimension(1000, 500));
		this.setMaximumSize(new Dimension(1000, 500));
		this.setResizable(true);
		this.setContentPane(getJPanelMain());
		this.setTitle(Resources.global.getString("WILL_EXPIRED_SOON"));
	}
	
	/**
	 * This method initializes jPanelMain	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelMain() {
		// On the first call this builds the whole content tree: the libraries list in the center
		// and the button row along the bottom.
		if (jPanelMain == null) {
			jPanelMain = new JPanel();
			jPanelMain.setLayout(new BorderLayout());
			jPanelMain.add(getJPanelLibraries(), BorderLayout.CENTER);
			jPanelMain.add(getJPanelButtons(), BorderLayout.SOUTH);
		}
		return jPanelMain;
	}
	
	/**
	 * This method initializes jPanelLibraries
	 * 
	 * @return javax.swing.JPanel	
	 * 	
	 */
	private JPanel getJPanelLibraries() {
		if (jPanelLibraries == null) {
			jPanelLibraries = new openLibrariesExpired(this.libraryList);
		}
		return jPanelLibraries;
	}
	
	/**
	 * This method initializes jPanelButtons	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new FlowLayout());
			jPanelButtons.add(getJButtonRenewNow(), null);
			jPanelButtons.add(getJButtonRenewLater(), null);
		}
		return jPanelButtons;
	}
	
	/**
	 * This method initializes jButtonRenewNow	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRenewNow() {
		if (jButtonRenewNow == null) {
			jButtonRenewNow = new JButton();
			jButtonRenewNow.setText(Resources.global.getString("RENEW_NOW"));
			jButtonRenewNow.setPreferredSize(new Dimension(120, 26));
			jButtonRenewNow.addActionListener(this);
		}
		return jButtonRenewNow;
	}
	
	/**
	 * This method initializes jButtonRenewLater	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRenewLater() {
		if (jButtonRenewLater == null) {
			jButtonRenewLater = new JButton();
			jButtonRenewLater.setText(Resources.global.getString("RENEW_LATER"));
			jButtonRenewLater.setPreferredSize(new Dimension(120, 26));
			jButtonRenewLater.addActionListener(this);
		}
		return jButtonRenewLater;
	}
}
