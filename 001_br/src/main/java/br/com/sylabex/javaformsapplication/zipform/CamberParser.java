package br.com.sylabex.javaformsapplication.zipform;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/** 
* class to read the binary data of a camber form
*/
public class CamberParser 
{
	//form title
    private String _title;
	//Camber Document Category
    private String _category;
	//library name   
    private String _libraryName;
	//Library version for the camber library
    private Version _libraryVersion;
	//major version of the camber library
    private Version _majorLibraryVersion;
	//minor version of the camber library
    private Version _minorLibraryVersion;
	//Value for whether the camber form is visible or not
    private boolean _formVisible;
	//logos string
    private String _logos;
	//Camber form number
    private String _formNumber; 
	//form revision
	private String _formRevision;
	//Camber document id
	private String _formId;
	//form version
	private short _formVersion;
		
	/**
	 * Kept so the 0xff-length string loop can bound itself by the array length.
	 */
	private byte[] _dataStream = null;
	
	//wraps the data stream being parsed (allows commands to set the pointer)
	ByteBuffer _reader = null;   
	/**
	 * parses the binary form data
	 */
	public void Parse(byte[] dataStream)
	{
		_dataStream = dataStream;
		
		//create bytebuffer to contain this data
		_reader = ByteBuffer.wrap(dataStream);

		//debug
		String smt = "";
		Charset utf8 = Charset.forName("UTF-8");
		try
		{
		    // Decodes a duplicate so the reader stays at position 0. Decode errors are ignored.
		    CharBuffer inBuf = utf8.newDecoder().decode(_reader.duplicate());
		    smt = inBuf.toString();
		}
		catch(Exception e)
		{
		}
		
		// Punctuation accepted as a title character. indexOf also matches the commas between them.
		String mstr = "(,\",',@,#,&,*,%,^,~,!,+,_,-,+,.,<,>,?,:,;,{,[,},],),\\,/";
		
	    moveToNextDelimiter((byte) 0x1e);

		// Saved so the title can be re-read from the next 0x1e if this one is rejected.
		int oldpos = _reader.position();

		_title = getString().replace("\0","").trim();

		//work around for bad value from titlestring
		Character ch = _title.length() > 0 ? _title.charAt(0) : ' ';
		Character cc = ch;
		boolean bcc = Character.isLetterOrDigit(ch);
		// The title is kept when its first character and its second (or first, after a space) are
		// letters, digits or listed punctuation. Otherwise it is re-read from the next 0x1e.
		if (bcc && _title.length() > 1)
		{
			if (_title.charAt(1) != ' ')
			{
				ch = _title.charAt(1);
				cc = ch;
				bcc=Character.isLetterOrDigit(ch);
				if (!bcc)
				{
					if (mstr.indexOf(_title.trim().substring(1,2)) !=-1)
					{
						bcc = true;
					}
				}
			}
			else
			{
				String tt = _title.trim().substring(0,1);
				if (tt.trim().length()==0)
				{}
				else
				if (mstr.indexOf(tt)!=-1)
				{
					tt = _title.substring(1,1).trim();
					if (tt.length()==0)
					{
						tt = _title.substring(2,1).trim();
					}
					ch = _title.charAt(0);
					cc = ch;
					bcc = Character.isLetterOrDigit(ch);
					if (!bcc)
					{
						if (tt.trim().length()==0)
						{}
						else
						if (mstr.indexOf(tt)!=-1)
						{
							bcc=true;
						}
					}
				}
			}
			if (!bcc)
			{
				ch = _title.charAt(1);
				if (mstr.indexOf(_title.trim().substring(0,1))!=-1)
				{
					bcc=Character.isLetterOrDigit(ch);
				}
				else
				{
					bcc=false;
				}
			}
			if (!bcc)
			{
				_reader.position(oldpos);
			    moveToNextDelimiter((byte) 0x1e);
				_title = getString().replace("\0","").trim();
			}
		}
			//done work around to get title string
			
			//get the category string
		    moveToNextDelimiter((byte) 0x1e);
			_category = getString().replace("\0","").trim();

			//get the libname string
		    moveToNextDelimiter((byte) 0x1e);
			_libraryName = getString();

			//get the major version
			_majorLibraryVersion = getVersion();

			//get the form visibility
		    moveToNextDelimiter((byte) 0x1e);
			_formVisible = getBool();

			//get the logos
		    moveToNextDelimiter((byte) 0x1e);
			_logos = getString();

			//get the formnumber
		    moveToNextDelimiter((byte) 0x1e);
			_formNumber = getString();

			//get the formrevision 
		    moveToNextDelimiter((byte) 0x1e);
			_formRevision = getString();
	
			//get the formid
		    moveToNextDelimiter((byte) 0x1e);
			_formId = new String(getString());

			_formVersion = getInteger();
	}
	
