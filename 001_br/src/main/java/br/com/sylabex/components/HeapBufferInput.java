/*
 * Reads little-endian values in sequence from a byte array, which is either given directly or
 * drained from a stream in 4096-byte chunks. All getters advance one shared position. Strings are
 * zero-terminated. getStringFromHeap reads a string at heapOffset plus a relative offset, then
 * restores the position so sequential reading resumes where it stopped. heapOffset is 0 until
 * setHeapOffset is called.
 */
package br.com.sylabex.components;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HeapBufferInput {
	private byte [] buffer;
	private ByteBuffer bbin;
	private int heapOffset;
	public HeapBufferInput(byte [] in) {
		this.buffer = in;
		bbin = ByteBuffer.wrap(this.buffer);
		bbin.order(ByteOrder.LITTLE_ENDIAN);
	}
	
	public HeapBufferInput(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte [] chunk = new byte[4096];
		int n;
		while ((n = in.read(chunk)) != -1)
			out.write(chunk, 0, n);
		this.buffer = out.toByteArray();
		bbin = ByteBuffer.wrap(this.buffer);
		bbin.order(ByteOrder.LITTLE_ENDIAN);
	}

	public int remaining() {
		return bbin.remaining();
	}

	public void setHeapOffset(int offset) {
		this.heapOffset = offset;
	}	

	public byte [] get(int count) {
		byte bb[] = new byte [count];
		bbin.get(bb);
		return bb;
	}
	
	public byte getByte() {
		return bbin.get();
	}
	
	public int getUnsignedByte() {
		int resp = bbin.get();
		// Maps the signed byte into 0..255; for example -1 becomes 255.
		if (resp < 0)
			resp = 256 + resp; 
		return resp;		
	}
	
	public short getShort() {
		return bbin.getShort();
	}

	public int getInt() {
		return bbin.getInt();		
	}
	
	public Color getColor() {
		int r = getUnsignedByte();
		int g = getUnsignedByte();
		int b = getUnsignedByte();
		int c = getUnsignedByte();
		// When the first byte is 24, red and green become 255 minus the second and third bytes and
		// blue takes the fourth. Otherwise the first three bytes are RGB and the fourth is
		// dropped. Alpha is always 255.
		if (r == 24) {
			r = 255 - g;
			g = 255 - b;
			b = c;
		}
		return new Color(r, g, b, 255);
	}
	
	public long getLong() {
		long ss = bbin.getLong();
		return ss;
	}
	
	public double getDouble() {
		return bbin.getDouble();
	}
	
	public String getCString() {
		// A first pass counts bytes up to the 0 or the buffer end, then the position is rewound
		// and those bytes are read. For "ab\0" len is 2, and the position ends after the 0.
		int current = bbin.position();
		int len = 0;
		while (bbin.hasRemaining() && getByte() != 0)
			len ++;
		bbin.position(current);
		String result = new String(get(len));
		bbin.position(bbin.position() + 1); // advance terminating 0
		return result;
	}

	public String getStringFromHeap(int offset) {
		int last_pos = bbin.position();
		bbin.position(heapOffset+offset);
		String str = getCString();
		bbin.position(last_pos);
		return str;
	}
}
