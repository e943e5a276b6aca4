/*
 * Extracts a substring by a 1-based start and an optional length.
 */
package com.altatix.mathparser;

/**
 * mid('abcdef', 2) = 'bcdef';
 * mid('abcdef', 2, 3) = 'bcd';
 *
 */
class __mid implements IFunction {

    @Override
    public Object run(IParameter[] params) {
        String s = (String) params[0].getValue();
        // An empty string returns before the numeric parameters are read, so they may be anything
        // in that case.
        if (s.length() == 0) {
            return (s);
        }
        // The 1-based start becomes 0-based: 2 becomes index 1. A start past the end makes
        // substring throw.
        int start = (((Number) params[1].getValue()).intValue() - 1);
        if (params.length > 2) {
            int end = start + (((Number) params[2].getValue()).intValue());
            // The end is clamped to the string length. With "abcdef", 2 and 10, end 11 becomes 6,
            // giving "bcdef".
            if (s.length() < end) {
                end = s.length();
            }
            return (s.substring(start, end));
        } else {
            return (s.substring(start));
        }
    }

    @Override
    public int getNumberOfParams() {
        return (-1);
    }
}
