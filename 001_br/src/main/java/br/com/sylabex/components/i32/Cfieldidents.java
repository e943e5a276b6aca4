/*
 * Identifies a field by an int root ident plus a list of short element idents. The list can be
 * refilled from a ByteBuffer, and two instances can be compared by root alone or by element list.
 */
package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Cfieldidents {
	protected int rootident;
	protected short elementdepth;
	protected ArrayList<Short> elementidents = new ArrayList<Short>();

	// root ident methods
	public void setrootident(int ident) {
		this.rootident = ident;
	}

	public int getrootident() {
		return this.rootident;
	}

	// element index methods
	public short getelementdepth() {
		return this.elementdepth;
	}

	public ArrayList<Short> getelementidents() {
		return this.elementidents;
	}

	public short getelementident(short element) {
		// The index must be below elementdepth, but that is checked only when assertions are
		// enabled; the list must also already hold that index, or get throws.
		assert (element < this.elementdepth);
		return this.elementidents.get(element).shortValue();
	}

	public void setelementident(short element, short ident) {
		assert (element < this.elementdepth);
		this.elementidents.set(element, ident);

	}

	// compare functions
	public boolean rootcompare(Cfieldidents idents) {
		return this.getrootident() == idents.getrootident();
	}

	public boolean elementcompare(Cfieldidents idents) {
		// Element lists match only when both depths are equal and the lists are equal position by
		// position.
		if (this.getelementdepth() == idents.getelementdepth()) {
			return this.getelementidents().equals(idents.getelementidents());
		}
		return false;
	}

	public void setelementdepth(short depth) {
		// This only reserves list capacity for depth entries: the list size stays the same and no
		// entries are added.
		this.elementidents.ensureCapacity(depth);
	}
	public void setelementidents(ByteBuffer buffer)
	{
		// The old idents are replaced rather than appended to; each pass reads two bytes in the
		// buffer's byte order, so an odd leftover byte makes getShort throw
		// BufferUnderflowException.
		elementidents.clear();
		while (buffer.remaining()>0)
			this.elementidents.add(buffer.getShort());
	}
}
