/*
 * Holds the membership button labels, an external link and a content id, each with a default. The
 * Element constructor replaces each one with the value Util reads from a named child element,
 * passing a fallback for when no value is found.
 */
package co.uk.brironor.mobileapp.util;

import org.w3c.dom.Element;

public class AppScreenValues {

    public String subsButtonLbl = "MEMBERSHIP";
    public String nonSubsButtonLlbl = "MEMBERSHIP";
    public String nonSubExternalUrl = "http://retailer.example/membership";
    public int nonSubContentId = -1;

    public AppScreenValues() {
        //DO NOTHING
    }

    public AppScreenValues(Element element) {
        // The fallback here is written as the literal "MEMBERSHIP", while the other three calls
        // pass the field's current default; both start with the same text.
        subsButtonLbl = Util.getElementValue(element, "SubscriptionButtonLabel", "MEMBERSHIP");
        nonSubsButtonLlbl = Util.getElementValue(element, "NonSubscriberButtonLabel", nonSubsButtonLlbl);
        nonSubExternalUrl = Util.getElementValue(element, "NonSubscriberExternalUrl", nonSubExternalUrl);
        // A fallback of -1 is passed, matching the field's initial value.
        nonSubContentId = Util.getElementIntValue(element, "NonSubscriberContentId", nonSubContentId);
    }
}
