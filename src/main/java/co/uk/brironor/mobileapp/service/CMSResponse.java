/*
 * Holds the outcome of one CMS request. It is built either as a success carrying the raw text and
 * the parsed XML root element, or as a failure carrying a GameError. isError is true only when the
 * error constructor got a non-null error, and on that path the xml stays null.
 */
package co.uk.brironor.mobileapp.service;

import co.uk.brironor.mobileapp.util.error.GameError;

import org.w3c.dom.Element;

public class CMSResponse {
    private CMSRequest request;
    private Element xml;
    private GameError error;
    private String rawResult;

    public CMSResponse(CMSRequest request, String rawResult, Element xml) {
        this.request = request;
        this.rawResult = rawResult;
        this.xml = xml;
    }

    public CMSResponse(CMSRequest request, GameError error) {
        this.request = request;
        this.error = error;
    }

    public Element getXml() {
        return xml;
    }

    public boolean isError() {
        return error != null;
    }

    public GameError getError() {
        return this.error;
    }

    public CMSRequest getRequest() {
        return request;
    }
}
