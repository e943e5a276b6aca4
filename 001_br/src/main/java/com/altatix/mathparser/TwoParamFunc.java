/*
 * Base for functions taking exactly two arguments; call rejects other counts.
 */
package com.altatix.mathparser;

abstract class TwoParamFunc implements IFunction {

    @Override
    public int getNumberOfParams() {
        return (2);
    }
}
