/*
 * Runs ScriptEngine over an in-memory map of datums keyed by id. It checks expression results,
 * assignments written back through setValue, multi-line if blocks, and the exceptions thrown for
 * bad scripts. The anonymous IDataCollection is the engine's only view of the data, so each D-name
 * in a script resolves to an entry of the map. JUnit builds a new instance for each test, so the
 * constructor resets every datum before each one.
 */
package br.com.sylabex.components.script;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import br.com.sylabex.components.i32.IDataCollection;
import br.com.sylabex.components.i32.IDatum;

/** Scripts run as JLanForm.RunScript runs them: executeExpression(code, page) over the form's datums. */
class ScriptEngineTest {

	/** A datum of the form: type 0 text, 1 number, 2 date (yyyyMMdd). */
	static class Datum implements IDatum {
		final short type;
		String value;

		Datum(int type, String value) {
			this.type = (short) type;
			this.value = value;
		}

		public short getDataType() { return type; }
		public void setValue(String value) { this.value = value; }
		public String getValue() { return value; }
		/**
		 * The numeric getters return fixed values, so every expected result below rests on the
		 * string values alone.
		 */
		public double getDouble() { return 0; }
		public int getInt() { return 0; }
		public boolean getBool() { return false; }
		public boolean isOverride() { return false; }
	}

	/**
	 * Shared by the tests and the engine: values the engine assigns land in these objects, which
	 * the tests then read directly.
	 */
	private final Map<Integer, Datum> datums = new HashMap<Integer, Datum>();
	private final ScriptEngine engine = new ScriptEngine(new IDataCollection() {
		public boolean addDatum(String domainType, IDatum datum) { return false; }
		// Drops the first character of the name and parses the rest, so D12 maps to key 12 and the
		// page argument is ignored; a name whose tail is not a number throws
		// NumberFormatException.
		public IDatum getDatum(String name, int page) { return datums.get(Integer.parseInt(name.substring(1))); }
		public IDatum getDatum(int id) { return datums.get(id); }
	});

	ScriptEngineTest() {
		datums.put(10, new Datum(1, "5"));
		datums.put(11, new Datum(1, "6"));
		datums.put(12, new Datum(1, ""));
		datums.put(20, new Datum(0, "John"));
		datums.put(21, new Datum(0, "Smith"));
		datums.put(30, new Datum(0, "01/15/2024"));
		datums.put(31, new Datum(2, "20240301"));
	}

	@Test
	void calculationsReturnTheirResult() throws Exception {
		// Multiplication binds first, so 5 + 6 * 2 = 17; numbers come back formatted as doubles,
		// hence the .0.
		assertEquals("17.0", engine.executeExpression("D10 + D11 * 2", 1));
		assertEquals("John Smith", engine.executeExpression("D20 & \" \" & D21", 1));
		// Counts 46 days between the text date in month/day/year form and the yyyyMMdd date datum.
		assertEquals("46.0", engine.executeExpression("datediff(\"d\", D30, D31)", 1));
	}

	@Test
	void assignmentsAndConditionsSetTheDatums() throws Exception {
		engine.executeExpression("D12 = D10 + D11", 1);
		assertEquals("11.0", datums.get(12).value);

		// 5 > 3 holds but 6 > 10 fails, so the else branch runs: D12 becomes 5 * 2 = 10, then D11
		// reads that new D12 and becomes 11.
		String script = "if D10 > 3 and D11 > 10 then\nD12 = 1\nelse\nD12 = D10 * 2\nD11 = D12 + 1\nend if";
		engine.executeExpression(script, 1);
		assertEquals("10.0", datums.get(12).value);
		assertEquals("11.0", datums.get(11).value);
	}

	@Test
	void badScriptsThrowSoRunScriptFails() {
		assertThrows(Exception.class, () -> engine.executeExpression("nosuch(D10)", 1));
		assertThrows(Exception.class, () -> engine.executeExpression("D10 +", 1));
	}

	@Test
	void quotedWordsLongConditionsAndEndifAreKept() throws Exception {
		// The word and inside quotes stays text rather than acting as the logical operator.
		assertEquals("John and Smith", engine.executeExpression("D20 & \" and \" & D21", 1));
		// The condition spans two lines and endif is written as one word; 5 > 3 and 6 > 5 hold,
		// the nested 5 > 4 sets D12 to 1, and D11 becomes 6 + 1 = 7.
		engine.executeExpression("if D10 > 3 and\nD11 > 5 then\nif D10 > 4 then\nD12 = 1\nendif\nD11 = D11 + 1\nendif", 1);
		assertEquals("1.0", datums.get(12).value);
		assertEquals("7.0", datums.get(11).value);
	}
}
