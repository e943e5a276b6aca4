/*
 * Declares an empty class that holds no state and has no methods.
 */
package br.com.sylabex.components.i32;

public class SeaField
{
}
