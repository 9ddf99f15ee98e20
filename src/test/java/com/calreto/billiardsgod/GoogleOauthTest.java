/*
 * Checks, under Robolectric, how MainActivity.GetGoogleOauthOrToken gets an OAuth token for a
 * device account. The flow is an account chooser started with request code 98, then a grant screen
 * with code 99 when the account manager holds no token for the scope. Each test seeds the token or
 * leaves it out to pick a path. The helpers chain: launch drains the start-up intents, ask calls
 * the method and takes the next for-result intent, and answer feeds a result back and idles.
 * Messages to the game are read back through UnityMessages.
 */
package com.calreto.billiardsgod;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calreto.util.NetworkStatusListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GoogleOauthTest {
    /**
     * Scope string that tokens are seeded under; a test that seeds nothing gets the grant screen
     * instead.
     */
    static final String SCOPE = "oauth2: https://www.googleapis.com/auth/youtube";
    final Account me = new Account("me@gmail.com", "com.google");
    AccountManager am;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        // Runs AsyncTask work inline on the posting thread, so a single idle() settles both the
        // background step and its result on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        am = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(am).addAccount(me);
    }

    MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (shadowOf(a).getNextStartedActivityForResult() != null) ; // drop what start-up started
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // GetGoogleOauthOrToken, then the answer to what it started (which must have the request code)
    static IntentForResult ask(MainActivity a, int code) {
        a.GetGoogleOauthOrToken();
        idle();
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // A mismatch means the wrong screen came up: the tests below show 98 is the account
        // chooser and 99 the grant screen.
        assertEquals(code, r.requestCode);
        return r;
    }

    static void answer(MainActivity a, IntentForResult r, int result, Intent data) {
        shadowOf(a).receiveResult(r.intent, result, data);
        idle();
    }

    void choose(MainActivity a) {
        IntentForResult r = ask(a, 98);
        // Only the target component is compared, so the chooser intent's extras are not checked.
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, true,
                null, null, null, null).getComponent(), r.intent.getComponent());
        // The chooser's answer names the account through KEY_ACCOUNT_NAME, which is how the
        // chooser returns it.
        answer(a, r, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, me.name));
    }

    @Test
    public void chosenAccountGivesItsTokenAndIsRemembered() {
        am.setAuthToken(me, SCOPE, "tok1");
        choose(launch());
        assertEquals("tok1", UnityMessages.last("GoogleOauthToken"));

        // A second activity finds the chosen account again, so it starts no chooser. The count
        // reaches 2 because the log spans the whole test and still holds the first activity's
        // message.
        MainActivity next = launch();
        next.GetGoogleOauthOrToken();
        idle();
        assertNull(shadowOf(next).getNextStartedActivityForResult());
        assertEquals(2, UnityMessages.sent("GoogleOauthToken").size());
    }

    @Test
    public void chosenAccountSurvivesRecreation() {
        am.setAuthToken(me, SCOPE, "tok1");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        while (shadowOf(c.get()).getNextStartedActivityForResult() != null) ;
        choose(c.get());
        // recreate rebuilds the activity through the same controller, so the remembered choice has
        // to survive a rebuild, not just a fresh launch.
        MainActivity again = c.recreate().get();
        idle();
        while (shadowOf(again).getNextStartedActivityForResult() != null) ;
        again.GetGoogleOauthOrToken();
        idle();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertEquals(2, UnityMessages.sent("GoogleOauthToken").size());
    }

    @Test
    public void noTokenAsksForGrantThenFetchesIt() {
        MainActivity a = launch();
        choose(a);
        // With no token seeded, choosing leads straight to the grant screen for that account, and
        // no token message has been sent yet.
        IntentForResult grant = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(99, grant.requestCode);
        assertEquals(me.name, grant.intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNull(UnityMessages.last("GoogleOauthToken"));

        am.setAuthToken(me, SCOPE, "granted"); // what the grant screen leaves on the device
        // The result carries no data, so the "granted" token can only come from a fresh
        // account-manager lookup after RESULT_OK.
        answer(a, grant, Activity.RESULT_OK, null);
        assertEquals("granted", UnityMessages.last("GoogleOauthToken"));
    }

    @Test
    public void cancelGivesUserCancel() {
        MainActivity a = launch();
        // Cancelling the chooser sends one user-cancel message.
        answer(a, ask(a, 98), Activity.RESULT_CANCELED, null);
        assertEquals(1, UnityMessages.sent("GoogleOauthUserCancel").size());

        choose(a);
        // The next for-result start here is the grant screen, since no token was seeded;
        // cancelling it counts the same way as a cancelled chooser.
        answer(a, shadowOf(a).getNextStartedActivityForResult(), Activity.RESULT_CANCELED, null);
        assertEquals(2, UnityMessages.sent("GoogleOauthUserCancel").size());
        assertNull(UnityMessages.last("GoogleOauthToken"));
    }
}
