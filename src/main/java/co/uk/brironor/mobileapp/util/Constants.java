package co.uk.brironor.mobileapp.util;

public abstract class Constants
{
    /**
     * Not final. When true it enables v/d/i logging in Logger and lets BuildSettings load a cached
     * config name.
     */
    public static boolean TEST = false;

    /**
     * 60000 ms is one minute.
     */
    public static final long APP_OPENED_OFFSET = 60000;

    public static final String FRESHDESK_UNREAD_MSG_COUNT = "FRESHDESK_UNREAD_MSG_COUNT";


    public static final String UNREAD_MSG_COUNT = "UNREAD_MSG_COUNT";

    public static final String HELP_URL = "https://m.help.retailer.example/";

    public static final long CAROUSEL_INTERACTION_TIMEOUT = 8L;
    public static final long CAROUSEL_ANIMATION_INTERVAL = 3L;

    public static final String INTENT_PUSH_NOTIFICATION = "co.uk.brironor.mobileapp.NOTIFICATIONPRESSED";
    public static final String INTENT_HANDLE_NOTIFICATION_ACTION = "co.uk.brironor.mobileapp.INTENT_HANDLE_NOTIFICATION_ACTION";

    public static final String INTENT_LOCAL_NOTIFICATION = "INTENT_LOCAL_NOTIFICATION";
    public static final String INTENT_UNREAD_MESSAGES_COUNT_UPDATED = "INTENT_UNREAD_MESSAGES_COUNT_UPDATED";

    /**
     * Null if the http.agent property is not set.
     */
    public static final String USER_AGENT_STRING = System.getProperty("http.agent");

    /**
     * Request codes must differ so permission results can be told apart.
     */
    public static final int PERMISSION_CAMERA_REQUEST = 1;
    public static final int PERMISSION_WRITE_EXTERNAL = 2;

    /**
     * 1000 * 60 * 3 = 180000 ms, three minutes.
     */
    public static final long CMS_REFRESH_INTERVAL = 1000 * 60 * 3;
    public static final long CMS_POPUP_INTERVAL = 1000 * 60;

    /**
     * 1000 * 60 * 0 evaluates to 0 ms.
     */
    public static final long CURRENT_STORE_REFRESH_INTERVAL = 1000 * 60 * 0;
    public static final long LOGOUT_REQUEST_TOLERANCE = 1000 * 60 * 2; //2 minutes
    public static final long NOTIFICATION_TOLERANCE = 1000 * 60 * 5; //5 minutes
    /**
     * The 1000L literal makes this long arithmetic. 31 days is 2,678,400,000 ms, above the int
     * maximum of 2,147,483,647, so int arithmetic would overflow.
     */
    public static final long NOTIFICAITONS_DISABLED_REMINDER = 1000L * 60 * 60 * 24 * 31; //31 days
    public static final long GAME_ACCOUNT_TOKEN_COOKIE_TTL = 1000L * 60 * 60 * 24 * 31; //31 days
    public static final long REDEMPTION_TOKENS_REQUEST_COUNT = 20;
    public static final long FRESHCHAT_UNREAD_INTERVAL = 1000 * 60 * 2;
    public static final int CURRENT_STORE_MAX_DISTANCE = 3;

    //Balance refresh interval in milliseconds
    public static final int BALANCE_REFRESH_INTERVAL = 1000 * 60 * 60 * 24; //Once per 24h
    public static final long TRADE_IN_REFRESH_INTERVAL = 1000 * 60 * 60 * 24; //Once per 24h

    /**
     * 1000 * 60 * 60 * 10 = 36,000,000 ms.
     */
    public static final long SUPPORT_UPDATES_REMINDER_INTERVAL = 1000 * 60 * 60 * 10; //10 hours
    public static final String PRE_ORDER_CHANGE_ADDRESS_URL = "https://www.retailer.example/webapp/wcs/stores/servlet/mLogonForm?catalogId=10201&langId=44&storeId=10151&krypto=pRoWhBSTje9J2RMiVUyLsg%3D%3D&ddkey=https:mLogonCmd";

    //WIFI MANAGER SERVICE URL.
    public static final String STORE_NUMBER_WIFI_MGR = "https://wifimanager.retailer.example/Services/GetUserLocation/?rewardNumber=";

    public static final String APP_STORE_URL = "https://play.google.com/store/apps/details?id=co.uk.brironor.mobileapp&hl=en_GB";

    //SOCIABLE NOTIFICATION HOURS TO ENSURE NOT TOO EARLY OR LATE
    public static final int SOCIABLE_HOURS_MIN = 10; //10AM
    public static final int SOCIABLE_HOURS_MAX = 14; //2PM

    /**
     * Mutable default, so it can be changed at runtime.
     */
    public static int DEFAULT_MESSAGE_KEEP_DAYS = 14;

    public static String HASH_SALT = "HASH_SALT_PLACEHOLDER";

    //WIDGET SERVICE JOB ID
    public static final int WIDGET_JOB_ID = 1563813;

    //PUSH NOTIFICATION RULES

    //User needs to open the app
    public static final int PUSH_RULE_OPEN_COUNT_MIN = 2;

    //User needs to purchase a product to fall into the intended audience
    public static final int PUSH_RULE_BUY_COUNT_MIN = 1;

    //User needs to check prize history to catch this one
    public static final int PUSH_RULE_PRIZE_CHECK_COUNT_MIN = 2;


    //RATE A REVIEW RULES

    //FRESHCHAT
    public static final String FRESH_DESK_APP_ID = "FRESHCHAT_APP_ID_PLACEHOLDER";
    public static final String FRESH_DESK_APP_KEY = "FRESHCHAT_APP_KEY_PLACEHOLDER";
    public static final String FRESH_DESK_DOMAIN = "msdk.eu.freshchat.com";

    //User needs to purchase a product
    public static final int RATE_APP_RULE_BUY_COUNT_MIN = 2;

    //User needs to redeem a coupon
    public static final int RATE_APP_RULE_PROMO_REDEEM_MIN = 1;

    //User needs to check a scan it coupon TWICE
    public static final int RATE_APP_RULE_PRIZE_CHECK_MIN = 2;

    //User needs to win
    public static final int RATE_APP_RULE_PRIZE_WIN_COUNT_MIN = 1;

}
