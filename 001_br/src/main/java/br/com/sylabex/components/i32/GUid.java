/*
 * Reads a field-id table record (record ids 22, 32 and 33) and registers it with the context's
 * fuid manager. The versioned loaders fill the header fields, and read then pulls the table and
 * any dependency strings from the heap. GUid has no XML form, draws nothing and never intersects a
 * rectangle.
 */
package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;

import org.w3c.dom.Node;

public class GUid extends RainierObject {

	/**
	 * Base passed to bindFuidTable along with this object.
	 */
	short fuidBase;
	int fuidOffset;

	String luid = "";
	short luidDependCount;
	int luidDependOffset;

	short fuidCount;
	FuidRecord[] fuidArray;

	static final class GUid1 {
		public static short size() {
			return 8;
		}

		private static void load(GUid me, LoadContext context) {
			me.fuidBase = context.getShort();
			me.fuidCount = context.getShort();
			me.fuidOffset = context.getInt();
			me.luidDependCount = 0;
			me.luidDependOffset = 0;
		}
	}

	static final class GUid2 {
		public static short size() {
			return 48;
		}

		private static void load(GUid me, LoadContext context) {
			me.fuidBase = context.getShort();
			me.fuidCount = context.getShort();
			me.fuidOffset = context.getInt();
			// The 40 bytes are decoded with the platform default charset, so padding bytes stay in
			// the string.
			me.luid = new String(context.readObject(40).array());
			me.luidDependCount = 0;
			me.luidDependOffset = 0;
		}
	}

	static final class GUid3 {
		public static short size() {
			return 54;
		}

		private static void load(GUid me, LoadContext context) {
			me.fuidBase = context.getShort();
			me.fuidCount = context.getShort();
			me.fuidOffset = context.getInt();
			me.luid = new String(context.readObject(40).array());
			me.luidDependCount = context.getShort();
			me.luidDependOffset = context.getInt();
		}
	}

	class FuidRecord {
		short fieldFuid;
		int fieldOffset;
	}

	@Override
	public short read(LoadContext context, short id) {
		switch (id) {
		case 22:
			GUid1.load(this, context);
			break;
		case 32:
			GUid2.load(this, context);
			break;
		case 33:
			GUid3.load(this, context);
			break;
		default:
			// An unknown id reads no header but still runs the steps below, with fields left as
			// they were.
			break;
		}
		context.GetFuidman().SetLuidstring(luid);
		if (fuidCount > 0) {
			fuidArray = new FuidRecord[fuidCount];
			// Each table entry is 6 bytes on the heap: a short field id followed by an int offset.
			ByteBuffer fuidBuffer = context.readHeap(fuidOffset, 6 * fuidCount);
			fuidBuffer.rewind();
			for (int i = 0; i < fuidCount; i++) {
				fuidArray[i] = new FuidRecord();
				fuidArray[i].fieldFuid = fuidBuffer.getShort();
				fuidArray[i].fieldOffset = fuidBuffer.getInt();
			}
		}

		if (luidDependCount > 0) {
			String[] luidDepend = new String[luidDependCount];
			// Dependency names are fixed 40-byte slots read one after another from the same
			// buffer.
			ByteBuffer buff = context.readHeap(luidDependOffset, luidDependCount * 40);
			byte[] dst = new byte[40];
			for (int i = 0; i < luidDependCount; i++) {
				buff.get(dst);
				luidDepend[i] = new String(dst);
			}
			context.GetFuidman().setDependArray(luidDepend);
		}

		// Returns 1 only when the table has entries and the manager accepts the binding; an empty
		// table returns 0.
		if (fuidCount > 0 && context.GetFuidman().bindFuidTable(this, fuidBase)) {
			return 1;
		}
		return 0;
	}

	@Override
	public boolean read(XSource source, Node node) {
		return false;
	}

	@Override
	public void draw(DrawContext context, Rect clipArea) {

	}

	@Override
	short getID() {
		return I32.gUid;
	}

	@Override
	boolean intersect(Rect rect) {
		return false;
	}

	@Override
	int getBottom() {
		return 0;
	}

}
