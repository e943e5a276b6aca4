package com.altatix.mathparser;

/**
 * A function of the parser, found by name as the class __name of this package.
 * It gets the parse-tree nodes of its arguments and evaluates only those it needs.
 */
interface IFunction {

    Object run(IParameter[] params);

    /** Number of parameters, or -1 for any number. */
    int getNumberOfParams();
}
