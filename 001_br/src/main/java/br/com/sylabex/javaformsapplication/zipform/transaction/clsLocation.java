/*
 * Declares an empty class with only a no-argument constructor and no state.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class clsLocation {
	public clsLocation(){};
}
