/*
 * Six integer identifiers, numbered one to six, for permission, APK install and uninstall,
 * terminal configuration and tracking events; no two share a value.
 */
package com.software.SOM.autoupgrade.constants;

public class Events {
    public static final int PERMISSION_WRITE_EXTERNAL_EVENT_ID = 1;
    public static final int PERMISSION_READ_EXTERNAL_EVENT_ID = 2;
    public static final int APK_INSTALLATION_EVENT_ID = 3;
    public static final int TERMINAL_CONFIGURATION_EVENT_ID = 4;
    public static final int SOM_TRACKING_PERMISSIONS_REQUEST_EVENT = 5;
    public static final int APK_UNINSTALL_EVENT_ID = 6;
    
}
