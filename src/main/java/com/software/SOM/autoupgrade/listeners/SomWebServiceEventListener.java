/*
 * Callbacks delivering parsed responses of two web-service calls, update information and setting
 * an update, each with an exception.
 */
package com.software.SOM.autoupgrade.listeners;

import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;
import com.software.SOM.autoupgrade.ws.responses.RespuestaSetActualizacion;

public interface SomWebServiceEventListener {
    void getInformacionAdescargarHasResponse(RespuestaInfoActualizar respuesta, Exception error);
    void setUpdateHasResponse(RespuestaSetActualizacion respuesta, Exception error);
}
