/*
 * Connects a Unity game to Google Play in-app billing through an IabHelper, keeping almost all
 * state in static fields shared with the single instance the constructor registers. Native calls
 * enter through InitBillingService, ItemPurchase and ConfirmInAppOk. Setup runs startSetup and
 * then an inventory query, after which owned purchases are replayed to Unity one every three
 * seconds on a background thread. A purchase sets mbNowProcessing, finishes in
 * mPurchaseFinishedListener by way of doActivityResult, and stays busy until Unity confirms its
 * signature, which consumes it off the calling thread and clears the current item.
 */
package com.calreto.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calreto.billiardsgod.AMG;

import java.util.ArrayList;
import java.util.List;

public class AMGInAppBridge
{
	/**
	 * Request code for launchPurchaseFlow; the host activity must pass its result back through
	 * doActivityResult for the purchase listener to fire.
	 */
	public static int ACTIVITY_PURCHASE = 20080401;
		
	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	protected static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;
	
	/**
	 * Set by the constructor; StartIAPService and ConfirmInAppOk dereference it, so an instance
	 * must be built before those static entry points run.
	 */
	private static AMGInAppBridge mIAPModule = null;

	public static Activity mActivity = null;
	public static Context mContext = null;
	private IabHelper mGoogleBillingHelper = null;
	private Inventory mInventory = null;
	/**
	 * Purchases already reported to Unity but not yet consumed; Confirm searches it by signature
	 * and ResetStatus removes entries from it.
	 */
	private static ArrayList<Purchase> mLastPurchases;
	
	/**
	 * Transaction id and SKU of the current purchase or the last restored item, used in log lines
	 * and in the failure message.
	 */
	private static int mItemSeed;
	private static String mItemCode;
	private static String mInAppKey = "";
	
	/**
	 * True only after an inventory query succeeds.
	 */
	public static boolean mbCanPurchasable = false;
	/**
	 * Busy flag, set during setup and during a purchase, and cleared by ResetStatus or a failed
	 * setup or query.
	 */
	public static boolean mbNowProcessing = false;
	public static boolean mbNowExit = false;
	public static boolean CallFromReceiverCheckInAppProduct = false;
	
	public static AMGInAppBridge GetIAPModule()
	{
		return mIAPModule;
	}
	
	/**
	 * Synchronized on the instance, so removals cannot interleave with Confirm's iteration or with
	 * the adds made under the same lock.
	 */
	private synchronized void ResetStatus(Purchase purchase)
	{
		if(purchase != null)
			mLastPurchases.remove(purchase);
		mItemSeed = 0;
		mItemCode = "";
		mbNowProcessing = false;
	}
	
	
	public AMGInAppBridge(Activity _parent, Context _context)
	{
		mActivity = _parent;
		mContext = _context;
		mIAPModule = this;
		mLastPurchases = new ArrayList<Purchase>();
	}	
	
	public void StopIAPService()
	{		
		// After dispose, the next StartService builds a new helper with whatever mInAppKey then
		// holds, which is empty unless InitBillingService runs again.
		if(mGoogleBillingHelper != null) mGoogleBillingHelper.dispose();
		mGoogleBillingHelper = null;
		mbNowProcessing = false;
		mbCanPurchasable = false;
	}	
	
