package br.com.sylabex.javaformsapplication.zipform.transaction;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ClsTransactionInfo {
	
	// Reads the header of a little-endian data stream:
	// form version (short after 0x03), locked flag (int after 0x0B, -1 is true)
	// and the transaction password (length-prefixed string after 0x1E).

	private short _formVersion;
	private boolean _transLocked;
	private String _transPassword;
	private ByteBuffer _byteBuffer;
	

	public short getFormVersion() {
		return _formVersion;
	}

	public void setFormVersion(short version) {
		this._formVersion = version;
	}

	public boolean getTransLocked() {
		return _transLocked;
	}

	public void setTransLocked(boolean locked) {
		this._transLocked = locked;
	}

	public String getTransPassword() {
		return _transPassword;
	}

	public void setTransPassword(String password) {
		this._transPassword = password;
	}

	/**
	 * Reads a little-endian 2-byte value just past the 0x03 delimiter and the 3 skipped bytes.
	 */
	private short getInteger() {

		// always after 03
		// skip to next 03 (always valid)
		this.moveToNextDelimiter((byte) 0x03);

		return _byteBuffer.getShort();
	}

	private boolean getBool() {

		// always after 0B
		// skip to next 0B (always valid)
		this.moveToNextDelimiter((byte) 0x0B);

		// 0 is false, -1 is always true
		int val = _byteBuffer.getInt();

		// Only -1 counts as true; 1 or any other nonzero value reads as false.
		return (val == -1);

	}

	private String getString() {
		int len = _byteBuffer.getInt();

		// len comes with a trailing char (0x00) so ...
		if (len > 0) {
			// The stored length counts a trailing 0x00, so len 6 reads 5 bytes and leaves the
			// terminator unread. Bytes are decoded with the platform default charset.
			if (len - 1 > _byteBuffer.remaining())
				throw new BufferUnderflowException();

			byte[] bb = new byte[len - 1];
			_byteBuffer.get(bb);

			return new String(bb);
		}

		return "";
	}

	public void parseByte(byte[] dataStream) {

		_byteBuffer = ByteBuffer.wrap(dataStream);
		_byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// Each search starts where the previous read ended, so the fields must appear in this
		// order.
		_formVersion = getInteger();

		_transLocked = getBool();

		// move to 0x1E
		this.moveToNextDelimiter((byte) 0x1E);

		_transPassword = getString();

	}

	private void moveToNextDelimiter(byte delimiter) {
		// always start after the delimiter
		// so we just move to new delimiter
		// and subsequent current position
		while (_byteBuffer.position() < _byteBuffer.capacity()) {
			if (_byteBuffer.get() == delimiter)
				break;
		}

		// advance position by 3
		_byteBuffer.position(_byteBuffer.position() + 3);

	}

}
