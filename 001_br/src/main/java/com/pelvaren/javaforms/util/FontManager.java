/*
 * Reaches the JDK's internal font manager through reflection to register font files and read the
 * system font path. The static block picks a platform class, creates an instance and caches the
 * two Method objects. The public methods invoke these cached methods. When a method could not be
 * found or an invocation fails, they print the error and return null, so callers must handle null.
 */
package com.pelvaren.javaforms.util;

import br.com.sylabex.javaformsapplication.zipform.MainPanel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import sun.font.PhysicalFont;

/**
 * Helper class to manage font installations
 * 
 */
public class FontManager {

	private static Method registerFontFileMethod = null;
	private static Method getFontPathMethod = null;
	private static Object fontManagerInstance = null;
	
	/**
	 * Register font file using reflection API
	 * @param filePath
	 * @return
	 */
	public static PhysicalFont registerFontFile(String filePath) {
		PhysicalFont f = null;
		if (registerFontFileMethod != null) {
			try {
				// The five arguments match the five-parameter signature looked up in the static
				// block: the path, null for the String[] parameter and fixed values for the rest.
				// In the fallback branch fontManagerInstance stays null, so this is a static
				// invocation.
				f = (PhysicalFont) registerFontFileMethod.invoke(fontManagerInstance, filePath, null, 0, false, 4);			
			} catch (IllegalArgumentException e) {
				System.out.println("Cannot invoke registerFontFileMethod due to error: " + e);
			} catch (IllegalAccessException e) {
				System.out.println("Cannot invoke registerFontFileMethod due to error: " + e);
			} catch (InvocationTargetException e) {
				System.out.println("Cannot invoke registerFontFileMethod due to error: " + e);
			}
		}
		return f;
	}
	
	/**
	 * Obtain system supplied default font path using reflection API
	 * @return
	 */
	public static String getFontPath() {
		String path = null;
		if (getFontPathMethod != null) {
			try {
				// Passes true as the single boolean argument of whichever path method was
				// resolved.
				path = (String) getFontPathMethod.invoke(fontManagerInstance, true);
			} catch (IllegalArgumentException e) {
				System.out.println("Cannot invoke getFontPathMethod due to error: " + e);
			} catch (IllegalAccessException e) {
				System.out.println("Cannot invoke getFontPathMethod due to error: " + e);
			} catch (InvocationTargetException e) {
				System.out.println("Cannot invoke getFontPathMethod due to error: " + e);
			}
		}
		return path;
	}
	
	static {
		Class<?> fontManagerClass = null;
		String fontPathMethodName = "getFontPath";
		try {
			// MainPanel.CheckOS returning true selects the Windows manager; any other result
			// selects the X11 one.
			if(MainPanel.CheckOS()) {
				fontManagerClass = Class.forName("sun.awt.Win32FontManager");
			} else {
				fontManagerClass = Class.forName("sun.awt.X11FontManager");
			}
			// Reached only after Class.forName succeeds, so the name and the class always change
			// together.
			fontPathMethodName = "getPlatformFontPath";
			// If instantiation fails, the class stays set and its methods are still looked up, but
			// the instance remains null.
			fontManagerInstance = fontManagerClass.newInstance();
		} catch (ClassNotFoundException e) {
			try {
				fontManagerClass = Class.forName("sun.font.FontManager");				
			} catch (ClassNotFoundException e1) {
				System.out.println("Cannot obtain FontManager class for font installations.");
			}
		} catch (InstantiationException e) {
			System.out.println("Cannot obtain FontManager instance due to error: " + e);
		} catch (IllegalAccessException e) {
			System.out.println("Cannot obtain FontManager instance due to error: " + e);
		}
		
		// The two lookups are independent: one can fail while the other stays usable.
		if (fontManagerClass != null) {
			System.out.println("FontManager class: " + fontManagerClass.getName());
			try {
				// getMethod needs an exact public signature, so any change in parameter types
				// makes this throw NoSuchMethodException.
				registerFontFileMethod = fontManagerClass.getMethod("registerFontFile",
						String.class, String[].class, int.class, boolean.class, int.class);
			} catch (SecurityException e) {
				System.out.println("Cannot obtain FontManager method for font installations due to error: " + e);
			} catch (NoSuchMethodException e) {
				System.out.println("Cannot obtain FontManager method for font installations due to error: " + e);
			}
			try {
				getFontPathMethod = fontManagerClass.getMethod(fontPathMethodName, boolean.class);
			} catch (SecurityException e) {
				System.out.println("Cannot obtain FontManager method for system fonts path due to error: " + e);
			} catch (NoSuchMethodException e) {
				System.out.println("Cannot obtain FontManager method for system fonts path due to error: " + e);
			}
		}
	}
}
