/*
 * Shows a modal loan-payment calculator. It fills in whichever of loan amount, annual interest
 * rate, number of payments and monthly payment reads as zero, using a TablePriceCalculator, then
 * adds the monthly expense rows to give a total monthly payment. Components are built once by lazy
 * getters, and each getter registers this dialog as the action or focus listener, so
 * actionPerformed and focusLost route every event by comparing the source with the stored fields.
 * NumericDocument filters each typed character, and losing focus reformats a field and keeps each
 * expense row's annual and monthly columns in step. Each calculation starts from a new calculator,
 * whose results feed the result fields, an amortization schedule window or a CSV export, while
 * paste buttons store one value in PasteText, set _isOK and hide the dialog for the opener to read
 * through getPaste().
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.FrameTooltip;
import br.com.sylabex.components.InterestRateException;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TablePriceCalculator;

import com.pelvaren.javaforms.util.DesktopBrowserLauncher;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The dialog is its own ActionListener, FocusListener and KeyListener, so each handler receives
 * events from many components and must branch on e.getSource(); a new component needs both a
 * stored field and a matching branch in the handler.
 */
public class FormMortgageCalculator  extends JDialog implements ActionListener,FocusListener,KeyListener{

	private static final long serialVersionUID = 1L;
	private JPanel jPanel1 = null;
	private JPanel jPanelTop = null;
	private JPanel jPanelLoan = null;
	private JPanel jPanelExpenses = null;
	private JLabel jLabelLoan = null;
	private JLabel jLabelInterest = null;
	private JLabel jLabelTerms = null;
	private JLabel jLabelMonthly = null;
	private JTextField jTextFieldLoanAmount = null;
	private JTextField jTextFieldInterestRate = null;
	private JTextField jTextFieldLoanTerms = null;
	private JTextField jTextFieldMonthlyPayment = null;
	private JLabel jLabelHazard = null;
	private JLabel jLabelTaxes = null;
	private JLabel jLabelMortgage = null;
	private JLabel jLabelOtherMonthly = null;
	private JTextField jTextFieldHazard = null;
	private JTextField jTextFieldTaxes = null;
	private JTextField jTextFieldMortgage = null;
	private JTextField jTextFieldOtherMonthly = null;
	private JPanel jPanelResults = null;
	private JLabel jLabelResultsAmortized = null;
	private JLabel jLabelResultsCalculation = null;
	private JLabel jLabelResults = null;
	private JTextField jTextFieldAmortized = null;
	private JTextField jTextFieldtotal = null;
	private JButton jButtonCalculate = null;
	
	private JButton jButtonClear = null;
	private JButton jButtonClose = null;
	private JButton jButtonHelp = null;
	private JButton jButtonPasteTerms = null;
	private JButton jButtonPasteInterest = null;
	private JButton jButtonPasteLoanAmount = null;
	private JButton jButtonPasteMonthlyPay = null;
	private JButton jButtonPastePrincInt = null;
	private JPanel jPanelAmortizationTable = null;
	
	private JLabel jLabelAmortizationFirstPayment = null;
	private JButton jButtonDisplayAmotizableTable = null;
	private JTextField jTextFieldMortgageCalculatorYear = null;
	private JComboBox jComboBoxMortgageCalculatorMonth = null;
	
	/**
	 * Created lazily by getCalculator and set back to null at the start of every
	 * initializeCalculate call, so each calculation and each schedule window works on a new
	 * TablePriceCalculator rather than one carrying earlier results.
	 */
	private TablePriceCalculator calculator;
	private JPanel jPanelDisplayAmortizableTable = null;
	private JRadioButton jRadioButtonPlainText = null;	
	private JRadioButton jRadioButtonExportToExcel = null;	
	private JPanel jPanelOptionsToVisible = null;
	
	private JComboBox jComboBoxMortgageCalculatorYear = null;
	/**
	 * Owner frame handed to the JDialog constructor and reused as the owner of the amortization
	 * schedule window.
	 */
	private Frame _frameOwner;
	/**
	 * Must hold its value before initialize() runs, because building the interest field copies it
	 * into that field's text; both constructors assign it before calling initialize().
	 */
	private String _defaultInterestRate = "";

	/**
	 * US month names feed the month combo, and the static Calendar below is read whenever the
	 * combos and the year field are built, so every dialog opened in one run starts from the date
	 * captured when the class loaded.
	 */
	static DateFormatSymbols listMonth = new DateFormatSymbols(Locale.US);
	/**
	 * Static and shared by all instances; getJComboBoxMortgageCalculatorYear clears and refills it
	 * before copying it into a new combo model, so one dialog's list does not carry into
	 * another's.
	 */
	static ArrayList<Integer> listYears = new ArrayList<Integer>();
	static Calendar calendar = Calendar.getInstance();
	private JPanel jPanelLabel = null;
	private JLabel jLabelTitle = null;
	private JButton jLabelQTerms = null;
	private JButton jLabelQInterest = null;
	private JButton jLabelQLoanAmount = null;
	private JButton jLabelQMonthPay = null;
	private JButton jLabelQPrincInt = null;
	private JTextField jTextField33 = null;
	private FrameTooltip frmTooltip = null;
	private JTextField jTextFieldHazardM = null;
	private JTextField jTextFieldTaxesM = null;
	private JTextField jTextFieldMortgageM = null;
	private JTextField jTextFieldOtherMonthlyM = null;
	/**
	 * Set to true only by the paste buttons, just before the dialog hides; Close leaves it
	 * unchanged, so after the modal setVisible(true) call returns the opener can tell a paste from
	 * a plain close.
	 */
	public boolean _isOK = false;
	private JLabel jLabel22 = null;
	private JLabel jLabel33 = null;
	private JLabel jLabelLine = null;
	private JLabel jLabelLine1 = null;
	private String strLine1 = null;
	private JLabel jLabelPrincInt = null;
	private JTextField jTextAreaPrincInt = null;
	private JLabel jLabelTotalMontlyExpense = null;
	private JTextField jTextAreaTotalMontlyExpense = null;
	private JLabel jLabelTotalMonthlyPayment = null;
	private JTextField jTextAreaTotalMonthlyPayment = null;
	private JButton jButtonPasteTotaMonthlyPay = null;
	private JLabel jLabelAmort = null;
	private JButton jButtonStandardCalc = null;
	private JButton jButtonStandartCalc1 = null;

	final static String newline = "\n";
    JTextField display;

	/**
	 * Text of the field chosen by the last paste button; null until one is pressed, which getPaste
	 * turns into an empty string.
	 */
	private String PasteText= null;
	private boolean  _IsTabPressed = false;
	/**
	 * Static because NumericDocument is a static nested class and can reach only static members;
	 * its validation calls setUpFormats itself when this is still null.
	 */
	private static NumberFormat amountDisplayFormat;
    private NumberFormat amountEditFormat;
	private static NumberFormat percentDisplayFormat;
    private NumberFormat percentEditFormat;
	private static NumberFormat paymentFormat;
    /**
     * Shared scratch formatter that several methods replace with a new US number instance before
     * use; SetFormatToFileds also replaces it, so a caller that keeps using moneyFormat after that
     * call is working on the instance the call created.
     */
    private NumberFormat moneyFormat;
    
    /**
     * Builds the static display formats with US currency and percent rules; it runs on every
     * construction and replaces the instances any earlier dialog used.
     */
    private static void setUpFormats() 
     {	     
	     amountDisplayFormat = NumberFormat.getCurrencyInstance(Locale.US);
	     amountDisplayFormat.setMinimumFractionDigits(2);
	     percentDisplayFormat = NumberFormat.getPercentInstance(Locale.US);
	     percentDisplayFormat.setMinimumFractionDigits(3);
	     paymentFormat = NumberFormat.getCurrencyInstance(Locale.US);	      
    }

