/*
 * Runs a modal dialog that lets the user pick an MLS configuration, give credentials, look up a
 * listing by id, and then either hand that listing back to the caller for import or push the open
 * document's data to the server as an update. The constructor builds the connect strip, a two-tab
 * action area and a button row through lazy getters, then fills credentials, listing types and
 * update-tab availability from the selected configuration. The Find and Verify buttons each log in
 * a fresh client on a background thread and run a search. On success they replace the shared
 * propertyInfo, refresh one of the two PropertyInfoPanel views and enable Import or Update. Update
 * reuses the client from the last login. Cancel, Import and closing the window all go through
 * closeConnection, and callers read importChoice and lmap once the dialog is hidden.
 */
package com.pelvaren.javaforms.mlsconnect;

import br.com.sylabex.components.HiPerfInfiniteProgressPanel;
import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.ui.PlasticTabbedPaneUI;
import br.com.sylabex.ui.RibbonTabbedPane;

import com.pelvaren.javaforms.mlsconnect.client.MlsClient;
import com.pelvaren.javaforms.mlsconnect.client.MlsClientException;
import com.pelvaren.javaforms.mlsconnect.client.MlsClientFactory;
import com.pelvaren.javaforms.mlsconnect.data.MlsUpdateXmlBuilder;
import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Handles its own buttons through actionPerformed, which tells them apart by comparing the event
 * source with the button fields, so those fields must hold the same instances the getters
 * registered.
 */
public class FormMlsConnect extends JDialog implements ActionListener {
	private static final String UPDATE_LISTING_ID_KEY = "listing_id";
	/**
	 * Datum index passed to getDatumValue to read the listing id stored in the open document, both
	 * for the update tab's label and its availability check.
	 */
	private static final int MLS_ID_FIELD = 400;
	private static final long serialVersionUID = -7331848864701410523L;
	private static final String RETS_REPLY_CODE_KEY = "Meta.ReplyCode";
	private static final String RETS_REPLY_TEXT_KEY = "Meta.ReplyText";
	/**
	 * Compared case-insensitively with the "status" entry of a search or update result map, so
	 * "SUCCESS" and "Success" also count as success.
	 */
	private static final String SEARCH_SUCCESS = "success";
	private static final String SEARCH_STATUS_KEY = "status";
	private static final String SEARCH_MESSAGE_KEY = "message";
	/**
	 * Result codes left in importChoice for the caller: it stays IMPORT_CANCEL unless the Import
	 * button sets REPLACE or ADD.
	 */
	public static final int IMPORT_CANCEL = -1;
	public static final int IMPORT_REPLACE = 0;
	public static final int IMPORT_ADD = 1;

	private JPanel connectPanel;
	private JPanel importPanel;
	private JPanel buttonPanel;
	private JComboBox mlsDropDown;
	private JTextField userIdInp;
	private JPasswordField pwdInp;
	private JButton connectBtn;
	private JTextField listingIdInp;
	private JButton findBtn;
	private PropertyInfoPanel propertyInfoPnl;
	private JButton importBtn;
	private PropertyInfo propertyInfo;
	private MlsClient mlsClient;
	private boolean isConnected;
	private String[] mlsList;
	private HiPerfInfiniteProgressPanel fwait;
	/**
	 * Holds the field map from the last successful search, for the caller to read after the dialog
	 * closes; it is set to null when a search reports a non-success status.
	 */
	public Map<String, String> lmap;
	public int importChoice;
	private JComboBox classCombo;
	private JButton updateBtn;
	private JTabbedPane actionPanel;
	private JPanel updatePanel;
	private JTextField updListingIdInp;
	private JButton verifyBtn;
	private PropertyInfoPanel updPropertyInfoPnl;
	private MlsCredentialsCache mlsCache;
	private JComboBox updClassCombo;
	private JLabel updListingIdLbl;
	private JEditorPane warningLbl;
	private JLabel mlsIdLbl;
	private JLabel mlsPwdLbl;

	/**
	 * The build order matters: getConnectPanel creates the credential labels and the warning pane,
	 * getActionPanel creates both class combos and the update listing label, and getButtonPanel
	 * creates the Import and Update buttons, and populateCredentials, updateClassCombo,
	 * checkUpdateTabAvailable and toggleButtons all dereference those fields.
	 */
	public FormMlsConnect(Frame owner, String[] mlsList) {
		super(owner);
		setTitle(Resources.global.getString("MLS_CONNECT_TITLE"));
		propertyInfo = new PropertyInfo();
		this.mlsList = mlsList;
		importChoice = IMPORT_CANCEL;
		JPanel mainPanel = new JPanel(new BorderLayout());
		// The size is set before setLocationRelativeTo(null) so that centring on screen uses the
		// final 700x450 size.
		setSize(700, 450);
		setResizable(false);
		setModal(true);
		setLocationRelativeTo(null);
		mainPanel.add(getConnectPanel(), BorderLayout.NORTH);
		mainPanel.add(getActionPanel(), BorderLayout.CENTER);
		mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);
		
