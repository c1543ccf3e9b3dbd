/*
 * Adds selected units to source control. execute tries to connect each disconnected model through
 * the receiver and drops any that stay disconnected, prunes units already under control, saves
 * editors and then shows an element selection dialog for a comment and a keep-checked-out choice.
 * Only a confirmed dialog with units still left leads to the add, a project description check and
 * a status refresh. queryStatus returns 4 when at least one known unit is uncontrolled, else 0.
 * setCommandReceiver must supply the receiver before execute runs.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMConnectException;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Enumeration;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;

public class AddCommand extends Command {
	/**
	 * Stays null until setCommandReceiver is called; execute and getCommandReceiver use it as is.
	 */
	private CMOperations receiver = null;

	public AddCommand(CMOperations operations, int group) {
		this(operations,group,"add");
	}
	
	public AddCommand(CMOperations operations, int group, String imageFile) {
		super(group,operations);
		setImageFile(imageFile);
		setMenuText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_MNU")));
		setButtonText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_BTN")));
		setPromptText(new String(ResourceClass.GetResourceString("IDS_ADD_TO_SRC_PROMPT")));
		setIsSaveEnabled(true);
	}

	// Implementation of CMCommand
	public void execute(UnitStatusCache models) {
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}
		//Need to save dirty editors before Add
		int cmd = 4;
		boolean connWarning = false;
		ElementSelectionDialog frmElems = null;
		// These defaults only survive when the dialog is not shown, and then no add is issued.
		String comment = new String(ResourceClass.GetResourceString("AddToSourceComment.message"));
		boolean keepOut = false;
		// Connect models that are not connected; drop those that stay disconnected
		for (Enumeration e = models.elements(); e.hasMoreElements();) {
			UnitStatusCache.CMModel model = (UnitStatusCache.CMModel)e.nextElement();
			if (!model.isConnected()) {
				if (!connWarning) {
					connWarning = true;
				}
				// A failed connect is logged and reported in an error dialog instead of being
				// thrown, and the loop goes on with the next model.
				try{
					receiver.connect(model,false);
				} catch (CMConnectException excep){
					String errorText = "Unable to add " + model.getRootUnit().getName() + " to source control:"
										+ excep.getMessage()+". Project must be in a view";
					ClearCasePlugin.logTrace(errorText, null);
					CMDetialDialog.detailErrorDialog(Display.getCurrent().getActiveShell(), ResourceClass.GetResourceString("ProjectMustBeInAViewDialog.title")
				    		,ResourceClass.GetResourceString("ProjectMustBeInAViewDialog.message"));	
				}
										
				// model can be out of sync now so remove unless
				// we made it
				if ( !model.isConnected() )
					models.removeModel( model );
			}
		}

		// Filter model units that are controlled
		CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.Controlled, 
                CMUnitUtil.FilterType.ALL, true, true);
		// If nothing is left or saving the editors does not succeed, frmElems stays null and the
		// add below is skipped.
		if (!models.isEmpty() && ClearCasePlugin.saveAllEditors()) {
			frmElems = new ElementSelectionDialog( Display.getCurrent().getActiveShell(),
					models, cmd, ResourceClass.GetResourceString(
					"elementSelectionDialog.Add_Elements_to_Source_Control"),true);

			frmElems.open();
			comment = frmElems.getComment();
			keepOut = frmElems.getKeepCheckedOut();
		}

		// A second pruning pass with ControlledF runs after the dialog; if it empties the cache,
		// no add is issued.
		if (!models.isEmpty()) {
			CMUnitUtil.hasUnitsLike(models, CMUnitUtil.Filters.ControlledF, 
                        CMUnitUtil.FilterType.ALL, true, true);
		} 
		
		if (!models.isEmpty() && 
				frmElems != null && 
				frmElems.okaySelected == true ) {
			// Issue the command
			receiver.add(models,comment, keepOut);
			
			((RSCMService)ClearCasePlugin.getCMService()).getProjectDescription().checkUnits(models);
			// Uses UPDATE_PARENTS, while the checkin and checkout commands refresh with
			// UPDATE_UNITS.
			receiver.getAddin().updateStatus(models, RSCMService.UPDATE_PARENTS);
		}
	}

	public ICMCommandReceiver getCommandReceiver() {
		return receiver;
	}
	
	/**
	 * Returns 0 for a null or empty cache; otherwise it first prunes units of unknown status from
	 * the cache it was given, then tests the rest. Example: one unknown, one controlled and one
	 * uncontrolled unit leave two units, one of them uncontrolled, so the result is 4.
	 */
	public int queryStatus(UnitStatusCache models) {
		int status = 0;
		if (models == null || models.isEmpty()) {
			return status;
		}
		// Filter over units we don't know about
		CMUnitUtil.hasUnitsLike(models,
				CMUnitUtil.Filters.UnknownStatus, CMUnitUtil.FilterType.ALL,
				true, true);

		Vector units = models.getAllUnits();
		if (!units.isEmpty()) {
 			if (CMUnitUtil.hasUnitsLike(units,CMUnitUtil.Filters
					.NotControlled, CMUnitUtil.FilterType.ATLEASTONE,
					false, false)) {
 				status = 4;
			}
		}
		
		return status;
	}

	public void setCommandReceiver(ICMCommandReceiver commandReceiver) {
		// A receiver that is not a CMOperations fails here with a ClassCastException.
		receiver = (CMOperations)commandReceiver;
	}
	
	public String getOp() { return "Add";}
}
