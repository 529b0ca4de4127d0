/*
 * Turns a request's raw reply and parsed XML into a ServiceResponse.
 */
package co.uk.brironor.mobileapp.service;

import org.w3c.dom.Element;

public interface ServiceResultHandler {
    ServiceResponse processResult(ServiceRequest serviceRequest, String str, Element element);
}
