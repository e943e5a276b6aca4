/*
 * Logical not on numbers: 1 for zero, else 0.
 */
package com.altatix.mathparser;

class __not extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        if (params[0].getValue() instanceof Number) {
            // Only exact zero counts as false, so 0.5 gives 0.
            return (Double.parseDouble(params[0].getValue().toString()) == 0 ? 1 : 0);
        } else {
            return (null);
        }
    }
}
