// Stand-in for the Play Store's in-app billing service (bound with action
// com.android.vending.billing.InAppBillingService.BIND in package com.android.vending).
// It answers unpaid: the app owns nothing, a buy intent leads to StoreActivity, which comes back
// cancelled, and consumePurchase refuses a token it does not hold. Only addPurchase, called by a
// test with purchase data and a signature the test made, gives it an owned purchase.
// It is not declared in the app's manifest: a test hands its binder to the service binding.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StoreService extends Service {
	static final String TAG = "StoreService";
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	// purchase token -> { productId, purchase data, signature }
	private final Map<String, String[]> mOwned = new ConcurrentHashMap<String, String[]>();

	public void addPurchase(String purchaseData, String signature) throws JSONException {
		Log.i(TAG, "addPurchase: " + purchaseData + " signature: " + signature);
		JSONObject o = new JSONObject(purchaseData);
		mOwned.put(o.getString("purchaseToken"), new String[] { o.getString("productId"), purchaseData, signature });
	}

	private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {
		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			Log.i(TAG, "isBillingSupported: " + apiVersion + " " + packageName + " " + type);
			return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
			Log.i(TAG, "getBuyIntent: " + apiVersion + " " + packageName + " " + sku + " " + type + " payload: " + developerPayload);
			Intent screen = new Intent(StoreService.this, StoreActivity.class);
			screen.putExtra("sku", sku);
			screen.putExtra("developerPayload", developerPayload);
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(StoreService.this, 0, screen, 0));
			return b;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Log.i(TAG, "getPurchases: " + apiVersion + " " + packageName + " " + type + " continuation: " + continuationToken);
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String[] p : mOwned.values()) {
				skus.add(p[0]);
				data.add(p[1]);
				signatures.add(p[2]);
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			boolean held = purchaseToken != null && mOwned.remove(purchaseToken) != null;
			Log.i(TAG, "consumePurchase: " + apiVersion + " " + packageName + " " + purchaseToken + (held ? " consumed" : " refused, not owned"));
			return held ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind: " + intent);
		return mBinder;
	}
}
