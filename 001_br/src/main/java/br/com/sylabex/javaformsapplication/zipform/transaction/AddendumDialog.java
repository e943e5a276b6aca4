/*
 * Shows a modal picker where the user chooses a library from a combo box and then one addendum
 * form from a sorted list. Choosing a library fires the combo listener, which wraps that library's
 * addenda as alpha-mode ClsAlphaFormItem entries, sorts them and loads the list.
 * getSelectedAddendum shows the dialog and blocks until OK, Cancel, a double-click or the window
 * close hides it. The buttons and the double-click write dialogResult, which is read afterwards to
 * decide what to return. The panels and controls are built lazily by the getJ methods, all reached
 * through getJMainPanel from initialize.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class AddendumDialog extends JDialog
{
	private static final long serialVersionUID = 1L;
	private JPanel jMainPanel = null;
	private JComboBox	jLibraryComboBox=null;
	private JScrollPane jListScrollPane = null;
	private JList jFormList = null;
	private JButton jOkButton = null;
	private JButton jCancelButton = null;
	private JPanel jButtonPanel = null;
	private JLabel jInstructLabel=null;
	private JPanel jLibraryPanel=null;
	private JLabel jLibraryLabel=null;
	/**
	 * Written by the OK and Cancel buttons and the list double-click, and read after the modal
	 * dialog returns; reset to CANCEL before each showing so that closing the window counts as a
	 * cancel.
	 */
	private DialogResult dialogResult;
	
	private enum DialogResult{OK, CANCEL};
	
	/**
	 * This is the default constructor
	 */
	public AddendumDialog() 
	{
		super();
		initialize();
	}

	public AddendumDialog(List<ClsLibraryDetail> libraries, int selected) 
	{
		// Builds every component first: jLibraryComboBox is null until initialize has run, so this
		// call must come before the model is set.
		this();
		DefaultComboBoxModel comboModel=new DefaultComboBoxModel(libraries.toArray());
		jLibraryComboBox.setModel(comboModel);
		// Setting the index fires the combo's action listener even when the model already selected
		// that item, and the listener fills the form list from that library; selected must be a
		// valid index into libraries or JComboBox throws IllegalArgumentException.
		jLibraryComboBox.setSelectedIndex(selected);
	}

	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
		setSize(new Dimension(500, 295));
		setTitle(Resources.global.getString("SELECT_ADDENDUM_TITLE"));
		// Modal, so setVisible(true) in getSelectedAddendum blocks until one of the handlers hides
		// the dialog.
		setModal(true);
		setContentPane(getJMainPanel());
	}

	private void setAddendumList(List<ClsFormDetail> adds, boolean allLibsSelected)
	{
		// Each form is wrapped so the list shows name then number; for example a form named
		// "Addendum 3 - 0" with number "3" displays as "Addendum 3 - 0 - 3".
		ClsAlphaFormItem[] alphas=new ClsAlphaFormItem[adds.size()];
		int i=0;

		for(ClsFormDetail form: adds)
		{
			ClsAlphaFormItem alpha=new ClsAlphaFormItem(form);
			// The all-libraries flag is static in ClsAlphaFormItem, so this sets it for every
			// item, including items already shown.
			alpha.setAllLibrariesMode(allLibsSelected);
			alpha.setDisplayMode(ClsAlphaFormItem.MODE_ALPHA); //adds are displayed alpha
			alphas[i++]=alpha;
		}
		
		//set list data
		Arrays.sort(alphas);
		jFormList.setListData(alphas);
	}
	
	private void libraryComboActionPerformed(java.awt.event.ActionEvent e) 
	{
		//populate list box of items
		ClsLibraryDetail lib=(ClsLibraryDetail) jLibraryComboBox.getSelectedItem();
		String allLibName=Resources.global.getString("ALL_LIBRARIES");
		// The selection counts as the all-libraries entry when its display text begins with the
		// localized ALL_LIBRARIES string; each item then also shows its library name.
		setAddendumList(lib.getAddendumList(), lib.toString().startsWith(allLibName));
	}

	/**
	 * Returns the chosen form, or null on Cancel, on window close, or on OK with nothing selected;
	 * a null parent centres the dialog on the screen.
	 */
	public ClsFormDetail getSelectedAddendum(Component parent)
	{
		// Reset before showing, because closing the window by its frame runs no handler and must
		// read as a cancel.
		dialogResult=DialogResult.CANCEL;
		setLocationRelativeTo(parent);
		setVisible(true);
		
		if(dialogResult==DialogResult.OK)
		{
			ClsAlphaFormItem alpha=(ClsAlphaFormItem) jFormList.getSelectedValue();
			return alpha==null? null: alpha.getFormDetail();
		}
		else
		{
			return null;
		}
	}

	/**
	 * This method initializes jMainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJMainPanel() 
	{
		if (jMainPanel == null) 
		{
			// Rows from top to bottom are instruction label (0), library panel (1), form list (2)
			// and buttons (3); only the list has weights and fill, so it alone grows when the
			// dialog is resized.
			GridBagConstraints libraryPanelConstraints = new GridBagConstraints();
			libraryPanelConstraints.gridx = 0;
			libraryPanelConstraints.insets = new Insets(10, 0, 10, 0);
			libraryPanelConstraints.gridy = 1;
			GridBagConstraints instructConstraints = new GridBagConstraints();
			instructConstraints.gridx = 0;
			instructConstraints.insets = new Insets(5, 0, 5, 0);
			instructConstraints.gridy = 0;
			jInstructLabel = new JLabel();
			jInstructLabel.setText(Resources.global.getString("SELECT_ADDENDUM"));
			GridBagConstraints buttonPanelConstraints = new GridBagConstraints();
			buttonPanelConstraints.gridx = 0;
			buttonPanelConstraints.insets = new Insets(10, 0, 10, 0);
			buttonPanelConstraints.gridy = 3;
			GridBagConstraints listConstraints = new GridBagConstraints();
			listConstraints.fill = GridBagConstraints.BOTH;
			listConstraints.gridy = 2;
			listConstraints.weightx = 1.0;
			listConstraints.weighty = 1.0;
			listConstraints.insets = new Insets(0, 10, 0, 10);
			listConstraints.gridx = 0;
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new GridBagLayout());
			jMainPanel.add(getJListScrollPane(), listConstraints);
			jMainPanel.add(getJButtonPanel(), buttonPanelConstraints);
			jMainPanel.add(jInstructLabel, instructConstraints);
			jMainPanel.add(getJLibraryPanel(), libraryPanelConstraints);
		}
		return jMainPanel;
	}

	/**
	 * This method initializes jLibraryPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJLibraryPanel() 
	{
		if (jLibraryPanel == null) 
		{
			GridBagConstraints libraryLabelConstraints = new GridBagConstraints();
			libraryLabelConstraints.ipadx = 10;
			jLibraryLabel = new JLabel();
			jLibraryLabel.setText(Resources.global.getString("FORM_USER_PROPERTIES_TAB_LIBRARIES") + ":");
			GridBagConstraints comboConstraints = new GridBagConstraints();
			comboConstraints.fill = GridBagConstraints.VERTICAL;
			comboConstraints.weightx = 1.0;
			jLibraryPanel = new JPanel();
			jLibraryPanel.setLayout(new GridBagLayout());
			jLibraryPanel.add(jLibraryLabel, libraryLabelConstraints);
			jLibraryPanel.add(getJLibraryComboBox(), comboConstraints);
		}
		return jLibraryPanel;
	}

	/**
	 * This method initializes jLibraryComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJLibraryComboBox() 
	{
		if (jLibraryComboBox == null) 
		{
			jLibraryComboBox = new JComboBox();
			// Runs on each selection, including the one made in the constructor, and rebuilds the
			// form list each time.
			jLibraryComboBox.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					libraryComboActionPerformed(e);
				}
			});
		}
		return jLibraryComboBox;
	}

	/**
	 * This method initializes jListScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJListScrollPane() 
	{
		if (jListScrollPane == null) 
		{
			jListScrollPane = new JScrollPane();
			jListScrollPane.setViewportView(getJFormList());
		}
		return jListScrollPane;
	}

	/**
	 * This method initializes jFormList	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJFormList()
	{
		if (jFormList == null) 
		{
			jFormList = new JList();
			jFormList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
			jFormList.addMouseListener(new java.awt.event.MouseAdapter() 
			{
				public void mouseClicked(java.awt.event.MouseEvent e) 
				{
					// A double-click acts like OK, and getSelectedAddendum then returns whatever
					// item is selected.
					if(e.getClickCount()==2)
					{
						dialogResult=DialogResult.OK;
						// Hiding the modal dialog lets the blocked setVisible(true) in
						// getSelectedAddendum return.
						setVisible(false);
					}
				}
			});
		}
		return jFormList;
	}

	/**
	 * This method initializes jButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJButtonPanel() 
	{
		if (jButtonPanel == null) 
		{
			GridBagConstraints cancelConstraints = new GridBagConstraints();
			// -1 is GridBagConstraints.RELATIVE, so OK and Cancel sit side by side in one row in
			// the order they are added.
			cancelConstraints.gridx = -1;
			cancelConstraints.insets = new Insets(0, 10, 0, 0);
			cancelConstraints.gridy = -1;
			GridBagConstraints okConstraints = new GridBagConstraints();
			okConstraints.gridx = -1;
			okConstraints.insets = new Insets(0, 0, 0, 10);
			okConstraints.gridy = -1;
			jButtonPanel = new JPanel();
			jButtonPanel.setLayout(new GridBagLayout());
			jButtonPanel.add(getJOkButton(), okConstraints);
			jButtonPanel.add(getJCancelButton(), cancelConstraints);
		}
		return jButtonPanel;
	}

	/**
	 * This method initializes jOkButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJOkButton() 
	{
		if (jOkButton == null) 
		{
			jOkButton = new JButton();
			jOkButton.setText(Resources.global.getString("IDOK"));
			jOkButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					dialogResult=DialogResult.OK;
					setVisible(false);
				}
			});
		}
		return jOkButton;
	}

	/**
	 * This method initializes jCancelButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJCancelButton() 
	{
		if (jCancelButton == null) 
		{
			jCancelButton = new JButton();
			jCancelButton.setText(Resources.global.getString("IDCANCEL"));
			jCancelButton.addActionListener(new java.awt.event.ActionListener() 
			{
				public void actionPerformed(java.awt.event.ActionEvent e) 
				{
					dialogResult=DialogResult.CANCEL;
					setVisible(false);
				}
			});
		}
		return jCancelButton;
	}

	/**
	 * Demo run with three libraries of eight addenda each; prints the chosen form, or null, then
	 * exits.
	 */
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					ClsLibraryDetail lib;
					ClsFormDetail form;
					ArrayList<ClsFormDetail> adds;
					ArrayList<ClsLibraryDetail> libs=new ArrayList<ClsLibraryDetail>();
					
					for(int c=0; c<3; c++)
					{
						lib=new ClsLibraryDetail();
						lib._strName="LIB " + c;
						lib._strDescription="Library " + c;
						adds=new ArrayList<ClsFormDetail>();
						
						for(int i=0; i<8; i++)
						{
							form=new ClsFormDetail(null);
							form._strNumber=String.valueOf(i);
							form._strName="Addendum " + i + " - " + c;
							adds.add(form);
						}
						
						lib._addendums=adds;
						libs.add(lib);
					}
					
					// Index 0 preselects the first library, which fills the list with its eight
					// addenda.
					AddendumDialog d=new AddendumDialog(libs, 0);
					ClsFormDetail f=d.getSelectedAddendum(null);
					System.out.println(f);
					System.exit(0);
				}
			});
	}
}  //  @jve:decl-index=0:visual-constraint="10,10"
