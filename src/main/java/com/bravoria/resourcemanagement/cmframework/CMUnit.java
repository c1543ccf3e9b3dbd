package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.QualifiedName;

/**
 * The CM view of one workspace resource. Its properties and its CM status are kept as session
 * properties of the resource, so every unit made for the same resource sees them. Status codes are
 * those of ClearCaseConnection.getCalCMStatus: 8 checked in, 16 not controlled, 32 checked out,
 * 64 hijacked, 0 not yet known.
 */
public class CMUnit {
	/**
	 * This is the key under which the status Integer is cached on the resource.
	 */
	private static final QualifiedName CM_STATUS = new QualifiedName(ClearCasePlugin.PLUGIN_ID, "CM_STATUS");

	private IResource m_resource;

	public CMUnit(IResource resource) {
		m_resource = resource;
	}

	public IResource getResource() {
		return m_resource;
	}

	public IProject getProject() {
		return m_resource.getProject();
	}

	public Object getProperty(QualifiedName key) {
		try {
			// A CoreException reads as a missing property.
			return m_resource.getSessionProperty(key);
		} catch (CoreException e) {
			return null;
		}
	}

	public void setProperty(QualifiedName key, String value) {
		try {
			m_resource.setSessionProperty(key, value);
		} catch (CoreException e) {
			ClearCasePlugin.logError("CMUnit: cannot set " + key + " on " + m_resource, e);
		}
	}

	/**
	 * @return the status last read, 0 if it was never read
	 */
	public int getCMStatus() {
		Integer status = null;
		try {
			status = (Integer) m_resource.getSessionProperty(CM_STATUS);
		} catch (CoreException e) {
		}
		// A missing property and a failed read both give 0, so the next getCMStatus(false) asks
		// ClearCase.
		return status == null ? 0 : status.intValue();
	}

	/**
	 * Reads the status from ClearCase; outside ClearCase mode or when ClearCase can't answer the
	 * status stays unknown. A change marks the unit CM_STATUS_CHANGED.
	 */
	public int refreshStatus() {
		// The status stays 0 outside ClearCase mode or when getCalCMStatus throws, and a status
		// that was known is then cleared to 0.
		int status = 0;
		if (RSCMService.getInstance().isClearCaseMode()) {
			try {
				status = ClearCaseConnection.getCalCMStatus(this);
			} catch (Throwable t) {
				ClearCasePlugin.logError("CMUnit: cannot read the status of " + m_resource, t);
			}
		}
		// Only a change writes the property and sets CM_STATUS_CHANGED. Reading the same status
		// twice marks nothing.
		if (status != getCMStatus()) {
			try {
				m_resource.setSessionProperty(CM_STATUS, Integer.valueOf(status));
			} catch (CoreException e) {
				// When the status cannot be stored, CM_STATUS_CHANGED is not set, but the fresh
				// status is still returned.
				return status;
			}
			setProperty(RSCMService.CM_STATUS_CHANGED, RSCMService.TRUE_AS_STRING);
		}
		return status;
	}

	/**
	 * @param refresh read the status again even when it is known
	 */
	public int getCMStatus(boolean refresh) {
		int status = getCMStatus();
		// A status of 0 is read again even without refresh, so an unknown status costs a ClearCase
		// call every time.
		return (refresh || status == 0) ? refreshStatus() : status;
	}

	/**
	 * @return whether the file's owner may write it (its mode, which even a super-user sees)
	 */
	public boolean isWritable() {
		IPath path = m_resource.getLocation();
		try {
			// A null location gives false without touching the file system.
			return path != null && Files.getPosixFilePermissions(path.toFile().toPath()).contains(PosixFilePermission.OWNER_WRITE);
		} catch (IOException | UnsupportedOperationException e) {
			// The path is not null here: a null location returned false before any call could
			// throw.
			return path.toFile().canWrite();
		}
	}

	public boolean isCheckedOut(boolean refresh) {
		return getCMStatus(refresh) == 32;
	}

	public boolean isControlled(boolean refresh) {
		int status = getCMStatus(refresh);
		// Unknown (0) counts as not controlled, the same as 16.
		return status != 0 && status != 16;
	}

	public boolean isCheckedIn() {
		// This uses the cached status and asks ClearCase only when it is 0.
		return getCMStatus(false) == 8;
	}

	public boolean isHijacked() {
		return getCMStatus(false) == 64;
	}
}
