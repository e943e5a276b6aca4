/*
 * Rebuilds ClsData items from "d" nodes, keyed by their id attribute. The decoded text is stored
 * unconverted because no definition is linked yet, and a repeated id overwrites the earlier entry.
 */
package br.com.sylabex.javaformsapplication.zipform.transaction;

import br.com.sylabex.components.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ClsDataXml {
	
	public static void loadXml(List<Node> nodeList, Map<Integer, ClsData> clsDataMap) {
		for (Node n : nodeList) {
    		ClsData oDataItem = new ClsData();
    		oDataItem._intDataId = Integer.parseInt(n.getAttributes().getNamedItem("id").getNodeValue());
    		String value = XmlUtil.xmlDecode(n.getTextContent());
    		oDataItem.setValue(value);
    		clsDataMap.put(oDataItem._intDataId, oDataItem);
		}
	}
	
}
