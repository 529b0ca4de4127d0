/*
 * Builds XML request bodies for the reward web service and sends each one through a ServiceRequest
 * that reports to a caller-supplied ServiceListener. Most methods follow the same steps: read the
 * IMEI, access token and reward number from GameCacheStore, take one call time, format it two
 * ways, compute Util.getHash over the call's own fields, and append the elements. Where a
 * ServiceResultHandler is supplied, it turns the parsed root element into the response payload and
 * may write results back into GameCacheStore. Values a handler needs later travel as request data
 * and are read back with getRequestData. Many methods first call isNetworkAvailable, which reports
 * a no-network error to the listener and stops the call.
 */
package co.uk.brironor.mobileapp.service;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import co.uk.brironor.mobileapp.model.PreOrder;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.model.TradeInResponse;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.airtime.AirTimeCreditTransaction;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDrawResultStatus;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Class for accessing the Rewards web services.
 */

public class ServiceProvider {

	/**
	 * Tag passed to every Logger.e call in this class, including those made inside result
	 * handlers.
	 */
	private static String logTag = "WebServiceConsumer";

	/**
	 * Private Constructor - Prevent Creation of ServiceProvider
	 */
	private ServiceProvider() {}


	/**
	 *  Return a wallet balance object in the response data
	 *   
	 */
	public static void getAccountSummary(final Context context, final ServiceListener listener) {	
		// With no network, isNetworkAvailable has already sent ERR_GENERIC_NO_NETWORK to the
		// listener, so returning here builds no request and the listener receives exactly one
		// callback.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_ACCOUNT_SUMMARY)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		// One timestamp feeds both the DateTime element and the hash input, so the two describe
		// the same instant even though they are formatted differently.
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		// getHashDateTime gives the dd/MM/yyyy HH:mm:ss form used only inside the hash, while
		// Util.getDateString gives the form sent in the DateTime element.
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetSummary><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash for this call covers only IMEI, hash-format time, reward number and access
		// token, in that order; the access token is never sent in the body, only mixed into this
		// value.
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetSummary>");

		// The handler turns the response into a WalletBalance and refreshes the cached profile
		// fields from the same root element before the listener sees the result.
		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_ACCOUNT_SUMMARY, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {	
				// The balance is stamped with the time the response is processed, not with
				// callTime, so that stamp includes the round-trip delay.
				WalletBalance balance = new WalletBalance(rootElement, System.currentTimeMillis());
				// These four stores run even when an element is missing or empty, so whatever
				// Util.getElementValue returns replaces the cached value; getAccountDetails
				// instead skips empty values.
				GameCacheStore.storeFirstName(context, Util.getElementValue(rootElement, "FirstName"));
				GameCacheStore.storeSurname(context, Util.getElementValue(rootElement, "Surname"));	
				GameCacheStore.storeEmail(context, Util.getElementValue(rootElement, "EmailAddress"));
				GameCacheStore.storeMobileNumber(context, Util.getElementValue(rootElement, "MobileNumber"));

				return new ServiceResponse(request, rawResult, rootElement, balance);
			}
		}, null, true);
		// execute returns at once; the listener is called later with either the handler's response
		// or an error.
		request.execute(context);
	}
    		

	/**
	 * request the users account details from the web service and update shared preferences with the new details
	 *
	 */
	public static void getAccountDetails(final Context context, final ServiceListener listener) {

		// Same early exit as the other network-checked calls: the listener already holds the
		// no-network error.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_ACCOUNT_DETAILS)) {
			return;
		}

		// Prepare the Request XML

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:Get><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// Same four hash inputs as getAccountSummary; only the wrapping element name differs
		// between the two bodies.
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:Get>");

		// Make Request

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_ACCOUNT_DETAILS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {

				// Each field is read once and cached only when non-empty, so an account missing,
				// for example, an email keeps the email already cached on the device.
				String firstName = Util.getElementValue(rootElement, "FirstName");
				String surname = Util.getElementValue(rootElement, "Surname");
				String email = Util.getElementValue(rootElement, "EmailAddress");
				String mobile = Util.getElementValue(rootElement, "MobileNumber");
				String dateOfBirth = Util.getElementValue(rootElement, "DateOfBirth");

				if (!Util.isNullOrEmpty(firstName)) {
					GameCacheStore.storeFirstName(context, firstName);
				}
				if (!Util.isNullOrEmpty(surname)) {
					GameCacheStore.storeSurname(context, surname);
				}
				if (!Util.isNullOrEmpty(email)) {
					GameCacheStore.storeEmail(context, email);
				}
				// Mobile number is the one field treated differently: an empty value removes the
				// cached entry instead of leaving the old number in place.
				if (!Util.isNullOrEmpty(mobile)) {
					GameCacheStore.storeMobileNumber(context, mobile);                	
				} else {
                    GameCacheStore.clearSharedPref(context, "co.uk.brironor.mobileapp.util.MOBILE_NUMBER_KEY");
                }

				// An empty date of birth leaves the cached value untouched; only a present value
				// can store or clear it.
				if (!Util.isNullOrEmpty(dateOfBirth)) {
					String dateString = dateOfBirth;
					// The service value may carry a time part; for 2000-05-12T00:00:00 the T is at
					// index 10, so substring(0, 10) gives 2000-05-12 for the yyyy-MM-dd parse.
					int timePos = dateOfBirth.indexOf("T");
					if (timePos != -1) {
						dateString = dateOfBirth.substring(0, timePos);
					}					
					Date dob = Util.stringToDate(dateString, "yyyy-MM-dd");

					// A date that failed to parse comes back as the epoch instant and clears the
					// cached date of birth; any other date, before 1970 too, is stored.
					if (dob.getTime() != 0) {
						GameCacheStore.storeUserDOB(context, dob);
					} else {
                        GameCacheStore.clearSharedPref(context, "co.uk.brironor.mobileapp.util.USER_DOB");
                    }
                }

				// No payload is attached; callers read the refreshed details from GameCacheStore
				// after the success callback.
				return new ServiceResponse(request, rawResult, rootElement, null);
			}
		}, null, true);
		request.execute(context);

	}

	/**
	 * Send the users Account Details to the Web Service
	 *
	 */
	public static void updateAccountDetails(final Context context, 
			final ServiceListener listener, String firstName, String surname, String mobile, String email, Date dob) {

		// Early exit on no network, with the error already delivered to the listener.
		if (!isNetworkAvailable(context, listener, ServiceMethod.UPDATE_ACCOUNT_DETAILS)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:Update><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// dob must not be null here, because dob.getTime() is evaluated while building the hash;
		// the hash covers the profile fields in the order first name, surname, email, mobile, then
		// date of birth.
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, firstName, surname, email, mobile, getHashDateTime(dob.getTime()), accessToken));
		xml.append("</game:AccessTokenHash>");
		// Free-text profile values are encoded with escapeXml so characters such as & or < cannot
		// break the element structure; the hash above uses the unencoded values.
		xml.append("<v11:FirstName>").append(escapeXml(firstName)).append("</v11:FirstName>");
		xml.append("<v11:Surname>").append(escapeXml(surname)).append("</v11:Surname>");
		xml.append("<v11:EmailAddress>").append(escapeXml(email)).append("</v11:EmailAddress>");
		xml.append("<v11:MobileNumber>").append(escapeXml(mobile)).append("</v11:MobileNumber>");
		// The time part is written as a fixed literal, so a date of 4 March 1990 goes out as
		// 1990-03-04T00:00:00.000 whatever time of day dob holds.
		xml.append("<v11:DateOfBirth>").append(Util.dateToString(dob, "yyyy-MM-dd'T'00:00:00.000")).append("</v11:DateOfBirth>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:Update>");

		// The submitted values travel with the request so the handler can cache exactly what was
		// sent, without reading anything back from the response.
		HashMap<String, Object> passbackData = new HashMap<String, Object>();
		passbackData.put("firstName",firstName);
		passbackData.put("surname",surname);
		passbackData.put("email",email);
		passbackData.put("mobile",mobile);
		passbackData.put("dob",dob);

		ServiceRequest request = new ServiceRequest(ServiceMethod.UPDATE_ACCOUNT_DETAILS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, String rawResult, Element rootElement) {

				// The map read back here is the one passed to the ServiceRequest below; the
				// handler's parameters shadow the outer method's parameters of the same names.
				HashMap<String, Object> recallData = (HashMap<String, Object>) request.getRequestData(); 
				String firstName = (String) recallData.get("firstName");
				String surname = (String) recallData.get("surname");
				String email = (String) recallData.get("email");
				String mobile = (String) recallData.get("mobile");
				Date dob = (Date) recallData.get("dob");

				if (!Util.isNullOrEmpty(firstName)) {
					GameCacheStore.storeFirstName(context, firstName);
				}
				if (!Util.isNullOrEmpty(surname)) {
					GameCacheStore.storeSurname(context, surname);
				}
				if (!Util.isNullOrEmpty(email)) {
					GameCacheStore.storeEmail(context, email);
				}
				// As in getAccountDetails, an empty mobile number clears the cached entry, while
				// empty name and email values leave the cache as it was.
				if (!Util.isNullOrEmpty(mobile)) {
					GameCacheStore.storeMobileNumber(context, mobile);                	
				}
                else {
                    GameCacheStore.clearSharedPref(context, "co.uk.brironor.mobileapp.util.MOBILE_NUMBER_KEY");
                }

				// A null dob is never stored here, although building the hash above already needed
				// a non-null dob.
				if (dob != null) {
					GameCacheStore.storeUserDOB(context, dob);
				}

				return new ServiceResponse(request, rawResult, rootElement, null);
			}
		}, passbackData, true);
		request.execute(context);
	}


	/**
	 * Request the users Airtime Transaction from the Web Service
	 *
	 */
	public static void getAirtimeTransactions(final Context context, final ServiceListener listener) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_AIRTIME_TRANSACTIONS)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetAirtimeTransactions><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetAirtimeTransactions>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_AIRTIME_TRANSACTIONS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElemement) {
				List<AirTimeCreditTransaction> transactions = new ArrayList<AirTimeCreditTransaction>();
				// A missing Transactions element is not an error; the listener then receives an
				// empty list.
				Element transactionsElement = Util.getFirstElement(rootElemement, "Transactions");

				if (transactionsElement != null) {
					NodeList transactionList = transactionsElement.getChildNodes();
					// Every child node of Transactions is cast to Element and becomes one
					// AirTimeCreditTransaction, in document order.
					for (int i = 0; i < transactionList.getLength(); i++) {
						Element transactionElement = (Element) transactionList.item(i);
						AirTimeCreditTransaction transaction = new AirTimeCreditTransaction(transactionElement);
						transactions.add(transaction);
					}
				}
				// The payload is the list built above, possibly empty.
				return new ServiceResponse(request, rawResult, rootElemement, transactions);						
			}
		}, null, true);
		request.execute(context);
	}

	/**
	 * request a registration token from the Web Service device services.
	 * @param context The Android context object for the request <code>Context</code>
	 * @param listener The listener to receive the ServiceResponse asynchronously <code>ServiceListener</code>
	 */
	public static void registerDevice(final Context context, final ServiceListener listener) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.REGISTER_DEVICE)) {
			return;
		}

		// Prepare XML for the request.

		long callTime = System.currentTimeMillis();

		StringBuilder xml = new StringBuilder();

		String imei = GameCacheStore.getIMEI(context);
		String dateFormat = Util.getDateString(callTime);

		// This body carries no AccessTokenHash and no reward number; only IMEI, time and the
		// device build strings are sent.
		xml.append("<v1:RegisterDevice><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		// Build values are escaped because they come from the device and may contain characters
		// that are not valid in XML text.
		xml.append("<v11:Manufacturer>").append(escapeXml(Build.MANUFACTURER)).append("</v11:Manufacturer>");
		xml.append("<v11:Model>").append(escapeXml(Build.MODEL)).append("</v11:Model>");
		xml.append("<v11:Release>").append(escapeXml(Build.VERSION.RELEASE)).append("</v11:Release>");
		xml.append("</v1:request></v1:RegisterDevice>");

		// Make Request

		ServiceRequest request = new ServiceRequest(ServiceMethod.REGISTER_DEVICE, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {
			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, final Element rootElement) {					
				String deviceToken = Util.getElementValue(rootElement, "DeviceToken");
				String accessToken = Util.getElementValue(rootElement, "AccessToken");	
				String rewardNumber = Util.getElementValue(rootElement, "RewardNumber");	

				// All three values must be present before any is stored, so a partial response
				// leaves the cached tokens and reward number unchanged and returns
				// ERR_SERVICE_REGISTER_DEVICE_INVALID_RESPONSE.
				if (Util.isNullOrEmpty(deviceToken) || Util.isNullOrEmpty(accessToken) || Util.isNullOrEmpty(rewardNumber)) {
					Logger.e(logTag, "Register Device Error Missing Item \n" + rawResult);
					return new ServiceResponse(request, GameError.ERR_SERVICE_REGISTER_DEVICE_INVALID_RESPONSE);
				} 
				// These stores supply the access token and reward number that every other method
				// here reads when it builds its hash.
				GameCacheStore.storeAccessToken(context, accessToken);
				GameCacheStore.storeDeviceToken(context, deviceToken);
				GameCacheStore.storeRewardNumber(context, rewardNumber);
				return new ServiceResponse(request, rawResult, rootElement, null);
			}
		}, null, true);
		request.execute(context);
	}


	/**
	 * Swaps the cached reward number for newRewardNumber and stores a new access token when the
	 * service returns one; accountAccessToken is sent once in the body and once as a hash input.
	 */
	public static void exchangeToken(final Context context, String accountAccessToken, String newRewardNumber, final ServiceListener listener) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.EXCHANGE_TOKEN)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:ExchangeToken><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash covers the supplied account token, the currently cached reward number and the
		// new reward number, then the cached access token last, as in the other calls.
		xml.append(Util.getHash(imei, hashDateFormat, accountAccessToken, rewardNumber, newRewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:GameAccountAccessToken>").append(escapeXml(accountAccessToken)).append("</v11:GameAccountAccessToken>");
		// The currently cached reward number is sent as the anonymous number, and the caller's
		// number as the new RewardNumber.
		xml.append("<v11:AnonymousRewardNumber>").append(rewardNumber).append("</v11:AnonymousRewardNumber>");
		xml.append("<v11:RewardNumber>").append(escapeXml(newRewardNumber)).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:ExchangeToken>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.EXCHANGE_TOKEN, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, final Element rootElement) {	
				// Success depends only on an AccessToken element being present; with none, the
				// cache is left unchanged and ERR_SERVICE_EXCHANGE_TOKEN is returned.
				Element tokenElement = Util.getFirstElement(rootElement, "AccessToken");

				if (tokenElement != null) {
					String accessToken = tokenElement.getTextContent().trim();
					// The request data is newRewardNumber as passed to the ServiceRequest below,
					// so the cache takes the number the caller asked for, not one read from the
					// response.
					String rewardNumber = request.getRequestData().toString();

					GameCacheStore.storeAccessToken(context, accessToken);
					GameCacheStore.storeRewardNumber(context, rewardNumber);

					return new ServiceResponse(request, rawResult, rootElement, null);
				}

				return new ServiceResponse(request, GameError.ERR_SERVICE_EXCHANGE_TOKEN);
			}
		}, newRewardNumber, false);
		// Runs without the network check's duplicate guard; the check above has already returned
		// on no network.
		request.execute(context);
	}

	/**
	 * Get the list of available redemption tokens.
	 * updates the local redemption tokens cache
	 */
	public static void getRedemptionTokens(final Context context, final ServiceListener listener) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_REDEMPTION_TOKENS)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);
        // The fetch size is kept as a string because it appears both as a hash input and as the
        // NumToRetrieve element, so both carry the same 20.
        String numToRetrieve = "20";

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetRedemptionTokens><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, numToRetrieve, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
        xml.append("<v11:NumToRetrieve>").append(numToRetrieve).append("</v11:NumToRetrieve>");
		xml.append("</v1:request></v1:GetRedemptionTokens>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_REDEMPTION_TOKENS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, final Element rootElement) {	
				// A missing Tokens element is treated as an error,
				// ERR_SERVICE_NO_REDEMPTION_TOKENS, rather than as an empty list.
				Element token = Util.getFirstElement(rootElement, "Tokens");

				if (token != null) {
					NodeList tokenNodes = token.getChildNodes();
					List<String> tokens = new ArrayList<String>();
					for (int i = 0; i < tokenNodes.getLength(); i++) {
						// Each child of Tokens is cast to Element and contributes its full text
						// content as one token.
						Element tokenElement = (Element) tokenNodes.item(i);
						tokens.add(tokenElement.getTextContent());
					}

					// New tokens are appended to the cached list rather than replacing it, and the
					// combined list is written back.
					List<String> existingTokens = GameCacheStore.getRedemptionTokens(context);
					existingTokens.addAll(tokens);
					GameCacheStore.storeRedemptionTokens(context, existingTokens);

					// The payload holds only the tokens from this response, not the merged cache.
					return new ServiceResponse(request, rawResult, rootElement, tokens);
				}	

				return new ServiceResponse(request, GameError.ERR_SERVICE_NO_REDEMPTION_TOKENS);
			}
		});
		request.execute(context);	
	}


	/**
	 * get details of a product
	 * @param context the activity context
	 * @param listener the callback to update caller when request complete
	 * @param sku the product sku to fetch details for
	 * @param preferredFormat the preferred description format 
	 * @param storeCaptureType the store capture type 
	 * @param storeNumber the store number 
	 * @param passbackData additional data to process on return
	 */
	public static void getSkuDetails(final Context context, final ServiceListener listener, String sku, String preferredFormat,
			String storeCaptureType, String storeNumber, Object passbackData) {

		// This method makes no network check, so offline failures come through ServiceRequest's
		// own error path.
		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:Get><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash orders its fields as store number, SKU, capture type, reward number, which
		// differs from the body's element order of format, reward number, SKU, capture type, store
		// number.
		xml.append(Util.getHash(imei, hashDateFormat, storeNumber, sku, storeCaptureType, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<game1:PreferredFormat>").append(escapeXml(preferredFormat)).append("</game1:PreferredFormat>");
		xml.append("<game1:RewardNumber>").append(rewardNumber).append("</game1:RewardNumber>");
		xml.append("<game1:Sku>").append(escapeXml(sku)).append("</game1:Sku>");
		xml.append("<game1:StoreCaptureType>").append(escapeXml(storeCaptureType)).append("</game1:StoreCaptureType>");
		xml.append("<game1:StoreNumber>").append(escapeXml(storeNumber)).append("</game1:StoreNumber>");
		xml.append("</v1:request></v1:Get>");

		// With a null result handler, no parsing happens in this class; the caller's passbackData
		// is carried on the request for use when the response arrives.
		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_SKU_DETAILS, 
				xml.toString(), 
				listener, 
				null, 
				passbackData,
				false);
		request.execute(context);
	}


	/**
	 * Requests products associated with a SKU at a store; like getSkuDetails it makes no network
	 * check, supplies no result handler and carries the caller's passbackData.
	 */
	public static void getAssociatedProducts(final Context context, final ServiceListener listener, String sku, 
			String storeNumber, Object passbackData) {

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetAssociatedProducts><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash takes store number and SKU before reward number, matching neither the body
		// order nor the getSkuDetails hash order.
		xml.append(Util.getHash(imei, hashDateFormat, storeNumber, sku, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<game1:RewardNumber>").append(rewardNumber).append("</game1:RewardNumber>");
		xml.append("<game1:Sku>").append(escapeXml(sku)).append("</game1:Sku>");
		xml.append("<game1:StoreNumber>").append(escapeXml(storeNumber)).append("</game1:StoreNumber>");
		xml.append("</v1:request></v1:GetAssociatedProducts>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_ASSOCIATED_PRODUCTS, 
				xml.toString(), 
				listener, 
				null, 
				passbackData,
				false);
		request.execute(context);
	}

	/**
	 * Requests one campaign's stored details by id, without a network check or a result handler;
	 * passbackData rides along on the request.
	 */
	public static void getTheatreCampaignProperties(final Context context, final ServiceListener listener,
			String campaignId, Object passbackData) {

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		// Prepare XML for the request.
		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetCampaign><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The campaign id is a hash input placed before the reward number; the same two inputs are
		// used by updateTheatreCampaignDetail.
		xml.append(Util.getHash(imei, hashDateFormat, campaignId, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:CampaignId>").append(escapeXml(campaignId)).append("</v11:CampaignId>");
		xml.append("</v1:request></v1:GetCampaign>");

		// Make Request
		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_THEATRE_CAMPAIGN_PROPERTIES,
				xml.toString(), 
				listener, 
				null, 
				passbackData,
				false);

		request.execute(context);
	}

	/**
	 * Serialises the campaign detail, its properties and its states, with nested state properties,
	 * into a CampaignDetail element and sends it; any exception while building is reported to the
	 * listener instead of being thrown.
	 */
	public static void updateTheatreCampaignDetail(final Context context, final ServiceListener listener, 
			String id, String campaignId, String campaignName, String percentComplete, 
			Element campaignStates, Element campaignProperties) {

		// Everything up to execute sits inside the try, so a null campaignProperties or
		// campaignStates, or a non-element child, ends in the catch below.
		try {
			String rewardNumber = GameCacheStore.getRewardNumber(context);

			StringBuilder details = new StringBuilder();
			details.append("<v11:CampaignDetail>");
			details.append("<the:CampaignId>").append(escapeXml(campaignId)).append("</the:CampaignId>");
			details.append("<the:CampaignName>").append(escapeXml(campaignName)).append("</the:CampaignName>");
			details.append("<the:RewardNumber>").append(rewardNumber).append("</the:RewardNumber>");

			// Only send an Id when an existing record id is known
			int detailId = 0;
			// Integer.parseInt also throws NumberFormatException for null, so a null, non-numeric,
			// zero or negative id all omit the Id element; for example "42" writes an Id of 42 and
			// "abc" writes none.
			try {
				detailId = Integer.parseInt(id);
			} catch (NumberFormatException e) {
				// Not a valid id, leave as new detail
			}
			if (detailId > 0) {
				details.append("<the:Id>").append(detailId).append("</the:Id>");
			}

			details.append("<the:PercentageComplete>").append(escapeXml(percentComplete)).append("</the:PercentageComplete>");

			details.append("<the:CampaignProperties>");
			// Each direct child of campaignProperties becomes one TheatreCampaignProperty, and an
			// empty or missing Id is left out rather than sent blank.
			NodeList propertyNodes = campaignProperties.getChildNodes();
			for (int i = 0; i < propertyNodes.getLength(); i++) {
				Element property = (Element) propertyNodes.item(i);
				String propertyId = Util.getElementValue(property, "Id");
				String propertyName = Util.getElementValue(property, "Name");
				String propertyValue = Util.getElementValue(property, "Value");

				details.append("<the:TheatreCampaignProperty>");
				if (propertyId != null && propertyId.length() > 0) {
					details.append("<the:Id>").append(escapeXml(propertyId)).append("</the:Id>");
				}
				details.append("<the:Name>").append(escapeXml(propertyName)).append("</the:Name>");
				details.append("<the:Value>").append(escapeXml(propertyValue)).append("</the:Value>");
				details.append("</the:TheatreCampaignProperty>");
			}
			details.append("</the:CampaignProperties>");

			details.append("<the:CampaignStates>");
			// Each direct child of campaignStates becomes one TheatreCampaignState; Action and
			// Name are always written, while Id, EntryDate and ExitDate appear only when
			// non-empty.
			NodeList stateNodes = campaignStates.getChildNodes();
			for (int i = 0; i < stateNodes.getLength(); i++) {
				Element stateElement = (Element) stateNodes.item(i);
				String stateId = Util.getElementValue(stateElement, "Id");
				String stateAction = Util.getElementValue(stateElement, "Action");
				String stateEntry = Util.getElementValue(stateElement, "EntryDate");
				String stateExit = Util.getElementValue(stateElement, "ExitDate");
				String stateName = Util.getElementValue(stateElement, "Name");

				details.append("<the:TheatreCampaignState>");
				if (stateId != null && stateId.length() > 0) {
					details.append("<the:Id>").append(escapeXml(stateId)).append("</the:Id>");
				}
				details.append("<the:Action>").append(escapeXml(stateAction)).append("</the:Action>");
				if (stateEntry != null && stateEntry.length() > 0) {
					details.append("<the:EntryDate>").append(escapeXml(stateEntry)).append("</the:EntryDate>");
				}
				if (stateExit != null && stateExit.length() > 0) {
					details.append("<the:ExitDate>").append(escapeXml(stateExit)).append("</the:ExitDate>");
				}
				details.append("<the:Name>").append(escapeXml(stateName)).append("</the:Name>");

				// getElementsByTagName searches all descendants of the state by tag name, so
				// Property elements at any depth under the state are collected.
				NodeList statePropertyNodes = stateElement.getElementsByTagName("Property");
				details.append("<the:CampaignStateProperties>");				
				for (int j = 0; j < statePropertyNodes.getLength(); j++) {
					Element property = (Element) statePropertyNodes.item(j);
					String propertyId = Util.getElementValue(property, "Id");
					String propertyName = Util.getElementValue(property, "Name");
					String propertyValue = Util.getElementValue(property, "Value");

					details.append("<the:TheatreCampaignStateProperty>");
					if (propertyId != null && propertyId.length() > 0) {
						details.append("<the:Id>").append(escapeXml(propertyId)).append("</the:Id>");
					}
					details.append("<the:Name>").append(escapeXml(propertyName)).append("</the:Name>");
					details.append("<the:Value>").append(escapeXml(propertyValue)).append("</the:Value>");
					details.append("</the:TheatreCampaignStateProperty>");
				}
				details.append("</the:CampaignStateProperties>");
				details.append("</the:TheatreCampaignState>");
			}
			details.append("</the:CampaignStates>");
			details.append("</v11:CampaignDetail>");

			// Prepare XML for the request.
			String imei = GameCacheStore.getIMEI(context);
			long callTime = System.currentTimeMillis();
			String dateFormat = Util.getDateString(callTime);
			String hashDateFormat = getHashDateTime(callTime);
			String accessToken = GameCacheStore.getAccessToken(context);


			StringBuilder xml = new StringBuilder();
			xml.append("<v1:UpdateCampaign><v1:request>");
			xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
			xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
			xml.append("<game:AccessTokenHash>");
			// The hash covers only campaign id and reward number; none of the detail content built
			// above is included in it.
			xml.append(Util.getHash(imei, hashDateFormat, campaignId, rewardNumber, accessToken));
			xml.append("</game:AccessTokenHash>");
			// The detail fragment is placed before RewardNumber inside the request element.
			xml.append(details.toString());
			xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
			xml.append("</v1:request></v1:UpdateCampaign>");

			// Make Request
			ServiceRequest request = new ServiceRequest(ServiceMethod.UPDATE_THEATRE_CAMPAIGN_PROPERTIES,
					xml.toString(), 
					listener, 
					null, 
					campaignId,
					false);

			request.execute(context);


		} catch (Exception e) {
			// The failure is logged with its stack trace, and no request is executed.
			Logger.e(logTag, "Error Updating Theatre Campaign Properties", e);
			// A ServiceRequest with an empty body is built only so the error response can name the
			// method and carry campaignId as request data.
			ServiceRequest request = new ServiceRequest(ServiceMethod.UPDATE_THEATRE_CAMPAIGN_PROPERTIES, "", listener, null, campaignId, false);
			GameError gameError = GameError.ERR_EXCEPTION_GENERATED;
			gameError.setMessage(e.getMessage());
			gameError.setRootException(e);
			// The listener is called synchronously on the caller's thread, before this method
			// returns, with the exception's message and root cause attached to the error.
			listener.serviceResponseError(new ServiceResponse(request, gameError));
		}
	}

	/**
	 * Fetches the customer's date of birth and returns it as an unparsed string payload; nothing
	 * is cached.
	 */
	public static void getCustomerDOB(final Context context, final ServiceListener listener) {
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_CUSTOMER_DOB)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetDOB><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetDOB>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_CUSTOMER_DOB, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {

				try {
					// The value is read from the raw response text through Util.xmlToHashMap under
					// GetDOBResult, not from the DOM root element.
					String dateOfBirth = (String) Util.xmlToHashMap("GetDOBResult", rawResult).get("DateOfBirth");								
					return new ServiceResponse(request, rawResult, rootElement, dateOfBirth);
				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing GetCustomerDOB result", e);
					// Any exception from that lookup becomes ERR_SERVICE_NO_DATA_RETURNED.
					return new ServiceResponse(request, GameError.ERR_SERVICE_NO_DATA_RETURNED);
				}
			}
		}, null, false);
		request.execute(context);
	}


	/**
	 * Sends a yyyy-MM-dd date-of-birth string; the string is parsed only to build the hash and is
	 * sent to the service as given.
	 */
	public static void updateCustomerDOB(final Context context, final ServiceListener listener, String dateOfBirth) {    
		if (!isNetworkAvailable(context, listener, ServiceMethod.UPDATE_CUSTOMER_DOB)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		// The parsed Date's getTime() is called on the next hash line, so the result here must not
		// be null.
		Date dob = Util.stringToDate(dateOfBirth, "yyyy-MM-dd");

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:UpdateDOB><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// For an input of 1985-07-20 parsed at local midnight, the hash input becomes 20/07/1985
		// 00:00:00.
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, getHashDateTime(dob.getTime()), accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		// The body sends the caller's original string, escaped, not the parsed Date.
		xml.append("<v11:DateOfBirth>").append(escapeXml(dateOfBirth)).append("</v11:DateOfBirth>");
		xml.append("</v1:request></v1:UpdateDOB>");

		// No handler is supplied; the original string is carried as request data.
		ServiceRequest request = new ServiceRequest(ServiceMethod.UPDATE_CUSTOMER_DOB, 
				xml.toString(), 
				listener, 
				null, 
				dateOfBirth,
				false);
		request.execute(context);
	}


	/**
	 * Request the list of stores, call does not populate store cached in GameCacheStore (caller should handle).
	 *
	 */
	public static ServiceResponse getStores(final Context context, final ServiceListener listener, String customData, boolean runAsync) {

		// Unlike the other checked calls, this returns null on no network, which is also what the
		// asynchronous path returns, so a null result alone does not tell the two cases apart.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_STORES)) {
			return null;
		}
        
        String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:Get><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:Get>");
		
		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_STORES, 
				xml.toString(), 
				listener, 
				null, 
				null, 
				true);
		// DOM parsing is turned off before either execute path runs, so it applies to both the
		// async and in-thread calls.
		request.setParseAsDom(false);
        // In async mode the listener receives the response and null is returned at once; otherwise
        // executeInThread returns the response to the caller directly.
        if (runAsync) {
            request.execute(context, customData);
            return null;
        } else {
            return request.executeInThread(context, customData);
        }
	}


	/**
	 * Asks when the store list last changed, either asynchronously through the listener or
	 * in-thread with a returned response, like getStores.
	 */
	public static ServiceResponse getStoreListLastUpdatedDate(final Context context, final ServiceListener listener, 
			String customData, boolean runAsync) {

		// Returns null on no network after reporting the error to the listener.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_STORES_UPDATED_DATE)) {
			return null;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		// Prepare XML for the request.
		
		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetUpdatedDate><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetUpdatedDate>");

		// Make Request
		
		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_STORES_UPDATED_DATE, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				// The namespace wildcard matches LastUpdatedDate under any prefix; the first match
				// is used and its text trimmed.
				String serviceResponse = ((Element) rootElement.getElementsByTagNameNS("*", "LastUpdatedDate").item(0)).getTextContent().trim();
				// Only validates the returned date, the caller reads it from the response
				try {
					Util.parseWSDate(serviceResponse);
				} catch (ParseException e) {
					return new ServiceResponse(request, GameError.ERR_SERVICE_NO_DATA_RETURNED);
				}
				return new ServiceResponse(request, rawResult, rootElement, null);						
			}
		}, null, true);
        // customData is passed to both execute paths.
        if (runAsync) {
            request.execute(context, customData);
            return null;
        } else {
            return request.executeInThread(context, customData);
        }
	}
    



	/**
	 * Get the available trade items details for the possible choice of trade
	 * @param skuEanPhrase the product sku or barcode
	 */
	public static void getTradeInValue(final Context context, String skuEanPhrase, final ServiceListener listener) {

		// No network check is made; the SKU, EAN or phrase is both a hash input and the
		// SkuEanPhrase element, and is also kept as request data.
		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetValue><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, skuEanPhrase, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:SkuEanPhrase>").append(escapeXml(skuEanPhrase)).append("</v11:SkuEanPhrase>");
		xml.append("</v1:request></v1:GetValue>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_TRADE_IN_VALUE, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				try { 
					// Passing * as the namespace to getElementsByTagNameNS matches elements in any
					// namespace, so the service's prefixes do not need to be known.
					final String NAME_SPACE = "*";
					Element resultElement = (Element) rootElement.getElementsByTagNameNS(NAME_SPACE, "GetValueResult").item(0);
					// ScansRemaining and ShowReminderMessage are read from the result element and
					// passed into TradeInResponse alongside the items.
					int scansRemaining = Util.getElementIntValue(resultElement, "ScansRemaining");
					boolean showReminder = Util.getElementBooleanValue(resultElement, "ShowReminderMessage");
					Element expirationElement = (Element) resultElement.getElementsByTagNameNS(NAME_SPACE, "ExpirationDate").item(0);
					// Default expiry is two days ahead: 1000 × 60 × 60 × 24 × 2 = 172,800,000 ms,
					// which still fits in int before being widened to long.
					long expirationDate = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 2);
					try {
						// An unparseable date keeps the default, but a missing ExpirationDate
						// element throws a NullPointerException, which the outer catch turns into
						// the parse error response.
						expirationDate = Util.parseWSDate(expirationElement.getTextContent().trim()).getTime();
					} catch (ParseException e) {
						// Invalid date use default
					}
					ArrayList<TradeInItem> items = new ArrayList<TradeInItem>();
					NodeList tradeItemList = resultElement.getElementsByTagNameNS(NAME_SPACE, "TradeInItem");
					for (int i = 0; i < tradeItemList.getLength(); i++) {
						Element tradeItemElement = (Element) tradeItemList.item(i);
						// Every item in this response receives the same expiry value.
						TradeInItem item = new TradeInItem(tradeItemElement, expirationDate);
						items.add(item);
					}

					TradeInResponse response = new TradeInResponse(items, scansRemaining, showReminder);
					return new ServiceResponse(request, rawResult, rootElement, response);
				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing Trade In Values", e);
					// Any failure while reading the result is logged and reported as
					// ERR_SERVICE_PARSE_GET_TRADE_IN_VALUE.
					return new ServiceResponse(request, GameError.ERR_SERVICE_PARSE_GET_TRADE_IN_VALUE);
				}						
			}
		}, skuEanPhrase, false);
		request.execute(context);
	}


	/**
	 * Add a trade item to the Trade In basket
	 * @param item the <code>TradeInItem</code> object representing the item to add
	 */
	public static void addTradeInItem(final Context context, TradeInItem item, final ServiceListener listener) {
		// Prepare XML for the request.

		String imei = GameCacheStore.getIMEI(context);
		// No network check and no result handler: the three-argument ServiceRequest below supplies
		// only method, body and listener.
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:AddItem><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash follows the TradeInItem field order; fields the body sends as fixed blanks or
		// zeros enter the hash as literal empty strings and "0" rather than item values.
		xml.append(Util.getHash(imei, 
				hashDateFormat, 
				rewardNumber, 
				item.getSku(), 
				item.getBarcode(), 
				"",
				item.getPlatform(), 
				"",
				Util.formatNumberRemoveDecimals(item.getCash()), 
				Util.formatNumberRemoveDecimals(item.getTradeIn()),
				"0",
				"0",
				""+item.getEstimatedRewardPoints(),
				accessToken));
		// Cash and TradeIn are formatted by the same Util.formatNumberRemoveDecimals call in the
		// hash and in the body, so both carry identical text.
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:TradeInItem>");
		xml.append("<trad:Sku>").append(escapeXml(item.getSku())).append("</trad:Sku>");
		xml.append("<trad:Barcode>").append(escapeXml(item.getBarcode())).append("</trad:Barcode>");
		xml.append("<trad:Title>").append("").append("</trad:Title>");
		xml.append("<trad:Platform>").append(escapeXml(item.getPlatform())).append("</trad:Platform>");
		xml.append("<trad:Cash>").append(Util.formatNumberRemoveDecimals(item.getCash())).append("</trad:Cash>");
		xml.append("<trad:TradeIn>").append(Util.formatNumberRemoveDecimals(item.getTradeIn())).append("</trad:TradeIn>");
		xml.append("<trad:OnlineCash>").append("0").append("</trad:OnlineCash>");
		xml.append("<trad:OnlineTradeIn>").append("0").append("</trad:OnlineTradeIn>");
		xml.append("<trad:PackshotUrl>").append("").append("</trad:PackshotUrl>");
		// The reward points value is appended directly; in the hash the same value was turned into
		// a string by concatenation with an empty string.
		xml.append("<trad:EstimatedRewardPoints>").append(item.getEstimatedRewardPoints()).append("</trad:EstimatedRewardPoints>");
		xml.append("</v11:TradeInItem>");
		xml.append("</v1:request></v1:AddItem>");

		// Make Request

		ServiceRequest request = new ServiceRequest(ServiceMethod.ADD_TRADE_IN_ITEM, xml.toString(), listener);
		request.execute(context);
	}


	/**
	 * Request the Trade In Basket items from the Web Service
	 *
	 */
	public static void getTradeInItems(final Context context, final ServiceListener listener) {

		// No network check; the hash uses the common four inputs.
		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetItems><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetItems>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_TRADE_IN_ITEMS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				try { 
					final String NAME_SPACE = "*";
					// The result element is found by local name in any namespace; if it is
					// missing, the NullPointerException that follows is caught and reported as a
					// parse error.
					Element resultElement = (Element) rootElement.getElementsByTagNameNS(NAME_SPACE, "GetItemsResult").item(0);
					List<TradeInItem> tradeins = new ArrayList<TradeInItem>();
					NodeList tradeItemList = resultElement.getElementsByTagNameNS(NAME_SPACE, "TradeInItem");
					for (int i = 0; i < tradeItemList.getLength(); i++) {
						Element tradeItemElement = (Element) tradeItemList.item(i);
						// These items are built with the single-argument TradeInItem constructor,
						// without the expiry that getTradeInValue supplies.
						TradeInItem item = new TradeInItem(tradeItemElement);
						tradeins.add(item);
					}

					return new ServiceResponse(request, rawResult, rootElement, tradeins);
				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing Trade In Values", e);
					// Failures map to ERR_SERVICE_PARSE_GET_TRADE_IN_ITEMS.
					return new ServiceResponse(request, GameError.ERR_SERVICE_PARSE_GET_TRADE_IN_ITEMS);
				}						
			}
		});
		request.execute(context);
	}

	/**
	 * Remove a trade item from the Trade In basket
	 * @param items the list of <code>string</code> skus to remove from basket
	 */  
	public static void removeTradeInItems(final Context context, final List <String> items, final ServiceListener listener) {
		// Prepare XML for the request.

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		// Generate a single hash string
		StringBuilder itemHash = new StringBuilder();
		StringBuilder itemXML = new StringBuilder();

		// Each SKU goes into the hash list unescaped and into the body escaped; with no SKUs, both
		// builders stay empty.
		for (final String sku : items) {
			itemHash.append(sku).append(",");
			itemXML.append("<arr:string>").append(escapeXml(sku)).append("</arr:string>");
		}
		// Drops the trailing comma so the hash input is, for example, A1,B2 rather than A1,B2, for
		// SKUs A1 and B2.
		if (itemHash.length() > 1) {
			itemHash.deleteCharAt(itemHash.length() - 1);
		}

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:RemoveItems><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, itemHash.toString(), accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		// The SKUs are sent as a list of arr:string elements inside SkuList.
		xml.append("<v11:SkuList>").append(itemXML.toString()).append("</v11:SkuList>");
		xml.append("</v1:request></v1:RemoveItems>");

		// No handler is supplied, and the SKU list is carried as request data.
		ServiceRequest request = new ServiceRequest(
				ServiceMethod.REMOVE_TRADE_IN_ITEMS, 
				xml.toString(), 
				listener,
				null, 
				items,
				false);
		request.execute(context);
	}

	/**
	 * Refresh the trade in values of items in the Trade In basket
	 * @param skus the list of <code>string</code> skus to refresh
	 */  
	public static void refreshTradeInValues(final Context context, final List<String> skus, final ServiceListener listener) {
		// Prepare XML for the request.

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		// Generate a single hash string
		StringBuilder skuHash = new StringBuilder();
		StringBuilder skuXML = new StringBuilder();

		// Same joining as removeTradeInItems: SKUs are comma-separated for the hash and escaped
		// into arr:string elements for the body.
		for (final String sku : skus) {
			skuHash.append(sku).append(",");
			skuXML.append("<arr:string>").append(escapeXml(sku)).append("</arr:string>");
		}
		// Removes the final comma, so X,Y, becomes X,Y.
		if (skuHash.length() > 1) {
			skuHash.deleteCharAt(skuHash.length() - 1);
		}

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:RefreshValues><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, skuHash.toString(), accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:Skus>").append(skuXML.toString()).append("</v11:Skus>");
		xml.append("</v1:request></v1:RefreshValues>");

		ServiceRequest request = new ServiceRequest(
				ServiceMethod.REFRESH_TRADE_IN_VALUES, 
				xml.toString(), 
				listener,
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				try { 
					final String NAME_SPACE = "*";
					// The result is looked up under RefreshValuesResult, and each TradeInItem
					// under it is parsed without an expiry.
					Element resultElement = (Element) rootElement.getElementsByTagNameNS(NAME_SPACE, "RefreshValuesResult").item(0);

					List<TradeInItem> tradeins = new ArrayList<TradeInItem>();
					NodeList tradeItemList = resultElement.getElementsByTagNameNS(NAME_SPACE, "TradeInItem");
					for (int i = 0; i < tradeItemList.getLength(); i++) {
						Element tradeItemElement = (Element) tradeItemList.item(i);
						TradeInItem item = new TradeInItem(tradeItemElement);
						tradeins.add(item);
					}

					return new ServiceResponse(request, rawResult, rootElement, tradeins);
				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing Trade In Values", e);
					// A parse failure here reports ERR_SERVICE_PARSE_GET_TRADE_IN_VALUE, the same
					// code getTradeInValue uses.
					return new ServiceResponse(request, GameError.ERR_SERVICE_PARSE_GET_TRADE_IN_VALUE);
				}						
			}
		},
		skus,
		false);
		// The SKU list is carried as request data for the listener.
		request.execute(context);
	}


	/**
	 * Request the list of Pre-Orders for the users
	 *
	 */
	public static void getPreOrders(final Context context, final ServiceListener listener) {

		// Prepare XML for the request.

		String imei = GameCacheStore.getIMEI(context);
		// No network check; the common four hash inputs.
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetPreOrders><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("</v1:request></v1:GetPreOrders>");

		// Make Request

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_PRE_ORDERS, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				try { 
					final String NAME_SPACE = "*";
					Element resultElement = (Element) rootElement.getElementsByTagNameNS(NAME_SPACE, "GetPreOrdersResult").item(0);
					List<PreOrder> preOrders = new ArrayList<PreOrder>();
					// tradeItemList holds the PreOrder elements found at any depth under
					// GetPreOrdersResult, each turned into one PreOrder.
					NodeList tradeItemList = resultElement.getElementsByTagNameNS(NAME_SPACE, "PreOrder");
					for (int i = 0; i < tradeItemList.getLength(); i++) {
						Element preOrderElement = (Element) tradeItemList.item(i);
						PreOrder item = new PreOrder(preOrderElement);
						preOrders.add(item);
					}

					return new ServiceResponse(request, rawResult, rootElement, preOrders);
				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing PreOrders", e);
					// Failures map to ERR_SERVICE_PARSE_GET_PRE_ORDERS.
					return new ServiceResponse(request, GameError.ERR_SERVICE_PARSE_GET_PRE_ORDERS);
				}						
			}
		}, 
		null, 
		false);
		request.execute(context);
	}

	/**
	 * Enter the user into the prize draw for the given competition.
	 *
	 */
	public static void enterPrizeDraw(final Context context, final String competitionId, final ServiceListener listener) {

		// No network check; the competition id is hashed before the reward number and sent as
		// CompetitionReference.
		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:Register><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, competitionId, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:CompetitionReference>").append(escapeXml(competitionId)).append("</v11:CompetitionReference>");
		xml.append("</v1:request></v1:Register>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.ENTER_PRIZE_DRAW, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {	
				try { 
					// A missing Succeeded element defaults to false, so an incomplete response
					// counts as a failed entry.
					String succeeded = Util.getElementValue(rootElement, "Succeeded", "false");

					// The comparison ignores case, so True, true and TRUE all succeed, and the
					// payload is the string as received.
					if (succeeded.toUpperCase().equals("TRUE")) {
						return new ServiceResponse(request, rawResult, rootElement, succeeded);
					}

					// Any other value reports ERR_SERVICE_ENTER_PRIZE_DRAW_FAILED.
					return new ServiceResponse(request, GameError.ERR_SERVICE_ENTER_PRIZE_DRAW_FAILED);

				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing Enter Prize Draw", e);
					return new ServiceResponse(request, GameError.ERR_SERVICE_ENTER_PRIZE_DRAW_FAILED);
				}						
			}
		}, null, false);
		request.execute(context);
	}

	/**
	 * Asks for the user's result in a competition and maps the returned Status text to a
	 * PrizeDrawResultStatus payload.
	 */
	public static void checkPrizeDrawResults(final Context context, final String competitionId, final ServiceListener listener) {

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetResult><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, competitionId, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:CompetitionReference>").append(escapeXml(competitionId)).append("</v11:CompetitionReference>");
		xml.append("</v1:request></v1:GetResult>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.CHECK_PRIZE_DRAW_RESULT, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {	
				try { 
					// A missing Status falls back to NotEntered, and the text is upper-cased
					// before PrizeDrawResultStatus.fromString maps it.
					PrizeDrawResultStatus status = PrizeDrawResultStatus.fromString(Util.getElementValue(rootElement, "Status", "NotEntered").toUpperCase());
					if (status != null) {
						// A non-null NOT_INITIALISED status is treated as a failed check; every
						// other non-null status is returned as the payload.
						if (status != PrizeDrawResultStatus.NOT_INITIALISED) {
							return new ServiceResponse(request, rawResult, rootElement, status);
						} else {
							return new ServiceResponse(request, GameError.ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_FAILED);
						}
					}	

					// A null from fromString means the text matched no status and is reported as
					// STATUS_INVALID.
					return new ServiceResponse(request, GameError.ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_STATUS_INVALID);

				} catch (Exception e) {
					Logger.e(logTag, "Error Parsing Enter Prize Draw", e);
					return new ServiceResponse(request, GameError.ERR_SERVICE_CHECK_PRIZE_DRAW_RESULT_FAILED);
				}						
			}
		}, null, false);
		request.execute(context);
	}

	/**
	 * Registers a push token for this device, sending the fixed platform Android; there is no
	 * network check and no result handler.
	 */
	public static void registerForDevicePush(final Context context, String pushToken, 
			String deviceId, final ServiceListener listener) {

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:RegisterForDevicePush><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// Android is a hash input ahead of device id, push token and reward number, and the same
		// literal is sent in the Platform element.
		xml.append(Util.getHash(imei, hashDateFormat, "Android", deviceId, pushToken, rewardNumber, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:Platform>").append("Android").append("</v11:Platform>");
		xml.append("<v11:DeviceIdentifier>").append(escapeXml(deviceId)).append("</v11:DeviceIdentifier>");
		xml.append("<v11:PushToken>").append(escapeXml(pushToken)).append("</v11:PushToken>");
		xml.append("</v1:request></v1:RegisterForDevicePush>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.REGISTER_FOR_DEVICE_PUSH, 
				xml.toString(), 
				listener);
		// The three-argument constructor supplies no handler and no request data.
		request.execute(context);
	}


	/**
	 * Request the users freshdesk restore id from the web service and update shared preferences with the new details
	 *
	 */
	public static void getFreshDeskRestoreId(final Context context, final ServiceListener listener) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.GET_FRESHDESK_RESTORE_ID)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);
		// The cached email is both a hash input and the Email element, so whatever is cached at
		// call time identifies the support account.
		String email = GameCacheStore.getEmail(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:GetFreshdeskRestoreId><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, email, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:Email>").append(escapeXml(email)).append("</v11:Email>");
		xml.append("</v1:request></v1:GetFreshdeskRestoreId>");

		ServiceRequest request = new ServiceRequest(ServiceMethod.GET_FRESHDESK_RESTORE_ID, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, final String rawResult, Element rootElement) {
				// An empty or missing RestoreId leaves the cached restore id unchanged; the
				// response still counts as success.
				String restoreId = Util.getElementValue(rootElement, "RestoreId");

				if (!Util.isNullOrEmpty(restoreId)) {
					GameCacheStore.storeFreshdeskRestoreId(context, restoreId);
				}

				return new ServiceResponse(request, rawResult, rootElement, null);
			}
		}, null, true);
		request.execute(context);
	}

	/**
	 * updates the freshdesk restore id for the account.
	 *
	 * @param restoreId the freshdesk restore id to store
	 */
	public static void updateFreshDeskRestoreId(final Context context, final ServiceListener listener, String restoreId) {

		// Early exit on no network, with the error already reported.
		if (!isNetworkAvailable(context, listener, ServiceMethod.SET_FRESHDESK_RESTORE_ID)) {
			return;
		}

		String imei = GameCacheStore.getIMEI(context);
		long callTime = System.currentTimeMillis();
		String dateFormat = Util.getDateString(callTime);
		String hashDateFormat = getHashDateTime(callTime);
		String accessToken = GameCacheStore.getAccessToken(context);
		String rewardNumber = GameCacheStore.getRewardNumber(context);
		String email = GameCacheStore.getEmail(context);

		StringBuilder xml = new StringBuilder();
		xml.append("<v1:SetFreshdeskRestoreId><v1:request>");
		xml.append("<game:IMEI>").append(imei).append("</game:IMEI>");
		xml.append("<game:DateTime>").append(dateFormat).append("</game:DateTime>");
		xml.append("<game:AccessTokenHash>");
		// The hash covers reward number, cached email and the new restore id, then the access
		// token.
		xml.append(Util.getHash(imei, hashDateFormat, rewardNumber, email, restoreId, accessToken));
		xml.append("</game:AccessTokenHash>");
		xml.append("<v11:RewardNumber>").append(rewardNumber).append("</v11:RewardNumber>");
		xml.append("<v11:Email>").append(escapeXml(email)).append("</v11:Email>");
		xml.append("<v11:RestoreId>").append(escapeXml(restoreId)).append("</v11:RestoreId>");
		xml.append("</v1:request></v1:SetFreshdeskRestoreId>");

		// The restore id travels as request data so the handler caches the value that was sent.
		HashMap<String, Object> passbackData = new HashMap<String, Object>();
		passbackData.put("restoreId",restoreId);

		ServiceRequest request = new ServiceRequest(ServiceMethod.SET_FRESHDESK_RESTORE_ID, 
				xml.toString(), 
				listener, 
				new ServiceResultHandler() {

			@Override
			public ServiceResponse processResult(final ServiceRequest request, String rawResult, Element rootElement) {

				HashMap<String, Object> recallData = (HashMap<String, Object>) request.getRequestData(); 
				// Only a non-empty value is cached; an empty restoreId is still sent to the
				// service but leaves the local cache as it was.
				String restoreId = (String) recallData.get("restoreId");

				if (!Util.isNullOrEmpty(restoreId)) {
					GameCacheStore.storeFreshdeskRestoreId(context, restoreId);
				}

				return new ServiceResponse(request, rawResult, rootElement, null);
			}
		}, passbackData, true);
		request.execute(context);
	}

	/**
	 * Public so callers can run the same check; on failure it builds a ServiceRequest from the
	 * method alone and calls listener.serviceResponseError synchronously before returning false.
	 */
	public static boolean isNetworkAvailable(Context context, ServiceListener listener, ServiceMethod method) {

		// The false argument is passed straight to Util.isNetworkAvailable.
		if (Util.isNetworkAvailable(context, false)){
			return true;
		} else {
			// This request carries only the method, so the error response can be matched to the
			// call that failed.
			ServiceRequest request = new ServiceRequest(method);      
			listener.serviceResponseError(new ServiceResponse(request, GameError.ERR_GENERIC_NO_NETWORK));
		}

		return false;
	}

	/**     
	 * Format the date to required format from Milliseconds
	 * @param dateTime The date and time in milliseconds <code>long</code>
	 * @return The formatted date as a string 
	 */
	public static String getHashDateTime(final long dateTime) {
		Date date = new Date(dateTime);
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe; it
		// uses the default time zone, so 0 ms gives 01/01/1970 00:00:00 only where local time is
		// UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Encode a value for use as XML element text
	 * @param value the raw text value <code>String</code>
	 * @return the encoded text, or null when value is null
	 */
	private static String escapeXml(final String value) {
		// TextUtils.htmlEncode replaces &, <, >, quote and apostrophe with entities, so A&B
		// becomes A&amp;B; null stays null, which StringBuilder.append then writes as the text
		// null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
