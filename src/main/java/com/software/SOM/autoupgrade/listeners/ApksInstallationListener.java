/*
 * Callback with one method, signalling that an update has completed.
 */
package com.software.SOM.autoupgrade.listeners;

public interface ApksInstallationListener {
    void updateCompleted();
}
