/*
 * Builds Coremetrics tracking URLs and sends them with HTTP GET on background threads, keeping
 * unsent URLs in shared preferences so they can be sent later. A registration tag goes from
 * fireRegistrationTag through createBaseTagUrl and fireTag, then to TagExecuter.run and
 * executeTag. The visitor ID (cjuid) is kept in preferences, while the session ID (cjsid) lives in
 * a static field only for the life of the process. Each successful send also retries the saved
 * queue. The page-tag methods only check their input and log; they send nothing.
 */
package co.uk.brironor.mobileapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import co.uk.brironor.mobileapp.GameApplication;

import com.newrelic.agent.android.instrumentation.URLConnectionInstrumentation;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Helper class for firing coremetrics tags 
 *
 */
public class TagHelper {
	public static String TAG_HOME = "HOME_SCREEN";
	public static String TAG_WALLET = "WALLET_SCREEN";
	public static final String TAG_MY_PRE_ORDERS = "MY_PRE_ORDERS";
	public static final String TAG_PRE_ORDER_DETAIL = "PRE_ORDER_DETAIL";
	public static final String TAG_BUY_GAMES_CHART = "BUY_GAMES_CHART";
	public static final String TAG_BUY_GAMES = "BUY_GAMES";
	public static final String TAG_CAMPAIGN_DETAIL = "CAMPAIGN_DETAIL";
	public static final String TAG_TRADE_IN_RESULTS_LIST = "TRADE_IN_RESULTS_LIST";
	public static final String TAG_TRADE_IN_SEARCH = "TRADE_IN_SEARCH";
	public static final String TAG_TRADE_IN_SCANNER = "TRADE_IN_SCANNER";
	public static final String TAG_TRADE_IN_RESULT_DETAIL = "TRADE_IN_RESULT_DETAIL";
	public static final String TAG_SCAN_TRADE_IN_MENU = "SCAN_TRADE_IN_MENU";
	public static final String TAG_TRADE_IN_MENU = "TRADE_IN_MENU";
	
	public static final String TAG_PROFILE = "PROFILE_MAIN";
	public static final String TAG_ACCOUNT_DETAILS = "ACCOUNT_DETAILS";	
	public static final String TAG_SCAN_IT = "SCAN_IT";
	public static final String TAG_SAVED_TRADE_INS = "SAVED_TRADE_INS";
	public static final String TAG_TOP_TRADE_INS = "TOP_TRADE_INS";
	
	public static final String TAG_COMING_SOON = "COMING_SOON";
	public static final String TAG_GAME_TIME_OVERVIEW = "GAME_TIME_OVERVIEW";
	public static final String TAG_GAME_TIME_BREAKDOWN = "GAME_TIME_BREAKDOWN";
	public static final String TAG_CAMPAGIN_GAME = "CAMPAIGN_GAME";
	public static final String TAG_CAMPAIGN_PROMOTION = "CAMPAIGN_PROMOTION";
	public static final String TAG_CAMPAIGN_PRIZE_DRAW = "CAMPAIGN_PRIZE_DRAW";
	public static final String TAG_CAMPAIGN_NEWS = "CAMPAIGN_NEWS";
	public static final String TAG_THEATRE_CAMPAIGN = "THEATRE_CAMPAIGN_";
	public static final String TAG_THEATRE_DOWNLOADS = "THEATRE_DOWNLOADS";
	public static final String TAG_INBOX = "TAG_INBOX";
	
	private static TagHelper tagHelper;
	
	public static final String TAG_NON_SUBSCRIBER = "NON_SUBSCRIBER";
	public static final String TAG_SUBSCRIBER = "SUBSCRIBER";
	
	private static final String logTag = "TagHelper";
	
	 //categories
	public static final String TAG_CAT_WALLET = "WALLET";
	public static final String TAG_CAT_PROFILE = "PROFILE";
	public static final String TAG_CAT_BUY_GAMES = "BUY_GAMES";
	public static final String TAG_CAT_MAIN = "MAIN";
	public static final String TAG_CAT_TRADE_IN = "TRADE_IN";
	public static final String TAG_CAT_SCAN_IT = "SCAN_IT";
	public static final String TAG_CAT_CAMPAIGN = "CAMPAIGN";
	public static final String TAG_CAT_GAME_TIME = "GAME_TIME";
	
	// Coremetrics TIDs  
	public static final int PAGE_VIEW_ID = 1;
	/**
	 * Of these TIDs, only REGISTRATION is used in this class, as the tid value of the registration
	 * tag.
	 */
	public static final int REGISTRATION= 2;
	public static final int ORDER_ID = 3;
	public static final int SHOP_ID = 4;
	public static final int PRODUCT_ID=5;
	public static final int TECH_ID = 6;
	public static final int CONVERSION_ELEMENT_ID= 14;
	public static final int ELEMENT_ID= 15;
	public static final int LINK_CLICK_ID= 8;
	public static final int IMPRESSION_ID= 9;

