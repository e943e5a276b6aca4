package br.com.sylabex.components;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implementation of the Price table (amortization schedule) calculation,
 * with methods matching the corresponding Excel functions.
 *
 */
public class TablePriceCalculator {

        /*
         * Loan Amount
         */
        private double loanAmont;

        /*
         * Interest Rate
         */
        private double interestRate;

        /*
         * Loan Terms
         */
        private int loanTerms;

        /*
         * Monthly payment
         */
        private double monthlyPayment;

        /*
         * Due Date for 1st Payment
         */
        private Date firstPaymentDate;

        /*
         * Total Monthly Payment
         */
        private double totalMonthlyPayment;

        /*
         * Total Interest Paid
         */
        private double totalInterestPaid;

        /*
         * Informations AmortizationSchedule
         */
        private List<AmortizationSchedule> listAmortization;

        /*
         * Informations AmortizationSchedule
         */
        private AmortizationSchedule amortizationSchedule;

        /*
         * Additional
         */
        private double additional;

        /*
         * Data format
         */
        private DecimalFormat format;

        /*
         * List months
         */
        static DateFormatSymbols listMonth = new DateFormatSymbols(Locale.US);

        /**
         * Calculation is the same formula methods Pmt Excel
         *
         * @param Rate
         * @param Nper
         * @param Pv
         * @param Fv
         * @param Type
         * @return
         */
        public static double pmt(double Rate, double Nper, double Pv, double Fv, double Type) throws InterestRateException {
                // h is the growth factor (1 + Rate)^Nper. Rate 0.01 over 12 periods gives about
                // 1.126825.
                double h = computeH(Rate, Nper);
                double pmt = 0;
                
                // A zero Rate, or a zero denominator q, skips to the InterestRateException below.
                if (Rate != 0) {
                        // Type 1 means payment at the start of each period and scales the annuity
                        // factor by 1 + Rate; Type 0 means payment at the end.
                        double q = ((1 + Rate * Type) * ((h - 1) / Rate));
                        if (q != 0) {
                                // Signs follow Excel: a positive Pv gives a negative payment. Rate
                                // 0.01, Nper 12, Pv 1000, Fv 0 and Type 0 give q of about 12.6825
                                // and pmt of about -88.85.
                                pmt = -((Pv * h + Fv) / q);
                                return pmt;
                        }

                }
            throw new InterestRateException("payment not defined for specified arguments");
        }

        static private double computeH(double rate, double nPeriods) {
                return Math.pow(1 + rate, nPeriods);
        }

