/*
 * Wraps two SOAP operations: fetching the list of files to update for a device and institution,
 * and reporting that one file has been updated. Each method puts the identifiers into a parameter
 * map, hands it to SoapRequestsService, and parses the response XML into a typed result in the
 * callback. Transport errors and parse failures are logged and forwarded to the listener with a
 * null result. Each branch of a callback therefore calls the listener once, with either a result
 * or an exception.
 */
package com.software.SOM.autoupgrade.ws;

import com.software.SOM.autoupgrade.domain.FicheroUpdatear;
import com.software.SOM.autoupgrade.listeners.SomWebServiceEventListener;
import com.software.SOM.autoupgrade.utils.Logger;
import com.software.SOM.autoupgrade.ws.responses.RespuestaInfoActualizar;
import com.software.SOM.autoupgrade.ws.responses.RespuestaSetActualizacion;

import java.util.HashMap;

public class SomWebService {
  private SomWebServiceEventListener somWebServiceEvents;
  private Logger logger;
  private SoapRequestsService soapRequestsService;

  public SomWebService() {
    logger = Logger.getInstance();
    soapRequestsService = new SoapRequestsService();
  }

  /**
   * The three identifiers are sent under the keys DispositivoId, NumeroPda and CodigoInstitucion;
   * the result arrives through getInformacionAdescargarHasResponse, not as a return value.
   */
  public void getUpdateInfoForThisInstitution(String DispositivoId, String NumeroPda, String CodigoInstitucion,
                                              SomWebServiceEventListener somWebServiceEvents) {
    try {
      HashMap<String, String> parameters = new HashMap<>();
      parameters.put("DispositivoId", DispositivoId);
      parameters.put("NumeroPda", NumeroPda);
      parameters.put("CodigoInstitucion", CodigoInstitucion);

      // Exceptions thrown while parsing the response are handled inside this callback; the outer
      // catch covers only building and starting the request.
      soapRequestsService.performSoapRequest("GetListaFicherosAutoUpgrade", parameters, (responseXml, error) -> {
        if (error == null) {
          try {
            RespuestaInfoActualizar result = RespuestaInfoActualizar.fromXml(responseXml);
            // error is null on this branch, so the listener receives the parsed result with no
            // exception.
            somWebServiceEvents.getInformacionAdescargarHasResponse(result, error);
          } catch (Exception ex) {
            logger.logError(ex);
            somWebServiceEvents.getInformacionAdescargarHasResponse(null, ex);
          }
        }
        else {
          logger.logError(error);
          somWebServiceEvents.getInformacionAdescargarHasResponse(null, error);
        }
      });
    } catch (Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }

  /**
   * Reports one file as updated, sending its id and numeroVersion as IdFichero and VersionFichero
   * alongside the same three identifiers.
   */
  public void setFileUpdated(String DispositivoId, String NumeroPda, String CodigoInstitucion,
                             FicheroUpdatear ficheroUpdatear, SomWebServiceEventListener somWebServiceEvents) {
    try {
      HashMap<String, String> parameters = new HashMap<>();
      parameters.put("DispositivoId", DispositivoId);
      parameters.put("NumeroPda", NumeroPda);
      parameters.put("CodigoInstitucion", CodigoInstitucion);
      parameters.put("IdFichero", ficheroUpdatear.id);
      parameters.put("VersionFichero", ficheroUpdatear.numeroVersion);

      soapRequestsService.performSoapRequest("SetFicheroUpdateado", parameters, (responseXml, error) -> {
        if (error == null) {
          try {
            RespuestaSetActualizacion result = RespuestaSetActualizacion.fromXml(responseXml);
            // A response the server marks as not correct is still passed on to the listener as a
            // result; its message is only logged, and only when one is present.
            if(!result.correct && result.message != null) {
              logger.logError(new Exception(result.message));
            }
            somWebServiceEvents.setUpdateHasResponse(result, error);
          } catch (Exception ex) {
            logger.logError(ex);
            somWebServiceEvents.setUpdateHasResponse(null, ex);
          }
        }
        else {
          logger.logError(error);
          somWebServiceEvents.setUpdateHasResponse(null, error);
        }
      });
    } catch (Exception ex) {
      logger.logError(ex);
      throw ex;
    }
  }
}
