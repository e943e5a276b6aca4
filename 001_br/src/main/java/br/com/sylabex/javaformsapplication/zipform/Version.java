package br.com.sylabex.javaformsapplication.zipform;

/**
 * A major.minor version number, as read from a form library (CamberParser).
 */
public class Version {

	public int major;
	public int minor;

	public Version(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}

	@Override
	public String toString() {
		return major + "." + minor;
	}
}