        /**
         * This method is responsible for setting the calculation with the
         * information required to calculate, and other methods for calling the
         * calculations, and includes everything in a collection of class
         * AmortizationSchedule.
         *
         * @param loanAmont
         * @param interestRate interest rate stored in the header
         * @param interestCalculate annual interest rate used for the calculation
         * @param loanTerms
         * @param monthlyPayment
         * @param month
         * @param year
         * @param additional
         */
        public void calculate(double loanAmont, double interestRate, double interestCalculate, int loanTerms, double monthlyPayment, int month, String year, double additional) {
                /**
                 * Additional
                 */
                this.additional = additional;

                /**
                 * Calendar
                 */
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, and the same month value later indexes
                // getShortMonths, so 0 is January. A blank or non-numeric year throws
                // NumberFormatException here.
                calendar.set(Integer.parseInt(year), month, 1);

                /**
                 * Year of the first payment
                 */
                String incrementYear = year;

                /**
                 * Variable receiving the value of interest rate per month
                 */
                interestCalculate = calculateInterestAnnualToMonthly(interestCalculate);

                /**
                 * Calculate Monthly Payment
                 */
                monthlyPayment = calculatePaymentMonthly(loanAmont, interestCalculate, loanTerms);

                /**
                 * Data to calculate from the balance
                 */
                double tmpLoan = 0;

                /**
                 * Data to calculate from the Interest
                 */
                double tmpint = 0;

                /**
                 * Data to calculate from the Amortization
                 */
                double tmpamort = 0;

                /**
                 * Last position of the balance
                 */
                double oldLoanAmount = 0;


                /**
                 * Method loads the data header in table
                 */
                loadHeaderTablePrice(loanAmont, interestRate, loanTerms, monthlyPayment, calendar.getTime());

                /**
                 * Walking to calculate a number of installments set
                 */
                for (int i = 0; i < loanTerms; i++) {
                        /**
                         * Method increments the date of payment
                         */
                        String paymentMonth = incrementDatePayment(i, month, incrementYear);

                        /**
                         * Continuing with the calculations balance, interest,
                         * amortization
                         */
                        double interest = calculateInterestMonthly(loanAmont, interestCalculate);
                        // Interest is charged on the balance before this payment, and whatever is
                        // left of the payment reduces the principal.
                        double amortization = calculateAmortizationMonthly(monthlyPayment, interest);
                        // The balance before payment is kept for the schedule row.
                        oldLoanAmount = loanAmont;
                        loanAmont = updateValueLoanAmont(loanAmont, amortization);

                        /**
                         * Truncating for Table
                         */
                        tmpint = (double) ((int) (interest * 100000)) / 100000;
                        // The int cast truncates toward zero, e.g. 12.345678 becomes 12.3456.
                        // Interest keeps five decimals, amortization and balance keep four. The
                        // cast saturates, so amounts above 214748.3647 (21474.83647 for interest)
                        // come out as that value.
                        tmpamort = (double) ((int) (amortization * 10000)) / 10000;
                        tmpLoan = (double) ((int) (loanAmont * 10000)) / 10000;

                        /**
                         * Method accumulates the total interest paid
                         */
                        loadTablePrice(loanAmont, monthlyPayment, interest, amortization, paymentMonth);

                        /**
                         * Method assigns content to the class AmortizationSchedule
                         */
                        loadTablePrice1(tmpLoan, monthlyPayment, tmpint, tmpamort, paymentMonth, oldLoanAmount);

                        /**
                         * Data Table
                         */
                        this.getListAmortization().add(amortizationSchedule);
                }

        }
        
        /**
         * Calculate Number of Payments for Periodic Payment & Present Value
         * @param annual
         * @param interestRate
         * @param loanAmont
         * @param monthlyPayment
         * @return
         */
        public int calculateLoanTerms(int annual, double interestRate, double loanAmont, double monthlyPayment)
		{
			// Periods n = -ln(1 - A·i/P) / ln(1 + i), where A is loanAmont, P is monthlyPayment
			// and i = interestRate / annual, rounded to the nearest whole number. Example: A 1000,
			// P 88.85, interestRate 0.12 and annual 12 give 12. When A·i equals P the cast yields
			// Integer.MAX_VALUE, and when it exceeds P the cast yields 0.
			return (int) Math.rint(-Math.log(1 - (double)((loanAmont / monthlyPayment) * (interestRate / annual))) / Math.log(1 + (interestRate / annual)));
		}
        
        /**
         * Rate of Interest for Periodic Payment 
         * @param annual
         * @param loanAmont
         * @param monthlyPayment
         * @return
         * @throws InterestRateException 
         */
        public double calculateLoanInterestRate(int annual, double loanAmont, double monthlyPayment) throws InterestRateException {
                InterestRate tmpInterest = new InterestRate();
                
                 double nOre = (double) annual;
                double tmpRate = tmpInterest.rate(nOre, -monthlyPayment, loanAmont, 0, 0);
                // Turns a periodic fraction into a yearly percentage: 0.01 gives 12.0.
                tmpRate = (tmpRate * 12) * 100;
                
                return tmpRate;
        }
        
        /**
         * Present Value for Periodic Payment
         * @param monthlyPayment
         * @param interestRate
         * @param annual
         * @return
         * @throws InterestRateException 
         */
        public double calculateLoanAmount(double monthlyPayment, double interestRate, int annual) throws InterestRateException {
               
                 double nOre = (double) annual;
                // interestRate is passed on unchanged as the per-period rate, with no division by
                // 12 as in calculate.
                double tmpRate = InterestRate.pv(interestRate, nOre, -monthlyPayment, 0, 0);

                return tmpRate;
        }

        /**
         * This method returns the increment date of payment from one month
         *
         * @param parcel
         * @param month
         * @param year
         * @return
         */
        private String incrementDatePayment(int parcel, int month, String year) {
                String datePaymente = "";

                // Without a year the label is empty rather than an exception.
                if (year != null && !year.equals("")) {
                        // The month wraps and carries into the year: month 10 with parcel 3 gives
                        // index 1, Feb, of the next year.
                        int tmpMonth = (parcel + month) % 12;
                        int incrementYear = ((parcel + month) / 12) + Integer.parseInt(year);
                        datePaymente = listMonth.getShortMonths()[tmpMonth] + " " + String.valueOf(incrementYear);
                }

                return datePaymente;
        }