	/**
	 * This method initializes jPanelLabel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelLabel() {
		// Null layout, so every child needs explicit bounds: the title is a 300-pixel label on the
		// left, and the Help and Close buttons sit at x 534 and 634 on the right of this 745-pixel
		// strip.
		if (jPanelLabel == null) {
			jLabelTitle = new JLabel();
			jLabelTitle.setBounds(new Rectangle(8, 6, 300, 32));
			jLabelTitle.setText(Resources.global.getString("MORTGAGE_PAYMENT_CALCULATOR"));
			jLabelTitle.setFont(new Font("Arial", Font.BOLD, 14));
			jLabelTitle.setForeground(Color.BLUE);
			jPanelLabel = new JPanel();
			jPanelLabel.setLayout(null);
			jPanelLabel.setBounds(new Rectangle(5, 1, 745, 47));
			jPanelLabel.setBorder(BorderFactory.createEmptyBorder());
			jPanelLabel.add(jLabelTitle, null);
			jPanelLabel.add(getJButtonHelp(), null);
			jPanelLabel.add(getJButtonClose(), null);
		}
		return jPanelLabel;
	}

	/**
	 * This method initializes jLabelQPrincInt	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJLabelQPrincInt() {
		if (jLabelQPrincInt == null) {
			// The number given to JButtonQ is kept in its _WhoCalls; these help buttons count 1 to
			// 5 from loan amount down to principal and interest, one above the JButtonPaste index
			// on the same row.
			jLabelQPrincInt = new JButtonQ(5);
			jLabelQPrincInt.setBounds(new Rectangle(158, 160, 16, 20));
			jLabelQPrincInt.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jLabelQPrincInt.setVerticalTextPosition(SwingConstants.CENTER);
			jLabelQPrincInt.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabelQPrincInt.setLayout(new FlowLayout(FlowLayout.LEFT));
			jLabelQPrincInt.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_PRINCIPAL_INTEREST"));
			jLabelQPrincInt.addActionListener(this);
			jLabelQPrincInt.addFocusListener(this);
		}
		return jLabelQPrincInt;
	}

	/**
	 * This method initializes jLabelQMonthPay	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJLabelQMonthPay() {
		if (jLabelQMonthPay == null) {
			jLabelQMonthPay = new JButtonQ(4);
			jLabelQMonthPay.setBounds(new Rectangle(158, 118, 16, 20));
			jLabelQMonthPay.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jLabelQMonthPay.setVerticalTextPosition(SwingConstants.CENTER);
			jLabelQMonthPay.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabelQMonthPay.setLayout(new FlowLayout(FlowLayout.LEFT));
			jLabelQMonthPay.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_LOAN_MONTHLY_PAY"));
			jLabelQMonthPay.addActionListener(this);
			jLabelQMonthPay.addFocusListener(this);
		}
		return jLabelQMonthPay;
	}

	/**
	 * This method initializes jLabelQLoanAmount	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJLabelQLoanAmount() {
		if (jLabelQLoanAmount == null) {
			jLabelQLoanAmount = new JButtonQ(1);
			jLabelQLoanAmount.setBounds(new Rectangle(158, 43, 16, 20));
			jLabelQLoanAmount.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jLabelQLoanAmount.setVerticalTextPosition(SwingConstants.CENTER);
			jLabelQLoanAmount.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabelQLoanAmount.setLayout(new FlowLayout(FlowLayout.LEFT));
			jLabelQLoanAmount.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_LOAN_AMOUNT"));
			jLabelQLoanAmount.addActionListener(this);
			jLabelQLoanAmount.addFocusListener(this);
		}
		return jLabelQLoanAmount;
	}

	/**
	 * This method initializes jLabelQInterest	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJLabelQInterest() {
		if (jLabelQInterest == null) {
			jLabelQInterest = new JButtonQ(2);
			jLabelQInterest.setBounds(new Rectangle(158, 68, 16, 20));
			jLabelQInterest.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jLabelQInterest.setVerticalTextPosition(SwingConstants.CENTER);
			jLabelQInterest.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabelQInterest.setLayout(new FlowLayout(FlowLayout.LEFT));
			jLabelQInterest.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_LOAN_INTEREST"));
			jLabelQInterest.addActionListener(this);
			jLabelQInterest.addFocusListener(this);
		}
		return jLabelQInterest;
	}

	/**
	 * This method initializes jLabelQTerms	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJLabelQTerms() {
		if (jLabelQTerms == null) {
			jLabelQTerms = new JButtonQ(3);
			jLabelQTerms.setBounds(new Rectangle(158, 93, 16, 20));
			jLabelQTerms.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jLabelQTerms.setVerticalTextPosition(SwingConstants.CENTER);
			jLabelQTerms.setHorizontalTextPosition(SwingConstants.RIGHT);
			jLabelQTerms.setLayout(new FlowLayout(FlowLayout.LEFT));
			jLabelQTerms.setToolTipText(Resources.global.getString("TOOL_TIP_FOR_LOAN_TERMS"));
			jLabelQTerms.addActionListener(this);
			jLabelQTerms.addFocusListener(this);
		}
		return jLabelQTerms;
	}

	/**
	 * This method initializes jButtonPasteTerms	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPasteTerms() {
		if (jButtonPasteTerms == null) {
			// _WhoCalls selects the field that actionPerformed copies: 0 loan amount, 1 interest
			// rate, 2 loan terms, 3 monthly payment, 4 principal and interest, 5 total monthly
			// payment.
			jButtonPasteTerms = new JButtonPaste(2);
			jButtonPasteTerms.setBounds(new Rectangle(294, 93, 24, 20));
			jButtonPasteTerms.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPasteTerms.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPasteTerms.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPasteTerms.setLayout(new FlowLayout(java.awt.FlowLayout.LEFT));
			jButtonPasteTerms.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPasteTerms.addActionListener(this);
		}
		return jButtonPasteTerms;
	}

	/**
	 * This method initializes jButtonPasteLoanAmount	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPasteLoaAmount() {
		if (jButtonPasteLoanAmount == null) {
			// Index 0, so this button hands back the loan amount text exactly as displayed,
			// grouping commas included.
			jButtonPasteLoanAmount = new JButtonPaste(0);
			jButtonPasteLoanAmount.setBounds(new Rectangle(294, 43, 24, 20));
			jButtonPasteLoanAmount.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPasteLoanAmount.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPasteLoanAmount.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPasteLoanAmount.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonPasteLoanAmount.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPasteLoanAmount.addActionListener(this);
		}
		return jButtonPasteLoanAmount;
	}

	/**
	 * This method initializes jButtonPasteInterest	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPasteInterest() {
		if (jButtonPasteInterest == null) {
			jButtonPasteInterest = new JButtonPaste(1);
			jButtonPasteInterest.setBounds(new Rectangle(294, 68, 24, 20));
			jButtonPasteInterest.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPasteInterest.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPasteInterest.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPasteInterest.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonPasteInterest.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPasteInterest.addActionListener(this);
			// The dialog's own keyPressed, keyReleased and keyTyped have empty bodies, so this
			// registration adds no behavior to the button.
			jButtonPasteInterest.addKeyListener(this);
		}
		return jButtonPasteInterest;
	}

	/**
	 * This method initializes jButtonPasteMonthlyPay	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPasteMontlyPay() {
		if (jButtonPasteMonthlyPay == null) {
			jButtonPasteMonthlyPay = new JButtonPaste(3);
			jButtonPasteMonthlyPay.setBounds(new Rectangle(294, 118, 24, 20));
			jButtonPasteMonthlyPay.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPasteMonthlyPay.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPasteMonthlyPay.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPasteMonthlyPay.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonPasteMonthlyPay.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPasteMonthlyPay.addActionListener(this);
		}
		return jButtonPasteMonthlyPay;
	}

	/**
	 * This method initializes jButtonPastePrincInt	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPastePrincInt() {
		if (jButtonPastePrincInt == null) {
			jButtonPastePrincInt = new JButtonPaste(4);
			jButtonPastePrincInt.setBounds(new Rectangle(294, 160, 24, 20));
			jButtonPastePrincInt.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPastePrincInt.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPastePrincInt.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPastePrincInt.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonPastePrincInt.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPastePrincInt.addActionListener(this);
		}
		return jButtonPastePrincInt;
	}

	/**
	 * This method initializes jTextField33	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextField33() {
		if (jTextField33 == null) {
			jTextField33 = new JTextField();
			jTextField33.setBounds(new Rectangle(270, 68, 114, 20));
		}
		return jTextField33;
	}

	/**
	 * This method initializes jTextFieldHazardM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getjTextFieldHazardM() {
		if (jTextFieldHazardM == null) {
			jTextFieldHazardM = new JTextField();
			jTextFieldHazardM.setBounds(new Rectangle(277, 43, 114, 20));
			// Two decimals, no minus sign, twelve characters. With no point yet, three places are
			// reserved for the point and two decimals, so a typed character is refused once digits
			// plus four would exceed 12. That allows nine digits with no point, or eight digits, a
			// point and two decimals, as in 12345678.12.
			jTextFieldHazardM.setDocument(new NumericDocument(2,false, 12));
			jTextFieldHazardM.addFocusListener(this);
			jTextFieldHazardM.setHorizontalAlignment(JTextField.RIGHT);
			// Emptying both traversal-key sets stops Tab and Shift+Tab from moving focus, so the
			// Tab key reaches the KeyAdapter below, which picks the next field itself.
			jTextFieldHazardM.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
					Collections.EMPTY_SET );
			jTextFieldHazardM.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					Collections.EMPTY_SET );
			  jTextFieldHazardM.addKeyListener(
					  new KeyAdapter() 
					  {
						  // Enter or Tab (Shift+Tab also reports VK_TAB) moves from the monthly
						  // hazard field to the annual taxes field. The full order is loan amount,
						  // rate, terms, monthly payment, then each expense row annual before
						  // monthly, and it ends on Calculate.
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  	if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  	{
							  		jTextFieldTaxes.requestFocus();
									jTextFieldTaxes.selectAll();
							  	}
					  		}
					  }
					);
		}
		return jTextFieldHazardM;
	}

	/**
	 * This method initializes jTextFieldTaxesM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getjTextFieldTaxesM() {
		if (jTextFieldTaxesM == null) {
			jTextFieldTaxesM = new JTextField();
			jTextFieldTaxesM.setBounds(new Rectangle(277, 68, 114, 20));
			jTextFieldTaxesM.setDocument(new NumericDocument(2,false, 12));
			jTextFieldTaxesM.addFocusListener(this);
			jTextFieldTaxesM.setHorizontalAlignment(JTextField.RIGHT);
			 jTextFieldTaxesM.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );
			 jTextFieldTaxesM.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );
			  jTextFieldTaxesM.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB)
							  	{
							  		jTextFieldMortgage.requestFocus();
							  		jTextFieldMortgage.selectAll();
							  	}
					  		}
					  }
					);
		}
		return jTextFieldTaxesM;
	}

	/**
	 * This method initializes jTextFieldMortgageM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getjTextFieldMortgageM() {
		if (jTextFieldMortgageM == null) {
			jTextFieldMortgageM = new JTextField();
			jTextFieldMortgageM.setBounds(new Rectangle(277, 93, 114, 20));
			jTextFieldMortgageM.setDocument(new NumericDocument(2,false, 12));
			jTextFieldMortgageM.addFocusListener(this);
			jTextFieldMortgageM.setHorizontalAlignment(JTextField.RIGHT);
			 jTextFieldMortgageM.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
					 Collections.EMPTY_SET );
			 jTextFieldMortgageM.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );
			  jTextFieldMortgageM.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  	{ 
							  		jTextFieldOtherMonthly.requestFocus();
							  		jTextFieldOtherMonthly.selectAll();
							  	}
					  		}
					  }
					);			
		}
		return jTextFieldMortgageM;
	}

	/**
	 * This method initializes jTextFieldOtherMonthlyM	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getjTextFieldOtherMonthlyM() {
		if (jTextFieldOtherMonthlyM == null) {
			jTextFieldOtherMonthlyM = new JTextField();
			jTextFieldOtherMonthlyM.setBounds(new Rectangle(277, 118, 114, 20));
			jTextFieldOtherMonthlyM.setDocument(new NumericDocument(2,false, 12));
			jTextFieldOtherMonthlyM.addFocusListener(this);
			jTextFieldOtherMonthlyM.setHorizontalAlignment(JTextField.RIGHT);
			 jTextFieldOtherMonthlyM.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );
			 jTextFieldOtherMonthlyM.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );
			  jTextFieldOtherMonthlyM.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  	{
							  		// The last expense field ends the Enter/Tab chain on the
							  		// Calculate button; a button has no text to select, so only
							  		// focus moves.
							  		jButtonCalculate.requestFocus();
							  	}
					  		}
					  }
					);			  
		}
		return jTextFieldOtherMonthlyM;
	}

	/**
	 * This method initializes strLine1	
	 * 	
	 * @return java.lang.String	
	 */
	private String getStrLine1() {
		if (strLine1 == null) {
			strLine1 = "__________________________________________________";
		}
		return strLine1;
	}

