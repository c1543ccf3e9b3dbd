package com.bravoria.resourcemanagement.cmcommands;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmframework.ClearCaseCalReturnStatus;
import com.bravoria.resourcemanagement.cmframework.ClearCaseConnection;
import com.bravoria.resourcemanagement.cmlocalization.ResourceClass;
import com.bravoria.resourcemanagement.cmservices.ICMStatus;
import com.bravoria.resourcemanagement.cmui.ClearCaseActionDelegate;
import com.bravoria.resourcemanagement.cmui.VersionMessageDialog;
import com.bravoria.resourcemanagement.cmutil.CMDetialDialog;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.IUpdateUIListener;
import com.bravoria.resourcemanagement.cmutil.SelectionMapToCMUnits;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.util.Vector;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Connect to clearcase command.  Starts up the cm configuration if not already started.
 */
public class ConnectToClearCaseCommand extends Command {
	

	private RSCMService cmService = null;
	private boolean initializeClearCase = true;
	private String clearCaseVersion = null;
	private boolean isConnectionSilent = false;
	private int calStartupState = RSCMService.NULLCALSTATE;

	/**
	 * Constructor for class.
	 * 
	 * @param receiver the RSCMService receiving this command.
	 * @param group Group of this command.
	 */
	public ConnectToClearCaseCommand(RSCMService receiver, int group) {
		super(group,receiver);
		setImageFile("modelconnect");
		m_menuText 	    = new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_MNU"));
		m_buttonText	= new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_BTN"));
		m_promptText	= new String(ResourceClass.GetResourceString("IDS_CONNECT_TO_SRC_PROMPT"));
	}

	/**
	 * @see ICommand#setCommandReceiver(ICMCommandReceiver)
	 */
	public void setCommandReceiver(ICMCommandReceiver aSourceProvider) {
		cmService = (RSCMService) aSourceProvider;
	}

	/**
	 * @see ICommand#getCommandReceiver()
	 */
	public ICMCommandReceiver getCommandReceiver() { return cmService; }

	/**
	 * This command is always enabled.
	 * 
	 * @see Command#queryStatus(UnitStatusCache)
	 */
	public int queryStatus(UnitStatusCache aModelSelected) {
		return 4;
	}

	/**
	 * Runnable class that allows clearcase startup to occur
	 * on the main(UI) thread.
	 *
	 */
	private class StartCal implements Runnable {
		private int return_value = RSCMService.NULLCALSTATE;
		
		public void run() {
			return_value = ClearCaseConnection.startCal();
		}
		
		public int getCalStartReturnValue() {
			return return_value;
		}

	}
	
	/**
	 * @return an integer representing ClearCase startup status
	 */
	public int getCalStartupState() { return calStartupState; }
	
