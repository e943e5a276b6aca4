package com.altatix.mathparser;

/**
 * returns the length of the input string
 *
 */
class __len extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        // Only String values are measured. Numbers and other types give null.
        if (params[0].getValue() instanceof String) {
            return (((String) params[0].getValue()).length());
        } else {
            return (null);
        }
    }
}