        /**
         * This method is responsible for totalizing interest.
         *
         * @param currencyInterest
         * @param interestAcumulate
         * @return
         */
        private double calculateTotalInterestPaid(double currencyInterest, double interestAcumulate) {
                currencyInterest += interestAcumulate;
                return currencyInterest;
        }

        /**
         * This method is responsible for calculating the balance.
         *
         * @param loanAmont
         * @param amortization
         * @return
         */
        private double updateValueLoanAmont(double loanAmont, double amortization) {
                double tmpInterestMonthly = 0;
                // The compound assignment changes only the local copy; the caller gets the new
                // balance from the return value.
                tmpInterestMonthly = loanAmont -= amortization;
                return tmpInterestMonthly;
        }

        /**
         * The value returned here is the product of the parcels and the value
         * paid in the month
         *
         * @param loanTerms
         * @param monthlyPayment
         * @return
         */
        private double calculateTotalMonthlyPayment(int loanTerms, double monthlyPayment) {
                return loanTerms * monthlyPayment;
        }

        /**
         * This method calculates the amortization that is the result of
         * subtracting the fee of monthly interest.
         *
         * @param monthlyPayment
         * @param interest
         * @return
         */
        private double calculateAmortizationMonthly(double monthlyPayment, double interest) {
                double tmpInterestMonthly = 0;
                tmpInterestMonthly = monthlyPayment - interest;
                return tmpInterestMonthly;
        }

        /**
         * Round the value with BigDecimal, down if FlagUp is 0, otherwise up
         *
         * @param d
         * @param Decimal
         * @param FlagUp
         * @return
         */
        public static double round(double d, int Decimal, int FlagUp) {
                // Double.toString gives the shortest decimal form, so 0.1 is rounded as 0.1 and
                // not as its binary expansion. ROUND_UP moves away from zero: round(88.841, 2, 1)
                // is 88.85 and round(-88.841, 2, 1) is -88.85.
                BigDecimal bd = new BigDecimal(Double.toString(d));
                if (FlagUp == 0) {
                        bd = bd.setScale(Decimal, BigDecimal.ROUND_DOWN);
                } else {
                        bd = bd.setScale(Decimal, BigDecimal.ROUND_UP);
                }

                return bd.doubleValue();
        }

        /**
         * Calculate interest per month
         *
         * @param loanAmont
         * @param interestRate
         * @return
         */
        private double calculateInterestMonthly(double loanAmont, double interestRate) {
                double tmpInterestMonthly = 0;
                tmpInterestMonthly = loanAmont * interestRate;
                return tmpInterestMonthly;
        }

        /**
         * Calculate the monthly installment
         *
         * @param loanAmont
         * @param interestRate
         * @return
         */
        private double calculatePaymentMonthly(double loanAmont, double interestRate, int loanTerms) {
                // Annuity payment A·i / (1 - (1 + i)^-n): A 1000, i 0.01 and n 12 give about
                // 88.85. A zero rate gives 0/0, so the payment is NaN and every later row follows.
                double payment = calculateInterestMonthly(loanAmont, interestRate) / (1.0 - Math.pow(1.0 + interestRate, -loanTerms));
                return payment;
        }

        /**
         * This return the annual interest rate to monthly
         *
         * @param interestRate
         * @return
         */
        private double calculateInterestAnnualToMonthly(double interestRate) {
                // Plain division, not compounding: 0.12 a year becomes 0.01 a month. The result
                // multiplies the balance directly, so 12% must arrive as 0.12.
                return interestRate / 12;
        }

