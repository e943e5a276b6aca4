/*
 * Builds a modal Swing dialog for editing transaction contact data: property details plus buyers,
 * sellers, brokers and service companies. Each section is a panel of fields whose starting values
 * and override flags are read from the document loaded in MainPanel. The constructor first loads
 * the state list from the billing web service and only then lays out the window, because the body
 * panel hands that list to ExpandingPanels when it is built. Each create*Info method walks an
 * array of datum ids in a fixed order and pairs each id with a caption, type code, size and field
 * name. Save asks ExpandingPanels to collect the changes before hiding the dialog, while Cancel
 * only hides it.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.Resources;
import br.com.sylabex.javaformsapplication.zipform.MainPanel;
import br.com.sylabex.javaformsapplication.zipform.clstxContactPanel;
import br.com.sylabex.javaformsapplication.zipform.clstxContactsField;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;
import com.pelvaren.javaforms.util.RemoteCallFailure;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Node;

/**
 * Acts as its own ActionListener. Every button registers this instance, and actionPerformed tells
 * the buttons apart by comparing the event source with the stored button fields.
 */
public class frmTransactionContacts extends JDialog implements ActionListener
{
	/**
	 * Top-level components are created lazily by their getters and cached here. Each one is built
	 * and wired to its listeners once, even if its getter is called again.
	 */
	private JPanel jMainPanel = null;
	private JPanel newTop = null, newBottom = null, body = null;

	private JButton btnExpandAll = null;
	private JButton btnSave = null;
	private JButton btnCancel = null;
	private JButton jButtonHelp = null;

	/**
	 * getBodyPanel assigns expLeft. actionPerformed null-checks both fields before expanding or
	 * collapsing, so a null panel is simply passed over.
	 */
	private ExpandingPanels expLeft = null, expRight = null;

	/**
	 * Filled by fillBillingInfoCountryStateCCType. After a load with at least one USA entry, it
	 * holds the header entry at index 0 followed by one merged USA country, because every other
	 * region is skipped.
	 */
	private ArrayList<clsCountry> _countryList = new ArrayList<clsCountry>();

	/// ALL STATES INFORMATION
	private ArrayList<clsState> _stateList = new ArrayList<clsState>();

