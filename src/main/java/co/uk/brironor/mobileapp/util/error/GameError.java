/*
 * Catalogue of the errors the app raises; each constant carries a numeric code, a dialog title, a
 * user-facing message and a flag that tells ErrorManager.error whether to call reportError after
 * logging. Codes are grouped by hundreds by source (5xx application, 6xx content server, 7xx
 * service, 8xx database, 9xx generic), while the web-service group uses small numbers that
 * getErrorFromCode maps back to a constant. Title, message and root exception are mutable fields
 * on a single shared instance per constant, so a setter call changes what every later caller and
 * ErrorManager.displayError sees for that constant.
 */
package co.uk.brironor.mobileapp.util.error;

public enum GameError {


    /*    Application Errors    */
    ERR_APP_CAMERA_FEED_FAILED(501,
            "Error",
            "Failed to initialise the camera, please check your settings and try again",
            false),

    /*    CMS errors (CAMPAIGN)    */
    ERR_CMS_CONN_FAILED(601,
            "Error",
            "Failed to connect to the server, please try again.",
            false),
    /**
     * 601 and 602 are the content-server versions of the connection failures and are not reported,
     * but unlike 701 and 702 neither is accepted by ErrorManager.displayIfNetworkError, so callers
     * must show them through displayError directly.
     */
    ERR_CMS_CONN_TIMED_OUT(602,
            "Error",
            "The connection timed out, please try again.",
            false),
    /**
     * 603 and 703 share the title Error and the bare message "Please try again", so their dialogs
     * look identical; only the log line written by ErrorManager.logError shows which code was
     * raised.
     */
    ERR_CMS_NO_DATA_RETURNED(603,
            "Error",
            "Please try again",
            true),
    ERR_CMS_SERVICE_ERROR(604,
            "Error",
            "Failed to connect to the data server, please try again.",
            true),
    ERR_CMS_GENERIC_ERROR(605,
            "Error",
            "There is a problem with the data server, please try again",
            true),
    /**
     * 606 is reported while its service counterpart 705 is not; the report flag is set per
     * constant, not per group, so check each constant before assuming a category behaves alike.
     */
    ERR_CMS_STATUS_CODE_NOT_200(606,
            "Error",
            "Please try again",
            true),
    ERR_CMS_MALFORMED_REQUEST(607,
            "Error",
            "An unexpected error occurred contacting the content server, please try again",
            true),
    ERR_CMS_GET_SHOP_CATEGORY_FAILED(608,
            "Error",
            "Failed to retrieve games for this section.  Please try again",
            true),
    ERR_CMS_SHOP_CATEGORY_EMPTY(609,
            "Error",
            "This section is currently unavailable.  Please try again later",
            true),
    ERR_CMS_SHOP_CATEGORY_PLATFORM_UNAVAILABLE(610,
            "Error",
            "This platform is currently unavailable.  Please try again",
            true),
    ERR_CMS_SHOP_CATEGORY_PLATFORM_EMPTY(611,
            "Error",
            "This platform is unavailable.  Please try again later",
            true),
    ERR_CMS_GET_CAMPAIGN_FAILED(612,
            "Campaign Error",
            "An error occurred retrieving this campaign.  Please try again",
            true),
    ERR_CMS_CAMPAIGN_EMPTY(613,
            "Campaign Error",
            "Failed to retrieve items for this campaign.  Please try again",
            true),
    ERR_CMS_CAMPAIGN_GET_NODE_FAILED(614,
            "Error",
            "An error occurred retrieving this item. Please try again",
            true),
    ERR_CMS_CAMPAIGN_CONTENT_UNKNOW_TYPE(615,
            "Error",
            "Content type not supported",
            true),
    ERR_CMS_GET_NODE_DEEP_LINK_FAILED(616,
            "Error",
            "Failed to retrieve this campaign item.  Please try again.",
            true),
    ERR_CMS_WELCOME_SCREEN(617,
            "Error",
            "Failed to contact the content server.  Please try again",
            true),
    /**
     * 618 closes the 6xx range; a new content-server error would take the next free number, and
     * getErrorFromCode needs every constant's code to stay unique.
     */
    ERR_CMS_INVALID_URL(618,
            "Error",
            "Unable to load content, the URL is invalid.",
            true),



