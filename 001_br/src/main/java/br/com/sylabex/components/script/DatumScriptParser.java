/*
 * Turns script values into numbers: "true" (any case) gives 1, and text gives a character-code
 * sum.
 */
package br.com.sylabex.components.script;

public class DatumScriptParser
{
	public static long getBooleanNumberValue(String value)
	{
		return "true".equalsIgnoreCase(value) ? 1 : 0;
	}

	public static long getTextNumberValue(String value, int length)
	{
		long result = 0;
		String tempValue = value.toLowerCase();
		// Equals length - 1; "Ab" with length 2 sums 98 + 97 = 195.
		int len = (value.length() - ((value.length() - length)) - 1);
		for (int i = len; i >= 0; i--)
		{
			result += tempValue.charAt(i);
		}
		return result;
	}
}
