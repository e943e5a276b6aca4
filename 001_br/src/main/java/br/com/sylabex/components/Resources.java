package br.com.sylabex.components;

import java.awt.Component;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A class containing a list of objects to be translated when the user selects
 * a different language.
 */
public class Resources {

         // version
         public static ResourceBundle version = ResourceBundle
                  .getBundle("resources.version");
	
         // url
         public static ResourceBundle urls = ResourceBundle
                  .getBundle("resources.url");

         /**
          * Global resources file
          */
         public static ResourceBundle global = ResourceBundle
                  .getBundle("resources.global");

         /**
          * Spellout resource file
          */
         public static ResourceBundle spellout = ResourceBundle.getBundle("resources.spellout");

         /**
          * Error messages file
          */
         public static ResourceBundle errorMessages = ResourceBundle
                  .getBundle("resources.errors");
         
         /**
          * e-Sign preview properties file
          */
         public static ResourceBundle esignpreview = ResourceBundle
                  .getBundle("resources.esignpreview");
         
         /**
          * List of LangItems updated when the locale is changed
          */
         private static List<LangItem> items = new ArrayList<LangItem>();

         /**
          * Build a resource path prefixed with the part of the class name after its last dot
          * @param refClass
          * @param strResource
          * @return
          */
         public static String getResourceStream(Class<?> refClass, String strResource)   {

             // Example: refClass a.b.Icons with strResource "x.png" gives ".Icons/x.png", since
             // substring keeps the dot. A class in the default package gives just "x.png".
             String strPackageName = refClass.getName();
             
             // keep the part from the last dot on
             int lastDot = strPackageName.lastIndexOf('.');
             if (lastDot == -1) {
                 // if no dot found, the package name is empty
                 strPackageName = "";
             } else {
                 strPackageName = strPackageName.substring(lastDot);
             }

             String resourcePath = (strPackageName.length() > 0?strPackageName + "/":"") + strResource;

             return resourcePath;
         }

         /**
          * The leading slash starts the classpath lookup at the root, so clazz only decides the
          * class loader. If nothing is found, imagePath is read as a file path, and a missing file
          * gives an icon with no image rather than an exception.
          */
         public static ImageIcon getImageResource(Class<?> clazz, String imagePath) {
        	 
        	 // look in the classpath first
        	 URL url = clazz.getResource("/" + imagePath);

        	 if (url != null) {
        		 // found it
        		 return new ImageIcon(url);
        	 }

        	 // otherwise, load it as a file path
        	 return new ImageIcon(imagePath);
         }
         
         public static ImageIcon getImageResource(Component parent, String imagePath) {
        	 return getImageResource(parent.getClass(), imagePath);
         }
         
         /**
          * Format a message with placeholder {0}, etc. and translate it
          * @param key
          * @param arguments
          * @return
          */
         public static String formatGlobal(String key, Object... arguments) {

        	 // A missing key throws MissingResourceException. MessageFormat treats single quotes
        	 // as escapes, so a literal apostrophe in the template must be doubled.
        	 String template = global.getString(key);

        	 return MessageFormat.format(template, arguments);
         }

         /**
          * Register a button with text and tool tip keys
          * @param item
          * @param key
          * @param ttkey
          */
         public static void addGlobal(Component item, String key, String ttkey)
         {
        	 // Items are only ever added, so registered components stay referenced for the life of
        	 // the class.
        	 items.add(LangItem.create(item, LangItem.Resource.GLOBAL, key, ttkey));
         }
         
         public static void addTabGlobal(Component item, String key, Component comp)   { 
        	 // comp must be a tab of item at each locale change, or that tab keeps its old title.
        	 items.add(LangItem.create(item, LangItem.Resource.GLOBAL, key, comp));
         }
         
         /**
          * Register an item to the group of items to be updated
          * ("localized") on language selection
          * @param key String key of the text
          * @return Object reference to LangItem instance 
          */
         public static Object addGlobal(String key)
         {
        	 // Callers should call toString when the text is needed, because a stored copy of the
        	 // string does not follow later locale changes.
        	 LangItem item = LangItem.create(LangItem.Resource.GLOBAL, key);

        	 items.add(item);
        	 
        	 return item;
         }
         
         /**
          * Add JLabel to resource
          * @param key String of register JLabel
          * @return lbl JLabel
          */
         public static JLabel addLabelGlobal(String key) {
        	 // create text
        	 String title = global.getString(key);
        	 // The text comes from the current bundle now; later changes arrive through the
        	 // registered item.
        	 JLabel result = new JLabel(title);
        	 // register item
        	 items.add(LangItem.create(result, LangItem.Resource.GLOBAL, key));
        	 return result;
         }
         
         /**
          * Add button to register
          * @param key String key register button
          * @param imagePath String image source
          * @return btn JButton
          */
         public static JButton addButtonGlobal(String key, String imagePath) {
        	 return addButtonGlobal(key, null, imagePath);
         }
         
         public static JButton addButtonGlobal(String key, String ttkey, String imagePath) {
        	 // create text
        	 String title = global.getString(key);
        	 Icon icon = getImageResource(Resources.class, imagePath);
        	 JButton result = new JButton(title, icon);
        	 
        	 if (ttkey != null)
        		 result.setToolTipText(global.getString(ttkey));
        	 
        	 // register item
        	 items.add(LangItem.create(result, LangItem.Resource.GLOBAL, key, ttkey));
        	 return result;
         }
         
         /**
          * Change language
          * @param language
          * @param country
          */
         public static void changeLocale(String language, String country) {

        	 // Only global, errors and esignpreview are reloaded. version, urls and spellout keep
        	 // the bundles loaded with the class.
        	 Locale loc = new Locale(language, country);
        	 
        	 global = ResourceBundle.getBundle("resources.global", loc); 
        	 errorMessages = ResourceBundle.getBundle("resources.errors", loc);
        	 esignpreview = ResourceBundle.getBundle("resources.esignpreview", loc);


        	 /*
        	  * Set locale default 
        	  */
                 JOptionPane.setDefaultLocale(loc);
              	 JFileChooser.setDefaultLocale(loc);

              	 // The bundles are replaced before this loop because each update reads the static
              	 // fields. The updates change Swing components, so this belongs on the event
              	 // dispatch thread.
              	 for (LangItem item : items) {
        		 item.update();
        	 }
         }
         
         
         
}
