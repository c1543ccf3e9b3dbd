/*
 * Launches ClearCase tools for the IDE's source-control commands and, for deliver, rebase, merge
 * and view update, turns the change log that the tool writes into a Vector of entries. Each
 * launcher builds one command line and hands it to Spawner. The stream-aware operations first
 * classify the project's view with getViewProperties. They then use ClearCaseConnection to look up
 * the stream, the UCM project and the integration stream before they choose the clearmrgman
 * arguments. The log-reading methods build a prefixed, timestamped stamp, and the same stamp is
 * given to every UpdateViewFileReader they create, both the one that names the path passed to the
 * tool and the one that later reads that path. updateUICommands decides which UI commands are
 * handled here, by the operations object, or by the service.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmframework.ICMInternalConstants;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmutil.FilterIMessageLogsReader;
import com.bravoria.resourcemanagement.cmutil.Spawner;
import com.bravoria.resourcemanagement.cmutil.UpdateViewFileReader;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * The boolean results of the launch methods are fixed values returned once the command is handed
 * to Spawner, not process outcomes. kill_help is the only one whose result depends on a condition.
 */
public class SccClearCaseImplementor extends SccImplementor implements 
		ICMClearCase {

	/**
	 * Runs a project build through the plug-in's ClearCaseBuild.exe launcher, giving it the build
	 * directory and the expanded build command as two quoted arguments.
	 */
	public boolean build(String sLocation, String sName) {

		boolean buildBool = true;
		// location of the build script
		IPath buildScriptPath = ClearCasePlugin.getInstallLocation();
		// The launcher lives in the plug-in's install location, the same executable that help uses
		// as its index-page fallback.
		String builder = buildScriptPath.append("/ClearCaseBuild.exe")
				.toOSString();

		RSCMService service = (RSCMService) ClearCasePlugin.getCMService();

		Integer buildCmd = (Integer) service.getPreference(
				"com.bravoria.resourcemanagement.cmui.BuildCmd", ICMInternalConstants.RM_INT);
		String fullCommand;

		// A preference value of 0 selects clearmake and 1 selects omake, both on
		// "<location><File.separator><name>.mak". Any other value uses the user's own build
		// string, which still goes through variable expansion.
		switch (buildCmd.intValue()) {
		case ICMInternalConstants.RM_CMake:
			fullCommand = "clearmake -f \"${ProjPath}${ProjName}.mak\"";
			break;
		case ICMInternalConstants.RM_OMake:
			fullCommand = "omake -s -f \"${ProjPath}${ProjName}.mak\"";
			break;
		default:
			fullCommand = (String) service.getPreference(
					"com.bravoria.resourcemanagement.cmui.BuildString", ICMInternalConstants.RM_STRING);
			break;
		}
		// Expansion runs for all three cases, so the preset clearmake and omake templates get
		// their ${ProjPath}${ProjName} tokens resolved just like a user string.
		fullCommand = getRealName(fullCommand, sLocation, sName);

		// With sLocation "/w", sName "app" and clearmake selected, the result is
		// "<install>/ClearCaseBuild.exe" "/w" "clearmake -f \"/w/app.mak\"". The escaped inner
		// quotes are what getRealName produces.
		String sCmd = new StringBuilder().append("\"").append(builder).append(
				"\"").append(" ").append("\"").append(sLocation).append("\"")
				.append(" ").append("\"").append(fullCommand).append("\"")
				.toString();
		// The Spawner instance is not kept, and buildBool is never changed, so build returns true
		// whatever the process does.
		Spawner spawner = new Spawner(sCmd);
		return buildBool;
	}

	/**
	 * Expands project-path and project-name variables in a build command and escapes its double
	 * quotes. Each path variable becomes componentPath plus a trailing File.separator, and each
	 * name variable becomes componentName. For example, with componentPath "/w" and componentName
	 * "app", the text ${ProjPath}${ProjName}.mak becomes /w/app.mak on Linux. Any quote around it
	 * then comes out as \".
	 */
	private String getRealName(String commandLine, String componentPath,
			String componentName) {

		// Each variable is recognised in three syntaxes, $Name, %Name% and ${Name}, which are
		// processed one syntax at a time in this order.
		String[] projPathVariables = new String[3];
		projPathVariables[0] = "$ProjPath";
		projPathVariables[1] = "%ProjPath%";
		projPathVariables[2] = "${ProjPath}";
		String[] projNameVariables = new String[3];
		projNameVariables[0] = "$ProjName";
		projNameVariables[1] = "%ProjName%";
		projNameVariables[2] = "${ProjName}";
		String doubleQuote = "\"";
		String slashQuote = "\\\"";
		// lengthNum is filled from the path variables but is also used to skip name variables.
		// This works because each name spelling has the same length as its path counterpart (9, 10
		// and 11 characters).
		int[] lengthNum = new int[3];
		lengthNum[0] = projPathVariables[0].length();
		lengthNum[1] = projPathVariables[1].length();
		lengthNum[2] = projPathVariables[2].length();
		int stringStart = 0;
		String buildCommand = "";
		String buildString = commandLine;

		// For one syntax, the inner loop moves the text before each match into buildCommand,
		// appends the replacement, and keeps searching only the remaining tail. Inserted text is
		// therefore not rescanned in that pass, but later syntax passes and the name passes do
		// scan it.
		for (int i = 0; i < projPathVariables.length; i++) {

			// while we find a ProjPath variable in the command line
			while (stringStart != -1) {

				stringStart = buildString.indexOf(projPathVariables[i]);
				if (stringStart != -1) {
					// concatenate non-variable (left side) string to
					// buildCommand
					buildCommand = buildCommand.concat(buildString.substring(0,
							stringStart));
					// now remove those chars from buildString
					buildString = buildString.substring(stringStart
							+ lengthNum[i]);
					buildCommand = buildCommand.concat(componentPath + File.separator);
				}

			}

			// Resetting stringStart is needed because the inner while exits only at -1. Without
			// the reset, the next syntax would never be searched.
			stringStart = 0;
			// When at least one match was replaced, the unmatched tail is appended and the rebuilt
			// string becomes the input for the next syntax. When nothing matched, buildString
			// stays as it was.
			if (buildCommand != "") {

				buildCommand = buildCommand.concat(buildString);
				buildString = buildCommand;
				buildCommand = "";
			}
		}
		// The name pass repeats the same peel-and-rebuild scheme over the path-expanded string,
		// but it inserts componentName with no separator after it.
		stringStart = 0;
		for (int i = 0; i < projNameVariables.length; i++) {
			// while we find a ProjName variable in the command line
			while (stringStart != -1) {

				stringStart = buildString.indexOf(projNameVariables[i]);
				if (stringStart != -1) {
					// concatenate non-variable (left side) string to
					// buildCommand
					buildCommand = buildCommand.concat(buildString.substring(0,
							stringStart));
					// now remove those chars from buildString
					buildString = buildString.substring(stringStart
							+ lengthNum[i]);
					buildCommand = buildCommand.concat(componentName);
				}

			}

			stringStart = 0;
			if (buildCommand != "") {

				buildCommand = buildCommand.concat(buildString);
				buildString = buildCommand;
				buildCommand = "";
			}
		}

		// Looking for embedded quotes that need to be 'protected' before
		// interface program strips them out
		boolean loop = true;
		// The escape pass swaps roles: buildCommand now holds the unprocessed remainder and
		// buildString accumulates the output.
		buildCommand = buildString;
		buildString = "";
		while (loop) {
			stringStart = buildCommand.indexOf(doubleQuote);
			if (stringStart == -1) {
				// append whatever follows the last quote
				buildString = buildString + buildCommand;
				loop = false;
				continue;
			}
			// Each quote is replaced by backslash-quote and scanning resumes after it. For
			// example, clearmake -f "/w/app.mak" becomes clearmake -f \"/w/app.mak\".
			buildString = buildString + buildCommand.substring(0, stringStart)
					+ slashQuote;
			buildCommand = buildCommand.substring(stringStart + 1);
		}

		return buildString;
	}

	/**
	 * Opens clearviewtool.exe with no arguments and reports true once it has been handed to
	 * Spawner.
	 */
	public boolean createView() {

		Spawner spawner = new Spawner("clearviewtool.exe");
		return true;
	}

	/**
	 * Same tool as createView, started with the -join switch.
	 */
	public boolean joinProj() {

		Spawner spawner = new Spawner("clearviewtool.exe -join");

		return true;

	}

	/**
	 * This method executes a stream deliver operation on a ClearCaseUCM
	 * snapshot view using the ClearCase Merge Manager (clearmrgman.exe).
	 * 
	 * @param cmUnit
	 *            the CMUnit
	 * @return vec Vector containing the entries read from the Merge Manager
	 *         change log.
	 * @exception CMException
	 */
	public Vector deliverStream(CMUnit cmUnit) throws CMException {

		// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy". The two loops below reduce it to a
		// form like deliver-EEEMMMddHH-mm-sszzzyyyy, so two deliveries within the same second get
		// the same stamp.
		String datetimeStamp = new java.util.Date().toString().trim();

		java.util.Vector updateViewSet = new java.util.Vector();

		// Create a unique timestamp based on current Time
		while (datetimeStamp.indexOf(" ") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp
					.lastIndexOf(" "))
					+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ") + 1);
		}

		while (datetimeStamp.indexOf(":") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp
					.lastIndexOf(":"))
					+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":") + 1);

		}

		datetimeStamp = "deliver-" + datetimeStamp;
		String rootPath = new String();

		// Read once here; it decides whether clearmrgman is given a -cha change-log path and, for
		// UCM views, a -stream argument.
		boolean patch2002GorLater = ClearCaseConnection.ccPatch2002GorLater();

		if (cmUnit != null) {
			RSCMService service = (RSCMService) ClearCasePlugin.getCMService();
			IProject project = cmUnit.getProject();
			// The view tag is taken from a CMUnit built on the enclosing project, not from cmUnit
			// itself. rebaseStream, by contrast, reads it from cmUnit directly.
			CMUnit projUnit = new CMUnit(project);
			String viewTag = (String) projUnit.getProperty(RSCMService.VIEW_TAG);
			rootPath = project.getLocation().toOSString();
			File f = new File(rootPath);
			String properties = getViewProperties(rootPath);
			// Only a view whose properties string contains neither "NONE" (tag not found) nor
			// "NONUCM" takes the stream-aware path. Any other view, or a missing project directory
			// or view tag, falls to the plain deliver in the else branch.
			if ((f.exists() && (viewTag != null))
					&& (properties.lastIndexOf("NONE") == -1)
					&& properties.indexOf("NONUCM") == -1) {

				String stream = ClearCaseConnection
						.calGetStream(viewTag);

				String streamURL = "stream:";
				// The separator is "@" plus the platform file separator, so "@\" on Windows and
				// "@/" elsewhere.
				String ucmProjectSeparator = "@"
						+ System.getProperty("file.separator");
				String streamTag = null;

				if ((stream != null) && (stream.length() >= 1)
						&& (stream.indexOf(streamURL) != -1)
						&& (stream.indexOf(ucmProjectSeparator) != -1)) {

					ClearCasePlugin.logTrace("deliver: calGetStream returned=<"
							+ stream + ">", null);

					// The stream tag is the text between "stream:" and the first separator. For a
					// value such as stream:dev@\pvob it is "dev".
					streamTag = stream.substring(stream.indexOf(streamURL)
							+ streamURL.length(), stream
							.indexOf(ucmProjectSeparator));

					ClearCasePlugin.logTrace("deliver: streamTag returned=<"
							+ streamTag + ">", null);

				} else {

					// An empty tag skips the UCM project and integration-stream lookups, so
					// intStream stays null and stream is passed on unchanged.
					streamTag = "";
				}

				String UCMProject = null;
				if ((streamTag != null) && (streamTag.length() >= 1)) {

					ClearCasePlugin.logTrace(
							"deliver: calGetUCMProjectTag with: " + stream,
							null);

					UCMProject = ClearCaseConnection
							.calGetUCMProjectTag(stream);

					ClearCasePlugin.logTrace("deliver: UCMProject returned=<"
							+ UCMProject + ">", null);
				}

				String intStream = null;
				String ucmProjectVOB = null;

				// stream is non-null here because UCMProject is set only after streamTag was
				// parsed out of a non-null stream.
				if ((UCMProject != null) && (UCMProject.length() >= 1)
						&& (stream.indexOf(ucmProjectSeparator) != -1)) {

					// The project VOB is whatever follows the last separator. For stream:dev@\pvob
					// that is "pvob".
					ucmProjectVOB = stream.substring(stream
							.lastIndexOf(ucmProjectSeparator)
							+ ucmProjectSeparator.length());

					ClearCasePlugin.logTrace(
							"deliver: calGetUCMIntegStreamTag with: "
									+ UCMProject + " " + ucmProjectVOB, null);

					intStream = ClearCaseConnection
							.calGetUCMIntegStreamTag(UCMProject, ucmProjectVOB);

					ClearCasePlugin.logTrace("deliver: Integration Stream returned=<"
									+ intStream + ">", null);
				}

				if ((streamTag != null) && (streamTag.length() >= 1)) {
					if ((intStream != null) && (intStream.length() >= 1)) {
						ClearCasePlugin.logTrace(
								"deliver: streamTag =<" + streamTag + "> len= "
										+ streamTag.length(), null);

						ClearCasePlugin.logTrace(
								"deliver: intStream =<" + intStream + "> len= "
										+ intStream.length(), null);

						// When the view's own stream is the integration stream, stream is emptied.
						// This makes the length test below fail, so clearmrgman is started without
						// -stream.
						if (streamTag.equals(intStream)) {
							stream = "";
						}

						ClearCasePlugin.logTrace(
								"deliver: stream =<" + stream + "> len= "
										+ stream.length(), null);
					}
				}

				// Get the temp dir path for the Merge Manager change log.

				UpdateViewFileReader reader = new UpdateViewFileReader(
						datetimeStamp);
				// The temp path derived from the stamp is where clearmrgman is told to write its
				// change log through -cha.
				String updateViewRoot = reader.fileutl_get_tempdir();

				// There are three launch forms: with the stream and the log path, with only the
				// log path, or bare. Every form that passes no log path returns the empty vector
				// at once, because there is nothing to read.
				if (patch2002GorLater && stream != null
						&& stream.length() >= 1) {
					if (updateViewRoot != null) {
						Spawner spawner = new Spawner("clearmrgman.exe -deliver -stream "
										+ stream + " -cha " + "\""
										+ updateViewRoot + "\"", null, f, true);
					} else {
						Spawner spawner = new Spawner("clearmrgman.exe -deliver -stream " + stream, null, f, true);
						return updateViewSet;
					}
				} else if (patch2002GorLater && updateViewRoot != null) {
					Spawner spawner = new Spawner(
							"clearmrgman.exe -deliver  -cha " + "\""
									+ updateViewRoot + "\"", null, true);
				} else {
					
					Spawner spawner = new Spawner("clearmrgman.exe -deliver ");
					return updateViewSet;
				}
			} else {

				// Get the temp dir path for the Merge Manager change log.

				UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
				String updateViewRoot = reader.fileutl_get_tempdir();

				if (patch2002GorLater && updateViewRoot != null) {
					Spawner spawner = new Spawner(
							"clearmrgman.exe -deliver -cha " + "\""
									+ updateViewRoot + "\"", null, true);
				} else {
					Spawner spawner = new Spawner("clearmrgman.exe -deliver");
					return updateViewSet;
				}
			}
		} else {

			// Get the temp dir path for the Merge Manager change log.

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewRoot = reader.fileutl_get_tempdir();

			if (patch2002GorLater && updateViewRoot != null) {
				Spawner spawner = new Spawner("clearmrgman.exe -deliver -cha "
								+ "\"" + updateViewRoot + "\"", null, true);
			} else {
				Spawner spawner = new Spawner("clearmrgman.exe -deliver");
				return updateViewSet;
			}
		}

		// Reached only after a launch that passed -cha. A fresh reader from the same stamp
		// supplies the path to read.
		try {

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewLog = reader.fileutl_get_tempdir();
			File ssvuCFL = null;

			if (updateViewLog != null) {
				ssvuCFL = new File(updateViewLog);
			}

			// A missing log is logged, and the empty vector is still returned rather than an error
			// being raised.
			if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
				updateViewSet = reader.readMergeMgrLog(updateViewLog);
				// The log is parsed before it is deleted. A failed delete is only logged, and the
				// parsed entries are still returned.
				boolean status = reader.deleteUpdateViewLog(updateViewLog);
				if (!status) {
					ClearCasePlugin.logError(" Changed File Log Not Deleted from Temp Dir", null);					
				} else {
					ClearCasePlugin.logTrace("Deliver Changed File Log Deleted: "+updateViewLog, null);					
				}
						
			} else {
				ClearCasePlugin.logError("Deliver Changed File Log Not Found in Temp Dir: "+updateViewLog, null);
			}
			return updateViewSet;
		} catch (IOException e) {
			ClearCasePlugin.logError("Deliver Changed log file could not be read:"+e.getMessage(), e);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(
					e.getMessage());
		} catch (org.xml.sax.SAXException s) {
			ClearCasePlugin.logError("Deliver Changed Log file has XML formatting errors:"+s.getMessage(), s);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(
					s.getMessage());
		}

	}

	/**
	 * Method editViewProperties.
	 *  
	 */
	public boolean editViewProperties(String viewPath) {

		String command = null;

		// A null path opens the view-properties dialog without a target; otherwise the path is
		// passed in quotes.
		if (viewPath == null) {

			command = "cleardlg.exe /viewprop";
		} else {

			command = "cleardlg.exe /viewprop " + "\"" + viewPath + "\"";
		}

		Spawner spawner = new Spawner(command);

		return true;

	}

	/**
	 * Method findCheckOuts.
	 *  
	 */
	public boolean findCheckOuts(String path) {

		String command = null;

		// A null path starts the find-checkouts tool with no argument; otherwise the path is
		// passed quoted.
		if (path == null) {

			command = "clearfindco.exe";
		} else {

			command = "clearfindco.exe " + "\"" + path + "\"";
		}

		Spawner spawner = new Spawner(command);
		return true;

	}

	/**
	 * Method finishPrivateBranch.
	 *  
	 */
	public boolean finishPrivateBranch(String path) {

		String command = null;

		// Same tool as setUpPrivateBranch, but with the /merge switch.
		if (path == null) {

			command = "clearviewtool.exe /merge";
		} else {

			command = "clearviewtool.exe /merge " + "\"" + path + "\"";
		}

		Spawner spawner = new Spawner(command);

		return true;

	}

	/**
	 * Returns the listOfActivities.
	 * 
	 * @return Hashtable
	 */
	public Hashtable getListOfActivities(String location) {

		// Stays null when the connection returns null or an empty string, so callers must handle
		// null as well as an empty table.
		Hashtable actList = null;

		String actString = null;

		actString = ClearCaseConnection.calGetActivities(location);

		if ((actString != null) && !actString.equals("")) {

			actList = new Hashtable();

			String actFirst = null;

			String actLast = null;

			int index = 1;

			// The activity text is split into lines, and each trimmed line into tab-separated
			// fields. StringTokenizer drops empty fields, so consecutive tabs do not create blank
			// columns.
			StringTokenizer stm = new StringTokenizer(actString, "\n");

			while (stm.hasMoreTokens()) {

				String s = stm.nextToken().trim();

				StringTokenizer st = new StringTokenizer(s, "\t");
				// Each line starts afresh: a line with one field is labelled with its name, and a
				// blank line is skipped.
				index = 1;
				actFirst = null;

				while (st.hasMoreTokens()) {

					String name = st.nextToken().trim();

					// The first field is the key and the second the value, and any later fields
					// are ignored. For example, "A1\tFix bug\tx" maps A1 to "Fix bug", while a
					// line that is just "A2" maps A2 to itself.
					switch (index) {

					case 1:
						actFirst = actLast = name;
						break;

					case 2:
						actLast = name;
						break;

					default:

						break;
					}
					index++;
				}

				if (actFirst != null) {
					// Hashtable.put overwrites, so if two lines share a first field the later
					// line's value is kept.
					actList.put(actFirst, actLast);
				}
			}

		}

		return actList;
	}

	@Override
	public void updateUICommands(CMOperations operations) {
		// Each command is looked up by its localized label, so the resource strings must match the
		// labels the service registered.
		RSCMService service = operations.getAddin();

		service.getCommand(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_CHECKIN_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_UNDOCHECKOUT_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_GET_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_REFRESHSTATUS_BTN")).setCommandReceiver(operations);
		// Hijack and connect are the two commands routed to the service itself rather than to the
		// operations object.
		service.getCommand(ResourceClass.GetResourceString("IDS_HIJACK_BTN")).setCommandReceiver(service);
		service.getCommand(ResourceClass.GetResourceString("IDS_UNDO_HIJACK_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN")).setCommandReceiver(service);
		service.getCommand(ResourceClass.GetResourceString("IDS_DIFF_BTN")).setCommandReceiver(operations);
		// Version tree and every command from set-activity through help are handled by this
		// implementor; the remaining file operations above go to operations.
		service.getCommand(ResourceClass.GetResourceString("IDS_VERSIONTREE_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_HISTORY_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_PROPERTIES_BTN")).setCommandReceiver(operations);
		service.getCommand(ResourceClass.GetResourceString("IDS_RUNTOOL_BTN")).setCommandReceiver(operations);		
		service.getCommand(ResourceClass.GetResourceString("IDS_SET_ACTIVITY_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_FINDCO_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_CREATEVIEW_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_JOINPROJ_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_UPDATEVIEW_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_DELIVER_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_REBASE_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_STARTVIEW_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_SCAN_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_STOPVIEW_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_MOUNTVOB_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_UNMOUNTVOB_BTN")).setCommandReceiver(this);
		service.getCommand(ResourceClass.GetResourceString("IDS_MERGEMGR_BTN")).setCommandReceiver(this);

		service.getCommand(ResourceClass.GetResourceString("IDS_BUILD_BTN")).setCommandReceiver(this);

		service.getCommand(ResourceClass.GetResourceString("IDS_HELP_BTN")).setCommandReceiver(this);
	}

	/**
	 * Content changes are ignored by this implementor.
	 */
	public void notifyContentChange(ICMCommand cmCmd, Vector resourceUnits) {
	}

	/**
	 * Method getViewProperties.
	 *  
	 */
	public String getViewProperties(String filename) {

		// retrieve the View properties.
		String viewTag = "NONE";
		String viewType = "NONE";
		String vobType = "NONE";
		// When the connection returns no view info, or it holds no "Tag: ", the result is
		// "NONE,NONE,NONE".
		String viewInfo = ClearCaseConnection.calGetViewInfo(filename);
		if (viewInfo != null) {
			// search for Tag
			int i = viewInfo.lastIndexOf("Tag: ");
			if (i != -1) {
				String rest = viewInfo.substring(i + 5);
				int k = rest.indexOf("\n");
				// The tag runs up to the first space before the line end, or otherwise stops one
				// character short of the newline. For example, in "myview\r\n" the newline is at
				// k=7, no space is found, and k drops to 6, giving "myview".
				int m = rest.substring(0, k - 1).indexOf(" ");
				if (m == -1)
					k--;
				else
					k = m;
				viewTag = rest.substring(0, k);
				int j = viewInfo.lastIndexOf("attributes: ");
				// A tag with no "attributes: " section is reported as DYNAMIC and NONUCM, which
				// the stream-aware callers treat as a non-UCM view.
				if (j == -1) {
					// no attributes: treat as a dynamic, non-UCM view
					viewType = "DYNAMIC";
					vobType = "NONUCM";
				} else {
					rest = viewInfo.substring(j + 12);
					// if not snapshot, then should be a dynamic view
					if (rest.indexOf("snapshot") == -1) {
						viewType = "DYNAMIC";
					} else {
						viewType = "SNAPSHOT";
					}
					// if not ucm then should be base clearcase
					if (rest.indexOf("ucm") == -1) {
						vobType = "NONUCM";
					} else {
						vobType = "UCM";
					}
				}
			}
		}
		// The result is comma-joined, for example "myview,SNAPSHOT,UCM". deliverStream and
		// rebaseStream only search it for "NONE" and "NONUCM".
		return viewTag + "," + viewType + "," + vobType;
	}

	/**
	 * Method help.
	 * 
	 * @return boolean
	 */
	public boolean help() {
		// Three ways to show help are tried in order: the doc directory's start script when both
		// start and end scripts exist, then index.htm through the ClearCaseBuild.exe launcher, and
		// finally winhlp32.
		String installDir = ClearCaseConnection.getCCInstallDir();
		String helpLoc = File.separator + "doc";
		String indexPage = "index.htm";
		String filePath = installDir + helpLoc;

		File indexFile = new File(filePath + File.separator + indexPage);

		String sHelpCmd = start_help(filePath);
		String eHelpCmd = end_help(filePath);
		// Only the start script is run here. The end script is required to exist but is run
		// separately by kill_help.
		if ((sHelpCmd != null) && (eHelpCmd != null))
		{
			Spawner spawner = new Spawner(sHelpCmd, null, new File(filePath));
			return true;
		} else if (indexFile.exists()) {
			IPath buildScriptPath = ClearCasePlugin.getInstallLocation();
			String builder = buildScriptPath.append("/ClearCaseBuild.exe")
					.toOSString();
			// "start index.htm" is passed through the same launcher that build uses, with the doc
			// directory as its working location.
			String cmd = "start " + indexPage;

			String sCmd = new StringBuilder().append("\"").append(builder)
					.append("\"").append(" ").append("\"").append(filePath)
					.append("\"").append(" ").append("\"").append(cmd).append(
							"\"").toString();

			Spawner spawner = new Spawner(sCmd);
		} else {

			Spawner spawner = new Spawner("winhlp32 -i contents cc_main.hlp");
		}
		// Every branch ends by returning true, including the winhlp32 fallback.
		return true;
	}

	/**
	 * The .sh script is checked after the .bat file, so when both exist the sh command wins. The
	 * script path is quoted.
	 */
	private String start_help(String filePath)
	{
		String fs = File.separator; // platform dependent
		String sHelpCmd = null;
		
		File batScript = new File(filePath + fs + "help_start.toc.bat");
		File shScript = new File(filePath + fs + "help_start.sh");
		
		if (batScript.exists())
			sHelpCmd = "cmd /C \"" + batScript.getAbsolutePath() + "\"";
		
		if (shScript.exists())
			sHelpCmd="sh \"" + shScript.getAbsolutePath() + "\"";
	
		return sHelpCmd;
	}

	/**
	 * Mirrors start_help for the end script but does not quote the path. help only tests this
	 * result for null.
	 */
	private String end_help(String filePath)
	{
		String fs = File.separator; // platform dependent
		String eHelpCmd = null;
		
		File batScript = new File(filePath + fs + "help_end.bat");
		File shScript = new File(filePath + fs + "help_end.sh");
		
		if (batScript.exists())
			eHelpCmd = "cmd /C " + batScript.getAbsolutePath();
		
		if (shScript.exists())
			eHelpCmd="sh " + shScript.getAbsolutePath();
	
		return eHelpCmd;
	}
	
	/**
	 * Returns true only when an end script was found and handed to Spawner in the doc directory.
	 */
	public boolean kill_help()
	{
		boolean isDead = false;
		String fs = File.separator; // platform dependent
		String filePath = ClearCaseConnection.getCCInstallDir() + fs + "doc";
		File batScript = null;
		File shScript = null;
		String eHelpCmd = null;
		
		batScript = new File(filePath + fs + "help_end.bat");
		shScript = new File(filePath + fs + "help_end.sh");
		
		if (batScript.exists())
			eHelpCmd = "cmd /C \"" + batScript.getAbsolutePath() + "\"";
		
		if (shScript.exists())
			eHelpCmd="sh \"" + shScript.getAbsolutePath() + "\"";
	
		if (eHelpCmd != null)
		{
			Spawner spawner = new Spawner(eHelpCmd, null, new File(filePath));
			isDead = true;
		}
	
		return isDead;
	}
	
	/**
	 * Uses a "merge-" stamp. Without the patch level or a temp path, it starts clearmrgman bare
	 * and returns an empty vector without reading any log.
	 */
	public Vector launchMergeManager(CMUnit cmUnit) throws CMException {

		String datetimeStamp = new java.util.Date().toString().trim();

		java.util.Vector updateViewSet = new java.util.Vector();
		
		// Create a unique timestamp based on current Time
		while (datetimeStamp.indexOf(" ") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(" "))
					+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ") + 1);
		}

		while (datetimeStamp.indexOf(":") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(":"))
					+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":") + 1);

		}

		datetimeStamp = "merge-" + datetimeStamp;
						
		if (ClearCaseConnection.ccPatch2002GorLater()) {

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewRoot = reader.fileutl_get_tempdir();

			if (updateViewRoot != null) {
		
				// -cha names the temp path that the reader below expects to find the change log
				// at.
				Spawner spawner = new Spawner("clearmrgman.exe -cha "
							+ "\"" + updateViewRoot + "\"", null, true);

					try {

						UpdateViewFileReader logReader = new UpdateViewFileReader(
								datetimeStamp);
						String updateViewLog = logReader.fileutl_get_tempdir();
						File ssvuCFL = null;

						if (updateViewLog != null) {
							ssvuCFL = new File(updateViewLog);
						}

						// A missing log is logged and an empty vector returned. A present log is
						// parsed, then deleted, and its entries are returned even if the delete
						// fails.
						if (updateViewLog != null && ssvuCFL != null
								&& ssvuCFL.exists()) {
							updateViewSet = logReader.readMergeMgrLog(updateViewLog);
							boolean status = logReader
									.deleteUpdateViewLog(updateViewLog);
							if (!status) {
								ClearCasePlugin
										.logError("MergeMan Changed File Log Not Deleted from Temp Dir", null);
							} else {
								ClearCasePlugin
										.logTrace("MergeMan Changed File Log Deleted: "+updateViewLog, null);
							}
						} else {
							ClearCasePlugin
									.logError("MergeMan Changed File Log Not Found in Temp Dir: "+updateViewLog, null);
						}
						return updateViewSet;
					} catch (IOException e) {
						ClearCasePlugin
								.logError("MergeMan Changed Log file could not be read:"+e.getMessage(), e);

						throw new com.bravoria.resourcemanagement.cmframework.CMException(
								e.getMessage());
					} catch (org.xml.sax.SAXException s) {
						ClearCasePlugin
								.logError("MergeMan Log file has XML formatting errors:"+s.getMessage(), s);
						throw new com.bravoria.resourcemanagement.cmframework.CMException(
								s.getMessage());
					}
			} else {

				Spawner spawner = new Spawner("clearmrgman.exe");
				return updateViewSet;
			}

		} else {

			Spawner spawner = new Spawner("clearmrgman.exe");
			return updateViewSet;
		}
	}

	public static void main(String[] args) {
		// Constructs an instance and discards it; nothing else runs.
		new SccClearCaseImplementor();
	}

	/**
	 * Method mountVob.
	 *  
	 */
	public boolean mountVob() {

		// Opens the mount dialog and reports true once it is handed to Spawner.
		Spawner spawner = new Spawner("cleardlg.exe /mount");
		return true;

	}

	/**
	 * Method rebaseStream.
	 * 
	 * @param cmUnit
	 * @throws CMException
	 *  
	 */
	public Vector rebaseStream(CMUnit cmUnit) throws CMException {

		// Follows the same steps as deliverStream with "-rebase" and a "rebase-" stamp, but reads
		// the view tag from cmUnit itself.
		String datetimeStamp = new java.util.Date().toString().trim();

		java.util.Vector updateViewSet = new java.util.Vector();

		// Create a unique timestamp based on current Time
		while (datetimeStamp.indexOf(" ") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(" "))
					+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ") + 1);
		}

		while (datetimeStamp.indexOf(":") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(":"))
					+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":") + 1);

		}

		datetimeStamp = "rebase-" + datetimeStamp;
		String rootPath = new String();

		boolean patch2002GorLater = ClearCaseConnection.ccPatch2002GorLater();

		if (cmUnit != null) {
			RSCMService service = (RSCMService) ClearCasePlugin.getCMService();

			String viewTag = (String) cmUnit.getProperty(RSCMService.VIEW_TAG);
			IProject project = cmUnit.getProject();
			rootPath = project.getLocation().toOSString();
			File f = new File(rootPath);
			String properties = getViewProperties(rootPath);
			// Only UCM views take the stream-aware path; views reported as "NONE" or "NONUCM" fall
			// to the plain rebase below.
			if ((f.exists() && (viewTag != null))
					&& (properties.lastIndexOf("NONE") == -1)
					&& properties.indexOf("NONUCM") == -1) {

				String stream = ClearCaseConnection
						.calGetStream(viewTag);

				String streamURL = "stream:";
				String ucmProjectSeparator = "@"
						+ System.getProperty("file.separator");
				String streamTag = null;

				if ((stream != null) && (stream.length() >= 1)
						&& (stream.indexOf(streamURL) != -1)
						&& (stream.indexOf(ucmProjectSeparator) != -1)) {

					ClearCasePlugin.logTrace("rebase: calGetStream returned=<"	+ stream + ">", null);

					// Takes the text between "stream:" and the first "@"+separator, as in
					// deliverStream.
					streamTag = stream.substring(stream.indexOf(streamURL)
							+ streamURL.length(), stream
							.indexOf(ucmProjectSeparator));

					ClearCasePlugin.logTrace("rebase: streamTag returned=<" + streamTag + ">", null);
				} else {

					streamTag = "";
				}

				String UCMProject = null;

				if ((streamTag != null) && (streamTag.length() >= 1)) {

					ClearCasePlugin.logTrace("rebase: calGetUCMProjectTag with: " + stream, null);

					UCMProject = ClearCaseConnection
							.calGetUCMProjectTag(stream);

					ClearCasePlugin.logTrace("rebase: UCMProject returned=<"+ UCMProject + ">", null);
				}

				String intStream = null;
				String ucmProjectVOB = null;

				if ((UCMProject != null) && (UCMProject.length() >= 1)
						&& (stream.indexOf(ucmProjectSeparator) != -1)) {

					ucmProjectVOB = stream.substring(stream
							.lastIndexOf(ucmProjectSeparator)
							+ ucmProjectSeparator.length());

					ClearCasePlugin.logTrace("rebase: calGetUCMIntegStreamTag with: "+ UCMProject + " " + ucmProjectVOB, null);

					intStream = ClearCaseConnection
							.calGetUCMIntegStreamTag(UCMProject, ucmProjectVOB);

					ClearCasePlugin.logTrace("rebase: Integration Stream returned=<"+ intStream + ">", null);
				}

				if ((streamTag != null) && (streamTag.length() >= 1)) {
					if ((intStream != null) && (intStream.length() >= 1)) {
						ClearCasePlugin.logTrace(
								"rebase: streamTag =<" + streamTag + "> len= " + streamTag.length(), null);

						ClearCasePlugin.logTrace(
								"rebase: intStream =<" + intStream + "> len= " + intStream.length(), null);

						// Emptying stream when it matches the integration stream drops the -stream
						// argument below.
						if (streamTag.equals(intStream)) {

							stream = "";
						}

						ClearCasePlugin.logTrace("rebase: stream =<" + stream + "> len= " + stream.length(), null);

					}

				}

				// Get the temp dir path for the Merge Manager change log.

				UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
				String updateViewRoot = reader.fileutl_get_tempdir();

				// The -stream form here needs a stream longer than one character.
				if (patch2002GorLater && stream != null
						&& stream.length() > 1) {
					if (updateViewRoot != null) {
						Spawner spawner = new Spawner("clearmrgman.exe -rebase -stream "
										+ stream + " -cha " + "\""
										+ updateViewRoot + "\"", null, f, true);
					} else {
						Spawner spawner = new Spawner("clearmrgman.exe -rebase -stream " + stream, null, f, true);
						return updateViewSet;
					}
				} else if (patch2002GorLater && updateViewRoot != null) {
					
					Spawner spawner = new Spawner("clearmrgman.exe -rebase  -cha " + "\"" + updateViewRoot + "\"",
							null, true);
				} else {

					Spawner spawner = new Spawner("clearmrgman.exe -rebase ");
					return updateViewSet;
				}
			} else {

				// Get the temp dir path for the Merge Manager change log.

				UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
				String updateViewRoot = reader.fileutl_get_tempdir();

				if (patch2002GorLater && updateViewRoot != null) {
					
						Spawner spawner = new Spawner("clearmrgman.exe -rebase -cha " + "\""
										+ updateViewRoot + "\"", null, true);
				} else {
					Spawner spawner = new Spawner("clearmrgman.exe -rebase");
					return updateViewSet;
				}

			}
		} else {

			// Get the temp dir path for the Merge Manager change log.

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewRoot = reader.fileutl_get_tempdir();

			if (patch2002GorLater && updateViewRoot != null) {
				
					Spawner spawner = new Spawner("clearmrgman.exe -rebase -cha "
									+ "\"" + updateViewRoot + "\"", null, true);
			} else {
				Spawner spawner = new Spawner("clearmrgman.exe -rebase");
				return updateViewSet;
			}

		}

		// Reached only after a launch that passed -cha. Missing logs yield an empty vector, and
		// read or parse errors become CMException.
		try {

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewLog = reader.fileutl_get_tempdir();
			File ssvuCFL = null;

			if (updateViewLog != null) {
				ssvuCFL = new File(updateViewLog);
			}

			if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {
				updateViewSet = reader.readMergeMgrLog(updateViewLog);
				boolean status = reader.deleteUpdateViewLog(updateViewLog);
				if (!status) {
					ClearCasePlugin.logError("Rebase Changed File Log Not Deleted from Temp Dir", null);					
				} else {
					ClearCasePlugin.logTrace("Rebase Changed File Log Deleted: "+updateViewLog, null);					
				}
						
			} else {
				ClearCasePlugin.logError("Rebase Changed File Log Not Found in Temp Dir: "+updateViewLog, null);
			}

			return updateViewSet;

		} catch (IOException e) {
			ClearCasePlugin.logError("Rebase Changed Log file could not be read:"+e.getMessage(), e);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(e.getMessage());
		} catch (org.xml.sax.SAXException s) {
			ClearCasePlugin.logError("Rebase Changed Log file has XML formatting errors:"+s.getMessage(), s);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(s.getMessage());
		}
	}

	/**
	 * Method runProjectExplorer.
	 *  
	 */
	public boolean runProjectExplorer() {

		// Unlike the other launchers, this one returns false after handing the tool to Spawner.
		Spawner spawner = new Spawner("clearprojexp.exe");

		return false;

	}

	/**
	 * Sets the defaultActivity.
	 */
	public void setDefaultActivity(String viewTag, String activityLabel) {
		// Delegates directly to the connection; no result or error is reported back.
		ClearCaseConnection.calSetActivity(viewTag, activityLabel);
	}

	/**
	 * Method setUpPrivateBranch.
	 * 
	 * @param path
	 *            String
	 * @return boolean
	 */
	public boolean setUpPrivateBranch(String path) {

		String command = null;

		if (path == null) {

			// A null path starts clearviewtool with /branch alone; otherwise the quoted path
			// follows.
			command = "clearviewtool.exe /branch";
		} else {

			command = "clearviewtool.exe /branch " + "\"" + path + "\"";
		}

		Spawner spawner = new Spawner(command);

		return true;

	}

	/**
	 * Method startView.
	 *  
	 */
	public boolean startView() {

		Spawner spawner = new Spawner("cleardlg.exe /startview");
		return true;
	}
	
	public boolean startView(boolean isModal)
	{
		// Same dialog as startView(), with isModal passed through to Spawner.
		Spawner spawner = new Spawner("cleardlg.exe /startview", null, isModal);
		return true;
	}

	/**
	 * Method stopView.
	 *  
	 */
	public boolean stopView() {

		Spawner spawner = new Spawner("cleardlg.exe /stopview");
		return true;

	}

	/**
	 * Method unmountVob.
	 *  
	 */
	public boolean unmountVob() {

		Spawner spawner = new Spawner("cleardlg.exe /unmount");
		return true;

	}

	/**
	 * Method updateSnapshotView.
	 * 
	 * @param path
	 *            String
	 * @throws CMException
	 */
	public Vector updateSnapshotView(String path) throws CMException {

		// Uses an "updateview-" stamp. Unlike the merge operations, clearviewupdate always
		// receives the temp path, through -cfl.
		String command = null;
		String datetimeStamp = new java.util.Date().toString().trim();

		java.util.Vector updateViewSet = new java.util.Vector();

		// Create a unique timestamp based on current Time
		while (datetimeStamp.indexOf(" ") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(" "))
					+ datetimeStamp.substring(datetimeStamp.lastIndexOf(" ") + 1);
		}

		while (datetimeStamp.indexOf(":") != -1) {
			datetimeStamp = datetimeStamp.substring(0, datetimeStamp.lastIndexOf(":"))
					+ "-" + datetimeStamp.substring(datetimeStamp.lastIndexOf(":") + 1);

		}

		datetimeStamp = "updateview-" + datetimeStamp;
		
		// run the update view program
		try {

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String tempRoot = reader.fileutl_get_tempdir();

			if (path == null) {
				// With a path, -ws passes it as the quoted workspace argument after the change-log
				// path.
				command = "clearviewupdate.exe -cfl " + "\"" + tempRoot + "\"";
			} else {
				command = "clearviewupdate.exe -cfl "
						+ "\"" + tempRoot + "\"" + "  -ws " + "\"" + path
								+ "\"";

			}

			Spawner spawner = new Spawner(command, null, true);

		} catch (Exception e) {

			ClearCasePlugin.logError("updateSnapshotView: clearviewupdate exception: "+command, null);
			throw new com.bravoria.resourcemanagement.cmframework.CMException(
					e.getMessage());
		}

		try {

			UpdateViewFileReader reader = new UpdateViewFileReader(datetimeStamp);
			String updateViewLog = reader.fileutl_get_tempdir();
			File ssvuCFL = null;

			if (updateViewLog != null) {
				ssvuCFL = new File(updateViewLog);
			}

			if (updateViewLog != null && ssvuCFL != null && ssvuCFL.exists()) {

				// Unlike the Merge Manager logs, this log is read as a stream filtered through
				// FilterIMessageLogsReader before readUpdateViewLog parses it.
				java.io.DataInputStream is = new DataInputStream(
						new FilterIMessageLogsReader(
								new java.io.FileInputStream(updateViewLog)));
				updateViewSet = reader.readUpdateViewLog(is);

				// The delete result is only logged, and the parsed entries are returned either
				// way.
				boolean status = reader.deleteUpdateViewLog(updateViewLog);
				if (!status) {
					ClearCasePlugin.logError("Update View Changed File Log Not Deleted: "+updateViewLog, null);					
				} else {
					ClearCasePlugin.logTrace("Update View Changed File Log Deleted: "+updateViewLog, null);					
				}
						
			} else {
				ClearCasePlugin.logError("Update View Changed File Log Not Found in Temp Dir: "+updateViewLog, null);
			}

			return updateViewSet;
		} catch (IOException e) {
			
			ClearCasePlugin.logError("Update View log file could not be read:"+e.getMessage(), e);
			
			throw new com.bravoria.resourcemanagement.cmframework.CMException(e.getMessage());
		
		} catch (org.xml.sax.SAXException s) {
			
			ClearCasePlugin.logError("Update View Log file has XML formatting errors:"+s.getMessage(), s);
			
			throw new com.bravoria.resourcemanagement.cmframework.CMException(s.getMessage());

		}

	}

	/* Shows a version tree for a given filename */
	public boolean versionTree(String filename) {

		getFileLocationFromPath(filename);

		String command = null;

		// A null filename opens the version-tree tool with no file; otherwise the name is quoted.
		if (filename == null) {
			command = "clearvtree.exe";

		} else {

			command = "clearvtree.exe " + "\"" + filename + "\"";
		}

		Spawner spawner = new Spawner(command);

		return true;

	}


	/**
	 * Returns the directory itself for an existing directory and the parent for an existing file.
	 * A null, empty or nonexistent path gives null.
	 */
	public File getFileLocationFromPath(String path)
	{
		File result = null;
		
		if ((path != null) && path.length() > 0)
		{
			File testFile = new File(path);
	
			if (testFile.exists() && testFile.isDirectory())
				result = testFile;
			else if (testFile.exists() && testFile.isFile())
				result = testFile.getParentFile();
		}
		
		return result;
	}

	public String getId() {
		
		// The identifier is this class's fully qualified name as a literal, so it must be changed
		// by hand if the class moves.
		return "com.bravoria.resourcemanagement.cmscc.SccClearCaseImplementor";
	}

}
