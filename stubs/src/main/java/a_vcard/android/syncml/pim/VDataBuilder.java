/*
 * Stand-in for: the a_vcard (Android syncml pim) vCard library's VDataBuilder, which FormContacts
 * imports; no registry serves that library. Collects what VCardParser reads.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {

	/** the vCards read, in file order */
	public List<VNode> vNodeList = new ArrayList<VNode>();

	private VNode current;

	public void startRecord(String type) {
		current = new VNode();
		current.VName = type;
		vNodeList.add(current);
	}

	public void endRecord() {
		current = null;
	}

	public void addProperty(PropertyNode property) {
		current.propList.add(property);
	}

	public boolean inRecord() {
		return current != null;
	}
}
