/*
 * Persists the app's state on the device in two stores. A single private SharedPreferences file
 * holds user details, tokens, flags and counters under fixed string keys, and private internal
 * files hold raw XML responses from service and CMS calls. Cached responses are written through
 * cacheServiceResult or cacheCmsResult and read back either as raw strings or as parsed DOM
 * Documents, and each file's last-modified time serves as its cache timestamp. Derived views are
 * built from those files: the wallet balance is parsed once and kept in a static field until
 * cleared, the active subscription is worked out afresh on each call from the account summary and
 * the home screen CMS document, and the in-memory screen values are rebuilt whenever a home screen
 * response is cached.
 */
package co.uk.brironor.mobileapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import co.uk.brironor.mobileapp.model.Subscription;
import co.uk.brironor.mobileapp.model.SubscriptionInfo;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GameCacheStore {
    /**
     * These key strings are what is written to the device, so changing one leaves data stored
     * under the old string unreachable; the differing prefixes among them must be kept as they are
     * for the same reason.
     */
    public static final String BUILD_SETTING_NAME_KEY = "co.uk.brironor.mobileapp.util.BUILD_SETTING_NAME_KEY";
    public static final String PUSH_DEVICE_TOKEN = "co.uk.brironor.mobileapp.util.PUSH_DEVICE_TOKEN";
    public static final String PUSH_REGISTERED_IN_SPLASH = "co.uk.mobileapp.util.PUSH_REGISTERED_IN_SPLASH";
    public static final String IMEI_KEY = "co.uk.brironor.mobileapp.util.IMEI_KEY";
    public static final String DEVICE_TOKEN_KEY = "co.uk.brironor.mobileapp.util.DEVICE_TOKEN";
    public static final String ACCESS_TOKEN_KEY = "co.uk.brironor.mobileapp.util.ACCESS_TOKEN";
    public static final String TOKEN_ENDPOINT_KEY = "co.uk.brironor.mobileapp.util.TOKEN_ENDPOINT_KEY";
    public static final String FIRST_NAME_KEY = "co.uk.brironor.mobileapp.util.FIRST_NAME_KEY";
    public static final String SURNAME_KEY = "co.uk.brironor.mobileapp.util.SURNAME_KEY";
    public static final String EMAIL_KEY = "co.uk.brironor.mobileapp.util.EMAIL_KEY";
    public static final String REGISTRATION_STATE_KEY = "co.uk.brironor.mobileapp.util.REGISTRATION_STATE_KEY";
    public static final String MOBILE_NUMBER_KEY = "co.uk.brironor.mobileapp.util.MOBILE_NUMBER_KEY";
    public static final String REWARD_KEY = "co.uk.brironor.mobileapp.util.REWARD_KEY";
    public static final String WELCOME_SHOWN_KEY = "co.uk.brironor.mobileapp.util.WELCOME_SHOWN";
    public static final String SKIP_SPLASH_ON_NEXT_LAUNCH = "co.uk.brironor.mobileapp.util.SKIP_SPLASH_ON_NEXT_LAUNCH";
    public static final String SCAN_IT_RESULT = "co.uk.brironor.mobileapp.util.SCAN_IT_RESULT";
    public static final String USER_PUSH_AGREED = "co.uk.brironor.mobileapp.util.USER_PUSH_AGREED";
    public static final String REDEMPTION_TOKENS = "co.uk.brironor.mobileapp.util.REDEMPTION_TOKENS";
    public static final String SHARE_PAGE_URL = "co.uk.brironor.mobileapp.util.SHARE_PAGE_URL";
    public static final String TERMS_VERSION = "co.uk.brironor.mobileapp.util.TERMS_VERSION";
    public static final String TERMS_URL = "co.uk.brironor.mobileapp.util.TERMS_URL";
    /**
     * Prefix of every cached response file name: the file is this prefix plus the service method's
     * full name or the CMS name, so a CMS name of Foo is stored in the file
     * SERVICE_CACHED_RESPONSE_Foo.
     */
    public static final String SERVICE_CACHED_RESPONSE = "SERVICE_CACHED_RESPONSE_";
    public static final String DOWNLOAD_THREATRE_ASSETS_BACKGROUND = "co.uk.brironor.mobileapp.util.THEATRE_ALARM_SET";
    public static final String CURRENT_STORE_NUMBER = "co.uk.brironor.mobileapp.util.CURRENT_STORE_NUMBER";
    /**
     * One timestamp shared by storeCurrentStoreNumber and storeCurrentStoreCaptureType, so it
     * records whichever of the two was stored last; it is held as a decimal string of
     * milliseconds, not as a long.
     */
    public static final String CURRENT_STORE_NUMER_TIME = "co.uk.brironor.mobileapp.util.CURRENT_STORE_NUMBER_TIME";
    public static final String CURRENT_STORE_CAPTURE_TYPE = "co.uk.brironor.mobileapp.util.CURRENT_STORE_CAPTURE_TYPE";

    public static final String PRIZE_DRAWS = "co.uk.brironor.mobileapp.util.PRIZE_DRAWS";
    public static final String PRIZE_WIN_COUNT = "co.uk.brironor.mobileapp.util.PRIZE_WIN_COUNT";
    public static final String APP_OPEN_COUNT = "co.uk.brironor.mobileapp.util.APP_OPEN_COUNT";
    public static final String PRIZE_CHECK_COUNT = "co.uk.brironor.mobileapp.util.PRIZE_CHECK_COUNT";
    public static final String BUY_COUNT = "co.uk.brironor.mobileapp.util.BUY_COUNT";
    public static final String PROMO_REDEEM_COUNT = "co.uk.brironor.mobileapp.util.PROMO_REDEEM";
    public static final String USER_RATED = "co.uk.brironor.mobileapp.util.USER_RATED";
    public static final String USER_DOB = "co.uk.brironor.mobileapp.util.USER_DOB";
    public static final String ID_TOKEN = "co.uk.mobileapp.util.ID_TOKEN";
    public static final String FRESHDESK_RESTORE_ID = "co.uk.brironor.mobileapp.util.FRESHDESK_RESTORE_ID_KEY";

    public static final String PUSH_UUID = "co.uk.brironor.mobileapp.util.PUSH_UUID";
    public static final String COREMETRICS_CJUID = "co.uk.brironor.mobileapp.util.COREMETRICS_CJUID";
    public static final String COREMETRICS_SAVED_TAGS = "co.uk.brironor.mobileapp.util.COREMETRICS_SAVED_TAGS";
    public static final String USER_DECLINED_RATING = "co.uk.brironor.mobileapp.util.USER_DECLINED_RATING";
    public static final String USER_PUSH_POPUP_SHOWN = "co.uk.brironor.mobileapp.util.USER_PUSH_POPUP_SHOWN";
    public static final String BUILD_NUMBER = "co.uk.brironor.mobileapp.util.BUILD_NUMBER";
    public static final String SHOWN_SCAN_IT_OVERLAY = "co.uk.brironor.mobileapp.util.SCAN_IT_OVERLAY";
    public static final String LAST_TRADE_IN_REFRESH = "co.uk.mobileapp.util.LAST_TRADE_IN_REFRESH";
    /**
     * Because the string equals LAST_TRADE_IN_REFRESH, setNotificationsDisabledLastReminder and
     * setLastTradeInRefresh write one entry, each getter returns whichever time was written last,
     * and clearLastTradeInRefresh also removes the reminder time.
     */
    public static final String NOTIFICATIONS_DISABLED_REMINDER = "co.uk.mobileapp.util.LAST_TRADE_IN_REFRESH"; //Utilises the same key as above
    public static final String FRESHDESK_UNREAD_COUNT = "co.uk.mobileapp.util.FRESHDESK_UNREAD_COUNT";
    public static final String LAST_CMS_POPUP_TIME = "co.uk.mobileapp.util.LAST_CMS_POPUP_TIME";
    public static final String RE_REGISTER_USER_ID = "co.uk.mobileapp.util.RE_REGISTER_USER_ID";

    public static final String LOGOUT_REQUEST_TIME = "co.uk.mobileapp.util.LOGOUT_REQUEST_TIME";
    public static final String ID_TOKEN_TIME = "co.uk.mobileapp.util.ID_TOKEN_TIME";


    /**
     * The one preferences file behind every shared-preference helper below; resetPreferences
     * empties all of it.
     */
    public static final String PREF_NAME = "SOLO_PREF";

	/**
	 * In this class only refreshAppScreenValues reassigns it, after a home screen response is
	 * cached; until then in a process it holds a default-constructed instance.
	 */
	public static AppScreenValues appScreenValues = new AppScreenValues(); //Not cached in a file - values are updated on CMS refresh in memory rather than having to read the file each app run

    /**
     * Process-wide memo of the parsed account summary, filled lazily by getCachedWalletBalance;
     * caching a newer summary does not touch it, so callers must call clearCachedWalletBalance
     * afterwards for the new data to be seen.
     */
    private static WalletBalance cachedBalance;

    /**
     *
     * GET_ACCOUNT_SUMMARY is special cased, call this to clear out the current cached wallet
     *
     */
    public static void clearCachedWalletBalance() {
        cachedBalance = null;
    }

    /**
     * 
     * @param context
     * @return Returns the cached wallet balance or null if it's not cached
     */
    public static WalletBalance getCachedWalletBalance(Context context) {
        // Only the first successful call parses the file; later calls return the same object even
        // if the file has since been rewritten or deleted.
        if (cachedBalance == null) {
            final Document cachedDoc = getCachedServiceResult(context, ServiceMethod.GET_ACCOUNT_SUMMARY);
            final long time = getCachedServiceResultTime(context, ServiceMethod.GET_ACCOUNT_SUMMARY);
            // Both values are needed because the balance is built with the time it was cached; a
            // missing file gives a null document and a time of -1, and then nothing is memoised.
            if (cachedDoc != null && time != -1) {
                cachedBalance = new WalletBalance(cachedDoc.getDocumentElement(), time);
            } else {
                return null; //No cached wallet data
            }
        }
        return cachedBalance;
    }

    public static boolean cacheServiceResult(Context context, ServiceMethod method, String result) {
        // Returns false after reporting through ErrorManager when the write fails, including when
        // result is null.
        return cacheResult(context, method.getFullName(), result);
    }

    public static Document getCachedServiceResult(Context context, ServiceMethod method) {
        // Returns null when the file is missing or empty, when it fails to parse, or when the
        // context is null.
        return getCachedResult(context, method.getFullName());
    }

    /**
     *
     * Returns raw cached service response, or empty string if file does not exist
     *
     * @param context
     * @param method
     * @return
     * @throws Exception
     */
    public static String getCachedServiceRawResult(Context context, ServiceMethod method) throws Exception {
        // Unlike getCachedServiceResult, this makes no null checks and lets read errors propagate
        // to the caller.
        return readFile(context, SERVICE_CACHED_RESPONSE + method.getFullName());
    }

    public static long getCachedServiceResultTime(Context context, ServiceMethod method) {
        // Milliseconds since the epoch of the file's last write, or -1 if this method's response
        // has never been cached.
        return getCachedResultTime(context, method.getFullName());
    }

    public static boolean cacheCmsResult(Context context, String cmsName, String result) {
        boolean success = cacheResult(context, cmsName, result);
        // Only a successful write whose name matches CMSMethod.GET_HOME_SCREEN's string, ignoring
        // case, rebuilds appScreenValues; the rebuild reads back and parses the file just written.
        if (success && cmsName.equalsIgnoreCase(CMSMethod.GET_HOME_SCREEN.toString())) {
            refreshAppScreenValues(context);
        }
        return success;
    }

    public static Document getCachedCmsResult(Context context, String cmsName) {
        return getCachedResult(context, cmsName);
    }


    /**
     *
     * Returns raw cached cms response, or empty string if file does not exist
     *
     * @param context
     * @param cmsName
     * @return
     * @throws Exception
     */
    public static String getCachedCmsRawResult(Context context, String cmsName) throws Exception {
        return readFile(context, SERVICE_CACHED_RESPONSE + cmsName);
    }

    public static long getCachedCmsResultTime(Context context, String cmsName) {
        return getCachedResultTime(context, cmsName);
    }

    private static boolean cacheResult(Context context, String name, String result) {
        boolean success = true;
        try {
            // Any exception from saveFile, such as one caused by a null result or a failed write,
            // is caught here, reported with the cache name and turned into a false return instead
            // of propagating.
            saveFile(context, SERVICE_CACHED_RESPONSE + name, result);
        } catch(Exception ex) {
            success = false;
            ErrorManager.error(context, GameError.ERR_CACHE_SERVICE_RESULT_FAILED, "Method = " + name);
        }
        return success;
    }

    public static Document getCachedResult(Context context, String name) {
        // A null context or an empty name gives null instead of an exception, and
        // loadDocumentFromFile turns every read or parse failure into null as well.
        if (context == null || Util.isNullOrEmpty(name)) {
            return null;
        }
        return loadDocumentFromFile(context, SERVICE_CACHED_RESPONSE + name);
    }

    private static long getCachedResultTime(Context context, String name) {
        if (context == null || Util.isNullOrEmpty(name)) {
            return -1;
        }
        // getFileStreamPath resolves the same app-private directory that openFileOutput writes to,
        // so this checks the file that saveFile produced.
        File f = context.getFileStreamPath(SERVICE_CACHED_RESPONSE + name);
        if (!f.exists()) {
            return -1;
        }
        // The file time stands in as the cache timestamp and is updated each time the response is
        // saved again.
        return f.lastModified();
    }

    public static void saveFile(Context context, String filename, String toSave) throws Exception {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name rather than appending to it.
            fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, as does the reader in readFile, so the
            // text round-trips between the two.
            fos.write(toSave.getBytes());
        } finally {
            // Failures on close are ignored, but an exception from opening or writing still
            // propagates once this block has run.
            if (fos != null) {
                try {
                    fos.close();
                } catch(Exception ex) {
                    // do nothing
                }
            }
        }
    }

    public static String readFile(Context context, String fileName) throws Exception {
        File f = context.getFileStreamPath(fileName);
        if (!f.exists()) {
            // A missing file gives an empty string rather than an exception, which callers treat
            // as nothing cached.
            return "";
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)));
            StringBuilder builder = new StringBuilder();
            String line = null;
            // readLine strips line terminators and lines are appended without them, so a file
            // holding the two lines <a> and </a> reads back as <a></a>; this suits the XML stored
            // here but the result is not an exact copy of the file.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch(Exception ex) {
                    //do nothing
                }
            }
        }
    }

    /**
     *
     * Returns a document object version of the contents of the given file
     *
     * @param context	The context to use
     * @param fileName	The name of the file to load
     * @return			Document, or null if errors occur
     */
    public static Document loadDocumentFromFile(Context context, String fileName) {
        try {
            String content = readFile(context, fileName);
            // An empty or missing file returns null without trying to parse it.
            if (content == null || content.length() == 0) {
                return null;
            }
            return Util.getDocument(content);
        } catch (Exception e) {
            Log.e("Util", "ERROR loading accolades : " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Serialises the DOM with indentation and saves it through saveFile, so loadDocumentFromFile
     * can read it back; transformer and write errors propagate to the caller.
     */
    public static void writeDocumentToFile(Context context, Document document, String fileName) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer tf = factory.newTransformer();
        tf.setOutputProperty(OutputKeys.INDENT, "yes");
        StringWriter writer = new StringWriter();

        DOMSource domsrc = new DOMSource(document);
        StreamResult result = new StreamResult(writer);

        tf.transform(domsrc, result);
        saveFile(context, fileName, writer.toString());
    }

    /**
     * 
     * @return True if registration is complete, if the user has not registered or is currently registering then false
     */
    public static boolean isRegistrationComplete(Context c) {
    	// Anonymous users also hold a reward number, so this check must run before the reward test
    	// below.
    	if (isUserAnon(c)) {
    		return false;
    	}
    	// For example, reward B123 gives true; A123 with both tokens stored is anonymous and gives
    	// false; A123 with no access token stored is not anonymous and so gives true.
    	String reward = getRewardNumber(c);
    	return (reward != null && reward.length() > 0);
    }

    /**
     *
     * @return True if the user has earnt a reward number and is not registered.
     */
    public static boolean isUserAnon(Context c) {
        String reward = getRewardNumber(c);
        String deviceToken = getDeviceToken(c);
        String accessToken = getAccessToken(c);

        // All three values must be stored and the reward must start with A in either case; if any
        // token is missing the user does not count as anonymous.
        if (reward != null && deviceToken != null && accessToken != null && reward.length() > 0 && reward.toUpperCase().charAt(0) == 'A') {
            return true;
        }

        return false;
    }

    public static String getIMEI(Context context) {
        String imei = getSharedPref(context, IMEI_KEY);
        // The value is made once and then reused until wipeUserData removes IMEI_KEY, after which
        // the next call makes and stores a new one.
        if (imei == null) {
            // Create a random value, no need crypto here
            imei = Util.getHash(Build.MANUFACTURER + Build.MODEL + Build.VERSION.RELEASE + new Date().toString() + new Random().nextInt(Integer.MAX_VALUE));
            storeSharedPref(context, IMEI_KEY, imei);
        }
        return imei;
    }

    public static String getDeviceToken(Context context) {
        return getSharedPref(context, DEVICE_TOKEN_KEY);
    }

    public static void storeDeviceToken(Context context, String deviceToken) {
        storeSharedPref(context, DEVICE_TOKEN_KEY, deviceToken);
    }

    public static String getAccessToken(Context context) {
        return getSharedPref(context, ACCESS_TOKEN_KEY);
    }

    public static void storeAccessToken(Context context, String accessToken) {
        storeSharedPref(context, ACCESS_TOKEN_KEY, accessToken);
    }

    public static String getFirstName(Context context) {
        return getSharedPref(context, FIRST_NAME_KEY);
    }

    public static void storeFirstName(Context context, String firstName) {
        storeSharedPref(context, FIRST_NAME_KEY, firstName);
    }

    public static String getSurname(Context context) {
        return getSharedPref(context, SURNAME_KEY);
    }

    public static void storeSurname(Context context, String surname) {
        storeSharedPref(context, SURNAME_KEY, surname);
    }

    public static String getFullName(Context context) {
        // Returns null without a first name, the first name alone without a surname, and otherwise
        // both joined by one space: Ann and Lee give Ann Lee.
        String firstName = getFirstName(context);
        if(Util.isNullOrEmpty(firstName)) {
            return null;
        }
        String surname = getSurname(context);
        if(Util.isNullOrEmpty(surname)) {
            return firstName;
        }
        return firstName + " " + surname;
    }

    public static String getEmail(Context context) {
        return getSharedPref(context, EMAIL_KEY);
    }

    public static void storeEmail(Context context, String email) {
        storeSharedPref(context, EMAIL_KEY, email);
    }

    public static String getMobileNumber(Context context) {
        return getSharedPref(context, MOBILE_NUMBER_KEY);
    }

    public static void storeMobileNumber(Context context, String mobileNumber) {
        storeSharedPref(context, MOBILE_NUMBER_KEY, mobileNumber);
    }

    public static String getRewardNumber(Context context) {
        return getSharedPref(context, REWARD_KEY);
    }

    public static void storeRewardNumber(Context context, String rewardNumber) {
        storeSharedPref(context, REWARD_KEY, rewardNumber);
    }

    public static String getBuildSettingName(Context context) {
        return getSharedPref(context, BUILD_SETTING_NAME_KEY);
    }

    public static void setBuildSettingName(Context context, String buildSettingName) {
        storeSharedPref(context, BUILD_SETTING_NAME_KEY, buildSettingName);
    }

    public static void storeRedemptionTokens(Context context, String tokens) {
        // Stores the joined string as given; the list overload joins with Util.listToString so
        // that getRedemptionTokens can split it back with Util.stringToList.
        storeSharedPref(context, REDEMPTION_TOKENS, tokens);
    }

    public static void storeRedemptionTokens(Context context, List<String> tokens) {
        storeRedemptionTokens(context, Util.listToString(tokens));
    }

    public static List<String> getRedemptionTokens(Context context) {
        String tokens = getSharedPref(context, REDEMPTION_TOKENS);
        // A missing or empty value gives a new empty ArrayList rather than null, so callers can
        // iterate or add without a check.
        if (tokens == null || tokens.length() <= 0) {
            return new ArrayList<String>();
        }
        return Util.stringToList(tokens);
    }

    public static void storeSharePageUrl(Context c, String url) {
        storeSharedPref(c, SHARE_PAGE_URL, url);
    }

    public static String getSharePageUrl(Context c) {
        return getSharedPref(c, SHARE_PAGE_URL);
    }

    public static void storeTermsVersion(Context c, float version) {
        storeSharedPref(c, TERMS_VERSION, version);
    }

    public static float getTermsVersion(Context c) {
        // Returns -1 when no terms version has ever been stored.
        return getSharedPrefFloat(c, TERMS_VERSION);
    }

    public static void storeTermsUrl(Context c, String url) {
        storeSharedPref(c, TERMS_URL, url);
    }

    public static String getTermsUrl(Context c) {
        return getSharedPref(c, TERMS_URL);
    }

    public static boolean isDownloadTheatreAssetsBackground(Context c) {
        return getSharedPrefBoolean(c, DOWNLOAD_THREATRE_ASSETS_BACKGROUND);
    }

    public static void setDownloadThreatreAssetsBackground(Context c, boolean value) {
        storeSharedPref(c, DOWNLOAD_THREATRE_ASSETS_BACKGROUND, value);
    }

    /**
     * Stores the store number together with the time it was stored.
     *
     * @param context
     * @param storeNumber
     */
    public static void storeCurrentStoreNumber(Context context, String storeNumber) {
        storeSharedPref(context, CURRENT_STORE_NUMBER, storeNumber);
        // The time is written as a string of the current milliseconds, which
        // getCurrentStoreNumberTime parses back.
        storeSharedPref(context, CURRENT_STORE_NUMER_TIME, (System.currentTimeMillis() + ""));
    }

    public static String getCurrentStoreNumber(Context context) {
        return getSharedPref(context, CURRENT_STORE_NUMBER);
    }

    /**
     * Stores the current store capture type together with the time it was stored.
     *
     * @param context
     * @param captureType
     */
    public static void storeCurrentStoreCaptureType(Context context, String captureType) {
        storeSharedPref(context, CURRENT_STORE_CAPTURE_TYPE, captureType);
        // Writes the same timestamp key as storeCurrentStoreNumber, so storing a capture type also
        // moves the time returned for the store number.
        storeSharedPref(context, CURRENT_STORE_NUMER_TIME, (System.currentTimeMillis() + ""));
    }

    public static String getCurrentStoreCaptureType(Context context) {
        return getSharedPref(context, CURRENT_STORE_CAPTURE_TYPE);
    }

    public static long getCurrentStoreNumberTime(Context context) {
        // A missing value or one that does not parse as a long gives -1.
        String time = getSharedPref(context, CURRENT_STORE_NUMER_TIME);
        long timeL = -1;
        if (time != null) {
            try {
                timeL = Long.parseLong(time);
            } catch(NumberFormatException ex) {
                timeL = -1;
            }
        }
        return timeL;
    }

    public static boolean getWelcomeShown(final Context context) {
        return getSharedPrefBoolean(context, WELCOME_SHOWN_KEY);
    }

    public static void setWelcomeShown(final Context context, final boolean shown) {
        storeSharedPref(context, WELCOME_SHOWN_KEY, shown);
    }

    public static boolean getSkipSplashOnNextLaunch(Context context) {
        return getSharedPrefBoolean(context, SKIP_SPLASH_ON_NEXT_LAUNCH);
    }

    public static void setSkipSplashOnNextLaunch(Context context, boolean skipSplashOnNextLaunch) {
        storeSharedPref(context, SKIP_SPLASH_ON_NEXT_LAUNCH, skipSplashOnNextLaunch);
    }

    public static void setScanItResult(Context context, int result) {
        // Stored as an int; getScanItResult returns -1 once this has been cleared or if it was
        // never set.
        storeSharedPref(context, SCAN_IT_RESULT, result);
    }

    public static void setUserAgreedPush(Context context, boolean value) {
        storeSharedPref(context, USER_PUSH_AGREED, value);
    }

    public static void setUserPushPopupShown(Context context, boolean value) {
        storeSharedPref(context, USER_PUSH_POPUP_SHOWN, value);
    }

    public static void clearScanItResult(Context context) {
        clearSharedPref(context, SCAN_IT_RESULT);
    }

    public static int getScanItResult(Context context) {
        return getSharedPrefInt(context, SCAN_IT_RESULT);
    }

    public static void setPushDeviceToken(Context context, String token) {
        storeSharedPref(context, PUSH_DEVICE_TOKEN, token);
    }

    public static String getPushDeviceToken(Context context) {
        return getSharedPref(context, PUSH_DEVICE_TOKEN);
    }

    public static void setPushUUID(Context context, String token) {
        storeSharedPref(context, PUSH_UUID, token);
    }

    public static void setLastCmsPopupTime(Context context, long token) {
        storeSharedPref(context, LAST_CMS_POPUP_TIME, token);
    }

    public static String getPushUUID(Context context) {
        return getSharedPref(context, PUSH_UUID);
    }

    /**
     * User DOB may not be present if not registered or only partially registered.
     * @param context
     * @return
     */
    public static Date getUserDOB(Context context) {
        long time = getSharedPrefLong(context, USER_DOB);
        // -1 means none is stored. A date of birth before 1 January 1970 is stored as a negative
        // time and read back as it is.
        if (time != -1) {
            return new Date(time);
        }
        return null;
    }

    /**
     * Used to cache user DOB.
     * @param context
     * @param dob
     */
    public static void storeUserDOB(Context context, Date dob) {
        // dob must not be null; its milliseconds are stored as a long and read back by getUserDOB.
        storeSharedPref(context, USER_DOB, dob.getTime());
    }

    /**
     * To be used to indicate a user entered in a prize draw
     *
     * @param context
     * @param id
     */
    public static void enteredForPrizeDraw(Context context, String id) {
        // Reads the whole stored list, appends the id and writes the full joined string back each
        // time.
        List<String> currentDraws = getEnteredPrizeDraws(context);
        currentDraws.add(id);
        storeSharedPref(context, PRIZE_DRAWS, Util.listToString(currentDraws));
    }

    /**
     * Have we already entered the given prize draw
     * @param context
     * @param id
     * @return
     */
    public static boolean isEnteredForPrizeDraw(Context context, String id) {
        List<String> currentDraws = getEnteredPrizeDraws(context);
        // contains uses equals, so ids must match exactly, including case.
        return currentDraws.contains(id);
    }

    /**
     * A list of the ids for which we have entered
     *
     * @param context
     * @return
     */
    public static List<String> getEnteredPrizeDraws(Context context) {
        return Util.stringToList(getSharedPref(context, PRIZE_DRAWS));
    }

    /**
     * Clears all entered prize draws, use with caution only where necessary
     *
     * @param context
     */
    public static void clearPrizeDraws(Context context) {
        clearSharedPref(context, PRIZE_DRAWS);
    }

    public static void incrementPrizeWinCount(Context context) {
        // A missing counter reads as 0, so the first increment stores 1; the same pattern holds
        // for every increment method below.
        storeSharedPref(context, PRIZE_WIN_COUNT, (getPrizeWinCount(context) + 1));
    }

    public static void incrementAppOpenCount(Context context) {
        storeSharedPref(context, APP_OPEN_COUNT, (getAppOpenCount(context) + 1));
    }

    public static int getPrizeWinCount(Context context) {
        return getSharedPrefInt(context, PRIZE_WIN_COUNT, 0);
    }

    public static int getAppOpenCount(Context context) {
        return getSharedPrefInt(context, APP_OPEN_COUNT, 0);
    }

    public static void clearPrizeWinCount(Context context) {
        clearSharedPref(context, PRIZE_WIN_COUNT);
    }

    public static void incrementPrizeCheckCount(Context context) {
        storeSharedPref(context, PRIZE_CHECK_COUNT, (getPrizeCheckCount(context) + 1));
    }

    public static int getPrizeCheckCount(Context context) {
        return getSharedPrefInt(context, PRIZE_CHECK_COUNT, 0);
    }

    public static long getLastCmsPopupTime(Context context) {
        // Returns -1 when no popup time has been stored.
        return getSharedPrefLong(context, LAST_CMS_POPUP_TIME);
    }

    public static void clearPrizeCheckCount(Context context) {
        clearSharedPref(context, PRIZE_CHECK_COUNT);
    }

    public static void incrementBuyCount(Context context) {
        storeSharedPref(context, BUY_COUNT, (getBuyCount(context) + 1));
    }

    public static int getBuyCount(Context context) {
        return getSharedPrefInt(context, BUY_COUNT, 0);
    }

    public static void clearBuyCount(Context context) {
        clearSharedPref(context, BUY_COUNT);
    }

    public static void incrementPromoRedeemCount(Context context) {
        storeSharedPref(context, PROMO_REDEEM_COUNT, (getPromoRedeemCount(context) + 1));
    }

    public static int getPromoRedeemCount(Context context) {
        return getSharedPrefInt(context, PROMO_REDEEM_COUNT, 0);
    }

    public static void clearPromoRedeemCount(Context context) {
        clearSharedPref(context, PROMO_REDEEM_COUNT);
    }

    public static void storeUserRated(Context context) {
        storeSharedPref(context, USER_RATED, true);
    }

    public static void storeUserDeclinedRating(Context context) {
        storeSharedPref(context, USER_DECLINED_RATING, true);
    }

    public static void storeIdToken(Context context, String token) {
        // A null or empty token is ignored, which leaves any previous token and its time in place.
        if (!Util.isNullOrEmpty(token)) {
            storeSharedPref(context, ID_TOKEN, token);
            // The time is the moment of storing in milliseconds; getIdTokenTime returns -1 if none
            // has been stored.
            storeSharedPref(context, ID_TOKEN_TIME, System.currentTimeMillis());
        }
    }

    public static void storeLogoutRequestTime(Context context, long time) {
        storeSharedPref(context, LOGOUT_REQUEST_TIME, time);
    }

    /**
     * Return the ID Token
     *
     * @param context
     * @return
     */
    public static String getIdToken(Context context) {
        return getSharedPref(context, ID_TOKEN);
    }

    public static long getIdTokenTime(Context context) {
        return getSharedPrefLong(context, ID_TOKEN_TIME);
    }

    public static long getLogoutRequestTime(Context context) {
        // Returns -1 when no logout request time has been stored.
        return getSharedPrefLong(context, LOGOUT_REQUEST_TIME);
    }

    /**
     * The app rating has been shown before, do not show it again
     * @param context
     * @return
     */
    public static boolean hasUserRated(Context context) {
        return getSharedPrefBoolean(context, USER_RATED);
    }

    public static boolean hasUserAgreedPush(Context context) {
        return getSharedPrefBoolean(context, USER_PUSH_AGREED);
    }

    public static boolean hasShownUserPushPopup(Context context) {
        return getSharedPrefBoolean(context, USER_PUSH_POPUP_SHOWN);
    }

    public static boolean hasUserDeclinedRating(Context context) {
        return getSharedPrefBoolean(context, USER_DECLINED_RATING);
    }

    public static void clearUserDeclinedRating(Context context) {
        clearSharedPref(context, USER_DECLINED_RATING);
    }

    /**
     * Stores the given build number
     * @param context
     * @param buildNumber
     */
    public static void setStoredBuildNumber(Context context, int buildNumber) {
        storeSharedPref(context, BUILD_NUMBER, buildNumber);
    }

    public static int getStoredBuildNumber(Context context) {
        // Returns -1 when no build number has been stored.
        return getSharedPrefInt(context, BUILD_NUMBER);
    }

    public static boolean hasShownScanItOverlay(Context context) {
        return getSharedPrefBoolean(context, SHOWN_SCAN_IT_OVERLAY);
    }

    public static void setShownScanItOverlay(Context context) {
        storeSharedPref(context, SHOWN_SCAN_IT_OVERLAY, true);
    }

    public static boolean hasSubscription(Context context) {
        // True only for a subscription that getSubscription finds started, unexpired and present
        // in the cached account summary.
        Subscription s = getSubscription(context);
        return s != null;
    }

    public static void setReRegisterUserId(Context context, boolean reRegisterSet) {
        storeSharedPref(context, RE_REGISTER_USER_ID, reRegisterSet);
    }

    public static boolean isReRegisterUserId(final Context context) {
        return getSharedPrefBoolean(context, RE_REGISTER_USER_ID);
    }

    /**
     * Call when a trade in refresh has been done and passed validation
     * @param context
     */
    public static void setLastTradeInRefresh(Context context) {
        storeSharedPref(context, LAST_TRADE_IN_REFRESH, System.currentTimeMillis());
    }

    /**
     * Returns the time of the last sucessful trade in refresh, -1 if never done
     * @param context
     * @return
     */
    public static long getLastTradeInRefresh(Context context) {
        // Because the key is shared with NOTIFICATIONS_DISABLED_REMINDER, this can return a
        // reminder time written by setNotificationsDisabledLastReminder.
        return getSharedPrefLong(context, LAST_TRADE_IN_REFRESH);
    }

    /**
     * Call to clear any set trade in refresh time
     * @param context
     */
    public static void clearLastTradeInRefresh(Context context) {
        clearSharedPref(context, LAST_TRADE_IN_REFRESH);
    }

    public static void setNotificationsDisabledLastReminder(Context context) {
        storeSharedPref(context, NOTIFICATIONS_DISABLED_REMINDER, System.currentTimeMillis());
    }

    public static long getNotificationsDisabledLastReminder(Context context) {
        return getSharedPrefLong(context, NOTIFICATIONS_DISABLED_REMINDER);
    }

    public static int getFreshdeskUnreadCount(Context context) {
        return getSharedPrefInt(context, FRESHDESK_UNREAD_COUNT, 0);
    }

    public static void setFreshdeskUnreadCount(Context context, int count) {
        storeSharedPref(context, FRESHDESK_UNREAD_COUNT, count);
    }

    public static void storeFreshdeskRestoreId(Context context, String restoreId) {
        storeSharedPref(context, FRESHDESK_RESTORE_ID, restoreId);
    }

    public static String getFreshdeskRestoreId(Context context) {
        return getSharedPref(context, FRESHDESK_RESTORE_ID);
    }

    /**
     * Return the user subscription, or null if there is none or it is not currently active
     *
     * @param context
     * @return
     */
    public static Subscription getSubscription(Context context) {
        long time = getCachedServiceResultTime(context, ServiceMethod.GET_ACCOUNT_SUMMARY);
        // Without a cached account summary there can be no subscription.
        if (time == -1) {
            return null;
        }
        // A cache time later than the current clock is treated as unusable and gives null.
        if (time > System.currentTimeMillis()) {
            return null; //Impossible
        }
        Document doc = getCachedServiceResult(context, ServiceMethod.GET_ACCOUNT_SUMMARY);
        if (doc != null) {
            // Only the first Subscription element is used, and an element without children counts
            // as no subscription.
            Element subscriptionElem = Util.getFirstElement(doc.getDocumentElement(), "Subscription");
            if (subscriptionElem != null && subscriptionElem.hasChildNodes()) {
                Subscription subscription = new Subscription(subscriptionElem);
                if (subscription.getStartTime() <= 0) {
                    return null; //No subscription
                }
                if ((System.currentTimeMillis() - subscription.getStartTime()) < 0) {
                    return null; //Not started yet
                }
                // Example: a summary cached at noon on day 1 with no end time gets an end of noon
                // on day 31 in local time; checked later than that, the expiry test below returns
                // null.
                if (subscription.getEndTime() <= 0) {
                    //No end date, set to 30 days after the cached summary
                    long t = getCachedServiceResultTime(context, ServiceMethod.GET_ACCOUNT_SUMMARY);
                    // The file time is fetched again here, and now is used if it is not positive.
                    if (t <= 0) {
                        t = System.currentTimeMillis();
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(t);
                    cal.add(Calendar.DATE, 30);
                    subscription.setEndTime(cal.getTimeInMillis());
                }
                if ((subscription.getEndTime() - System.currentTimeMillis()) < 0) {
                    return null; //Already expired
                }
                // The CMS details are optional: the subscription is still returned when the cached
                // home screen has no matching scheme and tier.
                SubscriptionInfo si = getSubscriptionInfo(context, subscription.getSchemeName(), subscription.getTierName());
                if (si != null) {
                    subscription.setSubscriptionInfo(si);
                }
                return subscription;
            }
        }
        return null;
    }

    /**
     * Gets a subscription info element based on the given parameters
     *
     * @param context
     * @param schemeName
     * @param tierName
     * @return
     */
    public static SubscriptionInfo getSubscriptionInfo(Context context, String schemeName, String tierName) {
        // Needs the cached home screen response; without it, or without a Subscriptions element,
        // the result is null.
        Document doc = getCachedCmsResult(context, CMSMethod.GET_HOME_SCREEN.toString());
        if (doc == null) {
            return null;
        }
        Element subscriptionElem = Util.getFirstElement(doc.getDocumentElement(), "Subscriptions");
        if (subscriptionElem == null) {
            return null;
        }
        NodeList schemeList = subscriptionElem.getChildNodes();
        // Each direct child of the first Subscriptions element is a scheme whose SchemeName is
        // compared with schemeName, ignoring case.
        for (int i = 0; i < schemeList.getLength(); i++) {
            Element scheme = (Element)schemeList.item(i);
            String name = Util.getElementValue(scheme, "SchemeName");
            if (name != null && name.equalsIgnoreCase(schemeName)) {
                //Find tier
                NodeList tiers = scheme.getElementsByTagName("SubscriptionTierModel");
                for (int j = 0; j < tiers.getLength(); j++) {
                    Element tier = (Element)tiers.item(j);
                    String tName = Util.getElementValue(tier, "TierName");
                    if (tName.equalsIgnoreCase(tierName)) {
                        // The requested scheme name is passed on, not the stored one, so its case
                        // is the caller's.
                        return new SubscriptionInfo(tier, schemeName);
                    }
                }
            }
        }
        return null;
    }

    private static void refreshAppScreenValues(Context context) {
        // Any missing piece returns early and leaves the previous appScreenValues in place.
        Document doc = getCachedCmsResult(context, CMSMethod.GET_HOME_SCREEN.toString());
        if (doc == null) {
            return;
        }
        Element parent = doc.getDocumentElement();
        if (parent == null) {
            return;
        }
        Element asvElem = Util.getFirstElement(parent, "AppScreenValues");
        if (asvElem == null) {
            return;
        }
        appScreenValues = new AppScreenValues(asvElem);
    }

    public static void storeSharedPref(Context context, String key, String value) {
        // Unlike the getters, the store and clear methods have no null-context check, so a null
        // context throws here.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk when the call returns and the
        // calling thread waits for it; its boolean result is discarded.
        editor.commit(); // commit changes
    }

    public static void storeSharedPref(Context context, String key, boolean value) {
        // Same pattern as the String overload; the overload is chosen by the static type of value,
        // which decides the type the key must later be read as.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit(); // commit changes
    }

    public static void storeSharedPref(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit(); // commit changes
    }

    /**
     * Counter increments such as getPrizeWinCount(context) + 1 are int expressions and land here,
     * so those keys must be read with getSharedPrefInt; SharedPreferences throws
     * ClassCastException when a key is read as another type.
     */
    public static void storeSharedPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit(); // commit changes
    }

    public static void storeSharedPref(Context context, String key, float value) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putFloat(key, value);
        editor.commit(); // commit changes
    }

    public static void storeSharedPrefIfNotNull(Context context, String key, String value) {
        // Null and empty values are skipped, leaving any earlier value stored under the key.
        if (value != null && value.length() > 0) {
            storeSharedPref(context, key, value);
        }
    }

    public static String getSharedPref(Context context, String key) {
        // Null is returned only for an absent key or a null context, so a stored empty string
        // comes back as empty and callers can tell unset from blank.
        String result = null;
        if(context != null){
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            if (pref.contains(key)) {
                result = pref.getString(key, "");
            }
        }

        return result;
    }

    public static boolean getSharedPrefBoolean(Context context, String key) {
        if(context == null)
            return false;

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // False is also what a null context gives, so an unset flag and a missing context look the
        // same.
        return pref.getBoolean(key, false); //Will default to false if not present
    }

    public static long getSharedPrefLong(Context context, String key) {
        if(context == null)
            return -1;

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // -1 marks both an absent key and a null context; the time getters above rely on this.
        return pref.getLong(key, -1);
    }

    public static int getSharedPrefInt(Context context, String key) {
        if(context == null)
            return -1;

        // Delegates with -1 as the value for an absent key.
        return getSharedPrefInt(context, key, -1);
    }

    public static int getSharedPrefInt(Context context, String key, int emptyValue) {
        if(context == null)
            return emptyValue;

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // emptyValue is returned both for a null context and for an absent key; the counters pass
        // 0.
        return pref.getInt(key, emptyValue);
    }

    public static float getSharedPrefFloat(Context context, String key) {
        if(context == null)
            return -1f;

        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // -1f marks both an absent key and a null context.
        return pref.getFloat(key, -1f);
    }

    public static void clearSharedPref(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removing a key that is not stored leaves the file unchanged.
        editor.remove(key);
        editor.commit(); // commit changes
    }

    public static void resetPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in the file, including counters, flags and the generated IMEI value;
        // the cached response files and the memoised wallet balance are stored elsewhere and are
        // not touched.
        editor.clear(); // clear preferences
        editor.commit(); // commit changes
    }

    /**
     * To be call when logging out. Clears keys and any key dependant strings
     * 
     * @param context
     */
    public static void wipeUserData(Context context) {
        // Should remove Reward number, device token and accesstoken
        // The token endpoint is always constant per build, so no need to remove
        clearSharedPref(context, DEVICE_TOKEN_KEY);
        // Only the keys listed here are removed; counters, prize draws, the ID token and the
        // cached response files stay, while resetPreferences removes every preference key.
        clearSharedPref(context, ACCESS_TOKEN_KEY);
        clearSharedPref(context, DEVICE_TOKEN_KEY);
        clearSharedPref(context, REDEMPTION_TOKENS);
        clearSharedPref(context, REWARD_KEY);
        clearSharedPref(context, FIRST_NAME_KEY);
        clearSharedPref(context, SURNAME_KEY);
        clearSharedPref(context, MOBILE_NUMBER_KEY);
        // The theatre assets flag then reads as false again through getSharedPrefBoolean's
        // default.
        clearSharedPref(context, DOWNLOAD_THREATRE_ASSETS_BACKGROUND);
        clearSharedPref(context, COREMETRICS_SAVED_TAGS);
        clearSharedPref(context, USER_DOB);
        clearSharedPref(context, CURRENT_STORE_NUMBER);
        clearSharedPref(context, CURRENT_STORE_CAPTURE_TYPE);
        // Removing the shared store timestamp makes getCurrentStoreNumberTime return -1.
        clearSharedPref(context, CURRENT_STORE_NUMER_TIME);
        clearSharedPref(context, SCAN_IT_RESULT);
        // With this key gone, the next getIMEI call generates and stores a new value.
        clearSharedPref(context, IMEI_KEY);
    }
}
