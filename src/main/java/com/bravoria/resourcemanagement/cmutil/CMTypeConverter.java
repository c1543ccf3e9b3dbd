/*
 * Turns resources into a unit cache through UnitStatusCache.add, which groups them by project and
 * skips repeated resources. It also maps units back to their resources in the order of the input
 * vector.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Vector;

import org.eclipse.core.resources.IResource;

/**
 * Converts between resources and CM units.
 */
public class CMTypeConverter {

	public static UnitStatusCache getUSCacheFromVector(Vector resources) {
		UnitStatusCache cache = new UnitStatusCache();
		for (int i = 0; i < resources.size(); i++) {
			cache.add(new CMUnit((IResource) resources.get(i)));
		}
		return cache;
	}

	public static Vector getResourceListFromCMUnitList(Vector cmUnits) {
		// A null list gives null, not an empty vector.
		if (cmUnits == null) {
			return null;
		}
		Vector resources = new Vector();
		for (int i = 0; i < cmUnits.size(); i++) {
			resources.add(((CMUnit) cmUnits.get(i)).getResource());
		}
		return resources;
	}
}
