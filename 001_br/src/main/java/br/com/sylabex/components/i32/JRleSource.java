/*
 * Expands run-length encoded bytes read from a JSource, or passes reads straight through when
 * compression is off. Read fills the requested count from the current run in bytecurrent and calls
 * readrunline for the next run whenever that run is used up, so one run may span several Read
 * calls.
 */
package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;

public final class JRleSource
{	private JSource source;
	private boolean isCompress;
	private ByteBuffer bytecurrent;
	
	JRleSource(JSource source,boolean iscompress)
	{	this.source=source;
		this.isCompress=iscompress;
	}

	enum controltype {typenull,typeencoded,typeliteral};

	public ByteBuffer Read(int count)
	{	if(isCompress)
		{	ByteBuffer byteresult=ByteBuffer.wrap(new byte[count]);
			while(count>0)
			{	if(bytecurrent==null || !bytecurrent.hasRemaining())
					readrunline();
				if(bytecurrent!=null)
				{	int currentcount=Math.min(bytecurrent.remaining(),count);
					int oldlimit=bytecurrent.limit();
					bytecurrent.limit(bytecurrent.position()+currentcount);
					// A literal run is the buffer that JSource.Read hands back and reuses, so its
					// bytes are copied out here before the next source read can overwrite them.
					byteresult.put(bytecurrent);
					bytecurrent.limit(oldlimit);
					count-=currentcount;
				}
			}
			byteresult.rewind();
			return byteresult;
		}
		else
		{	return source.Read(count);
		}
	}

	protected void readrunline()
	{	int bytecount;
		byte controlbyte=source.Read();
		bytecount=getrunlength(controlbyte);
		if(bytecount>0)
			switch(getcontroltype(controlbyte))
			{ case typeencoded:
				{	byte codebyte=source.Read();
					bytecurrent=ByteBuffer.wrap(new byte[bytecount]);
					for(int i=0;i<bytecount;i++)
					{	bytecurrent.put(codebyte);
					}
					bytecurrent.rewind();
				}
				  break;
			  case typeliteral:
				bytecurrent=source.Read(bytecount);
				break;
			  default:
				break;
			}
		else
		{	byte [] bb = {(byte) 0x80};
			bytecurrent = ByteBuffer.wrap(bb);
		}
	}

	/**
	 * A set top bit means a repeat run: 0xFD (-3) gives -(-3)+1 = 4 copies of the next byte, while
	 * 0x05 gives 6 literal bytes.
	 */
	private int getrunlength(byte controlbyte)
	{	if((controlbyte&0x80)>0)
			return (-controlbyte)+1;
		else
			return controlbyte+1;
	}

	private controltype getcontroltype(byte controlbyte)
	{	if(controlbyte==(byte)0x80)
			return controltype.typenull;
		if((controlbyte&0x80)>0)
			return controltype.typeencoded;
		else
			return controltype.typeliteral;
	}
}
