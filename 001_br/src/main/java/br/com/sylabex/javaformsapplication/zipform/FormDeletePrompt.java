/*
 * Modal dialog that asks the user to choose one of three delete targets: both, local only, or
 * server only. The constructor lays out a message, three grouped radio buttons with the first
 * preselected, and OK and Cancel buttons. OK stores the matching constant in selectedOption before
 * hiding, and Cancel stores -1. A caller shows the dialog, which blocks until it is hidden, then
 * reads selectedOption, where -1 means cancelled or closed.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class FormDeletePrompt extends JDialog implements ActionListener{
	private static final long serialVersionUID = 7655646640172454519L;
	
	/**
	 * Values stored in selectedOption; -1, used for cancel, lies outside them.
	 */
	public static final int BOTH = 0,FROM_LOCAL = 1,FROM_SERVER = 2;
	
	/**
	 * Starts at -1 and keeps it when the window is closed from its frame, since only the buttons
	 * change it.
	 */
	public int selectedOption;
	private JPanel contentPanel;
	private JComponent messagePanel;
	private JComponent optionsPanel;
	private JRadioButton optionBoth;
	private JRadioButton optionLocal;
	private JRadioButton optionOnline;
	private JPanel buttonsPanel;
	private JButton buttonOk;
	private JButton buttonCancel;

	
	/**
	 * Create the dialog
	 */
	public FormDeletePrompt() {
		initilize();
	}
	
	private void initilize(){
		setSize(400, 200);
		setModal( true );
		setResizable( false );
		setTitle(Resources.global
				.getString("DELETE_PROMPT_TITLE"));
		// Must come before the group setup: the radio buttons are created lazily while the content
		// panel is built, and optionBoth is dereferenced below.
		setContentPane( getContentPanel() );
		
		// The group makes the three choices exclusive; optionBoth starts selected, so OK without
		// any change yields BOTH.
		ButtonGroup group=new ButtonGroup();
		group.add(optionBoth);
		group.add(optionLocal);
		group.add(optionOnline);
		group.setSelected(optionBoth.getModel(), true);
		selectedOption=-1;
		
		// Enter triggers OK.
		getRootPane().setDefaultButton( buttonOk );
	}
	
	private JPanel getContentPanel(){
		if( contentPanel == null ){
			contentPanel = new JPanel();
			contentPanel.setLayout( new BorderLayout() );
			contentPanel.add( getMessagePanel(), BorderLayout.NORTH );
			contentPanel.add( getOptionsPanel(), BorderLayout.CENTER );
			contentPanel.add( getButtonsPanel(), BorderLayout.SOUTH );
		}
		return contentPanel;
	}
	
	private JComponent getMessagePanel(){
		if( messagePanel == null ){
			messagePanel = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			Box box = Box.createVerticalBox();
			JLabel line1 = new JLabel(Resources.global
					.getString("DELETE_PROMPT_DESC"));
			JLabel line2 = new JLabel(Resources.global
					.getString("DELETE_PROMPT_DESC2"));
			box.add( line1 );
			box.add( line2 );
			messagePanel.add( box );
		}
		return messagePanel;
	}
	
	private JComponent getOptionsPanel(){
		if( optionsPanel == null ){
			optionsPanel = new JPanel( new FlowLayout( FlowLayout.LEADING ) );
			Box box = Box.createVerticalBox();
			// Bordered vertical box holding the three radio buttons, each fixed at 250x20 and
			// centered.
			box.setPreferredSize(new Dimension(300,75));
			box.setBorder(BorderFactory.createLineBorder(Color.BLUE));
			box.add( getOptionBoth() );
			box.add( getOptionLocal() );
			box.add( getOptionOnline() );
			
			optionsPanel.add( box );
		}
		return optionsPanel;
	}
	
	private JRadioButton getOptionBoth(){
		if( optionBoth == null ){
			optionBoth = new JRadioButton(Resources.global
					.getString("DELETE_PROMPT_BOTH"));
			optionBoth.setPreferredSize(new Dimension(250,20));
			optionBoth.setMinimumSize(new Dimension(250,20));
			optionBoth.setMaximumSize(new Dimension(250,20));
			optionBoth.setAlignmentX(0.5f);
		}
		return optionBoth;
	}
	
	private JRadioButton getOptionLocal(){
		if( optionLocal == null ){
			optionLocal = new JRadioButton(Resources.global
					.getString("DELETE_PROMPT_COMPUTER"));
			optionLocal.setPreferredSize(new Dimension(250,20));
			optionLocal.setMinimumSize(new Dimension(250,20));
			optionLocal.setMaximumSize(new Dimension(250,20));
			optionLocal.setAlignmentX(0.5f);
			
		}
		return optionLocal;
	}
	
	private JRadioButton getOptionOnline(){
		if( optionOnline == null ){
			optionOnline = new JRadioButton(Resources.global
					.getString("DELETE_PROMPT_SERVER"));
			optionOnline.setPreferredSize(new Dimension(250,20));
			optionOnline.setMinimumSize(new Dimension(250,20));
			optionOnline.setMaximumSize(new Dimension(250,20));
			optionOnline.setAlignmentX(0.5f);
			
		}
		return optionOnline;
	}

	private JPanel getButtonsPanel(){
		if( buttonsPanel == null ){
			buttonsPanel = new JPanel();
			buttonsPanel.add( getButtonOk() );
			buttonsPanel.add( getButtonCancel() );
		}
		return buttonsPanel;
	}
	
	private JButton getButtonOk(){
		if( buttonOk == null ){
			buttonOk = new JButton(Resources.global.getString("IDOK"));
			buttonOk.addActionListener( this );
		}
		return buttonOk;
	}
	
	private JButton getButtonCancel(){
		if( buttonCancel == null ){
			buttonCancel = new JButton(Resources.global.getString("IDCANCEL"));
			buttonCancel.addActionListener( this );
		}
		return buttonCancel;
	}

	public void actionPerformed( ActionEvent e ) {
		// Server is checked first, then local; anything else, including the preselected option,
		// maps to BOTH.
		if( e.getSource() == buttonOk ){
			if(optionOnline.isSelected())
				selectedOption=FormDeletePrompt.FROM_SERVER;
			else if(optionLocal.isSelected())
				selectedOption=FormDeletePrompt.FROM_LOCAL;
			else
				selectedOption=FormDeletePrompt.BOTH;
			setVisible( false );
		}
		else if( e.getSource() == buttonCancel ){
			// Reset to -1 so a value from an earlier OK on the same dialog is not reported after a
			// cancel.
			selectedOption=-1;
			setVisible( false );
		}
	}
}
