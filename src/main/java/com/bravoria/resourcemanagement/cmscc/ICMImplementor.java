/*
 * Declares the operations a source control provider performs for one model. Every operation but
 * updateUICommands takes the model's CMModelSettings, and most also take a Vector of CMUnit.
 * SccImplementor implements them over the SCC API: it opens the settings' project before each call
 * and throws CMException when a call fails.
 */
package com.bravoria.resourcemanagement.cmscc;

import com.bravoria.resourcemanagement.cmframework.CMException;
import com.bravoria.resourcemanagement.cmframework.CMModelSettings;
import com.bravoria.resourcemanagement.cmframework.CMOperations;

import java.util.Vector;

/**
 * The source control provider behind a model.
 */
public interface ICMImplementor {
	public void connect(CMModelSettings settings, boolean getPath) throws CMException;

	public boolean compareWithPrevious(Vector units, CMModelSettings settings, boolean isSilent) throws CMException;

	public Vector get(Vector units, CMModelSettings settings) throws CMException;

	public boolean getCommandOptions(int command, boolean show, CMModelSettings settings) throws CMException;

	public void history(Vector units, CMModelSettings settings) throws CMException;

	public void properties(Vector units, CMModelSettings settings) throws CMException;

	public void queryStatus(Vector units, CMModelSettings settings) throws CMException;

	public void remove(Vector units, String comment, CMModelSettings settings) throws CMException;

	/**
	 * SccImplementor reads the units in pairs, each old resource followed by its new one, and
	 * skips an unpaired last unit.
	 */
	public void rename(Vector units, CMModelSettings settings) throws CMException;

	public void runTool(Vector units, CMModelSettings settings) throws CMException;

	public void updateUICommands(CMOperations operations);
}
