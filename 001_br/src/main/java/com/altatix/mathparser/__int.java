/*
 * Floors the first parameter after the replace step, returning a Double, or null for non-numbers.
 */
package com.altatix.mathparser;

/**
 * Greatest whole number less than or equal to
 *
 */
class __int extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // This is floor, not truncation, so -2.5 gives -3.0 and 2.5 gives 2.0.
            return (new Double(Math.floor(Double.parseDouble(params[0].getValue().toString()))));
        } else {
            return (null);
        }
    }
}
