/*
 * Declares a function that maps one double to another.
 */
package br.com.sylabex.components;

public interface FunctionOfX
{
  public double f(double x);
}
