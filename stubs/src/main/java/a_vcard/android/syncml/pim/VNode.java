/*
 * Stand-in for: the a_vcard (Android syncml pim) vCard library's VNode, which FormContacts
 * imports; no registry serves that library. Only the members FormContacts reads.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

/** One BEGIN:VCARD .. END:VCARD object */
public class VNode {

	public String VName = "";

	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
