package com.bravoria.resourcemanagement.cmlocalization;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives the texts of the plug-in from ResourceClass.properties beside this class.
 */
public class ResourceClass {
	private static final String BUNDLE_NAME = "com.bravoria.resourcemanagement.cmlocalization.ResourceClass";

	/**
	 * Returns the text for key, or the key itself when there is none.
	 */
	public static String GetResourceString(String key) {
		// The bundle is looked up on every call; ResourceBundle caches the loaded bundle.
		try {
			// Only the properties format: the bundle has the same name as this class.
			return ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
					ResourceClass.class.getClassLoader(),
					ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES))
					.getString(key);
		} catch (MissingResourceException e) {
			// A missing key or a missing bundle shows the key itself instead of failing.
			return key;
		}
	}
}
