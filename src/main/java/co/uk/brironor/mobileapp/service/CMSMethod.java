/*
 * Names each CMS call. toString returns the stored string, which equals the constant's name for
 * all seven constants.
 */
package co.uk.brironor.mobileapp.service;

/**
 * Enum containing details and information about the method being called
 */
public enum CMSMethod {
    GET_HOME_SCREEN   ("GET_HOME_SCREEN"),
    GET_SHOP_SCREEN   ("GET_SHOP_SCREEN"),
    GET_COMING_SOON_SCREEN   ("GET_COMING_SOON_SCREEN"),
    GET_TRADE_IN_SCREEN   ("GET_TRADE_IN_SCREEN"),
    GET_CHART   ("GET_CHART"),
    GET_CAMPAIGN   ("GET_CAMPAIGN"),
    GET_NODE   ("GET_NODE");


    private String name;

    CMSMethod(String name){
        this.name = name;
    }

    @Override
    public String toString(){
        return this.name;
    }
}
