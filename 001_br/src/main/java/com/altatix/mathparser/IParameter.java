package com.altatix.mathparser;

/** A node of the parse tree, as handed to a function. */
interface IParameter {

    Object getValue();
}
