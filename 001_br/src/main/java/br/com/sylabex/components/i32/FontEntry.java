/*
 * Pairs a font id with an index in package-private fields.
 */
package br.com.sylabex.components.i32;

public class FontEntry {

	short fontId;
	short index;
}
