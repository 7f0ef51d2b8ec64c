/*
 * Starts a WebServiceCallerTask for one SOAP operation, giving it the caller's listener and the
 * shared Logger, and runs it with the parameter map. The listener is handed the response XML or an
 * error, which is the shape the callbacks in SomWebService handle.
 */
package com.software.SOM.autoupgrade.ws;

import com.software.SOM.autoupgrade.asynctask.WebServiceCallerTask;
import com.software.SOM.autoupgrade.listeners.SoapRequestsResponseListener;
import com.software.SOM.autoupgrade.utils.Logger;

import java.util.HashMap;

public class SoapRequestsService {
  private Logger logger;

  public SoapRequestsService() {
    logger = Logger.getInstance();
  }

  public void performSoapRequest(String operation, HashMap<String, String> parameters, SoapRequestsResponseListener soapRequestsResponseListener) {
    WebServiceCallerTask webServiceCallerTask = new WebServiceCallerTask(operation, soapRequestsResponseListener, logger);
    webServiceCallerTask.execute(parameters);
  }
}