	/**
	 * Session ID for this process. It stays null until the first URL is built, so after a process
	 * restart the next tag is flagged as a new session.
	 */
	private static String CJSID;

	/**
	 * Values sent as cjvf, chosen by getSessionFlag.
	 */
	private static int FIRST_SESSION = 7;
	private static int EXISTING_SESSION = 1;
	private static int NEW_SESSION = 3;
	/**
	 * When true, run saves the URL instead of sending it. Nothing shown here sets it, so it stays
	 * false.
	 */
	private static boolean inTagMode;

	/**
	 * Fire page tag with MAIN category
	 * @param screenName
	 */
	public static void firePageTag(String screenName){
		firePageTag(screenName, TagHelper.TAG_CAT_MAIN);
	}
	
	/**
	 * Pageview tag entry point; page tags are not sent, only the reason is logged
	 * @param screenName
	 * @param category
	 */
	public static void firePageTag(String screenName, String category){
		// The context is checked first because the build configuration lookup below needs it.
		Context context = GameApplication.getAppContext();
		
		if (context == null) {
			Logger.e(logTag,"App Context is null");
			return;
		} 
		
		if(Util.isNullOrEmpty(screenName)){
			Logger.d(logTag,"Skipping tag as screen name is invalid");
			return;
		}
		
		// When this condition holds, the only effect is a log line; the method returns normally
		// either way.
		if (Constants.TEST && BuildSettings.getConfiguration(context) == null) {
			Logger.d(logTag,"Skipping Tag as Build Config not set");
		}
	}
	
	
	/**
	 * Check if first or new session of returning session
	 * @param context
	 * @return
	 */
	public static int getSessionFlag(Context context){
		// The flag depends on two things: a visitor ID stored in preferences and a session ID in
		// this process. With neither, the result is 7 (first session). With only the stored ID, it
		// is 3 (new session). With the session ID set, it is 1, whether or not the stored ID
		// exists.
		String userID = getCJUID(context);
		if(userID == null && CJSID == null){
			return FIRST_SESSION;
		} else if(userID != null && CJSID == null){
			return NEW_SESSION;
		} else {
			return EXISTING_SESSION ;
		}
	}
	
	/**
	 * Fire user registration tag
	 * @param rewardNumber
	 * @param emailAddress
	 */
	public static void fireRegistrationTag(String rewardNumber, String emailAddress){
		Context context = GameApplication.getAppContext();
	
		if (context == null) {
			Logger.e(logTag,"App Context is null");
			return;
		} 
		// Input is checked before the URL is built, because createBaseTagUrl can create and store
		// IDs as a side effect.
		if(Util.isNullOrEmpty(rewardNumber) || Util.isNullOrEmpty(emailAddress) ){
			Logger.d(logTag,"Skipping registration tag as reward number or email address is missing");
			return;
		}
		
		//build url
		fireTag(createBaseTagUrl().
				append("&tid=" + REGISTRATION).
				append("&cd=" + rewardNumber).
				append("&em=" + Uri.encode(emailAddress)).
				append("&ct=").
				append("&sg=").
				append("&zp=").toString());
	}
	
	/**
	 * Create Coremetrics url common to all tags 
	 * 
	 * @return
	 */
    private static StringBuilder createBaseTagUrl(){
    	
    	// The flag is read before any missing IDs are created below. So the very first tag reports
    	// 7, and later tags in the same process report 1.
    	int sessionFlag = TagHelper.getSessionFlag(GameApplication.getAppContext());
    	Date date = new Date();
    	// Sent as st, in whole seconds since the epoch; for example, 1700000000123 ms becomes
    	// 1700000000.
    	long time = date.getTime() /1000;
    	String versionNumber = Util.getVersionNumber(GameApplication.getAppContext());
    	
    	//get customer ID
    	String cjuid = getCJUID(GameApplication.getAppContext());
    	if(cjuid == null){
    		//create cjuid
    		cjuid = createRandomCJUID(GameApplication.getAppContext());
    	}
    	
    	if(CJSID == null){
    		CJSID = createRandomCJSID();
    	}
    	
    	StringBuilder builder = new StringBuilder();
    	// The parameters are appended with '&' straight onto the configured Coremetrics URL.
    	builder.append(BuildSettings.getBuildSettings(GameApplication.getAppContext()).getCoremetricsUrl());
    	builder.append("&vn2=mobile");
    	builder.append("&vn1=4.1.1");
    	builder.append("&st=" +time);
    	builder.append("&ec=UTF-8");
    	builder.append("&pv_a1=Driod");
    	builder.append("&ul=ANDRIOD_REWARD_APPv" +versionNumber);
    	builder.append("&cjen=1");
    	builder.append("&cjuid=" +cjuid);
    	builder.append("&cjsid=" +CJSID);
    	builder.append("&cjvf=" + sessionFlag);
		
    	String rewardNumber = GameCacheStore.getRewardNumber(GameApplication.getAppContext());

    	// pv_a2 is added only when a reward number is cached.
    	if(rewardNumber != null){
    		builder.append("&pv_a2=" + rewardNumber);
    	}

    	return builder;
    }
	
