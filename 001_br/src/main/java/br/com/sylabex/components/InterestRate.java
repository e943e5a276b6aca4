package br.com.sylabex.components;

/**
 * 
 * InterestRate
 *
 */
public class InterestRate 
{	
	/**
	 * Values for the type argument. It enters every formula as the factor (1 + rate*type).
	 */
	public static final double POST_NUMERANDO = 0.0;  ///< payments at the end of the period.
	public static final double PRAE_NUMERANDO = 1.0;  ///< payments at the beginning of the period.
	
	/**
	 * Tolerance passed to the Newton solver for both rate and nper.
	 */
	private static final double DELTA_X = 1e-10;
	
	/**
	 * Each instance reuses its own solvers, so getStatus in an error message describes the most
	 * recent solve.
	 */
	private NewtonRoot rootForRate;
	private NewtonRoot rootForNPeriods;
	
	
	/**
	 * Fixes every argument except rate, so the solver looks for the rate at which computeEquation
	 * is zero.
	 */
	private class RateFunction implements FunctionOfX 
	{
		private double nper;
		private double pmt;
		private double pv;
		private double fv;
		private double type;
		
		public RateFunction(double nper, double pmt, double pv, double fv, double type) 
		{
			this.nper = nper;
			this.pmt = pmt;
			this.pv = pv;
			this.fv = fv;
			this.type = type;
		}
		
		public double f(double rate) 
		{
			return computeEquation(rate, nper, pmt, pv, fv, type);
		}
	}
	
	private class NPeriodsFunction implements FunctionOfX 
	{
		private double rate;
		private double pmt;
		private double pv;
		private double fv;
		private double type;
		
		public NPeriodsFunction(double rate, double pmt, double pv, double fv, double type) 
		{
			this.rate = rate;
			this.pmt = pmt;
			this.pv = pv;
			this.fv = fv;
			this.type = type;
		}
		
		public double f(double nper) 
		{
			return computeEquation(rate, nper, pmt, pv, fv, type);
		}
	}
		
	private static double computeH(double rate, double nPeriods)
	{
		return Math.pow(1.0 + rate, nPeriods);
	}
	
	/**
	 * The cash-flow balance, which is zero when the arguments agree. For example, rate 0.1, nper
	 * 2, pmt -100, pv 0 and type 0 give h = 1.21 and -100*2.1 = -210, so fv 210 balances.
	 */
	private static double computeEquation(double rate, double nper, double pmt, double pv, double fv, double type) 
	{
		double h = computeH(rate, nper);
		// At rate 0 this divides 0 by 0 and yields NaN. That is why callers reject rate 0 and the
		// rate search starts at 0.01.
		return  pv*h + pmt*(1.0 + rate*type)*((h - 1)/rate) + fv;
	}
	
	
	/**
	 * Compute the present value given a loan.
	 * 
	 * @param rate the interest rate per period (0..1) 
	 * @param nper the number of payment periods 
	 * @param pmt the payment that is made each period
	 * @param fv the future value
	 * @return the present value
	 * @exception InterestRateException if rate is 0.0 or (1 + rate)^nper is 0.0
	 */
	public static double pv(double rate, double nper, double pmt, double fv, double type) throws InterestRateException 
	{
		double h = computeH(rate, nper);
		// Solves the balance for pv by dividing by h. For example, rate 0.1, nper 2, pmt -100, fv
		// 0 and type 0 give 210/1.21 ≈ 173.55.
		if (h != 0.0 && rate != 0.0)
			return -( pmt*(1.0 + rate*type)*((h - 1.0)/rate) + fv) / h;
		throw new InterestRateException("present value not defined for specified arguments rate, nper");
	}
	
