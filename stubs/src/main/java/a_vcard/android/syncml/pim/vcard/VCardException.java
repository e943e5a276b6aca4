/*
 * Stand-in for: the a_vcard (Android syncml pim) vCard library's VCardException, which
 * FormContacts imports; no registry serves that library.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

	private static final long serialVersionUID = 1L;

	public VCardException(String message) {
		super(message);
	}
}
