/*
 * Keeps matching tabs selected across several JTabbedPanes. Instances are shared by name through a
 * static map, and each holds pane/component pairs. When a pane it listens to selects a registered
 * component, each other pair's component is selected in its own pane where still present. addEntry
 * only records a pair; the caller must also add the instance as a ChangeListener to the panes.
 */
package br.com.sylabex.javaformsapplication.zipform;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TabSynchronizer implements ChangeListener {
	

	private static Map<String, TabSynchronizer> instances = new HashMap<String, TabSynchronizer>();
	
	public static TabSynchronizer getInstance(String name) {
		TabSynchronizer instance = instances.get(name);
		if (instance == null)
		{
			instance = new TabSynchronizer();
			instances.put(name, instance);
		}
		return instance;
	}
	
	private List<SynchroEntry> entries = new ArrayList<SynchroEntry>();

	private class SynchroEntry {
		private JTabbedPane pane;
		private Component comp;
		
		private SynchroEntry(JTabbedPane pane, Component comp) {
			this.pane = pane;
			this.comp = comp;
		}
		
		private void doSelect() {
			// Returns -1 when the component is no longer in the pane, and that pair is then
			// skipped.
			int index = pane.indexOfComponent(comp);
			if (index > -1)
				pane.setSelectedIndex(index);
		}
	}

	private TabSynchronizer() {
	}
	

	@Override
	public void stateChanged(ChangeEvent e) {
		
		JTabbedPane source = (JTabbedPane) e.getSource();
		Component selected = source.getSelectedComponent();

		SynchroEntry activated = null;
		// Matching is by component alone; if several entries hold it, the last one wins.
		for (SynchroEntry entry : entries) {
			if (entry.comp == selected)
				activated = entry;
		}
		
		if (activated != null) {
			for (SynchroEntry entry : entries) {
				if (entry != activated)
					entry.doSelect();
			}
		}
	}

	public void addEntry(JTabbedPane pane, Component comp) {
		entries.add(new SynchroEntry(pane, comp));
	}

}
