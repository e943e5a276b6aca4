/*
 * Builds a fixed-size print settings window with a list area across the top and, below it, a
 * page-range panel beside a panel holding a copies combo box and OK, Properties and Cancel
 * buttons. Each component is created lazily by its getter on first call and cached in a field, so
 * the constructor's initialize() call to getJContentPane builds the whole tree once, top down.
 * Layout uses BorderLayout at the root and GridBagLayout in each sub-panel. main opens the window
 * on its own for standalone use.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Display the print manager to user configure how print the current document
 *
 */
public class FormPrintManager extends JFrame 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Standalone entry point: invokeLater builds and shows the frame on the Swing event dispatch
	 * thread, and EXIT_ON_CLOSE ends the JVM when the window closes. Code that constructs the
	 * frame directly keeps JFrame's default close operation instead.
	 */
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				FormPrintManager thisClass = new FormPrintManager();				
				thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				thisClass.setVisible(true);
			}
		});
	}

	private JPanel jContentPane = null;
	/**
	 * Bottom strip holding the page-range panel and the copies/buttons panel side by side.
	 */
	private JPanel jPanelPanels = null;
	/**
	 * Page-range panel holding the two radio buttons, the page text field and two help labels.
	 */
	private JPanel jPanel = null;
	/**
	 * Right-hand panel: copies box at top left, OK to its right, Properties below the copies box
	 * and Cancel below OK.
	 */
	private JPanel jPanel1 = null;
	private JPanel jPanelNumberOfCopies = null;
	private JComboBox jComboBox = null;
	private JButton jButtonOK = null;
	private JButton jButtonProperties = null;
	private JButton jButtonCancel = null;
	private JRadioButton jRadioButtonAll = null;
	private JRadioButton jRadioButtonPages = null;
	private JTextField jTextFieldPage = null;
	private JLabel jLabelMessage = null;
	private JLabel jLabelMessage2 = null;
	private JList jList = null;
	private JPanel jPanelNorth = null;
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPanels()
	{
		// Like every getter here, this creates the component on first call and returns the cached
		// one afterwards, so each component is added to a container only once.
		if (jPanelPanels == null)
		{
			java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.ipadx = 0;
			gridBagConstraints.weighty = 0.0D;
			gridBagConstraints.gridwidth = 1;
			// Spans two rows. The second panel is added with default constraints (gridx and gridy
			// RELATIVE), so GridBagLayout places it right after this one in the same row, and the
			// two 270-pixel panels fill the 540-pixel preferred width.
			gridBagConstraints.gridheight = 2;
			gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
			jPanelPanels = new JPanel();
			jPanelPanels.setLayout(new java.awt.GridBagLayout());
			jPanelPanels.setPreferredSize(new java.awt.Dimension(540,130));
			jPanelPanels.add(getJPanel(), gridBagConstraints);
			jPanelPanels.add(getJPanel1(), new java.awt.GridBagConstraints());
		}
		return jPanelPanels;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel()
	{
		if (jPanel == null)
		{
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			// No gridx or gridy is given, so the first-added component, the All radio button,
			// lands in cell (0,0).
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridy = 3;
			gridBagConstraints6.gridwidth = 2;
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridx = 0;
			jLabelMessage2 = new JLabel();
			jLabelMessage2.setText(Resources.global.getString("PAGE_RANGE_EXAMPLE"));
			jLabelMessage2.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			// The help labels span both columns in rows 2 and 3, so their text is not squeezed
			// into the radio-button column.
			gridBagConstraints5.gridwidth = 2;
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.anchor = GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 2;
			jLabelMessage = new JLabel();
			jLabelMessage.setText(Resources.global.getString("ENTER_EITHER_SINGO"));
			jLabelMessage.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,12));
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.NONE;
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.anchor = GridBagConstraints.WEST;
			// The text field's column takes all spare width, but fill NONE keeps the field at its
			// preferred 140x20, anchored left.
			gridBagConstraints3.weightx = 1.0;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 1;
			// The title is drawn in blue 12-point plain Dialog, the same style as the copies panel
			// title.
			TitledBorder titledBorder = BorderFactory.createTitledBorder(null, Resources.global.getString("PAGE_RANGE"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), Color.blue);
			titledBorder.setBorder(null);
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setPreferredSize(new java.awt.Dimension(270,120));
			jPanel.setBorder(titledBorder);
			// Grid: row 0 holds All, row 1 holds Pages with the page field beside it, and rows 2
			// and 3 hold the two help labels.
			jPanel.add(getJRadioButtonAll(), gridBagConstraints11);
			jPanel.add(getJRadioButtonPages(), gridBagConstraints2);
			jPanel.add(getJTextFieldPage(), gridBagConstraints3);
			jPanel.add(jLabelMessage, gridBagConstraints5);	
			jPanel.add(jLabelMessage2, gridBagConstraints6);	
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1()
	{
		if (jPanel1 == null)
		{
			java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
			gridBagConstraints4.gridx = 1;
			// The left inset of 15 separates the button column from the copies box, and the top
			// inset of 5 on row 1 spaces Properties and Cancel from the row above.
			gridBagConstraints4.insets = new java.awt.Insets(5,15,0,0);
			gridBagConstraints4.gridy = 1;
			java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
			gridBagConstraints3.gridwidth = 1;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.insets = new java.awt.Insets(5,0,0,0);
			gridBagConstraints3.gridx = 0;
			java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
			gridBagConstraints2.gridx = 1;
			gridBagConstraints2.insets = new java.awt.Insets(0,15,0,0);
			gridBagConstraints2.gridy = 0;
			java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			// The copies panel fills its cell both ways and sets the width of column 0, so
			// Properties (120 wide, default anchor) is centred under its 150-pixel width.
			gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints1.ipadx = 0;
			gridBagConstraints1.ipady = 0;
			gridBagConstraints1.gridy = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new java.awt.GridBagLayout());
			jPanel1.setPreferredSize(new java.awt.Dimension(270,120));
			jPanel1.add(getJPanelNumberOfCopies(), gridBagConstraints1);
			jPanel1.add(getJButtonOK(), gridBagConstraints2);
			jPanel1.add(getJButtonProperties(), gridBagConstraints3);
			jPanel1.add(getJButtonCancel(), gridBagConstraints4);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelNumberOfCopies	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNumberOfCopies()
	{
		if (jPanelNumberOfCopies == null)
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.insets = new Insets(5,5,5,5);
			// Weight and horizontal fill stretch the combo box across the panel, leaving a 5-pixel
			// margin on every side.
			gridBagConstraints.weightx = 1.0;
			jPanelNumberOfCopies = new JPanel();
			jPanelNumberOfCopies.setLayout(new java.awt.GridBagLayout());
			jPanelNumberOfCopies.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("NUMBER_OF_COPIES"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.PLAIN, 12), Color.blue));
			jPanelNumberOfCopies.setPreferredSize(new java.awt.Dimension(150,80));
			jPanelNumberOfCopies.add(getJComboBox(), gridBagConstraints);
		}
		return jPanelNumberOfCopies;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private JComboBox getJComboBox()
	{
		if (jComboBox == null)
		{
			jComboBox = new JComboBox();
			jComboBox.setPreferredSize(new java.awt.Dimension(130,25));
			// The box is created with no items. -1 is the index meaning no selection and is
			// accepted on an empty model, whereas any other index would throw
			// IllegalArgumentException.
			jComboBox.setSelectedIndex(-1);
		}
		return jComboBox;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonOK()
	{
		if (jButtonOK == null)
		{
			jButtonOK = new JButton();
			jButtonOK.setText(Resources.global.getString("IDOK"));
			// GridBagLayout honours this preferred size because the button's constraints set no
			// fill. OK and Cancel are 100 wide and Properties is 120.
			jButtonOK.setPreferredSize(new java.awt.Dimension(100,26));
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonProperties()
	{
		if (jButtonProperties == null)
		{
			jButtonProperties = new JButton();
			jButtonProperties.setText(Resources.global.getString("IDPROPERTIES"));
			jButtonProperties.setPreferredSize(new java.awt.Dimension(120,26));
		}
		return jButtonProperties;
	}

	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setText(Resources.global.getString("IDCANCEL"));
			jButtonCancel.setPreferredSize(new java.awt.Dimension(100,26));
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes jRadioButtonAll	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonAll()
	{
		if (jRadioButtonAll == null)
		{
			jRadioButtonAll = new JRadioButton();
			jRadioButtonAll.setText(Resources.global.getString("ALL"));
		}
		return jRadioButtonAll;
	}

	/**
	 * This method initializes jRadioButtonPages	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonPages()
	{
		if (jRadioButtonPages == null)
		{
			jRadioButtonPages = new JRadioButton();
			jRadioButtonPages.setText(Resources.global.getString("PAGES"));
		}
		return jRadioButtonPages;
	}

	/**
	 * This method initializes jTextFieldPage	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldPage()
	{
		if (jTextFieldPage == null)
		{
			jTextFieldPage = new JTextField();
			jTextFieldPage.setPreferredSize(new java.awt.Dimension(140,20));
		}
		return jTextFieldPage;
	}

	/**
	 * This method initializes jList	
	 * 	
	 * @return javax.swing.JList	
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private JList getJList()
	{
		if (jList == null)
		{
			jList = new JList();
			// This small 20x20 preferred size is enlarged by the internal padding set in
			// getJPanelNorth.
			jList.setPreferredSize(new java.awt.Dimension(20,20));
		}
		return jList;
	}

	/**
	 * This method initializes jPanelNorth	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelNorth()
	{
		if (jPanelNorth == null)
		{
			java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
			gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			// Internal padding is added to the list's preferred size, giving 20+563 = 583 wide and
			// 20+114 = 134 high. The 8-pixel insets then bring the cell to 599x150.
			gridBagConstraints.ipadx = 563;
			gridBagConstraints.ipady = 114;
			// The weights let the list take any extra space the frame gives the centre region.
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.insets = new java.awt.Insets(8,8,8,8);
			gridBagConstraints.gridx = 0;
			jPanelNorth = new JPanel();
			jPanelNorth.setLayout(new GridBagLayout());
			jPanelNorth.add(getJList(), gridBagConstraints);
		}
		return jPanelNorth;
	}

	/**
	 * This is the default constructor
	 */
	public FormPrintManager()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() 
	{
        // The frame is fixed at 591x318 and cannot be resized, so the preferred sizes below only
        // guide how the layouts divide this area rather than sizing the window.
        this.setSize(591, 318);
        this.setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/images/appIco.png")));
        this.setResizable(false);
        // Building the content pane here triggers every lazy getter, so all components exist once
        // the constructor returns.
        this.setContentPane(getJContentPane());
        // The title, like every visible string here, is looked up by key through Resources.global.
        this.setTitle(Resources.global.getString("PRINT_MANAGER"));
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
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.setPreferredSize(new Dimension(603,150));
			// The list region takes the centre and absorbs spare height, while the settings strip
			// keeps its 130-pixel preferred height at the bottom.
			jContentPane.add(getJPanelNorth(), java.awt.BorderLayout.CENTER);
			jContentPane.add(getJPanelPanels(), java.awt.BorderLayout.SOUTH);
		}
		return jContentPane;
	}
}
