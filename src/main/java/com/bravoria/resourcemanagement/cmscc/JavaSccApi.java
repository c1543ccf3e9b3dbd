package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

/**
 * The JavaSccApi exposes the native scc apis to Java.
 * 
 * Most apis take a projectData int array that is passed
 * through to the native layer as the project specification.
 */
class JavaSccApi
{

	private static ICallBackHandler m_handler = null;

	/**
	 * SCC_INSTALLLIST is a subkey of this registry path. Change the two together.
	 */
	public static final String SCC_REGPROV_LOCATION = "Software\\SourceCodeControlProvider";

	public static final String SCC_INSTALLLIST =
		"Software\\SourceCodeControlProvider\\InstalledSCCProviders";
	/**
	 * These are value names read under a provider's registry key. They are not paths.
	 */
	public static final String SCC_REGPROV_KEY = "ProviderRegKey";
	public static final String SCC_PROV_DLL = "SCCServerPath";
	public static final String SCC_PROV_NAME = "SCCServerName";

	/**
	 * These are buffer length limits shared with the native layer. sccGetEvents documents its
	 * error message with SCC_USER_LEN, and the path arrays of sccGetProjPath use SCC_PRJPATH_LEN
	 * per entry.
	 */
	public static final int SCC_NAME_LEN = 31;
	public static final int SCC_AUXLABEL_LEN = 31;
	public static final int SCC_USER_LEN = 31;
	public static final int SCC_PRJPATH_LEN = 300;

	/**
	 * Positive return codes are informational and zero is success. Only negative codes are errors,
	 * so test for failure with err < 0 rather than err != SCC_OK.
	 */
	public static final int SCC_I_FILEDIFFERS = 6;
	public static final int SCC_I_RELOADFILE = 5;
	public static final int SCC_I_FILENOTAFFECTED = 4;
	public static final int SCC_I_PROJECTCREATED = 3;
	public static final int SCC_I_OPERATIONCANCELED = 2;
	public static final int SCC_I_ADV_SUPPORT = 1;

	/**
	 * Every native scc method below returns one of these codes. Pass it to errToString for a
	 * message.
	 */
	public static final int SCC_OK = 0;
	public static final int SCC_E_INITIALIZEFAILED = -1;
	public static final int SCC_E_UNKNOWNPROJECT = -2;
	public static final int SCC_E_COULDNOTCREATEPROJECT = -3;
	public static final int SCC_E_NOTCHECKEDOUT = -4;
	public static final int SCC_E_ALREADYCHECKEDOUT = -5;
	public static final int SCC_E_FILEISLOCKED = -6;
	public static final int SCC_E_FILEOUTEXCLUSIVE = -7;
	public static final int SCC_E_ACCESSFAILURE = -8;
	public static final int SCC_E_CHECKINCONFLICT = -9;
	public static final int SCC_E_FILEALREADYEXISTS = -10;
	public static final int SCC_E_FILENOTCONTROLLED = -11;
	public static final int SCC_E_FILEISCHECKEDOUT = -12;
	public static final int SCC_E_NOSPECIFIEDVERSION = -13;
	public static final int SCC_E_OPNOTSUPPORTED = -14;
	public static final int SCC_E_NONSPECIFICERROR = -15;
	public static final int SCC_E_OPNOTPERFORMED = -16;
	public static final int SCC_E_TYPENOTSUPPORTED = -17;
	public static final int SCC_E_VERIFYMERGE = -18;
	public static final int SCC_E_FIXMERGE = -19;
	public static final int SCC_E_SHELLFAILURE = -20;
	public static final int SCC_E_INVALIDUSER = -21;
	public static final int SCC_E_PROJECTALREADYOPEN = -22;
	public static final int SCC_E_PROJSYNTAXERR = -23;
	public static final int SCC_E_INVALIDFILEPATH = -24;
	public static final int SCC_E_PROJNOTOPEN = -25;
	public static final int SCC_E_NOTAUTHORIZED = -26;
	public static final int SCC_E_FILESYNTAXERR = -27;
	public static final int SCC_E_FILENOTEXIST = -28;
	public static final int SCC_E_CONNECTIONFAILURE = -29;

	/**
	 * The open flags are bits that can be combined. For example, 0x0001 | 0x0002 = 0x0003 asks for
	 * both create-if-new and silent open.
	 */
	public static final int SCC_OP_CREATEIFNEW = 0x0001;
	public static final int SCC_OP_SILENTOPEN = 0x0002;

