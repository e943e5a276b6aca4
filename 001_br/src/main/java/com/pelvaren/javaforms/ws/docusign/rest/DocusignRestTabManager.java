/*
 * Groups an envelope's signature fields, first by recipient ID and then by raw field type, so the
 * JSON factory can write each signer's tab arrays one type at a time. The constructor does all the
 * grouping; get and getRadioGroups only read the result. Radio buttons are grouped apart, by
 * radio-group name, into RadioGroup objects that wrap their buttons in a group object when
 * written. Each TabCollection writes its fields' JSON in the order the fields were added.
 */
package com.pelvaren.javaforms.ws.docusign.rest;

import com.pelvaren.javaforms.esignatures.SignField;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DocusignRestTabManager
{
	/**
	 * Keyed by recipient ID; a recipient gets an entry only after a field for it that will be sent
	 * has been seen.
	 */
	private Map<Integer, RecipientTabs> recipientTabs = new HashMap<Integer, RecipientTabs>();

	public DocusignRestTabManager(List<SignField> tabs)
	{
		if (tabs == null) {
			return;
		}
		for (SignField tab : tabs) {
			if (!tab.willBeSent()) {
				continue;
			}
			RecipientTabs recTabs = recipientTabs.get(tab.getRecipientID());
			if (recTabs == null) {
				recTabs = new RecipientTabs();
				recipientTabs.put(tab.getRecipientID(), recTabs);
			}
			recTabs.add(tab);
			// Children go into the parent's recipient entry, whatever their own recipient ID, and
			// they are not checked with willBeSent. Each child is still grouped under its own raw
			// type.
			for (SignField child : tab.getChildren()) {
				recTabs.add(child);
			}
		}
	}

	/**
	 * Returns null when the recipient has no sent fields or none of that raw type. Radio buttons
	 * are never stored here, so "radiobutton" also gives null.
	 */
	public DocusignRestTabManager.TabCollection get(int recipientId, String tabType)
	{
		RecipientTabs recTabs = recipientTabs.get(recipientId);
		if (recTabs != null) {
			return recTabs.get(tabType);
		}
		return null;
	}

	public Collection<TabCollection> getRadioGroups(int recipientId)
	{
		RecipientTabs recTabs = recipientTabs.get(recipientId);
		if (recTabs != null) {
			return recTabs.getRadioGroups();
		}
		return null;
	}

	/**
	 * Per-recipient buckets: one map from raw type to fields, and one from radio-group name to
	 * RadioGroup.
	 */
	class RecipientTabs
	{
		private Map<String, TabCollection> tabCollection = new HashMap<String, TabCollection>();
		private Map<String, TabCollection> radioGroups = new HashMap<String, TabCollection>();

		public RecipientTabs()
		{
		}

		public void add(SignField tab)
		{
			TabCollection tabs;
			// Groups are keyed by name alone, so buttons with the same group name share one
			// RadioGroup. That group takes its document and recipient IDs from the first button
			// seen.
			if (tab.getRawType().equals("radiobutton")) {
				tabs = radioGroups.get(tab.getRadioGroupName());
				if (tabs == null) {
					tabs = new DocusignRestTabManager.RadioGroup(tab);
					radioGroups.put(tab.getRadioGroupName(), tabs);
				}
			}
			else {
				tabs = tabCollection.get(tab.getRawType());
				if (tabs == null) {
					tabs = new TabCollection();
					tabCollection.put(tab.getRawType(), tabs);
				}
			}
			tabs.add(tab);
		}

		public TabCollection get(String tabType)
		{
			return tabCollection.get(tabType);
		}

		public Collection<TabCollection> getRadioGroups()
		{
			return radioGroups.values();
		}
	}

	public class TabCollection
	{
		private List<SignField> coll = new ArrayList<>();

		public void add(SignField tab)
		{
			coll.add(tab);
		}

		public void writeTabs(Writer pw)
		{
			StringBuilder sb = new StringBuilder();
			for (SignField tab : coll) {
				sb.append(tab.toJson());
			}
			// the last character is left out
			int end = sb.length() - 1;
			// Example: a built text of "ab" gives end 1 and writes "a". A text of one character or
			// less writes nothing, so an empty collection yields an empty array.
			if (end > 0) {
				try {
					pw.write(sb.substring(0, end));
				}
				catch (IOException e) {
				}
			}
		}

	}

	public class RadioGroup extends TabCollection
	{

		private String groupName;
		private int documentId;
		private int recipientId;

		/**
		 * Copies the group's name and IDs from the button that creates it; later buttons only add
		 * radios.
		 */
		public RadioGroup(SignField tab)
		{
			super();
			this.groupName = tab.getRadioGroupName();
			this.documentId = tab.getDocumentID();
			this.recipientId = tab.getRecipientID();
		}

		@Override
		public void writeTabs(Writer pw)
		{
			try {
				// Writes, for example,
				// {"groupName":"g","documentId":"1","recipientId":"2","radios":[…]}, with both IDs
				// quoted as strings.
				pw.write("{\"groupName\":\""+groupName+"\",");
				pw.write("\"documentId\":\"" + documentId + "\",");
				pw.write("\"recipientId\":\"" + recipientId + "\",");
				pw.write("\"radios\":[");
				super.writeTabs(pw);
				pw.write("]}");				
				
			} 
			catch (IOException e) {
			}
		}
		
	}
}
