package com.software.SOM.autoupgrade.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * The platform's own identifier of this device, as it is.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
