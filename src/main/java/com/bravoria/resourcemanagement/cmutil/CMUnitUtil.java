package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tests and filters of CM units.
 */
public class CMUnitUtil {

	/** How many units must match. */
	public enum FilterType {
		ALL, ATLEASTONE
	}

	/** Filters of the unit states. */
	public static class Filters {
		public static final IFilter Controlled = new IFilter() {
			public boolean filter(Object o) {
				// Uses the cached state; ControlledF reads it again.
				return ((CMUnit) o).isControlled(false);
			}
		};
		/** Controlled, read again from ClearCase. */
		public static final IFilter ControlledF = new IFilter() {
			public boolean filter(Object o) {
				return ((CMUnit) o).isControlled(true);
			}
		};
		public static final IFilter NotControlled = new IFilter() {
			public boolean filter(Object o) {
				return ((CMUnit) o).getCMStatus(false) == 16;
			}
		};
		public static final IFilter UnknownStatus = new IFilter() {
			public boolean filter(Object o) {
				return ((CMUnit) o).getCMStatus(false) == 0;
			}
		};
		public static final IFilter ModelConnected = new IFilter() {
			public boolean filter(Object o) {
				// A one-unit cache yields the unit's project model; connection state is kept per
				// project, so the answer matches any other cache.
				UnitStatusCache cache = new UnitStatusCache();
				cache.add((CMUnit) o);
				return ((UnitStatusCache.CMModel) cache.elements().nextElement()).isConnected();
			}
		};
		public static final IFilter CheckedOut = new IFilter() {
			public boolean filter(Object o) {
				return ((CMUnit) o).isCheckedOut(false);
			}
		};
	}

	/**
	 * Tests the units of all models; see hasUnitsLike(Vector, ...). With dropEmptyModels, models
	 * left without units are removed from the cache.
	 */
	public static boolean hasUnitsLike(UnitStatusCache models, IFilter filter, FilterType type,
			boolean remove, boolean dropEmptyModels) {
		int count = 0;
		int matched = 0;
		Vector empty = new Vector();
		for (Enumeration e = models.elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
			Vector units = model.getAllUnits();
			count += units.size();
			matched += countUnitsLike(units, filter, remove);
			if (dropEmptyModels && units.isEmpty()) {
				empty.add(model);
			}
		}
		// Models are removed only after the walk, so the enumeration over them is not changed
		// while it runs.
		for (int i = 0; i < empty.size(); i++) {
			models.removeModel((UnitStatusCache.CMModel) empty.get(i));
		}
		// Counts all units over all models: with no units at all, ALL gives true and ATLEASTONE
		// false.
		return type == FilterType.ALL ? matched == count : matched > 0;
	}

	/**
	 * @return whether all units (ALL) or at least one unit (ATLEASTONE) match the filter; with
	 *         remove, the units that match are taken out of the vector
	 */
	public static boolean hasUnitsLike(Vector units, IFilter filter, FilterType type, boolean remove,
			boolean dropEmptyModels) {
		// The count is taken before removal, since remove shrinks the vector.
		int count = units.size();
		int matched = countUnitsLike(units, filter, remove);
		return type == FilterType.ALL ? matched == count : matched > 0;
	}

	private static int countUnitsLike(Vector units, IFilter filter, boolean remove) {
		int matched = 0;
		// Walks backwards so that removing index i does not shift the units still to be tested.
		for (int i = units.size() - 1; i >= 0; i--) {
			if (filter.filter(units.get(i))) {
				matched++;
				if (remove) {
					units.remove(i);
				}
			}
		}
		return matched;
	}
}