	/**
	 * Compute the future value.
	 * 
	 * @param rate the interest rate per period (0..1) 
	 * @param nper the number of payment periods 
	 * @param pmt the payment that is made each period
	 * @param pv the present value
	 * @param type the time of payment
	 * @return the future value
	 * @exception InterestRateException if rate is 0.0
	 */
	public static double fv(double rate, double nper, double pmt, double pv, double type) throws InterestRateException 
	{
		double h = computeH(rate, nper);
		if (rate == 0.0)
			throw new InterestRateException("future value not defined for rate = 0.0");
		return -( pv*h + pmt*(1 + rate*type)*((h - 1.0)/rate));
	}

	/**
	 * Compute the payment that is made each period.
	 * 
	 * @param rate the interest rate per period (0..1)
	 * @param nper the number of payment periods
	 * @param fv the future value
	 * @param type the time of payment
	 * @return the payment that is made each period
	 * @exception InterestRateException if rate is 0.0 or nper is 0.0
	 */
	public static double pmt(double rate, double nper, double pv, double fv, double type) throws InterestRateException 
	{
		double h = computeH(rate, nper);
		if (rate == 0.0)
			throw new InterestRateException("payment not defined for specified arguments");
		double q = (1.0 + rate*type)*((h - 1.0)/rate);
		// q is zero, for example, when nper is 0, because then h is 1.
		if (q == 0.0)
			throw new InterestRateException("payment not defined for specified arguments");
		// For example, rate 0.1, nper 2, pv 0, fv 210 and type 0 give q = 2.1, so pmt is -100.
		return -( (pv*h + fv) / q);
	}

	public InterestRate() 
	{
		rootForRate = new NewtonRoot();
		rootForNPeriods = new NewtonRoot();
	}

	/**
	 * The Net Present Value (NPV) has to be zero (the discounted cash flows 
	 * are as big as expected cash-out to begin with) 
	 *   NPV == 0 
	 * 0 = cost of investment - (1 to n){cashflow / (1 + rate)^i}* 
	 * cost of investment (present value, pv) = - (1 to n){payment each period / 
	 * (1 + rate)^i}
	 * 
	 * PV*(1 + rate)^nper + PMT*(1 + rate*Due)*(((1 + rate)^nper - 1) / (rate))
	 * + FV = 0 
	 * for Due == 0 it is: 
	 *   PV + PMT*((1+ rate)^nper - 1) / (rate*(1 + rate)^nper) + FV/(1 + rate)^nper = 0 
	 * for Due == 1 it is: 
	 *   PV + PMT*((1+ rate)^nper - 1) / rate = 0 
	 *   
	 * PMT = payment PV = present value FV = future value
	 * 
	 * Is based on iteration, so this can throw an exception even for valid
	 * arguments if no result can be found...
	 * 
	 * @return the interest rate per period
	 * @exception InterestRateException if no solution is found
	 */
	public double rate(double nper, double pmt, double pv, double fv, double type) throws InterestRateException 
	{
		FunctionOfX f = new RateFunction(nper, pmt, pv, fv, type);
		// The Newton search starts at a rate of 1% per period.
		if (rootForRate.solve(f, 0.01, InterestRate.DELTA_X))
			return rootForRate.getX();
		throw new InterestRateException("rate: no solution found for specified arguments, " + rootForRate.getStatus());		
	}

	/**
	 * N = nper = number of periods 
	 * To calculate how many installments are needed to be paid 
	 * 
	 * 0 = present value + (1 to n){payment each period/ (1 + rate)^i}
	 * 
	 * present value (pv) is the initial amount (could be an outflow 
	 * (counted as negative) the same as payment each period installments (and
	 * also the requested rate of return)
	 * 
	 *  @return the period for reaching the NPV = 0
	 */
	public double nper(double rate, double pmt, double pv, double fv, double type) throws InterestRateException 
	{
		FunctionOfX f = new NPeriodsFunction(rate, pmt, pv, fv, type);
		// The search starts at one period, and the result can be fractional.
		if (rootForNPeriods.solve(f, 1.0, InterestRate.DELTA_X))
			return rootForNPeriods.getX();
		throw new InterestRateException("nper: no solution found for specified arguments, " + rootForNPeriods.getStatus());
	}
}
