/*
 * Computes e raised to the first parameter after the replace step, giving null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * Description: Exponential function (e**number) 
 *
 */
class __exp extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // The value goes through toString and parseDouble, so any Number subtype is accepted.
            // Large inputs overflow to Infinity.
            return (new Double(Math.exp(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