	/**
	 * This method initializes jTextAreaPrincInt	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextAreaPrincInt() {
		if (jTextAreaPrincInt == null) {
			jTextAreaPrincInt = new JTextField();
			jTextAreaPrincInt.setBounds(new Rectangle(174, 160, 119, 20));
			jTextAreaPrincInt.setDocument(new NumericDocument(2,false, 12));
			jTextAreaPrincInt.addFocusListener(this);
			jTextAreaPrincInt.setHorizontalAlignment(JTextField.RIGHT);
			
			  // Read-only output that initializeCalculate fills with the monthly
			  // principal-and-interest and that paste button 4 returns; its values arrive as whole
			  // formatted strings, which the document inserts without per-character checks.
			  jTextAreaPrincInt.setEditable(false);
			  jTextAreaPrincInt.setFont(new Font("Arial", Font.BOLD, 12));			  			  
		}
		return jTextAreaPrincInt;
	}

	/**
	 * This method initializes jTextAreaTotalMontlyExpense	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextAreaTotalMontlyExpense() {
		if (jTextAreaTotalMontlyExpense == null) {
			jTextAreaTotalMontlyExpense = new JTextField();
			jTextAreaTotalMontlyExpense.setBounds(new Rectangle(277, 159, 114, 20));
			// Fifteen-character limit; values arrive only through setText as whole formatted
			// strings, which skip the per-keystroke checks.
			jTextAreaTotalMontlyExpense.setDocument(new NumericDocument(2,false, 15));
			jTextAreaTotalMontlyExpense.addFocusListener(this);
			jTextAreaTotalMontlyExpense.setHorizontalAlignment(JTextField.RIGHT);

			jTextAreaTotalMontlyExpense.setEditable(false);
			jTextAreaTotalMontlyExpense.setFont(new Font("Arial", Font.BOLD, 12));			  			  					
		}
		return jTextAreaTotalMontlyExpense;
	}

	/**
	 * This method initializes jTextAreaTotalMonthlyPayment	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextAreaTotalMonthlyPayment() {
		if (jTextAreaTotalMonthlyPayment == null) {
			jTextAreaTotalMonthlyPayment = new JTextField();
			jTextAreaTotalMonthlyPayment.setBounds(new Rectangle(555, 243, 147, 20));
			jTextAreaTotalMonthlyPayment.setDocument(new NumericDocument(2,false,15));
			jTextAreaTotalMonthlyPayment.addFocusListener(this);
			jTextAreaTotalMonthlyPayment.setHorizontalAlignment(JTextField.RIGHT);

			jTextAreaTotalMonthlyPayment.setEditable(false);
			jTextAreaTotalMonthlyPayment.setFont(new Font("Arial", Font.BOLD, 12));			  			  					
		}
		return jTextAreaTotalMonthlyPayment;
	}

	/**
	 * This method initializes jButtonPasteTotaMonthlyPay	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPasteTotaMonthlyPay() {
		if (jButtonPasteTotaMonthlyPay == null) {
			// Index 5 copies the total monthly payment; it is the one paste button placed on the
			// main panel rather than in the loan panel.
			jButtonPasteTotaMonthlyPay = new JButtonPaste(5);
			jButtonPasteTotaMonthlyPay.setBounds(new Rectangle(705, 243, 24, 20));
			jButtonPasteTotaMonthlyPay.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonPasteTotaMonthlyPay.setIcon(new ImageIcon(getClass().getResource("/images/Clipboard.png")));
			jButtonPasteTotaMonthlyPay.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonPasteTotaMonthlyPay.setToolTipText(Resources.global.getString("TOOLTIP_PASTE_FROM_CALC"));
			jButtonPasteTotaMonthlyPay.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonPasteTotaMonthlyPay.addActionListener(this);
		}
		return jButtonPasteTotaMonthlyPay;
	}

	/**
	 * This method initializes jButtonStandardCalc	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonStandardCalc() {
		if (jButtonStandardCalc == null) {
			jButtonStandardCalc = new JButton();
			// Pressing it runs the standard-calculator branch of actionPerformed, which starts the
			// operating system's calculator program.
			jButtonStandardCalc.setBounds(new Rectangle(11, 270, 69, 72));
			jButtonStandardCalc.setIcon(new ImageIcon(getClass().getResource("/images/bigcalculator.png")));
			jButtonStandardCalc.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonStandardCalc.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonStandardCalc.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonStandardCalc.setToolTipText(Resources.global.getString("TOOLTIP_STANDARD_FROM_CALC"));
			jButtonStandardCalc.setBackground(new Color(210, 228, 238));
			jButtonStandardCalc.setFont(new Font("Arial", Font.BOLD, 12));
			jButtonStandardCalc.addActionListener(this);
		}
		return jButtonStandardCalc;
	}

	/**
	 * This method initializes jButtonStandartCalc1	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonStandartCalc1() {
		if (jButtonStandartCalc1 == null) {
			jButtonStandartCalc1 = new JButton();
			jButtonStandartCalc1.setBounds(new Rectangle(79, 306, 191, 36));
			jButtonStandartCalc1.setText(Resources.global.getString("IDSTANDARDCALC"));
			jButtonStandartCalc1.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonStandartCalc1.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonStandartCalc1.setToolTipText(Resources.global.getString("TOOLTIP_STANDARD_CALC_FROM_CALC"));
			jButtonStandartCalc1.setBackground(new Color(210, 228, 238));
			jButtonStandartCalc1.setFont(new Font("Arial", Font.BOLD, 12));			  			  
			jButtonStandartCalc1.addActionListener(this);			
		}
		return jButtonStandartCalc1;
	}

	public static void main(String[] args) {
		// Opens the dialog against the MainPanel singleton; the constructor reads that panel's
		// owner frame and current user's default rate, so both must be available before this runs.
		FormMortgageCalculator form = new FormMortgageCalculator(MainPanel.getInstance());
	       form.setVisible(true);

	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jLabelTotalMonthlyPayment = new JLabel();
			jLabelTotalMonthlyPayment.setBounds(new Rectangle(355, 243, 192, 24));
			jLabelTotalMonthlyPayment.setText(Resources.global.getString("TOTAL_MONTHLY_PAYMENT"));
			jPanel1 = new JPanel();
			jPanel1.setLayout(null);
			jPanel1.add(getJPanelTop(), null);
			jPanel1.add(getJPanelLoan(), null);
			jPanel1.add(getJPanelResults(), null);
			jPanel1.add(getJPanelAmortizationTable(), null);
			jPanel1.add(getJPanelLabel(), null);
			jPanel1.add(jLabelTotalMonthlyPayment, null);
			jPanel1.add(getJTextAreaTotalMonthlyPayment(), null);
			jPanel1.add(getJButtonPasteTotaMonthlyPay(), null);
			jPanel1.add(getJButtonCalculate(), null);
			jPanel1.add(getJButtonClear(), null);
			jPanel1.add(getJButtonStandardCalc(), null);
			jPanel1.add(getJPanelExpenses(), null);
			// Adding the same panel to the same container again leaves it shown once, because
			// Swing's add first removes a component from its current parent.
			jPanel1.add(getJPanelResults(), null);
			jPanel1.add(getJPanelResults(), null);
			jPanel1.add(getJPanelResults(), null);
			jPanel1.add(getJPanelResults(), null);
			jPanel1.add(getJPanelResults(), null);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			jPanelTop.setLayout(null);
			jPanelTop.setBounds(new Rectangle(60, 623, 693, 33));
			jPanelTop.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
			// These two buttons leave this panel when getJPanelLabel adds them later in
			// getJPanel1, because a Swing component has only one parent.
			jPanelTop.add(getJButtonHelp(), null);
			jPanelTop.add(getJButtonClose(), null);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes jPanelLoan	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelLoan() {
		if (jPanelLoan == null) {
			jLabelPrincInt = new JLabel();
			jLabelPrincInt.setBounds(new Rectangle(20, 162, 139, 15));
			jLabelPrincInt.setText(Resources.global.getString("PRINCIPAL_INTEREST"));
			String strLine = "__________________________________________________";
			jLabelLine = new JLabel(strLine,JLabel.CENTER);
			jLabelLine.setBounds(new Rectangle(11, 135, 314, 18));
			jLabelLine.setBackground(Color.black);
			jLabelLine.setFont(new Font("Arial", Font.BOLD, 10));
			jLabelMonthly = new JLabel();
			jLabelMonthly.setBounds(new Rectangle(20, 118, 141, 16));
			jLabelMonthly.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelMonthly.setText(Resources.global.getString("MONTHLY_PAYMENT"));
			jLabelTerms = new JLabel();
			jLabelTerms.setBounds(new Rectangle(20, 93, 141, 16));
			jLabelTerms.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelTerms.setText(Resources.global.getString("LOAN_TERMS"));
			jLabelInterest = new JLabel();
			jLabelInterest.setBounds(new Rectangle(20, 68, 141, 16));
			jLabelInterest.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelInterest.setText(Resources.global.getString("INTEREST_RATE"));
			jLabelLoan = new JLabel();
			jLabelLoan.setBounds(new Rectangle(20, 43, 141, 16));
			jLabelLoan.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelLoan.setText(Resources.global.getString("LOAN_AMOUNT"));
			jPanelLoan = new JPanel();
			jPanelLoan.setLayout(null);
			jPanelLoan.setBounds(new Rectangle(5, 51, 340, 187));
			jPanelLoan.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("LOAN_AMOUNT_LABEL"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 12),
					Color.black));
			jPanelLoan.add(jLabelLoan, null);
			jPanelLoan.add(jLabelInterest, null);
			jPanelLoan.add(jLabelTerms, null);
			jPanelLoan.add(jLabelMonthly, null);
			
			jPanelLoan.add(getJTextFieldLoanAmount(), null);
			jPanelLoan.add(getJTextFieldInterestRate(), null);
			jPanelLoan.add(getJTextFieldLoanTerms(), null);
			jPanelLoan.add(getJTextFieldMonthlyPayment(), null);
			jPanelLoan.add(getJLabelQTerms(), null);
			jPanelLoan.add(getJButtonPasteTerms(), null);
			jPanelLoan.add(getJButtonPasteLoaAmount(), null);
			jPanelLoan.add(getJButtonPasteInterest(), null);
			jPanelLoan.add(getJButtonPasteMontlyPay(), null);
			jPanelLoan.add(getJButtonPastePrincInt(), null);
			jPanelLoan.add(getJLabelQInterest(), null);
			jPanelLoan.add(getJLabelQLoanAmount(), null);
			jPanelLoan.add(getJLabelQMonthPay(), null);
			jPanelLoan.add(getJLabelQPrincInt(), null);
			jPanelLoan.add(jLabelLine, null);
			
			jPanelLoan.add(jLabelPrincInt, null);
			jPanelLoan.add(getJTextAreaPrincInt(), null);
		}
		return jPanelLoan;
	}

	/**
	 * This method initializes jPanelExpenses	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelExpenses() {
		if (jPanelExpenses == null) {
			jLabelTotalMontlyExpense = new JLabel();
			jLabelTotalMontlyExpense.setBounds(new Rectangle(19, 162, 251, 15));
			jLabelTotalMontlyExpense.setText(Resources.global.getString("TOTAL_MONTHLY_EXPENSES"));
			String strLine = "______________________________________________________________";
			jLabelLine1 = new JLabel(strLine,JLabel.CENTER);
			jLabelLine1.setBounds(new Rectangle(17, 135, 373, 18));
			jLabelLine1.setFont(new Font("Arial", Font.BOLD, 10));
			jLabelLine1.setBackground(Color.black);
			jLabel22 = new JLabel(Resources.global.getString("ANNUAL_TITLE"),JLabel.CENTER);
			jLabel22.setBounds(new Rectangle(155, 15, 102, 18));
			jLabel22.setFont(new Font("Arial", Font.BOLD, 10));
			jLabel33 = new JLabel(Resources.global.getString("MONTHLY_TITLE"),JLabel.CENTER);
			jLabel33.setBounds(new Rectangle(277, 15, 102, 18));
			jLabel33.setFont(new Font("Arial", Font.BOLD, 10));
			jLabelOtherMonthly = new JLabel();
			jLabelOtherMonthly.setBounds(new Rectangle(19, 118, 139, 16));
			jLabelOtherMonthly.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelOtherMonthly.setText(Resources.global.getString("OTHER_MONTHLY"));
			jLabelMortgage = new JLabel();
			jLabelMortgage.setBounds(new Rectangle(19, 93, 139, 16));
			jLabelMortgage.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelMortgage.setText(Resources.global.getString("MORTGAGE_INSURANCE"));
			jLabelTaxes = new JLabel();
			jLabelTaxes.setBounds(new Rectangle(19, 68, 139, 16));
			jLabelTaxes.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelTaxes.setText(Resources.global.getString("TAXES"));
			jLabelHazard = new JLabel();
			jLabelHazard.setBounds(new Rectangle(19, 43, 139, 16));
			jLabelHazard.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelHazard.setText(Resources.global.getString("HAZARD_INSURANCE"));
			jPanelExpenses = new JPanel();
			jPanelExpenses.setLayout(null);
			jPanelExpenses.setBorder(BorderFactory.createTitledBorder(null, Resources.global.getString("MONTHLY_EXPENSES"),
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 12),
					Color.black));
			jPanelExpenses.setBounds(new Rectangle(349, 50, 402, 188));
			jPanelExpenses.add(jLabelHazard, null);
			jPanelExpenses.add(jLabelTaxes, null);
			jPanelExpenses.add(jLabelMortgage, null);
			jPanelExpenses.add(jLabelOtherMonthly, null);
			jPanelExpenses.add(getJTextFieldHazard(), null);
			jPanelExpenses.add(getJTextFieldTaxes(), null);
			jPanelExpenses.add(getJTextFieldMortgage(), null);
			jPanelExpenses.add(getJTextFieldOtherMonthly(), null);
			jPanelExpenses.add(jLabel22, null);
			jPanelExpenses.add(jLabel33, null);
			jPanelExpenses.add(getjTextFieldHazardM(), null);
			jPanelExpenses.add(getjTextFieldTaxesM(), null);
			jPanelExpenses.add(getjTextFieldMortgageM(), null);
			jPanelExpenses.add(getjTextFieldOtherMonthlyM(), null);
			jPanelExpenses.add(jLabelLine1, null);
			jPanelExpenses.add(jLabelTotalMontlyExpense, null);
			jPanelExpenses.add(getJTextAreaTotalMontlyExpense(), null);
		}
		return jPanelExpenses;
	}

	/**
	 * This method initializes jTextFieldLoanAmount	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldLoanAmount() {
		if (jTextFieldLoanAmount == null) {
			jTextFieldLoanAmount = new JTextField();
			jTextFieldLoanAmount.setBounds(new Rectangle(174, 43, 119, 20));
			// Loan amount uses the same two-decimal, twelve-character rule traced on the monthly
			// hazard field: nine digits with no point, or eight digits plus two decimals.
			jTextFieldLoanAmount.setDocument(new NumericDocument(2,false, 12));
			jTextFieldLoanAmount.addFocusListener(this);
			jTextFieldLoanAmount.setHorizontalAlignment(JTextField.RIGHT);
		    // Send focus from Event Trigger TextField to Destination TextField here.
			jTextFieldLoanAmount.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
						Collections.EMPTY_SET );
		    jTextFieldLoanAmount.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
		    		Collections.EMPTY_SET );
		    jTextFieldLoanAmount.addKeyListener(
		    		new KeyAdapter() 
		    		{
		    			public void keyPressed(KeyEvent ke) {
		    				_IsTabPressed = false;
		    				if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB)
		    				{
		    					jTextFieldInterestRate.requestFocus();
		    					jTextFieldInterestRate.selectAll();
		    				}
		    			}
		    		}
		    );			  
		}
		return jTextFieldLoanAmount;
	}

	/**
	 * This method initializes jTextFieldInterestRate	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldInterestRate() {
		if (jTextFieldInterestRate == null) {
			jTextFieldInterestRate = new JTextField();
			jTextFieldInterestRate.setBounds(new Rectangle(174, 68, 119, 20));
			// Three decimals and seven characters, with four places reserved while there is no
			// point. A typed character needs the current digits plus five to stay within 7, so the
			// text can reach three digits with no point, or two digits, a point and three decimals
			// such as 12.375; with three digits present even the point itself is refused.
			jTextFieldInterestRate.setDocument(new NumericDocument(3,false, 7));
			jTextFieldInterestRate.addFocusListener(this);
			jTextFieldInterestRate.setHorizontalAlignment(JTextField.RIGHT);

		    //	Send focus from Event Trigger TextField to Destination TextField here.
		    jTextFieldInterestRate.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
					Collections.EMPTY_SET );
		    jTextFieldInterestRate.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
		    		Collections.EMPTY_SET );
		    jTextFieldInterestRate.addKeyListener(
		    		new KeyAdapter() 
		    		{
		    			public void keyPressed(KeyEvent ke) {
		    				_IsTabPressed = false;
		    				if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
		    				{
		    					jTextFieldLoanTerms.requestFocus();
		    					jTextFieldLoanTerms.selectAll();
		    				}
		    			}
		    		}
		    );			  
			   // An empty default leaves the field blank; a default longer than one character is
			   // inserted as one string and so skips the keystroke filter.
			   jTextFieldInterestRate.setText(_defaultInterestRate);
		}
		return jTextFieldInterestRate;
	}

	
	/**
	 * This method initializes jTextFieldLoanTerms	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldLoanTerms() {
		if (jTextFieldLoanTerms == null) {
			jTextFieldLoanTerms = new JTextField();
			jTextFieldLoanTerms.setBounds(new Rectangle(174, 94, 119, 20));
			// No decimal places are reserved and the limit is four characters, so typed terms
			// reach four digits, for example 360 or 9999.
			jTextFieldLoanTerms.setDocument(new NumericDocument(0,false, 4));
			jTextFieldLoanTerms.addFocusListener(this);
			jTextFieldLoanTerms.setHorizontalAlignment(JTextField.RIGHT);
			 // Send focus from Event Trigger TextField to Destination TextField here.
			 jTextFieldLoanTerms.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, 
			 			Collections.EMPTY_SET );
			 jTextFieldLoanTerms.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
				    		Collections.EMPTY_SET );
			 jTextFieldLoanTerms.addKeyListener(
					 new KeyAdapter() 
					 {
						 public void keyPressed(KeyEvent ke) {
							 _IsTabPressed = false;
							 if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							 {
								 jTextFieldMonthlyPayment.requestFocus();
								 jTextFieldMonthlyPayment.selectAll();
							 }
						 }
					 }
					 );			  
		}
		return jTextFieldLoanTerms;
	}

	/**
	 * This method initializes jTextFieldMonthlyPayment	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldMonthlyPayment() {
		if (jTextFieldMonthlyPayment == null) {
			jTextFieldMonthlyPayment = new JTextField();
			jTextFieldMonthlyPayment.setBounds(new Rectangle(174, 118, 119, 20));
			jTextFieldMonthlyPayment.setDocument(new NumericDocument(2,false, 12));
			jTextFieldMonthlyPayment.addFocusListener(this);
			jTextFieldMonthlyPayment.setHorizontalAlignment(JTextField.RIGHT);
			 // Send focus from Event Trigger TextField to Destination TextField here.
			jTextFieldMonthlyPayment.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
					 		Collections.EMPTY_SET );
			jTextFieldMonthlyPayment.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					Collections.EMPTY_SET );
			jTextFieldMonthlyPayment.addKeyListener(
					 new KeyAdapter() 
					 {
						 public void keyPressed(KeyEvent ke) {
							 _IsTabPressed = false;
							 if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							 {
								 // From the monthly payment field the chain moves into the
								 // expenses panel at its annual hazard field.
								 jTextFieldHazard.requestFocus();
								 jTextFieldHazard.selectAll();
							 }
						 }
					 }
					 );			  
		}
		return jTextFieldMonthlyPayment;
	}

	/**
	 * This method initializes jTextFieldHazard	
	 * 	
	 * @return javax.swing.JTextField	
	 */

