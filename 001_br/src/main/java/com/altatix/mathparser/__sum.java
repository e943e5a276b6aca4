/*
 * Adds every parameter after the replace step, returning a double.
 */
package com.altatix.mathparser;

class __sum implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        params = _ReplaceDoubleQuotesAndEmptyString.replaceDoubleQutesAndEmptyString(params);
        // Only the first value's type is checked. A later non-numeric value throws
        // NumberFormatException inside the loop.
        if (params[0].getValue() instanceof Number) {
            double total = 0.00;
            // Each value goes through toString and parseDouble, so 1, 2.5 and 3 total 6.5.
            for (int i = 0; i < params.length; i++) {
                total += Double.parseDouble(params[i].getValue().toString());
            }
            return total;
        } else {
            return (null);
        }
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
