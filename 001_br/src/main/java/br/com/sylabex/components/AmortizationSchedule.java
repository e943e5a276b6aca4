/*
 * Plain holder for one month's figures. Each setter stores its value and each getter returns it
 * unchanged, with no checks or derived values.
 */
package br.com.sylabex.components;

/**
 * One row (one month) of the amortization schedule that TablePriceCalculator builds.
 */
public class AmortizationSchedule {

        /**
         * Payment date kept as text in whatever format the caller writes it.
         */
        private String paymentDate;

        private double payment;

        private double interest;

        /**
         * Interest and principal are stored separately, and nothing here checks that they add up
         * to payment.
         */
        private double principal;

        /**
         * Balance left after this row, exactly as the caller sets it. It is never recomputed from
         * the other fields.
         */
        private double balance;

        public String getPaymentDate() {
                return paymentDate;
        }

        public void setPaymentDate(String paymentDate) {
                this.paymentDate = paymentDate;
        }

        public double getPayment() {
                return payment;
        }

        public void setPayment(double payment) {
                this.payment = payment;
        }

        public double getInterest() {
                return interest;
        }

        public void setInterest(double interest) {
                this.interest = interest;
        }

        public double getPrincipal() {
                return principal;
        }

        public void setPrincipal(double principal) {
                this.principal = principal;
        }

        public double getBalance() {
                return balance;
        }

        public void setBalance(double balance) {
                this.balance = balance;
        }
}