	public static final int SCC_KEEP_CHECKEDOUT = 0x1000;

	/**
	 * The file types are whole values rather than independent bits. SCC_FILETYPE_AUTO is zero, so
	 * it cannot be detected with a mask.
	 */
	public static final int SCC_FILETYPE_AUTO = 0x0000;
	public static final int SCC_FILETYPE_TEXT = 0x0001;
	public static final int SCC_FILETYPE_BINARY = 0x0002;

	public static final int SCC_ADD_STORELATEST = 0x00000004;

	public static final int SCC_DIFF_IGNORECASE = 0x00000002;
	public static final int SCC_DIFF_IGNORESPACE = 0x00000004;
	public static final int SCC_DIFF_QD_CONTENTS = 0x00000010;
	public static final int SCC_DIFF_QD_CHECKSUM = 0x00000020;
	public static final int SCC_DIFF_QD_TIME = 0x00000040;
	/**
	 * The combined mask is 0x10 | 0x20 | 0x40 = 0x70, so it requests all three quick-diff kinds at
	 * once.
	 */
	public static final int SCC_DIFF_QUICK_DIFF = 
		SCC_DIFF_QD_CONTENTS | SCC_DIFF_QD_CHECKSUM | SCC_DIFF_QD_TIME;

	/**
	 * The get, populate-list and capability flags are declared long but are single bits below
	 * 2^31. The native methods take int, so cast them when passing them on.
	 */
	public static final long SCC_GET_ALL = 0x00000001;
	public static final long SCC_GET_RECURSIVE = 0x00000002;

	public static final long SCC_PL_DIR = 0x00000001;

	/**
	 * These capability bits come in one mask. Test each one with a bitwise AND rather than by
	 * equality.
	 */
	public static final long SCC_CAP_REMOVE = 0x00000001;
	public static final long SCC_CAP_RENAME = 0x00000002;
	public static final long SCC_CAP_DIFF = 0x00000004;
	public static final long SCC_CAP_HISTORY = 0x00000008;
	public static final long SCC_CAP_PROPERTIES = 0x00000010;
	public static final long SCC_CAP_RUNSCC = 0x00000020;
	public static final long SCC_CAP_GETCOMMANDOPTIONS = 0x00000040;
	public static final long SCC_CAP_QUERYINFO = 0x00000080;
	public static final long SCC_CAP_GETEVENTS = 0x00000100;
	public static final long SCC_CAP_GETPROJPATH = 0x00000200;
	public static final long SCC_CAP_ADDFROMSCC = 0x00000400;
	public static final long SCC_CAP_COMMENTCHECKOUT = 0x00000800;
	public static final long SCC_CAP_COMMENTCHECKIN = 0x00001000;
	public static final long SCC_CAP_COMMENTADD = 0x00002000;
	public static final long SCC_CAP_COMMENTREMOVE = 0x00004000;
	public static final long SCC_CAP_TEXTOUT = 0x00008000;

	/**
	 * The bit values skip from 0x00008000 to 0x00200000 and leave out 0x08000000. The declared
	 * values, not their order here, are what must match the native mask.
	 */
	public static final long SCC_CAP_ADD_STORELATEST = 0x00200000;
	public static final long SCC_CAP_HISTORY_MULTFILE = 0x00400000;
	public static final long SCC_CAP_IGNORECASE = 0x00800000;
	public static final long SCC_CAP_IGNORESPACE = 0x01000000;
	public static final long SCC_CAP_POPULATELIST = 0x02000000;
	public static final long SCC_CAP_COMMENTPROJECT = 0x04000000;
	public static final long SCC_CAP_DIFFALWAYS = 0x10000000;
	public static final long SCC_CAP_GET_NOUI = 0x20000000;
	public static final long SCC_CAP_REENTRANT = 0x40000000;

	/**
	 * The SCC_MSG_RTN_* values are what a callback returns. The other SCC_MSG_* values are the cmd
	 * argument a callback receives.
	 */
	public static final int SCC_MSG_RTN_CANCEL = -1;
	public static final int SCC_MSG_RTN_OK = 0;
	public static final int SCC_MSG_INFO = 1;
	public static final int SCC_MSG_WARNING = 2;
	public static final int SCC_MSG_ERROR = 3;
	public static final int SCC_MSG_STATUS = 4;
	public static final int SCC_MSG_DOCANCEL = 5;
	public static final int SCC_MSG_STARTCANCEL = 6;
	public static final int SCC_MSG_STOPCANCEL = 7;