        /**
         * The following methods are responsible for loading the data in the
         * header table
         *
         * @param loanAmont
         * @param interestRate
         * @param loanTerms
         * @param monthlyPayment
         * @param firstPaymentDate
         */
        private void loadHeaderTablePrice(double loanAmont, double interestRate, int loanTerms, double monthlyPayment, Date firstPaymentDate) {
                setLoanAmont(loanAmont);
                setInterestRate(interestRate);
                setLoanTerms(loanTerms);
                setMonthlyPayment(monthlyPayment);
                // The total uses the payment rounded up to cents: 88.849 becomes 88.85, and 12
                // terms give about 1066.20.
                double tmpMonthlyPayment = round(monthlyPayment, 2, 1);
                setTotalMonthlyPayment(calculateTotalMonthlyPayment(loanTerms, tmpMonthlyPayment));
                setFirstPaymentDate(firstPaymentDate);
        }
        
        /**
         * Add the interest of the month to the total interest paid
         * @param loanAmont
         * @param monthlyPayment
         * @param interest
         */
        private void loadTablePrice(double loanAmont, double monthlyPayment, double interest, double amortization, String paymentDate) {
                // Adds the untruncated interest to the running field, which calculate never
                // resets, so a second call on the same instance adds to the first total.
                setTotalInterestPaid(calculateTotalInterestPaid(getTotalInterestPaid(), interest));
        }

        /**
         * Method assign value for the class AmortizationSchedule
         *
         * @param paymentDate
         * @param monthlyPayment
         * @param interest
         * @param amortization
         * @param loanAmont
         */
        private void loadTablePrice1(double loanAmont, double monthlyPayment, double interest, double amortization, String paymentDate, double oldloan) {
                amortizationSchedule = new AmortizationSchedule();
                amortizationSchedule.setPaymentDate(paymentDate);
                amortizationSchedule.setPayment(monthlyPayment);
                amortizationSchedule.setInterest(interest);
                amortizationSchedule.setPrincipal(amortization);
                // The balance is the untruncated previous balance minus the truncated
                // amortization, so it may differ in the last digits from the balance carried into
                // the next month.
                amortizationSchedule.setBalance(oldloan - amortization);
        }

        /**
         * Format number data output
         *
         * @param numberFormat
         * @return
         */
        public String formatNumber(double numberFormat) {
                String formatNumber = "";
                formatNumber = getFormat().format(numberFormat);

                return formatNumber;
        }

        /**
         * Object format data
         *
         * @return
         */
        private DecimalFormat getFormat() {
                if (format == null) {
                        // Locale.US fixes comma grouping and dot decimals whatever the user's
                        // locale, so 1234.5 formats as 1,234.50.
                        format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        format.applyPattern("#,##0.00");
                }

                return format;
        }

        public double getLoanAmont() {
                return loanAmont;
        }

        public void setLoanAmont(double loanAmont) {
                this.loanAmont = loanAmont;
        }

        public double getInterestRate() {
                return interestRate;
        }

        public void setInterestRate(double interestRate) {
                this.interestRate = interestRate;
        }

        public int getLoanTerms() {
                return loanTerms;
        }

        public void setLoanTerms(int loanTerms) {
                this.loanTerms = loanTerms;
        }

        public double getMonthlyPayment() {
                return monthlyPayment;
        }

        public void setMonthlyPayment(double monthlyPayment) {
                this.monthlyPayment = monthlyPayment;
        }

        public List<AmortizationSchedule> getListAmortization() {
                // Created on first use. calculate only appends, so rows from earlier calls on this
                // instance stay in the list.
                if (listAmortization == null) {
                        listAmortization = new ArrayList<AmortizationSchedule>();
                }
                return listAmortization;
        }

        public void setListAmortization(List<AmortizationSchedule> listAmortization) {
                this.listAmortization = listAmortization;
        }

        public AmortizationSchedule getAmortizationSchedule() {
                return amortizationSchedule;
        }

        public double getTotalMonthlyPayment() {
                return totalMonthlyPayment;
        }

        public void setTotalMonthlyPayment(double totalMonthlyPayment) {
                this.totalMonthlyPayment = totalMonthlyPayment;
        }

        public double getTotalInterestPaid() {
                return totalInterestPaid;
        }

        public void setTotalInterestPaid(double totalInterestPaid) {
                this.totalInterestPaid = totalInterestPaid;
        }

        public Date getFirstPaymentDate() {
                return firstPaymentDate;
        }

        public void setFirstPaymentDate(Date firstPaymentDate) {
                this.firstPaymentDate = firstPaymentDate;
        }

        public double getAdditional() {
                return additional;
        }

        public void setAdictional(double adictional) {
                this.additional = adictional;
        }

}
