/*
 * Shows a modal dialog in which the user picks one form, either from a tab that lists transaction
 * forms or from a tab where a combo box chooses a library and the forms of that library are listed
 * below it. The constructor fills the transaction list once. It then selects the starting library,
 * which makes the combo's action listener fill the library list, and each later combo change
 * refills and re-sorts that list. getSelectedForm shows the dialog and blocks until OK, Cancel or
 * a double-click hides it, then reads the selected row from whichever tab is active. The widgets
 * are built lazily by getter methods, all reached from initialize through getJMainPanel.
 */
package br.com.sylabex.components.i32.sticker;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsAlphaFormItem;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsFormDetail;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibraryDetail;
import br.com.sylabex.ui.PlasticTabbedPaneUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class FormLinkSelection extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jMainPanel = null;
	private JLabel jInstructionLabel = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jTransactionPanel = null;
	private JPanel jAllLibrariesPanel = null;
	private JPanel jButtonPanel = null;
	private JButton jOkButton = null;
	private JButton jCancelButton = null;
	private JScrollPane jTransScrollPane = null;
	private JList jTransFormList = null;
	private JComboBox jLibraryComboBox = null;
	private JLabel jLibraryLabel = null;
	private JScrollPane jLibraryScrollPane = null;
	private JList jLibraryFormList = null;
	private JPanel jLibraryPanel = null;
	
	/**
	 * Set by the button and double-click handlers; getSelectedForm reads it once the modal dialog
	 * returns.
	 */
	private enum DialogResult { OK, CANCEL };
	private DialogResult dialogResult;

	/**
	 * This is the default constructor
	 */
	public FormLinkSelection() {
		super();
		// Builds the whole component tree, so the list, combo and scroll pane fields are non-null
		// once construction finishes.
		initialize();
	}
	
	/**
	 * transForms fill the first tab in the order given, libraries fill the combo, and selected
	 * goes to setSelectedIndex, which throws IllegalArgumentException for an index outside -1 to
	 * libraries.size() - 1.
	 */
	public FormLinkSelection(
			List<ClsFormDetail> transForms, 
			List<ClsLibraryDetail> libraries, 
			int selected) {
		this();
		
		// Set up the transaction forms tab
		this.setFormList(this.jTransFormList, transForms, false, false);
		
		// Set up the library tab
			
		DefaultComboBoxModel model =
			new DefaultComboBoxModel(libraries.toArray());
		this.jLibraryComboBox.setModel(model);
		// JComboBox.setSelectedIndex always fires an action event, so libraryComboActionPerformed
		// runs here and fills the library tab; without this call that list would stay empty until
		// the user picks a library.
		this.jLibraryComboBox.setSelectedIndex(selected);
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
        this.setSize(new Dimension(600, 360));
        this.setTitle("Form Selection");
        this.setContentPane(getJMainPanel());
        // Modal, so the setVisible(true) call in getSelectedForm does not return until a handler
        // hides the dialog.
        this.setModal(true);
	}

	/**
	 * Sets the forms list for either the library or the transaction
	 * panel
	 */
	private void setFormList(
			JList list, 
			List<ClsFormDetail> forms, 
			boolean allLibsSelected,
			boolean sort) {
		// Only forms whose _isVisible flag is set become list items; each one is wrapped in a
		// ClsAlphaFormItem that carries the all-libraries flag passed in.
		ArrayList<ClsAlphaFormItem> alphas = new ArrayList<ClsAlphaFormItem>();
		
		for (ClsFormDetail form : forms) {
			if (form._isVisible) {
				ClsAlphaFormItem alpha = new ClsAlphaFormItem(form);
				alpha.setAllLibrariesMode(allLibsSelected);
				alpha.setDisplayMode(1);
				alphas.add(alpha);
			}
		}
		
		// toArray fills the presized array; an empty or fully hidden input gives an empty list,
		// not null.
		ClsAlphaFormItem[] alphaArray = new ClsAlphaFormItem[alphas.size()];
		alphaArray = alphas.toArray(alphaArray);
		
		if (sort) {
			// Arrays.sort needs the items to be Comparable and uses their natural ordering; the
			// library tab sorts, the transaction tab keeps the caller's order.
			Arrays.sort(alphaArray);
		}
		
		// setListData installs a new model, and JList clears its selection on a model change, so a
		// selection made before a library switch is dropped.
		list.setListData(alphaArray);
	}
	
	/**
	 * ActionPerformed event for the library combo change
	 * 
	 * @param e
	 */
	private void libraryComboActionPerformed(ActionEvent e) {
		// Runs from the combo's action listener, which includes the event fired by the
		// constructor's setSelectedIndex.
		ClsLibraryDetail lib = 
			(ClsLibraryDetail) this.jLibraryComboBox.getSelectedItem();
		// The all-libraries mode is chosen by a prefix match on the entry's display text against
		// the localized caption, so an entry whose text only begins with that caption also counts.
		String allLibName = 
			Resources.global.getString("ALL_LIBRARIES");
		setFormList(
				this.jLibraryFormList, 
				lib._forms, 
				lib.toString().startsWith(allLibName),
				true);
		
		// Reset the scroll bar position
		this.jLibraryScrollPane.getVerticalScrollBar().setValue(0);
	}

	/**
	 * Shows the dialog and returns the form the user selected
	 * 
	 * @return the selected form, or null if the dialog was cancelled
	 */
	public ClsFormDetail getSelectedForm(Component parent) {
		// Reset to CANCEL first so that closing the window from its title bar, which runs no
		// handler here, still returns null, and so a reused dialog does not keep an earlier OK.
		this.dialogResult = DialogResult.CANCEL;
        this.setLocationRelativeTo(parent);
        // Blocks here because the dialog is modal; control comes back once a button or
        // double-click handler calls setVisible(false).
        this.setVisible(true);
	
        if (this.dialogResult == DialogResult.OK) {
        	
        	// Figure out which list to get the form from
        	JList list = null;
        	// Index 0 is the transaction tab and index 1 the library tab, following the addTab
        	// order in getJTabbedPane.
        	if (jTabbedPane.getSelectedIndex() == 0) {
        		list = jTransFormList;
        	} else if (jTabbedPane.getSelectedIndex() == 1) {
        		list = jLibraryFormList;
        	}
        	
        	ClsAlphaFormItem alpha = (ClsAlphaFormItem) list.getSelectedValue();
        	// Pressing OK with no row selected returns null, the same as a cancel.
        	return alpha == null ? null : alpha.getFormDetail();
        }
        
        return null;
	}
	
	/**
	 * This method initializes jMainPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJMainPanel() {
		if (jMainPanel == null) {
			// gridBagConstraints2 leaves gridx and gridy RELATIVE, so the label, which is added
			// first, lands in the top cell.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.insets = new Insets(10, 0, 10, 0);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			// The button panel gets gridx 0 with gridy RELATIVE, which places it below the last
			// component in column 0, the tabbed pane.
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			// The tabbed pane takes row 1 and, as the only component with weights, absorbs all
			// extra space when the dialog is resized.
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.weighty = 1.0D;
			gridBagConstraints.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints.gridx = 0;
			jInstructionLabel = new JLabel();
			jInstructionLabel.setText(
					Resources.global.getString("SELECT_LINK_FORM"));
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new GridBagLayout());
			jMainPanel.add(jInstructionLabel, gridBagConstraints2);
			jMainPanel.add(getJTabbedPane(), gridBagConstraints);
			jMainPanel.add(getJButtonPanel(), gridBagConstraints1);
		}
		return jMainPanel;
	}
	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setUI(new PlasticTabbedPaneUI());
			// The order of these two addTab calls fixes the tab indices that getSelectedForm
			// tests.
			jTabbedPane.addTab(Resources.global.getString("MY_TRANSACTION_FORMS"), null, getJTransactionPanel(), null);
			jTabbedPane.addTab(Resources.global.getString("ALL_LIBRARIES"), null, getJAllLibrariesPanel(), null);
		}
		return jTabbedPane;
	}
	/**
	 * This method initializes jTransactionPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJTransactionPanel() {
		if (jTransactionPanel == null) {
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.weighty = 1.0;
			gridBagConstraints3.gridx = 0;
			jTransactionPanel = new JPanel();
			jTransactionPanel.setLayout(new GridBagLayout());
			// The scroll pane is the panel's only cell and fills it in both directions.
			jTransactionPanel.add(getJTransScrollPane(), gridBagConstraints3);
		}
		return jTransactionPanel;
	}
	/**
	 * This method initializes jTransScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJTransScrollPane() {
		if (jTransScrollPane == null) {
			jTransScrollPane = new JScrollPane();
			jTransScrollPane.setViewportView(getJTransFormList());
		}
		return jTransScrollPane;
	}
	
	/**
	 * This method initializes jTransFormList	
	 * 	
	 * @return javax.swing.JList	
	 */
	@SuppressWarnings("unchecked")
	private JList getJTransFormList() {
		if (jTransFormList == null) {
			jTransFormList = new JList();
			jTransFormList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// A double-click acts like OK: it records OK and hides the dialog, which releases the
			// blocked getSelectedForm. The row under the pointer is already selected by the first
			// press of the pair.
			jTransFormList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						dialogResult = DialogResult.OK;
						setVisible(false);
					}
				}
			});
		}
		return jTransFormList;
	}

	
	/**
	 * This method initializes jAllLibrariesPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJAllLibrariesPanel() {
		if (jAllLibrariesPanel == null) {
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new Insets(10, 0, 10, 0);
			gridBagConstraints8.gridy = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.BOTH;
			gridBagConstraints5.gridy = 2;
			gridBagConstraints5.weightx = 1.0;
			gridBagConstraints5.weighty = 1.0;
			gridBagConstraints5.gridx = 0;
			// The label is created here, before getJLibraryPanel runs below, because that method
			// adds this field to its panel.
			jLibraryLabel = new JLabel();
			jLibraryLabel.setText(
					Resources.global.getString(
							"FORM_USER_PROPERTIES_TAB_LIBRARIES") + ":");
			jAllLibrariesPanel = new JPanel();
			jAllLibrariesPanel.setLayout(new GridBagLayout());
			// The form list sits at row 2 and takes all extra space; the library chooser is added
			// after it but placed at row 0.
			jAllLibrariesPanel.add(getJLibraryScrollPane(), gridBagConstraints5);
			jAllLibrariesPanel.add(getJLibraryPanel(), gridBagConstraints8);
		}
		return jAllLibrariesPanel;
	}

	/**
	 * This method initializes jLibraryPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJLibraryPanel() {
		if (jLibraryPanel == null) {
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			// ipadx widens the label by 10 pixels, which keeps its text apart from the combo box.
			gridBagConstraints7.ipadx = 10;
			jLibraryPanel = new JPanel();
			jLibraryPanel.setLayout(new GridBagLayout());
			jLibraryPanel.add(jLibraryLabel, gridBagConstraints7);
			jLibraryPanel.add(getJLibraryComboBox(), gridBagConstraints9);
		}
		return jLibraryPanel;
	}

	/**
	 * This method initializes jLibraryComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings("unchecked")
	private JComboBox getJLibraryComboBox() {
		if (jLibraryComboBox == null) {
			jLibraryComboBox = new JComboBox();
			// Each selection change, and each setSelectedIndex call, refills and re-sorts the
			// library form list.
			jLibraryComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					libraryComboActionPerformed(e);
				}
			});
		}
		return jLibraryComboBox;
	}

	/**
	 * This method initializes jLibraryScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJLibraryScrollPane() {
		if (jLibraryScrollPane == null) {
			jLibraryScrollPane = new JScrollPane();
			jLibraryScrollPane.setViewportView(getJLibraryFormList());
		}
		return jLibraryScrollPane;
	}

	/**
	 * This method initializes jLibraryFormList	
	 * 	
	 * @return javax.swing.JList	
	 */
	@SuppressWarnings("unchecked")
	private JList getJLibraryFormList() {
		if (jLibraryFormList == null) {
			jLibraryFormList = new JList();
			jLibraryFormList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Same double-click behaviour as the transaction list, so either tab can confirm a
			// choice without the OK button.
			jLibraryFormList.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						dialogResult = DialogResult.OK;
						setVisible(false);
					}
				}
			});
		}
		return jLibraryFormList;
	}

	/**
	 * This method initializes jButtonPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJButtonPanel() {
		if (jButtonPanel == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			// The 10-pixel right inset on OK and the 10-pixel left inset on Cancel leave a
			// 20-pixel gap between the buttons.
			gridBagConstraints11.insets = new Insets(0, 10, 0, 0);
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 0, 0, 10);
			jButtonPanel = new JPanel();
			jButtonPanel.setLayout(new GridBagLayout());
			jButtonPanel.add(getJOkButton(), gridBagConstraints10);
			jButtonPanel.add(getJCancelButton(), gridBagConstraints11);
		}
		return jButtonPanel;
	}

	/**
	 * This method initializes jOkButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJOkButton() {
		if (jOkButton == null) {
			jOkButton = new JButton();
			jOkButton.setText(Resources.global.getString("IDOK"));
			jOkButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only records OK and hides the dialog; getSelectedForm, once setVisible
					// returns, reads which tab and row are selected.
					dialogResult = DialogResult.OK;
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
	private JButton getJCancelButton() {
		if (jCancelButton == null) {
			jCancelButton = new JButton();
			jCancelButton.setText(Resources.global.getString("IDCANCEL"));
			jCancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Makes getSelectedForm return null whatever row is selected in either list.
					dialogResult = DialogResult.CANCEL;
					setVisible(false);
				}
			});
		}
		return jCancelButton;
	}
	
	/**
	 * Runs the dialog on the event dispatch thread with sample data: ten transaction forms and
	 * three libraries of eight forms each, with library index 1 preselected. It then prints the
	 * chosen form, or null on cancel.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				
				ArrayList<ClsFormDetail> tForms = 
					new ArrayList<ClsFormDetail>();
				for (int j = 0; j < 10; j++) {
					ClsFormDetail tForm = 
						new ClsFormDetail(null);
					tForm._strNumber = String.valueOf(j);
					tForm._strName = "Transaction Form " + j;
					tForms.add(tForm);
				}
				
				
				ArrayList<ClsLibraryDetail> libs = 
					new ArrayList<ClsLibraryDetail>();
				for (int libIndex = 0; libIndex < 3; libIndex++) {
					ClsLibraryDetail lib = new ClsLibraryDetail();
					lib._strName = "LIB " + libIndex;
					lib._strDescription = "Library " + libIndex;
					
					ArrayList<ClsFormDetail> forms = 
						new ArrayList<ClsFormDetail>();
					for (int i = 0; i < 8; i++) {
						ClsFormDetail form = new ClsFormDetail(null);
						form._strNumber = String.valueOf(i);
						form._strName = 
							"Form" + i + " - Library " + libIndex;
						
						forms.add(form);
					}
					
					lib._forms = forms;
					libs.add(lib);
				}
				FormLinkSelection dialog = 
					new FormLinkSelection(tForms, libs, 1);
				ClsFormDetail selected = dialog.getSelectedForm(null);
				System.out.println(selected);
				// The hidden dialog is never disposed, so it stays displayable and AWT would keep
				// the JVM alive; exit ends the process explicitly.
				System.exit(0);
			}
		});
		
	}
	
}
