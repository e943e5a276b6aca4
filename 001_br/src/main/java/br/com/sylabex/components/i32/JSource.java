/*
 * Reads little-endian values and strings from a byte array, undoing a position-keyed XOR scramble
 * on every byte. Open or OpenEx reads the file header at the current position and sets the
 * scramble key from it. After that, Read, Read(count) and the string readers all descramble
 * through GetScramble, using each byte's own buffer offset as the key. Read(count) hands back one
 * reusable buffer, so its contents are valid only until the next Read(count).
 */
package br.com.sylabex.components.i32;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class JSource
{
 protected byte [] localBuff = new byte[1024];
 protected ByteBuffer localByteByffer;
 protected ByteBuffer _buffer;
 protected short _scrambleKey;
 protected FileHeader _fHeader;
 protected String resourceName = "";

 public String getResourceName() {
  return resourceName;
 }

 private CharsetHandler decoder = new CharsetHandler();

	public byte[] getRawData()
	{	return _buffer.array();
	}
	
	public ByteBuffer getByteBuffer()
	{	return _buffer;
	}

 public JSource(byte [] source)
 {	_buffer= ByteBuffer.wrap(source);
  _buffer.order(ByteOrder.LITTLE_ENDIAN);
  _scrambleKey=0;
  localByteByffer=ByteBuffer.wrap(localBuff);
 }

	/**
	 * A key of zero leaves bytes untouched; otherwise, with key 0x0305, the byte at offset 7 is
	 * XORed with 7 % 5 = 2 and then with 3.
	 */
	private byte GetScramble(byte data,int key)
	{	if(_scrambleKey!=0)
		{	data ^= (key % ((byte)(_scrambleKey & 0xFF)));
			data ^= ((byte)((_scrambleKey >> 8) & 0xFF)); 
		}
		return data;
	}

	private boolean RWScramble(boolean isWriting,ByteBuffer Target,int Count)
	{	if(!_buffer.hasRemaining())
			return false;
		byte[] dst=Target.array();
		try
		{	if(!isWriting)
			{	int key=_buffer.position();
				_buffer.get(dst,0,Count);
				for(int i=0,score=Count;score-->0;i++)
				{	dst[i]=GetScramble(dst[i],key++);
				}
			}
		}
		catch(BufferUnderflowException e)
		{	return false;
		}
		return true;
	}

 public void Open(short ID)
 {
  _fHeader = new FileHeader();
  _fHeader.read(_buffer);

  // Scrambling is on only when the header flags are nonzero, and the file id is then the key.
  _scrambleKey=_fHeader.fileFlags!=0?_fHeader.fileId:0;
 }
	
	
	/**
	 * The backing array only ever grows. A null result means the source was exhausted or held
	 * fewer than count bytes.
	 */
	public ByteBuffer Read(int count)
	{	if(localBuff.length<count)
		{	localBuff=new byte[count];
			localByteByffer=ByteBuffer.wrap(localBuff);
		}
		localByteByffer.position(0);
		localByteByffer.limit(count);
		if(RWScramble(false,localByteByffer,count))
		{	localByteByffer.order(ByteOrder.LITTLE_ENDIAN);
			return (ByteBuffer) localByteByffer.rewind();
		}
		return null;
	}
	
	public byte Read()
	{	int key=_buffer.position();
		byte dst=_buffer.get();
		return GetScramble(dst,key);
	}

	public String ReadCString(int count)
	{	byte[] chars=Read(count).array();
		int len=0;
		while(count-->0)
		{	if(chars[len]==0)
				break;
			len++;
		}
		return new String(chars,0,len);
	}

	public String ReadCString()
	{	byte[] text=readCStringBytes();
		int len=text.length;
		decoder.setWindows();
		return decoder.decodeBytes(text,0,len);
	}	

	public byte[] readCStringBytes()
	{	int len=0;
		int current=_buffer.position();
		// The first pass only counts the bytes up to the zero terminator. The position is then
		// restored and the bytes are read again, so Read(len) descrambles them with their own
		// offsets, and finally the terminator is skipped.
		while(_buffer.hasRemaining() && Read()!=0)
			len++;	
		_buffer.position(current);
		byte[] result=new byte[len];
		System.arraycopy(Read(len).array(),0,result,0,len);
		if(_buffer.hasRemaining())
			_buffer.get();
		return result;
	}
	
	/**
	 * The two-byte length must be taken out of the shared buffer before the next Read(count)
	 * overwrites it.
	 */
	public String ReadShortSizedString()
	{	short count=Read(2).getShort();
		byte[] chars=Read(count).array();
		int len=0;
		while(count-->0)
		{	if(chars[len]==0)
				break;
			len++;
		}		
		return new String(chars,0,len);
	}

	public String decodeString(String fontName,byte[] bytes,int start,int len)
	{	decoder.updateDecoder(fontName);
		return decoder.decodeBytes(bytes,start,len);
	}

	public boolean hasRemaining()
	{	return _buffer.hasRemaining();
	}

	public int position()
	{	return _buffer.position();
	}

	public void position(int pos)
	{	_buffer.position(pos);
	}

 public short OpenEx(FileHeader[] requestheaders) throws Exception
 {	FileHeader actualheader=new FileHeader();
  actualheader.read(_buffer);
  short current;
  for(current=0;current<requestheaders.length;current++)
  {	if(actualheader.fileId==requestheaders[current].fileId && actualheader.version==requestheaders[current].version)
   break;
  }
  // Unlike Open, only positive flags turn scrambling on here, and the header is not kept in
  // _fHeader.
  if(current<requestheaders.length)
  {	_scrambleKey=actualheader.fileFlags>0?actualheader.fileId:0;
   return current;
  }
  else
  {	throw new Exception();
  }
 }

}
