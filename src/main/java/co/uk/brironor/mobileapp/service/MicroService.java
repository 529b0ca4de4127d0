/*
 * Describes the SOAP microservices the app calls. For each one it gives an action prefix, the
 * opening of its envelope and its endpoint. Each constant maps through a switch to a static action
 * string, a static envelope opening and an endpoint read from BuildSettings with the given
 * context. createEnvelope wraps a body fragment between that service's opening and the shared
 * closing string to give the full request XML.
 */
package co.uk.brironor.mobileapp.service;

import android.content.Context;

import co.uk.brironor.mobileapp.util.BuildSettings;

/**
 * Enum type containing details and information about a microservice
 */

public enum MicroService {
    ACCOUNT("ACCOUNT"),
    APP_ACCESS("APP_ACCESS"),
    ORDERS("ORDERS"),
    SCAN_IT("SCAN_IT"),
    STORES("STORES"),
    THEATRE("THEATRE"),
    TRADE_IN("TRADE_IN"),
    COMPETITION("COMPETITION");

    /**
     * toString returns this stored name, which equals the constant's name for all eight constants.
     */
    private String name;

    MicroService(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    // -------------------------------------------------------------------------------------------------------
    // Envelopes
    // -------------------------------------------------------------------------------------------------------
    public static String ACTION_ACCOUNT = "http://www.game.co.uk/Mobile/Account/v1/IMobileAccountService/";
    /**
     * Every envelope opening declares soapenv and the service's namespace prefixes, writes an
     * empty Header and leaves Body open. A body passed to createEnvelope may use only the prefixes
     * its service declares here.
     */
    public static String ENVELOPE_START_ACCOUNT = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/Account/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/Account/DataContracts/v1\"><soapenv:Header/><soapenv:Body>";

    public static String ACTION_APP_ACCESS = "http://www.game.co.uk/Mobile/AppAccess/v1/IMobileAppAccessService/";
    public static String ENVELOPE_START_APP_ACCESS = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/AppAccess/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/AppAccess/DataContracts/v1\"><soapenv:Header/><soapenv:Body>";


    public static String ACTION_ORDERS = "http://www.game.co.uk/Mobile/Orders/v1/IMobileOrdersService/";
    /**
     * This string is split across concatenated literals, with newlines between the envelope,
     * header and body tags; that changes only the text layout.
     */
    public static String ENVELOPE_START_ORDERS = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org" +
                                          "/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile" +
                                          "/Orders/v1\" xmlns:game=\"http://schemas.datacontract" +
                                          ".org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"h" +
                                          "ttp://www.game.co.uk/Mobile/Orders/DataContracts/v1\">\n<s" +
                                          "oapenv:Header/>\n<soapenv:Body>";

    public static String ACTION_SCAN_IT = "http://www.game.co.uk/Mobile/ScanIt/v1/IMobileScanItService/";
    /**
     * Unlike the other services, this one declares game1 instead of v11, so a ScanIt body cannot
     * use v11.
     */
    public static String ENVELOPE_START_SCAN_IT = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlso" +
                                           "ap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/" +
                                           "Mobile/ScanIt/v1\" xmlns:game=\"http://schemas.datacontra" +
                                           "ct.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:game1" +
                                           "=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Sc" +
                                           "anIt.Contracts.DataContracts\">\n<soapenv:Header/>\n<soape" +
                                           "nv:Body>";

    public static String ACTION_STORES = "http://www.game.co.uk/Mobile/Store/v1/IMobileStoreService/";
    public static String ENVELOPE_START_STORES = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/Store/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/Store/DataContracts/v1\">\n   <soapenv:Header/>\n   <soapenv:Body>";

    public static String ACTION_THEATRE = "http://www.game.co.uk/Mobile/Theatre/v1/IMobileTheatreService/";
    /**
     * Declares a the prefix in addition to v1, game and v11.
     */
    public static String ENVELOPE_START_THEATRE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/Theatre/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/Theatre/DataContracts/v1\" xmlns:the=\"http://www.game.co.uk/Mobile/Service/MobileService/v1.0/TheatreCampaign\">\n   <soapenv:Header/>\n   <soapenv:Body>";

    public static String ACTION_TRADE_IN = "http://www.game.co.uk/Mobile/TradeIn/v1/IMobileTradeInService/";
    /**
     * Adds the trad prefix and the arr prefix, which is used for the serialization arrays
     * namespace.
     */
    public static String ENVELOPE_START_TRADE_IN = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/TradeIn/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/TradeIn/DataContracts/v1\" xmlns:trad=\"http://www.game.co.uk/Mobile/Service/TradeInService/v1.0/TradeInItem\" xmlns:arr=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">\n<soapenv:Header/>\n<soapenv:Body>";

    public static String ACTION_COMPETITION = "http://www.game.co.uk/Mobile/Competition/v1/IMobileCompetitionService/";
    public static String ENVELOPE_START_COMPETITION = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://www.game.co.uk/Mobile/Competition/v1\" xmlns:game=\"http://schemas.datacontract.org/2004/07/Game.Mobile.Core.ServiceBase\" xmlns:v11=\"http://www.game.co.uk/Mobile/Competition/DataContracts/v1\">\n<soapenv:Header/>\n<soapenv:Body>";

    /**
     * Closes Body and Envelope. It works for every service because each opening leaves exactly
     * those two elements open.
     */
    public static String ENVELOPE_END = "</soapenv:Body></soapenv:Envelope>";

    /**
     * Get the action of this microservice
     *
     * @return
     */
    public String getAction() {
        // Each action string ends with a slash. All eight constants have a case, so default
        // returns null only if a constant is added without one.
        switch (this) {
            case ACCOUNT:
                return ACTION_ACCOUNT;

            case APP_ACCESS:
                return ACTION_APP_ACCESS;

            case ORDERS:
                return ACTION_ORDERS;

            case SCAN_IT:
                return ACTION_SCAN_IT;

            case STORES:
                return ACTION_STORES;

            case THEATRE:
                return ACTION_THEATRE;

            case TRADE_IN:
                return ACTION_TRADE_IN;

            case COMPETITION:
                return ACTION_COMPETITION;

            default:
                return null;
        }
    }

    /**
     * Get the opening part of the soap envelope
     *
     * @return String body of the soap envelope
     */
    public String getEnvelopePrefix() {
        // The default null would reach createEnvelope and be joined into the text as the word
        // null.
        switch (this) {
            case ACCOUNT:
                return ENVELOPE_START_ACCOUNT;

            case APP_ACCESS:
                return ENVELOPE_START_APP_ACCESS;

            case ORDERS:
                return ENVELOPE_START_ORDERS;

            case SCAN_IT:
                return ENVELOPE_START_SCAN_IT;

            case STORES:
                return ENVELOPE_START_STORES;

            case THEATRE:
                return ENVELOPE_START_THEATRE;

            case TRADE_IN:
                return ENVELOPE_START_TRADE_IN;

            case COMPETITION:
                return ENVELOPE_START_COMPETITION;

            default:
                return null;
        }
    }

    /**
     * Get the endpoint of this microservice
     *
     * @return endpoint string
     */
    public String getEndpoint(Context context) {
        // The endpoint is fetched through BuildSettings on each call rather than stored in the
        // constant, so it follows the settings of the current build.
        switch (this) {
            case ACCOUNT:
                return BuildSettings.getBuildSettings(context).getServiceAccountEndpoint();
            case APP_ACCESS:
                return BuildSettings.getBuildSettings(context).getServiceAppAccessEndpoint();
            case ORDERS:
                return BuildSettings.getBuildSettings(context).getServiceOrdersEndpoint();
            case SCAN_IT:
                return BuildSettings.getBuildSettings(context).getServiceScanItEndpoint();
            case STORES:
                return BuildSettings.getBuildSettings(context).getServiceStoresEndpoint();
            case THEATRE:
                return BuildSettings.getBuildSettings(context).getServiceTheatreEndpoint();
            case TRADE_IN:
                return BuildSettings.getBuildSettings(context).getServiceTradeInEndpoint();
            case COMPETITION:
                return BuildSettings.getBuildSettings(context).getServiceCompetitionEndpoint();
            default:
                return null;
        }
    }

    /**
     * Joins prefix, body and ENVELOPE_END with no escaping or checks. For example, ORDERS with the
     * body <v1:X/> gives ENVELOPE_START_ORDERS, then <v1:X/>, then the closing Body and Envelope
     * tags. An empty body gives an empty Body element.
     */
    public String createEnvelope(String body) {
        return getEnvelopePrefix() + body + ENVELOPE_END;
    }
}
