/*
 * Holds one page's DOM node from the form XML and turns it into image layers on demand through an
 * XSource, then orders the page's texts by text index and tags them with this page's number.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JOptionPane;

import org.w3c.dom.Node;

public class XLanPage extends JLanPage {
	private Node pageNode;

	public XLanPage(XLanForm parent, int number) {
		super(parent, number);
	}
	
	public void addReference(Node page) {
	    pageNode = page;
	}
	
	@Override
	public void load() {
		// Parsing happens only while no image layers exist, so once layers are present further
		// calls do nothing.
		if (imageLayers.size() == 0) {
			XSource source = new XSource(pageNode);
			try {
				LoadXml(source);
			} catch (Exception e) {
				// A parse failure is reported in a dialog, and the texts read so far are still
				// indexed.
				JOptionPane.showMessageDialog(null, Resources.global.getString("CANT_LOAD_UFF"));
				e.printStackTrace();
			}
			indexTexts();
		}
	}
	
	//orders texts by their text index and assigns them to this page
	@Override
	void indexTexts() {
		ArrayList<RainierObject> texts = getTexts();
		Collections.sort(texts, new Comparator<RainierObject>() {
			@Override
			public int compare(RainierObject o1, RainierObject o2) {
				// Ascending text index; the subtraction matches the comparison only while the
				// difference fits in an int.
				return o1.getTextIndex() - o2.getTextIndex();
			}});
		for (RainierObject rObj : texts)
			rObj.setParentPage(pageNumber);
	}
	
	public void releaseDoc() {
	    pageNode = null;
	}

}
