/*
 * Stores two auto-upgrade settings, a required version string and an allow-newer-versions flag, in
 * a private shared preferences file, and reads them back with defaults when they are unset.
 */
package com.software.SOM.autoupgrade;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager{
    
    private static final String PREFS_NAME="AUTOUPGRADE_PREFS";
    private static final boolean DEFAULT_BOOLEAN = false;
    private static final int DEFAULT_INT = -1;
    private static final String DEFAULT__STRING = "";
    private static final String KEY__PARAM_ALLOW_NEW_VERSIONS = "param_allow_new_versions_of_pda";
    private static final String KEY__PARAM_VERSION_REQUIRED = "param_version_required_of_pda";
    private Context _context;

    public SharedPreferencesManager(Context context){
        this._context = context;
    }
    
    /**
     * Each call looks the file up again through the held context, so every getter and setter works
     * against the same named store.
     */
    protected SharedPreferences getSharePreferences(){
        return _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
    
    protected SharedPreferences.Editor getEditor(){
        return getSharePreferences().edit();
    }
    
    /**
     * commit writes synchronously and returns true only when the value was stored.
     */
    public boolean setPdaVersionRequired( String newPdaVersionRequired){
        return getEditor().putString(KEY__PARAM_VERSION_REQUIRED, newPdaVersionRequired).commit();
    }
    
    /**
     * Returns the empty string when no version was ever saved.
     */
    public String getPdaVersionRequired(){
        return getSharePreferences().getString(KEY__PARAM_VERSION_REQUIRED, DEFAULT__STRING);
    }
    
    public boolean setAllowNewerVersions( boolean newAllowNewerVersions){
        return getEditor().putBoolean(KEY__PARAM_ALLOW_NEW_VERSIONS, newAllowNewerVersions).commit();
    }
    
    /**
     * Reads false until setAllowNewerVersions has stored a value.
     */
    public boolean getAllowNewerVersions(){
        return getSharePreferences().getBoolean(KEY__PARAM_ALLOW_NEW_VERSIONS, DEFAULT_BOOLEAN);
    }
}
