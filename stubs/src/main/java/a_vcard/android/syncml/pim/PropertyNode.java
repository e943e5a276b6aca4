/*
 * Stand-in for: the a_vcard (Android syncml pim) vCard library's PropertyNode, which FormContacts
 * imports; no registry serves that library. Only the members FormContacts reads.
 */
package a_vcard.android.syncml.pim;

import java.util.LinkedHashSet;
import java.util.Set;

/** One property line of a vCard: NAME;TYPE=..:VALUE */
public class PropertyNode {

	public String propName = "";

	public String propValue = "";

	/** the TYPE parameters, upper case (e.g. [WORK, FAX]) */
	public Set<String> paramMap_TYPE = new LinkedHashSet<String>();
}
