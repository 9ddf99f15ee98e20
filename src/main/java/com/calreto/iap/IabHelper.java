/*
 * Wraps the store's billing binder in callbacks and verified Purchase objects. startSetup binds
 * the service and stores it in mService once the store confirms v3 in-app support;
 * queryInventoryAsync, launchPurchaseFlow and consume all call through mService, so setup must
 * have succeeded first. A purchase runs in two halves: launchPurchaseFlow remembers the request
 * code and listener, and handleActivityResult matches the returning result against them. Every
 * purchase read from the store, whether owned or just bought, passes verifyPurchase before a
 * Purchase is built. dispose unbinds and sets mDisposed, which stops a pending inventory result
 * from reaching its listener.
 */
package com.calreto.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

// Talks to the store's in-app billing service (API version 3) for AMGInAppBridge: binds it,
// reads the owned purchases, starts the store's purchase screen and consumes purchases.
// Every purchase must carry the store's signature (SHA1withRSA) checked with the app's public key.
public class IabHelper
{
	// The store's response codes
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Reported when bindService fails, when no billing binder comes back, or when a query runs
	 * with no bound service.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Used by handleActivityResult when the purchase screen returns no data intent at all.
	 */
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	// IabHelper's own result codes
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * Reported when a Purchase can't be built because its purchase data is not valid JSON.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	/**
	 * Reported when verifyPurchase rejects a purchase, whether owned or just bought.
	 */
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Passed as the API version on every call to the store's service.
	 */
	static final int API_VERSION = 3;
	/**
	 * Every query, buy and support check asks only for this item type.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Key of the response code in every bundle or intent the store returns; getResponseCode reads
	 * it.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	/**
	 * A non-empty value means more owned purchases remain; queryPurchases sends it back to fetch
	 * the next page.
	 */
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private static final String TAG = "IabHelper";