	/**
	 * Get version from byte buffer
	 */
    private Version getVersion()
	{
	    // ByteBuffer is big-endian by default, so major and minor are read high byte first.
	    moveToNextDelimiter((byte)0x1e);
	    
	    //get major version
		int major = _reader.getInt();

	    moveToNextDelimiter((byte)0x1e);
	    
	    //get minor version
		int minor = _reader.getInt();
		return new Version(major, minor);
	}

	/**
	 * Reads a short value after the next 0x03 delimiter
	 */
    private short getInteger()
	{
	    // Big-endian 2-byte value after the next 0x03.
	    moveToNextDelimiter((byte)0x03);
		short val = _reader.getShort();
		return val;
	}

	/**
	 * Reads a 4 byte value as boolean (true when all bytes are 0xff)
	 */
    private boolean getBool()
	{
	    int oldPos = _reader.position();
	    moveToNextDelimiter((byte)0x0b);
	    // With no 0x0b left, the int is read from where the search started.
	    if (_reader.position() >= _reader.limit())
	    {
	    	_reader.position(oldPos);
	    }
	    int val = _reader.getInt();
	    return val == -1; // 255 255 255 255
	}
	
	/**
	 * walks down the buffer until reaches the given delimiting byte, then moves past it
	 */
	private void moveToNextDelimiter(byte delimiter)
	{
		// A 0x0b counts only when the two bytes after it are 0x00 or 0xff. Other delimiters need
		// the byte before and the second byte after to be 0x00 or 0xff, which keeps delimiter
		// bytes inside text from matching. On a match the reader ends 4 bytes past the delimiter:
		// a delimiter at 10 leaves it at 14. With no match it stays at the limit.
		int nPos = _reader.position();
		byte m;
		while(_reader.position() < _reader.limit())
		{
	    	m=_reader.get();
	    	if (m == delimiter)
	    	{
	    		if (delimiter!=0x0b)
	    		{
		    		//check to make certain delimiter is not a title or something else
	    			_reader.position(_reader.position()-2);
	    			m=_reader.get();
	    			if (m!=0 && m!=(byte)0xff)
	    			{
	    				_reader.get();
	    				continue;
	    			}
	    			_reader.position(_reader.position()+2);
	    			m=_reader.get();
	    			if (m!=0 && m!=(byte)0xff)
	    			   continue; 
	    			_reader.position(_reader.position()-2);
	    		    break;
	    		}
	    		else
	    		{
	    			m=_reader.get();
	    			if (m!=0 && m!=(byte)0xff)
	    			{
	    				continue;
	    			}
	    		    m=_reader.get();
	    		    if (m!=0 && m!=(byte)0xff)
	    			{
	    				continue;
	    			}
	    		    else
	    		    {
	   				   _reader.position(_reader.position()-2);
	    			   break;
	    		    }
	    		    
	    		}
	    	}
	    }
		if (_reader.position() < _reader.limit())
		{
		_reader.position(_reader.position()-1);
		_reader.position(_reader.position() + 4);
		}

	}
	
	/**
	 * gets a string from buffer
	 */
    private String getString()
    {
		String mstr = "";
    	int nPos = _reader.position();
		int end = 0;
		// 4-byte big-endian byte count that precedes the text.
		int len = _reader.getInt();
		
		//limit = size of buffer
		if (len >= _reader.limit())
		{
			//length is invalid: scan forward to the next delimiter to find the end of the string
			while(_reader.position() < _reader.limit())
	    	{
				byte b = _reader.get();
				if (b == (byte)0x1e || b == (byte)0x0b || b == (byte)0x04)
					break;
	    	}
			if (_reader.position() < _reader.limit())
			{
			_reader.position(_reader.position()-1);
			}
			end = _reader.position();
			_reader.position(nPos+4);
		    len = end - nPos -4;
		    
			mstr = readText(len);

		    // Like the normal case, the reader stops one byte before the text ends, and the next
		    // delimiter scan starts there.
		    _reader.position(_reader.position() + len - 1);
	    	
		    CharBuffer inBuf = CharBuffer.wrap(mstr.toCharArray());
		    Charset utf8 = Charset.forName("UTF-8");
		    try
		    {
			    utf8.newEncoder().encode(inBuf.duplicate());
			    mstr = inBuf.toString();
				
		    }
		    catch(Exception e)
		    {
		    }
			    
		    return mstr.trim();
		}
		
		//length 255: read until a delimiter followed by two zero bytes
		if (len == 0xff) 
		{
			int mPos,mPos1,mPos2;
			mstr = "";
			while (_reader.position() < _dataStream.length)
			{
			    mPos=_reader.get();
			    mPos1=_reader.get();
			    mPos2=_reader.get();
			    if (mPos1 == 0 && mPos2 == 0 && (mPos == 0x1e ||mPos == 0x04 || mPos == 0x0b))
			    {
   				   _reader.position(_reader.position()-3);
   				   break;
   			    }
   			   _reader.position(_reader.position()-3);
			   
   			   mstr += _reader.asCharBuffer().get();
			   _reader.position(_reader.position() + 2);
			}
			return mstr.trim();
		}
		else
		//get string with the size read before
		if (len > 0)
		{
			// len counts bytes but the text is read as 2-byte chars, so len 10 yields 5
			// characters.
			String strRet = new String(readText(len));
			_reader.position(Math.min(_reader.position() + len - 1, _reader.limit()));
			return strRet;
		}
		// A zero or negative count gives an empty string, with the reader just past the count.
		return "";
	}
	
