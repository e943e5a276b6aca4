/*
 * Checks the loan calculator's amortization schedule and the interest functions that solve for
 * term, rate and payment.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class LoanMathTest {

	@Test
	void amortizationScheduleOfThirtyYearLoan() {
		TablePriceCalculator calculator = new TablePriceCalculator();
		calculator.calculate(200000, 5.0, 0.05, 360, 0, 0, "2024", 0);

		// 200,000 at 5% a year over 360 months. The first month's interest is 200,000 × 0.05 / 12
		// = 833.33, and the rest of the payment repays principal.
		assertEquals(1073.64, calculator.getMonthlyPayment(), 0.005);
		List<AmortizationSchedule> rows = calculator.getListAmortization();
		assertEquals(360, rows.size());
		assertEquals("Jan 2024", rows.get(0).getPaymentDate());
		assertEquals(833.33, rows.get(0).getInterest(), 0.005);
		assertEquals(1073.64 - 833.33, rows.get(0).getPrincipal(), 0.01);
		assertEquals(0, rows.get(359).getBalance(), 0.01);
		// Total interest is the 360 payments less the principal, about 386,511.57 − 200,000.
		assertEquals(186511.57, calculator.getTotalInterestPaid(), 1.0);
	}

	@Test
	void solvesTermsRateAndAmountBackFromThePayment() throws InterestRateException {
		TablePriceCalculator calculator = new TablePriceCalculator();
		assertEquals(360, calculator.calculateLoanTerms(12, 0.05, 200000, 1073.64));
		assertEquals(5.0, calculator.calculateLoanInterestRate(360, 200000, 1073.64), 0.001);
		// pmt returns the payment as a negative cash flow against a positive loan, and nper with
		// that payment gives back 360.
		assertEquals(-1073.643, InterestRate.pmt(0.05 / 12, 360, 200000, 0, InterestRate.POST_NUMERANDO), 0.001);
		assertEquals(360.0, new InterestRate().nper(0.05 / 12, -1073.643, 200000, 0, 0), 0.01);
	}

	@Test
	void zeroRateIsRefused() {
		// A zero rate is refused with an exception.
		assertThrows(InterestRateException.class, () -> InterestRate.pmt(0, 360, 200000, 0, 0));
	}
}
