/*
 * Reads three shorts in order (file id, version, flags) from a ByteBuffer, advancing it 6 bytes in
 * the buffer's own byte order.
 */
package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;

public class FileHeader {

	public short fileId;
	public short version;
	public short fileFlags;

	public FileHeader(short fileId, short version, short fileFlags) {
		super();
		this.fileId = fileId;
		this.version = version;
		this.fileFlags = fileFlags;
	}

	public FileHeader() {
		super();
	}
	
	public void read(ByteBuffer buff){
		this.fileId = buff.getShort();
		this.version = buff.getShort();
		this.fileFlags = buff.getShort();
	}
}
