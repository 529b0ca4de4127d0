/*
 * Receives RegistrationService outcomes; signInComplete fires after the post-token account summary
 * reply, whether it succeeded or failed.
 */
package co.uk.brironor.mobileapp.service.registration;

import co.uk.brironor.mobileapp.util.error.GameError;

public interface RegistrationServiceListener {
    void gameAccountLogoutFailed();

    void getTokenFailed(GameError gameError, Throwable th);

    void loadConfigurationFailed(GameError gameError, Throwable th);

    void signInComplete();

    void startingAuthentication();
}
