package br.com.sylabex.components;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JWindow;

/**
 * General purpose wait dialog to be used program wide
 * 
 *
 */
public class FormWait extends JWindow {

	private static final long serialVersionUID = 1L;
    
    public InfiniteProgressPanel _progressPanel;

	/**
	 * Uses the localized "LOADING" text as the message.
	 */
	public FormWait(Frame owner) throws HeadlessException {
		super(owner);
		initialize(Resources.global.getString("LOADING"));
	}
	
	public FormWait(Frame owner, String message) throws HeadlessException {
		super(owner);
		initialize(message);
	}
	/**
	 * This method initializes this
	 */
	private void initialize(String message) {
        this.setSize(200, 200);
        
        JRootPane root=getRootPane();//the window's root pane
        // A transparent root pane lets only the progress panel show over the window.
        root.setOpaque(false);//make the root pane transparent
        root.setContentPane(getJContentPane());//snap it to the Jpanel
        _progressPanel = new InfiniteProgressPanel(message, 12);//create an infinite progresspanel 
        // The glass pane is drawn above the content pane, so the progress panel covers the whole
        // window.
        this.setGlassPane(_progressPanel);
        // Centering uses the current size, so this must come after setSize.
        this.setLocationRelativeTo(null);//centers it on your desktop
	}
	 private JPanel jContentPane = null;

	/**
	     * This method initializes jContentPane
	     *
	     * @return javax.swing.JPanel
	     */
	    private JPanel getJContentPane() {
	        if (jContentPane == null) {
	            jContentPane = new JPanel();
	            jContentPane.setLayout(new BorderLayout());
	        }
	        return jContentPane;
	    }
	
	
	public void SetMessage(String msg)
	{
		// Goes straight to the progress panel that initialize always creates.
		this._progressPanel.setText(msg);
	}
}
