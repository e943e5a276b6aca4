/*
 * Raises the first parameter to the floor of the second, after the replace step.
 */
package com.altatix.mathparser;

class __intpower extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Only the exponent is floored: 2 and 3.7 give pow(2, 3) = 8.0, while the base keeps
            // its fraction.
            return (new Double(Math.pow(Double.parseDouble(params[0].getValue().toString()), Math.floor(Double.parseDouble(params[1].getValue().toString())))));
        } else {
            return (null);
        }
    }
}
