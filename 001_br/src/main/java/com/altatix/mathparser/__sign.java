/*
 * Returns the sign of a number, or null for non-numbers.
 */
package com.altatix.mathparser;

/** 
 * Description: [-1 | 0 | 1] = sign(number) 
 *
 */
class __sign extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            double x__ = Double.parseDouble(params[0].getValue().toString());
            if (x__ < 0) {
                // A negative value returns the Integer -1, while the other cases return the
                // Doubles 1.0 and 0.0.
                return (-1);
            } else if (x__ > 0) {
                return (1.0);
            } else {
                // NaN and -0.0 fail both tests and land here as 0.0.
                return (0.0);
            }
        } else {
            return (null);
        }
    }
}
