package com.bravoria.resourcemanagement.cmframework;

import com.bravoria.clearcase.ClearCasePlugin;
import com.bravoria.clearcase.RSCMService;

/**
 * Static Java entry points to native registry and file-system queries in the RSCMRegistryJni
 * library.
 */
public class RSRegistryLookUp 
{
    
    /**
     * If the library fails to load, the error is only logged. Every later native call then fails
     * with a Throwable, which is why each one declares throws Throwable.
     */
    static
    {
        try
        {
            System.load(RSCMService.getLibraryLocation("RSCMRegistryJni"));
            initIDs();
        }
        catch (Throwable e)
        {
            ClearCasePlugin.logError("RSRegistryLookUp: Unable to load RSCMRegistryJni.dll. ", e);
        }
    }
    
    /**
     * For finding the count of the keys, both the parameters needed are 
     * Strings. the first one is the HKEY_LOCAL_MACHINE or 
     * HKEY_CURRENT_USER and the second one is the path of the root. So if you 
     * want the number of keys in HKEY_CURRENT_USER/XXXX/YYYY/ZZZZ, you have 
     * to pass "HKEY_CURRENT_USER" "XXXX/YYYY/ZZZZ" as the parameters
     * 
     * @param rootKey
     * @param keyPath
     * @return The count of the number of keys in the keypath.
     * @throws Throwable
     */
    public native static int getKeyCount(String rootKey, String keyPath) 
        throws Throwable;
    
    /**
     * For finding the names of the keys, both the parameters passed Strings. 
     * The first one is the HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER and the 
     * second one is the path of the root. So if you want the names of the 
     * keys in HKEY_CURRENT_USER/XXXX/YYYY/ZZZZ, you have to pass 
     * "HKEY_CURRENT_USER" "XXXX/YYYY/ZZZZ" as the parameters.
     * 
     * @param rootKey
     * @param keyPath
     * @return
     * @throws Throwable
     */
    public native static String[] getKeyNames(String rootKey, String keyPath) 
        throws Throwable;
    
    /**
     * For fetching the value, all the three parameters needed are Strings. The
     * first one is the HKEY_LOCAL_MACHINE or HKEY_CURRENT_USER and the second 
     * one is the path of the root. So if you want the value of value in 
     * HKEY_CURRENT_USER/XXXX/YYYY/ZZZZ, you have to pass "HKEY_CURRENT_USER" 
     * "XXXX/YYYY/ZZZZ" and the name of the value you are searching for.
     * 
     * @param rootKey
     * @param keyPath
     * @param valueName
     * @return
     * @throws Throwable
     */
    public native static String getValue(String rootKey, String keyPath, 
            String valueName) throws Throwable;
    
    /**
     * Takes the same root key, path and value name as getValue, but returns the value as an int.
     */
    public native static int getIntValue(String rootKey, String keyPath, 
            String valueName) throws Throwable;
    
    /**
     * Counts the values, not the subkeys, under keyPath in rootKey.
     */
    public native static int getValueCount(String rootKey, String keyPath)
    	throws Throwable;
    
    public native static String[] getValueNames(String rootKey, String keyPath) 
			throws Throwable;
    
    /**
     * Called once from the static initializer after the library loads, before any other native
     * method is used.
     */
    private native static void initIDs() throws Throwable;
    
    /**
     * Queries the file system of the given drive.
     */
    public native static String getFileSystem(String drive)
    	throws Throwable;
    
    /**
     * Stand-alone check that prints the registered source code control providers.
     */
    public static void main(String[] args)
    {
        String SCC_REGPROV_LOCATION = 
            "Software\\SourceCodeControlProvider";

		String SCC_INSTALLLIST = 
		    			"Software\\SourceCodeControlProvider\\" +
						"InstalledSCCProviders";
        
		String SCC_REGPROV_KEY = "ProviderRegKey";
    	String SCC_PROV_DLL = "SCCServerPath";
    	String SCC_PROV_NAME = "SCCServerName";
    	
		String ROOT_KEY = "HKEY_LOCAL_MACHINE";
		try
        {
            // Finding the number of values in the SCC_REGPROV_LOCATION.
            int count = RSRegistryLookUp.getValueCount(ROOT_KEY, 
                    										  SCC_REGPROV_LOCATION);
            System.out.println("Value Count is: " + count);
            
            count = RSRegistryLookUp.getKeyCount(ROOT_KEY, 
                    										SCC_REGPROV_LOCATION);
            System.out.println("Key Count is: " + count);
            
            String defaultProvider =  
                RSRegistryLookUp.getValue (ROOT_KEY, 
                        				  SCC_REGPROV_LOCATION, 
                                           SCC_REGPROV_KEY);
            System.out.println("DefaultProvider is: " + 
                               									defaultProvider);
        
            String[] listOfNames = 
                RSRegistryLookUp.getValueNames(ROOT_KEY, 
                        									 SCC_INSTALLLIST);
            System.out.println("ValueNames count is: " + 
                               listOfNames.length);
            for (int i = 0; i < listOfNames.length; i++)
            {
                System.out.println("ValueName of " + i + " is " + 
                                   				    listOfNames[i]);
                // Each installed-provider value holds a registry path under HKEY_LOCAL_MACHINE.
                // The provider's name and DLL are then read from that path.
                String key =  
                  RSRegistryLookUp.getValue (ROOT_KEY,  
                          									 SCC_INSTALLLIST, 
                                            listOfNames[i]);
                System.out.println("\tValue of " + listOfNames[i] + 
                                   													" is " +
                                   													 key);
                
                String name = 
                    RSRegistryLookUp.getValue(ROOT_KEY, key,  
                            				                SCC_PROV_NAME);
                System.out.println("\tValue of " + SCC_PROV_NAME + " is " + 
                                   name);   
                
                String library =  
                    RSRegistryLookUp.getValue(ROOT_KEY, key, 
                            									SCC_PROV_DLL);
                System.out.println("\tValue of " + SCC_PROV_DLL + " is " + 
                                   library);
            }
        } 
		catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
