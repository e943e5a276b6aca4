/*
 * Turns raw text bytes into strings with a decoder that can be swapped. The default decoder is
 * windows-1252; updateDecoder picks a symbol mapping from the font name and the platform's default
 * charset. Each decoder replaces bad input instead of failing. decodeBytes uses whichever decoder
 * was set last, so updateDecoder or setWindows has to run before decoding the text of a given
 * font.
 */
package br.com.sylabex.components.i32;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

import sun.nio.cs.US_ASCII;

public class CharsetHandler {
    private CharsetDecoder decoder;
    private final String defaultName;
    
    public CharsetHandler() {
    	decoder = Charset.forName("windows-1252").newDecoder();
    	// The default charset name is read once here; updateDecoder compares it with MacRoman to
    	// decide between the Mac-side charsets and the custom symbol mapping.
    	defaultName = Charset.defaultCharset().name();
    	setErrorAction();
    }
    
    /**
     * Each branch that builds a new decoder calls this again; without it, a malformed or
     * unmappable byte would make decode throw CharacterCodingException instead of inserting a
     * replacement.
     */
    private void setErrorAction() {
    	decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }
    
    public String decodeBytes(byte[] bytes, int start, int len) {
    	CharBuffer result = null;
		try {
			// Only the bytes from start to start + len are decoded, in a single call. If a coding
			// exception occurs, its trace is printed and the method returns null.
			result = decoder.decode(ByteBuffer.wrap(bytes, start, len));
		} catch (CharacterCodingException e1) {
			e1.printStackTrace();
		}
		if (result != null)
			return result.toString();
		else
			return null;
    }
    
    public void updateDecoder(String fontName) {
        // Symbol is matched case-sensitively and Wingdings case-insensitively. For example, Symbol
        // on a MacRoman default uses MacSymbol, and on any other default it uses
        // ZipSpecialCharset; any other font name falls back to windows-1252.
        if ("Symbol".equals(fontName)) {
        	if ("MacRoman".equals(defaultName)) {
        		decoder = Charset.forName("MacSymbol").newDecoder();
        	} else {
        		decoder = new ZipSpecialCharset().newDecoder();
        	}
        	setErrorAction();
        } else if ("Wingdings".equalsIgnoreCase(fontName)) {
        	if ("MacRoman".equals(defaultName)) {
        		decoder = Charset.forName("windows-1252").newDecoder();
        	} else {
        		decoder = new ZipSpecialCharset().newDecoder();
        	}
        	setErrorAction();
        } else {
        	setWindows();
        }
    }
    
    public void setWindows() {
    	// A new decoder is built only when the current one is not already windows-1252, so calling
    	// this repeatedly does not allocate each time.
    	if (!"windows-1252".equals(decoder.charset().name())) {
    		decoder = Charset.forName("windows-1252").newDecoder();
    		setErrorAction();
    	}
    }
    
    // A limited implement to our Zip Special charset
    class ZipSpecialCharset extends Charset
    {
    	protected ZipSpecialCharset() {
    		// The charset is registered under the name zipSpecial with no aliases.
    		super("zipSpecial", null);
    	}

    	@Override
    	public boolean contains(Charset cs) {
    		return (cs instanceof US_ASCII) || (cs.getClass() == this.getClass());
    	}

    	@Override
    	public CharsetDecoder newDecoder() {
    		return new Decoder(this);
    	}

    	@Override
    	public CharsetEncoder newEncoder() {
    		return null;
    	}
    }

    static final class Decoder extends CharsetDecoder
    {
    	protected Decoder(Charset cs) {
    		// The decoder produces exactly one char per byte, so both the average and the maximum
    		// chars per byte are 1.
    		super(cs, 1.0f, 1.0f);
    	}

    	@Override
    	protected CoderResult decodeLoop(ByteBuffer in, CharBuffer out) {
    		while (in.hasRemaining()) {
    			byte b = in.get();
    			if (!out.hasRemaining()) {
    				// The byte just read is pushed back so it is not lost; returning OVERFLOW
    				// tells the caller to drain the output and call again.
    				in.position(in.position()-1);
    				return CoderResult.OVERFLOW;
    			}

    			// printable bytes are mapped into the 0xF000 symbol font area
    			char c = (char) (b & 0xff);
    			// Only printable ranges are shifted: byte 0x41 becomes U+F041, while a control
    			// byte such as 0x85 stays U+0085.
    			if ((c >= 0x20 && c <= 0x7f) ||
    					(c >= 0xa0 && c <=0xff)) {
    				c = (char) (0xf000 + c);
    			}
    			out.put(c);
    		}

    		// UNDERFLOW reports that all input was consumed without error.
    		return CoderResult.UNDERFLOW;
    	}
    }
}
