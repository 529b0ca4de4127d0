/*
 * Holds the outcome of one service call, tied back to the ServiceRequest that produced it. The
 * outcome is either a GameError, or the raw text, parsed XML element and converted result object.
 */
package co.uk.brironor.mobileapp.service;

import co.uk.brironor.mobileapp.util.error.GameError;

import org.w3c.dom.Element;

public class ServiceResponse {
    private ServiceRequest request;
    private GameError error;
    private String rawResult;
    private Element xml;
    private Object result;

    /**
     * Failure form; rawResult, xml and result stay null.
     */
    public ServiceResponse(ServiceRequest request, GameError error) {
        this.request = request;
        this.error = error;
    }

    public ServiceResponse(ServiceRequest request, String rawResult, Element xml, Object result) {
        this.request = request;
        this.rawResult = rawResult;
        this.xml = xml;
        this.result = result;
    }

    /**
     * True only for responses built with a non-null error; the success constructor leaves error
     * null.
     */
    public boolean isError() {
        return this.error != null;
    }

    public GameError getError() {
        return this.error;
    }

    public ServiceRequest getRequest() {
        return this.request;
    }

    public String getRawResult() {
        return this.rawResult;
    }

    public Element getXml() {
        return this.xml;
    }

    public Object getResult() {
        return this.result;
    }
}
