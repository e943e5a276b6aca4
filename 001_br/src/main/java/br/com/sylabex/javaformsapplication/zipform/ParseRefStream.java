/*
 * Declares the ParseRefStream class, which has no members at all.
 */
package br.com.sylabex.javaformsapplication.zipform;

public class ParseRefStream {
}
