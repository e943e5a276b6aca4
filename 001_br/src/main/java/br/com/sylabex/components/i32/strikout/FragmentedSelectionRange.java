package br.com.sylabex.components.i32.strikout;

/** The selected characters of one line of a text: [startPos, endPos). */
public class FragmentedSelectionRange {
	public int line;
	public int startPos;
	public int endPos;

	public FragmentedSelectionRange(int line, int startPos, int endPos) {
		this.line = line;
		this.startPos = startPos;
		this.endPos = endPos;
	}
}
