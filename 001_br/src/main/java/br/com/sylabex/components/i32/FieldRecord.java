/*
 * Holds one field entry, read either from a binary heap or from an XML node. The binary reader
 * picks one of four fixed layouts by record id, loads that many bytes from the heap at the given
 * offset, and returns the offset just past the record, so repeated calls walk consecutive records.
 * The layouts differ in whether a font id is present, whether the data id takes 2 or 4 bytes, and
 * whether an element-id offset follows.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;

import java.nio.ByteBuffer;

import org.w3c.dom.Node;

public class FieldRecord {

	public short fieldPosition;
	public short fieldFontID;
	/**
	 * An int so that the 4-byte data id of the fourth layout fits; the 2-byte layouts sign-extend
	 * the short they read.
	 */
	public int fieldDataID;
	public int fieldDescOffset;
	public int fieldElementIDOffset; // only record types 3 and 4
	public String fieldDescription;
	
	static final class FieldRecord1 {
		/**
		 * 2-byte position, 2-byte data id and 4-byte description offset: 8 bytes.
		 */
		public static int size() { return 8; }
		
		private static void load(FieldRecord me, ByteBuffer source) {
			me.fieldPosition = source.getShort();
			me.fieldDataID   = source.getShort();
			me.fieldDescOffset  = source.getInt();
		}
	}
	
	static final class FieldRecord2 {
		/**
		 * Adds a 2-byte font id before the data id: 10 bytes.
		 */
		public static int size() { return 10; }
		
		private static void load(FieldRecord me, ByteBuffer source) {
			me.fieldPosition = source.getShort(); 
			me.fieldFontID   = source.getShort();
			me.fieldDataID   = source.getShort();
			me.fieldDescOffset  = source.getInt();
		}
	}
	
	static final class FieldRecord3 {
		/**
		 * The second layout followed by a 4-byte element-id offset: 14 bytes.
		 */
		public static int size() { return 14; }
		
		private static void load(FieldRecord me, ByteBuffer source) {
			me.fieldPosition = source.getShort();
			me.fieldFontID   = source.getShort();
			me.fieldDataID   = source.getShort();
			me.fieldDescOffset  = source.getInt();
			me.fieldElementIDOffset  = source.getInt();
		}
	}
	
	static final class FieldRecord4 {
		/**
		 * Widens the data id to 4 bytes: 2 + 2 + 4 + 4 + 4 = 16.
		 */
		public static int size() { return 16; }
		
		private static void load(FieldRecord me, ByteBuffer source) {
			me.fieldPosition = source.getShort(); 
			me.fieldFontID   = source.getShort(); 
			me.fieldDataID   = source.getInt(); 
			me.fieldDescOffset  = source.getInt();
			me.fieldElementIDOffset  = source.getInt();
		}
	}
	
	int read(LoadContext source, int id, int offset) {
		// Any other id reads nothing and returns the offset unchanged, so the fields keep their
		// previous values.
		switch (id) {
			case 13:
				FieldRecord1.load(this, source.readHeap(offset, FieldRecord1.size()));
				offset += FieldRecord1.size();
				break;
			case 14:
				FieldRecord2.load(this, source.readHeap(offset, FieldRecord2.size()));
				offset += FieldRecord2.size();
				break;
			case 19: 
				FieldRecord3.load(this, source.readHeap(offset, FieldRecord3.size()));
				offset += FieldRecord3.size();
				break;
			case 29:
				FieldRecord4.load(this, source.readHeap(offset, FieldRecord4.size()));
				offset += FieldRecord4.size();
				break;
		}
		return offset;
	}
	
	public void read (Node fieldNode) {
		this.fieldPosition = (short)XmlUtil.getAttribute(fieldNode, "position", (short)0);
		this.fieldFontID   = (short)XmlUtil.getAttribute(fieldNode, "font", (short)0);
		// The id is cast to short. XML reading sets the description text instead of an offset, and
		// never sets fieldElementIDOffset.
		this.fieldDataID   = (short)XmlUtil.getAttribute(fieldNode, "id", (short)0);
		this.fieldDescription  = XmlUtil.getAttribute(fieldNode, "description");
	}
	
}
