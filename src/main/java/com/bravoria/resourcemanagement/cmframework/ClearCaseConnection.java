package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmutil.CCVersionFile;
import com.bravoria.resourcemanagement.cmutil.Spawner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class ClearCaseConnection {
	//find the ClearCase drive attached to the virtual views
	private static String mvfsDrive = null;
	
	//compiled patterns
	private static Pattern vexPattern;
	private static String dateRegex;
	private static Pattern datePattern;

	private static String dateFieldsRegex;
	private static Pattern dateFieldsPattern;

    private static String version7Regex;
	private static Pattern version7Pattern;

	private static ArrayList monthNames;
	
    static {
    	// A load failure is only logged. Any later native call then throws UnsatisfiedLinkError.
    	try {
            // Load native code
    		System.load(RSCMService.getLibraryLocation("RSCMCalJni")); //$NON-NLS-1$
    	}
        catch (Throwable e) {
        	ClearCasePlugin.logError("ClearCaseConnection: Unable to load RSCMCalJni.dll. ", e); //$NON-NLS-1$
        }
    	//matches the trailing version number or CHECKEDOUT of an extended name
    	vexPattern = Pattern.compile("(\\\\|/)([0-9]+|CHECKEDOUT)$"); //$NON-NLS-1$
    	// Matches a date like "Tue Sep 02 12:00:00 EDT 2003". The time-zone word and its space are
    	// optional. Group 2 holds the year.
    	dateRegex = "\\w{3}\\s\\w{3}\\s\\d{2}\\s(\\d{2}\\:){2}\\d{2}\\s\\w{0,3}\\s{0,1}(\\d{4})"; //$NON-NLS-1$
    	datePattern = Pattern.compile(dateRegex);
        // Same date shape as datePattern, with capture groups: 2 is the month name, 3 the day, 4
        // the time and 6 the year.
        dateFieldsRegex = "(\\w{3})\\s(\\w{3})\\s(\\d{2})\\s((\\d{2}\\:){2}\\d{2})\\s\\w{0,3}\\s{0,1}(\\d{4})"; //$NON-NLS-1$
        dateFieldsPattern = Pattern.compile(dateFieldsRegex);
        //this is Regex for ClearCase 7.x.x
        version7Regex = "ClearCase\\s\\w+\\s7"; //$NON-NLS-1$
        version7Pattern = Pattern.compile(version7Regex);
        
        //store MonthNames
        monthNames = new ArrayList();
        String[] mnths = {"Jan", //$NON-NLS-1$
        		 "Feb", //$NON-NLS-1$
        		 "Mar", //$NON-NLS-1$
        		 "Apr", //$NON-NLS-1$
        		 "May", //$NON-NLS-1$
        		 "Jun", //$NON-NLS-1$
        		 "Jul", //$NON-NLS-1$
        		 "Aug", //$NON-NLS-1$
        		 "Sep", //$NON-NLS-1$
        		 "Oct", //$NON-NLS-1$
        		 "Nov", //$NON-NLS-1$
        		 "Dec" //$NON-NLS-1$
        }; //$NON-NLS-1$
        
        for (int i = 0; i < mnths.length; i++) {
        	// The list index is the zero-based month number that Calendar.set expects.
        	monthNames.add(i, mnths[i]);
        }
    }

	//method to add a file to source control
	public static native int addToSrc(String name);

	/**
	 * method to perform file checkout.
	 * @param file
	 * @param isReserved
	 * @return
	 */
	public static int calCheckOut(String file, boolean isReserved){
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calCheckOut(file, isReserved, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: CheckOut CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return z;	
	}
	
    /**
     * @param file - file to checkout
     * @param isReserved - true if reserved
     * @param trace - true if tracing to be done
     * 
     * @return ClearCaseCalReturnStatus - returns ClearCaseCalReturnStatus object
     */
    public static ClearCaseCalReturnStatus calCheckOut(String file, boolean isReserved, boolean trace)
    {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calCheckOut(file, isReserved, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: CheckOut CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

	/**
	 * Native checkout; the command output is returned through msgObj.
	 * @param file
	 * @param isReserved
	 * @param msgObj
	 * @return
	 */
	private static native int calCheckOut(String file, boolean isReserved, Object msgObj);

	/**
	 * method to add a file to clear case source control
	 * @param file
	 * @param keepCheckedOut
	 * @return
	 */
	public static int calAdd(String file, boolean keepCheckedOut){
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calAdd(file, keepCheckedOut, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: AddToSrc CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return z;	
	}

    /**
     * @param file - file to add
     * @param keepCheckedOut - true if checked out
     * @param trace - true if tracing to be done
     * 
     * @return ClearCaseCalReturnStatus - returns ClearCaseCalReturnStatus object
     */
    public static ClearCaseCalReturnStatus calAdd(String file, boolean keepCheckedOut, boolean trace)
    {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calAdd(file, keepCheckedOut, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: AddToSrc CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

	/**
	 * method to make a directory
	 * @param dirName
	 * @param keepCheckedOut
	 * @param msgObj
	 * @return
	 */
	private static native int calMkDir(String dirName, boolean keepCheckedOut, Object msgObj);
	
	/**
	 * method to make a directory
	 * @param file
	 * @param keepCheckedOut
	 * @return
	 */
	public static int calMkDir(String file, boolean keepCheckedOut){
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calMkDir(file, keepCheckedOut, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: Make Dir CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		return z;
	}

    /**
     * @param file - directory to make
     * @param keepCheckedOut - true if checked out
     * @param trace - true if tracing to be done
     * 
     * @return ClearCaseCalReturnStatus - returns ClearCaseCalReturnStatus object
     */
	public static ClearCaseCalReturnStatus calMkDir(String file, boolean keepCheckedOut, boolean trace){
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calMkDir(file, keepCheckedOut, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: Make Dir CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
		return new ClearCaseCalReturnStatus(z, msgObj.msg); 
	}
	
	/**
	 * Native add to source control; the command output is returned through msgObj.
	 * @param file
	 * @param keepCheckedOut
	 * @param msgObj
	 * @return
	 */
	private static native int calAdd(String file, boolean keepCheckedOut, Object msgObj);
	
	public static native String calDiffPredecessor(String name);
	
    /**
     * Runs a ClearCase command built from the given fragments.
     * @param commandStrs the command fragments to use
     * @return the ClearCase command status and message
     */
    public static ClearCaseCalReturnStatus calCommand(String[] commandStrs, boolean trace)
    {
    	String commandStr = ""; //$NON-NLS-1$
    	ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
    	int iCmdLen = commandStrs.length;
    	// Joins the fragments with single spaces and no trailing space. Fragments are not quoted
    	// here, so callers quote any that contain spaces.
    	for(int i=0; i < iCmdLen; i++) {
    		commandStr += commandStrs[i];
    		if (i == (iCmdLen-1)) {
    			break;
    		}
    		commandStr += " "; //$NON-NLS-1$
    		
    	}
    	
		int z = calCommand(commandStr, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: calCommand: " + commandStr + "\nReturn Status: " + z + "\nReturn Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

    /**
     * Runs describe to get the symbolic link text of a path.
     * @param path the path to describe
     * @return the ClearCase command status and message
     */
    public static ClearCaseCalReturnStatus calCommandSlinkText(String path, boolean trace)
    {
    	String commandStr = ""; //$NON-NLS-1$
    	String slinkFmt = "%[slink_text]Tp";
        // Windows quotes the format argument because it contains square brackets.
        if (System.getProperty("os.name").toLowerCase().startsWith("win"))       //$NON-NLS-1$ //$NON-NLS-2$
        {
			slinkFmt = "\"" + slinkFmt + "\"";
        }
        String[] commandStrs = { "describe", "-fmt", slinkFmt, path }; //$NON-NLS-1$
        
    	ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
    	int iCmdLen = commandStrs.length;
    	for(int i=0; i < iCmdLen; i++) {
    		commandStr += commandStrs[i];
    		if (i == (iCmdLen-1)) {
    			break;
    		}
    		commandStr += " "; //$NON-NLS-1$
    		
    	}
    	
		int z = calCommand(commandStr, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: calCommand: " + commandStr + "\nReturn Status: " + z + "\nReturn Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

    /**
     * Runs a ClearCase command.
     * @param commandStr the command and arguments to use
     * @return the ClearCase command status and message
     */
    public static ClearCaseCalReturnStatus calCommand(String commandStr, boolean trace)
    {
    	ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calCommand(commandStr, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: calCommand: " + commandStr + "\nReturn Status: " + z + "\nReturn Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

    /**
     * Native command execution.
     * @param commandStr the command and arguments to use
     * @return the command status and message
     */
    private native static int calCommand(String commandStr, Object msgObj);

	public static Vector calFindCheckouts(Vector pathnames, boolean useAll) {
		Vector checkedOutPaths = new Vector();

		String projectFolders = new String("");  //$NON-NLS-1$
		for ( int i=0; i < pathnames.size() ; i++ ) {
			String projectFolder = (String)pathnames.elementAt(i);
			// Each path is quoted so paths with spaces stay a single argument; the string starts
			// with a space.
			projectFolders += " \"" + projectFolder + "\"";  //$NON-NLS-1$ //$NON-NLS-2$
		}
		//if useAll, then just run the loop once,
		//otherwise do -recurse and -directory
		for ( int i=0; i < (useAll ? 1 : 2) ; i++) {
			// With useAll one -all pass runs; otherwise a -recurse pass runs, then a -directory
			// pass.
			String operator = 
				useAll ? "-all " //$NON-NLS-1$
				: i==0 ? "-recurse " //$NON-NLS-1$
					   : "-directory "; //$NON-NLS-1$
			String commandStr = new String("lsco -me -short -cview " + operator + projectFolders); //$NON-NLS-1$
			ClearCaseCalReturnStatus cmd_status = calCommand(commandStr, false);
			String[] coFiles = null;
			if (cmd_status.getStatus() == 0) {
				String checkedOutFiles = cmd_status.getMessage();
				//split the returned String and add the results to the checkedOutPaths vector
				
				String javaVersion = System.getProperty("java.version");
				// This is a string compare, not a numeric one. For example "10.0" sorts below
				// "1.4.0" and falls to the manual split.
				if (javaVersion.compareToIgnoreCase("1.4.0") >= 0) {
					//--- split needs Java 1.4 or better ---
					//--- check the text for a new line really ---
	    			if (checkedOutFiles.indexOf("\r\n") < 0) { //$NON-NLS-1$
	    				coFiles = checkedOutFiles.split("\n");			 //$NON-NLS-1$				
	    			} else {
	    				coFiles = checkedOutFiles.split("\r\n");			 //$NON-NLS-1$				
	    			}
	    			if (coFiles.length > 0) {
	    				for(int ik=0; ik < coFiles.length; ik++) {
	    					// split yields "" for empty output; a path both passes list is kept once.
	    					if (coFiles[ik].length() > 0 && !checkedOutPaths.contains(coFiles[ik])) {
	    						checkedOutPaths.add(coFiles[ik]);
	    					}
	    				}
	    				// On to the -directory pass after a successful -recurse pass.
	    				continue;
	    			}
				}
				//--- fall through for older Java versions without String.split ---
				int len = checkedOutFiles.length();
				int start = 0;
				String newLine = new String("\n");			 //$NON-NLS-1$
				while (start < len) {
					int end = checkedOutFiles.indexOf(newLine,start);
					// end > 0 also stops at a newline at index 0, which drops all output.
					if (end > 0) {
						// end-1 strips the character before '\n', assumed to be '\r'; with LF-only
						// output this cuts the last path character. Text after the final newline
						// is dropped.
						String pathName = checkedOutFiles.substring(start,end-1);
						checkedOutPaths.addElement(pathName);
						start = end + 1;					
					} else {
						start = len;  //--- this will end the loop
					}
				}
			}
			else {
				ClearCasePlugin.logError("calFindCheckouts: (" + cmd_status.getStatus() + ") \n" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						"Command: " + commandStr + "\n" +  //$NON-NLS-1$ //$NON-NLS-2$
						"Results: " + cmd_status.getMessage(), null); //$NON-NLS-1$
				// if there was a CC problem then quit
				break; 
			}
		}
		return checkedOutPaths;
	}
	
	/**
	 * Given a list of pathnames will return the vob OIDs they reside in.
	 * The list items are separated by +
	 * @param pathnames
	 * @return Vector 
	 */
	public static Vector calGetVobOIDs(Vector pathnames) {
		String pathnameList = new String(""); //$NON-NLS-1$
		Vector vobOIDs  = new Vector();
		
		for(int i=0 ; i < pathnames.size() ; i++) {
			String pathname = (String)pathnames.elementAt(i);
			pathnameList += (" \"vob:"+pathname+"\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// %On+ prints each OID followed by '+', e.g. "oid1+oid2+".
		String commandStr = new String("describe -fmt \"%On+\" " + pathnameList);	//$NON-NLS-1$
		ClearCaseCalReturnStatus cmd_status = calCommand(commandStr, false);
		if (cmd_status.getStatus() == 0) {
			String response = cmd_status.getMessage();
			int len = response.length();
			int start = 0;
			String sep = new String("+");//$NON-NLS-1$
			while (start < len) {
				int end = response.indexOf(sep,start);
				// An empty first item (a '+' at index 0) ends parsing; text after the last '+' is
				// ignored.
				if (end > 0) {
					String oid = response.substring(start,end);
					vobOIDs.addElement(oid);
					start = end + 1; 
				} else {
					start = len;  //--- this will end the loop
				}
			}
		} else {				
			ClearCasePlugin.logError("calGetVobOIDS: (" + cmd_status.getStatus() + ") \n" +  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					"Command: " + commandStr + "\n" +  //$NON-NLS-1$ //$NON-NLS-2$
					"Results: " + cmd_status.getMessage(), null); //$NON-NLS-1$
		}
		return vobOIDs;
	} 



    public native static String calGetActivities(String name);
    public native static String calGetOID(String name);
    public native static String calGetVobFamily(String name);
    public native static String calGetVobTags();
    public native static String calGetViewTags();

    /**
     * @param dynamicPath
     * @param name
     * @return the CC Project Vob Root 
     */
    public native static String calGetCCProjRoot(String dynamicPath, String name);
    

    /**
     * @param pathName - path of the file
     * @return the view info
     */
    public native static String calGetViewInfo(String pathName);    
    
    
    
    /**
     * @param name - path of the file
     * @return the update print snapshot
     */
    public native static String calUpdatePrintSnapshot(String name);        
    
    
    /**
     * @param pathName - path of the file
     * @return the verify diff
     */
    public native static int calVerifyDiff(String pathName);        
    
    
    /**
     * @param name - path of the file
     * @return the rc stream
     */
    public native static String calGetStream(String name);            
	  
	/**
	 * method to check in a clearcase file
	 * @param name
	 * @return
	 */
	public static int ccCheckIn(String name){
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = ccCheckIn(name, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: CheckIn CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		return z;
		
	}

    /**
     * @param name - checkin file
     * @param trace - true if tracing to be done
     * 
     * @return ClearCaseCalReturnStatus - returns ClearCaseCalReturnStatus object
     */
    public static ClearCaseCalReturnStatus ccCheckIn(String name, boolean trace)
    {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = ccCheckIn(name, msgObj);
		if (trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: CheckIn CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }

	  
	/**
	 * Native checkin; the command output is returned through msgObj.
	 * @param name
	 * @return
	 */
    private static native int ccCheckIn(String name, Object msgObj);    
    
    
	
	public static native int getBulkCalStatus(String name);
    public static native int getCalStatus(String name);
    public static native int startCal();
    public static native int stopCal(int handle);
	/**
	 * Returns -1 without calling native code when checkExists is set and the file is missing.
	 */
	public static int getCalStatus(String file, boolean checkExists) {
		if (checkExists) {
			try {
				File f = new File (file);
				if (!f.exists()) {
					return -1;
				}
			}catch (Exception ex) {
				return -1;
			}
		}
		return getCalStatus(file);
	}
	private static boolean viewIsDynamic(IResource resource) {
		boolean isDynamic = false;
		String view_type = ""; //$NON-NLS-1$

		if (resource != null && resource.exists()) 
		{
			IProject project = resource.getProject();

			try {
				view_type = (String) project.getSessionProperty(RSCMService.VIEW_TYPE);
			}
			catch (CoreException exc) {}

		}
		// Only the session property value "DYNAMIC" counts; a missing resource, a missing property
		// or a CoreException all give false.
		if (view_type != null && view_type.equals("DYNAMIC")) { //$NON-NLS-1$
			isDynamic = true;
		}
		return isDynamic;
	}

	/**
	 * Method to get the CM status of a single resource unit.
	 * @param unit a CMUnit object
	 * @return the clearcase status
	 */
	public static int getCalCMStatus(CMUnit unit) {
		String file = ""; //$NON-NLS-1$
		IResource resource = unit.getResource();
		int oldStatus = unit.getCMStatus();
	
		if (resource == null) {
			return oldStatus;
		}
	
		IPath path = resource.getLocation();
	
		if (path == null)
		{
			return oldStatus;
		}
	
		file = path.toString();

		// map the ClearCase status (8 = checked out, 4 = checked in) to a CM unit state
		int newStatus = getCalStatus(file);
		// Native 8 maps to 32, and native 4 maps to 64 or 8. Any other native value, including -1,
		// maps to 16.
		if (newStatus == 8) {
			newStatus = 32;
		}
		else if (newStatus == 4) {
			
			// A writable, checked-in file in a non-dynamic view gets 64, not the plain checked-in
			// 8.
			if (unit.isWritable() && (resource.getType() == IResource.FILE) && !viewIsDynamic(resource))
			{			
				newStatus = 64;
			} else {
				newStatus = 8;
			}			
		}
		else {
			newStatus = 16;
		}
		return newStatus;
	}

	/**
	 * Method to get the installation dir
	 */
	public native static String getCCInstallDir();

	/**
	 * Method to get the ClearCase patch version
	 */
	public native static String getCCPatchVersion();
		
	/**
	 * Method to get the ClearCase product information
	 */
	public native static String getCCProduct();


		/**
		 * This method tells us which separator character to use when specifying an
		 * extended naming path (for example, when specifying a baseline using its
		 * extended name).
		 * @return the separator
		 */
		public native static String getCCExtendedPathSeparator();

	/**
	 * Method to get the ClearCase version
	 */
	public native static String getCCVersion();

	/** Gets the RCCSuites version and patch version
	 * 
	 * @return RCCSuites version and patch version
	 */
	public static String getRCCSuitesVersionPatch() {
		// Obtain this from the version file
		String ccDefaultHome = getCCInstallDir();
		String filePathSep = System.getProperty("file.separator");			 //$NON-NLS-1$
		String s = null;
		String versionPatch = "2000.00.00"; //$NON-NLS-1$
		
		try{

			CCVersionFile in = new CCVersionFile(ccDefaultHome + filePathSep+"install"+filePathSep+"version"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			int j = 0;
			// read file
			while((s=in.getLine()) != null){
				// Each indexOf returns -1 on a miss, so with exactly one marker present the sum is
				// its index plus 6 missing terms (-6), and the +6 cancels them. Example: ".07." at
				// index 10 gives j = 10. With no marker j is 0 and the line is skipped; two
				// markers on one line give a meaningless sum.
				j = s.indexOf(".04.") + s.indexOf(".05.") + s.indexOf(".06.") + s.indexOf(".07.") + s.indexOf(".08.") + s.indexOf(".09.") + s.indexOf(".10.") + 6; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				// j >= 9 keeps j-5 and j-7 non-negative, and at least 9 characters after j keeps
				// j+7 and j+9 in range for the substrings below.
				if ((j >= 9) && (s.substring(j).length() >= 9)) { 
					// Takes 12 characters, starting 5 before the marker and ending 3 after its
					// last dot. If the slice contains a dash, 16 characters are taken instead, one
					// more on each side.
					versionPatch = s.substring(j - 5, j + 7);
					if (versionPatch.indexOf("-") != -1) { //$NON-NLS-1$
						versionPatch = s.substring(j - 7, j + 9);
					}
				} 
			}
			in.cleanup();
		}catch (Exception e) {
			ClearCasePlugin.logError("Error occured while getting ClearCase patch version:" + e.getMessage(), e); //$NON-NLS-1$
		}
		// Keeps the last matching line in the file, not the first; "2000.00.00" is returned when
		// no line matches or the file cannot be read.
		return versionPatch.trim();
	}

	/**
	 * Checks the first line of the ClearCase version file for ClearCase 7
	 * or a patch level dated 2003 or later.
	 * @return true if current ClearCase install version is greater
	 * than the minumum.
	*/
	public static boolean ccMckOrLater() { 
		// Obtain this from the version file
		String ccDefaultHome = getCCInstallDir();
		String filePathSep = System.getProperty("file.separator");			 //$NON-NLS-1$
		String s = null;
		
		try{
			CCVersionFile in = new CCVersionFile(ccDefaultHome + filePathSep+"install"+filePathSep+"version"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// read first line
			s = in.getLine();
			in.cleanup();
			if (s != null) {
				//look for ClearCase Version 7
				Matcher match = version7Pattern.matcher(s);
				boolean found = match.find();
				if (found) {
					return true;
				}

				//look for Patchlevel dates
				for (int i = 0; i < s.length(); i++)
				{
					// Each pass searches from i, past the "200" of the pass before. The loop
					// returns at the first "200" followed by a digit.
					int dateStart = s.indexOf("200", i);			 //$NON-NLS-1$
					if (dateStart < 0) {
						//no more years to look at
						return false;
					}
					String numbers = "0123456789"; //$NON-NLS-1$
					// Reads the single character after "200" as the last digit of the year, e.g.
					// "2004" gives 4. This throws StringIndexOutOfBounds when "200" ends the line;
					// the catch below then logs the error and returns false.
					String num = s.substring(dateStart+3,dateStart+4);
					int year = numbers.indexOf(num);
					if (year >= 0) {
						//valid year number
						if (year >= 3) {
							//year 2003 or later
							return true;
						} else {
							//year is 2000-2002
							return false;
						}
					}
					
					// Skips ahead only when the character after "200" is not a digit; the next
					// pass searches from the character after this "200".
					i = dateStart;
				}
				// Reached only when the loop runs out.
				return false;
			}
			return false;
		}catch (Exception e) {
			ClearCasePlugin.logError("Error occured while reading ClearCase Patch 2002G or later install version:" + e.getMessage(), e); //$NON-NLS-1$
		}
		return false;
	}


	/**
	 * Wrapper for ccPatch2002GorLater()
	 * default minYear = 2003
	 * @return true if current ClearCase install version is greater
	 * than the minumum.
	*/
	public static boolean ccPatch2002GorLater() {
		return ccPatch2002GorLater("2003"); //$NON-NLS-1$
			
	}

	
	/**
	 * @param sMinYear minimum year of the ClearCase patch you need
	 * @return true if current ClearCase install version is greater
	 * than the minumum.
	*/
	public static boolean ccPatch2002GorLater(String sMinYear) {
		boolean isGT2002G = false;
		// Obtain this from the version file
		String ccDefaultHome = getCCInstallDir();
		String filePathSep = System.getProperty("file.separator");			 //$NON-NLS-1$
		String s = null;
		
		// Throws NumberFormatException for a non-numeric sMinYear. This happens before the try
		// block, so it reaches the caller.
		int minYear = new Integer(sMinYear).intValue();

		
		try{
			CCVersionFile in = new CCVersionFile(ccDefaultHome + filePathSep+"install"+filePathSep+"version"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			//look at all lines then ..
			while((s=in.getLine()) != null){
				Matcher match = datePattern.matcher(s);
				boolean found = match.find();
				String year = ""; //$NON-NLS-1$
				int iYear = 0;
				if (found) {
					try {
						// Group 2 is the four-digit year at the end of the date pattern, e.g. "Tue
						// Sep 02 12:00:00 EDT 2003" gives 2003.
						year = match.group(2);
						iYear = new Integer(year).intValue();
					} catch (IndexOutOfBoundsException ioobe) {
						iYear = 0;
					}
				}
				// Also passes when sMinYear or one of the listed year strings appears anywhere in
				// the line, even without a date match.
				if ((iYear >= minYear) || (s.indexOf(sMinYear) != -1) ||  
								(s.indexOf("2004") != -1) || //$NON-NLS-1$
								(s.indexOf("2005") != -1) || //$NON-NLS-1$
								(s.indexOf("2006") != -1)) { //$NON-NLS-1$
					ClearCasePlugin.logTrace("ClearCase Version/Patch 2002G or later is installed.", null); //$NON-NLS-1$
					isGT2002G = true;
					break;
				} 
			}
			in.cleanup();
		}catch (Exception e) {
			ClearCasePlugin.logError("Error occured while reading ClearCase Patch 2002G or later install version:" + e.getMessage(), e); //$NON-NLS-1$
		}
		return isGT2002G;
	}

	// cached result of ccPatch2008DorLater()
	private static boolean isPatch2008D = false;
	private static boolean is2008DCached = false;
    
	/**
	 * @return true if the ClearCase install has a patch dated at or after
	 * the 2008D minimum; the result is cached.
	*/
	public static boolean ccPatch2008DorLater() {
		if ( is2008DCached ) {
			return isPatch2008D;
		}
		boolean isGT2008D = false;
		// Obtain this from the version file
		String ccDefaultHome = getCCInstallDir();
		String filePathSep = System.getProperty("file.separator"); //$NON-NLS-1$
		String s = null;
		
		int minYear = 2008;
        // The minimum date is 1 October 2008.
        int minMnth = Calendar.OCTOBER;
        int minDay = 1;
        
        //find the min version
        Calendar cMin = Calendar.getInstance();
        // clear() zeroes the time fields so the equals/after checks below compare dates only.
        cMin.clear();        
        cMin.set(minYear, minMnth, minDay);
        
        Calendar pDate = Calendar.getInstance();
		
		try{
			CCVersionFile in = new CCVersionFile(ccDefaultHome + filePathSep+"install"+filePathSep+"version"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			//look at all lines then ..
			while((s=in.getLine()) != null){
				Matcher match = dateFieldsPattern.matcher(s);
				boolean found = match.find();
				String year = ""; //$NON-NLS-1$
				String mnth = ""; //$NON-NLS-1$
				String day = ""; //$NON-NLS-1$
				int iYear = 0;
				int iDay = 0;
                // -999 stays when the line has no date. Calendar is lenient by default, so with
                // year 0 this gives a date far before the minimum and the line fails the check.
                int iMnth = -999;
                
				if (found) {
					try {
                        mnth = match.group(2);
                        day = match.group(3);
						// Group 6 is the year. Groups 4 and 5 are the time and its repeated "hh:"
						// part.
						year = match.group(6);
                        iYear = Integer.parseInt(year);
                        iDay = Integer.parseInt(day);
                        // indexOf over the month list gives the zero-based Calendar month, e.g.
                        // "Oct" gives 9. An unknown name gives -1, which lenient Calendar rolls
                        // back into the prior year.
                        iMnth = monthNames.indexOf(mnth);					
					} catch (IndexOutOfBoundsException ioobe) {
						iYear = 0;
					}
                    
				}
                
                //compare pDate equal to or after cMin
                pDate.clear();
                pDate.set(iYear, iMnth, iDay);
                if (pDate.equals(cMin) || (pDate.after(cMin))) {
                    //pDate is greater than or equal to the minimum version
    				ClearCasePlugin.logTrace("ClearCase Version/Patch 2008D or later is installed.", null); //$NON-NLS-1$
    				isGT2008D = true;
					break;                    
                }
			}
			in.cleanup();
		}catch (Exception e) {
			ClearCasePlugin.logError("Error occured while reading ClearCase Patch 2002G or later install version:" + e.getMessage(), e); //$NON-NLS-1$
		}
		// The result is cached even when reading failed, so a failed read returns false for the
		// rest of the run.
		isPatch2008D = isGT2008D;
		is2008DCached = true;
		return isGT2008D;
	}
	
	/**
	 * Wrapper for ccPatch2002GorLater()
	 * default minYear = 2002
	 * @return true if current ClearCase install version is greater
	 * than the minumum.
	*/
	public static boolean cc42PatchorLater() {
		return ccPatch2002GorLater("2002"); //$NON-NLS-1$
	}

	/**
	 * Returns true if the VOB of the given object selector reports
	 * its replication as "replicated".
	 * @param name ClearCase object selector
	 * @return {@code true} or {@code false}
	 */	
	public static boolean isVobReplicated(String name) {	
		boolean isreplicated = false;

		// Names containing a space are quoted so they stay one argument.
		if (name.indexOf(" ") != -1) { //$NON-NLS-1$
			name = "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	    }
		
	    ClearCaseCalReturnStatus status = null;
		String vobSelector = "vob:" + name;		 //$NON-NLS-1$
		String[] cmd = {"describe", "-fmt", "\"%[vob_replication]p\"", vobSelector}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
		status = ClearCaseConnection.calCommand(cmd, false);

		// The exact output "replicated" sets true; anything else, including trailing whitespace,
		// gives false.
		if (status != null && status.getMessage().equalsIgnoreCase("replicated")) { //$NON-NLS-1$
			isreplicated = true;
		}
		
		return isreplicated;
		
	}
	
	/**
	 * Checks if the branch of the given object is mastered by the local replica.
	 * @param name - object selector
	 * @return true if the master replica name starts with the local replica name
	 */
	private static boolean isBranchMasteredLocally(String name) {
		boolean isMasteredLocally = true;

		if (name.indexOf(" ") != -1) { //$NON-NLS-1$
			name = "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	    }

		// get the extended name and strip the trailing version number
		// or CHECKEDOUT to get the branch path.
		String[] cmd = {"describe", "-fmt", "\"%Xn\"",name}; //$NON-NLS-2$ //$NON-NLS-3$
		ClearCaseCalReturnStatus status = ClearCaseConnection.calCommand(cmd, false);

		String vexPath = status.getMessage(); 
		Matcher match = vexPattern.matcher(vexPath);
		// Strips the trailing "/<n>" or "/CHECKEDOUT" so the describe below targets the branch,
		// not the version.
		if (match.find()) {
			vexPath = match.replaceAll("");			 //$NON-NLS-1$
		}
		
	    // retrieve the local replica name
		String[] cmd1 = {"describe", "-fmt", "\"%[replica_name]p\"", "vob:" + name}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		status = ClearCaseConnection.calCommand(cmd1, false);  
		String replicaName = status.getMessage();

		// retrieve the master replica of the branch and compare the names
		String[] cmd2 = {"describe", "-fmt", "\"%[master]p\"", vexPath} ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		status = ClearCaseConnection.calCommand(cmd2, false);
		
		String masterName = status.getMessage();
		
		// Prefix match, so a master name that begins with the local replica name counts as local.
		// An empty replica name makes every branch local.
		if (!masterName.startsWith(replicaName)) {
			isMasteredLocally = false;
		}

		return isMasteredLocally;
	}
	
	/**
	 * @param argv
	 */
	public static void main(String argv[]){
		//test driver method
		System.out.println("ClearCaseConnection Test DLL Test Program"); //$NON-NLS-1$
	    //first check the license
	    System.out.println("ClearCase License Check = " + calLicenseCheck()); //$NON-NLS-1$
		//check install dir
		System.out.println(getCCInstallDir().toString());

		//check product
		System.out.println(getCCProduct().toString());
		
		//check ccVersion
		System.out.println(getCCVersion().toString());
		
		System.out.println(getRCCSuitesVersionPatch().toString());
				
		System.out.println(calGetActivities("devuser_demoUCMProject_snap1"));		 //$NON-NLS-1$
		System.out.println(calGetViewInfo("D:\\views\\devuser_demoUCMProject_snap1\\DemoUCMVOB\\projectjava")); //$NON-NLS-1$
		  
		String ccFileUnderTest = "D:\\views\\devuser_demoUCMProject_snap1\\DemoUCMVOB\\projectjava\\com\\bravoria\\test1.java"; //$NON-NLS-1$
		int j = getCalStatus(ccFileUnderTest);
		int k = -99;
		switch(j){

			case 2: {
				System.out.println(ccFileUnderTest + " is not under CC version control"); //$NON-NLS-1$
				k = addToSrc(ccFileUnderTest);
				if(k == 1)
				System.out.println("add Failed");				 //$NON-NLS-1$
				else
				if(k == 0)
				System.out.println("silent add Succeeded for " + ccFileUnderTest);				 //$NON-NLS-1$
				else
				System.out.println("Error Status... k=" + k);				 //$NON-NLS-1$
				}
			break;
					
			case 4: {
				System.out.println(ccFileUnderTest + " is under CC version control"); //$NON-NLS-1$
				k = performSilentCheckOut(ccFileUnderTest);
				if(k == 1)
				System.out.println("CheckOut Failed");				 //$NON-NLS-1$
				else
				if(k == 0)
				System.out.println("silent Checkout Succeeded for " + ccFileUnderTest);				 //$NON-NLS-1$
				else
				System.out.println("Error Status... k=" + k);				 //$NON-NLS-1$
				}
			break;
			
			case 8: {
				System.out.println(ccFileUnderTest + " is checked out"); //$NON-NLS-1$
				k = ccCheckIn(ccFileUnderTest);
				if(k == 1)
				System.out.println("Checkin Failed"); //$NON-NLS-1$
				else
				if(k == 0)
				System.out.println("silent checkin Succeeded for " + ccFileUnderTest); //$NON-NLS-1$
				else
				System.out.println("Error Status... k=" + k);				 //$NON-NLS-1$
				}
			break;			
		
			default: {
				System.out.println("Bad Status from ClearCase Operation on file " + ccFileUnderTest); //$NON-NLS-1$
				}
			break;			
		}
			
	}

	
	/**
	 * Method to set an object to be writable
	 * @param fname
	 * @return
	 */
	public native static int setFileWriteable(String fname);

	/**
	 * Method to set an object to be read only
	 * @param fname
	 * @return
	 */
	public native static int setFileReadOnly(String fname);
	
	public native static String getMountPoints(String driveName);
	public native static int startBulkCalStatus(String fileName);

	/**
	 * method to do a predecesser diff
	 * @param file - an existing CC file
	 * @return true if the diff between file containt and the predecessor has changed
	 */
	public static boolean verifyDiff(IFile file) {
		String statString = ""; //$NON-NLS-1$
		
		if (file != null) {
			statString = calDiffPredecessor(file.getLocation().toString());
			if (statString.indexOf("identical") == -1) { //$NON-NLS-1$
				ClearCasePlugin.logTrace("ClearCaseConnection::verifyDiff:" + file.getLocation().toOSString() + " content has changed", null); //$NON-NLS-1$ //$NON-NLS-2$
				return true;
			} else {
				ClearCasePlugin.logTrace("ClearCaseConnection::verifyDiff:" + file.getLocation().toOSString() + " content has not changed", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return false;
	}
	
	/**
	 * Checks if there is a valid ClearCase license installed on this machine.
	 * 
	 * @return the license check status
	 */
    public native static int calLicenseCheck();

    /**
     * Checks if there is a valid ClearCase license installed on this machine.
     * 
     * @return the license check status; the message is returned through msgObj
     */
    public native static int calLicenseCheck2(Object msgObj);

    public static ClearCaseCalReturnStatus calLicenseCheck2()
    {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		msgObj.msg = "";	 //$NON-NLS-1$
		int z = 1;
		// Falls back to the older native entry point when the library lacks calLicenseCheck2; the
		// message then stays "".
		try {
			// Try newer JNI version of calLicenseCheck first.
			z = calLicenseCheck2(msgObj);
		}
		catch (java.lang.UnsatisfiedLinkError ule) {
			// Use the older calLicenseCheck() API.
			z = calLicenseCheck();
		}
		return new ClearCaseCalReturnStatus(z, msgObj.msg);
    }
    
    public static int calRmname(String name) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calRmname(name, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: Rmname CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return z;
	}

    
    /**
     * @param name
     * @param trace
     * @return
     */
    public static ClearCaseCalReturnStatus calRmname(String name, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calRmname(name, msgObj);
		if ( trace ) {
			ClearCasePlugin.logTrace("ClearCaseConnection: Rmname CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
	}

    private static native int  calRmname(String name, Object msgObj);

    public static int calMove(String from, String to) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calMove(from,to,msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: Move CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return z;		
	}

    public static ClearCaseCalReturnStatus calMove(String from, String to, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calMove(from,to,msgObj);
		if ( trace ) {
			ClearCasePlugin.logTrace("ClearCaseConnection: Move CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);		
	}

    private static native int calMove(String from,String to, Object msgObj);
    
	/**
	 * @param viewTag
	 * @param activityLabel
	 * @return 0 for success, non 0 value is failure.
	 */
    public static int calSetActivity(String viewTag, String activityLabel) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calSetActivity(viewTag, activityLabel, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: SetActivity CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		return z;
	} 

    /**
	 * @param viewTag
	 * @param activityLabel
	 * @param trace
	 * @return ClearCaseCalReturnStatus 0 for success, non 0 value is failure.
	 */
    public static ClearCaseCalReturnStatus calSetActivity(String viewTag, String activityLabel, boolean trace)
    {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calSetActivity(viewTag, activityLabel, msgObj);
		if (trace)
		{
			ClearCasePlugin.logTrace("ClearCaseConnection: SetActivity CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);
	}

    /**
     * @param viewTag
     * @param activityLabel
     * @return status code integer 0 for success, non 0 value will indicate that command execution had some problem;
     * the command output is returned through msgObj
     */
    private static native int calSetActivity(String viewTag, String activityLabel, Object msgObj);
    
	public static int calUndoCheckOut(String name) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calUndoCheckOut(name, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: UndoCheckOut CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return z;		
	}

    public static ClearCaseCalReturnStatus calUndoCheckOut(String name, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calUndoCheckOut(name, msgObj);
		if(trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: UndoCheckOut CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);		
	}

    private static native int calUndoCheckOut(String name, Object msgObj);

	public static String calListRecursive(String pathName) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = calListRecursive(pathName, msgObj);
		ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Return Value: " + z, null); //$NON-NLS-1$
		ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
        return msgObj.msg;		
	}

    public static ClearCaseCalReturnStatus calListRecursive(String name, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calListRecursive(name, msgObj);
		if(trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: List Recursive CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
        return new ClearCaseCalReturnStatus(z, msgObj.msg);		
	}
	private static native int calListRecursive(String name, Object msgObj);

	public static ClearCaseCalReturnStatus calGetDbid(String name, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = 0;
		String nameOS; //--- determines if resource needs to be in cleartool naming instead of OS naming
		
		File resource = new File(name);
		// Native status must be above 3 (4 or 8 in getCalCMStatus terms). Otherwise this returns
		// status 0 with an empty message, with no dump run.
		if ((resource != null) && (resource.exists()) && (getCalStatus(name) > 3)) { 
			nameOS = new String(name);

			//--- if name is a directory --------------------
			//--- make sure we have a valid ending to the path used for creating the dump command
			if (resource.isDirectory() && (!name.endsWith("."))) { //$NON-NLS-1$
				if (name.endsWith(System.getProperty("file.separator"))) { //$NON-NLS-1$
					nameOS += "."; //$NON-NLS-1$
				} else if (! name.endsWith(System.getProperty("file.separator") + ".")) { //$NON-NLS-1$ //$NON-NLS-2$
					nameOS += System.getProperty("file.separator") + "."; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			z =  calDump(nameOS, msgObj);
			if(trace) {
				ClearCasePlugin.logTrace("ClearCaseConnection: Dump DBID Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
			}
			if ((z == 0) && (msgObj.msg.toLowerCase().indexOf("dbid=") != -1)) {//$NON-NLS-1$
				// The output is lowercased, so the returned value is lowercased too. The +5 skips
				// "dbid=".
				String snip = new String(msgObj.msg.toLowerCase().substring(msgObj.msg.toLowerCase().indexOf("dbid=")+5)); //$NON-NLS-1$
				// Ends the value at a space if one comes before the first newline (or there is no
				// newline), otherwise at the newline.
				String sep = new String(((snip.indexOf(" ") != -1) && ((snip.indexOf("\n") == -1) || (snip.indexOf(" ") <= snip.indexOf("\n"))) ? " " : "\n"));  //$NON-NLS-1$ //$NON-NLS-2$
				return new ClearCaseCalReturnStatus(z, snip.indexOf(sep) == -1 ? snip.trim() : snip.substring(0, snip.indexOf(sep)).trim());
			}
			else return new ClearCaseCalReturnStatus(z, ""); //$NON-NLS-1$
		}
		else return new ClearCaseCalReturnStatus(z, ""); //$NON-NLS-1$

	}

	public static ClearCaseCalReturnStatus calGetCrde(String name, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z = 0;
		String nameOS; //--- determines if resource needs to be in cleartool naming instead of OS naming
		
		File resource = new File(name);
		if ((resource != null) && (resource.exists()) && (getCalStatus(name) > 3)) { 
			nameOS = new String(name);

			//--- if name is a directory --------------------
			//--- make sure we have a valid ending to the path used for creating the dump command
			if (resource.isDirectory() && (!name.endsWith("."))) { //$NON-NLS-1$
				if (name.endsWith(System.getProperty("file.separator"))) { //$NON-NLS-1$
					nameOS += "."; //$NON-NLS-1$
				} else if (! name.endsWith(System.getProperty("file.separator") + ".")) { //$NON-NLS-1$ //$NON-NLS-2$
					nameOS += System.getProperty("file.separator") + "."; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

			z =  calDump(nameOS, msgObj);
			if(trace) {
				ClearCasePlugin.logTrace("ClearCaseConnection: Dump CRDE Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
			}
			if ((z == 0) && (msgObj.msg.toLowerCase().indexOf("crde=") != -1)) {//$NON-NLS-1$
				// Same parsing as calGetDbid, for "crde=".
				String snip = new String(msgObj.msg.toLowerCase().substring(msgObj.msg.toLowerCase().indexOf("crde=")+5)); //$NON-NLS-1$
				String sep = new String(((snip.indexOf(" ") != -1) && ((snip.indexOf("\n") == -1) || (snip.indexOf(" ") <= snip.indexOf("\n"))) ? " " : "\n"));  //$NON-NLS-1$ //$NON-NLS-2$
				return new ClearCaseCalReturnStatus(z, snip.indexOf(sep) == -1 ? snip.trim() : snip.substring(0, snip.indexOf(sep)).trim());
			}
			else return new ClearCaseCalReturnStatus(z, ""); //$NON-NLS-1$
		}
		else return new ClearCaseCalReturnStatus(z, ""); //$NON-NLS-1$

	}

	private static native int calDump(String name, Object msgObj);

	public static ClearCaseCalReturnStatus calDescribe(String crdeNumber, boolean trace) {
		ClearCaseCalSetMessage msgObj = new ClearCaseCalSetMessage();
		int z =  calDescribe(crdeNumber, msgObj);
		if(trace) {
			ClearCasePlugin.logTrace("ClearCaseConnection: ComponentRootPath CLI Return Status Text: " + msgObj.msg, null); //$NON-NLS-1$
		}
		
		RSCMService cmService = (RSCMService) ClearCasePlugin.getCMService();
		String pathSeparator;
		if (cmService != null) {
			pathSeparator = cmService.getPathSeparator();
		} else {
			pathSeparator = getCCExtendedPathSeparator();
		}

		if ((z == 0) && (msgObj.msg.indexOf(pathSeparator) != -1)) {
			// Returns the lowercased text before the first extended-path separator.
			return new ClearCaseCalReturnStatus(z, new String((msgObj.msg.toLowerCase().substring(0,msgObj.msg.indexOf(pathSeparator))).trim()));
		} else {
			return new ClearCaseCalReturnStatus(z, ""); //$NON-NLS-1$
		}

	}

	private static native int calDescribe(String crdeNumber, Object msgObj);

	//***********************************************************************************************
	//method to perform a silent check out of a file
	public static int performSilentCheckOut(String name){
		ClearCaseCalReturnStatus status = performSilentCheckOut(name, true);
		return status.getStatus();	
	}
	

	public static ClearCaseCalReturnStatus performSilentCheckOut(String name, boolean trace){
		final String CHECKOUT_OPTIONS = "Software\\Atria\\ClearCase\\CurrentVersion\\Checkout"; //$NON-NLS-1$
		final String ROOT_KEY = "HKEY_CURRENT_USER"; //$NON-NLS-1$		
		final String CHECKOUT_RESERVED = "Reserved"; //$NON-NLS-1$		
		final String CHECKOUT_UNRESERVED = "Unreserved"; //$NON-NLS-1$		
		final String CHECKOUT_NONMASTERED = "Nonmastered"; //$NON-NLS-1$
		// These defaults stand when the registry lookup throws partway through. A -1 result is
		// also mapped back to the defaults below.
		int reserved = 1;
		int unreserved = 0;
		int nonmastered = 0;
		try {
			reserved = RSRegistryLookUp.getIntValue(ROOT_KEY, CHECKOUT_OPTIONS, CHECKOUT_RESERVED);
			unreserved = RSRegistryLookUp.getIntValue(ROOT_KEY, CHECKOUT_OPTIONS, CHECKOUT_UNRESERVED);
			nonmastered = RSRegistryLookUp.getIntValue(ROOT_KEY, CHECKOUT_OPTIONS, CHECKOUT_NONMASTERED);
		}catch (Throwable e) {
			ClearCasePlugin.logError("ClearCaseConnection::performSilentCheckOut:Registry look up failed",e); //$NON-NLS-1$
		}
		ClearCasePlugin.logTrace("ClearCaseConnection::performSilentCheckOut:Reserved flag is " + reserved + " and unreserved flag is " + unreserved, null); //$NON-NLS-1$ //$NON-NLS-2$
		
		if(reserved == -1)
			reserved = 1; //assign to default
		if(unreserved == -1)
			unreserved = 0; //assign to default
		if(nonmastered == -1)
			nonmastered = 0; //assign to default
		
		// Reserved only is the default and does a reserved checkout. All zero does an unreserved
		// checkout.
		if((reserved == 1) && (unreserved == 0) && (nonmastered == 0))			
		{
			// Default case: use jni call to perform a reserved checkout.
			return calCheckOut(name, true, trace);
		} 
		else 
			if((reserved == 0) && (unreserved == 0) && (nonmastered == 0))			
			{
				// use jni call to perform unreserved checkout.
				return calCheckOut(name, false, trace);	
			} 
			else 
				if((reserved == 1) && (unreserved == 1 || nonmastered == 1))
				{
					// first try reserved checkout
					ClearCaseCalReturnStatus result = calCheckOut(name, true, trace);
					// When nonmastered is set, a nonmastered checkout is tried if the reserved one
					// failed.
					if((nonmastered == 1) && (result.getStatus() != 0)) {
						// Perform nonmastered checkout
						result = performSilentUnreservedNonMasteredCheckout(name, trace);
					}				
					
					// A final unreserved checkout runs if the previous attempt failed.
					if(result.getStatus() != 0) {
						// if the checkout fails, try unreserved checkout
						result = calCheckOut(name, false, trace);						
					}
					
					return result;	
				}
				else
					if(nonmastered == 1) 
					{
						ClearCaseCalReturnStatus result = performSilentUnreservedNonMasteredCheckout(name, trace);
						if((result != null) && (result.getStatus() != 0))
						{
							// if nonmastered checkout fails, try unreserved checkout
							result = calCheckOut(name, false, trace);
						}
						return result;	
					} 				  
					else {
						// Reached for flag mixes such as reserved 0 with unreserved 1 and
						// nonmastered 0, and for values other than 0, 1 or -1.
						String message = new String("ClearCaseConnection::performSilentCheckOut:Registry returned invalid values"); //$NON-NLS-1$
						ClearCaseCalReturnStatus status = new ClearCaseCalReturnStatus(-1, message);
						ClearCasePlugin.logTrace(message, null); 
						return status;
					}
	}
	
	public static ClearCaseCalReturnStatus performSilentUnreservedNonMasteredCheckout(String name, boolean trace) {
		int spIndex = name.indexOf(" "); //$NON-NLS-1$
		if (spIndex != -1) {
			name = "\"" + name + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	    }
		String[] command={"checkout", "-unreserved", "-nmaster", "-nc", name}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return calCommand(command, trace);
	}
	public static String getDynPath(String mPath)
	  {
	      String dynamicViewPath = null;
		  String mvfsDrive = getDynamicViewsRoot();
			String viewTag = null;
	      if (mvfsDrive != null) {
			  //first find viewTag from mPath
	          StringTokenizer viewSegments = new StringTokenizer(mPath,"/");  //$NON-NLS-1$
				if (viewSegments.hasMoreTokens()) {
						// Only paths whose first segment equals the MVFS drive yield a view tag.
						// nextToken throws NoSuchElementException when nothing follows the drive.
						if(viewSegments.nextToken().equals(mvfsDrive)) {
							viewTag = viewSegments.nextToken().trim();
						} 
			  }				
	          String deviceObjs  = getMountPoints("").trim(); //$NON-NLS-1$
	          StringTokenizer dosDevices = new StringTokenizer(deviceObjs, "\n"); //$NON-NLS-1$
	          int z = 0;
	          //list of actual devices, example: M:, N:...
	          Vector driveLetters = new Vector();
				
	          String[] deviceNames = new String[dosDevices.countTokens()];
	          while(dosDevices.hasMoreTokens()){
	              deviceNames[z] = dosDevices.nextToken().trim();
	              // Only two-character drive names like "M:" are kept.
	              if (deviceNames[z].endsWith(":") && (deviceNames[z].length()==2)) //$NON-NLS-1$
	                driveLetters.add(deviceNames[z]);
	              z++;
	          }
    		   
		  for (int i = 0; ((i < driveLetters.size()) && (dynamicViewPath == null)); i++)
	      {  //Check if its dynamic view
	          String driveResource = (String)driveLetters.elementAt(i);
	          String driveDevice = getMountPoints(driveResource).trim();
	          if(driveDevice.indexOf(mvfsDrive) != -1) {
	            int zz = 0;
	            StringTokenizer driveObjects = new StringTokenizer(driveDevice, "\n"); //$NON-NLS-1$
	            String[] driveLines = new String[driveObjects.countTokens()];
	            while(driveObjects.hasMoreTokens()){
			            driveLines[zz] = driveObjects.nextToken().trim();               
			            if ((driveLines[zz].indexOf("??\\"+mvfsDrive) != -1) && (driveLines[zz] != null) //$NON-NLS-1$
			                && (driveLines[zz].length() > (driveLines[zz].indexOf(":")+2))) { //$NON-NLS-1$
							// The view tag is the text starting two characters after the first ':'
							// in the device line.
							String mViewTag = driveLines[zz].substring(driveLines[zz].indexOf(":")+2);
					        // map the view path onto the drive letter
					        if(mViewTag.equals(viewTag)) {
								ClearCasePlugin.logTrace("clearmrgman Changed File Element: " + mPath, null); //$NON-NLS-1$
								if ((mPath != null) && (mPath.length() >= (mViewTag.length()+3))) { 
									// The +3 drops the leading "/", the tag and the "/" after it,
									// assuming mPath is "/<tag>/rest". The rest is appended to the
									// drive, e.g. "/v1/a/b" becomes "M:a/b".
									dynamicViewPath = driveResource + mPath.substring(mViewTag.length()+3);
									try {
									  // check if file exists
									  File dynFile = new File (dynamicViewPath);
										if (dynFile.exists()) {
											// Ends only the inner token loop. The outer loop stops
											// on its own because dynamicViewPath is no longer
											// null.
											break;
										} else {
											dynamicViewPath = null;
										}
									} catch (Exception e) {
								        ClearCasePlugin.logError("ClearCaseConnection Error: mvfsDrive Check Directory Exists Error", null); //$NON-NLS-1$
									}
								} else {
									ClearCasePlugin.logTrace("Invalid virtual drive supplied: " + mPath, null); //$NON-NLS-1$
								}
					        }
			            }
			            zz++;
	            }
	          }
	      }
	      }	      
	      return dynamicViewPath;
	  }
	  /**
	   * @return HashMap with key as the view tag and value = virtual drive to access the tag.
	   */
	public static HashMap getDynamicDriveMap () {
	      //create HashMap with key as the view tag and value = virtual drive to access the tag.
		  HashMap map = new HashMap();
	      // Also fills the static mvfsDrive that startToken uses below.
	      if (getDynamicViewsRoot() == null) {
	        return map;
	      }
	      String deviceObjs  = getMountPoints("").trim(); //$NON-NLS-1$
	      StringTokenizer dosDevices = new StringTokenizer(deviceObjs, "\n"); //$NON-NLS-1$
	      
	      //list of actual devices, example: M:, N:...
	      Vector driveLetters = new Vector();
	      while(dosDevices.hasMoreTokens()){
	          String token = dosDevices.nextToken().trim();
	          if (token.endsWith(":") && (token.length()==2)) //$NON-NLS-1$
	            driveLetters.add(token);
	      }
	      
	      String startToken = "\\??\\" + mvfsDrive + "\\"; //$NON-NLS-1$ //$NON-NLS-2$
	      for (int i = 0; i < driveLetters.size() ; i++) {
	    	  //Check if its dynamic view
	    	  String driveResource = (String)driveLetters.elementAt(i);
	    	  String driveDevice = getMountPoints(driveResource).trim();	    	  
	    	  int found = driveDevice.indexOf(startToken);
	    	  if(found != -1) {
	    		  // The key is the text after startToken, i.e. the tag.
	    		  int start = found + startToken.length(); //skip the \??\M:\ prefix
	    		  String mViewTag;
	    		  int endLine = driveDevice.indexOf("\n", found); //$NON-NLS-1$
	    		  if (endLine != -1) {
	    			  // take the substring till the end of the line
	    			  mViewTag = driveDevice.substring(start, endLine);
	    		  } 
	    		  else {
	    			  // take the substring till the end of the string
	    			  mViewTag = driveDevice.substring(start);
	    		  }
	    		  map.put(mViewTag, driveResource);
			  }
	      }
	      
		  return map;
	  }
	  public static synchronized String getDynamicViewsRoot() {
		  // Only a non-null value is cached; a null result repeats the registry lookup on every
		  // call.
		  if (mvfsDrive != null) {
			  return mvfsDrive;
		  }

		  try
		      {
		        String ROOT_KEY = "HKEY_LOCAL_MACHINE"; //$NON-NLS-1$
		        String HIVE = "SYSTEM\\CurrentControlSet\\Services\\Mvfs\\Parameters"; //$NON-NLS-1$
		        mvfsDrive = RSRegistryLookUp.getValue(ROOT_KEY , HIVE, "drive"); //$NON-NLS-1$
		      }
		  catch (Throwable e)
		  {
		    ClearCasePlugin.logError("ClearCaseConnection Error: getting mvfsdrive from registry", null); //$NON-NLS-1$
		  }
		  if (mvfsDrive != null) {
		    //Check to see if valid drive
		        String mvfsRoot = mvfsDrive+":"+System.getProperty("file.separator")+"."; //$NON-NLS-1$ //$NON-NLS-2$
				try {
					File folder= new File(mvfsRoot);
					if (folder.exists() && folder.isDirectory()) {
				      // The drive letter gets a ':' appended only after the root is shown to be a
				      // directory, so callers get e.g. "M:".
				      mvfsDrive = mvfsDrive + ":"; //$NON-NLS-1$
				    } else {
				      mvfsDrive = null;
				    }
				}
				catch (Exception e) {
				    ClearCasePlugin.logError("ClearCaseConnection Error: mvfsDrive Check Directory Exists Error", null);   //$NON-NLS-1$
				}
		  }
				
		    return mvfsDrive;    	    
	  }
	  
	public static String calGetEnvp(String envParameter, String defPath) {
		String[] envp = null;
		Vector v = new Vector();
		String[] cmd = new String[3];
		cmd[0] = "/bin/sh"; //$NON-NLS-1$
		cmd[1] = "-c" ; //$NON-NLS-1$
		// An unset or empty variable prints no line, so defPath is returned.
		cmd[2] = "[ -z \"$" + envParameter + "\" ] || echo \"$" + envParameter + "\""; //$NON-NLS-1$
		new Spawner(cmd, envp, v);
		if (v.isEmpty()) { 
			return defPath;
		}
		for(Enumeration vEnum = v.elements(); vEnum.hasMoreElements();) {
			// Returns the first output line.
			return vEnum.nextElement().toString();
		}
		return defPath;
	}

	/**
	 * call the UCM specific method to get the UCM Project Tag from a path
	 * @param pName
	 * @return
	 */
	public static native String calGetUCMProjectTag(String pName);

	/**
	 * call the UCM specific method to get the UCM stream Integration Tag from a path
	 * @param pName
	 * @param sType
	 * @return
	 */
	public static native String calGetUCMIntegStreamTag(String pName, String sType);
	
}
