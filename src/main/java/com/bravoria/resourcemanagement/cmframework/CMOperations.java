/*
 * Receives configuration-management commands for sets of models held in a UnitStatusCache and
 * carries them out. Add, checkin, checkout, undo checkout and undo hijack are handed to operation
 * objects that run at once. Most other commands walk the models and call each model's own
 * implementor with that model's units and settings, logging any CMException. connect records the
 * view tag and vob type of each connected local directory in two static tables that every instance
 * shares and that localDirView and localDirVobType read. get groups consecutive models on the same
 * view so the implementor is called once per group.
 */
package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;
import com.bravoria.resourcemanagement.cmcommands.AddOperation;
import com.bravoria.resourcemanagement.cmcommands.CheckinOperation;
import com.bravoria.resourcemanagement.cmcommands.CheckoutOperation;
import com.bravoria.resourcemanagement.cmcommands.ICMCommandReceiver;
import com.bravoria.resourcemanagement.cmcommands.UndoCheckoutOperation;
import com.bravoria.resourcemanagement.cmcommands.UndoHijackOperation;
import com.bravoria.resourcemanagement.cmscc.ICMImplementor;
import com.bravoria.resourcemanagement.cmservices.ICMCommand;
import com.bravoria.resourcemanagement.cmutil.CMTypeConverter;
import com.bravoria.resourcemanagement.cmutil.UnitStatusCache;

