/*
 * Sine of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * sine 
 *
 */
class __sin extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Math.sin takes the angle in radians.
            return (new Double(Math.sin(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