	/**
	 * reads len bytes from the current position as text without moving the reader
	 */
	private String readText(int len)
	{
		// Works on a duplicate so the reader does not move. The limit is clipped to the buffer
		// end.
		ByteBuffer view = _reader.duplicate();
		view.limit(Math.min(view.position() + len, view.limit()));
		return view.asCharBuffer().toString();
	}

	public String formId()
    {
		
		// Null until a parse has reached the form id.
		return _formId;

	}

	//parse only the title string
	public void parseTest(byte[] dataStream)
	{
		//create bytebuffer to contain this data
		_reader = ByteBuffer.wrap(dataStream);
		
		String mstr = "(,\",',@,#,&,*,%,^,~,!,+,_,-,+,.,<,>,?,:,;,{,[,},],),\\,/";
		
		// Reads the title straight from the start of the buffer, with no delimiter search. Errors
		// are ignored.
		try { _title = getString().replace("\0","").trim(); } catch (Exception e) { }
	
	}

	
	//move the reader to the first delimiter
	public void parseToStruc(byte[] dataStream)
	{
		//create bytebuffer to contain this data
		_reader = ByteBuffer.wrap(dataStream);
		
	    moveToNextDelimiter((byte) 0x1e);
	}

	
	/**
	 * wrap shares the caller's array, so the visibility bytes are written into dataStream itself.
	 * They stay written even if a later read throws and the input is returned.
	 */
	public byte[] ParseAndSetFormVisible(byte[] dataStream, boolean isVisible)
	{
		byte[] result = dataStream;
		
		//create bytebuffer to contain this data
		_reader = ByteBuffer.wrap(dataStream);

		try
		{
		    moveToNextDelimiter((byte) 0x1e);
	
			_title = getString().replace("\0","").trim();
			
			//get the category string
		    moveToNextDelimiter((byte) 0x1e);
			_category = getString();
	
			//get the libname string
		    moveToNextDelimiter((byte) 0x1e);
			_libraryName = getString();
	
			
			//get the major version
			_libraryVersion = getVersion();

			//visible stuff
		    moveToNextDelimiter((byte) 0x0b);

		    // The flag's 4 bytes follow the second 0x0b.
		    moveToNextDelimiter((byte) 0x0b);

		    setBool(isVisible);

			
			//get the logos
		    moveToNextDelimiter((byte) 0x1e);
			_logos = getString();
	
			//get the formnumber
		    moveToNextDelimiter((byte) 0x1e);
			_formNumber = getString();
	
			//get the formrevision 
		    moveToNextDelimiter((byte) 0x1e);
			_formRevision = getString();
			
	
			//get the formid
		    moveToNextDelimiter((byte) 0x1e);
			_formId = new String(getString());

			_formVersion = getInteger();
			
			_reader.position(0);
			// The same backing array, now holding the new flag.
			result = _reader.array();
		}
		catch(Exception e)
		{
		}
		return result;
	}
	
	private void setBool(boolean isVisible)
	{
		// The bytes written match getBool: 0xff four times reads as -1, i.e. visible.
		if(isVisible)
		{
			_reader.put((byte)0xff);
			_reader.put((byte)0xff);
			_reader.put((byte)0xff);
			_reader.put((byte)0xff);
		}
		else
		{
			_reader.put((byte)0x00);
			_reader.put((byte)0x00);
			_reader.put((byte)0x00);
			_reader.put((byte)0x00);
		}
	}
}
