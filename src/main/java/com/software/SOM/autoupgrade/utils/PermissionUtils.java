/*
 * Checks and requests the external storage read and write runtime permissions for an activity.
 * checkUserPermissions collects the permissions not yet granted. That list is then passed to
 * requestUserPermissions, which asks for one of them. The Events request codes let the activity's
 * result callback tell which request was answered.
 */
package com.software.SOM.autoupgrade.utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.software.SOM.autoupgrade.constants.Events;

import java.util.ArrayList;

public class PermissionUtils {
  /**
   * Returns only the permissions not yet granted, with READ listed before WRITE; an empty list
   * means both are already held.
   */
  public ArrayList<String> checkUserPermissions(Activity activity)
  {
    ArrayList<String> permissions = new ArrayList<>();

    if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      permissions.add(READ_EXTERNAL_STORAGE);

    if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
      permissions.add(WRITE_EXTERNAL_STORAGE);

    return permissions;
  }

  /**
   * Requests at most one permission per call, WRITE first. Each has its own request code, so a
   * result handler can tell them apart. An empty list requests nothing.
   */
  public void requestUserPermissions(Activity activity, ArrayList<String> permissions) {
    if(permissions.contains(WRITE_EXTERNAL_STORAGE))
      ActivityCompat.requestPermissions(activity, new String[] {WRITE_EXTERNAL_STORAGE}, Events.PERMISSION_WRITE_EXTERNAL_EVENT_ID);
    else if(permissions.contains(READ_EXTERNAL_STORAGE))
      ActivityCompat.requestPermissions(activity, new String[] {READ_EXTERNAL_STORAGE}, Events.PERMISSION_READ_EXTERNAL_EVENT_ID);
  }
}
