/*
 * Computes the integer remainder of two floored values after the replace step, returning an
 * Integer.
 */
package com.altatix.mathparser;

/**
 * remainder of x/y (integer values)
 *
 */
class __modulo extends TwoParamFunc {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        if (params[0].getValue() instanceof Number) {
            // Floor comes before the cast, so -2.5 becomes -3 rather than -2.
            int p1 = (int) Math.floor(Double.parseDouble(params[0].getValue().toString()));
            int p2 = (int) Math.floor(Double.parseDouble(params[1].getValue().toString()));

            // Java's % takes the sign of the dividend, so -7 and 3 give -1. A divisor that floors
            // to 0 throws ArithmeticException.
            return (p1 % p2);
        } else {
            return (null);
        }
    }
}