	/**
	 * Set to the application context, so the helper does not keep the caller's Activity alive.
	 */
	private Context mContext;
	/**
	 * The app's Base64 X.509 public key; verifyPurchase decodes it again on each check.
	 */
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	private boolean mDisposed = false;
	/**
	 * Set in onServiceConnected and cleared on disconnect or dispose; null means no service is
	 * bound.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Lets queryInventoryAsync hand its worker thread's result back to the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Request code and listener of the purchase in flight; handleActivityResult matches the code
	 * and clears the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	/**
	 * The listener hears back straight away if bindService returns false, otherwise once the
	 * service connects.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Binding the store's billing service.");
		if (mServiceConn != null) mContext.unbindService(mServiceConn); // set up again: the earlier binding goes
		mServiceConn = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) { // no billing binder came back: no store answers
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store answers the billing bind."));
					return;
				}
				int response;
				try {
					// A RemoteException here is reported as IABHELPER_REMOTE_EXCEPTION, so the
					// listener still gets a result.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				if (response == BILLING_RESPONSE_RESULT_OK)
					listener.onIabSetupFinished(new IabResult(response, "Billing set up."));
				else
					listener.onIabSetupFinished(new IabResult(response, "The store refuses in-app billing v3 for " + mContext.getPackageName()));
			}

			// Clearing mService makes later queries report BILLING_UNAVAILABLE instead of calling
			// a dead binder.
			public void onServiceDisconnected(ComponentName name) {
				logDebug("The store's billing service went away.");
				mService = null;
			}
		};

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package keeps the bind to the store's own service.
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No store answers the billing bind."));
		}
	}

	/**
	 * mDisposed is set before unbinding, so an inventory result already posted to the main thread
	 * is dropped.
	 */
	public void dispose()
	{
		logDebug("Disposing.");
		mDisposed = true;
		if (mServiceConn != null) mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	// Reads the owned purchases on a worker thread; the listener runs on the main thread.
	// The game reads no item details, so querySkuDetails asks for nothing more.
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener)
	{
		// getPurchases is a blocking binder call, so it runs on its own thread.
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				final IabResult result = queryPurchases(inv);
				mMainHandler.post(new Runnable() {
					public void run() {
						// The inventory is passed only on success, so a partly filled one from a
						// failed query never reaches the listener.
						if (!mDisposed) listener.onQueryInventoryFinished(result, result.isSuccess() ? inv : null);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(Inventory inv)
	{
		// A null token asks for the first page; each later pass sends the token the previous page
		// returned.
		String continueToken = null;
		IInAppBillingService service = mService; // dispose() may clear the field meanwhile
		if (service == null) return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "The store's billing service is not bound.");
		try {
			do {
				logDebug("getPurchases from " + continueToken);
				Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK)
					return new IabResult(response, "The store refused the owned purchases.");

				// The two lists are paired by index: the signature at i belongs to the purchase
				// data at i.
				ArrayList<String> purchaseDataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
				for (int i = 0; i < purchaseDataList.size(); i++) {
					String purchaseData = purchaseDataList.get(i);
					String signature = signatureList.get(i);
					// One failed signature ends the whole query with VERIFICATION_FAILED rather
					// than skipping that purchase.
					if (!verifyPurchase(purchaseData, signature)) {
						logError("The purchase fails the signature check: " + purchaseData);
						return new IabResult(IABHELPER_VERIFICATION_FAILED, "An owned purchase fails the signature check.");
					}
					// The Purchase constructor throws JSONException on bad data, which ends the
					// query with IABHELPER_BAD_RESPONSE.
					inv.addPurchase(new Purchase(purchaseData, signature));
				}
				continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "The store failed while listing owned purchases.");
		} catch (JSONException e) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "An owned purchase's data is not JSON.");
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Owned purchases read.");
	}

	/**
	 * extraData goes to the store as the developer payload and returns inside the purchase JSON.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		try {
			logDebug("Asking the store to buy " + sku + ", payload: " + extraData);
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logError("The store refused the buy intent: " + response);
				listener.onIabPurchaseFinished(new IabResult(response, "The store refused the purchase."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Both are stored before the screen opens, because the result comes back later through
			// the activity's onActivityResult into handleActivityResult.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// Clearing the listener keeps a later result with the same request code from being
			// taken as this failed purchase.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Could not start the store's screen."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "The store failed while starting the purchase."), null);
		}
	}

	// The store's purchase screen came back: true when it was the purchase this helper started.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The listener is taken and cleared before anything else, so a second result with the same
		// code returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// A null intent counts as ERROR; an intent without RESPONSE_CODE counts as OK through
		// getResponseCode.
		int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : getResponseCode(data.getExtras());
		IabResult result;
		Purchase purchase = null;
		// The activity result code is checked before the store's code: RESULT_CANCELED is reported
		// as user-cancelled even when the store's code is 0.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "The purchase was cancelled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "The store's screen gave an unknown result.");
		} else if (response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "The store reports a failed purchase.");
		} else {
			String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
			String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
			logDebug("Purchase data: " + purchaseData + ", signature: " + dataSignature);
			if (!verifyPurchase(purchaseData, dataSignature)) {
				logError("The purchase fails the signature check: " + purchaseData);
				result = new IabResult(IABHELPER_VERIFICATION_FAILED, "The purchase fails the signature check.");
			} else {
				try {
					purchase = new Purchase(purchaseData, dataSignature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "The purchase data is not JSON.");
				}
			}
		}
		// The listener gets a Purchase only on success; every failure passes null.
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	// Blocking: call it off the main thread.
	public void consume(Purchase itemInfo) throws IabException
	{
		try {
			logDebug("Consuming " + itemInfo.getSku() + ", token: " + itemInfo.getToken());
			// The token comes from the purchase JSON's purchaseToken field; a store code other
			// than 0 becomes an IabException carrying that code.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), itemInfo.getToken());
			if (response != BILLING_RESPONSE_RESULT_OK)
				throw new IabException(response, "The store refused to consume " + itemInfo.getSku());
			logDebug("Consumed " + itemInfo.getSku());
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "The store failed while consuming " + itemInfo);
		}
	}

	/**
	 * A null bundle or a missing key both count as OK; a bundle holding RESPONSE_CODE 7 gives 7.
	 */
	private static int getResponseCode(Bundle b)
	{
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) return BILLING_RESPONSE_RESULT_OK; // the store leaves it out when all went well
		// Casting to Number accepts the code whether the bundle holds it as an Integer or as a
		// Long.
		return ((Number) o).intValue();
	}

	// The store's signature: SHA1withRSA over the purchase JSON, checked with the app's key (Base64 X.509).
	private boolean verifyPurchase(String signedData, String signature)
	{
		// Empty data or an empty signature fails without touching the key.
		if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logError("Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg)
	{
		// Debug lines appear only after enableDebugLogging(true); errors are always logged.
		if (mDebugLog) Log.d(TAG, msg);
	}

	private void logError(String msg)
	{
		Log.e(TAG, "billing error: " + msg);
	}
}