	private JTextField getJTextFieldHazard() {
		if (jTextFieldHazard == null) {
			jTextFieldHazard = new JTextField();
			// Left expense column, at x 157 under the annual heading at x 155. On focus loss its
			// value is divided by 12 into jTextFieldHazardM, and a change in that monthly field is
			// multiplied by 12 back into this one.
			jTextFieldHazard.setBounds(new Rectangle(157, 43, 119, 20));
			jTextFieldHazard.setHorizontalAlignment(JTextField.RIGHT);
			jTextFieldHazard.setDocument(new NumericDocument(2,false, 12));
			jTextFieldHazard.addFocusListener(this);
			 jTextFieldHazard.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			 		Collections.EMPTY_SET );
			 jTextFieldHazard.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
						Collections.EMPTY_SET );
			  jTextFieldHazard.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  {
								  jTextFieldHazardM.requestFocus();
								  jTextFieldHazardM.selectAll();
							  }
						  }
					  }
					  );			  
		}
		return jTextFieldHazard;
	}

	/**
	 * This method initializes jTextFieldTaxes	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldTaxes() {
		if (jTextFieldTaxes == null) {
			jTextFieldTaxes = new JTextField();
			jTextFieldTaxes.setBounds(new Rectangle(157, 68, 119, 20));
			jTextFieldTaxes.setHorizontalAlignment(JTextField.RIGHT);
			jTextFieldTaxes.setDocument(new NumericDocument(2,false,12));
			jTextFieldTaxes.addFocusListener(this);
			 jTextFieldTaxes.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			 			Collections.EMPTY_SET );
			 jTextFieldTaxes.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					 Collections.EMPTY_SET );

			  jTextFieldTaxes.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  {
								  jTextFieldTaxesM.requestFocus();
								  jTextFieldTaxesM.selectAll();
							  }
						  }
					  }
					  );			  
		}
		return jTextFieldTaxes;
	}

	/**
	 * This method initializes jTextFieldMortgage	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldMortgage() {
		if (jTextFieldMortgage == null) {
			jTextFieldMortgage = new JTextField();
			jTextFieldMortgage.setBounds(new Rectangle(157, 93, 119, 20));
			jTextFieldMortgage.setHorizontalAlignment(JTextField.RIGHT);
			jTextFieldMortgage.setDocument(new NumericDocument(2,false,12));
			jTextFieldMortgage.addFocusListener(this);
			  jTextFieldMortgage.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			  		Collections.EMPTY_SET );
			  jTextFieldMortgage.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					  Collections.EMPTY_SET );
			  jTextFieldMortgage.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB)
							  {
								  jTextFieldMortgageM.requestFocus();
								  jTextFieldMortgageM.selectAll();
							  }
						  }
					  }
					  );			  
		}
		return jTextFieldMortgage;
	}

	/**
	 * This method initializes jTextFieldOtherMonthly	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldOtherMonthly() {
		if (jTextFieldOtherMonthly == null) {
			jTextFieldOtherMonthly = new JTextField();
			jTextFieldOtherMonthly.setBounds(new Rectangle(157, 118, 119, 20));
			jTextFieldOtherMonthly.setHorizontalAlignment(JTextField.RIGHT);
			jTextFieldOtherMonthly.setDocument(new NumericDocument(2,false, 12));
			jTextFieldOtherMonthly.addFocusListener(this);
			  jTextFieldOtherMonthly.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
				    Collections.EMPTY_SET );
			  jTextFieldOtherMonthly.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
					  Collections.EMPTY_SET );
			  
			  jTextFieldOtherMonthly.addKeyListener(
					  new KeyAdapter() 
					  {
						  public void keyPressed(KeyEvent ke) {
							  _IsTabPressed = false;
							  if (ke.getKeyCode() == KeyEvent.VK_ENTER || ke.getKeyCode() == KeyEvent.VK_TAB) 
							  {
								  jTextFieldOtherMonthlyM.requestFocus();
								  jTextFieldOtherMonthlyM.selectAll();
							  }
						  }
					  }
					  );			  
		}
		return jTextFieldOtherMonthly;
	}

	/**
	 * This method initializes jPanelResults	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelResults() {
		if (jPanelResults == null) {
			jLabelResults = new JLabel();
			jLabelResults.setBounds(new Rectangle(361, 26, 68, 16));
			jLabelResults.setFont(new Font("Arial", Font.PLAIN, 10));
			jLabelResults.setText(Resources.global.getString("TOTAL_INTEREST"));
			jLabelResultsCalculation = new JLabel();
			jLabelResultsCalculation.setBounds(new Rectangle(21, 33, 105, 16));
			jLabelResultsCalculation.setFont(new Font("Arial", Font.PLAIN, 10));
			jLabelResultsCalculation.setText(Resources.global.getString("CALUATION_TOTAL"));
			jLabelResultsAmortized = new JLabel();
			jLabelResultsAmortized.setBounds(new Rectangle(22, 17, 98, 16));
			jLabelResultsAmortized.setFont(new Font("Arial", Font.PLAIN, 10));
			jLabelResultsAmortized.setText(Resources.global.getString("AMORTIZED_DOLLAR"));
			jPanelResults = new JPanel();
			jPanelResults.setLayout(null);
			jPanelResults.setBounds(new Rectangle(37, 662, 615, 60));
			jPanelResults.setBorder(BorderFactory.createTitledBorder(null, "Results:",
					TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", Font.BOLD, 12),
					SystemColor.desktop));
			jPanelResults.add(jLabelResultsAmortized, null);
			jPanelResults.add(jLabelResultsCalculation, null);
			jPanelResults.add(jLabelResults, null);
			jPanelResults.add(getJTextFieldAmortized(), null);
			jPanelResults.add(getJTextFieldtotal(), null);
		}
		return jPanelResults;
	}

	/**
	 * This method initializes jTextFieldAmortized	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldAmortized() {
		if (jTextFieldAmortized == null) {
			jTextFieldAmortized = new JTextField();
			// Filled by fillFields with the calculator's total monthly payment as currency rounded
			// to whole units; read-only and emptied by Clear.
			jTextFieldAmortized.setLocation(new Point(136, 21));
			jTextFieldAmortized.setSize(new Dimension(135, 20));
			jTextFieldAmortized.setEditable(false);
		}
		return jTextFieldAmortized;
	}

	/**
	 * This method initializes jTextFieldtotal	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldtotal() {
		if (jTextFieldtotal == null) {
			jTextFieldtotal = new JTextField();
			// Filled by fillFields with the calculator's total interest paid, also rounded to
			// whole units before currency formatting.
			jTextFieldtotal.setLocation(new Point(433, 24));
			jTextFieldtotal.setSize(new Dimension(135, 20));
			jTextFieldtotal.setEditable(false);
		}
		return jTextFieldtotal;
	}

	/**
	 * This method initializes jButtonCalculate	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCalculate() {
		if (jButtonCalculate == null) {
			jButtonCalculate = new JButton();
			jButtonCalculate.setText(Resources.global.getString("IDCALCULATE"));
			jButtonCalculate.setBounds(new Rectangle(622, 294, 125, 37));
			jButtonCalculate.setIcon(new ImageIcon(getClass().getResource("/images/equals_16.png")));
			jButtonCalculate.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonCalculate.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonCalculate.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonCalculate.setToolTipText(Resources.global.getString("TOOLTIP_CALCULATE_FROM_CALC"));
			jButtonCalculate.setBackground(new Color(210, 228, 238));
			jButtonCalculate.setFont(new Font("Arial", Font.BOLD, 14));
			// Runs the solver branch of actionPerformed, which acts only when at least three of
			// the four loan inputs are filled.
			jButtonCalculate.addActionListener(this);
		}
		return jButtonCalculate;
	}

	/**
	 * This method initializes jButtonClear	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonClear() {
		if (jButtonClear == null) {
			jButtonClear = new JButton();
			jButtonClear.setText(Resources.global.getString("IDCLEAR"));
			jButtonClear.setBounds(new Rectangle(520, 299, 85, 29));
			jButtonClear.setIcon(new ImageIcon(getClass().getResource("/images/Clean Up16.png")));
			jButtonClear.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonClear.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonClear.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonClear.setToolTipText(Resources.global.getString("TOOLTIP_CLEAR_FROM_CALC"));
			jButtonClear.setBackground(new Color(210, 228, 238));
			jButtonClear.setFont(new Font("Arial", Font.BOLD, 12));			  
			jButtonClear.addActionListener(this);
		}
		return jButtonClear;
	}


	/**
	 * This method initializes jButtonClose	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setText(Resources.global.getString("IDCLOSE"));
			jButtonClose.setBounds(new Rectangle(634, 7, 96, 29));
			jButtonClose.setIcon(new ImageIcon(getClass().getResource("/images/exit.png")));
			jButtonClose.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonClose.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonClose.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonClose.setToolTipText(Resources.global.getString("TOOLTIP_CLOSE_FROM_CALC"));
			jButtonClose.setBackground(new Color(210, 228, 238));
			jButtonClose.setFont(new Font("Arial", Font.BOLD, 12));
			jButtonClose.addActionListener(this);
		}
		return jButtonClose;
	}

	/**
	 * This method initializes jButtonHelp	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonHelp() {
		if (jButtonHelp == null) {
			jButtonHelp = new JButton();
			jButtonHelp.setText(Resources.global.getString("IDHELP"));
			jButtonHelp.setBounds(new Rectangle(534, 7, 86, 29));
			jButtonHelp.setIcon(new ImageIcon(getClass().getResource("/images/Symbol Help 2 16.png")));
			jButtonHelp.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonHelp.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonHelp.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonHelp.setToolTipText(Resources.global.getString("TOOLBAR_HINT_HELP"));
			jButtonHelp.setBackground(new Color(210, 228, 238));
			jButtonHelp.setFont(new Font("Arial", Font.BOLD, 12));			  			  
			jButtonHelp.addActionListener(this);
		}
		return jButtonHelp;
	}

	/**
	 * This method initializes jPanelAmortizationTable	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAmortizationTable() {
		if (jPanelAmortizationTable == null) {
			jLabelAmort = new JLabel();
			jLabelAmort.setBounds(new Rectangle(1, 12, 138, 34));
			jLabelAmort.setText(Resources.global.getString("AMORT_TABLE_TITLE"));
			jLabelAmort.setFont(new Font("Arial", Font.BOLD, 14));
			jPanelAmortizationTable = new JPanel();
			jPanelAmortizationTable.setLayout(null);
			jPanelAmortizationTable.setBorder(null);
			jPanelAmortizationTable.setBounds(new Rectangle(5, 354, 745, 55));
			jPanelAmortizationTable.add(getJLabelAmortizationFirstPayment(), null);
			jPanelAmortizationTable.add(getJButtonDisplayAmotizableTable(), null);
			jPanelAmortizationTable.add(getJComboBoxMortgageCalculatorMonth(), null);
			jPanelAmortizationTable.add(getJComboBoxMortgageCalculatorYear(), null);
			jPanelAmortizationTable.add(getJPanelOptionsToVisible(), null);
			jPanelAmortizationTable.add(jLabelAmort, null);
			jPanelAmortizationTable.setBackground(new Color(201, 202, 204));
		}
		return jPanelAmortizationTable;
	}

	/**
	 * This method initializes jLabelAmortizationFirstPayment	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getJLabelAmortizationFirstPayment() {
		if (jLabelAmortizationFirstPayment == null) {
			jLabelAmortizationFirstPayment = new JLabel();
			jLabelAmortizationFirstPayment.setFont(new Font("Arial", Font.BOLD, 12));
			jLabelAmortizationFirstPayment.setBounds(new Rectangle(137, 15, 89, 28));
			jLabelAmortizationFirstPayment.setText(Resources.global.getString("FIRST_PAYMENT_DATE"));
			
		}
		return jLabelAmortizationFirstPayment;
	}

	/**
	 * This method initializes jButtonDisplayAmotizableTable	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonDisplayAmotizableTable() {
		if (jButtonDisplayAmotizableTable == null) {
			jButtonDisplayAmotizableTable = new JButton();
			jButtonDisplayAmotizableTable.setBounds(new Rectangle(607, 11, 134, 30));
			jButtonDisplayAmotizableTable.setText(Resources.global.getString("IDDISPLAY_AMORTIZABLE_TABLE"));
			jButtonDisplayAmotizableTable.setIcon(new ImageIcon(getClass().getResource("/images/displaytable.png")));
			jButtonDisplayAmotizableTable.setVerticalTextPosition(SwingConstants.CENTER);
			jButtonDisplayAmotizableTable.setHorizontalTextPosition(SwingConstants.RIGHT);
			jButtonDisplayAmotizableTable.setLayout(new FlowLayout(FlowLayout.LEFT));
			jButtonDisplayAmotizableTable.setToolTipText(Resources.global.getString("TOOLTIP_DISPLAY_FROM_CALC"));
			jButtonDisplayAmotizableTable.setBackground(new Color(210, 228, 238));
			jButtonDisplayAmotizableTable.setFont(new Font("Arial", Font.BOLD, 12));
			// Handled in actionPerformed, which recalculates from the current fields before
			// opening the schedule or writing the CSV file.
			jButtonDisplayAmotizableTable.addActionListener(this);
		}
		return jButtonDisplayAmotizableTable;
	}

	/**
	 * This method initializes jComboBoxMortgageCalculatorMonth	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxMortgageCalculatorMonth() {
		if (jComboBoxMortgageCalculatorMonth == null) {
			// getShortMonths returns thirteen entries, the last one empty, so the trim filter
			// keeps the twelve names Jan to Dec and combo index i equals Calendar month i.
			String[] ss = listMonth.getShortMonths();
			ArrayList<String> tmpMonths = new ArrayList<String>();
			for (int j = 0; j < ss.length; j++) 
			{
				String sss = ss[j];
				if (sss.trim().length() > 0)
					tmpMonths.add(sss);
			}
			jComboBoxMortgageCalculatorMonth = new JComboBox<Object>();
			jComboBoxMortgageCalculatorMonth.setModel(new DefaultComboBoxModel<Object>(tmpMonths.toArray()));
			jComboBoxMortgageCalculatorMonth.setBounds(new Rectangle(221, 15, 78, 27));
			jComboBoxMortgageCalculatorMonth.setFont(new Font("Arial", Font.BOLD, 12));
			// initialize at the actual month
			int ii = calendar.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based like the combo, so the index selects the matching month
			// directly; initializeCalculate later passes this index, not the name, as the first
			// month.
			jComboBoxMortgageCalculatorMonth.setSelectedIndex(ii);
		}
		return jComboBoxMortgageCalculatorMonth;
	}
	
	/**
	 * This method initializes jTextFieldMortgageCalculatorYear	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldMortgageCalculatorYear() {
		if (jTextFieldMortgageCalculatorYear == null) {
			jTextFieldMortgageCalculatorYear = new JTextField();
			jTextFieldMortgageCalculatorYear.setBounds(new Rectangle(321, 16, 47, 26));
			// Prefilled with the year taken from the static Calendar at class load.
			jTextFieldMortgageCalculatorYear.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		}
		return jTextFieldMortgageCalculatorYear;
	}
	
	/**
	 * This method initializes jComboBoxMortgageCalculatorYear	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getJComboBoxMortgageCalculatorYear() {
		if (jComboBoxMortgageCalculatorYear == null) {
			// The loop below fills 201 entries running from currentYear + 100 down to currentYear
			// - 100.
			Integer currentYear = calendar.get(Calendar.YEAR);
			listYears.clear();
			 for(int i = 0; i < 201; i++)
			 {
				 listYears.add(currentYear + 100 - i);
			 }
			jComboBoxMortgageCalculatorYear = new JComboBox<Object>();
			DefaultComboBoxModel model=new DefaultComboBoxModel(listYears.toArray());
			jComboBoxMortgageCalculatorYear.setModel(model);
			// The list is in descending order, so with current year Y, index 0 holds Y + 100,
			// index 100 holds Y and index 200 holds Y - 100.
			jComboBoxMortgageCalculatorYear.setSelectedIndex(100);
			jComboBoxMortgageCalculatorYear.setBounds(new Rectangle(298, 15, 83, 27));
		}
		return jComboBoxMortgageCalculatorYear;
	}

	/**
	 * This method initializes jRadioButtonPlainText	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonPlainText() {
		if (jRadioButtonPlainText == null) {
			jRadioButtonPlainText = new JRadioButton();
			jRadioButtonPlainText.setMnemonic(KeyEvent.VK_UNDEFINED);
			jRadioButtonPlainText.setText(Resources.global.getString("PLAIN_TEXT"));
			jRadioButtonPlainText.setBounds(new Rectangle(12, 5, 96, 24));
			jRadioButtonPlainText.setFont(new Font("Arial", Font.BOLD, 12));
			jRadioButtonPlainText.setBackground(new Color(201, 202, 204));
			
			jRadioButtonPlainText.setName("");
		}
		return jRadioButtonPlainText;
	}
	
	/**
	 * This method initializes jRadioButtonExportToExcel	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getJRadioButtonExportToExcel() {
		if (jRadioButtonExportToExcel == null) {
			jRadioButtonExportToExcel = new JRadioButton();
			jRadioButtonExportToExcel.setText(Resources.global.getString("EXPORT_TO_CVS"));
			jRadioButtonExportToExcel.setBounds(new Rectangle(105, 5, 128, 24));
			jRadioButtonExportToExcel.setFont(new Font("Arial", Font.BOLD, 12));
			jRadioButtonExportToExcel.setBackground(new Color(201, 202, 204));
		}
		return jRadioButtonExportToExcel;
	}
	
	/**
	 * This method initializes jPanelOptionsToVisible	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelOptionsToVisible() {
		if (jPanelOptionsToVisible == null) {
			jPanelOptionsToVisible = new JPanel();
			jPanelOptionsToVisible.setLayout(null);
			jPanelOptionsToVisible.setBounds(new Rectangle(382, 10, 225, 36));
			jPanelOptionsToVisible.add(getJRadioButtonPlainText(), null);
			jPanelOptionsToVisible.add(getJRadioButtonExportToExcel(), null);
			jPanelOptionsToVisible.setBackground(new Color(201, 202, 204));
			// The group makes the two options exclusive; plain text starts selected, so the
			// Display button opens the schedule window unless the CSV option has been chosen.
			ButtonGroup group = new ButtonGroup();
			group.add(getJRadioButtonPlainText());
			group.add(getJRadioButtonExportToExcel());
			group.setSelected(getJRadioButtonPlainText().getModel(), true);
		}
		return jPanelOptionsToVisible;
	}
	
	/**
	 * Creates the calculator using the current user's default interest rate.
	 * @param mainPanel 
	 */
	public FormMortgageCalculator(MainPanel mainPanel) {
	       // The owner frame and the current user's default rate both come from the MainPanel; the
	       // rate is trimmed so stray spaces do not reach the interest field.
	       super(mainPanel._FrameOwner);
	       _frameOwner = mainPanel._FrameOwner;
	       _defaultInterestRate = mainPanel.currentUser._strDefaultInterestRate.trim();
	       setUpFormats();
	       // setUpFormats and the default rate must come before initialize, which builds every
	       // component, and the focus request below needs jTextFieldLoanAmount, which exists only
	       // after initialize.
	       initialize();
	       // Gives the loan amount field focus and selects its text, so the first thing typed
	       // replaces its contents.
	       jTextFieldLoanAmount.requestFocus();
	       jTextFieldLoanAmount.selectAll();
	       
	    }
	
	/**
	 * Creates the calculator using the given default interest rate.
	 * @param mainPanel 
	 */
	public FormMortgageCalculator(MainPanel mainPanel, String DefInterestRate) {
		super(mainPanel._FrameOwner);
		_frameOwner = mainPanel._FrameOwner;
		// Unlike the other constructor, the given rate is used as passed, without trimming.
		_defaultInterestRate = DefInterestRate;
		setUpFormats();
		initialize();
		jTextFieldLoanAmount.requestFocus();
		jTextFieldLoanAmount.selectAll();
	}
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(762, 451);
		this.setTitle(Resources.global.getString("FORM_MORTGAGE_CALCULATOR_TITLE"));
		this.setMinimumSize(new Dimension(639, 341));
		// Modal, so setVisible(true) blocks its caller until Close or a paste button hides the
		// dialog.
		this.setModal(true);
		this.setMaximumSize(new Dimension(639, 341));
		this.setPreferredSize(new Dimension(639, 341));
		this.setResizable(false);
		this.setContentPane(getJPanel1());
	}

	/**
	 * Dispatches on the event source: Calculate, Clear, Help, Close, any paste button, Display
	 * table, or either standard-calculator button. A source matching none of these, such as a
	 * JButtonQ help button, has no effect here.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == jButtonCalculate) 
		{
			// _emptyNumber counts the non-blank fields among the four loan inputs; with loan
			// 200,000, rate 6.5 and terms 360 filled and payment blank, it reaches 3.
			int _emptyNumber=0;
			if(jTextFieldLoanAmount.getText().trim().length() != 0) 
			{
				_emptyNumber++;
			}
			if(jTextFieldLoanTerms.getText().trim().length() != 0) 
			{
				_emptyNumber++;
			}
			if(jTextFieldInterestRate.getText().trim().length() != 0) 
			{
				_emptyNumber++;
			}
			if(jTextFieldMonthlyPayment.getText().trim().length() != 0) 
			{
				_emptyNumber++;
			}
			// Three or four filled inputs run the solver; with two or fewer nothing happens and no
			// message is shown.
			if(_emptyNumber >= 3)
			{ 					
				try
				{
					initializeCalculate();
				}
				catch (Exception e1)
				{
					// Any exception from the solver, including InterestRateException and a
					// NumberFormatException from non-integer terms, is shown with its message;
					// fields written before the throw keep their new values.
					JOptionPane.showMessageDialog(this,Resources.global.getString("ERROR") + ":\n" + e1.getMessage());
				}
			}				
		} 
		else if (e.getSource() == jButtonClear)
		{
			// Empties every input and result text field, but keeps the first-payment month, the
			// year and the output option.
			jTextFieldLoanTerms.setText("");
			jTextFieldAmortized.setText("");
			jTextFieldHazard.setText("");
			jTextFieldInterestRate.setText("");
			jTextFieldLoanAmount.setText("");
			jTextFieldMonthlyPayment.setText("");					
			jTextFieldMortgage.setText("");
			jTextFieldOtherMonthly.setText("");
			jTextFieldTaxes.setText("");
			jTextFieldtotal.setText("");
			jTextFieldHazardM.setText("");
			jTextFieldOtherMonthlyM.setText("");
			jTextFieldTaxesM.setText("");
			jTextFieldMortgageM.setText("");
			jTextAreaPrincInt.setText("");
			jTextAreaTotalMonthlyPayment.setText("");
			jTextAreaTotalMontlyExpense.setText("");
		}
		else if (e.getSource() == jButtonHelp)
		{
			// Opens the help address from the urls resource bundle in the desktop browser.
			DesktopBrowserLauncher.openUrl(Resources.urls.getString("URL_TOOLBAR_HELP_CALC"));
		}
		else if (e.getSource() == jButtonClose)
		{
			if (frmTooltip != null)
			{
				frmTooltip.dispose();	
			}
			// Hides rather than disposes, so the same instance and its field values can be shown
			// again; _isOK is not changed here.
			this.setVisible(false);
		}
		else if(e.getSource().getClass() == JButtonPaste.class)
		{
			// Marks that a value was chosen before the dialog hides, so the opener can tell this
			// case from Close.
			_isOK = true;
			JButtonPaste tmpButtonPaste = (JButtonPaste)e.getSource();
			if(tmpButtonPaste._WhoCalls == 0)
				PasteText = jTextFieldLoanAmount.getText();
			else if(tmpButtonPaste._WhoCalls == 1)
				PasteText = jTextFieldInterestRate.getText();
			else if(tmpButtonPaste._WhoCalls == 2)
				PasteText = jTextFieldLoanTerms.getText();
			else if(tmpButtonPaste._WhoCalls == 3)
				PasteText = jTextFieldMonthlyPayment.getText();
			else if(tmpButtonPaste._WhoCalls == 4)
				PasteText = jTextAreaPrincInt.getText();
			else if(tmpButtonPaste._WhoCalls == 5)
				PasteText = jTextAreaTotalMonthlyPayment.getText();
			// Hiding the modal dialog returns control to the code that opened it, which can then
			// read _isOK and getPaste(); the text is copied as displayed, grouping commas
			// included.
			this.setVisible(false);
		}
		else if (e.getSource() == jButtonDisplayAmotizableTable) 
		{
			try
			{
				// Recalculates from the current fields first, so the schedule or CSV reflects what
				// is on screen; an error here skips both the window and the export and lands in
				// the catch below.
				initializeCalculate();
				// Built for both output choices, because the CSV branch also uses it for
				// getTablePriceCsv.
				FormAmortizationSchedule	 formAmortizationSchedule = new FormAmortizationSchedule(this._frameOwner, getCalculator());
				if (getJRadioButtonPlainText().isSelected())
				{
					formAmortizationSchedule.setAlwaysOnTop(true);
					formAmortizationSchedule.setVisible(true);
				}
				else
				{   
					// A cancelled file dialog returns null, which ends the export with no message.
					File file = openFileChooser();
					if (file != null)
					{
						TablePriceCalculator calculator = getCalculator();
						if (calculator != null)
						{
							// A null or empty CSV text writes nothing and shows no success
							// message.
							String text = formAmortizationSchedule.getTablePriceCsv(calculator);
							if (text != null &&
								text.length() > 0)
							{
								GeneratorFileCsv generator = new GeneratorFileCsv(); 
								// GeneratorFileCsv writes the text to the chosen file; an
								// exception it throws is shown by the catch below.
								generator.executeExport(file, text);
								
								JOptionPane.showMessageDialog(this, Resources.global.getString("EXPORT_TO_CVS_SUCCESS"));
							}
						}
					}
				}
			}
			catch (Exception ex){
				JOptionPane.showMessageDialog(this,Resources.global.getString("ERROR") + ":\n" + ex.getMessage());
			}
		}
		else if(e.getSource() == jButtonStandardCalc || e.getSource() == jButtonStandartCalc1) 
		{
			// CheckOS returns true only for an os.name starting with "Windows"; every other
			// system, Linux included, gets the second command.
			boolean _isWindows = CheckOS();
			Runtime runtime = Runtime.getRuntime();
		    try 
		    {
		    	if (_isWindows) 
		    	{
		    		 // Runtime.exec starts the process and returns without waiting for it; an
		    		 // IOException, for example when the command cannot be found, lands in the
		    		 // catch below.
		    		 runtime.exec("calc.exe");
		    	}
		    	else
		    	{
		    		 runtime.exec("/usr/bin/open /Applications/calculator.app");
		    	}
		    } 
		    catch (Exception ex) 
		    {
		    	// The message goes both to standard output and to an error dialog.
		    	System.out.println(ex.getMessage());
		    	JOptionPane.showMessageDialog(this,Resources.global.getString("ERROR") + ":\n" + ex.getMessage());
		    }			
		}
	}	
	
	/**
	 * Reads os.name and reports whether it starts with "Windows"; names starting with "Mac OS" and
	 * all other names return false, so the two false branches give the same result.
	 */
	private boolean CheckOS()
	{
		boolean _ISWindows = false;
		String osName = System.getProperty("os.name" );
		try
		{
			// Mac OS 
			if (osName.startsWith("Mac OS")) 
			{    
				_ISWindows = false;
			} 
			// Windows
			else if (osName.startsWith( "Windows")) 
			{  
				_ISWindows = true;
			}
			else
			{
				_ISWindows = false;
			}
		}
		catch (Exception ex)
		{
			// Reached only when the lookup or startsWith throws, such as with a null os.name; the
			// method then returns false after showing the message.
			JOptionPane.showMessageDialog(null,Resources.global.getString("ERROR") + ":\n" + ex.getLocalizedMessage());
		}
		return  _ISWindows;
	}
	
	/**
	 * Shows a save dialog filtered to .csv files and returns the chosen file, or null when the
	 * user cancels or closes it.
	 */
	private File openFileChooser()
	{
		final JFileChooser _openFileChooser = new JFileChooser();
        
		FileFilter type1 = new ExtensionFilter(
				"CSV files", ".csv");
        _openFileChooser.addChoosableFileFilter(type1);

        _openFileChooser.setFileFilter(type1);
		        
		// Blocks until the user confirms or cancels, with this dialog as the parent window.
		int returnVal = _openFileChooser.showSaveDialog(this);
		File file = null;
		if (returnVal == JFileChooser.APPROVE_OPTION)
		{		
			file = _openFileChooser.getSelectedFile();
		       	
			String path = "";
			// Appends the extension when it is missing, so a name typed as report becomes
			// report.csv in the same folder; the comparison is case-sensitive.
			if (!(path = file.getAbsolutePath()).endsWith(".csv"))
		    	{
		    		path += ".csv" ;
		    		file = new File(path);
		    	}
		}
		return file;
	}

    /**
     * Reads every input, solves in turn the loan terms, interest rate and loan amount when each
     * reads as zero, then runs the full calculation and writes the results back into the form.
     * Each solving step depends only on its own input being zero, which covers both a blank field
     * and a typed 0. A blank monthly payment triggers no step and reaches calculate as 0.
     */
    private void initializeCalculate() throws InterestRateException
    {
    	// Drops the previous calculator so that getCalculator below creates a new one for this
    	// run.
    	setCalculator(null);
    	// Only the monthly column of each expense row is read; the annual column contributes
    	// through focusLost, which keeps the monthly column in step with it.
    	double hazardInsurance = convertStringToDouble(jTextFieldHazardM.getText());
		double taxes = convertStringToDouble(jTextFieldTaxesM.getText());
		double mortgageInsurance = convertStringToDouble(jTextFieldMortgageM.getText());
		double otherMonthly = convertStringToDouble(jTextFieldOtherMonthlyM.getText());
		double loanAmont = convertStringToDouble(jTextFieldLoanAmount.getText());
		// The field holds a percentage, so 6.5 becomes 0.065 here.
		double interestRate = convertStringToDouble(jTextFieldInterestRate.getText()) / 100;
		double monthlyPayment = convertStringToDouble(jTextFieldMonthlyPayment.getText());
		// Sum of the four monthly expenses: hazard 100.00, taxes 250.00, mortgage insurance 0 and
		// other 50.00 give 400.00.
		double sumMonthlyExpenses = calculateTaxes(hazardInsurance, taxes, mortgageInsurance, otherMonthly);
		
		// strip thousands separators from the terms of payment
		String tmpLoanTerms = jTextFieldLoanTerms.getText().trim();
		// Needed because focusLost reformats terms with grouping, so 1200 shows as 1,200, which
		// Integer.parseInt would reject.
		if (tmpLoanTerms.indexOf(",") > -1)
			tmpLoanTerms = tmpLoanTerms.replaceAll(",", "");
		// A blank field yields 0, which the check below treats as missing; any other non-digit
		// text throws NumberFormatException to the caller.
		int loanTerms =  convertStringToInt(tmpLoanTerms);
		// Zero-based month index from the combo, in Calendar month order.
		int firstMonth = jComboBoxMortgageCalculatorMonth.getSelectedIndex();
		// The selected Integer year is passed on as its string form.
		String year = jComboBoxMortgageCalculatorYear.getSelectedItem().toString(); 
		
		// Zero or negative terms count as missing and are solved by calculateLoanTerms, called
		// with 12 as its first argument alongside the rate fraction, the loan amount and the
		// payment.
		if(!isContainsLoanTerms(loanTerms)) 
	    {
			loanTerms = getCalculator().calculateLoanTerms(12, interestRate, loanAmont, monthlyPayment);
			// Written back without grouping, for example 360, so the form shows the solved terms.
			jTextFieldLoanTerms.setText(convertToString(loanTerms));
	    }
		if(interestRate == 0)
		{
			// The solved rate is treated as a percentage: cut to three decimals, shown that way,
			// then divided by 100. For example 6.12345 shows as 6.123 and enters the calculation
			// as 0.06123.
			interestRate = getCalculator().calculateLoanInterestRate(loanTerms, loanAmont, monthlyPayment);
			interestRate = roundInterest(interestRate);
            moneyFormat = NumberFormat.getNumberInstance(Locale.US);
            moneyFormat.setMinimumFractionDigits(3);
			// At least three fraction digits to match roundInterest, so 7.1 shows as 7.100.
			jTextFieldInterestRate.setText(moneyFormat.format(interestRate));
			interestRate = interestRate / 100.0;
		}
		if(loanAmont == 0)
		{
			// The amount is solved with a monthly rate, the annual fraction divided by 12, and
			// then truncated to whole units.
			loanAmont = getCalculator().calculateLoanAmount(monthlyPayment, interestRate / 12, loanTerms);
			loanAmont = roundLoan(loanAmont);
			moneyFormat = NumberFormat.getNumberInstance(Locale.US);
            moneyFormat.setMinimumFractionDigits(2);
			// A solved amount of 150000.0 shows as 150,000.00.
			jTextFieldLoanAmount.setText(moneyFormat.format(loanAmont));
		}
		// The rate goes in twice, as a percentage and as a fraction (6.5 and 0.065), together with
		// the month index, the year text and the monthly expense sum.
		getCalculator().calculate(loanAmont, interestRate * 100, interestRate, loanTerms, monthlyPayment, firstMonth, year, sumMonthlyExpenses);
		// fillFields rewrites the monthly payment field from the calculator, and the lines below
		// read that field back, so this call must come first.
		fillFields();
		moneyFormat = NumberFormat.getNumberInstance(Locale.US);
        moneyFormat.setMinimumFractionDigits(2);
        moneyFormat.setMaximumFractionDigits(2);
        moneyFormat.setGroupingUsed(true);
        // Grouping on and exactly two fraction digits: 400 shows as 400.00 and 1234.567 as
        // 1,234.57.
        jTextAreaTotalMontlyExpense.setText(moneyFormat.format(sumMonthlyExpenses));
		
		 // Reading the field again picks up the payment the calculator produced, which differs
		 // from the earlier value when the field was blank and passed in as 0.
		 monthlyPayment = convertStringToDouble(jTextFieldMonthlyPayment.getText());
			// A payment of 1,500.00 plus 400.00 of expenses gives 1,900.00 as the total monthly
			// payment.
			double TotalMonthlyPayment = monthlyPayment + sumMonthlyExpenses;
		jTextAreaPrincInt.setText(moneyFormat.format(monthlyPayment));
		// Same two-decimal grouped format; paste button 5 copies this text with its commas.
		jTextAreaTotalMonthlyPayment.setText(moneyFormat.format(TotalMonthlyPayment));
    }

	/**
	 * Copies three calculator results into the form: the total monthly payment and total interest
	 * as currency rounded to whole units, and the monthly payment in the calculator's own number
	 * format.
	 */
	private  void fillFields()
    {			  
        jTextFieldAmortized.setText(formatValues(getCalculator().getTotalMonthlyPayment()));
        jTextFieldtotal.setText(formatValues(getCalculator().getTotalInterestPaid()));
        jTextFieldMonthlyPayment.setText(getCalculator().formatNumber(getCalculator().getMonthlyPayment()));
    }

	/**
	 * Math.rint rounds to the nearest whole value, with exact halves going to the even neighbour,
	 * before US currency formatting; 1234.5 becomes $1,234.00 and 1235.5 becomes $1,236.00.
	 */
	private String formatValues(double value)
    {
		return NumberFormat.getCurrencyInstance(Locale.US).format(Math.rint(value));
    }
    
    private String convertToString(int value)
    {
    	return String.valueOf(value);
    }
    
    /**
     * Only a positive count is treated as given; zero, as produced by a blank field, means the
     * terms must be solved.
     */
    private boolean isContainsLoanTerms(int loanTerms)
    {
    	return loanTerms > 0;
    }
    
    /**
     * Blank or null gives 0; any other text goes straight to Integer.parseInt, which throws
     * NumberFormatException on anything but an optional sign and digits.
     */
    private int convertStringToInt(String value)
    {
    	int number = 0;
    	if (value != null && !value.equals(""))
    	{
    		number = Integer.parseInt(value);
    	}
    	return number;
    }
    
    /**
     * Parses with US rules, so grouping commas are accepted and "1,234.50" gives 1234.5. Blank or
     * null gives 0.0, and text with no number at its start prints a stack trace and also gives
     * 0.0.
     */
    private double convertStringToDouble(String value)
    {
    	Number number = 0.0;
    	if (value != null && !value.equals(""))
    	{
    		try 
    		{
				// DecimalFormat parsing stops at the first character it cannot use, so trailing
				// text is ignored rather than rejected.
				number = DecimalFormat.getInstance(Locale.US).parse(value);
			} 
    		catch (ParseException e) 
    		{
				e.printStackTrace();
			}
    	}
		return number.doubleValue();
    }
    
    /**
     * Returns the plain sum of the four monthly amounts passed in.
     */
    private double calculateTaxes(double hazardInsurance, double taxes, double mortgageInsurance, double otherMonthly)
    {
    	return hazardInsurance + taxes + mortgageInsurance + otherMonthly;
    }

    /**
     * Creates the calculator on first use; after setCalculator(null), the next call returns a new
     * instance.
     */
    public TablePriceCalculator getCalculator()
	  {
		if (calculator == null)
			calculator = new TablePriceCalculator();
				
		return calculator;
	}

	public void setCalculator(TablePriceCalculator calculator)
	{
		// Accepts null, which initializeCalculate uses to force a new calculator on the next
		// getCalculator call.
		this.calculator = calculator;
	}

	/**
	 * Reparses the source field's text with US rules and writes it back with at least Decimal
	 * fraction digits. Blank text is left alone and a ParseException leaves the text unchanged,
	 * and the call replaces the shared moneyFormat field.
	 */
	private void SetFormatToFileds(FocusEvent e, int Decimal)
	{
             JTextField tmpTextFiled = (JTextField)e.getSource();
             if (tmpTextFiled.getText().trim().length() > 0) 
             {
	             try
	             {
		    		moneyFormat = NumberFormat.getNumberInstance(Locale.US);
		    		moneyFormat.setMinimumFractionDigits(Decimal);
		    		// With Decimal 2, 150000 becomes 150,000.00; with Decimal 3, a rate of 6.5
		    		// becomes 6.500; with Decimal 0, terms of 1200 become 1,200.
		    		String strtt = moneyFormat.format(moneyFormat.parse(tmpTextFiled.getText()).doubleValue());
	            	tmpTextFiled.setText(strtt);
	            	tmpTextFiled.selectAll();
	             }
	             catch (ParseException e1)
	             {

	             }
             }
	}

	/**
	 * Returns an empty string when no paste button has been pressed in this dialog.
	 */
	public String getPaste()
	{
		if (PasteText != null)
			return PasteText;
		else
			return "";
	}

	/**
	 * Any focus gain in a listened component disposes a pending tooltip frame and clears the
	 * reference, whether or not that frame is active.
	 */
	@Override
	public void focusGained(FocusEvent e) 
	{
		if (frmTooltip != null)
		{
			if (frmTooltip.isActive())
				frmTooltip.setVisible(false);
			frmTooltip.dispose();
			frmTooltip = null;
		}
	}

	/**
	 * Closes the tooltip frame only when it is active, then either disposes a JFrame that lost
	 * focus or passes the event to displayMessage to reformat and sync the field.
	 */
	@Override
	public void focusLost(FocusEvent e) 
	{
		if (frmTooltip != null)
		{			
			if (frmTooltip.isActive())
			{
				frmTooltip.setVisible(false);
				frmTooltip.dispose();	
				frmTooltip = null;
			}
		}
		// Exact class check, so only a plain JFrame source is disposed; the text fields and
		// JButtonQ buttons this dialog listens to go on to displayMessage.
		if (e.getSource().getClass() == JFrame.class)
		{
			JFrame frame = (JFrame) e.getSource();
			frame.setVisible(false);
			frame.dispose();
			frame = null;
		}
		else
		{
			displayMessage("Focus lost", e);
		}
	}
	/**
	 * Rounds through a BigDecimal built from Double.toString, so the shortest decimal text of d is
	 * rounded rather than its binary expansion. With _divide true it keeps decimalPlace digits and
	 * rounds halves down, so 1000 / 12 gives 83.33. With _divide false it keeps one digit fewer
	 * and rounds halves to even, so 10.04 * 12 gives 120.5.
	 */
	public static double round(double d, int decimalPlace, boolean _divide) {
		BigDecimal bd = new BigDecimal(Double.toString(d));
		if (_divide)
			bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
		else
			bd = bd.setScale(decimalPlace-1, BigDecimal.ROUND_HALF_EVEN);
		return bd.doubleValue();
	}
	/**
	 * Truncates toward zero at three decimals: 6.12345 gives 6.123 and 6.9999 gives 6.999.
	 */
	public static double roundInterest(double d) {

		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(3, BigDecimal.ROUND_DOWN);
		
		return bd.doubleValue();
	}
	
	/**
	 * Truncates toward zero to a whole number: 150000.79 gives 150000.0.
	 */
	public static double roundLoan(double d) {

		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
		
		return bd.doubleValue();
	}
	
	/**
	 * Reformats the field that lost focus by kind: two decimals for amounts and results, three for
	 * the rate, none for terms. For the four expense rows it also rewrites the opposite column,
	 * dividing an annual value by 12 into the monthly field or multiplying a monthly value by 12
	 * into the annual field.
	 */
	void displayMessage(String prefix, FocusEvent e)
    {
		
		if (e.getSource() == jTextFieldLoanAmount || 
			e.getSource() == jTextFieldMonthlyPayment||
			e.getSource() == jTextAreaTotalMonthlyPayment ||
			e.getSource() == jTextAreaTotalMontlyExpense ||
			e.getSource() == jTextAreaPrincInt)
         {
	            SetFormatToFileds(e, 2);
         }
		if (e.getSource() == jTextFieldInterestRate)
        {
	            SetFormatToFileds(e, 3);
        }
		if (e.getSource() == jTextFieldLoanTerms)
        {
	            SetFormatToFileds(e, 0);
        }
		
		// A blank entry is treated as 0, so clearing either column also clears its partner,
		// because a zero result is written as an empty string.
		if (e.getSource() == jTextFieldHazard || e.getSource() == jTextFieldHazardM)
		{
             JTextField tmpTextFiled = (JTextField)e.getSource();
             String tmpStrValue = tmpTextFiled.getText().trim();
             if (tmpStrValue.length() == 0) 
            	 tmpStrValue = "0";
             
             // _divide true means the annual field lost focus and the monthly one is derived;
             // false means the reverse.
             boolean _divide = true; 
             
             if (tmpTextFiled == jTextFieldHazardM)
            	 _divide = false;
             
             try
             {
            	double tmpdob = 0.0;
            	moneyFormat = NumberFormat.getNumberInstance(Locale.US);
	    		// Text that cannot be parsed throws ParseException here, which skips both the
	    		// reformat and the partner update.
	    		tmpdob = moneyFormat.parse(tmpStrValue).doubleValue();	
	    		// This call replaces moneyFormat with a new instance, so the
	    		// setMinimumFractionDigits below acts on that new formatter.
	    		SetFormatToFileds(e, 2);
	            // Annual 1,200 gives monthly 100.00, annual 1,000 gives 83.33, and monthly 100
	            // gives annual 1,200.00.
	            if (_divide)
	            	tmpdob = round(tmpdob / 12.0, 2, true);
	            else
	            	tmpdob = round(tmpdob * 12.0, 2, false);
	            moneyFormat.setMinimumFractionDigits(2);
            	String strtt ="";
            	// A zero or negative result leaves the partner field empty instead of showing
            	// 0.00.
            	if (tmpdob > 0.0)
            		strtt = moneyFormat.format(tmpdob);
	            if (_divide)
	            {
	            	jTextFieldHazardM.setText(strtt);
	            	jTextFieldHazardM.selectAll();
	            }
	            else
	            {
	            	jTextFieldHazard.setText(strtt);
	            	jTextFieldHazard.selectAll();
	            }
             }
             catch (ParseException e1)
             {

             }
		}
		
		// Same annual and monthly sync as the hazard row, applied to the taxes pair.
		if (e.getSource() == jTextFieldTaxes || e.getSource() == jTextFieldTaxesM)
		{
            JTextField tmpTextFiled = (JTextField)e.getSource();
            String tmpStrValue = tmpTextFiled.getText().trim();
            if (tmpStrValue.length() == 0)
            	tmpStrValue = "0";
            
            boolean _divide = true; 
            	             
            if (tmpTextFiled == jTextFieldTaxesM)
            	_divide = false;
            try
            {
           	   
            	double tmpdob = 0.0;
            	moneyFormat = NumberFormat.getNumberInstance(Locale.US);
	    		tmpdob = moneyFormat.parse(tmpStrValue).doubleValue();	
	    		SetFormatToFileds(e, 2);
	            if (_divide)
	            	tmpdob = round(tmpdob / 12.0, 2, true);
	            else
	            	tmpdob = round(tmpdob * 12.0, 2, false);
	            moneyFormat.setMinimumFractionDigits(2);
            	String strtt ="";
            	if (tmpdob > 0.0)
            		strtt = moneyFormat.format(tmpdob);
	            if (_divide)
	            {
	            	jTextFieldTaxesM.setText(strtt);
	            	jTextFieldTaxesM.selectAll();
	            }
	            else
	            {
	            	jTextFieldTaxes.setText(strtt);
	            	jTextFieldTaxes.selectAll();
	            }
            }
            catch (ParseException e1)
            {

            }
		}	
		
		// Same sync for the mortgage insurance pair; passing _divide straight to round gives the
		// same result as the literals used for hazard and taxes.
		if (e.getSource() == jTextFieldMortgage || e.getSource() == jTextFieldMortgageM)
		{
         JTextField tmpTextFiled = (JTextField)e.getSource();
         String tmpStrValue = tmpTextFiled.getText().trim();
         if (tmpStrValue.length() == 0)
         	tmpStrValue = "0";
         
         boolean _divide = true; 
         if (tmpTextFiled == jTextFieldMortgageM)
         	_divide = false;
         try
         {
           	double tmpdob = 0.0;
        	moneyFormat = NumberFormat.getNumberInstance(Locale.US);
    		tmpdob = moneyFormat.parse(tmpStrValue).doubleValue();	
    		SetFormatToFileds(e, 2);
            if (_divide)
            	tmpdob = round(tmpdob / 12.0, 2, _divide);
            else
            	tmpdob = round(tmpdob * 12.0, 2, _divide);
            moneyFormat.setMinimumFractionDigits(2);
        	String strtt ="";
        	if (tmpdob > 0.0) 
        		strtt = moneyFormat.format(tmpdob);
            if (_divide)
            {
	        	jTextFieldMortgageM.setText(strtt);
	        	jTextFieldMortgageM.selectAll();
            }
            else
            {
            	jTextFieldMortgage.setText(strtt);
            	jTextFieldMortgage.selectAll();
            }
         }
         catch (ParseException e1)
         {
             
         }
		}
		
		// Same sync for the other monthly pair; the monthly field's value is what
		// initializeCalculate adds into the expense sum.
		if (e.getSource() == jTextFieldOtherMonthly || e.getSource() == jTextFieldOtherMonthlyM)
		{
			
            JTextField tmpTextFiled = (JTextField)e.getSource();
            String tmpStrValue = tmpTextFiled.getText().trim();
            if (tmpStrValue.length() == 0)
            	tmpStrValue = "0";
            
            boolean _divide = true; 
            if (tmpTextFiled == jTextFieldOtherMonthlyM)
            	_divide = false;
            try
            {
            	double tmpdob = 0.0;
            	moneyFormat = NumberFormat.getNumberInstance(Locale.US);
	    		tmpdob = moneyFormat.parse(tmpStrValue).doubleValue();	
	    		SetFormatToFileds(e, 2);
	            if (_divide)
	            	tmpdob = round(tmpdob / 12.0, 2, _divide);
	            else
	            	tmpdob = round(tmpdob * 12.0, 2, _divide);
	            moneyFormat.setMinimumFractionDigits(2);
            	String strtt ="";
            	if (tmpdob > 0.0) 
            		strtt = moneyFormat.format(tmpdob);
	            if (_divide)
	            {
	               	jTextFieldOtherMonthlyM.setText(strtt);
	               	jTextFieldOtherMonthlyM.selectAll();
	            }
	            else
	            {
	            	jTextFieldOtherMonthly.setText(strtt);
	            	jTextFieldOtherMonthly.selectAll();
	            }
            }
            catch (ParseException e1)
            {
                
            }
		}

    }
	
	/**
	 * Paste button tagged with the index of the field it hands back; actionPerformed recognises it
	 * by exact class and reads _WhoCalls to pick the field.
	 */
	public class JButtonPaste extends JButton 
	{
		private static final long serialVersionUID = 1L;
		public int _WhoCalls = -1;
		public JButtonPaste(int WhoCalls) {
			super();
			_WhoCalls = WhoCalls;
		}
	}

	/**
	 * Help-icon button carrying an index like JButtonPaste; its text reaches the user as a
	 * tooltip, and its focus events go through focusGained and focusLost like the fields.
	 */
	public class JButtonQ extends JButton 
	{
		private static final long serialVersionUID = 1L;
		public int _WhoCalls = -1;
		public JButtonQ(int WhoCalls) 
		{
			super();
			_WhoCalls = WhoCalls;
		}
	}
	
	/**
	 * Filters each single typed character in order: a length limit, digits only, one point, a
	 * decimal limit and the sign rule. Insertions longer than one character, such as setText
	 * values, skip all checks and are inserted as given.
	 */
	public static class NumericDocument extends PlainDocument
    {
		private static final long serialVersionUID = 1L;
		protected int decimalPrecision = 0;
        protected boolean allowNegative = false;
        protected int MaxLength = 0;
        
        public NumericDocument(int decimalPrecision, boolean allowNegative, int MaxLength)
        {
            this.decimalPrecision = decimalPrecision;
            this.allowNegative = allowNegative;
            this.MaxLength = MaxLength;
        }

        /**
         * Returns true for ".", "-" or any text Integer.parseInt accepts after the optional
         * currency reformat; a single letter or a string such as 12.5 returns false.
         */
        public boolean isValid(String strCheck)
        {
            try
            {
                if (strCheck.equals(".") || strCheck.equals("-"))
                    return true;
            // For text longer than one character a currency reformat is attempted; a successful
            // parse replaces strCheck with the currency text, and a ParseException keeps the
            // original.
            if (strCheck.trim().length() > 1)
            {
	            try
	            {
            		// Builds the static formats on demand when no dialog constructor has run
            		// setUpFormats yet.
            		if (amountDisplayFormat == null)
            		{
            			setUpFormats();
            		}
					String strtt = amountDisplayFormat.format(amountDisplayFormat.parse(strCheck).doubleValue());
					strCheck = strtt;
				}
				catch (ParseException e) {
				}
            }
                // Throws NumberFormatException for anything but an optional sign and digits, which
                // the catch turns into false; the parsed value itself is discarded.
                Integer.parseInt(strCheck);

                return true;
            }
            catch (NumberFormatException e)
            {
                return false;
            }
        }

        /**
         * Every rejection below beeps except the length limit, which returns silently.
         */
        public void insertString(int offset, String  str, AttributeSet attr) 
          throws BadLocationException 
        {
            if (str != null) 
            {
                boolean isNumeric = isValid(str);
	                // only single typed characters are validated
	                if (str.trim().length() == 1)
	                {
	                	// The length count ignores grouping commas, so a field showing 1,234
	                	// counts as four characters.
	                	int nLen = getLength();
	                	String tmpStr = getText(0, nLen);
	                	if (tmpStr.indexOf(",") > -1)
	                		tmpStr = tmpStr.replaceAll(",", "");
	                	nLen = tmpStr.length();
	                	// While there is no point, room for the point and decimalPrecision digits
	                	// is reserved: with precision 2 and 1234 present the count is 4 + 2 + 1 =
	                	// 7, and typing one more gives 8, within a limit of 12.
	                	if (tmpStr.indexOf(".") == -1)
	                	{
		                	if (decimalPrecision > 0) {
		                	  nLen = nLen + decimalPrecision + 1;	                		
		                	}
	                	}
	                	if ((str.length() + nLen) > MaxLength)
	                	{
	                		return; 
	                	}
		                // Digits, "." and "-" get past this check; any other single character
		                // beeps.
		                if (!isNumeric && !str.equals(".") && !str.equals("-"))
		                {
		                    Toolkit.getDefaultToolkit().beep();
		                    return;
		                }
                    
	                // Only one point per field; typing a second one beeps.
	                if (str.equals(".") && super.getText(0,super.getLength()).contains("."))
	                {
	                  Toolkit.getDefaultToolkit().beep();
	                  return;
	                }

	                // reject digits beyond the allowed decimal precision
	                if (isNumeric &&
	                	super.getText(0,super.getLength()).indexOf(".") != -1 &&
	                	offset > super.getText(0,super.getLength()).indexOf(".") && 
	                	(super.getLength() - super.getText(0,super.getLength()).indexOf(".") > decimalPrecision) && 
	                	decimalPrecision > 0)
	                {
	                  // With precision 2, typing after the point of 12.3 is allowed (4 - 2 = 2,
	                  // not more than 2), but typing after the point of 12.34 beeps (5 - 2 = 3).
	                  Toolkit.getDefaultToolkit().beep();
	                  return;
	                }
                    // a minus sign is only accepted at position 0 when negatives are allowed
                    if (str.equals("-") && (offset != 0 || allowNegative == false))
                    {
                        // Every NumericDocument in this dialog is built with allowNegative false,
                        // so a typed minus always beeps here.
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                    
                }
                	// Single characters that passed every check, and every longer string, reach
                	// the document here unchanged.
                	super.insertString(offset, str, attr);
                String s = str;
            }
        }
    }
	
	/**
	 * Empty KeyListener methods; Enter and Tab navigation is done by the KeyAdapters added in each
	 * field's getter.
	 */
	@Override
	public void keyPressed(KeyEvent e) 
	{
	}

	@Override
	public void keyReleased(KeyEvent e) 
	{
	}

	@Override
	public void keyTyped(KeyEvent e) 
	{
	}

}
