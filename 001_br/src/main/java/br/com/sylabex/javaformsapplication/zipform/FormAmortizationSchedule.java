/*
 * Shows a read-only, modal amortization report for a loan calculator and lets the user print it.
 * The constructor builds the lazily created Swing components through initialize, then renders the
 * report text from the calculator into a monospaced text pane. getTablePrice and getTablePriceCsv
 * format the same figures, one as space-aligned columns and one as quoted comma-separated values.
 * Both store their output in the shared sb buffer. The Print button hands whatever text sb last
 * held to PrintMe, so printing follows the most recent of the two builds. Money values go through
 * one static US currency formatter whose fraction digits are set per call.
 */
package br.com.sylabex.javaformsapplication.zipform;

import br.com.sylabex.components.AmortizationSchedule;
import br.com.sylabex.components.Resources;
import br.com.sylabex.components.TablePriceCalculator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class FormAmortizationSchedule extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	private JPanel jPanel1 = null;
	private JScrollPane jScrollPane = null;
	private JButton jButtonClose = null;
	private JButton jButtonPrint = null;
	
	/**
	 * Holds the last report built by getTablePrice or getTablePriceCsv; each call replaces it, and
	 * the Print action reads it.
	 */
	private StringBuffer sb = null;
	private JTextPane jEditorPane = null;
	
	/**
	 * Shared by every instance and by both formatNumber overloads; US currency style gives a
	 * dollar sign and comma grouping, e.g. 1234.5 prints as $1,234.50.
	 */
	private static NumberFormat numberFormat = NumberFormat
			.getCurrencyInstance(Locale.US);
	
	/**
	 * initialize must run first because loadTablePrice writes into the text pane that initialize
	 * creates through the lazy getters.
	 */
	public FormAmortizationSchedule(Frame owner, TablePriceCalculator calculator) {
		super();
		initialize();
		loadTablePrice(calculator);
	}
	
	private void loadTablePrice(TablePriceCalculator calculator) {
		this.jEditorPane.setText(getTablePrice(calculator));
	}

	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(null);
			jPanel1.add(getJScrollPane(), null);
			jPanel1.add(getJButtonClose(), null);
			jPanel1.add(getJButtonPrint(), null);
		}
		return jPanel1;
	}
	/**
	 * The content panel uses a null layout, so the bounds set in each getter place the controls.
	 * Being modal, the caller's setVisible(true) blocks until the dialog is hidden or disposed.
	 */
	private void initialize() {
		this.setSize(698, 470);
		this.setTitle(Resources.global.getString("FORM_AMORTIZATION_SCHEDULE_TITLE"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.setModal(true);
		this.setMinimumSize(new Dimension(639, 341));
		this.setMaximumSize(new Dimension(639, 341));
		this.setPreferredSize(new Dimension(639, 341));
		this.setResizable(false);
		this.setContentPane(getJPanel1());
	}
	
	/**
	 * Goes through Double.toString so BigDecimal starts from the short decimal text of the double
	 * rather than its exact binary expansion, e.g. 2.345 stays 2.345. Example: round(2.345, 2, 0)
	 * gives 2.34 and round(2.341, 2, 1) gives 2.35. ROUND_DOWN moves toward zero and ROUND_UP away
	 * from it, so negative values mirror this.
	 */
	public static double round(double value, int places, int direction) {
		// direction 0 rounds down (ROUND_DOWN), any other value rounds up (ROUND_UP)
		java.math.BigDecimal bd = new java.math.BigDecimal(Double.toString(value));
		if (direction == 0)
			bd = bd.setScale(places, java.math.BigDecimal.ROUND_DOWN);
		else
		    bd = bd.setScale(places, java.math.BigDecimal.ROUND_UP);
		return bd.doubleValue();
	}
		
	/**
	 * Builds the report as plain text: a header block of loan totals, one row per schedule entry,
	 * then a totals row. The padding widths in the format strings match the dashed column header,
	 * so the monospaced pane keeps the columns aligned. The result is also left in sb for
	 * printing.
	 */
	public String getTablePrice(TablePriceCalculator calculator) {
	    double tmpBalance = 0.0;
		sb = new StringBuffer();
		String newLine = "\n";
		
		sb.append("                               Amortization Table");
		sb.append(newLine);
		sb.append(newLine);

		sb.append(" Loan Amount .............. ");
		sb.append(formatNumber(calculator.getLoanAmont(), 2));
		sb.append(newLine);
		sb.append(" Interest Rate ............ ");
		// A plain number formatter with no currency sign and at least three fraction digits, so a
		// rate of 5.5 shows as 5.500%.
		NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
		moneyFormat.setMinimumFractionDigits(3);
		String strtt = moneyFormat.format(calculator.getInterestRate());
		sb.append(strtt + "%");
		sb.append(newLine);
		sb.append(" Loan  Term.... ........... ");
		sb.append(calculator.getLoanTerms());
		sb.append(" Months");
		sb.append(newLine);
		// The shown monthly payment includes the calculator's additional amount, matching the
		// per-row payments below.
		sb.append(" Monthly Payment .......... ");
		sb.append(formatNumber
				(calculator.getMonthlyPayment()  + calculator.getAdditional(), 2));
		sb.append(newLine);
		// Adds the additional amount once for every month of the term; e.g. an additional 50 over
		// 360 months adds 18,000 to the total.
		sb.append(" Total Monthly Payments.... ");
		sb.append(formatNumber(calculator.getTotalMonthlyPayment()
				+ calculateAdditional(calculator)));
		sb.append(newLine);
		sb.append(" Total Interest Paid....... ");
		sb.append(formatNumber(calculator.getTotalInterestPaid()));
		sb.append(newLine);
		sb.append(" First Payment Date ....... ");
		// %1$tb %1$tY prints the first payment date as an abbreviated month name and a four-digit
		// year, with the month name taken from the default locale.
		sb.append(String.format("%1$tb %1$tY", calculator.getFirstPaymentDate()));
		sb.append(newLine);
		sb.append(" --------------------------------------------------------------------------");
		sb.append(newLine);
		sb.append(" Month         Payment          Interest       Principal        " +
				" Balance");
		sb.append(newLine);
		sb.append(" --------------------------------------------------------------------------");
		sb.append(newLine);
		
		// Rows follow the calculator's schedule list in its own order; an empty list leaves only
		// the headers and the totals row.
		for (AmortizationSchedule amortizationSchedule : calculator
				.getListAmortization()) {
			tmpBalance = amortizationSchedule.getBalance();
			sb.append(String.format(" %1$-8s", amortizationSchedule
					.getPaymentDate()));
			sb.append(" ");
			// A zero or negative balance marks the row where the scheduled payment overshoots.
			// Adding that balance shrinks the shown payment, e.g. payment 500, additional 50 and
			// balance -120 print 430.00.
			if (tmpBalance > 0.0)
				sb.append(String.format("%1$14s", 
						formatNumber(amortizationSchedule.getPayment() +
						calculator.getAdditional(), 2)));
			else
				sb.append(String.format("%1$14s", 
					formatNumber(amortizationSchedule.getPayment() 
						+ calculator.getAdditional() + tmpBalance, 2)));
			sb.append("  ");
			// The one-argument formatNumber keeps the fraction digits left by the last
			// two-argument call, which in this class is always 2.
			sb.append(String.format("%1$14s", formatNumber(amortizationSchedule
					.getInterest())));
			sb.append(" ");
			sb.append(String.format("%1$15s", formatNumber(amortizationSchedule
					.getPrincipal())));
			sb.append(" ");
			
			// A non-positive balance (last payment) is shown as zero
			if (tmpBalance > 0.0)
				sb.append(String.format("%1$17s", formatNumber(tmpBalance))); 
			else
				sb.append(String.format("%1$17s", formatNumber(0.00))); 
			sb.append(newLine);
		}
		
		sb.append(" --------------------------------------------------------------------------");
		sb.append(newLine);
		// The totals row puts total payments under Payment, total interest under Interest and the
		// loan amount under Principal.
		sb.append(" Total");
		sb.append(" ");
		sb.append(String.format("%1$17s", formatNumber
				(calculator.getTotalMonthlyPayment()
						+ calculateAdditional(calculator))));
		sb.append(String.format("%1$16s", 
				formatNumber(calculator.getTotalInterestPaid()),2));
		sb.append(String.format("%1$16s",
				formatNumber(calculator.getLoanAmont(), 2)));
		sb.append(newLine);
		sb.append(" --------------------------------------------------------------------------");
		return sb.toString();
	}

	/**
	 * Produces the same report as comma-separated text. Each value is wrapped in double quotes
	 * because the currency format's grouping commas, as in $1,234.56, would otherwise split one
	 * value across cells. Every line ends with ",,," before the newline, which pads the short
	 * header lines with empty cells.
	 */
	public String getTablePriceCsv(TablePriceCalculator calculator) {
	    double tmpBalance = 0.0;
		sb = new StringBuffer();
		String newLine = ",,,\n";
		String delimit = ",";
		
		sb.append("                               Amortization Table");
		sb.append(newLine);
		sb.append(newLine);

		sb.append(" Loan Amount ");
		sb.append(delimit);
		sb.append("\"" + formatNumber(calculator.getLoanAmont(), 2) + "\"");
		sb.append(newLine);
		sb.append(" Interest Rate ");
		sb.append(delimit);
		NumberFormat moneyFormat = NumberFormat.getNumberInstance(Locale.US);
		moneyFormat.setMinimumFractionDigits(3);
		String rateText = moneyFormat.format(calculator.getInterestRate());
		sb.append("\"" + rateText +" \"");
		sb.append(newLine);
		sb.append(" Loan  Term ");
		sb.append(delimit);
		sb.append("\"" + calculator.getLoanTerms() + "\"");
		sb.append(newLine);
		sb.append(" Monthly Payment ");
		sb.append(delimit);
		sb.append("\"" + formatNumber
				(calculator.getMonthlyPayment() + calculator.getAdditional(), 2) + "\"");
		sb.append(newLine);
		sb.append(" Total Monthly Payments ");
		sb.append(delimit);
		sb.append("\"" + formatNumber(calculator.getTotalMonthlyPayment()
				+ calculateAdditional(calculator)) + "\"");
		sb.append(newLine);
		sb.append(" Total Interest Paid ");
		sb.append(delimit);
		sb.append("\"" + formatNumber(calculator.getTotalInterestPaid()) + "\"");
		sb.append(newLine);
		sb.append(" First Payment Date ");
		sb.append(delimit);
		sb.append("\"" + String.format("%1$tb %1$tY",
				calculator.getFirstPaymentDate()) + "\"");
		sb.append(newLine);
		sb.append(" Month ");
		sb.append(delimit);
		sb.append( " Payment ");
		sb.append(delimit);
		sb.append(" Interest ");
		sb.append(delimit);
		sb.append(" Principal ");
		sb.append(delimit);
		sb.append(" Balance ");
		sb.append(delimit);
		sb.append(newLine);
		

		// Same row rules as getTablePrice: a negative last balance is subtracted from the payment
		// and shown as zero. The padding widths here only add leading spaces inside the quotes.
		for (AmortizationSchedule amortizationSchedule : calculator
				.getListAmortization()) {
			tmpBalance = amortizationSchedule.getBalance();
			sb.append("\"" + String.format(" %1$-8s", amortizationSchedule
					.getPaymentDate()) + "\"");
			sb.append(delimit);
			if (tmpBalance > 0.0)
				sb.append("\"" + String.format("%1$14s", 
						formatNumber(amortizationSchedule.getPayment() +
						calculator.getAdditional(), 2)) + "\"");
			else
				sb.append("\"" + String.format("%1$14s", 
					formatNumber(amortizationSchedule.getPayment() 
						+ calculator.getAdditional() + tmpBalance, 2)) + "\"");
			sb.append(delimit);
			sb.append("\"" + String.format("%1$15s", formatNumber
					(amortizationSchedule.getInterest())) + "\"");
			sb.append(delimit);
			sb.append("\"" + String.format("%1$17s", formatNumber
					(amortizationSchedule.getPrincipal())) + "\"");
			sb.append(delimit);
			
			// A non-positive balance (last payment) is shown as zero
			if (tmpBalance > 0.0)
				sb.append("\"" + String.format("%1$20s", formatNumber
						(tmpBalance)) + "\""); 
			else
			    sb.append("\"" + String.format("%1$20s", formatNumber(0.00)) 
			    			+ "\""); 
			sb.append(delimit);
			sb.append(newLine);
		}
		
		sb.append(" Total");
		sb.append(delimit);
		sb.append("\"" + String.format("%1$17s", formatNumber
				(calculator.getTotalMonthlyPayment()
						+ calculateAdditional(calculator))) + "\"");
		sb.append(delimit);
		sb.append("\"" + String.format("%1$15s", 
				formatNumber(calculator.getTotalInterestPaid()),2) + "\"");
		sb.append(delimit);
		sb.append("\"" + String.format("%1$17s",
				formatNumber(calculator.getLoanAmont(), 2)) + "\"");
		sb.append(delimit);
		return sb.toString();
	}
	
	
	/**
	 * Extra amount over the whole term, additional times number of months; e.g. 25 over 120 months
	 * gives 3000.
	 */
	private double calculateAdditional(TablePriceCalculator calculator) {
		return calculator.getAdditional() * calculator.getLoanTerms();
	}

	/**
	 * Sets both minimum and maximum fraction digits on the shared formatter, so the value is
	 * rounded to exactly numDigits places. The setting stays on the formatter for later
	 * one-argument calls.
	 */
	private static String formatNumber(double value, int numDigits) {
		numberFormat.setMinimumFractionDigits(numDigits);
		numberFormat.setMaximumFractionDigits(numDigits);
		return numberFormat.format(value);
	}

	/**
	 * Uses whatever fraction-digit setting the shared formatter holds at the time; before any
	 * two-argument call that is the US currency default of two places.
	 */
	private static String formatNumber(double value) {
		return numberFormat.format(value);
	}
	
	/**
	 * Close only hides the dialog, since DISPOSE_ON_CLOSE applies just to the window's own close
	 * control; hiding ends the caller's modal wait. Print turns always-on-top off while PrintMe
	 * prints the pane and shows a success message only when print returns true. It then re-applies
	 * the font from getJEditorPane, repaints, and turns always-on-top back on.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jButtonClose) {
			setVisible(false);
		} else if (e.getSource() == jButtonPrint) {
			this.setAlwaysOnTop(false);
			PrintMe p = new PrintMe(sb.toString());
			if (p.print(jEditorPane))
				JOptionPane.showMessageDialog(this, Resources.global.getString("PRINTING_SUCCESSFULLY"), 
						Resources.global.getString("PRINTING"), JOptionPane.INFORMATION_MESSAGE);
			jEditorPane.setFont(new Font("Courier New", Font.PLAIN, 14));
			this.repaint();
			this.setAlwaysOnTop(true);
			return;
		}
	}
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setBounds(new Rectangle(7, 8, 672, 382));
			jScrollPane.setViewportView(getJEditorPane());
		}
		return jScrollPane;
	}
	/**
	 * This method initializes jButtonClose	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonClose() {
		if (jButtonClose == null) {
			jButtonClose = new JButton();
			jButtonClose.setPreferredSize(new Dimension(34, 26));
			jButtonClose.setSize(new Dimension(95, 30));
			jButtonClose.setText(Resources.global.getString("IDCLOSE"));
			jButtonClose.setLocation(new Point(567, 400));
			jButtonClose.setBackground(new Color(210, 228, 238));
			jButtonClose.addActionListener(this);
		}
		return jButtonClose;
	}
	/**
	 * This method initializes jButtonPrint	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonPrint() {
		if (jButtonPrint == null) {
			jButtonPrint = new JButton();
			jButtonPrint.setBounds(new Rectangle(434, 400, 95, 30));
			jButtonPrint.setText(Resources.global.getString("IDPRINT"));
			jButtonPrint.setBackground(new Color(210, 228, 238));
			jButtonPrint.addActionListener(this);
		}
		return jButtonPrint;
	}
	/**
	 * This method initializes jEditorPane	
	 * 	
	 * @return javax.swing.JTextPane	
	 */
	private JTextPane getJEditorPane() {
		// Read-only and monospaced, so the space-padded columns from getTablePrice line up; the
		// Print action re-applies this same font afterwards.
		if (jEditorPane == null) {
			jEditorPane = new JTextPane();
			jEditorPane.setFont(new Font("Courier New", Font.PLAIN, 14));
			jEditorPane.setEditable(false);
		}
		return jEditorPane;
	}
}