	/**
	 * The option ids are given to sccSetOption as sccOpt. The SCC_OPT_EQ_*, SCC_OPT_HCM_* and
	 * SCC_OPT_SCO_* pairs are the values for the matching option.
	 */
	public static final int SCC_OPT_EVENTQUEUE = 1;
	public static final int SCC_OPT_USERDATA = 2;
	public static final int SCC_OPT_HASCANCELMODE = 3;
	public static final int SCC_OPT_NAMECHANGEPFN = 4;
	public static final int SCC_OPT_SCCCHECKOUTONLY = 5;

	public static final int SCC_OPT_EQ_DISABLE = 0;
	public static final int SCC_OPT_EQ_ENABLE = 1;

	public static final int SCC_OPT_HCM_NO = 0;
	public static final int SCC_OPT_HCM_YES = 1;

	public static final int SCC_OPT_SCO_NO = 0;
	public static final int SCC_OPT_SCO_YES = 1;

	/**
	 * Loading comes before initIDs, so a missing library skips initIDs as well. Any Throwable is
	 * caught and only logged, so the class still initializes. Every native method in this class
	 * then throws UnsatisfiedLinkError when called.
	 */
	static
	{
		try
		{
			// The library path comes from RSCMService. If the lookup itself throws, the error is
			// logged by the same catch below.
			System.load(RSCMService.getLibraryLocation("RSCMSccJni"));
			initIDs();
		}
		catch (Throwable e)
		{
			// The Throwable is logged and swallowed. Nothing here retries the load, so it stays
			// failed for the life of the class.
			ClearCasePlugin.logError("RSRegistryLookUp: Unable to load RSCMSccJni.dll. ", e);
		}
	}

	/**
	 * Status flags returned by native SccQueryinfo
	 */
	public final static class FileStatus
	{
		/**
		 * This value has every bit set, so a bit test against any flag below would succeed.
		 * Compare for equality with STATUS_INVALID before testing individual bits.
		 */
		public final static int STATUS_INVALID = -1;
		
		/**
		 * The remaining values are single bits that can be combined in one state word.
		 * STATUS_NOTCONTROLLED is zero, so it can only be checked by equality, never with a mask.
		 */
		public final static int STATUS_NOTCONTROLLED = 0x00;
		public final static int STATUS_CONTROLLED = 0x01;
		public final static int STATUS_CHECKEDOUT = 0x02;
		public final static int STATUS_OUTOTHER = 0x04;
		public final static int STATUS_OUTEXCLUSIVE = 0x08;
		public final static int STATUS_OUTMULTIPLE = 0x10;
		public final static int STATUS_OUTOFDATE = 0x20;
		public final static int STATUS_DELETED = 0x40;
		public final static int STATUS_LOCKED = 0x80;
		public final static int STATUS_MERGED = 0x100;
		public final static int STATUS_SHARED = 0x200;
		public final static int STATUS_PINNED = 0x400;
		public final static int STATUS_MODIFIED = 0x800;
		public final static int STATUS_OUTBYUSER = 0x1000;
	}
	
	/**
	 * Used by native methods to send messages
	 */
	public static int callback(String message, int cmd)
	{
		// When no handler is registered, native messages are dropped and SCC_MSG_RTN_OK is
		// returned.
		int ret = SCC_MSG_RTN_OK;

		// m_handler is one static field shared by every caller. Whatever handler was registered
		// last receives all native callbacks.
		if (m_handler != null)
		{
			// The handler's return value goes straight back to the native layer. Handlers should
			// answer with the SCC_MSG_RTN_* values.
			ret = m_handler.callBack(message, cmd);
		}

		return ret;
	}

