package com.calreto.iap;

import org.json.JSONException;
import org.json.JSONObject;

// One purchase as the store reports it: its JSON purchase data (orderId, packageName, productId,
// purchaseTime, purchaseState, developerPayload, purchaseToken) and the store's signature of it.
public class Purchase
{
	private final String mOriginalJson;
	private final String mSignature;
	private final String mOrderId;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() { return mSku; }
	public String getDeveloperPayload() { return mDeveloperPayload; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }

	public String toString()
	{
		return "Purchase(order " + mOrderId + ", sku " + mSku + ")";
	}
}
