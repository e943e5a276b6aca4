/*
 * Lowercases a String, returning null for any other type.
 */
package com.altatix.mathparser;

/**
 * return lowercase string
 *
 * 
 */
class __lowercase extends OneParamFunc {

    @Override
    public Object run(IParameter[] params) {
        if (params[0].getValue() instanceof String) {
            // toLowerCase() with no argument uses the default locale's rules.
            return (((String) params[0].getValue()).toLowerCase());
        } else {
            return (null);
        }
    }
}
