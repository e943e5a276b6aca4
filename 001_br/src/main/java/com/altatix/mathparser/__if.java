/*
 * Picks between two branches by a numeric condition.
 */
package com.altatix.mathparser;

class __if implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        // A non-numeric condition gives null, and neither branch is read.
        if (params[0].getValue() instanceof Number) {
            double d1 = Double.parseDouble(params[0].getValue().toString());
            // Any nonzero value, including negatives and fractions such as -0.5, selects
            // params[1].
            if (d1 != 0) {
                return (params[1].getValue());
            } else {
                return (params[2].getValue());
            }
        } else {
            return (null);
        }
    }

    @Override
    public int getNumberOfParams() {
        // The fixed count of 3 matches the reads of params[0], params[1] and params[2].
        return (3);
    }
}
