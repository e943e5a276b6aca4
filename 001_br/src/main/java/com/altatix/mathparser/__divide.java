/*
 * Divides the first parameter by the second as doubles, after passing both through
 * _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString.
 */
package com.altatix.mathparser;

class __divide extends TwoParamFunc {

    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        // Unless both values are Numbers, the result is 0.0 rather than an error. A zero divisor
        // follows double arithmetic and yields Infinity or NaN.
        if ((params[0].getValue() instanceof Number) && (params[1].getValue() instanceof Number)) {
            return (new Double(Double.parseDouble(params[0].getValue().toString()) / Double.parseDouble(params[1].getValue().toString())));
        } else {
            return (new Double(0.0));
        }
    }
}
