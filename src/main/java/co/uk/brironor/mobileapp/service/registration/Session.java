/*
 * Declares no fields or methods, so its instances carry no state.
 */
package co.uk.brironor.mobileapp.service.registration;

public class Session {
}