	/**
	 * Executes the command.
	 * 
	 * @see Command#execute(UnitStatusCache)
	 */
	public void execute(UnitStatusCache aModelSelected) {
		StartCal sCal = new StartCal();
		
		Display disp = Display.getDefault();
		
		if (disp == null) {
			ClearCasePlugin.logError("ClearCaseConnection: Could not get default shell to execute cal startup.", null);
			return;
		}
		else {
			// A state of 0 means a previous run already started the library, so startCal is not
			// repeated and the stored state is kept.
			if (calStartupState != 0) { 
				// startCal must run on the UI thread; syncExec blocks until it finishes so the
				// return value can be read afterwards.
				disp.syncExec(sCal);
				calStartupState = sCal.getCalStartReturnValue();
			}
		}
		// State 1 means COM or the automation library failed to load, state 2 means only the
		// library failed. Both are logged and startup continues.
		if (calStartupState == 1) {
			ClearCasePlugin.logError("ClearCaseConnection: Unable to initalize COM and/or load the CC automation library. ", null);
		} else if (calStartupState == 2) {
			ClearCasePlugin.logError("ClearCaseConnection: Unable to load the CC automation library. ", null);
		}
	
		/* only start CM system if not already started */
		if (!cmService.isClearCaseMode()) {
			
			/* Since clearcase was not connected, before we try to start it, see if 
			 * we are shutting down.  If we are, then we can safely set the shutting down
			 * flag off and tell the user clearcase is already started.
			 */
			cmService.setShuttingDown(false);
			
			// Clearing the shutting-down flag can put the service back into ClearCase mode, so the
			// mode is tested a second time before starting anything.
			if (cmService.isClearCaseMode()) {			
				if ( ! isConnectionSilent) {
					MessageDialog.openInformation(
					Display.getCurrent().getActiveShell(),
					ResourceClass.GetResourceString("ClearCaseAlreadyStartedDialog.title"),
					ResourceClass.GetResourceString("ClearCaseAlreadyStartedDialog.message")
					);
				}
			}
			

			else {
				// Each attempt runs the checks afresh, so a failed one doesn't block the next.
				initializeClearCase = true;
				// A silent connection runs the checks and startup on the calling thread with no
				// progress monitor and no dialogs of its own.
				if (isConnectionSilent) {
					licenseAndVersionCheck(null,0);
					// initializeClearCase is cleared by licenseAndVersionCheck when the license,
					// version or interface checks fail, which skips startup.
					if (initializeClearCase) {
						cmService.startClearCaseMode(clearCaseVersion, null /*no progress monitor*/);
						onShellOpening();	
					}
				}
				else {
				/* Setup a job to run the start of ClearCase */
					Job j = new Job(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Connecting")) {

					public IStatus run(IProgressMonitor monitor) {
					    // With 3000 units of work, one sixth is 500 and licenseAndVersionCheck
					    // gets 1500, so the reported total is 2500 at most.
					    int totalwork = 3000;
					    int onesixth  = totalwork / 6;
					    ICMStatus status = new ICMStatus(IStatus.OK, ClearCasePlugin.getPluginBundle().getSymbolicName(),
													 0,
													 ResourceClass.GetResourceString("RCO"), null);					
					    try {
					        monitor.beginTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Connecting"), totalwork);
						    
						    monitor.worked(onesixth);							
							licenseAndVersionCheck(monitor,totalwork/2);			
							if (initializeClearCase) {
					        	monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Initializing"));
					        	cmService.startClearCaseMode(clearCaseVersion, monitor);
					        	monitor.worked(onesixth);
					        	onShellOpening();
							}
					    } catch (Exception e) {
					        status = new ICMStatus(IStatus.ERROR, ClearCasePlugin.getPluginBundle().getSymbolicName(),
												   4,
					                               ResourceClass.GetResourceString("ConnectToClearCaseFailedDialog.message"), null);
					        ClearCasePlugin.logError(ResourceClass.GetResourceString("ConnectToClearCaseFailedDialog.message"), e);
					        initializeClearCase = false;
					    }
						
					    monitor.done();
					    return status;
					}};
					j.schedule();
				}
			}
		}
		else { /* else sync with filesystem */
			// ClearCase is already connected, so this branch switches back to filesystem mode and
			// notifies the action delegates before shutting down the service.
			cmService.setFilesystemMode();   
			for(int i =0; i< cmService.getListOfUpdateUIListeners().size(); i++) {
				IUpdateUIListener listener = (IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i);
				if (listener instanceof ClearCaseActionDelegate) {
					ClearCaseActionDelegate action =(ClearCaseActionDelegate) listener;					
					action.onConnectToCC();
				}
			}
			// Shutdown happens only if the switch to filesystem mode actually took effect.
			if (cmService.isFilesystemMode())
			{
				cmService.shutDown(false);
			}				
		}
	}
	