import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CMOperations implements ICMCommandReceiver
{
    /**
     * Service given to the constructor; the checkin monitor, notifyStatusChange and the runTool
     * fallback settings all go through it.
     */
    protected RSCMService m_addin = null;

    // This hash table holds the views selected by the user.
    protected static Hashtable m_modelViewHash = new Hashtable();
    // This hashtable holds the vobtype for the selected view.
    protected static Hashtable m_modelVobTypeHash = new Hashtable();

    public CMOperations(RSCMService addin)
    {
        super();

        m_addin = addin;
    }

    /**
     * Returns true once execute returns; the operation's own outcome is not read here.
     */
    public boolean add(UnitStatusCache models, String comment, boolean keepOut)
    {
        AddOperation add = new AddOperation(models, comment, keepOut);

        add.execute();

        return true;
    }

    /**
     * Always logs a trace message and reports false.
     */
    public boolean addFromSrc()
    {
        ClearCasePlugin.logTrace("Add From Src is not supported!", null);

        return false;
    }

    /**
     * The CheckinMonitor, built from the service and the same models, is passed to the operation
     * as its action listener.
     */
    public boolean checkin(UnitStatusCache models, String comment, boolean keepOut)
    {
        // add status monitor
        ActionListener checkinStatusMonitor = new CheckinMonitor(m_addin, models);

        CheckinOperation checkin =
            new CheckinOperation(
                models,
                comment,
                keepOut,
                checkinStatusMonitor);

        checkin.execute();

        return true;
    }

    public boolean checkout(UnitStatusCache models, String comment)
    {
        CheckoutOperation checkout = new CheckoutOperation(models, comment);

        checkout.execute();

        return true;
    }

    /**
     * Steps run in a fixed order: implementor connect, settings state CONNECTED, model connect,
     * then the view and vob type are recorded. If the implementor's connect throws, none of the
     * later steps run. A null model, null settings or null implementor gives a CMConnectException
     * with "NULL resource", and any CMException is rethrown as CMConnectException carrying only
     * its message.
     */
    public void connect(UnitStatusCache.CMModel model, boolean getpath)
        throws CMConnectException
    {
        try
        {
            CMModelSettings cmMSettings =
                model == null ? null : model.getSettings();
            ICMImplementor icmImp =
                cmMSettings == null ? null : cmMSettings.getImplementor();

            if ((model == null) || icmImp == null)
            {
                throw new CMConnectException("NULL resource");
            }

            icmImp.connect(model.getSettings(), getpath);

            model.getSettings().setState(CMState.CONNECTED);

            model.connect();

            // This object is used to get the view selected by the user.
            CMUnit unit = new CMUnit(model.getRootUnit());

            String localDir = model.getSettings().getProviderInfo()
                .getLocalDir();

            // Both tables are keyed by the provider's local directory, so connecting again from
            // the same directory replaces the earlier entries. Hashtable accepts no null key or
            // value, so a missing property makes put throw NullPointerException.
            m_modelViewHash.put(localDir,
                unit.getProperty(RSCMService.VIEW_TAG));
            m_modelVobTypeHash.put(localDir,
                    unit.getProperty(RSCMService.VOB_TYPE));
            ClearCasePlugin.logTrace("Connected " +
                                     model.getRootUnit().getName() + " to " +
                                     model.getSettings().getProviderInfo().getName(), null);
        }
        catch (CMException e)
        {
            throw new CMConnectException(e.getMessage());
        }
    }

    /**
     * returnCode keeps only the result for the last model compared. A CMException stops the loop,
     * is logged, and the most recent value is returned, which is still true if no model finished.
     */
    public boolean diff(UnitStatusCache models, boolean isSilent)
    {
        boolean returnCode = true;

        try
        {
            Enumeration e = models.elements();
            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();

                returnCode =
                    model.getSettings().getImplementor().compareWithPrevious(model
                        .getAllUnits(), model.getSettings(), isSilent);
                ClearCasePlugin.logTrace("Compare With Previous " + model.size() + " units from " +
                                         "model \"" + model.getRootUnit().getProject().getName() + "\"", null);
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
        }

        return returnCode;
    }

    /**
     * Sets the state to INACTIVE before disconnecting the model. The view and vob type entries
     * stored by connect for this directory stay in the static tables.
     */
    public void disconnect(UnitStatusCache.CMModel model)
    {
        model.getSettings().setState(CMState.INACTIVE);

        model.disconnect();
        ClearCasePlugin.logTrace("Disconnected " +
                                 model.getRootUnit().getProject().getName() + " from " +
                                 model.getSettings().getProviderInfo().getName(), null);
    }

    /**
     * Get units from ClearCase.
     * To speed up, units of consecutive models that share the same view
     * are collected and passed to the implementor in a single call.
     *
     * @param models
     */
    public Vector get(UnitStatusCache models)
    {
      // Consecutive models with the same view tag are merged into one batch in batchUnits, and the
      // implementor is called once per batch. For example, with views A, A, B, the first two
      // models go in one call and the third in a second call.
      try
      {
        Enumeration e = models.elements();
    
        Vector batchUnits = new Vector();
    
        // Holds the paths returned by one implementor call; they are copied into cumPaths and the
        // vector is cleared straight after.
        Vector resultPaths = new Vector();
        Vector cumPaths = new Vector();
        String viewTagAttribute = null;
        UnitStatusCache.CMModel batchModel = null;
                    
        while (e.hasMoreElements())
        {
          UnitStatusCache.CMModel model =
              (UnitStatusCache.CMModel) e.nextElement();
    
          // check to see if the model is on the same view as the previous model
          CMUnit unit = new CMUnit(model.getRootUnit());
          String modelViewTagAttribute = (String) unit.getProperty(RSCMService.VIEW_TAG);
          
          // Only the first model takes this branch; it fixes the starting view and the model whose
          // settings the first batch will use.
          if (viewTagAttribute == null)
          {
            viewTagAttribute = modelViewTagAttribute;
            batchModel = model;
          }
          
          Vector iv = model.getAllUnits();
    
          Enumeration ivEnum = iv.elements();
    
          // A model on the same view only adds its units; nothing is sent to the implementor yet.
          if (viewTagAttribute.compareTo(modelViewTagAttribute) == 0)
          {
    
            while (ivEnum.hasMoreElements())
            {
              batchUnits.addElement(ivEnum.nextElement());
            }
          }
          else
          {
              // When the view changes, the batch collected so far is sent using the settings of
              // the model that started it. The new model's units then start a fresh batch.
              resultPaths = 
                  batchModel.getSettings().getImplementor().get(batchUnits, batchModel.getSettings());
              ClearCasePlugin.logTrace("Update (get) for " + batchUnits.size() + " units from " +
                                       "model \"" + batchModel.getRootUnit().getProject().getName() + "\"", null);
              
              // The batch is cleared only after it has been sent, so the new model's units never
              // mix with the previous view's.
              batchUnits.removeAllElements();
              viewTagAttribute = modelViewTagAttribute;
              batchModel = model;
            
            while (ivEnum.hasMoreElements())
            {
                batchUnits.addElement(ivEnum.nextElement());
            }
            
            Enumeration iResultPaths = resultPaths.elements();
            while (iResultPaths.hasMoreElements())
            {
              cumPaths.addElement(iResultPaths.nextElement());
            }
    
            resultPaths.removeAllElements();
            
          }
          
          // On the last model the remaining batch is sent with that model's settings. With views
          // A, A the two models' units go in one call using the second model's settings; with A,
          // A, B the final call holds only B's units.
          if (!e.hasMoreElements())
          {
              resultPaths = 
                  model.getSettings().getImplementor().get(batchUnits, model.getSettings());
              ClearCasePlugin.logTrace("Update (get) for " + batchUnits.size() + " units from " +
                                       "model \"" + model.getRootUnit().getProject().getName() + "\"", null);
  
            Enumeration iResultPaths = resultPaths.elements();
            while (iResultPaths.hasMoreElements())
            {
              cumPaths.addElement(iResultPaths.nextElement());
            }
    
            resultPaths.removeAllElements();
          }
       }
    
       // With no models the loop never runs and an empty vector is returned.
       return cumPaths;
      }
      catch (CMException e)
      {
          ClearCasePlugin.logError(e.getMessage(), e);
          
          // A CMException discards the paths gathered from earlier batches as well; the caller
          // gets an empty vector.
          return new Vector();
      }
    }

    public RSCMService getAddin()
    {
        return m_addin;
    }

    /**
     * Returns false when the implementor is null or throws a CMException, which is logged.
     */
    public boolean getCommandOptions(
        int cmd,
        boolean show,
        CMModelSettings settings)
    {
        // These commands succeed without asking the implementor when the
        // options are not to be shown
        if (!show
            && (cmd == 1
                || cmd == 2
                || cmd == 3
                || cmd == 10))
        {
            return true;
        }
        try
        {
            ICMImplementor imp = settings.getImplementor();
            if (imp == null)
                return false;
            return imp.getCommandOptions(cmd, show, settings);
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Models are handled in order; a CMException stops at the failing model after the earlier ones
     * have already run, and false is returned.
     */
    public boolean history(UnitStatusCache models)
    {
        try
        {
            Enumeration e = models.elements();
            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();
                model.getSettings().getImplementor().history(model.getAllUnits(), model.getSettings());
                ClearCasePlugin.logTrace("History for " + model.size() + " units from " +
                                         "model \"" + model.getRootUnit().getProject().getName() + "\"", null);
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Returns the view selected by the user. We look for the
     * view using the file system path.
     *
     * @param localDir The local dir from which we need the view
     * @return View selected by the user.
     */
    public static String localDirView(String localDir)
    {
        return (String) m_modelViewHash.get(localDir);
    }

    /**
     * Returns the vob type of the view connected for the given local dir.
     * @param localDir
     * @return the vob type for that view
     */
    public static String localDirVobType(String localDir)
    {
        return (String) m_modelVobTypeHash.get(localDir);
    }

    /**
     * Used to notify all the Resource Manager listeners for "content" change.
     * This invocation refreshes all the resources including decorators after
     * the CC operation.
     * 
     * @param cmCommand
     * @param units
     */
    public void notifyContentChange(ICMCommand cmCommand, Vector units)
    {
        // get the list of resources from the list of CMUnits
        Vector resources = CMTypeConverter.getResourceListFromCMUnitList(units);

        if (resources != null && resources.size() > 0)
        {
          RSCMService.getInstance().notifyCMOpListener(128, 
                                              cmCommand, resources);
        }
    }

    /**
     * Used to notify all the Resource Manager listeners for "status" change.
     * This invocation refreshes only the decorators after CC operation. 
     * The status changed property of each notified unit is reset to false.
     */
    public void notifyStatusChange(Vector units)
    {
        if (units.size() > 0)
        {
            String hasCmStatusChanged = null;
            CMUnit unit = null;

            for (int i = 0; i < units.size(); i++)
            {
                unit = (CMUnit) units.elementAt(i);

                hasCmStatusChanged =
                    (String) unit.getProperty(RSCMService.CM_STATUS_CHANGED);

                if ((hasCmStatusChanged != null)
                    && (hasCmStatusChanged
                        .equals(RSCMService.TRUE_AS_STRING)))
                {
                    // Notify only the listeners.
                    getAddin().notifyListeners(
                        2,
                        unit.getResource());

                    // Call to set the status props on the unit to false
                    unit.setProperty(
                        RSCMService.CM_STATUS_CHANGED,
                        RSCMService.FALSE_AS_STRING);
                }
            }
        }
    }

    /**
     * Same pattern as history: the first CMException ends the loop and returns false.
     */
    public boolean properties(UnitStatusCache models)
    {
        try
        {
            Enumeration e = models.elements();
            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();
                model.getSettings().getImplementor().properties(model.getAllUnits(), model.getSettings());
                ClearCasePlugin.logTrace("Properties for " + model.size() + " units from " +
                                         "model \"" + model.getRootUnit().getProject().getName() + "\"", null);
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Models that are null, not connected, or lack settings or an implementor are skipped
     * silently. The shutdown check after each model returns false and abandons the rest, including
     * the remainder of a list whose queries all succeeded so far.
     */
    public boolean queryStatus(UnitStatusCache models)
    {
        try
        {
            Enumeration e = models.elements();

            CMModelSettings cmMS = null;
            ICMImplementor icmImp = null;

            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();

                if ((model != null) && (model.isConnected()))
                {
                    cmMS = model.getSettings();

                    if (cmMS != null)
                    {
                        icmImp = cmMS.getImplementor();

                        if (icmImp != null)
                        {
                            icmImp.queryStatus(model.getAllUnits(), model
                                    .getSettings());
                        }
                    }
                }

                if (RSCMService.isShuttingDown())
                {
                    return false;
                }
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * The shutdown check comes after the query, so false here can mean the query did run but the
     * service is shutting down.
     */
    public boolean queryStatus(Vector units, 
            						CMModelSettings settings) 
    {
        try 
        {
            settings.getImplementor().queryStatus(units, settings);
            
            if (RSCMService.isShuttingDown())
            {
                return false;
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }
        
        return true;
    }

    /**
     * Units are removed model by model with the same comment; a CMException stops at that model
     * and returns false.
     */
    public boolean remove(UnitStatusCache models, String comment)
    {
        try
        {
            Enumeration e = models.elements();
            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();
                model.getSettings().getImplementor().remove(model.getAllUnits(), comment, model.getSettings());
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    public boolean rename(UnitStatusCache models)
    {
        try
        {
            Enumeration e = models.elements();
            while (e.hasMoreElements())
            {
                UnitStatusCache.CMModel model =
                    (UnitStatusCache.CMModel) e.nextElement();
                model.getSettings().getImplementor().rename(model.getAllUnits(), model.getSettings());
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * A null or empty cache still runs the tool, with an empty unit list and the service's own
     * model settings.
     */
    public boolean runTool(UnitStatusCache models)
    {
        try
        {
            if (models == null)
            {
                getAddin().getModelSettings().getImplementor().runTool(new Vector(), getAddin().getModelSettings());
            }
            else if (models.isEmpty())
            {
                getAddin().getModelSettings().getImplementor().runTool(new Vector(), getAddin().getModelSettings());
            }
            else
            {
                Enumeration e = models.elements();
                while (e.hasMoreElements())
                {
                    UnitStatusCache.CMModel model =
                        (UnitStatusCache.CMModel) e.nextElement();
                    if (model.isConnected())
                    {
                        model.getSettings().getImplementor().runTool(model
                            .getAllUnits(), model.getSettings());
                    }
                    else
                    {
                        getAddin().getModelSettings().getImplementor().runTool(model.getAllUnits(), getAddin().getModelSettings());
                    }
                }
            }
        }
        catch (CMException e)
        {
            ClearCasePlugin.logError(e.getMessage(), e);
            return false;
        }

        return true;
    }

    public boolean uncheckout(UnitStatusCache models)
    {
        UndoCheckoutOperation undo = new UndoCheckoutOperation(models);

        undo.execute();

        return true;
    }

    public boolean undoHijack(UnitStatusCache models)
    {
        UndoHijackOperation undoH = new UndoHijackOperation(models);
        undoH.execute();

        return true;
    }

    /**
     * The identifier is this class's fully qualified name.
     */
    public String getId()
    {
        return "com.bravoria.resourcemanagement.cmframework.CMOperations";
    }
     
}
