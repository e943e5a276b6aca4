/*
 * Drives a fresh parser from MathParserFactory in each test, seeded with VD12 as the text 4 and an
 * empty RESULT. Most cases assign to RESULT and read the variable back, so the value checked is
 * the stored one rather than getValue's return. The cases cover precedence, functions, joining
 * with +, conditions with & and |, date functions, assignment and the errors raised by malformed
 * input.
 */
package com.altatix.mathparser;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Expressions in the shape ScriptEngine.execLines hands them to the parser. */
class MathParserTest {

	private IMathParser parser;

	@BeforeEach
	void createParser() {
		parser = MathParserFactory.create();
		// VD12 is stored as text, yet arithmetic reads it as the number 4.
		parser.createVar("VD12", "4");
		parser.createVar("RESULT", null);
	}

	private Object result(String expression) throws Exception {
		parser.setExpression(expression);
		// Optimization is switched on after the expression is set, in the same order on every
		// call.
		parser.setOptimizationOn(true);
		parser.getValue();
		return parser.getVariable("RESULT");
	}

	@Test
	void arithmeticFollowsPrecedenceAndReadsVariables() throws Exception {
		assertEquals(14.0, result("RESULT = 2 + 3 * 4"));
		assertEquals(5.0, result("RESULT = ( 2 + 3 ) * 4 / 2 ^ 2"));
		// Unary minus binds looser than ^, so this is -(2^2) = -4, not 4.
		assertEquals(-4.0, result("RESULT = - 2 ^ 2"));
		// Subtraction groups left: (10 - 4) - 5 = 1, whereas grouping from the right would give
		// 11.
		assertEquals(1.0, result("RESULT = 10 - 4 - 5"));
		assertEquals(13.0, result("RESULT = VD12 * 3 + 1"));
		// logN takes the value first and then the base: log base 2 of 8 is 3.
		assertEquals(3.0, result("RESULT = logN ( 8 , 2 )"));
		assertEquals("ab", result("RESULT = left ( \"abcdef\" , 2 )"));
		// Calls nest as arguments: len gives 3, so left keeps three characters.
		assertEquals("abc", result("RESULT = left ( \"abcdef\" , len ( \"xyz\" ) )"));
	}

	@Test
	void plusJoinsTextsAndAddsNumbers() throws Exception {
		// Once text is on the left, + joins, and the 5 is written without a decimal part.
		assertEquals("Unit 5-B", result("RESULT = \"Unit \" + 5 + \"-\" + \"B\""));
		assertEquals(3.0, result("RESULT = 1 + 2"));
		assertEquals("Ann Lee", result("RESULT = \"Ann\" + \" \" + \"Lee\""));
	}

	@Test
	void conditionsWithAndOr() throws Exception {
		parser.setExpression("if ( 7 > 5 & \"a\" = \"a\" , 1 , 0 )");
		// The comparison result is a Double, so its text is 1.0.
		assertEquals("1.0", parser.getValue().toString());
		parser.setExpression("if ( 7 > 5 & 2 >= 3 , 1 , 0 )");
		assertEquals("0.0", parser.getValue().toString());
		parser.setExpression("if ( 7 < 5 | 2 <> 3 , 1 , 0 )");
		assertEquals("1.0", parser.getValue().toString());
		// only the chosen branch is evaluated
		parser.setExpression("if ( 1 , 2 , VD12 = 9 )");
		assertEquals(2.0, parser.getValue());
		// VD12 still holds the text 4, so the unchosen assignment never ran.
		assertEquals("4", parser.getVariable("VD12"));
	}

	@Test
	void datesDifferenceAndPart() throws Exception {
		// Days from 1 January to 1 March 2024: 31 + 29 = 60, counting the leap February.
		assertEquals(60.0, result("RESULT = datediff ( \"d\" , \"20240101\" , \"20240301\" )"));
		// Months count boundaries crossed: 31 January to 1 March gives 2, although only 30 days
		// separate them.
		assertEquals(2.0, result("RESULT = datediff ( \"m\" , \"20240131\" , \"20240301\" )"));
		// A single day across New Year counts as one year.
		assertEquals(1.0, result("RESULT = datediff ( \"yyyy\" , \"20231231\" , \"20240101\" )"));
		// An empty date gives empty text instead of an error.
		assertEquals("", result("RESULT = datediff ( \"d\" , \"\" , \"20240301\" )"));
		// Day of the year: 31 + 29 + 1 = 61, returned as a Long.
		assertEquals(61L, result("RESULT = datepart ( \"y\" , \"20240301\" )"));
		assertEquals(MathParserImpl.zipDateFormat.format(new java.util.Date()), result("RESULT = date(\"\")"));
	}

	@Test
	void assignmentSetsTheVariableOnTheLeft() throws Exception {
		parser.setExpression("VD12 = 5 + 6");
		parser.getValue();
		assertEquals(11.0, parser.getVariable("VD12"));
		parser.createVar("VD13", null);
		// A variable created with null reads back as empty text, while an unknown name gives null.
		assertEquals("", parser.getVariable("VD13").toString());
		assertNull(parser.getVariable("VD14"));
	}

	@Test
	void badExpressionsThrow() {
		// Unknown function, missing operand, unclosed parenthesis, too many arguments, undefined
		// variable and unterminated string, one failure each.
		for (String bad : new String[] { "RESULT = nosuch ( 1 )", "RESULT = 2 +", "RESULT = ( 2 + 3",
				"RESULT = sqrt ( 4 , 2 )", "RESULT = XYZ + 1", "RESULT = \"open" }) {
			parser.setExpression(bad);
			assertThrows(Exception.class, parser::getValue, bad);
		}
	}
}
