/*
 * Holds one public long field, _longTreadID, which starts at zero.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

public class ClsTread {

	public long _longTreadID = 0;
}
