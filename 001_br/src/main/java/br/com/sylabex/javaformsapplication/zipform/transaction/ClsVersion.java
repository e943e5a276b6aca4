package br.com.sylabex.javaformsapplication.zipform.transaction;

/**
 * Major and minor version of a form library, as the CamberForm properties hold it.
 */
public class ClsVersion {

	private int _major;
	private int _minor;

	public ClsVersion(int major, int minor) {
		_major = major;
		_minor = minor;
	}

	public int getMajor() {
		return _major;
	}

	public int getMinor() {
		return _minor;
	}
}
