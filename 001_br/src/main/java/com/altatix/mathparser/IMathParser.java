package com.altatix.mathparser;

/**
 * Evaluates one expression at a time over a table of named variables.
 * Values are Objects: Double for numbers, String for texts, _Null for "no value".
 */
public interface IMathParser {

    void setExpression(String expression);

    void setOptimizationOn(boolean optimizationOn);

    /** Parses (if needed) and evaluates the expression; throws on a bad expression or unknown name. */
    Object getValue() throws Exception;

    /** Creates the variable or gives it a new value; a null value is held as _Null. */
    void createVar(String name, Object value);

    /** Value of a created variable (never null for one), or null for an unknown name. */
    Object getVariable(String name);
}
