/*
 * Catalogues each remote operation the app calls, pairing a wire operation name with the
 * MicroService that hosts it. The plain name is not unique, since "Get" serves ACCOUNT, SCAN_IT
 * and STORES. getSoapAction and getFullName therefore combine it with the service's action or name
 * to tell these apart.
 */
package co.uk.brironor.mobileapp.service;

public enum ServiceMethod {
    GET_ACCOUNT_SUMMARY("GetSummary", MicroService.ACCOUNT),
    GET_AIRTIME_TRANSACTIONS("GetAirtimeTransactions", MicroService.ACCOUNT),
    GET_REDEMPTION_TOKENS("GetRedemptionTokens", MicroService.ACCOUNT),
    GET_CUSTOMER_DOB("GetDOB", MicroService.ACCOUNT),
    UPDATE_CUSTOMER_DOB("UpdateDOB", MicroService.ACCOUNT),
    GET_ACCOUNT_DETAILS("Get", MicroService.ACCOUNT),
    UPDATE_ACCOUNT_DETAILS("Update", MicroService.ACCOUNT),
    GET_PRE_ORDERS("GetPreOrders", MicroService.ORDERS),
    REGISTER_DEVICE("RegisterDevice", MicroService.APP_ACCESS),
    REGISTER_FOR_DEVICE_PUSH("RegisterForDevicePush", MicroService.APP_ACCESS),
    EXCHANGE_TOKEN("ExchangeToken", MicroService.APP_ACCESS),
    GET_SKU_DETAILS("Get", MicroService.SCAN_IT),
    GET_ASSOCIATED_PRODUCTS("GetAssociatedProducts", MicroService.SCAN_IT),
    GET_THEATRE_CAMPAIGN_PROPERTIES("GetCampaign", MicroService.THEATRE),
    UPDATE_THEATRE_CAMPAIGN_PROPERTIES("UpdateCampaign", MicroService.THEATRE),
    GET_STORES("Get", MicroService.STORES),
    GET_STORES_UPDATED_DATE("GetUpdatedDate", MicroService.STORES),
    GET_TRADE_IN_VALUE("GetValue", MicroService.TRADE_IN),
    GET_TRADE_IN_ITEMS("GetItems", MicroService.TRADE_IN),
    ADD_TRADE_IN_ITEM("AddItem", MicroService.TRADE_IN),
    REMOVE_TRADE_IN_ITEMS("RemoveItems", MicroService.TRADE_IN),
    REFRESH_TRADE_IN_VALUES("RefreshValues", MicroService.TRADE_IN),
    ENTER_PRIZE_DRAW("Register", MicroService.COMPETITION),
    CHECK_PRIZE_DRAW_RESULT("GetResult", MicroService.COMPETITION),
    GET_FRESHDESK_RESTORE_ID("GetFreshdeskRestoreId", MicroService.ACCOUNT),
    SET_FRESHDESK_RESTORE_ID("SetFreshdeskRestoreId", MicroService.ACCOUNT);


    private String name;
    private MicroService microService;

    ServiceMethod(String name, MicroService microService) {
        this.name = name;
        this.microService = microService;
    }

    /**
     * Returns the wire name rather than the constant name, so valueOf(toString()) does not
     * round-trip; GET_STORES prints "Get".
     */
    public String toString() {
        return this.name;
    }

    public MicroService getMicroService() {
        return this.microService;
    }

    /**
     * Concatenates the service's action prefix and the wire name with no separator, so any
     * delimiter has to come from the prefix itself.
     */
    public String getSoapAction() {
        return this.microService.getAction() + this.name;
    }

    /**
     * Joins the service's toString and the wire name with an underscore; STORES with "Get" gives
     * the STORES string followed by "_Get".
     */
    public String getFullName() {
        return this.microService.toString() + "_" + this.toString();
    }
}
