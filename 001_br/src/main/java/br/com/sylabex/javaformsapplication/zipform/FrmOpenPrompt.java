/*
 * Modal dialog that asks whether a form should be opened from the computer or from the server, and
 * reports the answer in the public openMode field. The constructor's defaultSelection marks one of
 * the two radio buttons as the more recent copy and preselects it: 1 is the computer, 2 the
 * server, and any other value preselects nothing. The caller reads openMode once the modal dialog
 * is hidden: OK sets 1 or 2, and Cancel sets -1.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FrmOpenPrompt extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JPanel jPanelOpen = null;
	private JRadioButton jRadioButtonMostRecent = null;
	private JRadioButton jRadioButtonFromComputer = null;
	private JRadioButton jRadioButtonFromServer = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	/**
	 * Serves as both input and output: it holds the default selection until a button is pressed.
	 * Closing the window from its title bar leaves the initial value unchanged, since only the two
	 * buttons write it.
	 */
	public int openMode = 0;

	public FrmOpenPrompt(Frame owner, int defaultSelection)
	{
		super(owner);
		this.openMode = defaultSelection;
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setSize(494, 254);
		// Modal, so the caller's setVisible(true) blocks until a button hides the dialog and
		// openMode can be read.
		this.setModal(true);
		this.setMaximumSize(new Dimension(650, 263));
		this.setMinimumSize(new Dimension(650, 263));
		// Resizing is disabled, and the minimum and maximum sizes are both 650 by 263.
		this.setResizable(false);
		this.setTitle(Resources.global.getString("FORM_OPEN_PROMPT_TITLE"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(15, 13, 454, 18));
			jLabel.setText(Resources.global.getString("FORM_OPEN_PROMPT_DESC"));
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(15, 33, 454, 18));
			jLabel1.setText(Resources.global.getString("FORM_OPEN_PROMPT_DESC2"));
			jContentPane = new JPanel();
			// With a null layout, every child is placed by its own setBounds, or setLocation and
			// setSize, values.
			jContentPane.setLayout(null);
			jContentPane.add(jLabel, null);
			jContentPane.add(jLabel1, null);
			jContentPane.add(getJPanelOpen(), null);
			jContentPane.add(getJButtonOK(), null);
			jContentPane.add(getJButtonCancel(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanelOpen
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelOpen()
	{
		if (jPanelOpen == null)
		{
			jPanelOpen = new JPanel();
			jPanelOpen.setLayout(null);
			jPanelOpen.setBounds(new Rectangle(15, 61, 456, 107));
			jPanelOpen.setBorder(BorderFactory.createLineBorder(new Color(51, 51, 51)));
			jPanelOpen.add(getJRadioButtonFromComputer(), null);
			jPanelOpen.add(getJRadioButtonFromServer(), null);
			
			// Grouping the two buttons makes the choices mutually exclusive.
			ButtonGroup group = new ButtonGroup();
		    group.add(jRadioButtonFromComputer);
		    group.add(jRadioButtonFromServer);
		    
		    // Mark the default choice as the more recent one and preselect it
		    String text = "";
		    // Example: defaultSelection 2 appends the "more recent" text to the server label and
		    // selects it, while 0 leaves both buttons unselected.
		    switch (this.openMode) {
		    case 1:
		    	text = jRadioButtonFromComputer.getText();
		    	text += " " + Resources.global.getString("FORM_OPEN_PROMPT_MORE_RECENT");
		    	this.jRadioButtonFromComputer.setText(text);
		    	group.setSelected(jRadioButtonFromComputer.getModel(), true);
		    	break;
		    case 2:
		    	text = jRadioButtonFromServer.getText();
		    	text += " " + Resources.global.getString("FORM_OPEN_PROMPT_MORE_RECENT");
		    	this.jRadioButtonFromServer.setText(text);
		    	group.setSelected(jRadioButtonFromServer.getModel(), true);
		    	break;
		    default:
		    	break;
			}
		}
		return jPanelOpen;
	}

	/**
	 * This method initializes jRadioButtonMostRecent
	 * 
	 * @return javax.swing.JRadioButton
	 */
	@SuppressWarnings("unused")
	private JRadioButton getJRadioButtonMostRecent()
	{
		if (jRadioButtonMostRecent == null)
		{
			jRadioButtonMostRecent = new JRadioButton();
			jRadioButtonMostRecent.setBounds(new Rectangle(13, 29, 201, 21));
			jRadioButtonMostRecent.setText(Resources.global.getString("FORM_OPEN_PROMPT_OPEN_MOST_RECENT"));
		}
		return jRadioButtonMostRecent;
	}

	/**
	 * This method initializes jRadioButtonFromComputer
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonFromComputer()
	{
		if (jRadioButtonFromComputer == null)
		{
			jRadioButtonFromComputer = new JRadioButton();
			// The computer and server buttons sit at y 29 and 54 inside the bordered panel, which
			// itself starts at y 61 in the dialog.
			jRadioButtonFromComputer.setBounds(new Rectangle(13, 29, 400, 21));
			jRadioButtonFromComputer.setText(Resources.global.getString("FORM_OPEN_PROMPT_OPEN_COMPUTER"));
		}
		return jRadioButtonFromComputer;
	}

	/**
	 * This method initializes jRadioButtonFromServer
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButtonFromServer()
	{
		if (jRadioButtonFromServer == null)
		{
			jRadioButtonFromServer = new JRadioButton();
			jRadioButtonFromServer.setBounds(new Rectangle(13, 54, 400, 21));
			jRadioButtonFromServer.setText(Resources.global.getString("FORM_OPEN_PROMPT_OPEN_FROM_SERVER"));
		}
		return jRadioButtonFromServer;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK()
	{
		if (jButtonOK == null)
		{
			jButtonOK = new JButton();
			jButtonOK.setLocation(new Point(149, 182));
			jButtonOK.setText(Resources.global.getString("IDOK"));
			jButtonOK.setSize(new Dimension(90, 26));
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(253, 182, 90, 26));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == this.jButtonOK)
		{
			// Any state other than computer selected, including neither button selected, yields 2.
			if (jRadioButtonFromComputer.isSelected())
			{
				openMode = 1;
			} else
			{
				openMode = 2;
			}
			// Hiding returns control to the caller's blocked setVisible(true) call; the dialog is
			// not disposed here.
			this.setVisible(false);
		} else if (e.getSource() == this.jButtonCancel)
		{
			// Cancel reports -1, a value distinct from both choices.
			openMode = -1;
			this.setVisible(false);
		}
	}

}
