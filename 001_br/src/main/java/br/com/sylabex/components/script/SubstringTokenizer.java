package br.com.sylabex.components.script;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;

/**
 * The SubstringTokenizer class allows an application
 * to break down a string into substrings called
 * tokens, which are delimited by:
 * 
 * 1.Substring (whitespace characters surrounded by non-whitespace characters)
 * 2. Quotes (single- or double-quotes, used for grouping substrings)
 * 3. New-lines.
 */
public class SubstringTokenizer
{
	private StreamTokenizer tokenizer;
	
	/**
	 * Creates a new SubstringTokenizer with the specified
	 * source string.  The source string may be tokenized
	 * using the nextToken() method.
	 */  
	public SubstringTokenizer(String data)
	{
		if (data == null) 
		{
			data = "";
		}
		
		StringReader reader = new StringReader(data);
		tokenizer = new StreamTokenizer(reader);
		
		// Do not act on numbers
		tokenizer.ordinaryChars('0', '9');
		tokenizer.ordinaryChar('-');
		tokenizer.ordinaryChar('.');
		// Allow numbers to be considered part of a word.
		tokenizer.wordChars('0', '9');
		tokenizer.wordChars('-', '-');
		tokenizer.wordChars('.', '.');
		// Making '/' ordinary first clears its default role as a comment character.
		tokenizer.ordinaryChar('/');
		tokenizer.wordChars('/', '/');
	}
	
	/**
	 * Returns the next token in the stream.
	 */
	public String nextToken()
	{
		int ttype = -1;
		try 
		{
			// An IOException leaves ttype at -1 (TT_EOF), so the token reads as end of input.
			ttype = tokenizer.nextToken();
		}
		catch (IOException e) 
		{
		}
		
		switch ( ttype ) 
		{
			case StreamTokenizer.TT_EOF:
				return null;
				
			// End-of-line is not made significant here, so newlines are skipped as whitespace.
			case StreamTokenizer.TT_EOL:
				return "\n";
				
			case StreamTokenizer.TT_NUMBER:
				return String.valueOf(tokenizer.nval);

			case StreamTokenizer.TT_WORD:
				return tokenizer.sval;
				
			case '"':
				return "\"" + tokenizer.sval + "\"";
				
			case '\'':
				 return "'" + tokenizer.sval + "'";

		}
		
		// At this point, just return
		// the char
		return String.valueOf((char)tokenizer.ttype);
	}

	/**
	*	Tests if there are more tokens available from this tokenizer's string.
	*/
	public boolean hasMoreTokens()
	{
		// Reads one token and pushes it back, so the next nextToken() returns that same token.
		int ttype = -1;
		try 
		{
			ttype = tokenizer.nextToken();
		}
		catch (IOException e) 
		{
		}
		
		if (ttype != StreamTokenizer.TT_EOF) 
		{
			tokenizer.pushBack();
			return true;
		} 
		else 
		{
			return false;
		}
	}

	public static void main(String[] args)
	{
		String str = "If 100.0 > \"\" Then RESULT = 100.0 / 0 Else End If";
		
		SubstringTokenizer subTok = new SubstringTokenizer(str);

		while (subTok.hasMoreTokens()) 
		{
			System.out.println("|" + (subTok.nextToken()) + "|");
		}
	}
}
