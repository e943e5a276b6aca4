/*
 * Reads one page's content from its DOM node on behalf of the page loader: header units, fonts
 * from the enclosing form, child node lists and run-length encoded bitmaps. It also converts
 * coordinates from the page's units to the logical units of the layer being loaded. setLoadInfo
 * must be called before TransformUnits or getFontSet, because both use the layer and units it
 * stores.
 */
package br.com.sylabex.components.i32;

import java.util.Base64;
import br.com.sylabex.components.XmlUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class XSource {
	Node pageNode;
	int  sourceUnits;
	int  targetUnits;
	RainierImageLayer layer;
	CharsetHandler converter = new CharsetHandler();
	
	public XSource(Node node)
	{
		pageNode = node;
	}

	public Node ReadHeader() {
	    Node layers = XmlUtil.getSingleNode(pageNode, "layers");
		Node layer = XmlUtil.getSingleNode(layers, "layer");
		((Element)pageNode).setAttribute("units", XmlUtil.getAttribute(layer, "units"));
		return pageNode;
	}

	public void setLoadInfo(RainierImageLayer rainierImageLayer, int units,
			int logicalUnits) {
		layer = rainierImageLayer;
		sourceUnits = units;
		targetUnits = logicalUnits;
	}

	public int TransformUnits(int unit) {
		// Multiplies before dividing, and the integer result truncates: unit 100 with target 300
		// and source 1200 gives 30000 / 1200 = 25.
		return unit*targetUnits/sourceUnits;
	}

	public List<Node> getFonts() {
	    // Fonts are declared on the form, two levels above the page element.
	    Node formNode = pageNode.getParentNode().getParentNode();
		return XmlUtil.getNodes(formNode, "fonts", "font");
	}

	public List<Node> getNodes(String child, String name) {
	    return XmlUtil.getNodes(pageNode, child, name);
	}

	public short readGestalt(Node node) {
		Node fontNode = XmlUtil.getSingleNode(node, "font");
		if (fontNode != null)
		    return XmlUtil.getAttribute(fontNode, "ind", (short)0);
		else
		    return 0;
	}

	public RainierFontSet getFontSet() {
		return layer.getFontSet();
	}
	
	public ByteBuffer LoadBits(Node node, BitmapPersist persistInfo) {
		String bitdata = XmlUtil.getAttribute(node, "bitdata");
		// Spaces are turned into line breaks before the MIME decoder reads the Base64 text.
		bitdata = bitdata.replace(" ", "\r\n");

		byte[] bitdatabytes = null;
		try {
			bitdatabytes = Base64.getMimeDecoder().decode(bitdata);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		int widthalign = persistInfo.getalignedwidth();
		ByteBuffer bitcurrent = ByteBuffer.wrap(new byte[persistInfo.LineCount*widthalign]);
		JRleSource bytesource = new JRleSource(new JSource(bitdatabytes), persistInfo.Compression > 0);

		int offset = 0;
		if(persistInfo.Invert)
			offset = (persistInfo.LineCount - 1) * widthalign;

		// The loop counts persistInfo.LineCount down in place and leaves it at -1, so its value
		// afterwards is not the line count.
		while(persistInfo.LineCount-- > 0)
		{
			ByteBuffer currentline = bytesource.Read(persistInfo.LineWidth);
			bitcurrent.position(offset);
			bitcurrent.put(currentline);
			offset += persistInfo.Invert?-widthalign:widthalign;
		}
		bitcurrent.rewind();
		return bitcurrent;
	}

	public String convertString(FontMap fontmap, String textString) {
		int status = fontmap.getStatus();
		if((status & 2) > 0) {
			byte[] bytes = textString.getBytes();
			
			if((status & 3) == 0) {
				String fontName = fontmap.getGestalt().getFaceName();
				converter.updateDecoder(fontName);
 				return converter.decodeBytes(bytes, 0, bytes.length);				
			}
			else {
				StringBuilder result = new StringBuilder();
				short pos = 0;
				short[] limit = {(short) bytes.length};
				// Each call to getFont returns the font at pos and sets limit[0] to the length of
				// its run; a run reported as 0 takes the rest of the bytes and ends the loop. Each
				// run is decoded with its own font's decoder and the pieces are joined.
				while(limit[0] > 0) {
					GFont current = fontmap.getFont(pos, limit);
					int len = limit[0] == 0 ? bytes.length - pos : limit[0] ;
					if (len > 0) {
				    	converter.updateDecoder(current.getFaceName());
						result.append(converter.decodeBytes(bytes, pos, len));
					}
					pos += limit[0];
				}
				return result.toString();
			}
		}
		else if (fontmap.isSymbol()) {
			byte[] bytes = textString.getBytes();
			String fontName = fontmap.getGestalt().getFaceName();
			converter.updateDecoder(fontName);
			return converter.decodeBytes(bytes, 0, bytes.length);
			
		}
		return textString;
	}
}
