/*
 * Square root of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * square root
 *
 */
class __sqrt extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Math.sqrt returns NaN for negative input rather than throwing.
            return (new Double(Math.sqrt(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