	/**
	 * Converts error codes to strings.
	 * 
	 * @param err the error code.
	 * @return String the error as a string.
	 */
	public final static String errToString(int err)
	{
		// Only SCC_OK, SCC_I_ADV_SUPPORT, SCC_I_OPERATIONCANCELED and the SCC_E_* codes have their
		// own text. SCC_I_PROJECTCREATED, SCC_I_FILENOTAFFECTED, SCC_I_RELOADFILE,
		// SCC_I_FILEDIFFERS and any other value fall to the default branch.
		switch (err)
		{
			case SCC_OK :
				{
					// The text is also shown for SCC_OK, so callers that display errToString
					// output unconditionally will show this message on success.
					return "Scc operation successfull";
				}
			case SCC_I_ADV_SUPPORT :
				{
					return "Advanced support";
					
				}
			case SCC_I_OPERATIONCANCELED :
				{
					return "Operation cancelled by user";
				}
			case SCC_E_INITIALIZEFAILED :
				{
					return "Initialize scc failed";
				}
			case SCC_E_UNKNOWNPROJECT :
				{
					return "Unknown project";
				}
			case SCC_E_COULDNOTCREATEPROJECT :
				{
					return "Could not create project";
				}
			case SCC_E_NOTCHECKEDOUT :
				{
					return "Element not checked out";
				}
			case SCC_E_ALREADYCHECKEDOUT :
				{
					return "Element already checked out";
				}
			case SCC_E_FILEISLOCKED :
				{
					return "File is locked";
				}
			case SCC_E_FILEOUTEXCLUSIVE :
				{
					return "File is checked out exclusive";
				}
			case SCC_E_ACCESSFAILURE :
				{
					return "Access failure";
				}
			case SCC_E_CHECKINCONFLICT :
				{
					return "Check in conflit";
				}
			case SCC_E_FILEALREADYEXISTS :
				{
					return "File already exists";
				}
			case SCC_E_FILENOTCONTROLLED :
				{
					return "File is not controlled";
				}
			case SCC_E_FILEISCHECKEDOUT :
				{
					return "File is checked out";
				}
			case SCC_E_NOSPECIFIEDVERSION :
				{
					return "No specified version";
				}
			case SCC_E_OPNOTSUPPORTED :
				{
					return "Operation not supported";
				}
			case SCC_E_NONSPECIFICERROR :
				{
					return "Non specified error";
				}
			case SCC_E_OPNOTPERFORMED :
				{
					return "Operation not performed";
				}
			case SCC_E_TYPENOTSUPPORTED :
				{
					return "Type not supported";
				}
			case SCC_E_VERIFYMERGE :
				{
					return "Verify merge";
				}
			case SCC_E_FIXMERGE :
				{
					return "Fix merge";
				}
			case SCC_E_SHELLFAILURE :
				{
					return "Shell failure";
				}
			case SCC_E_INVALIDUSER :
				{
					return "Invalid user";
				}
			case SCC_E_PROJECTALREADYOPEN :
				{
					return "Project already open";
				}
			case SCC_E_PROJSYNTAXERR :
				{
					return "Project syntax error";
				}
			case SCC_E_INVALIDFILEPATH :
				{
					return "Invalid file path";
				}
			case SCC_E_PROJNOTOPEN :
				{
					return "Project is not open";
				}
			case SCC_E_NOTAUTHORIZED :
				{
					return "Not authorized";
				}
			case SCC_E_FILESYNTAXERR :
				{
					return "File syntax error";
				}
			case SCC_E_FILENOTEXIST :
				{
					return "File does not exist";
				}
			case SCC_E_CONNECTIONFAILURE :
				{
					return "Connect to scc failure";
				}
			// This branch also catches the positive informational codes that have no case above,
			// so "Unknown error" does not by itself mean the call failed.
			default :
				{
					return "Unknown error";
				}
		}
	}

	/**
	 * Returns a default callback handler.
	 * 
	 * @return CallBackHandler.
	 */
	public static ICallBackHandler getDefaultCallbackHandler()
	{
		// A new anonymous handler is created on every call. It is not registered automatically;
		// pass it to registerCallbackHandler.
		return new ICallBackHandler()
		{
			public int callBack(String buf, int cmd)
			{
				// Only the four message kinds that carry text are traced, each with an "Scc: "
				// prefix. SCC_MSG_DOCANCEL, SCC_MSG_STARTCANCEL, SCC_MSG_STOPCANCEL and unknown
				// commands are ignored.
				switch (cmd)
				{
					case SCC_MSG_INFO :
					case SCC_MSG_WARNING :
					case SCC_MSG_ERROR :
					case SCC_MSG_STATUS :
						{
							// The trace call is given no exception, only the message text.
							ClearCasePlugin.logTrace("Scc: " + buf, null);
						}
						break;
					default :
						{
						}
						break;
				}

				// The handler always answers OK and never SCC_MSG_RTN_CANCEL, so the default
				// handler never asks the native layer to cancel.
				return SCC_MSG_RTN_OK;
			}
		};
	}

	/**
	 * Called once from the static initializer, right after the library loads. The native methods
	 * below rely on it having run.
	 */
	private static native void initIDs();

	/**
	 * Replaces any earlier handler for the whole class. Passing null turns forwarding off, and
	 * callback then returns 0.
	 */
	public static void registerCallbackHandler(ICallBackHandler callbackhandler)
	{
		// Register the implementation of the callback handler object.
		m_handler = callbackhandler;
	}

