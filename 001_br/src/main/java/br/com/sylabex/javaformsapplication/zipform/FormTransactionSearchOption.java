/*
 * Modal dialog that narrows a list of local transaction file names to those whose header matches a
 * typed text. The caller passes the file names, which are read relative to
 * MainPanel._strLocalPath. Pressing the start button lowercases the text field, and startSearch
 * loads each file's header and compares that text with one field chosen by the radio buttons: the
 * property address, the buyer names, the seller names or both. The names of the matching files
 * replace the contents of the results list, and Cancel only hides the dialog.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsXmlDocument;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Dialog for searching transaction files in the local machine.
 */
public class FormTransactionSearchOption extends JDialog implements
		ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JPanel jPanel = null;
	private JRadioButton jRadioButtonAddress = null;
	private JRadioButton jRadioButtonBuyer = null;
	private JRadioButton jRadioButtonSeller = null;
	private JRadioButton jRadioButtonBuyerSeller = null;
	private JLabel jLabel = null;
	private JTextField jTextFieldSearch = null;
	private JButton jButtonStartSearch = null;
	private JButton jButtonCancel = null;
	/**
	 * Bare file names, joined to MainPanel._strLocalPath when searched; set by the constructor and
	 * read only by startSearch, which needs them to be non-null.
	 */
	String[] localFiles = null;
	private MainPanel _mainPanel;
	private JScrollPane jScrollPane = null;
	private JList jListFiles = null;
	private JLabel jLabel1 = null;

	/**
	 * Creates the search dialog for the given local files
	 */
	public FormTransactionSearchOption(Frame owner, MainPanel mainPanel, String[] files) {
		super(owner);
		// initialize only builds the widgets and never reads _mainPanel or localFiles, so
		// assigning those two afterwards is enough; they are first used when a search starts.
		initialize();
		_mainPanel = mainPanel;
		localFiles = files;
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// The minimum and maximum sizes plus setResizable(false) hold the window at 520x488, the
		// height the absolutely placed buttons at y=423 (height 26) need to stay visible.
		this.setSize(520, 488);
		this.setMaximumSize(new Dimension(520, 488));
		// Being modal, making the dialog visible blocks the caller until Cancel hides it.
		this.setModal(true);
		this.setMinimumSize(new Dimension(520, 488));
		this.setPreferredSize(new Dimension(520, 276));
		this.setResizable(false);
		this.setTitle(Resources.global.getString("SEARCH_OPTIONS"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(16, 206, 72, 16));
			jLabel1.setText(Resources.global.getString("FILE_FOUND"));
			jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(16, 154, 65, 16));
			jLabel.setText(Resources.global.getString("TRY_FIND"));
			jContentPane = new JPanel();
			// With a null layout every child is placed by its own bounds, so moving or resizing
			// one means editing its rectangle and checking it against its neighbours.
			jContentPane.setLayout(null);
			jContentPane.setSize(new Dimension(353, 301));
			jContentPane.add(getJPanel(), null);
			jContentPane.add(jLabel, null);
			jContentPane.add(getJTextField(), null);
			jContentPane.add(getJButton(), null);
			jContentPane.add(getJButton1(), null);
			jContentPane.add(getJScrollPane(), null);
			jContentPane.add(jLabel1, null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setLayout(null);
			jPanel.setBounds(new Rectangle(14, 24, 481, 128));
			jPanel
					.setBorder(BorderFactory
							.createTitledBorder(
									null,
									Resources.global.getString("SEARCH_BY"),
									TitledBorder.DEFAULT_JUSTIFICATION,
									TitledBorder.DEFAULT_POSITION,new Font(
											"Dialog", Font.BOLD, 12),
									new Color(51, 51, 51)));
			jPanel.add(getJRadioButton(), null);
			jPanel.add(getJRadioButton1(), null);
			jPanel.add(getJRadioButton2(), null);
			jPanel.add(getJRadioButton3(), null);
			// The group makes the four choices exclusive, and the address option is preselected,
			// so startSearch always finds exactly one selected branch.
			ButtonGroup group = new ButtonGroup();
			group.add(getJRadioButton());
			group.add(getJRadioButton1());
			group.add(getJRadioButton2());
			group.add(getJRadioButton3());
			group.setSelected(getJRadioButton().getModel(), true);
		}
		return jPanel;
	}

	/**
	 * This method initializes jRadioButtonAddress
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton() {
		if (jRadioButtonAddress == null) {
			jRadioButtonAddress = new JRadioButton();
			jRadioButtonAddress.setBounds(new Rectangle(11, 24, 128, 21));
			jRadioButtonAddress.setText(Resources.global.getString("PROPERTY_ADDRESS"));
		}
		return jRadioButtonAddress;
	}

	/**
	 * This method initializes jRadioButtonBuyer
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton1() {
		if (jRadioButtonBuyer == null) {
			jRadioButtonBuyer = new JRadioButton();
			jRadioButtonBuyer.setBounds(new Rectangle(11, 48, 112, 21));
			jRadioButtonBuyer.setText(Resources.global.getString("BUYER_NAME"));
		}
		return jRadioButtonBuyer;
	}

	/**
	 * This method initializes jRadioButtonSeller
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton2() {
		if (jRadioButtonSeller == null) {
			jRadioButtonSeller = new JRadioButton();
			jRadioButtonSeller.setBounds(new Rectangle(11, 74, 106, 21));
			jRadioButtonSeller.setText(Resources.global.getString("SELLER_NAME"));
		}
		return jRadioButtonSeller;
	}

	/**
	 * This method initializes jRadioButtonBuyerSeller
	 * 
	 * @return javax.swing.JRadioButton
	 */
	private JRadioButton getJRadioButton3() {
		if (jRadioButtonBuyerSeller == null) {
			jRadioButtonBuyerSeller = new JRadioButton();
			jRadioButtonBuyerSeller.setBounds(new Rectangle(11, 101, 179, 21));
			jRadioButtonBuyerSeller.setText(Resources.global.getString("BOTH_BUYER_SELLER_NAMES"));
		}
		return jRadioButtonBuyerSeller;
	}

	/**
	 * This method initializes jTextFieldSearch
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextFieldSearch == null) {
			jTextFieldSearch = new JTextField();
			jTextFieldSearch.setBounds(new Rectangle(16, 176, 480, 20));
		}
		return jTextFieldSearch;
	}

	/**
	 * This method initializes jButtonStartSearch
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButtonStartSearch == null) {
			jButtonStartSearch = new JButton();
			// Location plus size give the same bounds as a rectangle (119, 423, 118, 26); the
			// button ends at x=237, 4 pixels before Cancel at x=241.
			jButtonStartSearch.setLocation(new Point(119, 423));
			jButtonStartSearch.setText(Resources.global.getString("IDSTART_SEARCH"));
			jButtonStartSearch.setSize(new Dimension(118, 26));
			jButtonStartSearch.addActionListener(this);
		}
		return jButtonStartSearch;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setBounds(new Rectangle(241, 423, 118, 26));
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(16, 225, 479, 185));
			jScrollPane.setPreferredSize(new Dimension(479, 185));
			jScrollPane.setViewportView(getJList());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jListFiles
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJList() {
		if (jListFiles == null) {
			jListFiles = new JList();
		}
		return jListFiles;
	}

	/**
	 * Joins the non-null, non-empty parts with single spaces, so missing middle names leave no
	 * doubled spaces; for example ("Ana", null, "", "Silva") gives "Ana Silva", and all-empty
	 * input gives "".
	 */
	private static String joinNames(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (p != null && p.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(p);
			}
		}
		return sb.toString();
	}

	/**
	 * Expects text already lowercased, as actionPerformed supplies it; each header field is
	 * lowercased before contains, making the match case-insensitive. Empty text matches every
	 * file, since any string contains "". Results keep the order of localFiles.
	 */
	private void startSearch(String text) {
		ClsXmlDocument doc = new ClsXmlDocument(_mainPanel);
		ArrayList<String> fileSearch = new ArrayList<String>();
		// One ClsXmlDocument is reused, with loadHeader called for each file before its oHeader is
		// read.
		for (String s : localFiles) {
			// Open the xml document
			doc.loadHeader(new File(MainPanel._strLocalPath + File.separator
					+ s));

			// Get the full names
			String fullNameBuyers = joinNames(doc.oHeader.Buyer1._strFirstName,
					doc.oHeader.Buyer1._strMiddleName,
					doc.oHeader.Buyer1._strLastName,
					doc.oHeader.Buyer2._strFirstName,
					doc.oHeader.Buyer2._strMiddleName,
					doc.oHeader.Buyer2._strLastName);

			// Both name strings are built for every file, whichever option is selected, so the
			// buyer and seller objects in the header must be present.
			String fullNameSellers = joinNames(doc.oHeader.Seller1._strFirstName,
					doc.oHeader.Seller1._strMiddleName,
					doc.oHeader.Seller1._strLastName,
					doc.oHeader.Seller2._strFirstName,
					doc.oHeader.Seller2._strMiddleName,
					doc.oHeader.Seller2._strLastName);

			if (jRadioButtonAddress.isSelected()) {
				// Unlike the names, the address is read straight from the header without passing
				// through joinNames, so the header must supply a non-null address for this branch.
				String address = doc.oHeader.Address._strAddress;
				if (address.toLowerCase().contains(text)) {
					fileSearch.add(s);
				}
			} else if (jRadioButtonBuyer.isSelected()) {
				if (fullNameBuyers.toLowerCase().contains(text)) {
					fileSearch.add(s);
				}
			} else if (jRadioButtonSeller.isSelected()) {
				if (fullNameSellers.toLowerCase().contains(text)) {
					fileSearch.add(s);
				}
			} else if (jRadioButtonBuyerSeller.isSelected()) {
				// The two strings are joined without a separator: "Ana Silva" and "Joao Lima" give
				// "Ana SilvaJoao Lima", so a text such as "silvajoao" spanning the boundary also
				// matches.
				String fullBuyersAndSellers = fullNameBuyers + fullNameSellers;
				if (fullBuyersAndSellers.toLowerCase().contains(text)) {
					fileSearch.add(s);
				}
			}
		}
		/* Update the jList object */
		jListFiles.setModel(new DefaultComboBoxModel(fileSearch.toArray()));
	}

	/**
	 * The text is lowercased here because startSearch lowercases only the header side; Cancel
	 * hides without disposing, so the dialog keeps its last results if shown again.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Find what kind of component was pressed ---------------------------
		if (e.getSource() == jButtonStartSearch) {
			// Start search ---------
			startSearch(jTextFieldSearch.getText().toLowerCase());
		} else if (e.getSource() == jButtonCancel) {
			// Close the dialog -------------
			setVisible(false);
		}
	}
}
