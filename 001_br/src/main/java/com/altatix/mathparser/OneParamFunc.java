/*
 * Base for functions taking exactly one argument; call rejects other counts.
 */
package com.altatix.mathparser;

abstract class OneParamFunc implements IFunction {

    @Override
    public int getNumberOfParams() {
        return (1);
    }
}
