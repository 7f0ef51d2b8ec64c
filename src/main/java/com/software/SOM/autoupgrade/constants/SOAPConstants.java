/*
 * Endpoint URL and the 60,000 millisecond timeout used for SOAP calls.
 */
package com.software.SOM.autoupgrade.constants;

public class SOAPConstants {
    public static final String UrlServices = "http://webservice.example:80/WS/DataEntryServices.asmx";
    public static final int timeOut = 60 * 1000;
}
