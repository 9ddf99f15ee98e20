/*
 * Connects the app to Google Play Games through a GameHelper and gives static entry points for
 * sign-in, achievements, leaderboards and an account record that is synced through a cloud
 * snapshot. onCreate must run first: it stores the activity in a static field, builds and sets up
 * the helper with this object as its listener, and records whether Play services is available,
 * which gates onStart and onActivityResult. After a successful sign-in, loadGame opens the
 * snapshot on a background task and decrypts the stored account record; if that record differs
 * from the local one, the user is asked whether to adopt it. setAccount goes the other way: it
 * encrypts and stores the record locally, then writes it to the snapshot unless syncing was
 * refused. Shared state lives in static fields and in preferences named by PREF_NAME, so calls
 * made before SetVersionTag use a different store name.
 */
package com.calreto.gpg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.calreto.billiardsgod.AMG;
import com.calreto.billiardsgod.R;
import com.calreto.util.AMGNativeWrapper;
import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;

public class AMGGPGWrapper implements GameHelper.GameHelperListener {

	// Request code we use when invoking other Activities to complete the
	// game sign-in flow.
	static final int RC_RESOLVE = 5000;
	/**
	 * Request code for the achievements and leaderboards screens; onActivityResult hands every
	 * request code on to the helper, this one included.
	 */
	static final int RC_UNUSED = 5001;

	protected static final String TAG = "SoulTaker";

	/**
	 * Gates both loadFromSnapshot and saveSnapshot. It is also read by each wrapper's
	 * mRequestedClients initialiser, so changing it later does not add the snapshot client to a
	 * wrapper that already exists.
	 */
	protected static boolean mSupportSaveGame = false;	//save game support flag, default false

	private static Activity mMainActivity = null;
	/**
	 * The most recently constructed wrapper; every static entry point calls through it, and
	 * GPGIsSigned checks it for null first.
	 */
	private static AMGGPGWrapper mGPG = null;
	/**
	 * Set only by a successful checkGPGLibrary and never cleared here.
	 */
	protected static boolean mGPGExists = false;
	/**
	 * Tracks the last sign-in outcome; together with mGPGLoginOnStartup it decides whether onStart
	 * connects.
	 */
	protected static boolean mGPGWasLogined = false;
	protected static boolean mGPGLoginOnStartup = true;

	/**
	 * Holds either a value or an exception, depending on which constructor ran; the other getter
	 * returns null.
	 */
	public class AsyncTaskResult<T> {
		public T getResult() {
			return result;
		}
		public Exception getError() {
			return error;
		}
		private T result;
		private Exception error;
		public AsyncTaskResult(T result) {
			super();
			this.result = result;
		}
		public AsyncTaskResult(Exception error) {
			super();
			this.error = error;
		}
	} 

	public interface GPGSignResultListener {
		public void onSignInFailed();
		public void onSignInSucceeded();
	}
	/**
	 * Set in onCreate; it may be null, and both sign-in callbacks check for that.
	 */
	GPGSignResultListener mSignResultListener = null;


	/**
	 * Preference store name shared by every wrapper and static method, set through SetVersionTag.
	 */
	protected static String PREF_NAME = "";
	protected static final String PREF_ACCOUNT_KEY = "aec73586-d165-44b2-b52f-23f1e99b303d";
	protected static final String PREF_TIME_KEY = "24a13e22-d758-476b-aedf-daee0931211d";
	protected static final String PREF_USE_SNAPSHOT = "100a8972-182e-4579-9bc6-4cd5deffdc4d";
	/**
	 * Appended as the fourth field of every account record; a record is accepted only when its
	 * fourth field equals this value.
	 */
	protected static final String PREF_PASSCODE = "fbe23955-41ce-4292-879e-f147593cc548";

	/**
	 * Values stored under PREF_USE_SNAPSHOT. Only NO disables snapshot load and save; UNKNOWN and
	 * YES both allow them.
	 */
	protected static int USE_SNAPSHOT_UNKNOWN = 0;
	protected static int USE_SNAPSHOT_YES = 1;
	protected static int USE_SNAPSHOT_NO = 2;

	protected GameHelper mHelper = null;					// Helper
	// Requested clients: games (1), plus snapshots (8) when save games are supported
	protected int mRequestedClients = (mSupportSaveGame ? 8 : 0) | GameHelper.CLIENT_GAMES;
	protected boolean mDebugLog = true;


