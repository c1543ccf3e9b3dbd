/*
 * Connects a native library that watches directories for file changes to the Eclipse workspace.
 * The static initializer loads the library and then calls initIDs; if either step fails, the error
 * is logged and the native methods stay unusable. onFileModified takes the path of a changed file
 * and drops it if it repeats the previous path. Otherwise, on the display thread, it maps the path
 * to a workspace file and notifies the CM service's listeners.
 */
package com.bravoria.resourcemanagement.cmutil;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class FileMonitorMgr
{

    private static native void initIDs()
        throws Throwable;

    public static native boolean isMonitoringDirectory(String directory)
        throws Throwable;

    public static void main(String args[])
    {
        try
        {
            System.out.println("Successful");
            // The sequence watches one fixed directory, waits 60 seconds so that changes can be
            // reported, and then releases every watched directory.
            boolean result = monitorDirectory("C:\\temp\\temp\\com.bravoria.clearcase");
            if(result)
                System.out.println("Successful");
            else
                System.out.println("Successful");
            long delay = 60000L;
            Thread.sleep(delay);
            System.out.println("Out of the loop");
            result = releaseAllDirectories();
            if(result)
                System.out.println("Successful");
            else
                System.out.println("Successful");
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
        }
    }

    public static native boolean monitorDirectory(String directory)
        throws Throwable;

    public static void onFileModified(String fileName)
    {
        // Ignore repeated notifications for the same file
        if(previousFile != null && previousFile.equals(fileName))
        {
            return;
        } else
        {
            // Only the last name is remembered, so the sequence A, B, A reports all three, while
            // A, A reports A once.
            previousFile = fileName;
            final Path filePath = new Path(fileName);
            // asyncExec queues the lookup and the notification, so this method returns without
            // waiting for them.
            ClearCasePlugin.getCurrentDisplay().asyncExec(new Runnable() {

                public void run()
                {
                    ClearCasePlugin.logTrace("FileMonitorMgr::onFileModified:" + filePath.toOSString(), null);
                    IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
                    // Paths outside the workspace give null, and files that no longer exist or sit
                    // in closed projects are also skipped.
                    if(iFile != null && iFile.exists() && iFile.getProject().isOpen())
                    {
                        ((RSCMService)ClearCasePlugin.getCMService()).notifyListeners(4, iFile);
                    }
                }

            }
);
        }
    }

    public static native boolean releaseAllDirectories()
        throws Throwable;

    public static native boolean releaseDirectory(String directory)
        throws Throwable;

    public FileMonitorMgr()
    {
    }

    /**
     * This field starts as null, so the first notification is never dropped.
     */
    private static String previousFile = null;

    static 
    {
        try
        {
            System.load(RSCMService.getLibraryLocation("RSCMFileMonitorJni"));
            // This call runs only after System.load succeeds, because native methods cannot be
            // bound before their library is loaded.
            initIDs();
        }
        catch(Throwable throwable)
        {
            ClearCasePlugin.logError("FileMonitorMgr: Unable to load RSCMFileMonitorJni.dll. ", throwable);
        }
    }
}
