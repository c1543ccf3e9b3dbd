/*
 * Checks out selected units. execute prunes uncontrolled units and then units that are neither
 * checked in nor hijacked, shows the element selection dialog for a comment and, only when it is
 * confirmed and units remain, calls checkout on the receiver and refreshes unit status.
 * queryStatus returns 4 when at least one unit is controlled, not checked out and in a connected
 * model, else 0.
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

import org.eclipse.swt.widgets.Display;

public class CheckoutCommand extends Command {

	public CheckoutCommand(CMOperations operations, int group) {
		this(operations,group,"checkout");
	}
	
	public CheckoutCommand(CMOperations operations, int group, String imageFile) {
		super(group,operations);
		setImageFile(imageFile);

		m_menuText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_MNU"));
		m_buttonText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_BTN"));
		m_promptText = new String(ResourceClass.GetResourceString("IDS_CHECKOUT_PROMPT"));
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
		String comment;
		int cmd = 1;
		
		comment = new String(ResourceClass.GetResourceString("elementSelectionDialog.Checking_out_elements"));
		// Drop uncontrolled units, then units that are neither checked in nor hijacked
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				CMUnit unit = (CMUnit) o;
				return !unit.isControlled(true);
			}
		}, CMUnitUtil.FilterType.ALL, true, true);
		// Example: a hijacked unit passes this filter as false and is kept, while a checked out
		// unit is neither checked in nor hijacked and is dropped.
		CMUnitUtil.hasUnitsLike(models, new IFilter() {
			public boolean filter(Object o) {
				CMUnit unit = (CMUnit) o;
				return !unit.isCheckedIn() && !unit.isHijacked();
			}
		}, CMUnitUtil.FilterType.ALL, true, true);
		ElementSelectionDialog frmElems = null;
		if (!models.isEmpty()) {
			frmElems = new ElementSelectionDialog( Display.getCurrent().getActiveShell(),
					models, cmd, ResourceClass.GetResourceString(
							"elementSelectionDialog.Check_Out_Elements"),true);
			frmElems.open();
			// The comment is replaced by the dialog's text only when the dialog was shown.
			comment = frmElems.getComment();
		}
	
		// Unlike checkin, checkout takes no keep-checked-out flag.
		if (( !models.isEmpty() && frmElems != null ) && frmElems.okaySelected == true) {
			// Issue the command
			receiver.checkout(models,comment);
			
			receiver.getAddin().updateStatus(models, RSCMService.UPDATE_UNITS);
		}
	}

	public ICMCommandReceiver getCommandReceiver() {
		return receiver;
	} 
	
	public int queryStatus(UnitStatusCache models) {
		int status = 0;
		if (models == null || models.isEmpty())
			return status;

		Vector units = models.getAllUnits();
		if (!units.isEmpty()) {
			if (CMUnitUtil.hasUnitsLike(units, new IFilter() {
				public boolean filter(Object o) {
					// Example: a controlled, checked in unit in a connected model matches and
					// yields 4; the same unit with its model disconnected does not match.
					return (CMUnitUtil.Filters.ModelConnected.filter(o)
                            && (CMUnitUtil.Filters.Controlled.filter(o) 
							 && !CMUnitUtil.Filters.CheckedOut.filter(o)));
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
	
	public String getOp() { return "CheckOut";}
}
