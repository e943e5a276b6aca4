package br.com.sylabex.components;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
 * A "LangItem" is a GUI component (button, label, tabpane) or a string that will respond to the
 * selection of a language by changing its text appropriately.
 */
abstract class LangItem {

	/**
	 * Selects which Resources bundle is read on each update, so the text always follows the latest
	 * changeLocale.
	 */
	protected Resource resource;
	protected String key;
	protected String ttkey;

	/*
	 * option for list of resource files
	 */
	enum Resource {
		GLOBAL,
		ESIG,
		ERR
	}

	LangItem(Resource r, String k, String ttk) {
		resource = r;
		key = k;
		ttkey = ttk;
	}

	/*
	 * Subclasses override this method to apply the current language
	 */
	abstract void update();

	/**
	 * The overload picks the subclass and casts comp without a check, so a component of another
	 * type throws ClassCastException at registration.
	 */
	static LangItem create(Component comp, Resource r, String key, String ttkey) {
		return new LangItemBtn((AbstractButton) comp, r, key, ttkey);
	}
	static LangItem create(Component comp, Resource r, String key) {
		return new LangItemLbl((JLabel) comp, r, key);
	}
	/**
	 * target is the page component whose tab title is translated; its tab is looked up again on
	 * each update.
	 */
	static LangItem create(Component comp, Resource r, String key, Component target) {
		return new LangItemTab((JTabbedPane) comp, r, key, target);
	}

	static LangItem create(Resource r, String key) {
		return new LangItemStr(r, key);
	}

	/*
	 * Change language resource button
	 */
	static class LangItemBtn extends LangItem {

		AbstractButton btn;

		LangItemBtn(AbstractButton b, Resource r, String k, String ttk) {
			super(r, k, ttk);
			btn = b;			
		}

		/*
		 * change language Button
		 */
		void update() {

			/*
			 * Implement resources
			 */
			ResourceBundle bundle = null; 

			// Every Resource constant has a case here. A new constant without one would leave
			// bundle null, and getString would then throw NullPointerException.
			switch (resource) {
			case GLOBAL:
				bundle = Resources.global;
				break;
			case ESIG:
				bundle = Resources.esignpreview;
				break;
			case ERR:
				bundle = Resources.errorMessages;
				break;

			default:
				break;
			}

			// label
			if (key != null)
				btn.setText(bundle.getString(key));

			// tool tip
			if (ttkey != null)
				btn.setToolTipText(bundle.getString(ttkey));
		}
	}

	/*
	 * Change language resource label
	 */
	static class LangItemLbl extends LangItem {

		JLabel lbl;

		LangItemLbl(JLabel l, Resource r, String k) {
			super(r, k, null);
			lbl = l;
		}

		/*
		 * update language
		 */
		void update() {

			/*
			 * Implement resources
			 */
			ResourceBundle bundle = null;

			switch (resource) {
			case GLOBAL:
				bundle = Resources.global;
				break;
			case ESIG:
				bundle = Resources.esignpreview;
				break;
			case ERR:
				bundle = Resources.errorMessages;
				break;


			default:
				break;
			}

			// label
			lbl.setText(bundle.getString(key));

		}
	}

	
	/*
	 * Change language resource tab
	 */
	static class LangItemTab extends LangItem {
		JTabbedPane tab;
		Component comp;

		/*
		 * the tab of component c in the tabbed pane t
		 */
		LangItemTab(JTabbedPane t, Resource r, String k, Component c) {
			super(r, k, null);
			tab = t;
			comp = c;
		}

		/*
		 * update  language
		 */
		void update() {

			/*
			 * Implement resource
			 */
			ResourceBundle bundle = null; 

			switch (resource) {
			case GLOBAL:
				bundle = Resources.global;
				break;
			case ESIG:
				bundle = Resources.esignpreview;
				break;
			case ERR:
				bundle = Resources.errorMessages;
				break;

			default:
				break;
			}
			
			// indexOfComponent returns -1 when comp is not a tab of the pane at that moment, and
			// the title is then left as it is.
			int index = tab.indexOfComponent(comp);
			if (index > -1)
				tab.setTitleAt(index, bundle.getString(key));
		}
	}

	/*
	 * Reserved variable with language correspondent
	 */
	static class LangItemStr extends LangItem {
		String value;

		LangItemStr(Resource r, String k) {
			super(r, k, null);
			// Filled at construction so toString has text before any locale change. A missing key
			// throws MissingResourceException here.
			update();
		}

		/*
		 * change language of text 
		 */
		void update() {

			// implement resource
			ResourceBundle bundle = null; 

			switch (resource) {
			case GLOBAL:
				bundle = Resources.global;
				break;
			case ESIG:
				bundle = Resources.esignpreview;
				break;
			case ERR:
				bundle = Resources.errorMessages;
				break;

			default:
				break;
			}

			value = bundle.getString(key);
		}

		/*
		 * the translated text
		 */
		public String toString() {
			return value;
		}
		
	}
}
