/*
 * Returns a random whole number, as a double, on the same side of zero as the input.
 */
package com.altatix.mathparser;

/** 
 * Description: rnd(number) returns a random whole number between 0 and number
 *
 */
class __rnd extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            double x__ = Double.parseDouble(params[0].getValue().toString());
            if (x__ >= 0) {
                // The bound is floored first: 5.7 becomes 5, and floor(random * 5) yields 0 to 4.
                // The bound itself is never returned.
                return (Math.floor(Math.random() * Math.floor(x__)));
            } else {
                // For a negative bound, ceil(-5.7) is -5, and ceil of a value in (-5, 0] yields -4
                // to 0.
                return (Math.ceil(Math.random() * Math.ceil(x__)));
            }
        } else {
            return (null);
        }
    }
}
