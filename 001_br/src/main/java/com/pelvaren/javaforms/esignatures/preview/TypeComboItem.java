package com.pelvaren.javaforms.esignatures.preview;

/**
 * A field type in the type combo of FormCreateField: the value put in the
 * field's parameters and the text shown.
 */
public class TypeComboItem {
	private String value;
	private String display;

	public TypeComboItem(String value, String display) {
		this.value = value;
		this.display = display;
	}

	public String getValue() {
		return value;
	}

	public String toString() {
		return display;
	}

	public boolean equals(Object o) {
		return o instanceof TypeComboItem && value.equals(((TypeComboItem) o).value);
	}

	public int hashCode() {
		return value.hashCode();
	}
}