	/**
	 * Snapshot name used by both load and save; both open it with create set to true, so a missing
	 * snapshot is created.
	 */
	private static String currentSaveName = "snapshotSoulTakerGlobal";

	public void SetVersionTag(String versionTypeTag){
		PREF_NAME = "soultaker_global_" + versionTypeTag;
	}

	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	/**
	 * Builds the helper lazily from mMainActivity and mRequestedClients, so the activity must be
	 * set first. Later changes to either value do not reach a helper that already exists.
	 */
	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(mMainActivity, mRequestedClients);
			mHelper.enableDebugLog(mDebugLog);
		}
		return mHelper;
	}

	public AMGGPGWrapper() {
		// Registers this instance as the target of the static entry points.
		mGPG = this;
	}

	protected AMGGPGWrapper(int requestedClients) {
		mGPG = this;
		setRequestedClients(requestedClients);
	}

	/**
	 * When services are unavailable, it shows the platform error dialog with request code 1111 and
	 * returns false. Any failure while showing the dialog is swallowed.
	 */
	public boolean checkGPGLibrary() {
		boolean resultValue = true;

		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mMainActivity);
		if (resultCode != ConnectionResult.SUCCESS) {
			try{
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, mMainActivity, 1111);
				dialog.show();
			}catch (Exception e){
			}
			resultValue = false;
		}
		else {
			mGPGExists = true;
		}

		return resultValue;
	}

	public void onCreate(Activity activity, GPGSignResultListener listener) {
		// The activity and listener are stored before the helper is built, because getGameHelper
		// reads mMainActivity.
		mMainActivity = activity;
		mSignResultListener = listener;

		if (mHelper == null) getGameHelper();
		// Registers this object for the onSignInFailed and onSignInSucceeded callbacks.
		mHelper.setup(this);

		checkGPGLibrary();
	}

	public void startLogin(){
		onStart();
	}
	public void onStart(){
		// Connects only if services were found and either startup login is on (the default) or an
		// earlier sign-in succeeded.
		if (mGPGExists && (mGPGLoginOnStartup || mGPGWasLogined) && mHelper != null) {
			
				mHelper.onStart(mMainActivity);
		}
	}

	public void onStop() {
	}


	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (mGPGExists && mHelper != null)
			mHelper.onActivityResult(requestCode, responseCode, intent);
	}

	/**
	 * This and the delegating methods below dereference mHelper directly, so onCreate must have
	 * run first.
	 */
	public GoogleApiClient getApiClient(){
		return mHelper.getApiClient();
	}

	public boolean isSignedIn () {
		return mHelper.isSignedIn();
	}

	public void beginUserInitiatedSignIn () {
		// Posted to the UI thread because checkGPGLibrary may show a dialog. The recheck confirms
		// availability at the moment the user asks.
		mMainActivity.runOnUiThread(new Runnable() { @Override public void run() {
			if( checkGPGLibrary() ) {
				mHelper.beginUserInitiatedSignIn();
			}
		} });
	}

	public void signOut () {
		mHelper.signOut();
	}

	public void showAlert(final String message) {
		// Dialogs are built and shown on the UI thread, whatever thread calls this.
		mMainActivity.runOnUiThread(new Runnable() { @Override public void run() {
			mHelper.makeSimpleDialog(message).show();
		} });
	}

	public void showAlert(final String title, final String message){
		mMainActivity.runOnUiThread(new Runnable() { @Override public void run() {
			mHelper.makeSimpleDialog(title, message).show();
		}});
	}

	public void enableDebugLog(boolean enabled) {
		// The flag is stored so that a helper built later by getGameHelper picks it up.
		mDebugLog = enabled;
		if (mHelper != null) {
			mHelper.enableDebugLog(enabled);
		}
	}

	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) {
		Log.w(TAG, "BaseGameActivity.enabledDebugLog(bool,String) is " +
				"deprecated. Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}

	public String getInvitationId() {
		return mHelper.getInvitationId();
	}

	public void reconnectClient() {
		mHelper.reconnectClient();
	}

	public boolean hasSignInError() {
		return mHelper.hasSignInError();
	}

	public GameHelper.SignInFailureReason getSignInError() {
		return mHelper.getSignInError();
	}



	@Override
	public void onSignInFailed() {
		if (mSignResultListener != null) mSignResultListener.onSignInFailed();
		// Clearing the flag stops onStart from reconnecting unless mGPGLoginOnStartup is set.
		mGPGWasLogined = false;
	}

	@Override
	public void onSignInSucceeded() {
		// The listener is notified first, then the cloud account load is queued straight away.
		if (mSignResultListener != null) mSignResultListener.onSignInSucceeded();
		mGPGWasLogined = true;
		loadGame();
	}

	static public boolean GPGIsEnabled(){
		return true;
	}

	public static void GPGSignIn(){
		mGPG.beginUserInitiatedSignIn();
	}
	public static void GPGSignOut(){
		mGPG.signOut();
		// Cleared here as well so that onStart does not reconnect on its own.
		mGPGWasLogined = false;
	}
	public static boolean GPGIsSigned(){
		// The null check lets callers use this before any wrapper exists.
		return mGPG != null && mGPG.isSignedIn();
	}
	public static void GPGUnlockAchievement(String achivementId){
		// When not signed in, this and the achievement, leaderboard and screen calls below only
		// log. Exceptions are printed and swallowed, so callers get no result either way.
		try {
			if (GPGIsSigned()) {
				Games.Achievements.unlock(mGPG.getApiClient(), achivementId);
			} else {
				PrintGPGError("GPGUnlockAchievement");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void GPGAddAchievementScore(String achivementId, int addScore){
		try {
			if (GPGIsSigned()) {
				Games.Achievements.increment(mGPG.getApiClient(),
						achivementId, addScore);
			} else {
				PrintGPGError("GPGAddAchievementScore");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	public static void GPGSubmitLeaderBoardScore(String leaderBoardId, int score){
		try {
			if (GPGIsSigned()) {
				Games.Leaderboards.submitScore(mGPG.getApiClient(),
						leaderBoardId, score);
			} else {
				PrintGPGError("GPGSubmitLeaderBoardScore");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void GPGOpenAchievements(){
		try {
			if (GPGIsSigned()) {
				mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGPG.getApiClient()), RC_UNUSED);
			} else {
				PrintGPGError("GPGOpenAchievements");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void GPGOpenLeaderBoards(){
		try {
		if( GPGIsSigned() ) {
			mMainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mGPG.getApiClient()), RC_UNUSED);
		}
		else {
			PrintGPGError("GPPOpenLeaderboards");
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void loadFromSnapshot() {

		// Returns without doing anything when save games are off or Play services was not found.
		if (mSupportSaveGame == false || mGPGExists == false){
	        AMGUtil.PrintLog(String.format("loadFromSnapsho: not enabled (%b) or GPG not exists (%b)", mSupportSaveGame, mGPGExists));
			return;
		}

	    AsyncTask<Void, Void, AsyncTaskResult<Integer> > task = new AsyncTask<Void, Void, AsyncTaskResult<Integer> >() {
	        
	        @Override
	        protected AsyncTaskResult<Integer> doInBackground(Void... params) {
	        	AsyncTaskResult<Integer> result;
	        	
	        	try{
	        		result = new AsyncTaskResult<Integer>(this.doInBackground());
	        	}
	        	catch(Exception e){
	        		result = new AsyncTaskResult<Integer>(e);
	        	}
	            
	        	return result;
	        }
	        
	        // Runs on the worker thread, so the blocking await on open is allowed here.
	        protected int doInBackground() {            
	            AMGUtil.PrintLog("loadFromSnapshot - started");

	            Snapshot snapshot = null;
	            
	            String localdata = "";
	            //Open the saved game
	            Snapshots.OpenSnapshotResult result = Games.Snapshots.open(
	            		getApiClient(), currentSaveName, true).await();

	            int status = result.getStatus().getStatusCode();
	            AMGUtil.PrintLog("loadFromSnapshot - status "+status);
	            // Only STATUS_OK is processed; every other status, conflicts included, is logged
	            // and returned.
	            if (status == GamesStatusCodes.STATUS_OK) { 

	        		snapshot = result.getSnapshot();
		            // Read the byte content of the saved game.
		            SaveGame savedata;
		            
		            try { 
		                // If the contents cannot be read, it falls back to a SaveGame built with
		                // the no-argument constructor.
		                savedata = new SaveGame(snapshot.getSnapshotContents().readFully());
		            } catch (IOException e) {
		            	savedata = new SaveGame();
		                e.printStackTrace();
		            }
		            Games.Snapshots.discardAndClose(getApiClient(), snapshot); // read only: nothing to commit
		            
		            String localdeviceid = AMGNativeWrapper.getCurrentMacAddress();
		            boolean isValid = savedata.isValid();
		            // isSameDevice only feeds the log lines; the decision below uses isValid
		            // alone.
		            boolean isSameDevice = savedata.isSameDevice(localdeviceid);
		            localdata = AMGUtil.DeCryptString(savedata.mSaveData);
		            int lastsavetime = AMGUtil.LoadDataInt(PREF_NAME, PREF_TIME_KEY);
		            
		            AMGUtil.PrintLog(String.format("loadFromSnapshot - isvalid %b, samedevice %b", isValid, isSameDevice));
		            AMGUtil.PrintLog(String.format("loadFromSnapshot - saved game time %d, my time %d", savedata.mSavedTime, lastsavetime));
		            AMGUtil.PrintLog(String.format("loadFromSnapshot - saved game = '%s'", savedata.mSaveData));
		            AMGUtil.PrintLog(String.format("loadFromSnapshot - saved deviceid = '%s'", savedata.mDeviceId));
		            AMGUtil.PrintLog(String.format("loadFromSnapshot - local deviceid = '%s'", AMGNativeWrapper.getCurrentMacAddress()));
		            
		            if (isValid ) {
		            	boolean needupdate = false;
		            	// The record layout comes from saveAccount: id,AIR,time,passcode. For
		            	// example, "u1,k9,42,<PREF_PASSCODE>" splits into four fields; an id or
		            	// AIR containing a comma gives more than four and is rejected.
		            	String[] elems = localdata.split(",");
		            	if(elems != null && elems.length == 4){
		            		if(elems[3].equals(PREF_PASSCODE)){
				            	// localdata is reused to hold the decrypted local record.
				            	localdata = AMGUtil.LoadData(PREF_NAME, PREF_ACCOUNT_KEY, true);
				            	if(localdata == null){
				            		needupdate = true;
				            		AMGUtil.PrintLog("loadFromSnapshot: no local account data");
				            	}
				            	else{
					            	String[] localelems = localdata.split(",");
					            	if(localelems != null && localelems.length == 4){
							    		if(localelems[3].equals(PREF_PASSCODE)){
								            // Only the id and AIR are compared. The time field is
								            // ignored, so re-saving the same account does not
								            // trigger a prompt.
								            if( !elems[0].equals(localelems[0]) || !elems[1].equals(localelems[1]) ){
								            	AMGUtil.PrintLog("loadFromSnapshot: local data and cloud data differ.");
									            needupdate = true;
								            }
							    		}
							    		else{
							    			AMGUtil.PrintLog("loadFromSnapshot: local data parsing error.");
						    				needupdate = true;
							    		}
					            	}
					            	else{
					            		AMGUtil.PrintLog("loadFromSnapshot: local data parsing error.");
					    				needupdate = true;
					            	}
				            	}
			            	}
			            	else {
			            		AMGUtil.PrintLogError("Fail to parse saved data (invalid passcode)");
			            	}
		            	}
		            	else{
		            		AMGUtil.PrintLogError("Fail to parse saved data (split error)");
		            	}
		            	
		            	// needupdate is set for a missing local record, an unparseable one, or a
		            	// different account. When the cloud record itself failed to parse,
		            	// needupdate stays false, so the else branch runs.
		            	if(needupdate) {
		            		if(getSyncAccount() != USE_SNAPSHOT_NO){
		            			// confirmLoadSnapshot posts to the UI thread, because this code
		            			// runs on the worker thread.
		            			confirmLoadSnapshot(elems[0], elems[1]);
		            		}
		            	}
		            	else {
		            		setSyncAccount(true);
		            	}
		            }
		            else {
		    	        AMGUtil.PrintLogError(String.format("Saved snapshot is invalid (%b) or mine (%b)", isValid, isSameDevice));
		            }
	            }
	            else{
	    	        AMGUtil.PrintLogError("loadFromSnapshot: Error while loading: " + status);
	            }
	            
	            return status;
	        }
	        
	        protected void onPostExecute(AsyncTaskResult<Integer> status) {
	        }
	    };
	    
	    // execute the task
	    task.execute();

	}






	/**
	 * Yes stores the cloud account locally, marks sync as YES, re-reads the record and sends
	 * "id&AIR" to Unity as NotifyAccount. No marks sync as NO, which stops later loads and saves
	 * until toggleSyncAccount flips it.
	 */
	public static void confirmLoadSnapshot (final String account, final String passwd){
		mMainActivity.runOnUiThread(
         		new Runnable() { @Override public void run() { 
         			AMGUtil.openConfirmDialog(
        					R.string.gpg_loadsnapshot_caption, 
        					R.string.gpg_loadsnapshot_text,
         					R.string.yes, R.string.no,
            				new DialogCallback() {
                                public void onClickOK() {
                                    //confirm -> use cloud data
                                	Log.e(TAG, "User wants to use account saved in GPG. Save it.");
                                	// This writes a fresh time and the passcode to local
                                	// preferences only; the snapshot is not rewritten.
                                	saveAccount(account, passwd);
                                	setSyncAccount(true);
                                	
                                	String loadedAccount = loadAccount();
                                    AMG.UnitySendMessage("NotifyAccount", loadedAccount);
                                }
                                public void onClickNO(){
                                	Log.e(TAG, "User don't want use account saved in GPG");
                                	setSyncAccount(false);
                                	AMGUtil.openNotifyDialog(R.string.gpg_loadsnapshot_caption, 
                                			R.string.gpg_loadsnapshot_text_no,
                                			R.string.yes, null
                                			);
                                }
                            });
            			}
         			}				
        );

	}




	/////////////saving game data...
	
	public String writeSnapshot(Snapshot snapshot, SaveGame savedata) {
        // Write the new meta data as well as the updated contents.
        snapshot.getSnapshotContents().writeBytes(savedata.toBytes());

        // Only the description is changed in the metadata.
        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                .setDescription("Savedata")
            .build();

        // Writes the new bytes and releases the snapshot; the returned string is only logged by
        // saveSnapshot.
        Games.Snapshots.commitAndClose(getApiClient(), snapshot, metadataChange);
        
        return snapshot.toString();
	}






	/**
	 * Opening and conflict resolution block, so they run in doInBackground; the write happens in
	 * onPostExecute.
	 */
	void saveSnapshot(final SaveGame savedata) {
		
		if (mSupportSaveGame == false || mGPGExists == false){
			return;
		}
		
	    AsyncTask<Void, Void, Snapshot > task = new AsyncTask<Void, Void, Snapshot >() {
	        
	        @Override
	        protected Snapshot doInBackground(Void... params) {
	            Snapshots.OpenSnapshotResult snapshotOpenResult = 
	            		Games.Snapshots.open(getApiClient(), 
	            								currentSaveName,
	                                            true).await();
	            return processSnapshotOpenResult(snapshotOpenResult, 0); // a conflict awaits its resolution: not on the UI thread
	        }
	        
	        protected void onPostExecute(Snapshot snapshot) {
	        	
	        	// nothing to write when the snapshot could not be opened or resolved
	        	if (snapshot == null) {
	        		return;
	        	}
	        	String writeresult = writeSnapshot(snapshot, savedata);
	        	
	            Log.i(TAG, writeresult);
	        }
	    };
	    
	    // execute the task
	    task.execute();
	}
	
	
	/**
	 * STATUS_OK and CONTENTS_UNAVAILABLE return the snapshot as it is; any other status except a
	 * conflict returns null. On a conflict, it keeps the newer snapshot, awaits resolveConflict
	 * and recurses on the new result. retryCount starts at 0 and is incremented on entry, so the
	 * fifth consecutive conflict resolves once more, discards that result and returns null.
	 */
	Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount){
		
		Snapshot mResolvedSnapshot = null;
		
        retryCount++;

        int status = result.getStatus().getStatusCode();
        Log.i(TAG, "Save Result status: " + status);

        if (status == GamesStatusCodes.STATUS_OK) {
            return result.getSnapshot();
        } 
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            return result.getSnapshot();
        } 
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // This is the case where the Snapshot collided with some other Snapshot.

            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            mResolvedSnapshot = snapshot;

            // For example, with timestamps 100 for the opened snapshot and 200 for the conflicting
            // one, the conflicting snapshot wins. When the timestamps are equal, the opened
            // snapshot is kept.
            if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                mResolvedSnapshot = conflictSnapshot;
            }

            Snapshots.OpenSnapshotResult resolveResult = 
            		Games.Snapshots.resolveConflict(getApiClient(), result.getConflictId(), 
                    		mResolvedSnapshot).await();
            
            if (retryCount < 5) {
                return processSnapshotOpenResult(resolveResult, retryCount);
            } else {
                String message = "Could not resolve snapshot conflicts";
                Log.e(TAG, message);
            }
        }

        return null;
	}







	/////////////loading.....
	
	public static void PrintGPGError(String funcname) {
		AMGUtil.PrintLogError(funcname + ": not signed or no GPG object");
	}

	/**
	 * Called after each successful sign-in. It skips the cloud load when the user refused sync,
	 * and exceptions are printed and swallowed.
	 */
	public static void loadGame(){

		try{
			if (!GPGIsSigned()) {
				AMGUtil.PrintLogError("loadGame: not connected");
			} else {
    				if(getSyncAccount() != USE_SNAPSHOT_NO){
					mGPG.loadFromSnapshot();        
				}
    			}
        	} catch (Exception e){
        		e.printStackTrace();
        	}
			
	}


	public static void setSyncAccount(boolean useit){
		// Stores YES or NO only; UNKNOWN is never written here.
		AMGUtil.SaveDataInt(PREF_NAME, PREF_USE_SNAPSHOT, 	useit ? USE_SNAPSHOT_YES : USE_SNAPSHOT_NO);
	}    
	public static int getSyncAccount(){
		return AMGUtil.LoadDataInt(PREF_NAME, PREF_USE_SNAPSHOT);
	}

	public static void toggleSyncAccount(){
		// NO or UNKNOWN becomes YES, and YES becomes NO; any other stored value is left unchanged.
		int usesnapshot = getSyncAccount();
		if( usesnapshot == USE_SNAPSHOT_NO || usesnapshot == USE_SNAPSHOT_UNKNOWN ) {
			setSyncAccount(true);
		}
		else if( usesnapshot == USE_SNAPSHOT_YES ) {
			setSyncAccount(false);
		}
	}



	//ID, AIR, time, PASSWORD_KEY, 
	protected static String saveAccount(String userId, String AIRString) {
		// Returns the encrypted record, or an empty string if formatting, encrypting or saving
		// throws.
		String encryptedData = "";
		try{
			// For example, user "u1" with AIR "k9" becomes "u1,k9,<current
			// millis>,<PREF_PASSCODE>" before encryption.
			String data = String.format("%s,%s,%d,%s", userId, AIRString, System.currentTimeMillis(), PREF_PASSCODE);

			encryptedData = AMGUtil.EnCryptString(data);

			AMGUtil.SaveData(PREF_NAME, PREF_ACCOUNT_KEY, encryptedData, false);

			AMGUtil.PrintLog("saveAccount: "+ userId);
		}catch(Exception e){
			e.printStackTrace();
			encryptedData = "";
		}
		return encryptedData;
	}

	public static void setAccount(String userId, String AIRString){

		try{
			// The local record is always written, even when syncing is off.
			String encdata = saveAccount(userId, AIRString);

			int usesnapshot = getSyncAccount();
			
			// Anything except an explicit NO writes to the cloud, and the choice is then stored as
			// YES even if the player is not signed in, so later loads proceed.
			if(usesnapshot != USE_SNAPSHOT_NO){
					SaveGame savedata = new SaveGame(AMGNativeWrapper.getCurrentMacAddress(), encdata);
					
					// The local save time is later logged by loadFromSnapshot next to the cloud
					// copy's mSavedTime.
					AMGUtil.SaveDataInt(PREF_NAME, PREF_TIME_KEY, savedata.mSavedTime);
					setSyncAccount(true);
					
					if (!GPGIsSigned()) {
						AMGUtil.PrintLogError("saveGame: not connected");
					} else {
						mGPG.saveSnapshot(savedata);
					}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//userid&air string
	public static String loadAccount(){
		try{
			// Returns "id&AIR", for example "u1&k9". A record that does not have four fields, has
			// the wrong passcode, or makes any step throw yields an empty string.
			String data = AMGUtil.LoadData(PREF_NAME, PREF_ACCOUNT_KEY, true);
			String[] elems = data.split(",");

			//only validate account..
			if (elems.length == 4 && elems[3] != null && elems[3].equals(PREF_PASSCODE)){
				return String.format("%s&%s", elems[0], elems[1]);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return "";
	}
}
