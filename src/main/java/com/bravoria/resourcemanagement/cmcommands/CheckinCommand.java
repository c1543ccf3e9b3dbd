/*
 * Checks in the selected units that are checked out. execute prunes units not checked out, shows
 * the element selection dialog for a comment and, once it is confirmed, saves the editors of the
 * remaining units' resources before calling checkin on the receiver and refreshing unit status.
 * queryStatus returns 4 when at least one unit is checked out in a connected model, else 0.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMOperations;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmui.ElementSelectionDialog;
import com.bravoria.resourcemanagement.cmutil.CMUnitUtil;
import com.bravoria.resourcemanagement.cmutil.IFilter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Display;

public class CheckinCommand extends Command {

	public CheckinCommand(CMOperations operations, int group) {
		this(operations,group,"checkin");
	}
	
	public CheckinCommand(CMOperations operations, int group, String imageFile) {
		super(group,operations);
		setImageFile(imageFile);
		
		m_menuText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_CHECKIN_PROMPT"));
		setIsSaveEnabled(true);
	}

	/**
	 * Stays null until setCommandReceiver is called.
	 */
	private CMOperations receiver = null;

	// Implementation of CMCommand
	public void execute(UnitStatusCache models) {
		if (models == null) {
			ClearCasePlugin.logTraceOptional("Execute called with nothing selected.",
					3, false, null);
			return;
		}
		int cmd = 2;
		String comment = new String(ResourceClass.GetResourceString
                ("elementSelectionDialog.Checking_in_elements"));
		// Nothing below changes keepOut, so checkin always gets false.
		boolean keepOut = false;
		// Drop units that are not checked out
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
			// Returns true for units that are not checked out, which the existing comment above
			// describes as dropped.
			public boolean filter(Object o) {
				CMUnit unit = (CMUnit) o;
				return !unit.isCheckedOut(true);
			}
		}, CMUnitUtil.FilterType.ALL, true, true);
		ElementSelectionDialog frmElems = null;
		if (!models.isEmpty()) {
			frmElems = new ElementSelectionDialog( Display.getCurrent().getActiveShell(),
					models, cmd, ResourceClass.GetResourceString(
							"elementSelectionDialog.Check_In_Elements"),true);
			frmElems.open();
			comment = frmElems.getComment();
		}
		// Runs only when the dialog was shown and confirmed with units left.
		if(( !models.isEmpty() && frmElems != null) && frmElems.okaySelected == true){
			Vector cmUnits = models.getAllUnits();
			// Collects each remaining unit's resource so only those editors are saved, and only
			// after the user confirms.
			IResource res[] = new IResource[cmUnits.size()];
			for( int iU = 0; iU < cmUnits.size(); iU++ ){
				res[iU] = ((CMUnit)cmUnits.get(iU)).getResource();
			}
			// Skips the save when the cache holds no units.
			if( res.length > 0 ){
				ClearCasePlugin.saveAllEditors(res);
			}
			// Issue the command
			receiver.checkin(models,comment, keepOut);
			
			receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
		}
	}

	public ICMCommandReceiver getCommandReceiver() {
		return receiver;
	}

	public int queryStatus(UnitStatusCache models) {
		int status = 0;
		if (models == null || models.isEmpty()) {
			return status;
		}
		Vector units = models.getAllUnits();
		if (!units.isEmpty()) {
			// No pruning pass runs first here. Example: a checked out unit in a disconnected model
			// and a checked in unit in a connected one both fail the filter, giving 0.
			if (CMUnitUtil.hasUnitsLike(units, new IFilter() {
				public boolean filter(Object o) {
                    return (CMUnitUtil.Filters.ModelConnected.filter(o) && CMUnitUtil.Filters
                            .CheckedOut.filter(o));
				}
			}, CMUnitUtil.FilterType.ATLEASTONE, false, false)) {
				status = 4;
			}
		}
		return status;
	}

	public void setCommandReceiver(ICMCommandReceiver commandReceiver) {
		receiver = (CMOperations)commandReceiver;
	}
	
	public String getOp() { return "CheckIn";}
}
