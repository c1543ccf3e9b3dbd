package com.bravoria.clearcase;

import com.bravoria.resourcemanagement.cmcommands.*;
import com.bravoria.resourcemanagement.cmframework.CMConnectException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.ICMInternalConstants;
import com.bravoria.resourcemanagement.cmframework.RSRegistryLookUp;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.FileMonitorMgr;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The ClearCase service: filesystem or ClearCase mode, the commands of the menu, the listeners
 * told of CM changes and the view properties of the workspace projects.
 */
public class RSCMService implements ICMCommandReceiver {
	public static final int NULLCALSTATE = -1;
	public static final int UPDATE_UNITS = 1;
	public static final int UPDATE_PARENTS = 2;
	public static final QualifiedName VIEW_TAG = new QualifiedName(ClearCasePlugin.PLUGIN_ID, "VIEW_TAG");
	public static final QualifiedName VIEW_TYPE = new QualifiedName(ClearCasePlugin.PLUGIN_ID, "VIEW_TYPE");
	public static final QualifiedName VOB_TYPE = new QualifiedName(ClearCasePlugin.PLUGIN_ID, "VOB_TYPE");
	public static final QualifiedName CM_STATUS_CHANGED = new QualifiedName(ClearCasePlugin.PLUGIN_ID, "CM_STATUS_CHANGED");
	public static final String TRUE_AS_STRING = "true";
	public static final String FALSE_AS_STRING = "false";

	private static RSCMService s_instance = null;
	/**
	 * Static, so it is shared by every caller of isClearCaseMode and isShuttingDown.
	 */
	private static boolean s_shuttingDown = false;

	private boolean m_clearCaseMode = false;
	private String m_pathSeparator = null;
	private Vector m_updateUIListeners = new Vector();
	private Hashtable m_selections = new Hashtable();
	private Hashtable m_commands = new Hashtable();
	private CMOperations m_cmOperations;
	private CMModelSettings m_modelSettings;
	private SccClearCaseImplementor m_implementor;

	/**
	 * s_instance is assigned before createCommands. A call back into getInstance from the same
	 * thread while the commands are built therefore gets this instance and does not build a second
	 * one.
	 */
	public static synchronized RSCMService getInstance() {
		if (s_instance == null) {
			s_instance = new RSCMService();
			s_instance.createCommands();
		}
		return s_instance;
	}

	private RSCMService() {
		m_cmOperations = new CMOperations(this);
		// The implementor must exist before the model settings, which take it.
		m_implementor = new SccClearCaseImplementor();
		m_modelSettings = new CMModelSettings(m_implementor, null);
	}

	/**
	 * Creates the commands of the menu, keyed by their button text, and hands each its receiver.
	 */
	private void createCommands() {
		// The number after the receiver is the command's menu group, 0 to 4. Commands whose button
		// texts are equal overwrite each other in the table, so the later one wins.
		Command[] commands = { new ConnectToClearCaseCommand(this, 0), new AddCommand(m_cmOperations, 1),
				new CheckoutCommand(m_cmOperations, 1), new CheckinCommand(m_cmOperations, 1),
				new UndoCheckoutCommand(m_cmOperations, 1), new HijackCommand(this, 1),
				new UndoHijackCommand(m_cmOperations, 1), new GetCommand(m_cmOperations, 1),
				new RefreshStatusCommand(m_cmOperations, 1), new CompareCommand(m_cmOperations, 2),
				new VersionTreeCommand(m_implementor, 2), new HistoryCommand(m_cmOperations, 2),
				new PropertiesCommand(m_cmOperations, 2), new RunToolCommand(m_cmOperations, 2),
				new SetActivityCommand(m_implementor, 3), new FindCheckoutsCommand(m_implementor, 3),
				new CreateViewCommand(m_implementor, 3), new JoinProjectCommand(m_implementor, 3),
				new EditViewProperties(m_implementor, 3), new UpdateViewCommand(m_implementor, 3),
				new DeliverCommand(m_implementor, 3), new RebaseCommand(m_implementor, 3),
				new StartViewCommand(m_implementor, 3), new StopViewCommand(m_implementor, 3),
				new MountVobCommand(m_implementor, 3), new UnmountVobCommand(m_implementor, 3),
				new ScanCommand(m_implementor, 3), new MergeManagerCommand(m_implementor, 3),
				new BuildCommand(m_implementor, 4), new HelpCommand(m_implementor, 4) };
		for (int i = 0; i < commands.length; i++) {
			m_commands.put(commands[i].getButtonText(), commands[i]);
		}
		// Runs only once every command is in the table.
		getModelSettings().getImplementor().updateUICommands(getCmOperations());
	}

