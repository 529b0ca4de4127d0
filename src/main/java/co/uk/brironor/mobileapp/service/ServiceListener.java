/*
 * Callbacks that report a ServiceResponse as either success or error.
 */
package co.uk.brironor.mobileapp.service;

public interface ServiceListener {
    void serviceResponseSuccess(ServiceResponse response);

    void serviceResponseError(ServiceResponse response);

}