	 /**
	 * Asynchronously fires a Coremetrics tag url, or saves it when the network is unavailable.
	 * @param url
	 */
	private static void fireTag(String url){
		// When offline, the URL goes into the saved queue, which holds at most 10 entries.
		// Otherwise it is sent on a new thread.
		if (!Util.isNetworkAvailable(GameApplication.getAppContext(), false)) {
			//save url and try and fire later
			Logger.d(logTag,"Saving tag");
			TagHelper.storeCoremetricsTag(GameApplication.getAppContext(), url);
		}else {
			//fire url request
			Logger.d(logTag,"Firing tag");
			// TagExecuter is an inner class, so it needs a TagHelper instance to be created.
			new TagHelper().new TagExecuter(url).execute();
		}
	}

	/**
	 * Returns null when the context is null or the key has never been written. An existing key is
	 * returned as stored.
	 */
	static public String getCJUID(Context context) {
		if(context == null){
			return null;
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences("SOLO_PREF", Context.MODE_PRIVATE);
		if(sharedPreferences.contains("co.uk.brironor.mobileapp.util.COREMETRICS_CJUID")){
			return sharedPreferences.getString("co.uk.brironor.mobileapp.util.COREMETRICS_CJUID", "");
		}
		return null;
	}
	
	
    public static String createRandomCJSID(){
    	Random rand = new Random();
    	// The remainder has a magnitude below 9999999999, so the sum is negative or has 9 to 11
    	// digits. For example, a remainder of -3000000000 gives -2000000000, which is negated to
    	// 2000000000. Any value whose length is not 10 is drawn again.
    	long value = rand.nextLong() % 9999999999L + 1000000000L;
    	if (value < 0 ) value *= -1;
    	while(String.valueOf(value).length() != 10){
    		value = rand.nextLong() % 9999999999L + 1000000000L;
    		if (value < 0 ) value *= -1;   
    	}
    	return String.valueOf(value);
    }
    
    /**
     * Generate 23 digit CJUID random number string 
     * @param context 
     * @return
     */
    public static String createRandomCJUID(Context context){
    	Random rand = new Random();
    	// The two parts can have up to 12 and 11 digits once made non-negative. The loop keeps
    	// drawing until their concatenation is exactly 23 characters, for example a 12-digit part
    	// followed by an 11-digit part.
    	long value1 = rand.nextLong() % 999999999999L + 100000000000L;
    	long value2 = rand.nextLong() % 99999999999L + 10000000000L;
    	if (value1 < 0 ) value1 *= -1;
    	if (value2 < 0 ) value2 *= -1;
    	String cjuid = String.valueOf(value1) + String.valueOf(value2);
    	while(String.valueOf(cjuid).length() != 23){
        	value1 = rand.nextLong() % 999999999999L + 100000000000L;
        	value2 = rand.nextLong() % 99999999999L + 10000000000L;
        	if (value1 < 0 ) value1 *= -1;
        	if (value2 < 0 ) value2 *= -1;
        	cjuid = String.valueOf(value1) + String.valueOf(value2);
    	}
    	
    	GameCacheStore.storeSharedPref(context,"co.uk.brironor.mobileapp.util.COREMETRICS_CJUID", cjuid );
    	return cjuid;
    }
    
    /**
     * get saved coremetrics urls from shared pref
     * @param context
     * @return
     */
    public static List<String>getSavedCoremetricsTags(Context context){
    	SharedPreferences sharedPrefs = context.getSharedPreferences("SOLO_PREF", Context.MODE_PRIVATE);
    	// Returns a new empty list when nothing is saved, so callers can add to it and commit it
    	// back.
    	if(sharedPrefs.contains("co.uk.brironor.mobileapp.util.COREMETRICS_SAVED_TAGS")){
    		return Util.stringToList(sharedPrefs.getString("co.uk.brironor.mobileapp.util.COREMETRICS_SAVED_TAGS", ""));
    	}
    	return new ArrayList<String>();
    }
    
    /**
     * Store coremetrics tag to be fired at a later point 
     * @param context
     * @param url
     */
    public static void storeCoremetricsTag(Context context, String url){
    	List<String> existingUrls = getSavedCoremetricsTags(context);
   		// The queue is capped at 10 URLs; once it is full, new URLs are dropped rather than
   		// stored.
   		if(existingUrls.size() < 10){
   			existingUrls.add(url);
			commitSavedCoremetricsTags(context, existingUrls);
   		}
    }
    
    /**
     * Store list of urls in coremtrics saved tags 
     * @param context
     * @param urlList
     */
    public static void commitSavedCoremetricsTags(Context context, List<String> urlList){
    	// The whole list is written back as one string, replacing what was there before.
    	GameCacheStore.storeSharedPref(context, "co.uk.brironor.mobileapp.util.COREMETRICS_SAVED_TAGS", Util.listToString(urlList));
    }

    /**
     * Runnable class that executes an URL
     *
     */

	private class TagExecuter implements Runnable {
	
		/**
		 * The URL is fixed when the executer is created; each call to execute starts its own
		 * thread.
		 */
		private String url;
		public TagExecuter(String url){
			this.url = url;
		}

		public void execute(){
			Thread thread = new Thread(this);
			thread.start();
		}
		
		public void run(){
			
			if (!inTagMode) {
				Logger.d(logTag, "Firing Coremetrics Tag for URL = " + url);
				// The saved queue is retried only after the new URL succeeds. If the new URL
				// fails, it is added to the queue instead.
				if(executeTag(url)){
				
					List<String> unexecutedCoremetricsTags = getSavedCoremetricsTags(GameApplication.getAppContext());			
					for(int i = 0; i < unexecutedCoremetricsTags.size(); i++) {
						
						String currentUrl = unexecutedCoremetricsTags.get(i);
						Logger.d(logTag, "Attempting to execute saved url " + currentUrl);
						if (!Util.isNullOrEmpty(currentUrl) && executeTag(currentUrl)) {
							// Each sent URL is removed and the list is committed at once, so the
							// stored queue shows progress even if the loop stops early. Because of
							// the i--, the same index is read again and lands on the next element.
							unexecutedCoremetricsTags.remove(i);
							i--;
							commitSavedCoremetricsTags(GameApplication.getAppContext(), unexecutedCoremetricsTags);
							Logger.d(logTag, "Saved url executed ");
						} 
						
						// Network state is checked after each saved URL, whether it succeeded or
						// not. If the network is gone, the rest stay queued.
						if(!Util.isNetworkAvailable(GameApplication.getAppContext(), false)) {
							Logger.d(logTag, "Network is no longer available skipping remaining saved urls");
							return;
						}
					}								
				} else {
					Logger.d(logTag,"Storing URL "+url);
					storeCoremetricsTag(GameApplication.getAppContext() ,url);
				}
			} else {
				Logger.d(logTag, "Tagger is not available, Storing URL " + url);
				TagHelper.storeCoremetricsTag(GameApplication.getAppContext(), url);
			}
		}
	
		/**
		 * Executes a url connection 
		 * 
		 * @param url
		 * @return
		 */
		private boolean executeTag(String url){
			
			HttpURLConnection urlConnection = null;
			try {
				Logger.d(logTag, url);
				// The connection from URL.openConnection is passed through
				// URLConnectionInstrumentation before it is used.
				urlConnection = (HttpURLConnection) URLConnectionInstrumentation.openConnection(new URL(url).openConnection());
				// The read and connect timeouts use the same value from the build settings.
				urlConnection.setReadTimeout(BuildSettings.getBuildSettings(GameApplication.getAppContext()).getCoremetricsTimeout());
				urlConnection.setConnectTimeout(BuildSettings.getBuildSettings(GameApplication.getAppContext()).getCoremetricsTimeout());
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("GET");
				urlConnection.setRequestProperty("User-Agent", Constants.USER_AGENT_STRING);
				urlConnection.setRequestProperty("Context-Length", "0");
				
				int code = urlConnection.getResponseCode();
				// Only HTTP 200 counts as success. Any other status, and any exception caught
				// below, leads to false, so the caller stores the URL.
				if (code == HttpURLConnection.HTTP_OK) {
					return true;
				}
			
			} catch (SocketTimeoutException socketTimeOut) {
				//if timeout store url
				Logger.d(logTag,"Coremtrics Tag Connection Timed-out");
			}  catch (IOException ioException) {
				Logger.w(logTag, "IOException firing tag", ioException);
			}catch (Throwable e) {
				Logger.w(logTag, "Unkown Exception firing tag", e);
			} finally {
				//disconnect connection
				if(urlConnection != null){
					// The connection is disconnected in every case, whether the request succeeded
					// or failed.
					urlConnection.disconnect();
				}
			}

			return false;

		}
	}

}
