/*
 * Declares loading from a LoadContext and reporting a short id.
 */
package br.com.sylabex.components.i32;

public interface IPersist {
	short load(LoadContext loadContext);
	short getID();
}
