package co.uk.brironor.mobileapp.service;

import android.content.Context;

import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.util.HashMap;

/**
 * Static entry points for CMS requests. Each one checks the network first; when offline it reports
 * the error to the listener and sends nothing.
 */
public class CMSProvider {
    /**
     * Get the most up to date home screen call
     *
     * @param context
     * @param listener
     */
    public static void getHomeScreen(final Context context, final CMSListener listener) {
        // When offline, cmsResponseError has already been called on the caller's thread before
        // this returns.
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_HOME_SCREEN)) {
            return;
        }
        new CMSRequest(CMSMethod.GET_HOME_SCREEN, "gethomescreen", listener).execute(context);
    }

    /**
     * Get the most up to date shop screen call
     *
     * @param context
     * @param listener
     */
    public static void getShopScreen(final Context context, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_SHOP_SCREEN)) {
            return;
        }
        new CMSRequest(CMSMethod.GET_SHOP_SCREEN, "getshopscreen", listener).execute(context);
    }

    /**
     * Get the most up to date coming soon call
     *
     * @param context
     * @param listener
     */
    public static void getComingSoonScreen(final Context context, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_COMING_SOON_SCREEN)) {
            return;
        }
        new CMSRequest(CMSMethod.GET_COMING_SOON_SCREEN, "getcomingsoonscreen", listener).execute(context);
    }

    /**
     * Get the most up to date coming trade in screen call
     *
     * @param context
     * @param listener
     */
    public static void getTradeInScreen(final Context context, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_TRADE_IN_SCREEN)) {
            return;
        }
        new CMSRequest(CMSMethod.GET_TRADE_IN_SCREEN, "gettradeinscreen", listener).execute(context);
    }

    /**
     * Get the most up to date category list call
     *
     * @param context
     * @param id
     * @param listener
     */
    public static void getChart(final Context context, final String id, final String platformAlias, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_CHART)) {
            return;
        }
        // "id" is always put, even when null. "platformAlias" is left out when it is null.
        HashMap<String, String> urlProperties = new HashMap<String, String>();
        urlProperties.put("id", id);
        if (platformAlias != null) {
            urlProperties.put("platformAlias", platformAlias);
        }
        new CMSRequest(CMSMethod.GET_CHART, "getcategory", urlProperties,
                       listener).execute(context);
    }

    /**
     * Get the most up to date campaign call
     *
     * @param context
     * @param listener
     */
    public static void getCampaign(final Context context, final String id, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_CAMPAIGN)) {
            return;
        }
        HashMap<String, String> urlProperties = new HashMap<String, String>();
        urlProperties.put("id", id);
        new CMSRequest(CMSMethod.GET_CAMPAIGN, "getcampaign", urlProperties, listener).execute(context);
    }

    /**
     * Get the most up to date node call
     *
     * @param context
     * @param listener
     */
    public static void getNode(final Context context, final String id, final CMSListener listener) {
        if (!isNetworkAvailable(context, listener, CMSMethod.GET_NODE)) {
            return;
        }
        HashMap<String, String> urlProperties = new HashMap<String, String>();
        urlProperties.put("id", id);
        new CMSRequest(CMSMethod.GET_NODE, "getnode", urlProperties, listener).execute(context);
    }


    /**
     * With no network, this calls listener.cmsResponseError synchronously and returns false, so
     * listener must be non-null then. The error response wraps a request built from the method
     * alone.
     */
    public static boolean isNetworkAvailable(final Context context, final CMSListener listener,
                                             final CMSMethod method) {
        if (!Util.isNetworkAvailable(context, false)) {
            CMSRequest request = new CMSRequest(method);
            CMSResponse response = new CMSResponse(request, GameError.ERR_GENERIC_NO_NETWORK);
            listener.cmsResponseError(response);

            return false;
        }
        return true;
    }
}
