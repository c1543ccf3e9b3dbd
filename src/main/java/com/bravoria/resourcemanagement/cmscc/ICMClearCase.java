/*
 * Declares the ClearCase tool actions that commands such as UpdateViewCommand, VersionTreeCommand
 * and UnmountVobCommand call on the receiver given to their setCommandReceiver. Most actions
 * return a boolean. The stream, merge and snapshot-update actions return a Vector and may throw
 * CMException.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.resourcemanagement.cmcommands.ICMCommandReceiver;
import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMUnit;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Receiver of the commands that start ClearCase's own tools.
 */
public interface ICMClearCase extends ICMCommandReceiver {
	public boolean editViewProperties(String viewPath);

	public boolean versionTree(String filename);

	public Hashtable getListOfActivities(String location);

	public void setDefaultActivity(String viewTag, String activityLabel);

	public String getViewProperties(String filename);

	public boolean findCheckOuts(String path);

	public boolean createView();

	public boolean joinProj();

	/**
	 * UpdateViewCommand passes the first selected unit's path and logs a CMException. It then
	 * hands the returned Vector, still null after a failure, to refreshChangedFiles.
	 */
	public Vector updateSnapshotView(String path) throws CMException;

	public Vector deliverStream(CMUnit cmUnit) throws CMException;

	public Vector rebaseStream(CMUnit cmUnit) throws CMException;

	public boolean startView();

	public boolean stopView();

	public boolean runProjectExplorer();

	public boolean mountVob();

	public boolean unmountVob();

	public Vector launchMergeManager(CMUnit cmUnit) throws CMException;

	public boolean build(String sLocation, String sName);

	public boolean help();

	public boolean kill_help();
}
