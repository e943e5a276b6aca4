/*
 * Tangent of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * Trig Tangent
 *
 */
class __tan extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Math.tan takes radians. Near odd multiples of pi/2 the result is very large rather
            // than infinite.
            return (new Double(Math.tan(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
