package Updater;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class Resources {

    /**
     * The bundles load when the class initializes. A missing bundle makes getBundle throw
     * MissingResourceException, and the class then fails to initialize.
     */
    public static ResourceBundle version = ResourceBundle.getBundle("resources/version");

    public static ResourceBundle urls = ResourceBundle.getBundle("resources/url");

    public static ResourceBundle global = ResourceBundle.getBundle("resources/global");

    /**
     *
     * build the resource path for a resource stream relative to the given
     * class.
     *
     * @param refClass
     *            reference class - hint> use the calling class e.g.: this.class
     * @param strResource
     *            resource name
     * @return the resource path to be used with
     *         <code>Class.getResourceAsStream()</code>
     */
    public static String getResourceStream(Class refClass, String strResource) {

        refClass.getClassLoader();
        String strPackageName = refClass.getName();
        // Updater.MainPanel with "x.png" gives "Updater/x.png". A class in the default package
        // gives just "x.png". There is never a leading slash.
        final int dotIndex = strPackageName.lastIndexOf('.');

        if (dotIndex == -1) {
            strPackageName = "";

        } else {
            strPackageName = strPackageName.substring(0, dotIndex).replace('.', '/');

        }

        final String resourcePath = ((strPackageName.length() > 0) ? (strPackageName + '/') : "")
                + strResource;

        return resourcePath;

    } // end getResourceStream

    /**
     * Allows searching for the given imagePath either locally or around this
     * component parent, so jar distributions can still find packaged resources
     *
     * @param parent
     *            a parent component from which to start the lookup
     * @param imagePath
     *            the resource path to the icon
     */
    public static ImageIcon getImageResource(Component parent, String imagePath) {
        // Searches from the classpath root first. If that fails, imagePath is treated as a file
        // path, which yields an icon without an image rather than null.
        URL url = parent.getClass().getResource("/" + imagePath);
        if (url != null)
            return new ImageIcon(url);
        return new ImageIcon(imagePath);
    }

    /**
     *
     * convert an int colour representation to a java colour
     *
     * @param icolor - int colour representation
     * @return the java colour
     */
    public static Color intToColor(int icolor) {

        // The alpha bits are ignored, so 0x80FF0000 becomes opaque red. colorToInt includes alpha,
        // so opaque red gives 0xFFFF0000, and a round trip does not keep the original alpha.
        Color color = new Color(icolor);

        return (color);

    } // end intToColor

    /**
     *
     * convert a java colour to its int representation
     *
     * @param color - a java colour
     * @return java colour as int
     */
    public static int colorToInt(Color color) {

        return (color.getRGB());
    } // end colorToint

    /**
     * get the default locale
     *
     * @return the default locale for this env
     */
    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

}
