/*
 * Returns the larger of two values as a boxed double after the replace step, or null when the
 * first is not a Number.
 */
package com.altatix.mathparser;

class __max extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            double x__ = Double.parseDouble(params[0].getValue().toString());
            double y__ = Double.parseDouble(params[1].getValue().toString());
            // On a tie, or when either value is NaN, the comparison is false and the second value
            // is returned.
            if (x__ > y__) {
                return (x__);
            } else {
                return (y__);
            }
        } else {
            return (null);
        }
    }
}