	/**
	 * Add one or more files to the project.
	 * 
	 * @param projectData project specification
	 * @param nbFiles number of file to add
	 * @param AddOptions Add option flags
	 * @param files array of file paths
	 * @param filedesc single file description
	 * @param fileTypes array of types for each file
	 * @param fileTypesV3 array of types for each file (version 3)
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccAdd(
		int[] projectData,
		int nbFiles,
		int AddOptions,
		String[] files,
		String filedesc,
		int[] fileTypes,
		int[] fileTypesV3,
		String appName);
		
	/**
	 * Check in one or more files to SCC.
	 * 
	 * @param projectData project specification
	 * @param nbFiles number of file to check in
	 * @param checkinOptions check in option flags
	 * @param files array of file paths
	 * @param checkinComment check in comment
	 * @param fileType file type
	 * @param newFileType array of new file types
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccCheckin(
		int[] projectData,
		int nbFiles,
		int checkinOptions,
		String[] files,
		String checkinComment,
		int fileType,
		int[] newFileType,
		String appName);

	/**
	 * Check out one or more files from SCC.
	 * 
	 * @param projectData project specification
	 * @param nbFiles number of file to check out
	 * @param checkoutOptions check out option flags
	 * @param files array of file paths
	 * @param checkoutComment check out comment
	 * @param fileType file type
	 * @param newFileType array of new file types
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccCheckout(
		int[] projectData,
		int nbFiles,
		int checkoutOptions,
		String[] files,
		String checkoutComment,
		int fileType,
		int[] newFileType,
		String appName);

	/**
	 * Close the current project.
	 * 
	 * @param projectData project specification
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccCloseProject(int[] projectData,
		String appName);

	/**
	 * Run SCC file differences.
	 * 
	 * @param projectData project specification
	 * @param nbFiles number of file to get info for
	 * @param files file name
	 * @param diffOpts diff options
	 * @param p_diffResults diff results
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccDiff(
		int[] projectData,
		int nbFiles,
		String files,
		int diffOpts,
		int[] p_diffResults,
		String appName);

	/**
	 * Synchronize one or more files.
	 * 
	 * @param projectData project specification
	 * @param nbFiles number of file to get info for
	 * @param getOpts get options
	 * @param files array of file names
	 * @param getFlags retrieval flags
	 * @param perFilePropFlags array of file properties flags (version 3)
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccGet(
		int[] projectData,
		int nbFiles,
		int getOpts,
		String[] files,
		int getFlags,
		int[] perFilePropFlags,
		String appName);

	/**
	 * Gets command options
	 * 
	 * @param projectData project specification
	 * @param cmdOp option id 
	 * @param flags command flag
	 * @param userData user data
	 * @param filePath path
	 * @return error code
	 */
	public static native int sccGetCommandOptions(int[] projectData,
		int cmdOp, int flags, int[] userData, String filePath);

	/**
	 * Gets events
	 * 
	 * @param projectData project specification
	 * @param files names buffer (nFiles * SCC_PRJPATH_LEN)
	 * @param nflg flags (nFiles )
	 * @param time time (nFiles)
	 * @param errMsg error mesage (SCC_USER_LEN length)
	 * @return error code
	 */
	public static native int sccGetEvents(
		int[] projectData,
		String[] files,
		int[] nflg,
		int[] time,
		String errMsg);

	/**
	 * Gets project path.
	 * 
	 * @param projectData project specification
	 * @param nProject number of project
	 * @param relativePaths array of file relative paths (nProject * SCC_PRJPATH_LEN)
	 * @param auxPaths array of file auxilary path (nProject * SCC_PRJPATH_LEN)
	 * @param serverPaths array of file server path (nProject * SCC_PRJPATH_LEN)
	 * @param localPaths array of file local path (nProject * SCC_PRJPATH_LEN)
	 * @param passProj passed projects 
	 * @param native_paths native paths
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccGetProjPath(
		int[] projectData,
		int nProject,
		String[] relativePaths,
		String[] auxPaths,
		String[] serverPaths,
		String[] localPaths,
		boolean passProj,
		int[] native_paths,
		String appName);

	/**
	 * Return SCC version.
	 * 
	 * @param versionString scc version
	 * @return error code
	 */
	public static native int sccGetVersion(String versionString); 

