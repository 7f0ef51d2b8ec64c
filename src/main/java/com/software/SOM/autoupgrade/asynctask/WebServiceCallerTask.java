/*
 * Calls one SOAP 1.1 operation of the configured web service in the background and hands the
 * result to a listener on the UI thread. The operation name is fixed at construction, and the
 * parameters come from the first map passed to execute. The result is a Pair that holds either the
 * response text with a null exception, or a null text with the exception that was logged.
 */
package com.software.SOM.autoupgrade.asynctask;

import android.os.AsyncTask;
import android.util.Pair;

import com.software.SOM.autoupgrade.constants.SOAPConstants;
import com.software.SOM.autoupgrade.listeners.SoapRequestsResponseListener;
import com.software.SOM.autoupgrade.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceCallerTask extends AsyncTask<HashMap<String,String>, Void, Pair<String, Exception>> {
    
    private SoapRequestsResponseListener responseListener;
    private String method;
    private Logger logger;
    
    public WebServiceCallerTask (String _method, SoapRequestsResponseListener _responseListener, Logger _logger){
        this.method = _method;
        this.responseListener = _responseListener;
        this.logger = _logger;
    }
    
    @SafeVarargs
    @Override
    protected final Pair<String, Exception> doInBackground(HashMap<String, String>... requestParameters) {
        String responseString;
        try {
            String SOAP_ACTION = "http://tempuri.org/" + method;
            String NAMESPACE = "http://tempuri.org/";
            
            SoapObject request = new SoapObject(NAMESPACE , method );
    
            // Only the first map is read, and each of its entries becomes one request property.
            HashMap<String, String> parameters = requestParameters[0];
            for (Map.Entry<String, String> entry : parameters.entrySet()){
                request.addProperty(entry.getKey(), entry.getValue());
            }
            
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 serialize in the style that ASP.NET services expect.
            envelope.dotNet=true;
            envelope.setOutputSoapObject(request);
            envelope.bodyIn = request;
    
            HttpTransportSE transportSE = new HttpTransportSE(SOAPConstants.UrlServices, SOAPConstants.timeOut);
            transportSE.call(SOAP_ACTION, envelope);
            
            responseString = envelope.getResponse().toString();
    
        } catch (Exception exception) {
            logger.logError(exception);
            return new Pair<>(null, exception);
        }
        
        return new Pair<>(responseString, null);
    }
    
    @Override
    protected void onPostExecute(Pair<String, Exception> result) {
        responseListener.requestHasResponse(result.first,result.second);
    }
}
