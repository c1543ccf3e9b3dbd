package com.bravoria.resourcemanagement.cmutil;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A workbench selection and the CM units it stands for.
 */
public class SelectionMapToCMUnits {
	private ISelection m_selection;
	private UnitStatusCache m_units;

	/**
	 * Leaves m_units null, so getUnits returns an empty cache.
	 */
	public SelectionMapToCMUnits() {
	}

	/**
	 * @param units the units of the selection; if null, they are made from the resources of
	 *        structuredSelection
	 */
	public SelectionMapToCMUnits(ISelection selection, IStructuredSelection structuredSelection,
			UnitStatusCache units) {
		m_selection = selection;
		m_units = units;
		if (m_units == null && structuredSelection != null) {
			Vector resources = new Vector();
			for (Iterator i = structuredSelection.iterator(); i.hasNext();) {
				// Selected elements that adapt to no resource are skipped.
				IResource resource = Platform.getAdapterManager().getAdapter(i.next(), IResource.class);
				if (resource != null) {
					resources.add(resource);
				}
			}
			m_units = CMTypeConverter.getUSCacheFromVector(resources);
		}
	}

	public void setSelection(ISelection selection) {
		m_selection = selection;
	}

	/**
	 * @return a fresh cache of the selected units, which a command may filter as it likes
	 */
	public UnitStatusCache getUnits() {
		// Rebuilt from the resources on every call, so a command's changes never reach m_units and
		// the CMUnit objects are new each time.
		return m_units == null ? new UnitStatusCache()
				: CMTypeConverter.getUSCacheFromVector(CMTypeConverter.getResourceListFromCMUnitList(m_units.getAllUnits()));
	}
}