	public Command getCommand(String buttonText) {
		return (Command) m_commands.get(buttonText);
	}

	/**
	 * @return the absolute path of the named JNI library in the folder named by the system
	 *         property clearcase.native.dir, else in the first folder of java.library.path that
	 *         holds it
	 */
	public static String getLibraryLocation(String libraryBaseName) {
		// The platform adds its own prefix and suffix, for example "foo" becomes "libfoo.so" on
		// Linux and "foo.dll" on Windows.
		String fileName = System.mapLibraryName(libraryBaseName);
		// When this property is set it wins, even if the file is not there.
		String dir = System.getProperty("clearcase.native.dir");
		if (dir == null) {
			StringTokenizer path = new StringTokenizer(System.getProperty("java.library.path", ""), File.pathSeparator);
			while (dir == null && path.hasMoreTokens()) {
				String candidate = path.nextToken();
				if (new File(candidate, fileName).exists()) {
					dir = candidate;
				}
			}
		}
		// Falls back to the working directory, so the returned file may not exist.
		return new File(dir == null ? "." : dir, fileName).getAbsolutePath();
	}

	public static boolean isShuttingDown() {
		return s_shuttingDown;
	}

	/**
	 * Clearing the flag while a shut down is under way leaves the service in ClearCase mode.
	 */
	public void setShuttingDown(boolean shuttingDown) {
		s_shuttingDown = shuttingDown;
	}

	public boolean isClearCaseMode() {
		// During a shut down this is false while isFilesystemMode is also false.
		return m_clearCaseMode && !s_shuttingDown;
	}

	public boolean isFilesystemMode() {
		return !m_clearCaseMode;
	}

	public void setFilesystemMode() {
		m_clearCaseMode = false;
	}

	/**
	 * Enters ClearCase mode, gives every open project the properties of its view and connects the
	 * projects that lie in one.
	 */
	public void startClearCaseMode(String clearCaseVersion, IProgressMonitor monitor) {
		m_clearCaseMode = true;
		for (Enumeration e = getAllWorkSpaceProjects(); e.hasMoreElements();) {
			connectProject((IProject) e.nextElement());
		}
		// Must follow connectProject: only models whose root project already has VIEW_TAG get
		// connected.
		connectToClearCase(true);
	}

	/**
	 * Disconnects the connected models and returns to filesystem mode.
	 */
	public void shutDown(boolean workbenchClosing) {
		// Set first, so isClearCaseMode reads false while the models are disconnected.
		s_shuttingDown = true;
		for (Enumeration e = getAllWorkSpaceResources().elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
			if (model.isConnected()) {
				m_cmOperations.disconnect(model);
			}
		}
		m_implementor.close();
		try {
			// Only this step is guarded. If it fails, the failure is logged and the service still
			// returns to filesystem mode.
			FileMonitorMgr.releaseAllDirectories();
		} catch (Throwable t) {
			ClearCasePlugin.logError("RSCMService: cannot release the monitored folders", t);
		}
		m_clearCaseMode = false;
		s_shuttingDown = false;
	}

	/**
	 * Sets VIEW_TAG, VIEW_TYPE and VOB_TYPE of a project from the view it lies in; a project
	 * outside any view gets none.
	 */
	public void connectProject(IProject project) {
		// A closed project, or one with no local location, keeps the properties it had.
		if (!project.isOpen() || project.getLocation() == null) {
			return;
		}
		String viewTag = null, viewType = null, vobType = null;
		try {
			// The text is expected as "tag,type,vobtype". With fewer fields the missing token is
			// logged, and the fields read so far are kept; for example "v,DYNAMIC" leaves vobType
			// null.
			StringTokenizer props = new StringTokenizer(m_implementor.getViewProperties(project.getLocation().toOSString()), ",");
			viewTag = props.nextToken();
			viewType = props.nextToken();
			vobType = props.nextToken();
		} catch (Throwable t) {
			ClearCasePlugin.logError("RSCMService: no view properties for " + project.getName(), t);
		}
		// A missing tag or the tag "NONE" clears all three properties.
		boolean inView = viewTag != null && !viewTag.equals("NONE");
		try {
			project.setSessionProperty(VIEW_TAG, inView ? viewTag : null);
			project.setSessionProperty(VIEW_TYPE, inView ? viewType : null);
			project.setSessionProperty(VOB_TYPE, inView ? vobType : null);
		} catch (CoreException e) {
			ClearCasePlugin.logError("RSCMService: cannot set the view of " + project.getName(), e);
		}
		if (inView) {
			monitorFolders(project);
		}
	}