	/**
	 * Has command options
	 * 
	 * @param projectData project specification
	 * @param command command code
	 * @param flags command flag
	 * @param filePath path
	 * @return 1 true, 0 false
	 */
	public static native int sccHasCommandOptions(
		int[] projectData,
		int command,
		int flags,
		String filePath);

	/**
	 * Get history of one or more files.
	 * 
	 * @param projectData project specification
	 * @param nFiles number of file to get info for
	 * @param flags history options here
	 * @param pathnames array of path
	 * @param user user
	 * @param results results
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccHistory(
		int[] projectData,
		int nFiles,
		int flags,
		String[] pathnames,
		int user,
		int[] results, 
		String appName);

	/**
	 * Initialize SCC
	 * 
	 * @param projectData project specification
	 * @param version scc version
	 * @param auxPathLabel auxilary label
	 * @param projects projects
	 * @param compatFlag scc compatibility flags 
	 * @param properties connection properties
	 * @param info info returned by scc
	 * @param p_results results returned by scc
	 * @param userName user name
	 * @return error code
	 */
	public static native int sccInitialize(
		int[] projectData,
		int version,
		String auxPathLabel,
		String[] projects,
		int[] compatFlag,
		String[] properties,
		int[] info,
		int[] p_results,
		String userName);

	/**
	 * Open a connection to the SCC DLL.
	 * 
	 * @param projectData project specification
	 * @param nFlags option flags
	 * @param proj project name
	 * @param localProj local project
	 * @param serverProj server project
	 * @param auxProjPath auxilary project path
	 * @param user auxilary label
	 * @param password password flag
	 * @param msg message
	 * @return error code
	 */
	public static native int sccOpenProject(
		int[] projectData,
		int nFlags,
		String proj,
		String localProj,
		String serverProj,
		String auxProjPath,
		String user,
		int password, 
		String msg);

	/**
	 * Show properties dialog for one or more files
	 * 
	 * @param projectData project specification
	 * @param nFiles number of files
	 * @param files file path
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccProperties(
		int[] projectData,
		int nFiles,
		String files,
		String appName);
		
	/**
	 * Get status of one or more files.
	 * 
	 * @param projectData project specification
	 * @param nFiles number of file to get info for
	 * @param pathnames array of path
	 * @param fileStates file states
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccQueryinfo(
		int[] projectData,
		int nFiles,
		String[] pathnames,
		int[] fileStates,
		String appName);
		
	/**
	 * Delete one or more files.
	 * 
	 * @param projectData project specification
	 * @param nFiles number of file to remove
	 * @param removeOpts remove options
	 * @param pathname path to the file
	 * @param removeComment remove comment
	 * @param auxFileStatus
	 * @param fileStatusV3 array of file status (version 3)
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccRemove(
		int[] projectData,
		int nFiles,
		int removeOpts,
		String[] pathname,
		String removeComment,
		int auxFileStatus,
		int[] fileStatusV3,
		String appName);
		
	/**
	 * Rename a file.
	 * 
	 * @param projectData project specification
	 * @param nFiles number of file to rename
	 * @param oldPath file to rename (full path)
	 * @param newName file name to assign (name only)
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccRename(
		int[] projectData,
		int nFiles,
		String oldPath,
		String newName,
		String appName);

	/**
	 * Run SCC command.
	 * 
	 * @param projectData project specification
	 * @param cmdCode command code
	 * @param flags command flag
	 * @param auxiliaryData auxilary data
	 * @param cmdString command string
	 * @return error code
	 */
	public static native int sccRunScc(
		int[] projectData,
		int cmdCode,
		int flags,
		String[] auxiliaryData,
		String cmdString);

	/**
	 * Set SCC option.
	 * 
	 * @param projectData project specification
	 * @param sccOpt SCC option
	 * @param userData user data
	 * @param appData application data
	 * @return error code
	 */
	public static native int sccSetOption(
		int[] projectData,
		int sccOpt,
		int userData,
		String appData);

	/**
	 * Perform an uncheckout of one or more files
	 * 
	 * @param projectData project specification
	 * @param nFiles number of files
	 * @param uncheckoutOpts operation options 
	 * @param pathnames array of file path
	 * @param user user
	 * @param results results
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccUncheckout(
		int[] projectData,
		int nFiles,
		int uncheckoutOpts,
		String[] pathnames,
		int user,
		int[] results,
		String appName);
		
	/**
	 * Unintialize SCC and clean up allocated resources.
	 * 
	 * @param projectData project specification
	 * @param appName application name caller
	 * @return error code
	 */
	public static native int sccUninitialize(
		int[] projectData,
		String appName);
}