		setContentPane(mainPanel);
		// Closing the window by its frame button also logs out and saves the credential cache,
		// just as Cancel does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closeConnection();
			}
		});
		// Installed as the glass pane while a background login, search or update runs, and hidden
		// again on every completion path inside those threads.
		fwait = new HiPerfInfiniteProgressPanel(false);
		populateCredentials();
		updateClassCombo();
		checkUpdateTabAvailable();
		// Enter triggers Find first; a successful lookup moves the default to Import or Update,
		// and a failed one moves it back to Find or Verify.
		getRootPane().setDefaultButton(findBtn);
		toggleButtons();
	}

	/**
	 * Tab index 0 is import and 1 is update; checkUpdateTabAvailable and toggleButtons address the
	 * tabs by these positions, so adding or reordering tabs would break both.
	 */
	private JTabbedPane getActionPanel() {
		if (actionPanel == null) {
			actionPanel = new RibbonTabbedPane(false);
			actionPanel.setUI(new PlasticTabbedPaneUI());
			actionPanel.addTab(Resources.global.getString("MLS_CONNECT_IMPORT_TAB"), getImportPanel());
			actionPanel.addTab(Resources.global.getString("MLS_CONNECT_UPDATE_TAB"), getUpdatePanel());
			actionPanel.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					toggleButtons();
				}
			});
		}
		return actionPanel;
	}

	/**
	 * Each caption is taken from the selected MlsConfig and falls back to a resource string when
	 * the config is null or the value is null or blank. For example, a user label of "  " trims to
	 * length 0, so MLS_CONNECT_USER_ID is shown instead.
	 */
	private JPanel getConnectPanel() {
		if (connectPanel == null) {
			connectPanel = new JPanel();
			connectPanel.setPreferredSize(new Dimension(600, 120));
			connectPanel.setMinimumSize(new Dimension(600, 120));
			TitledBorder titledBorder = BorderFactory.createTitledBorder(Resources.global.getString("MLS_CONNECT_STEP_1"));
			connectPanel.setBorder(titledBorder);
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			connectPanel.setLayout(gb);
			
			JLabel mlsNameLbl = new JLabel(Resources.global.getString("MLS_CONNECT_MLS_NAME"));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			connectPanel.add(mlsNameLbl, gbc);
			
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			connectPanel.add(getMlsDropDown(), gbc);
			
			// getMlsDropDown has already run on the line above, so this is the first loaded
			// configuration, or null when mlsList is empty.
			MlsConfig mls = (MlsConfig) mlsDropDown.getSelectedItem();
			String mstr = (mls == null) ? "" : mls.getUserLabel();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_USER_ID");
			mlsIdLbl = new JLabel(mstr);
			// Right-to-left orientation together with the EAST anchor keeps the caption pushed
			// against its input field.
			mlsIdLbl.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.EAST;
			connectPanel.add(mlsIdLbl, gbc);
			
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			connectPanel.add(getUserIdInp(), gbc);
			
			mstr = (mls == null) ? "" : mls.getPasswordLabel();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_PASSWORD");
			mlsPwdLbl = new JLabel(mstr);
			mlsPwdLbl.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			gbc.gridx = 2;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(0, 0, 0, 0);
			connectPanel.add(mlsPwdLbl, gbc);
			
			gbc.gridx = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			connectPanel.add(getPwdInp(), gbc);
			
			gbc.gridx = 4;
			gbc.fill = GridBagConstraints.NONE;
			// Reserves a button-sized cell in column 4 so this row's columns line up with the Find
			// and Verify buttons in the tab panels below.
			connectPanel.add(getFiller(90, 26), gbc);
			
			mstr = (mls == null) ? "" : mls.getSupportRef();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_CASE_WARNING");

			gbc.gridx = 0;
			gbc.gridy = 3;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.anchor = GridBagConstraints.CENTER;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			connectPanel.add(getJWarningText(mstr), gbc);
			
		}
		return connectPanel;
	}

	/**
	 * The text is applied only when the pane is first created; later changes of MLS go through
	 * populateCredentials, which calls setText directly.
	 */
	private JEditorPane getJWarningText(String warningText) {
		if (warningLbl == null) {
			warningLbl = new JEditorPane();
			warningLbl.setBounds(new Rectangle(0, 0, 400, 20));
			warningLbl.setContentType("text/html");
			warningLbl.setText(warningText);
			warningLbl.setEditable(false);
			// Painting the background in the panel colour makes the read-only editor look like a
			// label instead of a text box.
			warningLbl.setBackground(UIManager.getColor("Panel.background"));
			Font font = UIManager.getFont("Label.font");
			// Builds a CSS body rule from the Look and Feel label font so the HTML text matches
			// the plain labels. For a bold 12-point label font the rule reads "font-weight: bold;
			// font-size: 12pt;" after the family.
			String style = "";
	        String weight = "";
	        if (font.isItalic()) {
	            style = "font-style: italic; ";
	        }

	        if (font.isBold()) {
	            weight = "font-weight: bold; ";
	        }
	        String bodyRule = "body { font-family: " + font.getFamily() + "; " + style
	                + weight + "font-size: " + font.getSize() + "pt; }";
	        ((HTMLDocument)warningLbl.getDocument()).getStyleSheet().addRule(bodyRule);
	        warningLbl.addHyperlinkListener(new HyperlinkListener()
	        {
	          public void hyperlinkUpdate(HyperlinkEvent e)
	          {
	            // Only ACTIVATED events open the link; ENTERED and EXITED hover events are
	            // ignored.
	            if (e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
	            {
	              DesktopBrowserLauncher.openUrl(e.getURL().toString());
	            }
	          }
	        });
		}
		return warningLbl;
	}
	/**
	 * Returns a new panel on each call; nothing is cached, unlike the other getters.
	 */
	private JPanel getFiller(int w, int h) {
		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(w, h));
		filler.setMinimumSize(new Dimension(w, h));
		return filler;
	}

	/**
	 * Row 0 holds listing type, listing id input and Find across columns 0 to 4; row 1 spans all
	 * five columns with the property summary.
	 */
	private JPanel getImportPanel() {
		if (importPanel == null) {
			importPanel = new JPanel();
			importPanel.setPreferredSize(new Dimension(600, 250));
			importPanel.setMinimumSize(new Dimension(600, 250));
			TitledBorder titledBorder = BorderFactory.createTitledBorder(Resources.global.getString("MLS_CONNECT_IMPORT_STEP_2"));
			importPanel.setBorder(titledBorder);
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			importPanel.setLayout(gb);
			
			JLabel classLbl = new JLabel(Resources.global.getString("MLS_CONNECT_LISTING_TYPE"));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			importPanel.add(classLbl, gbc);
			
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			importPanel.add(getClassCombo(), gbc);
			
			JLabel listingIdLbl = new JLabel(Resources.global.getString("MLS_CONNECT_LISTING_ID"));
			gbc.gridx = 2;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.NONE;
			importPanel.add(listingIdLbl, gbc);
			
			gbc.gridx = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			importPanel.add(getListingIdInp(), gbc);
			
			gbc.gridx = 4;
			gbc.fill = GridBagConstraints.NONE;
			importPanel.add(getFindBtn(), gbc);
			
			gbc.gridy = 1;
			gbc.gridx = 0;
			gbc.gridwidth = 5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 0, 0, 0);
			importPanel.add(getPropertyInfoPanel(), gbc);
			
		}
		return importPanel;
	}

	/**
	 * Mirrors the import panel, except that the listing id is a read-only label that
	 * checkUpdateTabAvailable fills from the open document, so the user cannot type it.
	 */
	private JPanel getUpdatePanel() {
		if (updatePanel == null) {
			updatePanel = new JPanel();
			updatePanel.setPreferredSize(new Dimension(600, 250));
			updatePanel.setMinimumSize(new Dimension(600, 250));
			TitledBorder titledBorder = BorderFactory.createTitledBorder(Resources.global.getString("MLS_CONNECT_UPDATE_STEP_2"));
			updatePanel.setBorder(titledBorder);
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			updatePanel.setLayout(gb);
			
			JLabel classLbl = new JLabel(Resources.global.getString("MLS_CONNECT_LISTING_TYPE"));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.anchor = GridBagConstraints.EAST;
			updatePanel.add(classLbl, gbc);
			
			gbc.gridx = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			updatePanel.add(getUpdClassCombo(), gbc);
			
			JLabel listingIdLbl = new JLabel(Resources.global.getString("MLS_CONNECT_LISTING_ID"));
			gbc.gridx = 2;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.insets = new Insets(0, 0, 0, 0);
			gbc.fill = GridBagConstraints.NONE;
			updatePanel.add(listingIdLbl, gbc);
			
			gbc.gridx = 3;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 10, 0, 0);
			updListingIdLbl = new JLabel();
			updatePanel.add(updListingIdLbl, gbc);
			
			gbc.gridx = 4;
			gbc.fill = GridBagConstraints.NONE;
			updatePanel.add(getVerifyBtn(), gbc);
			
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.gridwidth = 5;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 0, 0, 0);
			updatePanel.add(getUpdPropertyInfoPanel(), gbc);
			
		}
		return updatePanel;
	}
	/**
	 * Two separate panel instances, one per tab, but both display the single propertyInfo field of
	 * the dialog, so each must be refreshed after that field is replaced.
	 */
	private PropertyInfoPanel getPropertyInfoPanel() {
		if (propertyInfoPnl == null) {
			propertyInfoPnl = new PropertyInfoPanel();
		}
		return propertyInfoPnl;
	}
	private PropertyInfoPanel getUpdPropertyInfoPanel() {
		if (updPropertyInfoPnl == null) {
			updPropertyInfoPnl = new PropertyInfoPanel();
		}
		return updPropertyInfoPnl;
	}
	
	/**
	 * Import and Update are both added to the same row and toggleButtons shows only the one that
	 * matches the selected tab.
	 */
	private JPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel();
			buttonPanel.setPreferredSize(new Dimension(600, 75));
			buttonPanel.add(getImportBtn());
			buttonPanel.add(getUpdateBtn());
			JButton cancelBtn = new JButton(Resources.global.getString("IDCANCEL"));
			cancelBtn.setPreferredSize(new Dimension(90, 26));
			cancelBtn.setMinimumSize(new Dimension(90, 26));
			// Cancel leaves importChoice as it is, so a caller that opened the dialog and cancels
			// still sees IMPORT_CANCEL.
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					closeConnection();
					setVisible(false);
				}
			});
			buttonPanel.add(cancelBtn);
		}
		return buttonPanel;
	}
	/**
	 * A non-static inner class because it reads the enclosing dialog's propertyInfo. Captions sit
	 * in columns 0 and 2 and values in columns 1 and 3, over rows 1 to 5. Spacer panels in rows 0
	 * and 6 absorb the vertical weight so the grid stays centred.
	 */
	public class PropertyInfoPanel extends JPanel {
		private static final long serialVersionUID = -9149601421444376149L;
		private JLabel addrVal;
		private JLabel cityVal;
		private JLabel stateVal;
		private JLabel pcodeVal;
		private JLabel propTypeVal;
		private JLabel listIdVal;
		private JLabel priceVal;
		private JLabel statusVal;
		private JLabel dateVal;
		private JLabel agentIdVal;
		
		public PropertyInfoPanel() {
			setBackground(Color.LIGHT_GRAY);
			GridBagLayout gb = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			setLayout(gb);
			
			JPanel spacer = new JPanel();
			spacer.setBackground(getBackground());
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.gridwidth = 4;
			add(spacer, gbc);
			
			// A plain copy of the label font, so the captions are not bold even when the Look and
			// Feel label font is.
			Font font = UIManager.getFont("Label.font");
			String fontName = font.getName();
			Font f = new Font(fontName, Font.PLAIN, font.getSize());
			JLabel addrLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_ADDRESS"));
			addrLbl.setFont(f);
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.EAST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.gridwidth = 1;
			add(addrLbl, gbc);
			
			JLabel cityLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_CITY"));
			cityLbl.setFont(f);
			gbc.gridy = 2;
			add(cityLbl, gbc);
			
			JLabel stateLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_STATE"));
			stateLbl.setFont(f);
			gbc.gridy = 3;
			add(stateLbl, gbc);
			
			JLabel pcodeLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_ZIP"));
			pcodeLbl.setFont(f);
			gbc.gridy = 4;
			add(pcodeLbl, gbc);
			
			JLabel propTypeLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_TYPE"));
			propTypeLbl.setFont(f);
			gbc.gridy = 5;
			add(propTypeLbl, gbc);
			
			JLabel listIdLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_LIST_ID"));
			listIdLbl.setFont(f);
			gbc.gridx = 2;
			gbc.gridy = 1;
			add(listIdLbl, gbc);
			
			JLabel priceLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_LIST_PRICE"));
			priceLbl.setFont(f);
			gbc.gridy = 2;
			add(priceLbl, gbc);
			
			JLabel statusLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_STATUS"));
			statusLbl.setFont(f);
			gbc.gridy = 3;
			add(statusLbl, gbc);

			JLabel dateLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_LIST_DATE"));
			dateLbl.setFont(f);
			gbc.gridy = 4;
			add(dateLbl, gbc);

			JLabel agentIdLbl = new JLabel(Resources.global.getString("MLS_CONNECT_PROPERTY_AGENT_ID"));
			agentIdLbl.setFont(f);
			gbc.gridy = 5;
			add(agentIdLbl, gbc);

			
			// Initial values come from the empty PropertyInfo created in the dialog constructor,
			// which runs before this panel is built.
			addrVal = new JLabel(propertyInfo.getAddress());
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.insets = new Insets(0, 5, 0, 0);
			add(addrVal, gbc);
			
			cityVal = new JLabel(propertyInfo.getCity());
			gbc.gridy = 2;
			add(cityVal, gbc);
			
			stateVal = new JLabel(propertyInfo.getState());
			gbc.gridy = 3;
			add(stateVal, gbc);
			
			pcodeVal = new JLabel(propertyInfo.getPostCode());
			gbc.gridy = 4;
			add(pcodeVal, gbc);
			
			propTypeVal = new JLabel(propertyInfo.getType());
			gbc.gridy = 5;
			add(propTypeVal, gbc);
			
			listIdVal = new JLabel(propertyInfo.getListingId());
			gbc.gridx = 3;
			gbc.gridy = 1;
			add(listIdVal, gbc);
			
			priceVal = new JLabel(propertyInfo.getListPrice());
			gbc.gridy = 2;
			add(priceVal, gbc);
			
			statusVal = new JLabel(propertyInfo.getStatus());
			gbc.gridy = 3;
			add(statusVal, gbc);

			dateVal = new JLabel(propertyInfo.getDate());
			gbc.gridy = 4;
			add(dateVal, gbc);

			agentIdVal = new JLabel(propertyInfo.getAgentId());
			gbc.gridy = 5;
			add(agentIdVal, gbc);
			
			spacer = new JPanel();
			spacer.setBackground(getBackground());
			gbc.gridwidth = 4;
			gbc.gridx = 0;
			gbc.gridy = 6;
			gbc.fill = GridBagConstraints.BOTH;
			add(spacer, gbc);
		}
		
		@SuppressWarnings("synthetic-access")
		public void upateInfo() {
			addrVal.setText(propertyInfo.getAddress());
			cityVal.setText(propertyInfo.getCity());
			stateVal.setText(propertyInfo.getState());
			pcodeVal.setText(propertyInfo.getPostCode());
			propTypeVal.setText(propertyInfo.getType());
			listIdVal.setText(propertyInfo.getListingId());
			priceVal.setText(propertyInfo.getListPrice());
			statusVal.setText(propertyInfo.getStatus());
			dateVal.setText(propertyInfo.getDate());
			agentIdVal.setText(propertyInfo.getAgentId());
		}
	}
	@SuppressWarnings("unchecked")
	private JComboBox getMlsDropDown() {
		if (mlsDropDown == null) {
			mlsDropDown = new JComboBox();
			mlsDropDown.setPreferredSize(new Dimension(100, 20));
			mlsDropDown.setMinimumSize(new Dimension(100, 20));
			for (String mls: mlsList) {
				MlsConfig mlsConfig = MlsConfig.load(mls);
				mlsDropDown.addItem(mlsConfig);
			}
			// The listener is attached after the loop, so the first addItem, which selects the
			// first item in an empty combo, does not run these handlers before the class combos
			// and labels exist. They run in this order: listing types, then credentials, then
			// update tab.
			mlsDropDown.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				public void actionPerformed(ActionEvent e) {
					updateClassCombo();
					populateCredentials();
					checkUpdateTabAvailable();
				}
			});
		}
		return mlsDropDown;
	}
	
	@SuppressWarnings("unchecked")
	protected void updateClassCombo() {
		MlsConfig mls = (MlsConfig) mlsDropDown.getSelectedItem();
		DefaultComboBoxModel model = new DefaultComboBoxModel(mls.getSupportedClasses());
		classCombo.setModel(model);
		updClassCombo.setModel(model);
	}
	/**
	 * Loads the credential cache only on the first call and reuses it afterwards. When the config
	 * uses stored credentials, the inputs, their labels and the warning are hidden and the field
	 * text is left alone. Otherwise the fields are filled from the cache entry for this MLS name,
	 * where index 0 is the user id and index 1 the password, or cleared when there is no entry.
	 */
	protected void populateCredentials() {
		if (mlsCache == null) {
			mlsCache = new MlsCredentialsCache();
			mlsCache.load();
		}
		MlsConfig mls = (MlsConfig) mlsDropDown.getSelectedItem();
		boolean hideCredsInput = mls.isUseStoredCredentials();
		warningLbl.setVisible(!hideCredsInput);
		mlsIdLbl.setVisible(!hideCredsInput);
		mlsPwdLbl.setVisible(!hideCredsInput);
		userIdInp.setVisible(!hideCredsInput);
		pwdInp.setVisible(!hideCredsInput);
		if (!hideCredsInput) {
			String[] namepswd = mlsCache.getCredentials(mls.getMlsName());
			if (namepswd != null) {
				userIdInp.setText(namepswd[0]);
				pwdInp.setText(namepswd[1]);
			}
			else {
				userIdInp.setText("");
				pwdInp.setText("");
			}
			// Refreshes the warning and the two captions with the same null-or-blank fallback rule
			// used when the connect panel was built.
			String mstr = (mls == null) ? "" : mls.getSupportRef();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_CASE_WARNING");
			if (warningLbl != null) {
				warningLbl.setText(mstr);
			}
			mstr = (mls == null) ? "" : mls.getUserLabel();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_USER_ID");
			if (mlsIdLbl != null) {
				mlsIdLbl.setText(mstr);
			}
			mstr = (mls == null) ? "" : mls.getPasswordLabel();
			mstr = (mstr != null && mstr.trim().length() != 0)?mstr:Resources.global.getString("MLS_CONNECT_PASSWORD");
			if (mlsPwdLbl != null) {
				mlsPwdLbl.setText(mstr);
			}
		}
	}

	/**
	 * The update tab is enabled only when three things hold: a document is open, the config allows
	 * updates, and the document's datum at MLS_ID_FIELD is non-blank. In that case the id is
	 * copied into the update tab's listing label.
	 */
	protected void checkUpdateTabAvailable() {
		MlsConfig mls = (MlsConfig) mlsDropDown.getSelectedItem();
		boolean available = (MainPanel.getInstance()._Document != null && mls.isCanUpdate());
		if (available) {
			String mlsId = MainPanel.getInstance()._Document.getDatumValue(MLS_ID_FIELD);
			if (mlsId != null && mlsId.trim().length() > 0) {
				updListingIdLbl.setText(mlsId);
			}
			else {
				available = false;
			}
		}
		// When the tab becomes unavailable while selected, selecting tab 0 fires the change
		// listener, which swaps the visible button back to Import.
		actionPanel.setEnabledAt(1, available);
		if (!available) {
			actionPanel.setSelectedIndex(0);
		}
	}

	private JTextField getUserIdInp() {
		if (userIdInp == null) {
			userIdInp = new JTextField();
			userIdInp.setPreferredSize(new Dimension(100, 20));
			userIdInp.setMinimumSize(new Dimension(100, 20));
		}
		return userIdInp;
	}
	private JComboBox getClassCombo() {
		if (classCombo == null) {
			classCombo = new JComboBox();
			classCombo.setPreferredSize(new Dimension(100, 20));
			classCombo.setMinimumSize(new Dimension(100, 20));
		}
		return classCombo;
	}
	private JComboBox getUpdClassCombo() {
		if (updClassCombo == null) {
			updClassCombo = new JComboBox();
			updClassCombo.setPreferredSize(new Dimension(100, 20));
			updClassCombo.setMinimumSize(new Dimension(100, 20));
		}
		return updClassCombo;
	}
	private JPasswordField getPwdInp() {
		if (pwdInp == null) {
			pwdInp = new JPasswordField();
			pwdInp.setPreferredSize(new Dimension(100, 20));
			pwdInp.setMinimumSize(new Dimension(100, 20));
		}
		return pwdInp;
	}
	private JButton getConnectBtn() {
		if (connectBtn == null) {
			connectBtn = new JButton(Resources.global.getString("IDCONNECT"));
			connectBtn.setPreferredSize(new Dimension(90, 26));
			connectBtn.setMinimumSize(new Dimension(90, 26));
			connectBtn.addActionListener(this);
		}
		return connectBtn;
	}
	private JTextField getListingIdInp() {
		if (listingIdInp == null) {
			listingIdInp = new JTextField();
			listingIdInp.setPreferredSize(new Dimension(100, 20));
			listingIdInp.setMinimumSize(new Dimension(100, 20));
		}
		return listingIdInp;
	}

	private JTextField getUpdListingIdInp() {
		if (updListingIdInp == null) {
			updListingIdInp = new JTextField();
			updListingIdInp.setPreferredSize(new Dimension(100, 20));
			updListingIdInp.setMinimumSize(new Dimension(100, 20));
			if (MainPanel.getInstance()._Document != null) {
				String mlsId = MainPanel.getInstance()._Document.getDatumValue(MLS_ID_FIELD);
				updListingIdInp.setText(mlsId);
			}
		}
		return updListingIdInp;
	}

	private JButton getFindBtn() {
		if (findBtn == null) {
			findBtn = new JButton(Resources.global.getString("IDFIND"));
			findBtn.setPreferredSize(new Dimension(90, 26));
			findBtn.setMinimumSize(new Dimension(90, 26));
			findBtn.addActionListener(this);
		}
		return findBtn;
	}
	private JButton getVerifyBtn() {
		if (verifyBtn == null) {
			verifyBtn = new JButton(Resources.global.getString("IDVERIFY"));
			verifyBtn.setPreferredSize(new Dimension(90, 26));
			verifyBtn.setMinimumSize(new Dimension(90, 26));
			verifyBtn.addActionListener(this);
		}
		return verifyBtn;
	}
	private JButton getImportBtn() {
		if (importBtn == null) {
			importBtn = new JButton(Resources.global.getString("IDIMPORT"));
			importBtn.setPreferredSize(new Dimension(90, 26));
			importBtn.setMinimumSize(new Dimension(90, 26));
			// Import and Update start disabled and are enabled only by a successful Find or Verify
			// respectively.
			importBtn.setEnabled(false);
			importBtn.addActionListener(this);
		}
		return importBtn;
	}

	private JButton getUpdateBtn() {
		if (updateBtn == null) {
			updateBtn = new JButton(Resources.global.getString("IDUPDATE"));
			updateBtn.setPreferredSize(new Dimension(90, 26));
			updateBtn.setMinimumSize(new Dimension(90, 26));
			updateBtn.setEnabled(false);
			updateBtn.addActionListener(this);
		}
		return updateBtn;
	}

	@SuppressWarnings("unused")
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == connectBtn) {
			final String selectedMls = (String) mlsDropDown.getSelectedItem();
			getRootPane().setGlassPane(fwait);
			fwait.setVisible(true);
			Thread t = new Thread() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					MlsConfig mlsConfig = MlsConfig.load(selectedMls);
					if (mlsConfig != null) {
						mlsClient = MlsClientFactory.newClient();
						String userId = userIdInp.getText();
						String password = String.valueOf(pwdInp.getPassword());
						try {
							isConnected = mlsClient.login(mlsConfig, userId, password);
							fwait.setVisible(false);
							if (isConnected) {
								listingIdInp.setEnabled(true);
								listingIdInp.requestFocus();
								findBtn.setEnabled(true);
								mlsDropDown.setEnabled(false);
								userIdInp.setEnabled(false);
								pwdInp.setEnabled(false);
								connectBtn.setEnabled(false);
								getRootPane().setDefaultButton(findBtn);
								JOptionPane.showMessageDialog(null, Resources.global.getString("MLS_CONNECT_SUCCESS_MSG"));
							}
							else {
								JOptionPane.showMessageDialog(null, Resources.global.getString("MLS_CONNECT_FAIL"), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
							}
						} catch (MlsClientException ex) {
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			};
			t.start();
		} else if (e.getSource() == findBtn) {
			// Sets the chosen listing type on the config before login, so the search runs against
			// that class.
			final MlsConfig selectedMls = (MlsConfig) mlsDropDown.getSelectedItem();
			MlsType selectedClass = (MlsType) classCombo.getSelectedItem();
			if (selectedMls != null) {
				selectedMls.setClassName(selectedClass.getName());
				// With stored credentials the typed values are ignored and empty strings are
				// passed to login and to the cache.
				final String userId = (selectedMls.isUseStoredCredentials()) ? "" : userIdInp.getText();
				final String password = (selectedMls.isUseStoredCredentials()) ? "" : String.valueOf(pwdInp.getPassword());
				final String listingId = listingIdInp.getText();
				// Validation runs after the values are read but before anything is cached or the
				// glass pane shown, so a rejected input leaves the dialog state unchanged.
				if (!validateInput(true))
					return;
				// The cache is only saved to storage by closeConnection, so what is recorded here
				// persists only when the dialog is closed.
				mlsCache.updateCredentials(selectedMls.getMlsName(), userId, password);
				getRootPane().setGlassPane(fwait);
				fwait.setVisible(true);
				Thread t = new Thread() {
					@SuppressWarnings("synthetic-access")
					public void run() {
						try {
							// Each lookup creates a new client and logs in again, replacing the
							// client used by the Update button and the login flag that
							// closeConnection checks.
							mlsClient = MlsClientFactory.newClient();
							isConnected = mlsClient.login(selectedMls, userId, password);
							lmap = mlsClient.searchTrasaction(listingId);
							fwait.setVisible(false);
							// When the client returns no map, only the wait panel is hidden: no
							// message appears and the previous result stays on screen.
							if (lmap != null) {
								String status = lmap.get(SEARCH_STATUS_KEY);
								if (SEARCH_SUCCESS.equalsIgnoreCase(status)) {
									// Rebuilds propertyInfo from the result map, then refreshes
									// the import panel so its labels show the new listing.
									propertyInfo = PropertyInfo.extractFromMap(lmap);
									propertyInfoPnl.upateInfo();
									importBtn.setEnabled(true);
									getRootPane().setDefaultButton(importBtn);
								}
								else {
									String message = lmap.get(SEARCH_MESSAGE_KEY);
									System.out.println("MLS Search failed: " + message);
									// A non-success status shows the server message, then clears
									// lmap and propertyInfo so a stale listing cannot be imported.
									JOptionPane.showMessageDialog(null, getDisplayableErrorMessage(message));
									lmap = null;
									propertyInfo = new PropertyInfo();
									propertyInfoPnl.upateInfo();
									importBtn.setEnabled(false);
									getRootPane().setDefaultButton(findBtn);
								}
							}
						} catch (MlsClientException ex) {
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
				};
				t.start();
				
			}
		} else if (e.getSource() == importBtn) {
			// With a document open, the user chooses between Yes, which replaces it, and No, which
			// adds to it. Any answer other than Cancel, including closing the prompt, closes the
			// dialog; closing the prompt leaves importChoice at its earlier value.
			if (MainPanel.getInstance()._Document != null) {
				int res = JOptionPane.showConfirmDialog(this, Resources.global.getString("MLS_CONNECT_IMPORT_CONFIRM"));
				if (res == JOptionPane.YES_OPTION) {
					importChoice = IMPORT_REPLACE;
				}
				else if (res == JOptionPane.NO_OPTION) {
					importChoice = IMPORT_ADD;
				}
				if (res != JOptionPane.CANCEL_OPTION) {
					closeConnection();
					setVisible(false);
				}
			}
			else {
				// With no open document there is nothing to add to, so replace is chosen without
				// asking.
				importChoice = IMPORT_REPLACE;
				closeConnection();
				setVisible(false);
			}
		} else if (e.getSource() == updateBtn) {
			MlsConfig selectedMls = (MlsConfig) mlsDropDown.getSelectedItem();
			if (selectedMls != null) {
				getRootPane().setGlassPane(fwait);
				fwait.setVisible(true);
				Thread t = new Thread() {
					public void run() {
						try {
							// The update payload is built by SAX-parsing the XML held in the
							// "mls.update.xmap" property with MlsUpdateXmlBuilder as the handler,
							// which is constructed over the current document.
							MlsUpdateXmlBuilder xmapBuilder = new MlsUpdateXmlBuilder(MainPanel.getInstance()._Document);
					        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
					        // External general and parameter entities are switched off, so parsing
					        // the map XML does not load outside resources.
					        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					        SAXParser parser = parserFactory.newSAXParser();
					        InputSource is = new InputSource(new StringReader(MlsConfig.getProperty("mls.update.xmap")));
					        parser.parse(is, xmapBuilder);
							// Sends the payload through the client from the most recent Find or
							// Verify login rather than logging in again; the result map follows
							// the same status and message convention as a search.
							Map<String, String> results = mlsClient.updateMlsListing(xmapBuilder.getResult());
							fwait.setVisible(false);
							if (results != null) {
								String status = results.get(SEARCH_STATUS_KEY);
								if (SEARCH_SUCCESS.equalsIgnoreCase(status)) {
									String message = Resources.global.getString("MLS_CONNECT_UPDATE_SUCCESS");
									JOptionPane.showMessageDialog(null, message);
								}
								else {
									String message = results.get(SEARCH_MESSAGE_KEY);
									System.out.println("MLS Update failed: " + message);
									JOptionPane.showMessageDialog(null, getDisplayableErrorMessage(message));
								}
							}
						} catch (MlsClientException ex) {
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
						catch (ParserConfigurationException e) {
							e.printStackTrace();
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
						catch (SAXException e) {
							e.printStackTrace();
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
						catch (IOException e) {
							e.printStackTrace();
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, e.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
				};
				t.start();
			}
		}
		else if (e.getSource() == verifyBtn) {
			// Follows the Find flow, but uses the update tab's listing type and listing label and
			// refreshes the update panel.
			final MlsConfig selectedMls = (MlsConfig) mlsDropDown.getSelectedItem();
			MlsType selectedClass = (MlsType) updClassCombo.getSelectedItem();
			if (selectedMls != null) {
				selectedMls.setClassName(selectedClass.getName());
				// Unlike Find, the credential fields are read whatever isUseStoredCredentials
				// returns.
				final String userId = userIdInp.getText();
				final String password = String.valueOf(pwdInp.getPassword());
				final String listingId = updListingIdLbl.getText();
				// Passing false skips the listing-id check, because the id comes from the document
				// rather than from typed input.
				if (!validateInput(false))
					return;
				mlsCache.updateCredentials(selectedMls.getMlsName(), userId, password);
				getRootPane().setGlassPane(fwait);
				fwait.setVisible(true);
				Thread t = new Thread() {
					@SuppressWarnings("synthetic-access")
					public void run() {
						try {
							mlsClient = MlsClientFactory.newClient();
							isConnected = mlsClient.login(selectedMls, userId, password);
							lmap = mlsClient.searchTrasaction(listingId);
							fwait.setVisible(false);
							if (lmap != null) {
								String status = lmap.get(SEARCH_STATUS_KEY);
								if (SEARCH_SUCCESS.equalsIgnoreCase(status)) {
									propertyInfo = PropertyInfo.extractFromMap(lmap);
									updPropertyInfoPnl.upateInfo();
									updateBtn.setEnabled(true);
									getRootPane().setDefaultButton(updateBtn);
								}
								else {
									String message = lmap.get(SEARCH_MESSAGE_KEY);
									System.out.println("MLS Search failed: " + message);
									JOptionPane.showMessageDialog(null, getDisplayableErrorMessage(message));
									lmap = null;
									propertyInfo = new PropertyInfo();
									updPropertyInfoPnl.upateInfo();
									updateBtn.setEnabled(false);
									getRootPane().setDefaultButton(verifyBtn);
								}
							}
						} catch (MlsClientException ex) {
							fwait.setVisible(false);
							JOptionPane.showMessageDialog(null, ex.getMessage(), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
						}
					}
				};
				t.start();
			}
		}
	}

	// The server message is '|'-separated; show the first non-empty of the first two parts.
	protected String getDisplayableErrorMessage(String message) {
		String msg = "";
		// Examples: "Not found|code 20201" gives "Not found", "|Bad listing" gives "Bad listing",
		// and "" splits to one empty part, so the resource fallback is used.
		String[] parts = message.split("\\|");
		if (parts != null && parts.length > 0) {
			if (!"".equals(parts[0])) {
				msg = parts[0];
			}
			else if (parts.length > 1) {
				msg = parts[1];
			}
		}
		if ("".equals(msg))
			msg = Resources.global.getString("MLS_CONNECT_SERVER_ERROR");
		return msg;
	}

	/**
	 * Checks the user id only while its field is visible, because stored-credential configs hide
	 * it. Both checks can fail and show two dialogs in a row; the method returns false if either
	 * one fails.
	 */
	private boolean validateInput(boolean checkListingId) {
		boolean result = true;
		String userId = userIdInp.getText();
		String listingId = listingIdInp.getText();
		if (userIdInp.isVisible() && (userId == null || "".equals(userId))) {
			result = false;
			JOptionPane.showMessageDialog(null, Resources.global.getString("MLS_CONNECT_VALIDATION_USERID"), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		if (checkListingId && (listingId == null || "".equals(listingId))) {
			result = false;
			JOptionPane.showMessageDialog(null, Resources.global.getString("MLS_CONNECT_VALIDATION_LISTINGID"), Resources.global.getString("ERROR"), JOptionPane.ERROR_MESSAGE);
		}
		return result;
	}

	/**
	 * Logs out only when the last login reported success, then saves the credential cache whether
	 * or not a login happened.
	 */
	protected void closeConnection() {
		if (isConnected) {
			System.out.println("Log out.");
			mlsClient.logout();
		}
		if (mlsCache != null) {
			mlsCache.save();
		}
	}

	protected void toggleButtons() {
		// Index 0 shows Import and index 1 shows Update; any other index, such as -1 when no tab
		// is selected, leaves both buttons as they are.
		int i = actionPanel.getSelectedIndex();
		switch (i) {
		case 0:
			importBtn.setVisible(true);
			updateBtn.setVisible(false);
			break;
		case 1:
			importBtn.setVisible(false);
			updateBtn.setVisible(true);
			break;
		}
	}
}
