/*
 * Shows a fixed-size About dialog with an image, two localized text lines, a version line and an
 * OK button, each placed at absolute pixel positions. The constructor calls initialize, which
 * installs the panel that getJPanel builds once; getJPanel in turn gets the button from
 * getJButton1. The OK button (through actionPerformed) and the Escape key (through the root pane
 * from createRootPane) both just hide the dialog, so the same instance can be shown again.
 */
package br.com.sylabex.javaformsapplication.desktop;

import br.com.sylabex.components.Resources;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class FormAbout extends JDialog implements ActionListener{
	
	private JPanel jPanel = null;
	private JButton jButton1 = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabelImage = null;
	private JLabel jLabelVersion = null;
	private ResourceBundle resource;
	Frame _frameOwner;
	
	public FormAbout(Frame owner) {
		super(owner);
		_frameOwner = owner;
		resource = ResourceBundle.getBundle("resources/global");
			
		initialize();
		// Set only after initialize, because jButton1 is created while the content pane is built;
		// pressing Enter then clicks OK and hides the dialog.
		getRootPane().setDefaultButton(jButton1);
		 
	}
	
	
	
	// Hides the dialog when ESCAPE is pressed
	protected JRootPane createRootPane() {
		 
	        // The JDialog constructor calls this before this class's fields are assigned, so the
	        // action reads no field and only calls setVisible.
	        JRootPane rootPane = new JRootPane();
	        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
	        Action actionListener = new AbstractAction() {
	            public void actionPerformed(ActionEvent actionEvent) {
	                setVisible(false);
	            }
	        };
	        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
	        InputMap inputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	        inputMap.put(stroke, "ESCAPE");
	        rootPane.getActionMap().put("ESCAPE", actionListener);
		 
	        return rootPane;
	}
	
	private void initialize() {
		// All four sizes are pinned to 504x337 and resizing is off, because the null-layout panel
		// gives every child fixed coordinates that would not follow a resized window.
		this.setSize(new Dimension(504, 337));
		this.setPreferredSize(new Dimension(504, 337));
		this.setMinimumSize(new Dimension(504, 337));
		this.setMaximumSize(new Dimension(504, 337));
		this.setResizable(false);
		this.setContentPane(getJPanel());
		this.setTitle(Resources.global.getString("FORM_ABOUT_TITLE"));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only jButton1 registers this listener, so any other source is ignored.
		if (e.getSource() ==jButton1)
		{
			setVisible(false);
		}
		
	}
	
	private JPanel getJPanel(){
		if(jPanel == null){
			

			jLabelVersion = new JLabel();
			jLabelVersion.setBounds(new Rectangle(110, 243, 312, 16));
			// If the version lookup throws, the label keeps no text and the rest of the dialog is
			// still built.
			try{
				jLabelVersion.setText("Version: " + Resources.version.getString("VERSION.NUMBER"));
			}catch(Exception ex){
				
			}
			
			jLabelImage = new JLabel();
			jLabelImage.setBounds(new Rectangle(9, 14, 476, 170));
			jLabelImage.setIcon(new ImageIcon(getClass().getResource("/images/aboutDesktop.png")));
			
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(109, 222, 313, 16));
			jLabel1.setText(Resources.global.getString("FORM_ABOUT_COPYRIGHT"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(79, 196, 366, 19));
			jLabel.setText(Resources.global.getString("FORM_ABOUT_ZIPFORM_BETA"));
			
			jPanel = new JPanel();
			// With no layout manager, the setBounds calls above decide where each child appears.
			jPanel.setLayout(null);
			jPanel.add(getJButton1(), null);
			jPanel.add(jLabel, null);
			jPanel.add(jLabel1, null);
			jPanel.add(jLabelImage, null);
			jPanel.add(jLabelVersion, null);
		}
		return jPanel;
	}
	
	private JButton getJButton1(){
		if (jButton1 == null){
			jButton1 = new JButton();
			jButton1.setText(Resources.global.getString("IDOK"));
			jButton1.setSize(new Dimension(90, 26));
			jButton1.setPreferredSize(new Dimension(90, 26));
			jButton1.setLocation(new Point(218, 270));
			jButton1.addActionListener(this);
		}
		return jButton1;
	}
}
