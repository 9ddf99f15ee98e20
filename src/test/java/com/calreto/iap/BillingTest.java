/*
 * Drives the in-app billing bridge through AMG against StoreService, which is bound to the billing
 * BIND intent of the store package. Purchases are signed with an RSA key pair made here, whose
 * public half goes to InitBillingService. The tests cover connecting or failing to, restoring
 * owned purchases with valid signatures, the purchase result paths, consumption through
 * ConfirmPurchase, and a re-query on PURCHASES_UPDATED. Results come from UnityMessages, the
 * static AMGInAppBridge flags mbNowProcessing and mbCanPurchasable, and the "AMGIapV2" and
 * "StoreService" logs. Each test launches MainActivity first and destroys it afterwards.
 */
package com.calreto.iap;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StoreActivity;
import com.android.vending.billing.StoreService;
import com.calreto.billiardsgod.AMG;
import com.calreto.billiardsgod.MainActivity;
import com.calreto.billiardsgod.UnityMessages;

import com.calreto.util.NetworkStatusListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The action the billing code binds to; both useStore and the unbindable case key on it.
     */
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    static KeyPair keys;
    ShadowApplication app;
    ActivityController<MainActivity> main;
    StoreService store;

    @Before
    public void launch() throws Exception {
        // One key pair per JVM, kept static so later tests reuse it. Data signed with its private
        // key verifies against the public key that init sends.
        if (keys == null) keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        app = shadowOf(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(NetworkStatusListener.class, "mReceiver", null); // the last test never paused its game
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    @After
    public void quit() {
        main.destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper and checks the condition up to 500 times with 10 ms sleeps, about 5 s,
     * then fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail();
    }

    static long logs(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }

    /**
     * A purchase record for product "gem" in state 0. Only the token varies, which tells each
     * test's purchase apart in the store log.
     */
    static String data(String token) {
        return "{\"orderId\":\"GPA.1\",\"packageName\":\"com.calreto.billiardsgod\",\"productId\":\"gem\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"developerPayload\":\"5\",\"purchaseToken\":\"" + token + "\"}";
    }

    /**
     * SHA1withRSA over the bytes of data, Base64 encoded; signing any other text gives a signature
     * that does not match those bytes.
     */
    static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes());
        return Base64.getEncoder().encodeToString(s.sign());
    }

    void useStore() {
        store = Robolectric.setupService(StoreService.class);
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        // Without this mapping bindService finds no store. With it, binding the BIND intent for
        // the store package connects to the test store's binder.
        app.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Store"), store.onBind(bind));
    }

    void init() throws Exception {
        // The public key is sent as Base64 of its X.509 encoding, and init waits until the bridge
        // clears mbNowProcessing.
        AMG.InitBillingService(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        await(() -> !AMGInAppBridge.mbNowProcessing);
    }

    void paid(int tranId, String d, String s) {
        AMG.PurchaseItem(tranId, "gem");
        // Skips the store screen: the result arrives as if the store had answered with response
        // code 0 and these data and signature extras.
        shadowOf(main.get()).callOnActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", d).putExtra("INAPP_DATA_SIGNATURE", s));
    }

    @Test
    public void noStoreSendsConnectFail() throws Exception {
        // Binding to the action is refused, so setup ends with "connectfail" and purchases stay
        // disabled.
        app.declareActionUnbindable(BIND);
        init();
        assertEquals("connectfail", UnityMessages.last("IAPCallback"));
        assertFalse(AMGInAppBridge.mbCanPurchasable);
    }

    @Test
    public void storeThatAnswersOnlyLaterCanBeUsed() throws Exception {
        init();
        // The first init finds no store mapped and fails. Mapping the store and calling init again
        // succeeds, so a failed connect does not block a later one.
        assertEquals("connectfail", UnityMessages.last("IAPCallback"));
        useStore();
        init();
        assertTrue(AMGInAppBridge.mbCanPurchasable);
    }

    @Test
    public void ownedSignedPurchaseIsRestored() throws Exception {
        useStore();
        String d = data("t1"), s = sign(d);
        store.addPurchase(d, s);
        init();
        assertTrue(AMGInAppBridge.mbCanPurchasable);
        await(() -> UnityMessages.last("NotifyIAPSuccessRestore") != null);
        // The restore message starts with data&signature&, followed by a part the test does not
        // check.
        assertTrue(UnityMessages.last("NotifyIAPSuccessRestore").startsWith(d + "&" + s + "&"));
    }

    @Test
    public void badSignatureIsNotRestored() throws Exception {
        useStore();
        String d = data("t2");
        // Signed over the data plus a space, the one owned purchase fails verification, so the
        // inventory query fails once and billing stays disabled.
        store.addPurchase(d, sign(d + " "));
        init();
        assertEquals(1, logs("AMGIapV2", "Failed to query inventory"));
        assertFalse(AMGInAppBridge.mbCanPurchasable);
        assertNull(UnityMessages.last("NotifyIAPSuccessRestore"));
    }

    @Test
    public void purchaseCancelledFailedPaidAndConfirmed() throws Exception {
        useStore();
        init();
        AMG.PurchaseItem(7, "gem");
        ShadowActivity shadow = shadowOf(main.get());
        // The purchase is launched as an IntentSender with the ACTIVITY_PURCHASE request code, and
        // it starts StoreActivity.
        assertEquals(AMGInAppBridge.ACTIVITY_PURCHASE, shadow.getLastIntentSenderRequest().requestCode);
        Intent screen = app.getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), screen.getComponent().getClassName());
        ShadowActivity back = shadowOf(Robolectric.buildActivity(StoreActivity.class, screen).setup().get());
        // StoreActivity's own result, fed back to the main activity, produces the first failure,
        // "7&gem&1".
        shadow.callOnActivityResult(AMGInAppBridge.ACTIVITY_PURCHASE, back.getResultCode(), back.getResultIntent());
        assertEquals("7&gem&1", UnityMessages.last("NotifyIAPFail"));

        paid(8, data("t3"), sign("other"));
        // A payment whose signature covers other text fails as "8&gem&0"; its last field differs
        // from the cancelled case.
        assertEquals("8&gem&0", UnityMessages.last("NotifyIAPFail"));

        String d = data("t4"), s = sign(d);
        paid(9, d, s);
        assertEquals(d + "&" + s, UnityMessages.last("NotifyIAPSuccess"));
        // ConfirmPurchase is passed the signature, and the purchase is added to the store first so
        // the store has token t4 to consume.
        store.addPurchase(d, s);
        AMG.ConfirmPurchase(s);
        await(() -> logs("StoreService", "t4 consumed") == 1);
        await(() -> !AMGInAppBridge.mbNowProcessing);

        String d2 = data("t5"), s2 = sign(d2);
        paid(10, d2, s2);
        AMG.ConfirmPurchase(s2);
        // t5 was never added to the store, so consuming it fails and logs an error.
        await(() -> logs("AMGIapV2", "Error while consuming") == 1);
    }

    @Test
    public void purchasesUpdatedQueriesAgain() throws Exception {
        useStore();
        init();
        String d = data("t6"), s = sign(d);
        store.addPurchase(d, s);
        // A purchase added after init plus a PURCHASES_UPDATED broadcast makes the bridge query
        // again, so the store logs getPurchases twice, once per query.
        main.get().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        await(() -> UnityMessages.last("NotifyIAPSuccessRestore") != null);
        assertEquals(2, logs("StoreService", "getPurchases"));
        assertTrue(UnityMessages.last("NotifyIAPSuccessRestore").startsWith(d + "&" + s + "&"));
    }
}
