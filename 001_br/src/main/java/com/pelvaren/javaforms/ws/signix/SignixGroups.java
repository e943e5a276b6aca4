package com.pelvaren.javaforms.ws.signix;

import com.lowagie.text.pdf.PdfFormField;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RadioCheckField;

import java.util.HashMap;
import java.util.Map;

/**
 * This class collects radio fields into exclusive PDF radio groups and
 * remembers the parent group of each radio field.
 */
public class SignixGroups {

	/**
	 * Created lazily on first use. clear() drops it so the next getInstance() starts with empty
	 * group and parent maps.
	 */
	private static SignixGroups instance = null;

	private Map<String, SignixGroup> exclusiveGroups = new HashMap<String, SignixGroup>();
	private Map<String, String> parents = new HashMap<String, String>();


	private SignixGroups() {
	}

	public static SignixGroups getInstance() {
		if(instance == null) {
			instance = new SignixGroups();
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}


	/**
	 * Get information about the group and keep track of the number
	 * of elements added to a group.
	 * @param name
	 */
	public void increment(String name) {
		// Call increment once per expected radio before any add, because the count decides when
		// the group is written.
		SignixGroup group = exclusiveGroups.get(name);
		if (group == null) {
			group = new SignixGroup();
			exclusiveGroups.put(name, group);
		}
		group.increment();
	}

	public void decrement(String name) {
		// Unknown names are ignored. A known name has its expected count lowered without adding
		// anything.
		SignixGroup group = exclusiveGroups.get(name);
		if (group != null) {
			group.decrement();
		}
	}

	public void add(String name, PdfWriter writer, RadioCheckField radio) {
		SignixGroup group = exclusiveGroups.get(name);
		// The group must already exist from increment. With assertions disabled, a missing group
		// fails with a NullPointerException on the next line.
		assert(group != null);

		PdfFormField pdfField = group.getField();
		if (pdfField == null) {
			// The first radio creates the parent field, named after the group. Passing true keeps
			// one button selected once any button has been chosen.
			pdfField = PdfFormField.createRadioButton(writer, true);
			pdfField.setFieldName(name);
			group.setField(pdfField);
		}

		try {
			pdfField.addKid(radio.getRadioField());
		} catch (Exception e) {
			// A failed addKid is only printed, and the radio is still counted and recorded as a
			// child.
			e.printStackTrace();
		}

		// Maps the radio's field name to its group name. getParent returns null for names never
		// added.
		parents.put(radio.getFieldName(), name);

		// the group is written once its last expected radio has been added
		int count = group.decrement();
		// Fires only when the count reaches exactly zero. Extra adds drive the count negative and
		// the group is never written again.
		if (count == 0) {
			writer.addAnnotation(group.getField());
		}
	}

	public String getParent(String child) {
		return parents.get(child);
	}

	private class SignixGroup {
		private PdfFormField pdfField = null;
		private int count = 0;
		private void increment() {
			this.count++;
		}

		//return the decremented count
		private int decrement() {
			this.count--;
			return this.count;
		}

		private void setField(PdfFormField field) {
			pdfField = field;
		}

		private PdfFormField getField() {
			return pdfField;
		}
	}

}
