/*
 * Hosts the Unity player and connects the game to Android lifecycle, runtime permissions, Firebase
 * and AdWords reporting, Google OAuth tokens and push registration. onCreate sets up the static
 * instance, a dim wake lock, the AMG handlers, broadcast receivers, the OAuth credential and FCM
 * registration. The start, stop, pause, destroy, focus, new-intent and activity-result callbacks
 * also forward to the matching AMG static methods. The wake lock is acquired only in resuming(),
 * which onResume calls at once or defers to UnlockReceiver until the screen is unlocked, and
 * onPause releases it. Outcomes reach Unity through AMG.UnitySendMessage: the permission result,
 * an OAuth token or a user cancel.
 */
package com.calreto.billiardsgod;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;

import com.calreto.iap.AMGPromotionCodeReceiver;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityPlayerActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * Created in onCreate, acquired in resuming() and released in onPause only while held, so a
	 * pause after a locked-screen resume, where it was never acquired, skips the release.
	 */
	protected static PowerManager.WakeLock sWakeLock = null;
	
	public static final int ANDROID_BUILD_GINGERBREAD = 9;
	public static final int SCREEN_ORIENTATION_SENSOR_LANDSCAPE  = 6;
	/**
	 * Set in onCreate, so get() returns null before the first onCreate; UnlockReceiver and the
	 * permission dialog callbacks reach the activity through it.
	 */
	private static MainActivity mActivity = null;
	public static MainActivity get(){
		return mActivity;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ){
		// Runs before super.onCreate so classes in secondary dex files can be loaded by anything
		// the Unity startup touches.
		MultiDex.install(this);

		super.onCreate( savedInstanceState ) ;

		// Only devices above API 9 switch to sensor landscape; older ones keep their default
		// orientation.
		if( Build.VERSION.SDK_INT > ANDROID_BUILD_GINGERBREAD )
			setRequestedOrientation( SCREEN_ORIENTATION_SENSOR_LANDSCAPE ) ;
		
		mActivity = this;

		PowerManager pm = (PowerManager)getSystemService( Context.POWER_SERVICE );
		sWakeLock = pm.newWakeLock( PowerManager.SCREEN_DIM_WAKE_LOCK, "poolwakelock" );

		// An AMG instance is constructed first, then its static onCreate gets the activity and
		// onCreate2 the saved state, in that order.
		new AMG();
		AMG.onCreate( this );
		AMG.onCreate2( savedInstanceState );
		
		Intent intentURL = getIntent();
		Uri uriData = intentURL.getData();
		if(uriData == null){
			Log.d("Intent Data", "Intent Url is Null" );
		}else{
			Log.d("Intent Data", uriData.toString() );
			
			String scheme = uriData.getScheme();
			// A launch link with this custom scheme and host reports one repeatable conversion
			// worth 1.00; any other link is only logged.
			if(scheme.equals("calreto")){
				String host = uriData.getHost();
				if(host.equals("billiardsgod")){
					// AdWords
					AdWordsConversionReporter("YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "1.00", true );
				}
			}
		}
		
		mPromotionCodeReceiver = new AMGPromotionCodeReceiver();
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// Stays registered for the activity's whole life and is unregistered in onDestroy.
		registerReceiver(mPromotionCodeReceiver, filter);

		// Firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		//// Google OAuth
		// Initialize credentials and service object.
		credentialGoogle = GoogleAccountCredential.usingOAuth2( getApplicationContext(), Arrays.asList(GOOGLE_OAUTH_SCOPES));
		credentialGoogle.setBackOff( new ExponentialBackOff());
		// On recreation the name comes from the saved state, otherwise from default preferences;
		// either may give null, and then GetGoogleOauthOrToken opens the account chooser first.
		if( savedInstanceState != null )
			mChosenGoogleAccountName = savedInstanceState.getString( GOOGLE_ACCOUNT_KEY );
		else
			loadGoogleAccount();
		credentialGoogle.setSelectedAccountName( mChosenGoogleAccountName );

		////FCM Gcmservice/////
		mRegistrationBroadcastReceiver = new SendRegistrationBroadcast();
		// Registration of the local push receiver must come before getInstanceIdToken starts the
		// service whose broadcasts it listens for.
		RegRegisterReceiver();
		/////////
		getInstanceIdToken();
	}
	
	/**
	 * Starts SendLogMailService with LogWriteMode set to true.
	 */
	public void CallErrorHandle(){
		Intent it = new Intent( this, SendLogMailService.class );
		it.putExtra("LogWriteMode", true);
		it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		startService( it );
	}
	
	// Google ConversionReporter
	public void AdWordsConversionReporter(String ID,String Label,String Value,boolean isRepeatable){
		AdWordsConversionReporter.reportWithConversionId(this, ID, Label, Value, isRepeatable);
	}
	
	// Firebase Analytics
	public void Firebase_SendLogEvent(String EventID,String Value){
		// Value is used only for level_up, as the level parameter, and ecommerce_purchase, as the
		// value parameter; login and tutorial_complete log with no bundle. For example
		// ("level_up", "12") logs level_up with level "12". extra_user_7days sets that user
		// property to null, which clears it, and unknown IDs are ignored.
		Bundle Log = null;
		switch(EventID){
			case FirebaseAnalytics.Event.LOGIN:
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, Log);
				break;
			case "tutorial_complete":
				mFirebaseAnalytics.logEvent("tutorial_complete", Log);
				break;
			case FirebaseAnalytics.Event.LEVEL_UP:
				Log = new Bundle();
				Log.putString(FirebaseAnalytics.Param.LEVEL, Value );
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, Log);
				break;
			case "ecommerce_purchase":
				Log = new Bundle();
				Log.putString(FirebaseAnalytics.Param.VALUE, Value );
				mFirebaseAnalytics.logEvent("ecommerce_purchase", Log);
				break;
			case "extra_user_7days":
				mFirebaseAnalytics.setUserProperty("extra_user_7days", null);
				break;
			default:
				break;
		}
	}

	/**
	 * Logs any event with exactly one string parameter, e.g. ("stage_clear", "stage", "3").
	 */
	public void Firebase_Send_LogEvent(String EventName, String ParamName, String ParamValue){
		Bundle Log = new Bundle();
		Log.putString(ParamName, ParamValue );
		mFirebaseAnalytics.logEvent(EventName, Log);

	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// AMG is torn down before the billing receiver and then the local push receiver are
		// unregistered.
		AMG.onDestroy();

		/// Google Play Billing
		unregisterReceiver(mPromotionCodeReceiver);

		/// Google Push Noti
		RegUnregisterReceiver();	
	}
	
	@Override 
	protected void onPause() {
		super.onPause();
	
		// Releasing a wake lock that is not held throws, hence the isHeld check.
		if ( sWakeLock != null && sWakeLock.isHeld() )
			sWakeLock.release();
		if( mUnlockReceiver != null ){ // the next resume registers it again while the screen is locked
			unregisterReceiver(mUnlockReceiver);
			mUnlockReceiver = null;
		}
		// Read by onResume to measure how long the app stayed in the background.
		mLastSleepTime = System.currentTimeMillis();

		AMG.onPause();
	}
	@Override 
	protected void onStart() {
		super.onStart();

		AMG.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();

		AMG.onStop();
	}
	

	private AMGPromotionCodeReceiver mPromotionCodeReceiver;
	private UnlockReceiver mUnlockReceiver;
	/**
	 * Zero means no pause has been recorded yet, so the first resume never triggers the restart.
	 */
	private long mLastSleepTime = 0; 
	private boolean mbRestartAppInLongTimeBackground = false; 
	
	@Override 
	protected void onResume(){
		// When enabled, restart the app if it was in the background for more than three minutes.
		if(mbRestartAppInLongTimeBackground)
		{
			// Example: paused at time T and resumed at T + 200000 ms, which exceeds 180000 ms, so
			// MainActivity is scheduled to start 100 ms later and the process exits;
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code.
			if(mLastSleepTime != 0 && System.currentTimeMillis() - mLastSleepTime > 3*60*1000)
			{
				Intent mStartActivity = new Intent( this, MainActivity.class );
				int mPendingIntentId = 2008040199;
				PendingIntent mPendingIntent = PendingIntent.getActivity( this, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT );
				AlarmManager mgr = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
				mgr.set( AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent );
				System.exit(0);
			}
		}
		// Refreshed on every resume too, not only on pause.
		mLastSleepTime = System.currentTimeMillis();

		super.onResume();

		KeyguardManager km = (KeyguardManager)getSystemService( Context.KEYGUARD_SERVICE );
		// While the keyguard blocks input, resuming is deferred until ACTION_USER_PRESENT; onPause
		// or the first unlock unregisters the receiver again.
		if(!km.inKeyguardRestrictedInputMode())
		{
			resuming();
		}else{
			IntentFilter unlockReceiverfilter =  new IntentFilter();
			unlockReceiverfilter.addAction(Intent.ACTION_USER_PRESENT);
			mUnlockReceiver = new UnlockReceiver();
			registerReceiver(mUnlockReceiver,unlockReceiverfilter);
		}


		//AdWords
		Log.i("billiardsgod", "AdWordsConversionReporter : registerReferrer");
		// Uses the current launch intent's data, which onNewIntent keeps up to date and which may
		// be null.
		AdWordsConversionReporter.registerReferrer( getApplicationContext(), getIntent().getData());
	}
	
	/**
	 * Inner class, so it shares mUnlockReceiver with the activity; any RuntimeException from
	 * resuming or the unregister, including a null action, is logged instead of escaping
	 * onReceive.
	 */
	private class UnlockReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if(intent.getAction().equals("android.intent.action.USER_PRESENT")){
					resuming();
					if( mUnlockReceiver != null)
					{
						MainActivity.get().unregisterReceiver(mUnlockReceiver);
						mUnlockReceiver = null;
					}
				}
			}catch(RuntimeException e){
				AMGUtil.PrintLogError("UnlockReceiver: exception ");
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * The single point that acquires the wake lock and calls AMG.onResume, reached either from
	 * onResume or from UnlockReceiver.
	 */
	protected void resuming(){
		if ( sWakeLock != null )
			sWakeLock.acquire();
		AMG.onResume();
	}
	@Override
	public void onWindowFocusChanged( boolean hasFocus )
	{
		super.onWindowFocusChanged( hasFocus );

		AMG.onWindowFocusChanged( hasFocus );
	}
	
	@Override 
	protected void onNewIntent( Intent intent ){
		super.onNewIntent( intent );
		
		// Later getIntent calls, such as the referrer registration in onResume, see this newest
		// intent instead of the launch intent.
		setIntent(intent);

		AMG.onNewIntent( intent );
	}	
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event ) {
		return super.onKeyUp( keyCode, event );
	}
	
	/**
	 * False when there is no active network; true while it is connected or still connecting.
	 */
	public boolean IsOnline() 
	{
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // AMG receives every result first; only the two OAuth request codes are then handled here.
	    AMG.onActivityResult(requestCode, resultCode, data);

	    //// Google OAuth
	    switch (requestCode) {
	    case GOOGLE_OAUTH_CHOOSE_ACCOUNT:
	    	//flag requestCode ok
	    	if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					mChosenGoogleAccountName = accountName;
					credentialGoogle.setSelectedAccountName(accountName);
					saveGoogleAccount();
					GetGoogleOauthOrToken();
				}
	    	}
	       	//flag requestCode cancel
	    	else if (resultCode == Activity.RESULT_CANCELED) {
	    		AMG.UnitySendMessage("GoogleOauthUserCancel", "");
			}
			else {
				mChosenGoogleAccountName = null;
				credentialGoogle.setSelectedAccountName(mChosenGoogleAccountName);
				saveGoogleAccount();
			}
	    	break;
	    // After the user grants consent the fetch is retried; other result codes besides cancel
	    // are ignored.
	    case GOOGLE_OAUTH_AUTHORIZE:
	    	//flag requestCode ok
	    	if (resultCode == Activity.RESULT_OK) {
	    		GetGoogleOauthOrToken();
			}
	       	//flag requestCode cancel
	    	else if (resultCode == Activity.RESULT_CANCELED) {
	    		AMG.UnitySendMessage("GoogleOauthUserCancel", "");
			}
	    	break;
	    default:
	    	break;
	    }
	}
	
	/// permission
	public static final int PLAY_SERVICES_RESOLUTION_REQUES = 9000;
	/**
	 * Request code for the permission request; it differs from the OAuth codes 98 and 99 and the
	 * Play Services code 9000.
	 */
	final 	int		REQUEST_PERMISSION_CALLBACK	= 100;
	/**
	 * Recorded before each request: true if any requested permission showed a rationale, which
	 * means the user had already denied it once.
	 */
	boolean 		isRequestPermissionRationale= false;
	public boolean	HasPermission(String permissionstring){
		Log.i("Permission","HasPermission = "+permissionstring);
		if( ContextCompat.checkSelfPermission(this, permissionstring) != PackageManager.PERMISSION_GRANTED )
			return false;
		else
		return true;
	}

	/**
	 * Below API 23 the list is always empty; otherwise it holds those of the five permissions not
	 * yet granted, e.g. only READ_CONTACTS when that alone is denied.
	 */
	public List<String>	GetListNeedPermission(){
		List<String>	reequestPermission	= new ArrayList<String>();

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			String[] needPermissions = { android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_CONTACTS };
			for(String iter:needPermissions){
				if(!HasPermission(iter))reequestPermission.add(iter);
			}
		}
		return reequestPermission;
	}

	/**
	 * An empty list makes no request, so no permission callback follows.
	 */
	public void RequestNeedPermission(List<String> reequestPermission){
		if( reequestPermission .size() > 0 ){
			String[] permissions = new String[reequestPermission.size()];
			permissions = reequestPermission.toArray(permissions);

			isRequestPermissionRationale = false;
			// Checked before requesting, because the rationale state changes once the user
			// answers.
			for( String permission : permissions )
				isRequestPermissionRationale |= ActivityCompat.shouldShowRequestPermissionRationale( MainActivity.this, permission );

			ActivityCompat.requestPermissions( this, permissions, REQUEST_PERMISSION_CALLBACK );
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_CALLBACK:
				// An empty grant array leaves flag true.
				boolean flag = true;
				for( int iter : grantResults )
					if( iter != PackageManager.PERMISSION_GRANTED ){ flag = false; break; }

				boolean flag_shouldshow = true;
				int index = 0;
				// flag_shouldshow turns false when a denied permission no longer shows a
				// rationale, as after the user chose not to be asked again.
				for( int i : grantResults ) {
					if (i != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permissions[index])) { flag_shouldshow = false; break;}
					index++;
				}

				// All granted notifies Unity. If a rationale was showing before, a permanent
				// denial sends the user to the app settings and finishes, while a plain denial
				// offers to request again or quit.
				if (flag) { AMG.UnitySendMessage("NextProcessByPermission", "All_Permission_Have"); }
				else if (isRequestPermissionRationale) {
					if (!flag_shouldshow) {
						isRequestPermissionRationale = false;
						Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS ).setData( Uri.parse( "package:" + getPackageName() ) );
						startActivity( intent );
						finish();
					} else {
						AMGUtil.openConfirmDialog( R.string.request_permission_title, R.string.request_permission_message_new, R.string.request_permission_access, R.string.request_permission_no, new DialogCallback() {
							public void onClickNO() {
								finish();
							}
							public void onClickOK() {
								RequestNeedPermission( MainActivity.get().GetListNeedPermission() );
							}
						});
					}
				}
				else
				{
					// With no rationale shown before, the stored permissionchecked flag makes the
					// retry dialog appear once; later denials offer the settings page or quit.
					if(AMGUtil.LoadDataInt("", "permissionchecked")==0)
					{
						AMGUtil.SaveDataInt( "", "permissionchecked", 1 );

						AMGUtil.openConfirmDialog( R.string.request_permission_title, R.string.request_permission_message_new, R.string.request_permission_access, R.string.request_permission_no, new DialogCallback() {
							@Override
							public void onClickNO() {
								finish();
							}
							@Override
							public void onClickOK() {
								RequestNeedPermission( MainActivity.get().GetListNeedPermission() );
							}
						});
					}else{
						AMGUtil.openConfirmDialog( R.string.request_permission_title, R.string.request_permission_message_new, R.string.request_permission_setting, R.string.request_permission_button, new DialogCallback() {
							public void onClickNO() {
								finish();
							}
							public void onClickOK() {
								Intent intent = new Intent( android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS ).setData( Uri.parse( "package:" + getPackageName() ) );
								startActivity( intent );
								finish();
							}
						});
					}

				}
				break;
			default:
				break;
		}
	}

	//// Google OAuth
	private static final int GOOGLE_OAUTH_CHOOSE_ACCOUNT = 98;
	/**
	 * Request codes that onActivityResult uses to tell the account chooser from the consent
	 * screen.
	 */
	private static final int GOOGLE_OAUTH_AUTHORIZE = 99;
	private static final String   GOOGLE_ACCOUNT_KEY = "accountName";
	private static final String[] GOOGLE_OAUTH_SCOPES = new String[] { "https://www.googleapis.com/auth/youtube", };
	private GoogleAccountCredential credentialGoogle;
	private String mChosenGoogleAccountName;
	/**
	 * apply writes asynchronously; a null name removes the stored key.
	 */
	private void saveGoogleAccount() {
		// save chosen Google account
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putString(GOOGLE_ACCOUNT_KEY, mChosenGoogleAccountName).apply();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets a recreated activity restore the account without reading preferences.
		outState.putString(GOOGLE_ACCOUNT_KEY, mChosenGoogleAccountName);
	}
	private void loadGoogleAccount() {
		// load chosen Google account
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		mChosenGoogleAccountName = sp.getString(GOOGLE_ACCOUNT_KEY, null);
		invalidateOptionsMenu();
	}
	/**
	 * Without an account this only opens the chooser, whose result calls this method again. With
	 * one, the token is fetched on a background thread; a consent requirement launches the consent
	 * screen, whose result also calls back here. Other failures are logged and leave the token
	 * null, so Unity gets nothing.
	 */
	public void GetGoogleOauthOrToken(){
		Log.i("GoogleOauth", "GetGoogleOauthOrToken Call From Unity!"); 
		
		if (mChosenGoogleAccountName == null)
			startActivityForResult(credentialGoogle.newChooseAccountIntent(), GOOGLE_OAUTH_CHOOSE_ACCOUNT);
		else {
			AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String token = null;
					try {
						token = credentialGoogle.getToken();
					}
					catch (UserRecoverableAuthException ea) { // the user has to grant access first
						startActivityForResult(ea.getIntent(), GOOGLE_OAUTH_AUTHORIZE);
					}
					catch (IOException transientEx) {
						Log.e("GoogleOauth", "IOException : " + transientEx.getMessage());
					}
					catch (GoogleAuthException authEx) {
						Log.e("GoogleOauth", "GoogleAuthException : " + authEx.getMessage());
					}
					return token;
				}

				@Override
				protected void onPostExecute(String token) {
					// onPostExecute runs on the main thread, so Unity is messaged from there.
					if (token != null)
						AMG.UnitySendMessage("GoogleOauthToken", token);
				}
			};
			task.execute();
		}
	}

	//// FCM Gcmservice/////
	private boolean isReceiverRegistered;
	private FirebaseAnalytics mFirebaseAnalytics;
	private InterstitialAd mInterstitialAd;
	private SendRegistrationBroadcast mRegistrationBroadcastReceiver;
	/**
	 * Returns an empty string when no registration receiver exists, otherwise whatever the
	 * receiver holds.
	 */
	public String getToken(){
		String ret = "";
		if( mRegistrationBroadcastReceiver != null )
			ret = mRegistrationBroadcastReceiver.getToken();
		return ret;
	}

	private void RegRegisterReceiver() {
		// The flag prevents registering twice; one receiver covers three actions and a single
		// unregister call removes all of them.
		if (!isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationReady"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationGenerating"));
			LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
					new IntentFilter("registrationComplete"));
			isReceiverRegistered = true;
		}
	}
	private void RegUnregisterReceiver() {
		if (isReceiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
			isReceiverRegistered = false;
		}
	}
	/**
	 * The registration service starts only when Play Services is available.
	 */
	public void getInstanceIdToken() {
		if (checkPlayServices()) {
			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);
		}
	}
	/**
	 * SUCCESS gives true. A user-resolvable error shows the Play Services dialog and gives false;
	 * any other error finishes the activity and gives false, while the caller's onCreate
	 * continues.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		boolean bHavePlayServices = false;
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUES).show();
			} else {
				Log.i("billiardsgod", "This device is not supported.");
				finish();
			}
			return bHavePlayServices;
		}
		else
		{
			bHavePlayServices = true;
		}
		return bHavePlayServices;
	}
}