	private static final long serialVersionUID = 1L;

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Cancel hides the dialog without collecting any edits. Because the dialog is modal,
		// hiding it lets the pending showDialog call return to its caller.
		if (e.getSource() == btnCancel)
		{
			setVisible(false);
		} else if (e.getSource() == btnSave)
		{
			// Edits are collected only on Save, through a static method of ExpandingPanels rather
			// than through expLeft. The dialog is hidden after they are collected.
			ExpandingPanels.getChanges();
			setVisible(false);
		} else if (e.getSource() == btnExpandAll)
		{
			// The action command doubles as the toggle state, and "enable" means the next click
			// expands. On the first click the command is "enable", so the icon switches to
			// collapse_button.png, "disable" is stored and both containers expand. The second
			// click reverses all three steps.
			if (btnExpandAll.getActionCommand().equalsIgnoreCase("enable"))
			{
				btnExpandAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/collapse_button.png")));
				btnExpandAll.setActionCommand("disable");
				if (expLeft != null)
					expLeft.ExpandAll();
				if (expRight != null)
					expRight.ExpandAll();
			} else
			{
				btnExpandAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/expand_button.png")));
				btnExpandAll.setActionCommand("enable");
				if (expLeft != null)
					expLeft.CollapseAll();
				if (expRight != null)
					expRight.CollapseAll();
			}
			// Repaints the borderless button so the swapped icon is drawn at once.
			btnExpandAll.repaint();
		} else if (e.getSource() == jButtonHelp)
		{
			// The help address is read from the urls resource bundle under URL_TX_INFO_HELP and
			// handed to the desktop browser launcher.
			DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_TX_INFO_HELP"));

		}

	}

	/**
	 * The order of these calls matters. getBodyPanel passes the current _stateList reference to
	 * ExpandingPanels, so getStateInfo must run first. Reversed, the panels would receive the
	 * empty list from the field initializer, and the later reassignment of _stateList would not
	 * reach them.
	 */
	public frmTransactionContacts()
	{
		super();
		getStateInfo();
		initialize();
	}

	/**
	 * Fetches the billing information node from the web service held by MainPanel and parses its
	 * state entries. On a RemoteCallFailure the user sees the no-connection message and the dialog
	 * is hidden. Construction then continues, with both lists keeping their empty initial
	 * contents.
	 */
	private void getStateInfo() // use the web service from here
	{
		Node skuNode = null;
		try
		{
			skuNode = MainPanel.get_webService().getBillingInformation();
			fillBillingInfoCountryStateCCType(skuNode);
		} catch (RemoteCallFailure e)
		{
			JOptionPane.showMessageDialog(MainPanel.getInstance()._FrameOwner, Resources.global.getString("NO_INTERNET_CONNECTION"));
			this.setVisible(false);
		}
	}

	/**
	 * Parses State entries under States into _countryList and _stateList. An entry is kept only
	 * when its RegionName reads usa in any letter case. Kept entries merge into one clsCountry,
	 * whose States list gains one clsState per entry, filled from StateName and StateAbbreviation
	 * when those child nodes are present.
	 */
	private void fillBillingInfoCountryStateCCType(Node nodeInfo)
	{
		clsCountry tmpCountry = null;
		clsState tmpStateItem = null;

		_countryList.clear();
		Node Id = null;
		ArrayList<Node> countryNodes = ClsXmlDocument.getNodeList(nodeInfo, "States", "State");
		// Whatever getNodeList returns is iterated. With no kept entries, the block after the loop
		// is skipped and _stateList keeps its initial empty list.
		for (Node sku : countryNodes)
		{
			// Reset for each entry, so the previous entry's country is not reused when the lookup
			// below finds no match.
			tmpCountry = null;
			// Country is the ID
			Id = ClsXmlDocument.getSingleNode(sku, "RegionName");
			if (Id != null)
			{
				// only the USA region is used
				if(!Id.getTextContent().equalsIgnoreCase("usa"))
					continue;
				String mstr = Id.getTextContent();
				// Linear lookup of an already created country with the same name, ignoring case,
				// so repeated USA entries share one object.
				for (clsCountry tCountry : _countryList)
				{
					if (tCountry._strCountry.equalsIgnoreCase(mstr))
					{
						tmpCountry = tCountry;
						break;
					}
				}
				// Found and new countries alike get their name and short name rewritten from this
				// entry. For a found country, this changes only the letter case, which ends up
				// matching the latest entry.
				if (tmpCountry == null)
					tmpCountry = new clsCountry();
				tmpCountry._strCountry = Id.getTextContent();
				tmpCountry._strShortname = Id.getTextContent();
			}
			// A new state is made for every kept entry. Its name and short name stay unset when
			// the matching child node is missing.
			tmpStateItem = new clsState();

			Id = ClsXmlDocument.getSingleNode(sku, "StateName");
			if (Id != null)
			{
				tmpStateItem._strState = Id.getTextContent();
			}
			Id = ClsXmlDocument.getSingleNode(sku, "StateAbbreviation");
			if (Id != null)
			{
				tmpStateItem._strShortname = Id.getTextContent();

			}
			tmpCountry.States.add(tmpStateItem);
			// The country is appended only when it first appears. Later entries have already added
			// their state to the shared object above, so no second copy is needed.
			boolean isInList = false;
			for (clsCountry tCountry : _countryList)
			{
				if (tCountry._strCountry.equalsIgnoreCase(tmpCountry._strCountry))
				{
					isInList = true;
					break;
				}
			}

			if (!isInList)
				_countryList.add(tmpCountry);

		}

		// take the states of the first country and put a header item in front
		if (_countryList != null && _countryList.size() > 0)
		{
			// Worked example: entries USA/California/CA, usa/Texas/TX and CAN/Ontario/ON yield one
			// country with two states. After this block, _countryList is [header, USA] and
			// _stateList is [header with id -1, California, Texas].
			tmpCountry = _countryList.get(0);
			clsCountry ttCon = new clsCountry();
			// The header country uses the BILLING_HEADER caption as both its name and its short
			// name, and it is inserted in front of the parsed country.
			ttCon._strCountry = Resources.global.getString("BILLING_HEADER");
			ttCon._strShortname = Resources.global.getString("BILLING_HEADER");
			// put a admin header as first item
			_countryList.add(0, ttCon);

			// _stateList becomes the same list object as the first parsed country's States. The
			// header inserted below therefore also appears in that country's States.
			_stateList = tmpCountry.States;
			clsState tmpState = new clsState();
			// The header state gets id -1, the BILLING_HEADER caption and an empty short name. The
			// states parsed above never set _id.
			tmpState._id = "-1";
			tmpState._strState = Resources.global.getString("BILLING_HEADER");
			tmpState._strShortname = "";
			clsState firstState = _stateList.size() > 0 ? _stateList.get(0) : null;
			// Skipped when the first state's name already equals the header caption, ignoring
			// case, which keeps a single header at the top of the list.
			if (firstState == null || !firstState._strState.equalsIgnoreCase(tmpState._strState))
				_stateList.add(0, tmpState);
		}

	}

	/**
	 * Sets a fixed 800 by 700 size at position 100,100 and installs the lazily built main panel.
	 * It also makes the dialog modal, so showDialog blocks its caller until the dialog is hidden.
	 */
	private void initialize()
	{
		this.setSize(new Dimension(800, 700));
		this.setLocation(new Point(100, 100));
		this.setContentPane(getJMainPanel());
		this.setResizable(true);
		this.setModal(true);
	}

	/**
	 * Builds the BorderLayout content once. The title and buttons go at the top, the contact body
	 * sits inside a scroll pane in the center so the long field lists can scroll, and Save and
	 * Cancel go at the bottom. Building the body here triggers getContactArray, which reads every
	 * field value from the current document.
	 */
	private JPanel getJMainPanel()
	{
		if (jMainPanel == null)
		{
			jMainPanel = new JPanel();
			jMainPanel.setLayout(new BorderLayout());
			jMainPanel.setVisible(true);
			// add Top
			jMainPanel.add(getTopPanel(), BorderLayout.NORTH);
			// add body
			JScrollPane scroller = new JScrollPane(getBodyPanel());
			jMainPanel.add(scroller, BorderLayout.CENTER);

			// add bottom
			jMainPanel.add(getBottomPanel(), BorderLayout.SOUTH);
		}
		return jMainPanel;
	}

	/**
	 * Centers the title and places the expand and help buttons on the east side, in a strip with a
	 * preferred height of 40 pixels.
	 */
	private JPanel getTopPanel()
	{
		if (newTop == null)
		{
			newTop = new JPanel();
			newTop.setLayout(new BorderLayout());
			JPanel titlePanel = new JPanel();
			titlePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			titlePanel.add(getTitleLabel(), BorderLayout.CENTER);
			JPanel buttonsPanel = new JPanel();
			buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
			buttonsPanel.add(getExpandAll());
			buttonsPanel.add(getJButtonHelp());
			newTop.setBorder(null);
			newTop.setPreferredSize(new Dimension(400, 40));
			newTop.add(titlePanel, BorderLayout.CENTER);
			newTop.add(buttonsPanel, BorderLayout.EAST);
		}
		return newTop;
	}

	/**
	 * Creates a new label on each call instead of caching it; getTopPanel calls it once.
	 */
	private JLabel getTitleLabel()
	{
		JLabel title = new JLabel();
		title.setText(Resources.global.getString("ID_TXCONTACTS"));
		title.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 16));

		return title;
	}

	/**
	 * Starts with the expand icon and the "enable" command, which actionPerformed reads as the
	 * toggle state. The icon and the command must be changed together.
	 */
	private JButton getExpandAll()
	{
		if (btnExpandAll == null)
		{
			btnExpandAll = new JButton();
			btnExpandAll.setBorder(null);
			btnExpandAll.setFont(new Font("Dialog", java.awt.Font.BOLD, 12));
			btnExpandAll.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/expand_button.png")));
			btnExpandAll.setActionCommand("enable");
			btnExpandAll.addActionListener(this);

		}
		return btnExpandAll;
	}

	/**
	 * Borderless 22 by 22 icon button with a localized tooltip, handled by actionPerformed, which
	 * opens the help page.
	 */
	private JButton getJButtonHelp()
	{
		if (jButtonHelp == null)
		{
			jButtonHelp = new JButton();
			jButtonHelp.setBorder(null);
			jButtonHelp.setSize(new Dimension(22, 22));
			jButtonHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/helphelp.png")));
			jButtonHelp.setToolTipText(Resources.global.getString("TXCONTACTS_HELP_TOOLTIP"));
			jButtonHelp.addActionListener(this);
		}
		return jButtonHelp;
	}

	/**
	 * Captions for Save and Cancel come from the global resource bundle, and both buttons register
	 * this dialog as their listener.
	 */
	private JButton getbtnSave()
	{
		if (btnSave == null)
		{
			btnSave = new JButton();
			btnSave.setFont(new Font("Dialog", java.awt.Font.BOLD, 12));
			btnSave.setText(Resources.global.getString("ID_TXCONTACTSSAVE"));
			btnSave.addActionListener(this);
		}
		return btnSave;
	}

	private JButton getBtnCancel()
	{
		if (btnCancel == null)
		{
			btnCancel = new JButton();
			btnCancel.setFont(new Font("Dialog", java.awt.Font.BOLD, 12));
			btnCancel.setText(Resources.global.getString("ID_TXCONTACTSCANCEL"));
			btnCancel.addActionListener(this);
		}
		return btnCancel;
	}

	/**
	 * Places Save and Cancel centered, with 30 pixel horizontal and 10 pixel vertical gaps, in a
	 * strip with a preferred height of 50 pixels.
	 */
	private JPanel getBottomPanel()
	{
		if (newBottom == null)
		{
			newBottom = new JPanel();
			newBottom.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 10));
			newBottom.setBorder(null);
			newBottom.setPreferredSize(new Dimension(400, 50));
			newBottom.add(getbtnSave());
			newBottom.add(getBtnCancel());
		}
		return newBottom;
	}

	/**
	 * Creates the body once. The contact panel descriptions and the shared _stateList go into
	 * ExpandingPanels, whose component sits in a BorderLayout wrapper inside a one-row, two-column
	 * grid. expLeft keeps the ExpandingPanels so the expand toggle can reach it.
	 */
	private JPanel getBodyPanel()
	{

		if (body == null)
		{
			body = new JPanel(new GridLayout(1, 2));
			JPanel body1 = new JPanel();
			body1.setLayout(new BorderLayout());
			body1.setBorder(null);
			ArrayList<clstxContactPanel> contactsPanel = getContactArray();
			expLeft = new ExpandingPanels(contactsPanel, _stateList);
			body1.add(expLeft.getComponent());
			body.add(body1);

		}
		return body;
	}

	// PROPERTY INFO and all contacts
	private ArrayList<clstxContactPanel> getContactArray()
	{
		// Returns the panels in display order: property, four buyers, four sellers, listing and
		// selling broker, then appraisal, disclosure, escrow, home warranty, title and pest
		// control, each with a field-name prefix such as b1 or esc. Every id array is positional:
		// element i supplies the datum id for the i-th field its create method adds, so its length
		// must cover every field that method reads.
		ArrayList<clstxContactPanel> nRet = new ArrayList<clstxContactPanel>();
		// Holds 45 ids, one for each field createPropertyInfo adds. For example, ids[0] = 400
		// feeds the MLS field and ids[5] = 405 feeds the state field.
		int[] propfids =
		{ 400, 401, 402, 403, 404, 405, 406, 407, 409, 410, 411, 412, 413, 414, 416, 417, 418, 420, 422, 423, 440, 470, 1807, 25201, 25202, 25203, 25204, 25205, 25206, 25207,
				25209, 25210, 25217, 25220, 25225, 25226, 25227, 25228, 25229, 25230, 25331, 25332, 25333, 25536, 25537 };
		nRet.add(createPropertyInfo(Resources.global.getString("TX_PROPERTY"), "prop", propfids));
		propfids = null;

		// BUYER 1
		int[] fids =
		{ 297, 298, 299, 200, 202, 203, 204, 25012, 205, 206, 207, 208, 25011, 25010 };
		// Buyers 1 and 2 and sellers 1 and 2 use the 14-field layout of createBuyerInfo, so each
		// of their arrays holds exactly 14 ids.
		nRet.add(createBuyerInfo(Resources.global.getString("TX_BUYER_ONE"), "b1", fids));
		fids = null;
		// BUYER 2
		int[] fids1 =
		{ 294, 295, 296, 201, 25051, 25052, 25053, 25054, 25055, 25058, 25059, 25060, 25062, 25063 };
		nRet.add(createBuyerInfo(Resources.global.getString("TX_BUYER_TWO"), "b2", fids1));
		fids1 = null;
		// BUYER 3
		int[] fids2 =
		{ 25075, 25076, 25077, 25078, 25080, 25079, 25081, 25082, 25083, 25084, 25085 };
		// Buyers and sellers 3 and 4 use createBuyer3Info, which has a single full name field in
		// place of first, middle, last and full name, so these arrays hold 11 ids.
		nRet.add(createBuyer3Info(Resources.global.getString("TX_BUYER_THREE"), "b3", fids2));

		fids2 = null;
		// BUYER 4
		int[] fids21 =
		{ 25175, 25176, 25177, 25178, 25180, 25179, 25181, 25182, 25183, 25184, 25185 };
		nRet.add(createBuyer3Info(Resources.global.getString("TX_BUYER_FOUR"), "b4", fids21));

		fids21 = null;
		// SELLER1
		int[] fids3 =
		{ 397, 398, 399, 300, 302, 303, 304, 25112, 305, 306, 307, 308, 25111, 25110 };
		nRet.add(createBuyerInfo(Resources.global.getString("TX_SELLER_ONE"), "s1", fids3));

		fids3 = null;
		// SELLER2
		int[] fids4 =
		{ 394, 395, 396, 301, 25152, 25153, 25154, 25163, 25155, 25156, 25157, 25158, 25161, 25160 };
		nRet.add(createBuyerInfo(Resources.global.getString("TX_SELLER_TWO"), "s2", fids4));
		fids4 = null;
		// Seller 3
		int[] fids5 =
		{ 25250, 25251, 25252, 25253, 25255, 25254, 25256, 25257, 25258, 25259, 25260 };
		nRet.add(createBuyer3Info(Resources.global.getString("TX_SELLER_THREE"), "s3", fids5));

		fids5 = null;

		// Seller 4
		int[] fids51 =
		{ 25275, 25276, 25277, 25278, 25280, 25279, 25281, 25282, 25283, 25284, 25285 };
		nRet.add(createBuyer3Info(Resources.global.getString("TX_SELLER_FOUR"), "s4", fids51));

		fids51 = null;
		// Listing broker
		int[] fids6 =
		{ 600, 607, 601, 602, 603, 604, 605, 606, 608, 25352, 25351, 650, 660, 25354, 25355, 25356 };
		// The listing broker array has 16 ids, so createBuyerBrokerAgentInfo adds the optional
		// agent home phone (25356) but not the listing expiration date.
		nRet.add(createBuyerBrokerAgentInfo(Resources.global.getString("TX_LISTING_BROKER"), "bba", fids6));
		fids6 = null;
		// Selling broker
		int[] fids8 =
		{ 500, 507, 501, 502, 503, 504, 505, 506, 508, 25402, 25401, 550, 560, 25404, 25405 };
		// With only 15 ids, the selling broker gets neither optional field.
		nRet.add(createBuyerBrokerAgentInfo(Resources.global.getString("TX_SELLING_BROKER"), "sba", fids8));

		fids8 = null;
		// Appraisal Company
		int[] fids9 =
		{ 25551, 25558, 25552, 25553, 25554, 25555, 25556, 25557, 25560, 25559, 25561 };
		// createAppraisalInfo reads the first ten ids of this array, from 25551 through 25559.
		nRet.add(createAppraisalInfo(Resources.global.getString("TX_APPRAISAL_COMPANY"), "apr", fids9));

		fids9 = null;
		// Disclosure Company
		int[] fids10 =
		{ 25290, 25291, 25292, 25293, 25294, 25295, 25296 };
		// Disclosure and pest control pass 7 ids, so createHomeWarrantyInfo stops after the fax
		// field. The home warranty array has 10 ids and also gets the representative, cell and
		// email fields.
		nRet.add(createHomeWarrantyInfo(Resources.global.getString("TX_DISCLOSURE_COMPANY"), "disc", fids10));
		fids10 = null;
		// Escrow Company
		int[] fids11 =
		{ 700, 706, 709, 701, 702, 703, 704, 705, 707, 708, 25304, 25301, 25302, 25303, 25665, 25666 };
		// createEscrowInfo reads the first fourteen ids of this array, ending with 25301 and 25302
		// for the two deposit amounts.
		nRet.add(createEscrowInfo(Resources.global.getString("TX_ESCROW_COMPANY"), "esc", fids11));
		fids11 = null;
		// Home Warranty Company
		int[] fids12 =
		{ 25335, 25336, 25337, 25338, 25339, 25340, 25341, 25342, 25343, 25344 };
		nRet.add(createHomeWarrantyInfo(Resources.global.getString("TX_HOME_WARRANTY_COMPANY"), "hw", fids12));
		fids11 = null;
		// Title Company
		int[] fids13 =
		{ 25651, 25658, 25652, 25653, 25654, 25655, 25656, 25657, 25660, 25659 };
		// Ten ids for the ten fields createTitleInfo adds, in the same order as the appraisal
		// layout.
		nRet.add(createTitleInfo(Resources.global.getString("TX_TITLE_COMPANY"), "tit", fids13));
		fids13 = null;
		// Pest Control
		int[] fids14 =
		{ 25235, 25236, 25237, 25238, 25239, 25240, 25241 };
		nRet.add(createHomeWarrantyInfo(Resources.global.getString("TX_PEST_CONTROL_COMPANY"), "pest", fids14));
		fids14 = null;
		return nRet;

	}

	/**
	 * Builds the property panel from 45 ids in a fixed order; nid advances after each field, so
	 * the k-th add reads ids[k]. Unlike the contact panels, it gets no contact button: the button
	 * name is empty and useContactButton is false.
	 */
	private clstxContactPanel createPropertyInfo(String title, String acronim, int[] ids)
	{
		int nid = 0;

		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_MLS"), 0, 30, acronim + "mls", acronim));
		nid++;
		// Street, city, state and zip go through the overload that sets useFull to true. Every
		// other property field leaves useFull unset here.
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 30, acronim + "street", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 20, acronim + "city", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_TOWNSHIP"), 0, 20, acronim + "township", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COUNTY"), 0, 20, acronim + "county", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LEGAL"), 0, 73, acronim + "ldesc", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LISTING_DATE"), 4, 12, acronim + "listdate", acronim));
		nid++;
		// Amount fields use the overload that takes a decimal count, here 2 decimals within a size
		// of 15.
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LISTING_PRICE"), 3, 15, 2, acronim + "listprice", acronim));
		nid++;

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BAL_1_DEED"), 3, 15, 2, acronim + "bal1", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BAL_2_DEED"), 3, 15, 2, acronim + "bal2", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OTHER_LIENS"), 3, 15, 2, acronim + "otherliens", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DESC_OTHER_LIENS"), 0, 65, acronim + "descotherliens", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_HOMES_ASSOC_DUES"), 3, 15, 2, acronim + "homedues", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_INCLUDES"), 0, 65, acronim + "includes", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EXCLUDES"), 0, 65, acronim + "excludes", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LISTING_EXP_DATE"), 4, 12, acronim + "listexpdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PURCHASE_PRICE"), 3, 15, 2, acronim + "purchprice", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CLOSING_DATE"), 4, 12, acronim + "closedate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_MUN_TYPE"), 0, 20, acronim + "muntype", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PARCEL_NUMBER"), 0, 15, acronim + "parcel", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DATE_OF_CONTRACT"), 4, 12, acronim + "contractdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DEPOZIT_INT"), 3, 15, 2, acronim + "depamountint", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DEPOZIT_INCREASE_1"), 3, 15, 2, acronim + "depamount1inc", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DEPOZIT_INCREASE_2"), 3, 15, 2, acronim + "depamount2inc", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_DEPOZIT_INCREASE_3"), 3, 15, 2, acronim + "depamount3inc", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFER_DATE"), 4, 12, acronim + "offerdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFER_EXPR_DATE"), 4, 12, acronim + "offerexpdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFER_EXPR_TIME"), 0, 6, acronim + "offerexptime", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFER_ACCEPT_DATE"), 4, 12, acronim + "offeraccesptdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_TOTAL_FINANCE"), 3, 15, 2, acronim + "amountfin", acronim));
		nid++;

		// Year built shares the type code of the amount fields but uses size 4 and 0 decimals.
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_YEAR_BUILD"), 3, 4, 0, acronim + "yearbuild", acronim));
		nid++;

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_POSSESION_DATE"), 4, 12, acronim + "possdate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LOT"), 0, 10, acronim + "lot", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_UNIT"), 0, 10, acronim + "unit", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BLOCK"), 0, 10, acronim + "block", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_SUB"), 0, 30, acronim + "sub", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BOOK"), 0, 10, acronim + "book", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PAGE"), 0, 10, acronim + "page", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_SCHOOL"), 0, 30, acronim + "school", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZONING"), 0, 30, acronim + "zoning", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LEASING"), 0, 30, acronim + "leasingitems", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ASSESOR_PARCEL"), 0, 15, acronim + "assesparcel", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_HOME_ASSOC_NAME"), 0, 35, acronim + "homeassoc", acronim));
		nid++;

		// Set More info
		tmpPanelInfo.contactButtonName = "";
		// Without a contact button, this panel keeps only its prefix as panelName, so
		// ExpandingPanels sees it as "prop".
		tmpPanelInfo.useContactButton = false;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;
	}

	/**
	 * Gives each panel its own new field list, so no two panels share a fieldsArray.
	 */
	private clstxContactPanel createPanelTX(String title)
	{
		clstxContactPanel tmpPanelInfo = new clstxContactPanel();
		tmpPanelInfo.Title = title;
		tmpPanelInfo.fieldsArray = new ArrayList<clstxContactsField>();
		return tmpPanelInfo;
	}

	/**
	 * Each overload copies its arguments into a new field, then fills fieldValue and inFreeText
	 * from the loaded document by the same id. Fields therefore show the document's values as of
	 * the moment the dialog is built. This overload leaves decimal and useFull unset.
	 */
	private clstxContactsField createContactField(long id, String title, int type, int size, String fieldName, String arc)
	{
		clstxContactsField tmpField = new clstxContactsField();
		tmpField.fieldID = id;
		tmpField.Description = title;
		tmpField.fieldType = type;
		tmpField.fieldSize = size;
		tmpField.fieldName = fieldName;

		tmpField.acronim = arc;
		tmpField.fieldValue = getFieldValue(id);
		tmpField.inFreeText = inFreetextmode(id);

		return tmpField;
	}

	/**
	 * Adds the decimal count; in this file it is used for the money amounts and for year built.
	 */
	private clstxContactsField createContactField(long id, String title, int type, int size, int decimalpoints, String fieldName, String arc)
	{
		clstxContactsField tmpField = new clstxContactsField();
		tmpField.fieldID = id;
		tmpField.Description = title;
		tmpField.fieldType = type;
		tmpField.fieldSize = size;
		tmpField.fieldName = fieldName;
		tmpField.acronim = arc;
		tmpField.fieldValue = getFieldValue(id);
		tmpField.inFreeText = inFreetextmode(id);
		tmpField.decimal = decimalpoints;

		return tmpField;
	}

	/**
	 * Adds the useFull flag; every call in this file passes true.
	 */
	private clstxContactsField createContactField(long id, String title, int type, int size, String fieldName, String arc, boolean usefull)
	{
		clstxContactsField tmpField = new clstxContactsField();
		tmpField.fieldID = id;
		tmpField.Description = title;
		tmpField.fieldType = type;
		tmpField.fieldSize = size;
		tmpField.fieldName = fieldName;
		tmpField.useFull = usefull;
		tmpField.acronim = arc;
		tmpField.fieldValue = getFieldValue(id);
		tmpField.inFreeText = inFreetextmode(id);
		return tmpField;
	}

	/**
	 * Returns an empty string when no document is loaded, and otherwise the document's value for
	 * the id narrowed to int. Every id in this file is below 26000, so the cast loses nothing.
	 */
	private String getFieldValue(long id)
	{
		String nRet = "";
		if (MainPanel.getInstance()._Document != null)
			nRet = MainPanel.getInstance()._Document.getDatumValue((int) id);
		return nRet;

	}

	/**
	 * Returns true only when a document is loaded, it has a data entry for the id, and that entry
	 * holds a datum; the entry's override flag then decides. If any of these is missing, the
	 * result is false.
	 */
	private boolean inFreetextmode(long id)
	{
		boolean nRet = false;
		ClsData oDatum = null;

		if (MainPanel.getInstance()._Document != null)
		{
			oDatum = MainPanel.getInstance()._Document.getData((int) id);
			if (oDatum != null && oDatum.getDatum() != null)
				nRet = oDatum.isOverride();
		}
		return nRet;
	}

	// CREATE A BUYER with the list of attributes;
	private clstxContactPanel createBuyerInfo(String title, String acronim, int[] ids)
	{
		// Reads 14 ids in order: first, middle, last and full name, street, city, state, county,
		// zip, home, business, fax and cell phone, then email, so the last read is ids[13]. The
		// name parts, street, city, state and zip use useFull; full name and county do not.
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FIRST_NAME"), 0, 30, acronim + "fname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_MIDDLE_NAME"), 0, 30, acronim + "mname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LAST_NAME"), 0, 30, acronim + "lname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FULL_NAME"), 0, 30, acronim + "fullname", acronim));
		nid++;

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 30, acronim + "street", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 30, acronim + "city", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COUNTY"), 0, 20, acronim + "county", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_HOME_PHONE"), 2, 14, acronim + "homephone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BUSINESS_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 40, acronim + "email", acronim));

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		// Contact panels get a button named from their prefix, for example b1Btn for buyer one or
		// escBtn for escrow.
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	/**
	 * Adds ten fields from ids[0] to ids[9]. Only the company name uses useFull; unlike escrow,
	 * the address fields here do not.
	 */
	private clstxContactPanel createAppraisalInfo(String title, String acronim, int[] ids)
	{
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COMPANY_NAME"), 0, 35, acronim + "compname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFICER_NAME"), 0, 30, acronim + "officername", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 35, acronim + "street", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 20, acronim + "city", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 40, acronim + "email", acronim));

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	/**
	 * Adds fourteen fields, ending with two deposit amounts at 2 decimals. The company name and
	 * the street, city, state and zip fields use useFull.
	 */
	private clstxContactPanel createEscrowInfo(String title, String acronim, int[] ids)
	{
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COMPANY_NAME"), 0, 35, acronim + "compname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFICER_NAME"), 0, 30, acronim + "officername", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFICER_LICENSE_NUMBER"), 0, 20, acronim + "officerlic", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ESCROW_NUMBER"), 0, 20, acronim + "number", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 35, acronim + "street", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 20, acronim + "city", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 40, acronim + "email", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CLOSING_DATE"), 4, 14, acronim + "cldate", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PROP_DEPOZIT_1"), 3, 15, 2, acronim + "deposit1", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PROP_DEPOZIT_2"), 3, 15, 2, acronim + "deposit2", acronim));

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	/**
	 * Uses the same ten-field layout as createAppraisalInfo, reading ids[0] through ids[9].
	 */
	private clstxContactPanel createTitleInfo(String title, String acronim, int[] ids)
	{
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COMPANY_NAME"), 0, 35, acronim + "compname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_OFFICER_NAME"), 0, 30, acronim + "officername", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 35, acronim + "street", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 20, acronim + "city", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 40, acronim + "email", acronim));
		nid++;

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	/**
	 * Adds seven fixed fields, then three more when ids has more than seven entries. The optional
	 * block reads ids[7], ids[8] and ids[9] with no further checks, so an array must hold either
	 * exactly 7 ids or at least 10.
	 */
	private clstxContactPanel createHomeWarrantyInfo(String title, String acronim, int[] ids)
	{
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COMPANY_NAME"), 0, 35, acronim + "compname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 35, acronim + "street", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 20, acronim + "city", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		// Disclosure passes 7 ids, so nid is 7 here and the block is skipped. Home warranty passes
		// 10, so the block adds the representative (25342), cell (25343) and email (25344) fields.
		if (nid < ids.length)
		{
			tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_INDV_REPR"), 0, 30, acronim + "officername", acronim));
			nid++;
			tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
			nid++;
			tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 40, acronim + "email", acronim));
			nid++;
		}
		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	// CreateBuyer 3
	private clstxContactPanel createBuyer3Info(String title, String acronim, int[] ids)
	{
		// Adds eleven fields from ids[0] to ids[10]. Email uses size 30 here, against 40 in
		// createBuyerInfo.
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FULL_NAME"), 0, 30, acronim + "fullname", acronim, true));
		nid++;

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 30, acronim + "street", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 30, acronim + "city", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_COUNTY"), 0, 20, acronim + "county", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_HOME_PHONE"), 2, 14, acronim + "homephone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BUSINESS_PHONE"), 2, 18, acronim + "businessphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_FAX"), 2, 14, acronim + "fax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 30, acronim + "email", acronim));

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	// Add Broker / Agent
	private clstxContactPanel createBuyerBrokerAgentInfo(String title, String acronim, int[] ids)
	{
		// Adds fifteen fixed fields from ids[0] to ids[14], then two optional ones whose presence
		// depends on the array length.
		int nid = 0;
		clstxContactPanel tmpPanelInfo = createPanelTX(title);

		// Add Field
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BROKER_FIRM"), 0, 40, acronim + "compname", acronim, true));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_AGENT_NAME"), 0, 30, acronim + "lic", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STREET"), 0, 30, acronim + "street", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CITY"), 0, 30, acronim + "city", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_STATE"), 1, 3, acronim + "state", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_ZIP"), 0, 10, acronim + "zip", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BROKER_PHONE"), 2, 14, acronim + "brokerphone", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BROKER_FAX"), 2, 14, acronim + "brokerfax", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_AGENT_PHONE"), 2, 14, acronim + "agentphone", acronim));
		nid++;

		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_CELL_PHONE"), 2, 14, acronim + "cell", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_EMAIL"), 0, 30, acronim + "email", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BROKER_ID"), 0, 10, acronim + "brokerid", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_AGENT_ID"), 0, 10, acronim + "agentid", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_BROKER_NAME"), 0, 35, acronim + "brokername", acronim));
		nid++;
		tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_AGENT_NUMBER"), 0, 12, acronim + "agentnumber", acronim));
		nid++;
		// Index 15 holds the agent home phone, which is added only when the array has at least 16
		// ids.
		if (nid < ids.length)
		{
			tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_AGENT_HOME_PHONE"), 2, 12, acronim + "agenthomephone", acronim));
		}
		// nid advances even when the home phone was skipped, so the listing expiration date always
		// sits at index 16 and needs 17 ids. With the listing broker's 16 ids, nid becomes 16 and
		// the date is not added.
		nid++;
		// listing expired date
		if (nid < ids.length)

			tmpPanelInfo.fieldsArray.add(createContactField(ids[nid], Resources.global.getString("TX_LISTING_EXP_DATE"), 4, 12, acronim + "listexpdate", acronim));

		// Set More info
		tmpPanelInfo.contactButtonName = acronim + "Btn";
		tmpPanelInfo.useContactButton = true;
		tmpPanelInfo.panelName = acronim;
		return tmpPanelInfo;

	}

	/**
	 * Because the dialog is modal, this call blocks until Save or Cancel hides the dialog.
	 */
	public void showDialog()
	{
		this.setVisible(true);
	}

	/**
	 * Standalone launch. DISPOSE_ON_CLOSE releases the dialog when its window is closed, and
	 * showDialog returns once the dialog is hidden.
	 */
	public static void main(String[] args)
	{
		frmTransactionContacts form = new frmTransactionContacts();
		form.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		form.showDialog();
	}

}
