/*
 * Hyperbolic sine of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * hyperbolic sine
 *
 */
class __sinh extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            double d = Double.parseDouble(params[0].getValue().toString());
            // Computed as (e^d - e^-d)/2, so 0 gives 0.0, and large magnitudes overflow to plus or
            // minus Infinity.
            return ((Math.exp(d) - Math.exp(-d)) * 0.5);
        } else {
            return (null);
        }
    }
}