	/**
	 * Displays a message if no clearcase license 
	 * is available.
	 * 
	 * @param licenseMsg of the current reason for not receiving
	 * a developer license from the licensing server.
	 */
	private void displayNoClearCaseLicenseMessage(final String licenseMsg) {
		// asyncExec lets this be called from the startup job thread; the dialog is shown later on
		// the UI thread.
		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {
				String msg = ResourceClass.GetResourceString("NoClearCaseLicenseDialog.message") 
				             + "\n\n" +	licenseMsg;
				MessageDialog.openInformation(
				    	Display.getCurrent().getActiveShell(),
				    	ResourceClass.GetResourceString("NoClearCaseLicenseDialog.title"),
				    	msg
				);				
			}
		});
	}
	
	/**
	 * Displays a message if ClearCase cannot 
	 * be started for some reason.
	 */
	private void displayCannotStartClearCaseMessage() {
		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {			
				MessageDialog.openInformation(
				    	Display.getCurrent().getActiveShell(),
				    	ResourceClass.GetResourceString("CannotStartClearCaseDialog.title"),
				    	ResourceClass.GetResourceString("CannotStartClearCaseDialog.message")
				);				
			}
		});
	}
	
	/**
	 * Shows the required-version dialog asynchronously on the UI thread. It is used both for a 4.0
	 * version and when the checks throw.
	 */
	private void displayClearCaseVersionMessage() {
		ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {
			public void run() {		
			    VersionMessageDialog dialog =
			        new VersionMessageDialog(
			        Display.getCurrent().getActiveShell(),
					ResourceClass.GetResourceString("ClearCaseVersionDialog.title"),  	//$NON-NLS-1$
 					null,	// accept the default window icon
 					ResourceClass.GetResourceString("ClearCaseVersionDialog.message"),	//$NON-NLS-1$
					MessageDialog.INFORMATION, new String[] {
					IDialogConstants.OK_LABEL
			        }, 0);
			    dialog.open();
			}
		});		
	}
	
	/**
	 * Checks to see if a ClearCase license is available.
	 * Checks to see if installed ClearCase version is supported.
	 * Checks to see if ClearCase interface has been installed.
	 * 
	 */
	public void licenseAndVersionCheck(IProgressMonitor monitor, int totalworkforsegment) {
		String licenseMsg = "";
		int increment = totalworkforsegment / 3;
		
		if (monitor != null) {
		    monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_preferences"));
		    monitor.worked(increment);
		}
		
		// A license status of 0 means a license is available, 1 means no license, and any other
		// value means ClearCase cannot start.
		int licenseCheck = 0;		
		
		IPreferenceStore store =  ClearCasePlugin.getPlugin().getPreferenceStore();
		// If the user asked not to see it again, the version dialog is suppressed, but a 4.0
		// version still blocks startup.
		boolean doNotDisplayMsgBox = store.getBoolean("com.bravoria.resourcemanagement.cmui.DoNotShowVersionMsg");
		
		try {
			
			if (monitor != null) {
				monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_license"));
				monitor.worked(increment);
			}
			ClearCaseCalReturnStatus stat = ClearCaseConnection.calLicenseCheck2();
			licenseCheck = stat.getStatus();
			licenseMsg = stat.getMessage();	
			
			if (monitor != null) {
			    monitor.subTask(ResourceClass.GetResourceString("StartRationalClearCaseProgress.Validating_ClearCase_version"));
			    monitor.worked(increment);
			}

			clearCaseVersion	= ClearCaseConnection.getCCVersion();

			/* a reported version of 4.2+ is treated as 4.2 */
			if (clearCaseVersion.compareTo("4.2+") == 0) { //$NON-NLS-1$
				clearCaseVersion = "4.2"; //$NON-NLS-1$
			}

			/* this is the case where the clearcase interface is not loaded 
			   and the license check did not succeed */
			if ( 
					(clearCaseVersion.equals("")) && 
					(licenseCheck != 0) 
				)  
			{
				initializeClearCase = false;
				Display.getDefault().asyncExec(
					new Runnable() {
				   		public void run() {
							Shell sh 		= Display.getCurrent().getActiveShell();
							String title	= ResourceClass.GetResourceString("ConnectToClearCaseFailedDialog.message");
							String messg	= ResourceClass.GetResourceString("ConnectToClearcaseFailed.ClearCasePossiblyNotInstalled.message");
						     CMDetialDialog.detailErrorDialog(sh, title, messg, false);
				   		}
					}
				);
				return;
			}
		} catch (Throwable e) {
			displayClearCaseVersionMessage();
			initializeClearCase = false;
			licenseCheck = 0;
			clearCaseVersion = null;
		}
		
		if (totalworkforsegment > 0) {
		    // Adds the remainder lost to integer division. For example, 1000 gives increments of
		    // 333 and a remainder of 1.
		    int cap = totalworkforsegment - (3 * increment);
		    if ((monitor != null) && (cap > 0)) {
		        monitor.worked(cap);
		    }
		}
		
		if (licenseCheck == 1) {
			displayNoClearCaseLicenseMessage(licenseMsg);
			initializeClearCase = false;
		} else if (licenseCheck != 0) {
			displayCannotStartClearCaseMessage();
			initializeClearCase = false;
		} else if ( (clearCaseVersion != null) && 
			 (clearCaseVersion.compareTo("4.0") == 0)) {
			//Does the user already know that this version is required?
			if (doNotDisplayMsgBox == false)
				displayClearCaseVersionMessage();
			if (clearCaseVersion.compareTo("4.0") == 0) {
				initializeClearCase = false;
			}
		}
				
	}
		
	/**
	 * Refreshes the current selection and tells all update UI
	 * listeners about the connection, asynchronously on the
	 * display thread.
	 */
	public void onShellOpening() {
		
	    // The whole workspace is captured here on the calling thread; the selection is read later
	    // on the UI thread.
	    UnitStatusCache cache = cmService.getAllWorkSpaceResources();
		final SelectionMapToCMUnits map = new SelectionMapToCMUnits(cache.getAllUnitsAsStructuredSelection(), cache.getAllUnitsAsStructuredSelection(),cache);

		ClearCasePlugin.getCurrentDisplay().asyncExec( 
			new Runnable() {
				public void run() {
					IWorkbenchWindow wbW = ClearCasePlugin.getActiveWorkbenchWindow();

            		if (wbW == null) {
            	        IWorkbench     wb    = PlatformUI.getWorkbench();
                        wbW = (wb == null ? null : wb.getActiveWorkbenchWindow());
            		}
                 	                		                      		
                    IWorkbenchPage wbPage = (wbW == null ? null : wbW.getActivePage());
                    IWorkbenchPart wbPart = (wbPage == null ? null : wbPage.getActivePart());
                    IWorkbenchPartSite wbPartS = (wbPart == null ? null : wbPart.getSite());
                    ISelectionProvider selP = (wbPartS == null ? null : wbPartS.getSelectionProvider());
                    ISelection selection = (selP == null ? null : selP.getSelection());
                    // Re-setting the same structured selection makes selection listeners
                    // re-evaluate against the new connection state.
                    if (selection != null && selection instanceof IStructuredSelection) {
                  		selP.setSelection(selection);                  		
                        }
                    else if (selection != null && selection instanceof TextSelection) {
                    	IWorkbenchPage wbP =  ( wbW == null ? null : wbW.getActivePage());
                    	IEditorPart  editor = ( wbP == null ? null : wbP.getActiveEditor());                  		                		
                    	IEditorInput input =  ( editor == null ? null : editor.getEditorInput());
                    	IResource  	res =  (input == null ? null : (IResource) input.getAdapter(IResource.class));                 
                        if (res != null) {	                            	
                    		Vector v = new Vector();
                    		v.add(res);
                    		UnitStatusCache cache = new UnitStatusCache();
                    		cache = CMTypeConverter.getUSCacheFromVector(v);
                    		cmService.getListOfSelections().put(wbW, new SelectionMapToCMUnits(selection, null, cache));
                     	}
                 	}
                    
                    /* Tell all update UI listeners to update themselves */
                    for(int i =0; i< cmService.getListOfUpdateUIListeners().size(); i++) {
                        IUpdateUIListener listener = (IUpdateUIListener)cmService.getListOfUpdateUIListeners().elementAt(i);
                        // The service itself is skipped to avoid updating itself from its own
                        // listener list.
                        if (!(listener instanceof RSCMService))
                        {    	
                        	listener.update(map,true);
                        }
                        
                        if (listener instanceof ClearCaseActionDelegate) {
							ClearCaseActionDelegate action =(ClearCaseActionDelegate) listener;					
							action.onConnectToCC();
                        }                       
                    }	          
				}
			}
		);
		
	}
	
	/**
	 * Tells if ClearCase start up is a silent or visible operation
	 * to the user.
	 * 
	 * @return true if the start up shows no dialogs
	 */
	public boolean getIsConnectionSilent() {
		return isConnectionSilent;
	}

	/**
	 * Sets whether ClearCase start up is silent to the user,
	 * i.e. whether the standard dialogs are suppressed.
	 * 
	 * @param isConnectionSilent true for a silent start up
	 */
	public void setIsConnectionSilent(boolean isConnectionSilent) {
		this.isConnectionSilent = isConnectionSilent;
	}

	public String getOp() {
		return "Connect";
	}
}
