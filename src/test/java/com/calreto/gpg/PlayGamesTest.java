/*
 * Tests the Play Games calls on AMG against a launched MainActivity. Sign-in happens on
 * StartService, or through GPGSignIn with a resolution screen on request code 5000. Achievements
 * and leaderboard calls must reach the games service only while signed in. The tests also cover
 * account storage per version type, the sync-mode toggle and SaveGame round trips. Adding a Google
 * account to the shadow account manager decides whether sign-in succeeds, and results are read
 * from UnityMessages and log tags.
 */
package com.calreto.gpg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;

import com.calreto.billiardsgod.AMG;
import com.calreto.billiardsgod.MainActivity;
import com.calreto.billiardsgod.UnityMessages;

import com.calreto.util.NetworkStatusListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
	MainActivity act;

	/**
	 * With signIn set, the account is added before StartService so start-up sign-in succeeds;
	 * otherwise the test calls StartService itself.
	 */
	void launch(boolean signIn) {
		ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		if (signIn) {
			addGoogleAccount();
			AMG.StartService();
			idle();
		}
	}

	void addGoogleAccount() {
		shadowOf(AccountManager.get(act)).addAccount(new Account("me@gmail.com", "com.google"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String log(String tag) {
		String s = "";
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) s += i.msg + "\n";
		return s;
	}

	@Test
	public void startServiceSignsInWithGoogleAccount() {
		launch(true);
		assertEquals("success", UnityMessages.last("NotifyGPGSignResult"));
		assertTrue(AMG.GPGIsSigned());
	}

	@Test
	public void signInWithoutAccountGoesThroughResolution() {
		launch(false);
		AMG.StartService();
		idle();
		// a sign-in the user did not start fails without a resolution screen
		assertEquals("fail", UnityMessages.last("NotifyGPGSignResult"));
		// The failed automatic sign-in shows no resolution screen and sends a single "fail".
		assertNull(shadowOf(act).getNextStartedActivityForResult());

		AMG.GPGSignIn();
		idle();
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		// A user-started sign-in opens the resolution screen with code 5000 and sends nothing more
		// until that screen returns.
		assertEquals(5000, r.requestCode);
		assertEquals(1, UnityMessages.sent("NotifyGPGSignResult").size());
		// Cancelling the screen sends a second "fail" and leaves the player signed out.
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(2, UnityMessages.sent("NotifyGPGSignResult").size());
		assertEquals("fail", UnityMessages.last("NotifyGPGSignResult"));
		assertFalse(AMG.GPGIsSigned());

		// the user adds a Google account on the screen: RESULT_OK connects again
		AMG.GPGSignIn();
		idle();
		r = shadowOf(act).getNextStartedActivityForResult();
		// The account is added before RESULT_OK comes back, so the reconnect made on that result
		// finds it and succeeds.
		addGoogleAccount();
		shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("success", UnityMessages.last("NotifyGPGSignResult"));
		assertTrue(AMG.GPGIsSigned());
	}

	void callGames() {
		AMG.GPGUnlockAchievement("ach_a");
		AMG.GPGAddAchievementScore("ach_b", 3);
		AMG.GPGSubmitLeaderBoardScore("lb_c", 120);
		AMG.GPGOpenAchievements();
		AMG.GPGOpenLeaderBoards();
	}

	@Test
	public void gamesCallsReachServiceOnlyWhenSignedIn() {
		launch(true);
		callGames();
		// Each call that reaches the service logs one line. The two open-screen calls each log
		// their intent request and start a screen with code 5001.
		assertEquals("unlock ach_a\nincrement ach_b by 3\ngetAchievementsIntent\n", log("Achievements"));
		assertEquals("submitScore lb_c 120\ngetAllLeaderboardsIntent\n", log("Leaderboards"));
		IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(5001, r.requestCode);
		// The test expects the leaderboards screen to be read back before the achievements screen.
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", r.intent.getAction());
		r = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(5001, r.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", r.intent.getAction());

		AMG.GPGSignOut();
		assertFalse(AMG.GPGIsSigned());
		ShadowLog.clear();
		callGames();
		assertEquals("", log("Achievements") + log("Leaderboards"));
		assertNull(shadowOf(act).getNextStartedActivityForResult());
		// split(...).length - 1 counts occurrences: five refused calls give six pieces, and the
		// last piece is non-empty because each log line ends in a newline.
		assertEquals(5, log(AMG.TAG).split("not signed or no GPG object").length - 1);
	}

	@Test
	public void savedAccountPerVersionTypeOnlyWhenSignedIn() {
		launch(true);
		AMG.SetVersionType(0);
		// saveAccount keeps the id and password for the current version type, and loadAccount
		// joins them with '&'.
		AMG.saveAccount("id", "pw");
		assertEquals("id&pw", AMG.loadAccount());
		String kept = act.getSharedPreferences("soultaker_global_Live", 0).getAll().toString();
		// The version 0 preferences must not hold the pair as the plain text "id,pw".
		assertFalse(kept, kept.contains("id,pw"));

		AMG.SetVersionType(3);
		// Version type 3 has its own empty slot, and switching back to 0 finds the first pair
		// again.
		assertEquals("", AMG.loadAccount());
		AMG.saveAccount("dev", "pw2");
		assertEquals("dev&pw2", AMG.loadAccount());
		AMG.SetVersionType(0);
		assertEquals("id&pw", AMG.loadAccount());

		AMG.GPGSignOut();
		// After sign-out, saving is ignored and the old pair stays.
		AMG.saveAccount("other", "pw3");
		assertEquals("id&pw", AMG.loadAccount());
	}

	@Test
	public void accountSyncMode() {
		launch(false);
		AMG.SetVersionType(1);
		// From 0 the toggle goes to 1, then alternates between 1 and 2; setGPGSyncMode(true) gives
		// 1 and false gives 2.
		assertEquals(0, AMG.getGPGAccountSync());
		AMG.ToggleGPGAccountSync();
		assertEquals(1, AMG.getGPGAccountSync());
		AMG.ToggleGPGAccountSync();
		assertEquals(2, AMG.getGPGAccountSync());
		AMG.ToggleGPGAccountSync();
		assertEquals(1, AMG.getGPGAccountSync());
		AMG.setGPGSyncMode(false);
		assertEquals(2, AMG.getGPGAccountSync());
		AMG.setGPGSyncMode(true);
		assertEquals(1, AMG.getGPGAccountSync());
	}

	@Test
	public void cloneAndUnionKeepALoadedSave() {
		// A save rebuilt from its own bytes keeps the same string form when cloned or when unioned
		// with an empty SaveGame.
		SaveGame s = new SaveGame(new SaveGame("dev", "data").toBytes());
		assertEquals(s.toString(), s.clone().toString());
		assertEquals(s.toString(), s.unionWith(new SaveGame()).toString());
	}
}
