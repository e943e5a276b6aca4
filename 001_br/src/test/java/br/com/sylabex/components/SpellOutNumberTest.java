/*
 * Checks how numbers are spelled out in English words as integers, ordinals and money amounts.
 */
package br.com.sylabex.components;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SpellOutNumberTest {

	@Test
	void integersAndOrdinals() {
		assertEquals("one thousand, two hundred thirty-four", SpellOutNumber.SpellOutInteger(1234));
		assertEquals("twelve million", SpellOutNumber.SpellOutInteger(12000000));
		// Zero spells out as an empty string, not as a word.
		assertEquals("", SpellOutNumber.SpellOutInteger(0));
		assertEquals("one hundred twenty-third", SpellOutNumber.GetOrdinalSpelledOutNumber(123));
		assertEquals("twelfth", SpellOutNumber.GetOrdinalSpelledOutNumber(12));
		// Ordinals change only the last word: 123 ends in third, 200 in hundredth.
		assertEquals("two hundredth", SpellOutNumber.GetOrdinalSpelledOutNumber(200));
	}

	@Test
	void amountsWithCents() {
		// The check form writes cents as a fraction of 100 with the plural unit at the end, while
		// the legal form spells cents out after the unit.
		assertEquals("one thousand, two hundred thirty-four and 56/100 dollars",
				SpellOutNumber.SpelledOutCheck("1234.56", 2, "dollar", "dollars", true, 8, false));
		assertEquals("one thousand, two hundred thirty-four dollars and fifty-six cents",
				SpellOutNumber.SpelledOutLegal("1234.56", 2, "dollar", "dollars", true, "cent", "cents", true, 1));
	}

	@Test
	void negativeAmountsAndOneCent() {
		// A leading minus sign becomes the word minus in both forms.
		assertEquals("minus one thousand, two hundred thirty-four dollars and fifty-six cents",
				SpellOutNumber.SpelledOutLegal("-1234.56", 2, "dollar", "dollars", true, "cent", "cents", true, 1));
		assertEquals("minus seven and 25/100 dollars",
				SpellOutNumber.SpelledOutCheck("-7.25", 2, "dollar", "dollars", true, 1, false));
		// An amount of one takes the singular names for both the unit and the cents.
		assertEquals("one dollar and one cent",
				SpellOutNumber.SpelledOutLegal("1.01", 2, "dollar", "dollars", true, "cent", "cents", true, 1));
	}
}
