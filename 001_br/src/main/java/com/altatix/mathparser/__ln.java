/*
 * Natural logarithm of the first parameter after the replace step, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * Natural Logarithm
 *
 */
class __ln extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Math.log gives -Infinity for 0 and NaN for negative input, with no exception.
            return (new Double(Math.log(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
