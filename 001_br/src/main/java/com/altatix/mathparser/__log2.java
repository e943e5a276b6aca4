/*
 * Base-2 logarithm of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * Logarithm base 2
 *
 */
class __log2 extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // It uses change of base, ln(x)/ln(2), so 8 gives about 3. Zero gives -Infinity and
            // negatives give NaN.
            return (new Double(Math.log(Double.parseDouble(params[0].getValue().toString()))
                    / Math.log(2)));
        } else {
            return (null);
        }
    }
}
