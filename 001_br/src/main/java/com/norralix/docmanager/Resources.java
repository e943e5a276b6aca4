package com.norralix.docmanager;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Resource controller for the application that handles the fetching of strings
 * and images, as well as changing the localization used.
 *
 */
public class Resources
{
    private static final String BUNDLE_NAME = "resources.docmanager.messages";
    private static final String IMAGE_PATH = "images/docmanager/";

    /**
     * Loaded with the default locale when the class initializes. A missing bundle makes that
     * initialization fail.
     */
    private static ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);


    /**
     * Prevent direct instantiation of this class as it is static in nature
     */
    private Resources()
    {
    }

    /**
     * Returns the resource for the specified key as a String
     *
     * @param key Resource key
     * @return The value of the requested key as a string, or '!key!' if the
     * key does not exist
     */
    public static String getString(String key)
    {
        try
        {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e)
        {
            // A missing key does not throw. The key comes back wrapped in '!' so gaps show in the
            // UI.
            return '!' + key + '!';
        }
    }

    /**
     * Returns the resource for the specified key as an array of Strings using
     * a comma to separate the different elements
     *
     * @param key Resource key
     * @return The value of the requested key split into an array, or an array
     * holding only '!key!' if the key does not exist
     */
    public static String[] getStringArray(String key)
    {
        try
        {
            String result = RESOURCE_BUNDLE.getString(key);
            // Parts are not trimmed: "a, b" gives "a" and " b". String.split drops trailing empty
            // parts.
            return result.split(",");
        }
        catch (MissingResourceException e)
        {
            return new String[] { '!' + key + '!' };
        }
    }

    public static ImageIcon getImageResource(Class<?> clazz, String imageName)
    {
       String imagePath = IMAGE_PATH + imageName;

       // Lookup order: an absolute classpath path, then a path relative to clazz's package, then a
       // file relative to the working directory.
       URL url = clazz.getResource("/" + imagePath);
       if (url != null)
           return new ImageIcon(url);

       url = clazz.getResource(imagePath);
       if (url != null)
          return new ImageIcon(url);

       // Never returns null. A missing file gives an icon without image data.
       return new ImageIcon(imagePath);
    }

    /**
     * Returns the image resource as an ImageIcon
     *
     * @param imageName Name of the resource image
     * @return ImageIcon representation of the resource
     */
    public static ImageIcon getImageResource(String imageName)
    {
        return getImageResource(Resources.class, imageName);
    }

    /**
     * Retrieves a resource and inserts the specified values into it to produce
     * a finished product
     *
     * @param key Resource key
     * @param arguments Values to substitute in the string
     * @return The formatted string
     */
    public static String format(String key, Object... arguments)
    {
        // Unlike getString, a missing key throws MissingResourceException here. Single quotes in
        // the pattern are MessageFormat quote characters.
        String pattern = RESOURCE_BUNDLE.getString(key);
        return MessageFormat.format(pattern, arguments);
    }

    /**
     * Changes the locale of the application modifying all the external
     * representations of user-readable values.
     *
     * @param language A two character language string (ex. "en")
     * @param country A two character country string (ex. "US")
     */
    public static void setLocale(String language, String country)
    {
        Locale loc = new Locale(language, country);
        // Only the bundle is swapped. Components already built keep their old text until they
        // re-read it, for example through updateText.
        RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, loc);

    }
}