    /*    Server Errors    */
    ERR_SERVICE_CONN_FAILED(701,
            "Error",
            "Failed to connect to the server, please try again.",
            false),
    /**
     * Together with 901, 701 and 702 are the only constants that
     * ErrorManager.displayIfNetworkError turns into a dialog; that check compares constants, not
     * numbers, so changing these codes leaves it unaffected.
     */
    ERR_SERVICE_CONN_TIMED_OUT(702,
            "Error",
            "The connection timed out, please try again.",
            false),
    ERR_SERVICE_NO_DATA_RETURNED(703,
            "Error",
            "Please try again",
            true),
    ERR_SERVICE_GENERIC_ERROR(704,
            "Error",
            "An error occurred preforming your request.  Please try again",
            true),
    /**
     * One of the few 7xx errors with report false, so ErrorManager.error logs it but skips
     * reportError.
     */
    ERR_SERVICE_STATUS_CODE_NOT_200(705,
            "Error",
            "There is a problem with the server, please try again",
            false),
    ERR_SERVICE_REGISTER_DEVICE_INVALID_RESPONSE(706,
            "Error",
            "Please try again",
            true),
    ERR_SERVICE_NO_REDEMPTION_TOKENS(707,
            "Error",
            "An error occurred retrieving new tokens.  Please try again",
            true),
    ERR_SERVICE_PARSE_GET_TRADE_IN_VALUE(708,
            "Error",
            "An error occurred fetching trade in values, please try again",
            true),
    ERR_SERVICE_PARSE_GET_TRADE_IN_ITEMS(709,
            "Error",
            "An error occurred fetching your trade ins. Please try again",
            true),
    ERR_SERVICE_PARSE_GET_PRE_ORDERS(710,
            "Error",
            "An error occurred fetching your pre-orders, please try again",
            true),
    /**
     * 711 to 719 cover the sign-in flow; from 712 on they share the "Sign-in Error" title, which
     * displayError uses whenever the caller passes no title of its own.
     */
    ERR_SERVICE_REGISTRATION_CONFIG_PARSE(711,
            "Error",
            "Failed to connect to GAME Account Server.  Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_FAILED_TO_VALIDATE_AUTHENTICATION_STATE(712,
            "Sign-in Error",
            "An error occurred validating your account. Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_TOKEN_ENDPOINT_INVALID(713,
            "Sign-in Error",
            "An error occurred accessing the account validation service. Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_TOKEN_INVALID(714,
            "Sign-in Error",
            "An error occurred retrieving your account details.  Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_TOKEN_VERIFY_FAILED(715,
            "Sign-in Error",
            "An error occurred verifying your identity with GAME Account.  Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_LOGIN_FAILED(716,
            "Sign-in Error",
            "An error occurred whilst signing in.  Please try again later",
            true),
    ERR_SERVICE_REGISTRATION_GET_TOKEN(717,
            "Sign-in Error",
            "An error occurred whilst completing the sign in process.  Please try again",
            true),
    ERR_SERVICE_REGISTRATION_CONFIG_CONNECTION(718,
            "Sign-in Error",
            "Failed to connect to GAME Account.  Please try again",
            true),
    ERR_SERVICE_EXCHANGE_TOKEN(719,
            "Sign-in Error",
            "Failed to complete the registration process.  Please try again",
            true),
    /**
     * 720 to 722 share the "Prize Draw Error" heading, so their dialogs differ only by message
     * text.
     */
    ERR_SERVICE_ENTER_PRIZE_DRAW_FAILED(720,
            "Prize Draw Error",
            "An error occurred entering you into this prize draw.  Please try again",
            true),
    ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_STATUS_INVALID(721,
            "Prize Draw Error",
            "An error occurred processing your results for this prize draw.  Please try again",
            true),
    ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_FAILED(722,
            "Prize Draw Error",
            "An error occurred checking your results for this prize draw.  Please try again",
            true),
    ERR_SERVICE_TRADE_IN_DELETE(723,
            "Delete Trade In Error",
            "An error occurred deleting the trade in item.  Please try again",
            true),
    ERR_SERVICE_UPDATE_ACCOUNT_DETAILS(724,
            "Account Error",
            "An error occurred updating your account details.  Please try again",
            true),
    ERR_SERVICE_GET_ACCOUNT_DETAILS(725,
            "Account Error",
            "An error occurred retrieving your account details. Please try again",
            true),
    ERR_SERVICE_GET_PREORDERS(726,
            "Pre Orders Error",
            "An error occurred retrieving your pre orders.  Please try again",
            true),
    ERR_SERVICE_GET_TRADE_IN_VALUE(727,
            "Trade in Error",
            "An error occurred retrieving the trade in value.  Please try again",
            true),
    ERR_SERVICE_TRADE_IN_SAVE(728,
            "Trade in Error",
            "An error occurred saving this trade in item.  Please try again",
            true),
    ERR_SERVICE_WELCOME_GET_ACCOUNT_SUMMARY(729,
            "Error",
            "Failed to retrieve your account details.  Please try again",
            true),
    ERR_SERVICE_REGISTER_DEVICE(730,
            "Error",
            "Failed to connect to the GAME server.  Please try again",
            true),
    /**
     * 731 is not reported and carries its own heading, so showing it through displayError gives a
     * dialog titled "No Arena Time" rather than Error.
     */
    ERR_SERVICE_NO_AIRTIME(731,
            "No Arena Time",
            "You do not have any Arena Time to display.",
            false),
    /**
     * 732 is not reported, and its message asks the user to log in again.
     */
    ERR_SERVICE_STATUS_CODE_401(732,
            "Error",
            "Session Expired, please login",
            false),
    ERR_SERVICE_TOP_TRADE_INS(733,
            "Trade In Error",
            "An error occurred retrieving the trade in items.  Please try again ",
            true),
    ERR_SERVICE_REMOVE_TRADE_IN(734,
            "Trade in Error",
            "An error occurred removing this trade in item.  Please try again",
            true),