	public boolean doActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mGoogleBillingHelper != null){
			// Returns whether the helper handled this request code, so the activity can process
			// other results itself.
			return mGoogleBillingHelper.handleActivityResult(requestCode, resultCode, data);
		}
		return(false);
	}
	
	
	
	public static void StartIAPService()
	{
		// Already init ? then just use already inited service.
		if(mbCanPurchasable)
		{
			Log.i("AMGIapV2", "StartIAPService - already inited");
			return;
		}		
		mIAPModule.StartService();
	}
	
	public void StartService()
	{		
		// The guard keeps a second setup from starting while one is running or after billing is
		// ready.
		if( !mbNowProcessing && !mbCanPurchasable)
		{
			mbNowProcessing = true;
			if(mGoogleBillingHelper == null) {
				mGoogleBillingHelper = new IabHelper(mActivity, mInAppKey);								
				mInAppKey = "";
				mGoogleBillingHelper.enableDebugLogging(false);
			}
			// a helper left by a failed setup or inventory query sets up again
			mGoogleBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						Log.i("AMGIapV2", "Problem setting up In-app Billing: "+ result);
						mbCanPurchasable = false;
						mbNowProcessing = false;
						// Both flags are cleared, so a later StartService can retry setup.
						AMG.UnitySendMessage("IAPCallback", "connectfail");
			        }
					else
					{
						mGoogleBillingHelper.queryInventoryAsync(true, mGotInventoryListener);	
					}
				}
			});
		}
	}

	public void ReceiverCallPromotionCodeProducts()
	{
		// Sanity check for billing helper. Set flag to indicate this was
		// invoked by promotion code receiver, then ask helper to query for
		// products (which will then call the mGotInventoryListener).
		if (mGoogleBillingHelper != null) {
			CallFromReceiverCheckInAppProduct = true;
			mGoogleBillingHelper.queryInventoryAsync(true, mGotInventoryListener);
			Log.i("AMGIapV2", "ReceiverCallPromotionCodeProducts");
		}
		else {
			Log.i("AMGIapV2", "ReceiverCallPromotionCodeProducts -> BillingHelper Not Ready!");
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener()
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inventory)
		{
			Log.d("IAPGoogle", "Query inventory finished.");
			
			if (result.isFailure())
			{
				mbNowProcessing = false; mbCanPurchasable = false;
				// The receiver flag is cleared as well, so the next replay is not marked as coming
				// from the promotion-code receiver.
				CallFromReceiverCheckInAppProduct = false;
				Log.i("AMGIapV2", "Failed to query inventory: " + result);
				return;
			}
			else
			{
				mInventory = inventory;
				mbNowProcessing = false; mbCanPurchasable = true;
				Log.i("AMGIapV2", "Initial inventory query finished;");
				ProcessAlreadyOwned();//<-recover all owned products.
			}
		}
	};
	
	public synchronized void ProcessAlreadyOwned()
	{
		new Thread(new Runnable() {
		    // Reports every owned, not yet consumed purchase to Unity, one at a time.
			public void run() {
				List<Purchase> purlist = mInventory.getAllPurchases();
		    	for (Purchase curPur : purlist)
		    	{
		    		// While a purchase is busy, the item is skipped rather than retried, and the
		    		// three-second sleep still follows; the loop stops when billing is lost or
		    		// mbNowExit is set.
		    		if(mbCanPurchasable && !mbNowProcessing)
		    		{
		    			synchronized (AMGInAppBridge.this) { mLastPurchases.add(curPur); }
			    		String payload = curPur.getDeveloperPayload();
			    		// The payload is the tranId string passed to launchPurchaseFlow, so "42"
			    		// gives mItemSeed 42; an empty payload keeps the previous value.
			    		if(payload != null && !payload.equals("")) mItemSeed = Integer.valueOf(payload);
			    		mItemCode = curPur.getSku();
			    		InAppSuccessRestore(curPur.getOriginalJson(),curPur.getSignature(),CallFromReceiverCheckInAppProduct);
			    		Log.i("AMGIapV2", "Owned Item Request: " + mItemCode + " tranid: " + mItemSeed);
		    		}
		    		else if(!mbCanPurchasable || mbNowExit)
		    		{
		    			break;
		    		}
		    		try {
		    			Thread.sleep(3000); // After 3 seconds, send next product for checking.
		    		} catch (InterruptedException e) {}
		    	}
		    	// The receiver flag lasts for one full replay pass and is then cleared.
		    	CallFromReceiverCheckInAppProduct = false;
			}
		}).start();
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			if (result.isFailure()) 
			{
				Log.i("AMGIapV2", "Error purchasing: " + result + " itemcode: " + mItemCode);
				boolean cancel = false;
				// A user cancel is reported as 1 in the failure message, and any other error as 0.
				if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED)
					cancel = true;
				InAppFail(mItemSeed, mItemCode, cancel);
				// The purchase may be null on failure, and ResetStatus then only clears the
				// current item and the busy flag.
				ResetStatus(purchase);
			}
			else
			{
				Log.i("AMGIapV2", "Success purchasing itemcode: " + mItemCode);
				synchronized (AMGInAppBridge.this) { mLastPurchases.add(purchase); }
				// mbNowProcessing stays set here; it is cleared only when Unity confirms this
				// signature through Confirm.
				InAppSuccess(purchase.getOriginalJson(),purchase.getSignature());
			}
		}
	};

	public synchronized boolean PurchaseItem(String itemCode, String tranId)
	{
		if(!mbCanPurchasable) {
			// Setup is only requested, and the method still returns false, so the caller must
			// retry once billing is ready.
			StartService();
		}
		else
		{
			if( mbNowProcessing)
			{
				return false;
			}
			mbNowProcessing = true;			
			Log.i("AMGIapV2", "Launching purchase flow..." + itemCode + "  tranID " + tranId);

			// The tranId goes as the extra data argument and comes back later as the purchase's
			// developer payload.
			mGoogleBillingHelper.launchPurchaseFlow(mActivity, itemCode, ACTIVITY_PURCHASE,
					mPurchaseFinishedListener, tranId);
			return true;
		}
		return false;
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if (result.isSuccess()) {
				Log.i("AMGIapV2", "Consumption Completed : " + mItemCode + " tranID:" + mItemSeed);
			} else {
				Log.i("AMGIapV2", "Error while consuming: " + result + " : " + mItemCode + " tranID:" + mItemSeed);
			}
			ResetStatus(purchase);
		}
	};

	public synchronized void Confirm(String signature)
	{
		for (Purchase p : mLastPurchases)
		{
			Log.i("AMGIapV2", String.format("Confirm: checking item %s", p.getSku()));
			// The first stored purchase with an equal signature is consumed, and the search stops
			// there.
			if (p.getSignature().equals(signature))
			{
				final Purchase confirmPurchase = p;
				// consume blocks until Play answers, so it runs on a new thread and Confirm
				// returns at once; either outcome resets the status.
				new Thread(new Runnable() {
					public void run() {
						try
						{
							mGoogleBillingHelper.consume(confirmPurchase);
							Log.i("AMGIapV2", "Consumption Completed : " + mItemCode + " tranID:" + mItemSeed);
							ResetStatus(confirmPurchase);
						}
						catch(IabException e)
						{
							Log.i("AMGIapV2", "Error while consuming : " + mItemCode + " tranID:" + mItemSeed);
							e.printStackTrace();
							ResetStatus(confirmPurchase);
						}
					}
				}).start();
				return;
			}
		}
		Log.i("AMGIapV2", String.format("Confirm Error: signature %s not found", signature));
		// An unknown signature still clears the current item and the busy flag, so new purchases
		// are not blocked.
		ResetStatus(null);
	}
	
	/** HERE COME INTERFACE These functions can be called from JNI */
	public static void InitBillingService(String key)//JNI
	{
		Log.i("AMGIapV2", "InitBillingService: init - " + mInAppKey);
		mInAppKey = key;
		StartIAPService();
	}
	
	public static void ConfirmInAppOk(String signature)//JNI
	{
		Log.i("AMGIapV2", "ConfirmInAppOkJNI: signature - " + signature);
		mIAPModule.Confirm(signature);
	}
	
	public static void CloseInApp()
	{
		Log.i("AMGIapV2", "CloseInAppJNI: last tranid = " + mItemSeed);
	}

	public static boolean ItemPurchase(int tranId, String ItemID)//JNI
	{		
		if(!mbCanPurchasable){
			Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - not purchasable");
			return false;
		}

		if(mbNowProcessing)
		{
			Log.i("AMGIapV2", "AMGInAppBridge::ItemPurchase - buy request exists already");
			return false;
		}
		mItemCode = ItemID;
		mItemSeed = tranId;
		if(mIAPModule!=null)
		{				
			// The int is sent as its decimal text, so 42 becomes "42".
			String tranid = String.format("%d", mItemSeed);
			return mIAPModule.PurchaseItem(mItemCode,tranid);
		}	
		return false;	
	}
	
	// Send Success Message to UnityMessage
	protected static void InAppSuccess(String signeddata, String signature)
	{	
		Log.i("AMGIapV2", "InAppSuccess - " + signeddata);
		// Unity receives the signed purchase JSON and its signature joined by '&'.
		String message = String.format("%s&%s", signeddata,signature);
		AMG.UnitySendMessage("NotifyIAPSuccess", message);
	}
	
	protected static void InAppSuccessRestore(String signeddata, String signature, boolean callFromReceiver)
	{	
		Log.i("AMGIapV2", "InAppSuccessRestore - " + signeddata);
		// The boolean is written as "true" or "false", appended as the third field after the JSON
		// and the signature.
		String message = String.format("%s&%s&%s", signeddata,signature,callFromReceiver);
		AMG.UnitySendMessage("NotifyIAPSuccessRestore", message);
	}
	
	// Send Failed Message to UnityMessage
	protected static void InAppFail(int tranId,String itemname,boolean cancelled)
	{
		Log.i("AMGIapV2", "InAppFail: " + tranId + ", " + itemname + ", " + cancelled);
		if(itemname==null) itemname ="";
		// With tranId 42, SKU sku and a cancel, the message reads "42&sku&1".
		String message = String.format("%d&%s&%d", tranId, itemname, (cancelled?1:0));
		AMG.UnitySendMessage("NotifyIAPFail", message);
	}
}
