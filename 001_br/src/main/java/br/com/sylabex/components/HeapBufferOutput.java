/*
 * Writes little-endian records to the caller's stream and collects strings in a separate heap
 * stream. heapWriteString appends a zero-terminated string to the heap and writes its
 * heap-relative offset into the record as an int. writeHeap, called after all records, pads the
 * main output with zeros up to heapOffset and then appends the heap. This matches HeapBufferInput,
 * which reads strings at heapOffset plus the stored offset.
 */
package br.com.sylabex.components;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HeapBufferOutput {
	private byte [] buffer;
	private ByteBuffer bbout;
	private ByteArrayOutputStream output;
	private int heapOffset;
	private ByteArrayOutputStream heapOutput;
	
	public HeapBufferOutput (ByteArrayOutputStream out) {
		// Scratch buffer for multi-byte values. Each put rewinds it first, so only its first 2, 4
		// or 8 bytes are ever copied out.
		buffer = new byte[64];
		bbout = ByteBuffer.wrap(buffer);
		output = out;
		bbout.order(ByteOrder.LITTLE_ENDIAN);
		heapOutput = new ByteArrayOutputStream();
	}

	public void setHeapOffset(int offset) {
		this.heapOffset = offset;
	}

	public void putByte(byte value) throws IOException {
		output.write(value);
	}

	public void putColor(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
		
		output.write(r);
		output.write(g);
		output.write(b);
		// Each colour takes four bytes: red, green, blue, then a zero byte.
		output.write(0);
	}

	public void putUnsignedByte(int value) throws IOException {
		output.write(value);
	}
	
	public void putShort(short value) throws IOException {
		bbout.rewind();
		bbout.putShort(value);
		output.write(buffer, 0, 2);
	}

	public void putInt(int value) throws IOException {
		bbout.rewind();
		bbout.putInt(value);
		output.write(buffer, 0, 4);		
	}
	
	public void putCString(String value) throws IOException {
		for (int i = 0; i < value.length(); ++i) {
			char ch = value.charAt(i);
			output.write(ch);
		}
		output.write(0); // null terminated string		
	}
	
	/**
	 * write the string into the heap and the offset into the main record
	 * 
	 * @param caption
	 * @throws IOException 
	 */
	public void heapWriteString(String caption) throws IOException {
		// The heap size before writing is the new string's offset; for example, after "ab" and its
		// 0 the next string gets offset 3.
		int actual = heapOutput.size();
		heapOutput.write(caption.getBytes("ISO-8859-1"));
		heapOutput.write(0);		
		putInt(actual);
	}

	public void putDouble(double value) throws IOException {
		bbout.rewind();
		bbout.putDouble(value);
		output.write(buffer, 0, 8);
	}
	
	public void putLong(long value) throws IOException {
		bbout.rewind();
		bbout.putLong(value);
		output.write(buffer, 0, 8);
	}

	/**
	 * write the complete heap
	 */
	public void writeHeap() throws IOException {
		// If the records already reach or pass heapOffset, no padding is written and the heap
		// follows directly.
		int bytesMissing = heapOffset - output.size();
		if (bytesMissing > 0) {
			byte [] bMyssing = new byte [bytesMissing];
			output.write(bMyssing);
		}
	
		output.write(heapOutput.toByteArray());		
	}
}