    /*    Database Errors    */
    ERR_DATABASE_DELETE_TRADE_IN(801,
            "Delete Error",
            "Failed to delete trade in item.  Please try again",
            true),
    /**
     * 801 and 802 are the only database errors; their titles name the operation instead of using
     * the generic Error heading.
     */
    ERR_DATABASE_SAVE_TRADE_IN(802,
            "Save Error",
            "Failed to save trade in item.  Please try again",
            true),


    /*    Generic Errors    */
    ERR_GENERIC_NO_NETWORK(901,
            "No Network",
            "You are currently not connected to the internet, to get full use of the app connect to the internet.",
            false),
    /**
     * 902 is reported, unlike the no-network constant 901 just above, which is one of the three
     * constants displayIfNetworkError accepts.
     */
    ERR_CACHE_SERVICE_RESULT_FAILED(902,
            "Error",
            "Failed to cache service result",
            true),
    /**
     * 903 carries an empty message, so a useful dialog for it needs the caller's errMessage
     * argument or a prior setMessage call.
     */
    ERR_EXCEPTION_GENERATED(903,
            "Error",
            "",
            true),


    /*    Web useService Errors    */
    ERR_WEBSERVICE_ERR_1(1,
            "Error",
            "Hashing token provided is incorrect.",
            true),
    /**
     * From here the web-service constants use small codes equal to the number in their names, e.g.
     * getErrorFromCode(2) returns ERR_WEBSERVICE_ERR_2; none of them collides with the
     * hundreds-based codes above.
     */
    ERR_WEBSERVICE_ERR_2(2,
            "Error",
            "Failed to add access token to internal database.",
            true),
    ERR_WEBSERVICE_ERR_3(3,
            "Error",
            "Failed to add device to internal database.",
            true),
    ERR_WEBSERVICE_ERR_4(4,
            "Error",
            "An unexpected error has occurred.",
            true),
    ERR_WEBSERVICE_ERR_5(5,
            "Error",
            "Failed to retrieve customer.",
            true),
    ERR_WEBSERVICE_ERR_6(6,
            "Error",
            "Customer not found.",
            true),
    ERR_WEBSERVICE_ERR_7(7,
            "Error",
            "Merge failed.",
            true),
    ERR_WEBSERVICE_ERR_8(8,
            "Error",
            "Register of account failed.",
            true),
    ERR_WEBSERVICE_ERR_9(9,
            "Error",
            "Upgrade reward Account failed.",
            true),
    /**
     * The message embeds "\n\n", so the popup shows two paragraphs; it also holds typographic
     * apostrophes, so the source must stay in an encoding that preserves them.
     */
    ERR_WEBSERVICE_ERR_10(10,
            "Error",
            "Uh oh. Looks like we can’t quite match your records. It’s probably a pretty simple fix.\n\nContact us and we'll get you up and running in no time.",
            true),
    ERR_WEBSERVICE_ERR_11(11,
            "Error",
            "Unable to retrieve reward account type.",
            true),
    ERR_WEBSERVICE_ERR_12(12,
            "Error",
            "Failed to lookup customer from reward account.",
            true),
    ERR_WEBSERVICE_ERR_13(13,
            "Error",
            "An unexpected error occurred whilst retrieving the trade in price list.",
            true),
    ERR_WEBSERVICE_ERR_14(14,
            "Error",
            "Unable to retrieve a list of stores.",
            true),
    ERR_WEBSERVICE_ERR_15(15,
            "Error",
            "Failed to update preferred stores for reward customer.",
            true),
    ERR_WEBSERVICE_ERR_16(16,
            "Error",
            "Failed to update Mac Address for a device.",
            true),
    ERR_WEBSERVICE_ERR_17(17,
            "Error",
            "Unable to retrieve the store list last updated date",
            true),
    ERR_WEBSERVICE_ERR_18(18,
            "Error",
            "Unable to retrieve a list of faqs",
            true),
    ERR_WEBSERVICE_ERR_19(19,
            "Error",
            "Failed to upgrade the customer to a wallet account",
            true),
    ERR_WEBSERVICE_ERR_20(20,
            "Error",
            "Unable to retrieve an authenticated device token from Game Wallet",
            true),
    ERR_WEBSERVICE_ERR_21(21,
            "Error",
            "Invalid secret supplied to Wallet",
            true),
    ERR_WEBSERVICE_ERR_22(22,
            "Error",
            "Balance currently unavailable",
            true),
    ERR_WEBSERVICE_ERR_23(23,
            "Error",
            "Unable to retrieve federated providers list from Game Wallet",
            true),
    ERR_WEBSERVICE_ERR_24(24,
            "Error",
            "Failed to create the wallet account",
            true),
    ERR_WEBSERVICE_ERR_25(25,
            "Error",
            "Failed to authenticate the existing wallet user",
            true),
    ERR_WEBSERVICE_ERR_26(26,
            "Error",
            "Failed to authenticate the wallet email payload",
            true),
    ERR_WEBSERVICE_ERR_27(27,
            "Error",
            "Failed to retrieve redemption tokens",
            true),
    ERR_WEBSERVICE_ERR_28(28,
            "Error",
            "This product could not be found",
            true),
    /**
     * Codes jump from 28 to 38, 39, 57, 58 and 59; the numbers in between have no constant, so
     * getErrorFromCode returns null for them, e.g. 30.
     */
    ERR_WEBSERVICE_ERR_38(38,
            "Error",
            "Unable to retrieve a list of trade-in items",
            true),
    ERR_WEBSERVICE_ERR_39(39,
            "Error",
            "Failed to generate a User Authentication Token",
            true),
    ERR_WEBSERVICE_ERR_57(57,
            "Error",
            "Failed to register Push Token",
            true),
    ERR_WEBSERVICE_ERR_58(58,
            "Error",
            "Failed to register for Competition",
            true),
    ERR_WEBSERVICE_ERR_59(59,
            "Error",
            "Failed to get the Competition Result",
            true),
    /**
     * Uses code 78, so getErrorFromCode(78) returns it; other unmatched codes still yield null
     * rather than this constant.
     */
    ERR_WEBSERVICE_ERR_UNKNOWN(78,
            "Error",
            "Unknown Service Error",
            true)
    ;

