/*
 * Constants shared by the framework: preference keys formed by joining pageIdPrefix to a name,
 * default values for the diff/merge ignore list and the ignore patterns, build command templates,
 * and small integer codes for modes, display styles and value types. As interface fields they are
 * all implicitly public, static and final.
 */
package com.bravoria.resourcemanagement.cmframework;

public interface ICMInternalConstants
{
    /**
     * Preference keys are this prefix plus a name, so RM_ViewTag becomes
     * "com.bravoria.resourcemanagement.cmui.ViewTag".
     */
    static final String pageIdPrefix = "com.bravoria.resourcemanagement.cmui.";
    
    static final String RM_DoNotShowVersionMsg         = pageIdPrefix + "DoNotShowVersionMsg";

    static final String RM_WhenCheckedInFilesAreSaved  = pageIdPrefix + "WhenCheckedInFilesAreSaved";
    static final String RM_WhenWorkspaceIsClosed       = pageIdPrefix + "WhenWorkspaceIsClosed";
    static final String RM_WhenNewResourcesAreAdded    = pageIdPrefix + "WhenNewResourcesAreAdded";
    static final String RM_WhenCheckedInFilesAreEditedNoPrompt = pageIdPrefix + "WhenCheckedInFilesAreEditedNoPrompt";
    static final String RM_WhenCheckedInFilesAreEdited = pageIdPrefix + "WhenCheckedInFilesAreEdited";
    static final String RM_DecorationIconsText	       = pageIdPrefix + "DecorationIconsText";
    static final String RM_AutoConnectClearCase = pageIdPrefix + "AutoConnectClearCase";

    static final String RM_KeepCheckedOutOnAdd         = pageIdPrefix + "KeepCheckedOutOnAdd";
    static final String RM_RefreshRecursive            = pageIdPrefix + "RefreshRecursive";

    static final String RM_BuildCmd            = pageIdPrefix + "BuildCmd";
    static final String RM_BuildString         = pageIdPrefix + "BuildString";

    static final String RM_MoveRenameDelete    = pageIdPrefix + "MoveRenameDelete";
    static final String RM_ViewTag             = pageIdPrefix + "ViewTag";
    static final String RM_ProduceOnDemand     = pageIdPrefix + "ProduceOnDemand";
    
    static final String RM_DynamicViewsInCTEOnly = pageIdPrefix + "DynamicViewsInCTEOnly";
    
    static final String RM_SaveAllEditors = pageIdPrefix + "SaveAllEditors";
    static final String RM_HijackEditors = pageIdPrefix + "HijackEditors";
    
    static final String ST_Capabilities	= "com.bravoria.clearcase.ClearCasePlugin.ST_Capabilities";
    
    static final String RM_DiffMergeIgnore             = pageIdPrefix + "Diff_Merge_Ignore";
    /**
     * Separates entries in the diff/merge ignore preference; the default below joins "*" and
     * "true" with it, giving "*\ntrue\n" with a trailing separator.
     */
    static final String PREF_IGNORE_SEPARATOR          = "\n";
    // If no preferences are set for diff\merge, set these defaults
	static final String Defualt_DiffMergePref          = "*" + PREF_IGNORE_SEPARATOR +
	 													 (new Boolean(true)).toString() + PREF_IGNORE_SEPARATOR;

    /**
     * Build templates with ${ProjPath} and ${ProjName} placeholders, which are not filled in here;
     * the quotes keep the makefile path one argument when it contains spaces.
     */
    static final String RM_ClearMakeBuild      = "clearmake -f \"${ProjPath}${ProjName}.mak\"";
    static final String RM_OMakeBuild          = "omake -s -f \"${ProjPath}${ProjName}.mak\"";

    static final int	RM_CMake          = 0;
    static final int    RM_OMake          = 1;

    static final String RM_Robot          = "com.bravoria.test.ft.wswplugin.CCRepositoryProviderID";
    static final String RM_NONE           = "NONE";
    static final String RM_CCLT           = "CCLT";
    static final String RM_CC             = "CC";

    static final String RM_IgnoreResources = pageIdPrefix + "IgnoreResources";
    
    /**
     * Each group of codes is counted up from its first member, so values are distinct only within
     * a group; RM_ICONSANDTEXT is 0 + 2 = 2.
     */
    static final int RM_VS_AUTOMATIC        = 0;
    static final int RM_VS_DO_NOTHING       = RM_VS_AUTOMATIC + 1;
    
    static final int RM_PRODUCE_AUTOMATIC   = 0;
    static final int RM_PRODUCE_ONDEMAND    = RM_PRODUCE_AUTOMATIC + 1;
    
    static final int RM_ICONS               = 0;
    static final int RM_TEXT                = RM_ICONS + 1;
    static final int RM_ICONSANDTEXT        = RM_ICONS + 2;
    
    static final int RM_FILESYSTEM_MODE     = 0;
    static final int RM_CLEARCASE_MODE      = RM_FILESYSTEM_MODE + 1;
    
    /**
     * Value type codes start at 1 rather than 0: BOOLEAN 1, DOUBLE 2, FLOAT 3, INT 4, LONG 5,
     * STRING 6.
     */
    static final int RM_BOOLEAN = 1;
    static final int RM_DOUBLE  = RM_BOOLEAN + 1;
    static final int RM_FLOAT   = RM_BOOLEAN + 2;
    static final int RM_INT     = RM_BOOLEAN + 3;
    static final int RM_LONG    = RM_BOOLEAN + 4;
    static final int RM_STRING  = RM_BOOLEAN + 5;
    
    static final int RM_OK      = 0;
    static final int	RM_TRACE    = 1;
    
    /**
     * Comma-separated entries, each a file pattern followed by ":true", unlike the
     * newline-separated diff/merge preference.
     */
    static final String RM_DEFAULT_PATTERNS =   
        "*.class:true," + "*.contrib*:true," + "*.keep*:true," + "*.merge*:true," + "*.mkelem*:true," +
        "*.obj:true," + "*.wdx:true," + "*.idx:true," + ".ratl_comp_root*:true," + 	"EJS*.java:true," + "_*.java:true";
    

    static final String RM_FEATURE_ENABLED      = "yes";
}
