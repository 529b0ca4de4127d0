/*
 * Callbacks through which a registration request reports success or failure.
 */
package co.uk.brironor.mobileapp.service.registration;

public interface RegistrationRequestListener {
    void error(RegistrationResponse registrationResponse);

    void success(RegistrationResponse registrationResponse);
}
