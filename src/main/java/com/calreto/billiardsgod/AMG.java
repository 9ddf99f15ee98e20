/*
 * Bridges a Unity game to Android services: the host activity forwards its lifecycle and result
 * callbacks here, and this class passes them on to helper components and reports outcomes to Unity
 * as string messages. Setup takes two steps. onCreate stores the activity and initializes the
 * utilities and native wrapper. onCreate2 then posts code 1000001 to mCommonHandler, so
 * initOnCreate runs later from the message queue; it checks launch links or the install referrer
 * and creates the purchase bridge and the games wrapper. All methods share the static mAct,
 * mIAPHandler and mGPG, and purchase and games calls do nothing, or only log, until initOnCreate
 * has created those objects.
 */
package com.calreto.billiardsgod;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calreto.gpg.AMGGPGWrapper;
import com.calreto.iap.AMGInAppBridge;
import com.calreto.util.AMGFlurryAgent;
import com.calreto.util.AMGInstallReferrer;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.calreto.util.NetworkStatusListener;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AMG implements AMGGPGWrapper.GPGSignResultListener {
    public static String TAG = "UnityAMGPlugin";
    /**
     * Name of the Unity scene object that receives every message sent through
     * UnitySendMessage(String, String).
     */
    final static String AMG_UNITY_OBJECT = "AMGAndroidManager";
	final static int RC_RESOLVE = 5000;
	/**
	 * Request code for the achievements and leaderboard screens; their results reach
	 * onActivityResult like any other.
	 */
	final static int RC_UNUSED = 5001;
    /**
     * Chooses the market type reported in StartService: true gives "tstore", false gives "google".
     */
    public static boolean mIsTStoreApp = false;
    public static AMGInAppBridge mIAPHandler = null;
    private static boolean mInited = false;
	private static AMGGPGWrapper mGPG = null;
    /**
     * Set by the constructor; initOnCreate registers it with the games wrapper as the sign-in
     * listener, so an AMG has to be constructed before that runs.
     */
    private static AMG mAmgInstance = null;
    private static Activity mAct = null;
    /**
     * Gates immersive mode in onCreate, onResume and onWindowFocusChanged together.
     */
    private static boolean mbUseImmersiveMode = true;
    /**
     * Stays empty until SetVersionType is called with a value from 0 to 3.
     */
    public static String mVersionTypeTag = "";

    protected AMG() {
        mAmgInstance = this;
    }

	static Activity getUnityActivity() {
		return UnityPlayer.currentActivity;
	}
    
    /**
     * Stores the activity that every later call relies on, then initializes the utilities,
     * immersive mode and native wrapper, each handed mCommonHandler for posting back. The mInited
     * check makes a repeated call only log.
     */
    public static void onCreate(Activity a){
        if (mInited) {
            Log.e(TAG, "AMG::onCreate - already inited");
        } else {
            mAct = a;
            Log.e(TAG, "AMG::onCreate");
            AMGUtil.Init(a, TAG, "hanpanpool.default");
            if (mbUseImmersiveMode) {
                AMGUtil.initImmersiveMode(true, mCommonHandler);
            }
            AMGNativeWrapper.Init(a, mCommonHandler);
        }
    }


    /**
     * A no-argument Handler binds to the Looper of the thread that initializes this class, so
     * every case below runs on that thread.
     */
    public static Handler mCommonHandler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Posted by onCreate2, so the heavier setup runs from the message queue after
                // onCreate has returned.
                case 1000001:
                    initOnCreate((Bundle)msg.obj);
                    break;
                // This is the code that onResume passes to NetworkStatusListener.start; both state
                // masks go as JSON to the AppInstance object rather than to AMGAndroidManager.
                case 1000012:
                    JSONObject json = new JSONObject();
                    try {
                        json.put("OldState", NetworkStatusListener.mOldStateMask);
                        json.put("CurrState", NetworkStatusListener.mCurStateMask);
                        UnityPlayer.UnitySendMessage("AppInstance", "NativeNetstatusChange", json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case AMGNativeWrapper.MSG_GEO_LOCATION:
                    String geolocation = (String) msg.obj;
                    AMG.UnitySendMessage("NotifyGeoLocationChange", geolocation);
                    break;
                case AMGNativeWrapper.MSG_GEO_ADDRESS:
                    String geoaddress = (String) msg.obj;
                    AMG.UnitySendMessage("NotifyGeoAddressChange", geoaddress);
                    break;
                // Every other code, including those the native wrapper posts itself, is handled by
                // AMGNativeWrapper.
                default:
                    AMGNativeWrapper.handleMessage(msg);
                    break;
            }
        };
    };

    /**
     * Order matters: launch links are checked before the purchase and games objects exist, and
     * mAct must already be set by onCreate because each step uses it.
     */
    public static void initOnCreate(Bundle savedInstanceState) {
        AMGUtil.PrintLog("initOnCreate: start");

        // The install referrer is consulted only when the launching intent carries no data URI.
        if (!checkCustomUrl())
            checkInstallReferrer();

        AMGUtil.InstallShortcut(mAct);

        mIAPHandler = new AMGInAppBridge(mAct, mAct.getApplicationContext());

        mGPG = new AMGGPGWrapper();
        mGPG.onCreate(mAct, mAmgInstance);

        AMGUtil.PrintLog("initOnCreate: done");
    }

    /**
     * Defers initOnCreate through the handler instead of calling it directly; the bundle travels
     * as the message object.
     */
    public static void onCreate2(Bundle savedInstanceState) {
        Message msg = new Message();
        msg.what = 1000001;
        msg.obj = savedInstanceState;
        mCommonHandler.sendMessage(msg);
    }

    /**
     * Purchase results go to the purchase bridge only for its own request code, while the native
     * wrapper and, once created, the games wrapper see every result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mIAPHandler != null) {
            if(requestCode == AMGInAppBridge.ACTIVITY_PURCHASE)
                mIAPHandler.doActivityResult(requestCode, resultCode, data);
        }

        AMGNativeWrapper.onActivityResult(requestCode, resultCode, data);

        if(mGPG != null)
            mGPG.onActivityResult(requestCode, resultCode, data);
    }

    public static void onStart() {
        AMGFlurryAgent.onStartSession(mAct);
    }

    public static void onStop() {
        if(mGPG != null)
            mGPG.onStop();

        AMGFlurryAgent.onEndSession(mAct);
    }

    public static void onPause() {
        NetworkStatusListener.stop();
    }

    /**
     * Clears every scheduled local alarm whenever the game returns to the foreground, then
     * restores immersive mode and restarts the network monitoring that onPause stopped, so state
     * changes are reported only while resumed.
     */
    public static void onResume() {
        CancelAllLocalAlarms();

        AMGNativeWrapper.onResume();
        if (mbUseImmersiveMode) {
            AMGUtil.setImmersiveMode(true);
        }
        NetworkStatusListener.start(mAct, mCommonHandler, 1000012);
    }

    /**
     * After this, mIAPHandler is null and every purchase call below becomes a no-op.
     */
    public static void onDestroy() {
        if(mIAPHandler != null) {
            mIAPHandler.StopIAPService();
        }
        mIAPHandler = null;
        Log.e(TAG, "UnityAMGActivity - onDestroy");
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        AMGUtil.PrintLog("onWindowFocusChanged: " + hasFocus);
        if (hasFocus) {
            if (mbUseImmersiveMode) {
                AMGUtil.setImmersiveMode(hasFocus);
            }
        }
    }

    public static void exitGame(){
        if(mIAPHandler != null) {
            mIAPHandler.StopIAPService();
            mIAPHandler = null;
        }
        AMGUtil.PrintLogError("exitGame: done");
    }


    /**
     * Maps 0 to Live, 1 to QA, 2 to Test and 3 to Dev; any other value keeps the previous tag. The
     * tag reaches the games wrapper only if it already exists, so a call before initOnCreate
     * changes just the static field.
     */
    public static void SetVersionType(int versionType) {
    	switch(versionType) {
    	case 0:
    		mVersionTypeTag = "Live";
    		break;
    	case 1:
    		mVersionTypeTag = "QA";
    		break;
    	case 2:
    		mVersionTypeTag = "Test";
    		break;
    	case 3:
    		mVersionTypeTag = "Dev";
    		break;
    	};

        if(mGPG != null)
            mGPG.SetVersionTag(mVersionTypeTag);
    }


    /**
     * Starts games sign-in, whose result arrives later through the listener callbacks. It then
     * reports device details, skipping empty values, and sends NotifyStartServiceDone last so
     * Unity knows the earlier notices have gone out.
     */
    public static void StartService() {
        if(mGPG != null)
            mGPG.startLogin();

        String email = AMGNativeWrapper.getEmailJNI();
        if (!email.equals(""))
            UnitySendMessage("NotifyEmailAddress", email);

        String phoneno = AMGNativeWrapper.getPhoneNumberJNI();
        if (!phoneno.equals(""))
            UnitySendMessage("NotifyPhoneNumber", phoneno);

        if(mIsTStoreApp)
        {    
            UnitySendMessage("NotifyMarketType", "tstore");
        }
        else
        {	
            UnitySendMessage("NotifyMarketType", "google");
        }

        String lnCode = AMGNativeWrapper.getLanguageCode();
        Log.e("AMG", "LanguageCode : " + lnCode);
        if (!lnCode.equals(""))
            UnitySendMessage("NotifyLanguageCode", lnCode);

        String cnCode = AMGNativeWrapper.getCountryCode();
        Log.e("AMG", "CountryCode : " + cnCode);
        if (!cnCode.equals(""))
            UnitySendMessage("NotifyISOCountryCode", cnCode);

        UnitySendMessage("NotifyStartServiceDone", "");
        Log.e(TAG, "StartService - done");
    }


    public static void UpdateDeviceCapacity() {
        long totalInternal = AMGNativeWrapper.GetTotalInternalMemorySize();
        long freeInternal = AMGNativeWrapper.GetAvailableInternalMemorySize();
        long totalExternal = AMGNativeWrapper.GetTotalExternalMemorySize();
        long freeExternal = AMGNativeWrapper.GetAvailableExternalMemorySize();

        // Joined with slashes in the fixed order total internal, free internal, total external,
        // free external; for example 100, 40, 200, 150 gives "100/40/200/150".
        String message = String.format("%d/%d/%d/%d", totalInternal, freeInternal, totalExternal, freeExternal);

        UnitySendMessage("NotifyDeviceCapacity", message);
    }


    /**
     * Prefixes the method name with AMGAndroid_, so NotifyEmailAddress arrives as
     * AMGAndroid_NotifyEmailAddress on AMGAndroidManager. If Unity's native library is not loaded,
     * the call throws UnsatisfiedLinkError, which is caught and the message dropped after a log
     * line.
     */
    public static void UnitySendMessage(String methodName, String message) {
        String s = "AMGAndroid_" + methodName;
        try {
            UnityPlayer.UnitySendMessage(AMG_UNITY_OBJECT, s, message);
            Log.e(TAG, "UnitySendMessage: message sent " + s + ", " + message);
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "UnitySendMessage: message not send, Unity not initialized");
        }
    }


    public static void RegisterPushAlarm() {
        AMGNativeWrapper.registerPushAlarm();
    }


    public static void UnregisterPushAlarm() {
        AMGNativeWrapper.unRegisterPushAlarm();
    }


    public static void SetLocalAlarm(int index, int remainsec, String message, String picture, String soundname, boolean vibrate) {
        AMGNativeWrapper.SetLocalAlarm(index, remainsec, message, picture, soundname, vibrate);
    }


    public static void CancelLocalAlarm(int index) {
        AMGNativeWrapper.CancelLocalAlarm(index);
    }


    public static void CancelAllLocalAlarms() {
        AMGNativeWrapper.CancelAllLocalAlarms();
    }


    static HashMap<Integer, PendingIntent> mPendingAlarmIntents = new HashMap<>();


    /**
     * The billing calls are static on AMGInAppBridge; the mIAPHandler check only limits them to
     * the window between initOnCreate and onDestroy or exitGame.
     */
    public static void InitBillingService(String inappKey) {
        Log.e(TAG, "InitBillingService");

        if(mIAPHandler != null)
            AMGInAppBridge.InitBillingService(inappKey);
    }


    public static void ConfirmPurchase(String signature) {
        if(mIAPHandler != null)
            AMGInAppBridge.ConfirmInAppOk(signature);
    }


    public static void CloseInApp() {
    }


    public static void PurchaseItem(int tranId, String ItemID) {
        if(mIAPHandler != null)
            AMGInAppBridge.ItemPurchase(tranId, ItemID);
    }


    public static void GPGSignIn() {
        if(mGPG != null)
            mGPG.beginUserInitiatedSignIn();
    }


    public static void GPGSignOut() {
        if(mGPG != null)
            mGPG.signOut();
    }

    /**
     * True only when the wrapper exists and reports sign-in; the achievement, leaderboard and
     * account-save calls check this first and otherwise just log.
     */
    public static boolean GPGIsSigned(){
        return (mGPG != null && mGPG.isSignedIn());
    }

    public static void GPGUnlockAchievement(String tag) {
        if (GPGIsSigned()) {
            Games.Achievements.unlock(mGPG.getApiClient(), tag);
        } else {
            PrintGPGError("GPGUnlockAchievement");
        }
    }


    public static void GPGAddAchievementScore(String tag, int score) {
        if (GPGIsSigned()) {
            Games.Achievements.increment(mGPG.getApiClient(), tag, score);
        } else {
            PrintGPGError("GPGAddAchievementScore");
        }
    }


    public static void GPGSubmitLeaderBoardScore(String tag, int score) {
        if (GPGIsSigned()) {
            Games.Leaderboards.submitScore(mGPG.getApiClient(), tag, score);
        } else {
            PrintGPGError("GPGSubmitLeaderBoardScore");
        }
    }


    public static void GPGOpenAchievements() {
        if (GPGIsSigned()) {
            // Launched on the Unity activity with RC_UNUSED, so any result comes back through
            // onActivityResult.
            getUnityActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(mGPG.getApiClient()), RC_UNUSED);
        } else {
            PrintGPGError("GPGOpenAchievements");
        }
    }


    public static void GPGOpenLeaderBoards() {
        if (GPGIsSigned()) {
            getUnityActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGPG.getApiClient()), RC_UNUSED);
        } else {
            PrintGPGError("GPGOpenLeaderBoards");
        }
    }


    /**
     * Listener callback from the games wrapper registered in initOnCreate; both outcomes reach
     * Unity as NotifyGPGSignResult with "fail" or "success".
     */
    @Override
    public void onSignInFailed() {
        AMGUtil.PrintLog("onSignInFailed: failed");
        UnitySendMessage("NotifyGPGSignResult", "fail");
    }

    @Override
    public void onSignInSucceeded() {
        AMGUtil.PrintLog("onSignInFailed: success");
        UnitySendMessage("NotifyGPGSignResult", "success");
    }


    /**
     * Includes the mGPG reference, so the log shows null when the wrapper was never created.
     */
    public static void PrintGPGError(String funcname) {
        AMGUtil.PrintLogError(funcname + ": not signed or no GPG object " + mGPG);
    }

    /**
     * Sends a single recipient, a subject from the cs_mail_subject resource and the given body;
     * NEW_TASK is added before MainActivity's instance starts it.
     */
    public static void SendIntentMail(String toEmail, String message) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.setType("plain/text");
        String [] tos = {toEmail};
        it.putExtra(Intent.EXTRA_EMAIL, tos);
        it.putExtra(Intent.EXTRA_SUBJECT, MainActivity.get().getText(R.string.cs_mail_subject));
        it.putExtra(Intent.EXTRA_TEXT, message);
        MainActivity.get().startActivity(it);
    }

	/**
	 * Scans every installed package in turn and stops at the first exact name match; false when
	 * none matches.
	 */
	public static boolean SearchInstalledApp(String packageName) {
		boolean bRetBool = false;
    	
    	PackageManager pm = MainActivity.get().getPackageManager();
    	List<PackageInfo> packs = pm.getInstalledPackages(0);
    	
    	for(PackageInfo pack : packs)
    	{
    		if(pack.packageName.equals(packageName))
    		{
    			bRetBool = true;
    			break;
    		}
    	}
    	
		return bRetBool;
    }

	public static void ExcuteInstalledApp(String packageName) {
		Intent intent = MainActivity.get().getPackageManager().getLaunchIntentForPackage(packageName);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainActivity.get().startActivity(intent);
	}

    public static boolean IsOnline()
    {
        return MainActivity.get().IsOnline();
    }


    /**
     * Reads the stored account without any sign-in check, whereas saveAccount requires one.
     */
    public static String loadAccount()
    {
        String account = AMGGPGWrapper.loadAccount();
        return account;
    }

    public static void saveAccount(String id, String passwd){
        if (GPGIsSigned()) {
            AMGGPGWrapper.setAccount(id, passwd);
        } else {
            PrintGPGError("saveAccount");
        }
    }

    public static void ToggleGPGAccountSync() {
        AMGGPGWrapper.toggleSyncAccount();
    }
    
    public static int getGPGAccountSync() {
        return AMGGPGWrapper.getSyncAccount();
    }
    
    public static void setGPGSyncMode(boolean usesync) {
        AMGGPGWrapper.setSyncAccount(usesync);
    }
    
    public static void SetImmersiveModeByUnity(boolean hasFocus) {
    }

    public static String GetMacAddress() {
        return AMGNativeWrapper.getCurrentMacAddress();
    }

    public static String GetEmailAddress() {
        return AMGNativeWrapper.getEmailJNI();
    }

    public static String GetPhoneNo() {
        return AMGNativeWrapper.getPhoneNumberJNI();
    }

    public static String GetPhoneModel() {
        return AMGNativeWrapper.getPhoneModel();
    }

    public static String GetMoviesPath() {
        String m_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
        return m_path;
    }

    public static String GetExternalPath() {
        String m_path = Environment.getExternalStorageDirectory().getAbsolutePath();
        return  m_path;
    }

    /**
     * Repeats the launch check from initOnCreate. The argument is not read: checkCustomUrl
     * inspects mAct.getIntent(), so new data is seen only once the activity's intent reflects it.
     */
    public static void onNewIntent(Intent intent) {
        if (!checkCustomUrl())
            checkInstallReferrer();
    }


    /**
     * Decrypts the install referrer and reports its action, param and userkey plus the raw
     * referrer as NotifyInstallReferrer; an empty referrer sends nothing.
     */
    public static void checkInstallReferrer() {
        String referrerstr = AMGInstallReferrer.getExecParam(mAct);
        AMGUtil.PrintLogError(String.format("checkInstallReferrer: referrerstr {%s}", referrerstr));

        if (referrerstr.length() > 0) {
            // A null result counts as a failed decrypt. The retry swaps each space for '+',
            // covering text whose plus signs became spaces on the way in.
            String decstring = AMGUtil.DeCryptString(referrerstr);

            if (decstring == null) {
                String decstr = referrerstr.replaceAll(" ", "\\+");
                decstring = AMGUtil.DeCryptString(decstr);
            }

            if (decstring != null) {
                // A placeholder host URL lets Uri parse the decrypted key=value pairs as a query
                // string.
                Uri uri = Uri.parse("http://host?" + decstring);

                String action = uri.getQueryParameter("action");
                String param = uri.getQueryParameter("param");
                String userkey = uri.getQueryParameter("userkey");

                if (action != null && !action.isEmpty()) {
                    AMGUtil.PrintLogError("[LOG] " + action);
                } else {
                    action = "";
                }

                if (param != null && !param.isEmpty()) {
                    AMGUtil.PrintLogError("[LOG] " + param);
                } else {
                    param = "";
                }

                if (userkey != null && !userkey.isEmpty()) {
                    AMGUtil.PrintLogError("[LOG] " + userkey);
                } else {
                    userkey = "";
                }
                // Missing keys become empty fields; for example action=buy and userkey=u7 with no
                // param give "buy&&u7&" followed by the raw referrer.
                UnitySendMessage("NotifyInstallReferrer", String.format("%s&%s&%s&%s", action, param, userkey, referrerstr));
            } else {
                AMGUtil.PrintLogError("fail to decode " + referrerstr);
            }
        }
    }


    /**
     * Returns true whenever the activity's intent has a data URI, even if no field is found, and
     * sends NotifyCustomUrl in that case; returns false with nothing sent otherwise.
     */
    public static boolean checkCustomUrl() {
        boolean bRet = true;

        Intent intent = mAct.getIntent();
        Uri uri = intent.getData();

        if(uri != null){
            AMGUtil.PrintLogError("customuri: " + uri.toString());

            // The whole URI is URL-decoded and reparsed before its query is read.
            String decstrtemp = AMGUtil.URLDecode(uri.toString());

            uri = Uri.parse(decstrtemp);

            String exec = uri.getQueryParameter("exec");
            if (exec != null && exec.length() > 0) {
                String decstring = AMGUtil.DeCryptString(exec);

                if (decstring == null) {
                    String decstr = exec.replaceAll(" ", "\\+");
                    decstring = AMGUtil.DeCryptString(decstr);
                }

                if (decstring != null) {
                    String orgstring = uri.toString() + "&" + decstring;
                    uri = Uri.parse(orgstring);
                    AMGUtil.PrintLogError("orgstring: " + orgstring);
                } else {
                    AMGUtil.PrintLogError("fail to decode " + exec);
                }
            }

            String action = uri.getQueryParameter("action");
            String param = uri.getQueryParameter("param");
            String userkey = uri.getQueryParameter("userkey");

            if (action != null && !action.isEmpty()) {
                AMGUtil.PrintLogError("[LOG] " + action);
            } else {
                action = "";
            }

            if (param != null && !param.isEmpty()) {
                AMGUtil.PrintLogError("[LOG] " + param);
            } else {
                param = "";
            }

            if (userkey != null && !userkey.isEmpty()) {
                AMGUtil.PrintLogError("[LOG] " + userkey);
            } else {
                userkey = "";
            }

            String installReferrer = AMGInstallReferrer.getExecParam(mAct);

            // The last field is the install referrer rather than the URI, and is empty when that
            // is null.
            UnitySendMessage("NotifyCustomUrl", String.format("%s&%s&%s&%s", action, param, userkey, installReferrer != null? installReferrer : ""));
        } else {
            bRet = false;
        }
        return bRet;
    }


    public static void InitLocationService() {
        AMGNativeWrapper.InitLocationService();
    }

    public static void StartLocationService(int updatePeriod, boolean infiniteUpdate) {
        AMGNativeWrapper.StartLocationService(updatePeriod, infiniteUpdate);
    }

    public static void StopLocationService() {
        AMGNativeWrapper.StopLocationService();
    }

    public static void GetAddressFromGeoCode(double latitude, double longitude) {
        AMGNativeWrapper.GetAddressFromGeoCode(latitude, longitude);
    }

    /**
     * The dialog is posted to the main looper so it opens on the UI thread, and its OK button
     * requests the same list of missing permissions.
     */
    public static void CheckPermission() {
        if (MainActivity.get().GetListNeedPermission().size() > 0) {
            /* check for available permissions to run the game */
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AMGUtil.openNotifyDialog(R.string.notice_permission_title,
                            R.string.notice_permission_message,
                            R.string.notice_permission_button,
                            new DialogCallback() {
                                @Override
                                public void onClickOK() {
                                    MainActivity.get().RequestNeedPermission(MainActivity.get().GetListNeedPermission());
                                }
                            });
                }
            }, 0);
        } else {
            /* no additional permission is needed to execute the game */
            AMG.UnitySendMessage("NextProcessByPermission","All_Permission_Have");
        }
    }

    /**
     * This and the next two methods pass their text as the payload of a code sent through
     * AMGNativeWrapper.SendMessage.
     */
    public static void Open_SNS_ShareLink(String msg) {
        AMGNativeWrapper.SendMessage(AMGNativeWrapper.MSG_SNS_SHARELINK, msg);
    }

    public static void Open_KakaoLink(String msg) {
        AMGNativeWrapper.SendMessage(AMGNativeWrapper.MSG_KAKAOLINK, msg);
    }

    public static void ResetInstallRefereer() {
        AMGNativeWrapper.SendMessage(AMGNativeWrapper.MSG_RESET_REFERRER, "");
    }

    /**
     * The key/value pair goes to logEventParam before logEvent is called for eventName.
     */
    public static void FlurryEventParam_AND(String eventName, String eventKey, String eventValue) {
        AMGFlurryAgent.logEventParam(eventKey, eventValue);
        AMGFlurryAgent.logEvent(eventName, false);
    }
}
