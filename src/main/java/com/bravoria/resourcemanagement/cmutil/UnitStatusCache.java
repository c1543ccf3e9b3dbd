/*
 * Keeps one CMModel group per project, each holding units with distinct resources. add finds or
 * creates the group, and getAllUnits flattens the groups in order. Settings and connection state
 * live in static tables keyed by project, so models of the same project share them, whatever cache
 * they come from. getAllUnits on a model returns its live vector, so callers that remove from it
 * change the cache.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmscc.SccImplementor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * A selection of CM units, grouped by the project (model) they belong to.
 */
public class UnitStatusCache {
	private Vector m_models = new Vector();

	public UnitStatusCache() {
	}

	/**
	 * Adds the unit to the model of its project, once.
	 */
	public void add(CMUnit unit) {
		IProject project = unit.getProject();
		CMModel model = null;
		// The loop does not stop at a match, but add creates a model only when none matches, so at
		// most one model per project exists.
		for (Enumeration e = m_models.elements(); e.hasMoreElements();) {
			CMModel m = (CMModel) e.nextElement();
			if (m.getRootUnit().equals(project)) {
				model = m;
			}
		}
		if (model == null) {
			model = new CMModel(project);
			m_models.add(model);
		}
		// Duplicates are found by resource, not by unit object, so a second CMUnit for the same
		// file is ignored.
		for (int i = 0; i < model.m_units.size(); i++) {
			if (((CMUnit) model.m_units.get(i)).getResource().equals(unit.getResource())) {
				return;
			}
		}
		model.m_units.add(unit);
	}

	public Enumeration elements() {
		return m_models.elements();
	}

	public boolean isEmpty() {
		// True when no unit is held, even if empty models remain.
		return getAllUnits().isEmpty();
	}

	public Vector getAllUnits() {
		Vector units = new Vector();
		for (Enumeration e = m_models.elements(); e.hasMoreElements();) {
			units.addAll(((CMModel) e.nextElement()).m_units);
		}
		return units;
	}

	public void removeModel(CMModel model) {
		m_models.remove(model);
	}

	public IStructuredSelection getAllUnitsAsStructuredSelection() {
		Vector units = getAllUnits();
		Vector resources = new Vector();
		for (int i = 0; i < units.size(); i++) {
			resources.add(((CMUnit) units.get(i)).getResource());
		}
		return new StructuredSelection(resources);
	}

	/**
	 * The units of one project. Settings and connection live as long as the project, whichever
	 * cache the model is reached through.
	 */
	public static class CMModel {
		private static Hashtable s_settings = new Hashtable();
		private static Vector s_connected = new Vector();

		private IProject m_project;
		Vector m_units = new Vector();

		CMModel(IProject project) {
			m_project = project;
		}

		public IResource getRootUnit() {
			return m_project;
		}

		public Vector getAllUnits() {
			return m_units;
		}

		public int size() {
			return m_units.size();
		}

		public CMModelSettings getSettings() {
			CMModelSettings settings = (CMModelSettings) s_settings.get(m_project);
			// Settings are built on first use from the service's implementor and the project's
			// file-system path. The path is null when the project has no location. The settings
			// are then kept for the project.
			if (settings == null) {
				IPath location = m_project.getLocation();
				settings = new CMModelSettings(RSCMService.getInstance().getModelSettings().getImplementor(),
						location == null ? null : location.toOSString());
				s_settings.put(m_project, settings);
			}
			return settings;
		}

		public boolean isConnected() {
			return s_connected.contains(m_project);
		}

		public void connect() {
			// The check keeps each project at most once in the shared list, so the single remove
			// in disconnect is enough.
			if (!isConnected()) {
				s_connected.add(m_project);
			}
		}

		/**
		 * Disconnects the model; an SCC implementor closes the provider's project and context,
		 * which its next call opens again.
		 */
		public void disconnect() {
			s_connected.remove(m_project);
			if (getSettings().getImplementor() instanceof SccImplementor) {
				((SccImplementor) getSettings().getImplementor()).close();
			}
		}
	}
}