    /**
     * The only final field and the lookup key for getErrorFromCode, which returns the first match,
     * so a duplicate code would hide the later constant.
     */
    private final int code;
    /**
     * Title and message have setters and can change at run time; report is set only by the
     * constructor.
     */
    private String title;
    private String message;
    private boolean report;//should be automatically reported to back end

    /**
     * Starts null for every constant and lives on the shared instance; ErrorManager.logError takes
     * its throwable as a parameter instead of reading this field.
     */
    private Throwable rootException;


    /**
     * Runs once per constant when the enum class initializes, so these are the starting values
     * until a setter replaces title or message.
     */
    GameError(int code, String title, String message, boolean report) {
        this.code = code;
        this.title = title;
        this.message = message;
        this.report = report;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null when none does, e.g. 707 yields ERR_SERVICE_NO_REDEMPTION_TOKENS and 0 yields null.
     * values() returns a fresh array on each call, so every lookup is a linear scan over all the
     * constants.
     */
    public static GameError getErrorFromCode(int code){
        GameError[] allGameErrors = GameError.values();
        for ( GameError error : allGameErrors ) {
            if ( error.getCode() == code ) {
                return error;
            }
        }
        return null;
    }

    /**
     * Read by ErrorManager.error to decide whether reportError runs after logging.
     */
    public boolean isReport() {
        return report;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Each constant is a single shared instance, so a title set here stays in effect for every
     * later display of this constant in the process, including on unrelated screens.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * As with setTitle, the replacement is shared: displayError falls back to this message for
     * every later caller that passes none of its own.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Stored on the shared constant, so each call overwrites the exception recorded by any earlier
     * one, whichever screen set it.
     */
    public void setRootException(Throwable rootException){
        this.rootException = rootException;
    }

    public Throwable getRootException(){
        return rootException;
    }
}
