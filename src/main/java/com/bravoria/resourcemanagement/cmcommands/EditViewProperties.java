/*
 * Opens the edit dialog for the properties of the ClearCase view behind the selected units.
 * execute reads each unit's project view tag and passes the receiver a project's OS location only
 * when exactly one distinct tag is found, otherwise null. The receiver used by execute is the one
 * stored by setCommandReceiver.
 */
package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.CMUnit;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmscc.ICMClearCase;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IProject;

//***************************************************************************
 /**
  * Edit the properties of the view associated with a selected project
  */
public class EditViewProperties extends Command
 {
	/**
	 * Receiver of this command.
	 * */
	private ICMClearCase m_receiver = null;

    //===========================================================================
    /**
     * Construct a command object
     */
    public EditViewProperties(ICMClearCase aProvider, int group)
     {
        super(group, aProvider);

        setImageFile("cc_editviewprops");

        m_menuText	   = new String(ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_MNU"));
        m_buttonText   = new String(ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_BTN"));
        m_promptText   = new String(ResourceClass.GetResourceString("IDS_EDITVIEWPROPS_PROMPT"));
     }

    /**
     * Edit the properties of the view associated with a selected project
     * 
     * @param aModelSelected The selected units whose projects' view is used.
     */
    public void execute(UnitStatusCache aModelSelected) 
    {
        // A null selection is handled like a mixed selection: the receiver gets null instead of a
        // path.
        if (aModelSelected == null) {
            m_receiver.editViewProperties(null);
            return;
        }
        
        Vector units = aModelSelected.getAllUnits();
        String viewTag = null;
        Vector viewTags = new Vector();
        Vector projects = new Vector();
               
        // Each unit's project is wrapped in a new CMUnit so the view tag is read at project level.
        // Only the first project for each tag is kept, so projects and viewTags stay
        // index-aligned.
        for (int i=0; i<units.size(); i++) {
            CMUnit unit = (CMUnit)units.get(i);
            IProject proj = unit.getProject();
            CMUnit pUnit = new CMUnit(proj);
            viewTag = (String)pUnit.getProperty(RSCMService.VIEW_TAG);
            // Vector.contains compares with equals and also accepts null, so a missing tag is
            // counted as one distinct tag.
            if (!viewTags.contains(viewTag)) {
                viewTags.add(viewTag);
                projects.add(proj);
            }
        }
        
        // For example, units in projects A and B that both have tag v1 give size 1 and A's path.
        // Tags v1 and v2 give size 2 and null, as does an empty selection.
        if (viewTags.size() == 1) {
            m_receiver.editViewProperties(((IProject)projects.get(0)).getLocation().toOSString());
        }
        else {
            m_receiver.editViewProperties(null);
        }
    }

    //===========================================================================
    /**
     * @param aModelSelected The selected units.
     *
     * @return A command state or construction flag.
     */
    public int queryStatus(UnitStatusCache aModelSelected)
     {
        // Returns 4 for any selection, including null, without looking at it.
        return 4;
     }

    //===========================================================================
    /**
     * @param aProvider the ClearCase receiver of this command
     */
    public void setCommandReceiver(ICMCommandReceiver aProvider)
    { 
		// Any receiver that is not an ICMClearCase throws ClassCastException here.
		m_receiver = (ICMClearCase) aProvider;  
    }

    //===========================================================================
    public ICMCommandReceiver getCommandReceiver() 
    {
        return m_receiver;
    }

    //===========================================================================

	public String getOp() {
		return "EditView";
	}
}
