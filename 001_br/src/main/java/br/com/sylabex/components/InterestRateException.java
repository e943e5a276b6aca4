package br.com.sylabex.components;

/**
 * 
 * InterestRateException is thrown by the interest rate functions when the
 * arguments are not valid or no solution is found.
 *
 */
public class InterestRateException extends Exception {
        
    /**
     * Checked, so callers must handle invalid arguments and searches that find no solution.
     */
    public InterestRateException(String message) {
        super(message);
    }
}
