// Stand-in for Google Play services' auth (a sign-in service, not served here): tokens come from what the
// device's AccountManager holds for the Google account and scope; without one the user is asked to grant access.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public final class GoogleAuthUtil {
    private static final String TAG = "GoogleAuthUtil";
    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    /** The action of the screen where the user grants the app access to the account for the scope. */
    private static final String ACTION_GRANT = "com.google.android.gms.auth.GRANT_ACCESS";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Log.i(TAG, "getToken " + accountName + " " + scope);
        AccountManager am = AccountManager.get(context);
        Account account = null;
        for (Account a : am.getAccountsByType(GOOGLE_ACCOUNT_TYPE))
            if (a.name.equals(accountName))
                account = a;
        if (account == null)
            throw new GoogleAuthException("BadUsername");
        String token = am.peekAuthToken(account, scope);
        if (token == null) {
            Intent grant = new Intent(ACTION_GRANT)
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type)
                    .putExtra("scope", scope);
            throw new UserRecoverableAuthException("NeedPermission", grant);
        }
        return token;
    }
}
