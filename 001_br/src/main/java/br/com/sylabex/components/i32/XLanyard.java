/*
 * Reads the form elements of a library XML document into FormNode records keyed by form number,
 * then creates and registers an XLanForm for each one and enumerates its pages. The same records
 * supply the per-library metadata in loadLibraryInfoColl. Open must run before any other method,
 * and releaseDoc drops the DOM references, after which form lookups by name find nothing.
 */
package br.com.sylabex.components.i32;

import br.com.sylabex.components.XmlUtil;
import br.com.sylabex.javaformsapplication.zipform.transaction.ClsLibMetadata;

import java.util.HashMap;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XLanyard extends JLanyard
{
	protected HashMap<String, FormNode> formList;

    public void Open( Document doc )
    {
    	// Forms are parsed before EnumForms, which builds an XLanForm from each record.
    	formList = getForms(doc.getElementsByTagName("form"));
    	EnumForms();
    }
    
    @Override
    public Hashtable<String, ClsLibMetadata> loadLibraryInfoColl(){
		Hashtable<String, ClsLibMetadata> coll = new Hashtable<String, ClsLibMetadata>();
		
		for (FormNode form : formList.values()) {
			ClsLibMetadata meta = new ClsLibMetadata();
			
			meta.libAcronym =  form.lib;	
			meta.isStrikeoutAllowed = form.strikeout;
			meta.addendum =  form.addendum;	
			meta.bigedit =  form.bigedit;
			meta.libFeatures = form.libFeatures;
			meta.mlsMeta = form.mlsMeta;
			
			// Keyed by library acronym, so forms sharing a library overwrite each other, and the
			// survivor depends on HashMap iteration order.
			coll.put(meta.libAcronym, meta);			
		}
		return coll;
	}
    
    // FormEnum
    private boolean EnumForms()
    {
    	for (FormNode form : formList.values()) {
    		// The form number serves as both name and long name, and that name is the key XLanForm
    		// uses to find this record again.
    		XLanForm lanForm = new XLanForm(form.number, form.number, this);
    		_formList.put(lanForm._name, lanForm);
    		lanForm.enumPages();	//load pages
    	}
        return true;
    }
    
    private HashMap<String, FormNode> getForms(NodeList formNodes){
    	HashMap<String, FormNode> result = new HashMap<String, FormNode>();
    	for (int i=0; i < formNodes.getLength(); i++) {
    		Node form = formNodes.item(i);
    		FormNode formNode = new FormNode(form);
			// Forms with the same number overwrite earlier ones, keeping the last in document
			// order.
			result.put(formNode.number, formNode);
    	}
    	return result;
    }
    
    public void releaseDoc() {
    	for(String formName : _formList.keySet()){
    	    XLanForm form = (XLanForm)_formList.get(formName);
    	    form.releaseDoc();
    	}
    	// After clearing, XLanForm lookups return null, so LoadCFF does nothing.
    	formList.clear();
    }
    
    class FormNode{
    	Node formNode;
    	String number, lib;
    	boolean strikeout;
    	String logos;
    	String addendum;
    	String bigedit;
    	int libFeatures;
    	String mlsMeta;
    	
    	FormNode(Node formNode) {
    		this.formNode = formNode;
			Node pages = XmlUtil.getSingleNode(formNode, "pages");
			if(pages != null) {
				number = XmlUtil.getAttribute(pages, "number");
				lib = XmlUtil.getAttribute(pages, "lib");
				strikeout = XmlUtil.getAttribute(pages, "strikeout", true);
				addendum = XmlUtil.getAttribute(pages, "addendum");
				bigedit = updateBigEdit(pages);
				libFeatures = XmlUtil.getAttribute(pages, "libfeatures", 0);
			}
			logos = "";		//comma separated logo names of the pages
			NodeList logoNodes = XmlUtil.selectNodes("page/logo", pages);
			if (logoNodes != null){
				StringBuilder sb = new StringBuilder();
				for (int i=0; i < logoNodes.getLength(); i++) {
					Element logoNode = (Element)logoNodes.item(i);
					String name = logoNode.getAttribute("name");
					// Joins the logo names of the page/logo elements into a comma-separated list,
					// "" when none match, the format XLanForm.loadLogos splits.
					if (i > 0)
						sb.append(",");
					sb.append(name);
				}
				logos = sb.toString();
			}
    	}
    	
    	String updateBigEdit(Node pages) {
    		String val = XmlUtil.getAttribute(pages, "bigedit");
    		// Maps the boolean form of the attribute to a mode name, and passes any other value
    		// through unchanged.
    		if (val.equals("false")) val = "none";
    		else if (val.equals("true")) val = "fit";
    		return val;
    	}
    	
    	NodeList getPageNodes() {
    		Element pages = (Element)XmlUtil.getSingleNode(formNode, "pages");
    		return pages.getElementsByTagName("page");
    	}
    }
 }