	/**
	 * Has the file monitor watch every folder of the project, so that changes made outside the
	 * workbench reach notifyListeners.
	 */
	private void monitorFolders(IProject project) {
		try {
			project.accept(new IResourceVisitor() {
				public boolean visit(IResource resource) throws CoreException {
					if (resource instanceof IContainer) {
						try {
							FileMonitorMgr.monitorDirectory(resource.getLocation().toOSString());
						} catch (Throwable t) {
							ClearCasePlugin.logError("RSCMService: cannot monitor " + resource, t);
							// Skips the children of this folder only; the visit goes on with the
							// other folders.
							return false;
						}
					}
					return true;
				}
			});
		} catch (CoreException e) {
			ClearCasePlugin.logError("RSCMService: cannot monitor " + project.getName(), e);
		}
	}

	/**
	 * Connects the models of the workspace projects that lie in a view.
	 */
	public void connectToClearCase(boolean getPath) {
		for (Enumeration e = getAllWorkSpaceResources().elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel) e.nextElement();
			if (!model.isConnected() && new CMUnit(model.getRootUnit()).getProperty(VIEW_TAG) != null) {
				try {
					m_cmOperations.connect(model, getPath);
				} catch (CMConnectException ex) {
					// A failure is logged, and the remaining models are still tried.
					ClearCasePlugin.logError(ex.getMessage(), ex);
				}
			}
		}
	}

	/**
	 * Hijacks the checked-in files of snapshot views: they are made writable without a checkout.
	 */
	public boolean hijack(UnitStatusCache models) {
		Vector units = models.getAllUnits();
		for (int i = 0; i < units.size(); i++) {
			CMUnit unit = (CMUnit) units.get(i);
			// Units in dynamic views are skipped. A project without VIEW_TYPE is treated as not
			// dynamic.
			if (unit.isCheckedIn() && !"DYNAMIC".equals(new CMUnit(unit.getProject()).getProperty(VIEW_TYPE))) {
				unit.getResource().getLocation().toFile().setWritable(true);
				// Read after the file is made writable, so the new state is seen.
				unit.refreshStatus();
			}
		}
		// Every unit is reported, including those that were skipped. The method always returns
		// true.
		m_cmOperations.notifyStatusChange(units);
		return true;
	}

	/**
	 * Reads the status of the units again (with UPDATE_PARENTS, of their folders too) and tells
	 * the listeners of those that changed.
	 */
	public void updateStatus(UnitStatusCache models, int what) {
		Vector units = models.getAllUnits();
		Vector changed = new Vector();
		for (int i = 0; i < units.size(); i++) {
			CMUnit unit = (CMUnit) units.get(i);
			changed.add(unit);
			// With UPDATE_UNITS the condition stops the loop at once. Otherwise the loop climbs up
			// to the workspace root, without including it. A folder shared by two units is added,
			// and refreshed, twice.
			for (IContainer parent = unit.getResource().getParent(); what == UPDATE_PARENTS
					&& parent != null && parent.getType() != IResource.ROOT; parent = parent.getParent()) {
				changed.add(new CMUnit(parent));
			}
		}
		for (int i = 0; i < changed.size(); i++) {
			((CMUnit) changed.get(i)).refreshStatus();
		}
		m_cmOperations.notifyStatusChange(changed);
	}

	/**
	 * Refreshes the resource from disk (event 4: a file changed outside the workbench, whose status
	 * is read again) and tells the listeners.
	 */
	public void notifyListeners(int event, IResource resource) {
		Vector resources = new Vector();
		resources.add(resource);
		// Only event 4 rereads the status; every other event just refreshes the resource.
		if (event == 4) {
			new CMUnit(resource).refreshStatus();
		}
		// One level here. Command results in notifyCMOpListener are refreshed to full depth.
		refreshAndTell(resources, IResource.DEPTH_ONE);
	}

	/**
	 * Refreshes the resources a command changed, with their status, and tells the listeners.
	 */
	public void notifyCMOpListener(int event, ICMCommand command, Vector resources) {
		for (int i = 0; i < resources.size(); i++) {
			new CMUnit((IResource) resources.get(i)).refreshStatus();
		}
		refreshAndTell(resources, IResource.DEPTH_INFINITE);
	}

	private void refreshAndTell(Vector resources, int depth) {
		for (int i = 0; i < resources.size(); i++) {
			try {
				((IResource) resources.get(i)).refreshLocal(depth, null);
			} catch (CoreException e) {
				ClearCasePlugin.logError("RSCMService: cannot refresh " + resources.get(i), e);
			}
		}
		// All listeners get one map that covers every resource.
		SelectionMapToCMUnits map = new SelectionMapToCMUnits(null, new StructuredSelection(resources), null);
		for (int i = 0; i < m_updateUIListeners.size(); i++) {
			((IUpdateUIListener) m_updateUIListeners.get(i)).update(map, false);
		}
	}

	public Vector getListOfUpdateUIListeners() {
		// The live list: callers add and remove listeners on it directly.
		return m_updateUIListeners;
	}

	public Map getListOfSelections() {
		return m_selections;
	}

	public CMOperations getCmOperations() {
		return m_cmOperations;
	}

	/**
	 * @return the settings of models that are not connected; their implementor is the ClearCase
	 *         one
	 */
	public CMModelSettings getModelSettings() {
		return m_modelSettings;
	}

	public Enumeration getAllWorkSpaceProjects() {
		Vector open = new Vector();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].isOpen()) {
				open.add(projects[i]);
			}
		}
		return open.elements();
	}

	/**
	 * @return the open projects of the workspace, one unit each
	 */
	public UnitStatusCache getAllWorkSpaceResources() {
		Vector projects = new Vector();
		for (Enumeration e = getAllWorkSpaceProjects(); e.hasMoreElements();) {
			projects.add(e.nextElement());
		}
		return CMTypeConverter.getUSCacheFromVector(projects);
	}

	/**
	 * @param type ICMInternalConstants.RM_BOOLEAN, RM_INT or RM_STRING
	 * @return the value in the plug-in's preference store
	 */
	public Object getPreference(String key, int type) {
		// Needs a running plug-in; after stop getPlugin() is null.
		IPreferenceStore store = ClearCasePlugin.getPlugin().getPreferenceStore();
		switch (type) {
		case ICMInternalConstants.RM_BOOLEAN:
			return Boolean.valueOf(store.getBoolean(key));
		case ICMInternalConstants.RM_INT:
			return Integer.valueOf(store.getInt(key));
		default:
			// Any other type, not just RM_STRING, is read as a string.
			return store.getString(key);
		}
	}

	public String getPathSeparator() {
		// Cached once it is non-null; a null answer is asked for again on the next call.
		if (m_pathSeparator == null) {
			m_pathSeparator = ClearCaseConnection.getCCExtendedPathSeparator();
		}
		return m_pathSeparator;
	}

	/**
	 * @return whether a Team Explorer or CCRC provider is among the installed SCC providers
	 */
	public boolean isCTEOrCCRCInstalled() {
		String root = "HKEY_LOCAL_MACHINE";
		String list = "Software\\SourceCodeControlProvider\\InstalledSCCProviders";
		try {
			String[] names = RSRegistryLookUp.getValueNames(root, list);
			for (int i = 0; names != null && i < names.length; i++) {
				// Each value under the list names a key whose SCCServerName is matched. The match
				// is by substring, with case kept.
				String name = RSRegistryLookUp.getValue(root, RSRegistryLookUp.getValue(root, list, names[i]), "SCCServerName");
				if (name != null && (name.indexOf("Team Explorer") != -1 || name.indexOf("CCRC") != -1)) {
					return true;
				}
			}
		} catch (Throwable t) {
			ClearCasePlugin.logError("RSCMService: cannot read the SCC providers", t);
		}
		return false;
	}

	/**
	 * @return whether the installed ClearCase is version 8 or later
	 */
	public boolean cteInstallIsEightOrGreater() {
		try {
			String version = ClearCaseConnection.getCCVersion();
			// The first field before '.', '+' or a space is taken: "8.0.1" gives 8 and true, "7.1"
			// gives false. A missing or non-numeric version is false.
			return Integer.parseInt(new StringTokenizer(version, ".+ ").nextToken()) >= 8;
		} catch (Throwable t) {
			return false;
		}
	}

	public ProjectDescription getProjectDescription() {
		// A new object on every call.
		return new ProjectDescription();
	}

	/**
	 * Keeps the project description files under source control with the projects' elements.
	 */
	public class ProjectDescription {

		/**
		 * Adds the .project file of each project of the models to source control if it is not
		 * yet.
		 */
		public void checkUnits(UnitStatusCache models) {
			Vector files = new Vector();
			for (Enumeration e = models.elements(); e.hasMoreElements();) {
				IProject project = ((UnitStatusCache.CMModel) e.nextElement()).getRootUnit().getProject();
				CMUnit unit = new CMUnit(project.getFile(".project"));
				// Only a .project that exists and is not yet controlled is added.
				if (unit.getResource().exists() && !unit.isControlled(true)) {
					files.add(unit.getResource());
				}
			}
			// All the files go into a single add. When there is nothing to add, no add runs.
			if (!files.isEmpty()) {
				m_cmOperations.add(CMTypeConverter.getUSCacheFromVector(files),
						ResourceClass.GetResourceString("AddToSourceComment.message"), false);
			}
		}
	}
}
