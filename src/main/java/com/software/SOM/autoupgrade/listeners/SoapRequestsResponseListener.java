/*
 * Callback receiving a request's response text together with an exception argument.
 */
package com.software.SOM.autoupgrade.listeners;

public interface SoapRequestsResponseListener {
    void requestHasResponse(String response, Exception error);
}
