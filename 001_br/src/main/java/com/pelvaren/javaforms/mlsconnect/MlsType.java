package com.pelvaren.javaforms.mlsconnect;

/**
 * A listing type (RETS class) an MLS offers: its name and the text shown in the combo.
 */
public class MlsType {
	private String name;
	private String displayName;

	public MlsType() {
	}

	public MlsType(String name, String displayName) {
		this.name = name;
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String toString() {
		return displayName;
	}
}
