package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A command of the ClearCase menu: its texts, its image and the receiver it runs on.
 */
public abstract class Command implements ICMCommand {
	/**
	 * The menu group, 0 to 4 for the commands the service creates.
	 */
	protected int m_group;
	protected String m_menuText = "";
	protected String m_buttonText = "";
	protected String m_promptText = "";
	protected String m_imageFile = null;
	protected boolean m_isSaveEnabled = false;

	public Command(int group, ICMCommandReceiver receiver) {
		m_group = group;
		// This runs the subclass's setCommandReceiver before the subclass's own field
		// initializers.
		setCommandReceiver(receiver);
	}

	public abstract void execute(UnitStatusCache selection);

	/**
	 * @return 4 when the command can run on the selection, else 0
	 */
	public abstract int queryStatus(UnitStatusCache selection);

	public abstract void setCommandReceiver(ICMCommandReceiver receiver);

	public abstract ICMCommandReceiver getCommandReceiver();

	public abstract String getOp();

	public void setImageFile(String imageBaseName) {
		m_imageFile = imageBaseName;
	}

	public void setMenuText(String text) {
		m_menuText = text;
	}

	public String getMenuText() {
		return m_menuText;
	}

	public void setButtonText(String text) {
		m_buttonText = text;
	}

	public String getButtonText() {
		return m_buttonText;
	}

	public void setPromptText(String text) {
		m_promptText = text;
	}

	public String getPromptText() {
		return m_promptText;
	}

	public void setIsSaveEnabled(boolean enabled) {
		m_isSaveEnabled = enabled;
	}

	/**
	 * @return the first unit of the selection, or null when nothing is selected
	 */
	protected static CMUnit getFirstUnit(UnitStatusCache models) {
		// A null selection and an empty one are treated alike.
		if (models == null || models.isEmpty()) {
			return null;
		}
		// "First" follows the order of getAllUnits.
		return (CMUnit) models.getAllUnits().get(0);
	}

	/**
	 * @return the file system path of the first unit of the selection, or null when nothing is
	 *         selected or the unit has no local location
	 */
	protected static String getFirstUnitPath(UnitStatusCache models) {
		CMUnit unit = getFirstUnit(models);
		// A unit without a local location gives null, as an empty selection does.
		IPath location = (unit == null) ? null : unit.getResource().getLocation();
		return (location == null) ? null : location.toOSString();
	}

	/**
	 * @param filter the state asked for, or null for any unit
	 * @return whether at least one selected unit lies in a connected model and matches the filter;
	 *         false with nothing selected
	 */
	protected static boolean hasConnectedUnitsLike(UnitStatusCache models, final IFilter filter) {
		if (models == null || models.isEmpty()) {
			return false;
		}
		// The connection is tested first so that no status is read for disconnected models.
		return CMUnitUtil.hasUnitsLike(models.getAllUnits(), new IFilter() {
			public boolean filter(Object o) {
				// A null filter accepts every unit in a connected model.
				return CMUnitUtil.Filters.ModelConnected.filter(o)
						&& (filter == null || filter.filter(o));
			}
		}, CMUnitUtil.FilterType.ATLEASTONE, false, false);
	}

	/**
	 * Refreshes the workspace files and folders found at the given paths (the change log of a
	 * ClearCase tool, or the units of a get) and tells the listeners. Paths outside the workspace
	 * are skipped.
	 */
	protected void refreshChangedFiles(Vector paths) {
		if (paths == null || paths.isEmpty()) {
			return;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		Vector resources = new Vector();
		for (int i = 0; i < paths.size(); i++) {
			// Read through toString, so the list may hold strings or files.
			Path path = new Path(paths.get(i).toString());
			// A path that no longer exists is not a directory, so a deleted folder is looked up as
			// a file. A path outside the workspace gives null.
			IResource resource = path.toFile().isDirectory() ? root.getContainerForLocation(path) : root.getFileForLocation(path);
			if (resource != null) {
				resources.add(resource);
			}
		}
		if (!resources.isEmpty()) {
			// No notification when no path mapped to a workspace resource.
			RSCMService.getInstance().notifyCMOpListener(128, this, resources);
		}
	}
}
