/*
 * Static helpers on the activity given to Init, which must run first because preferences, dialogs,
 * immersive mode and the shortcut all go through it. Logging uses the tag from Init. Preference
 * calls fall back to the default preference name, and string values can be stored AES-encrypted as
 * Base64 through EnCryptString and read back through DeCryptString. Immersive mode hides the
 * system bars and listens for them coming back so it can hide them again. InstallShortcut records
 * a preference flag so the launcher broadcast is sent once.
 */
package com.calreto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.calreto.billiardsgod.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AMGUtil {
	/**
	 * With PKCS5 padding the ciphertext is a whole number of 16-byte blocks: a 5-byte text gives
	 * 16 bytes, or 24 Base64 characters.
	 */
	private static final String CRYPT_ALGORITHM = "AES/ECB/PKCS5Padding";
	/**
	 * 16 bytes, so the cipher runs as AES-128.
	 */
	private static final byte[] CRYPT_KEY = { 0x3C, 0x3d, 0x06, 0x5b, 0x5A, 0x7C, 0x20, 0x52, 0x15, 0x33, 0x3F, 0x49, 0x31, 0x03, 0x55, 0x2E };
	/**
	 * Stored as 1 once the shortcut broadcast has been sent.
	 */
	private static final String PREF_SHORTCUT_INSTALLED = "shortcutinstalled";

	private static Activity mActivity = null;
	private static String mTag = "AMGUtil";
	private static String mDefaultPrefName = "";
	/**
	 * Set by initImmersiveMode; setImmersiveMode does nothing while it is false.
	 */
	private static boolean mUseImmersiveMode = false;
	private static Handler mImmersiveHandler = null;

	public static void Init(Activity activity, String logTag, String defaultPrefName) {
		mActivity = activity;
		mTag = logTag;
		mDefaultPrefName = defaultPrefName;
	}

	public static void PrintLog(String msg) {
		Log.d(mTag, msg);
	}

	public static void PrintLogError(String msg) {
		Log.e(mTag, msg);
	}

	/////////////////////////////////////// preferences

	private static SharedPreferences getPrefs(String prefName) {
		// A null or empty name selects the default name given to Init.
		if (prefName == null || prefName.length() == 0)
			prefName = mDefaultPrefName;
		return mActivity.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static void SaveDataInt(String prefName, String key, int value) {
		// commit writes synchronously, so the value is on disk when the call returns.
		getPrefs(prefName).edit().putInt(key, value).commit();
	}

	public static int LoadDataInt(String prefName, String key) {
		// A missing key reads as 0.
		return getPrefs(prefName).getInt(key, 0);
	}

	public static void SaveData(String prefName, String key, String value, boolean encrypt) {
		if (encrypt)
			value = EnCryptString(value);
		getPrefs(prefName).edit().putString(key, value).commit();
	}

	public static String LoadData(String prefName, String key, boolean decrypt) {
		// A missing key gives null, and nothing is decrypted.
		String value = getPrefs(prefName).getString(key, null);
		if (value != null && decrypt)
			value = DeCryptString(value);
		return value;
	}

	/////////////////////////////////////// crypt

	public static String EnCryptString(String text) {
		// Any failure, including a null text, is logged and gives null; the Base64 output has no
		// line breaks.
		try {
			Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CRYPT_KEY, "AES"));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			PrintLogError("EnCryptString: " + e);
			return null;
		}
	}

	public static String DeCryptString(String text) {
		try {
			Cipher cipher = Cipher.getInstance(CRYPT_ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CRYPT_KEY, "AES"));
			// Base64.DEFAULT also reads the NO_WRAP output; a wrong key or broken padding throws,
			// and the result is null.
			byte[] decrypted = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			PrintLogError("DeCryptString: " + e);
			return null;
		}
	}

	public static String URLDecode(String text) {
		try {
			// A plus sign becomes a space and percent escapes are decoded: "a%20b+c" gives "a b
			// c".
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			PrintLogError("URLDecode: " + e);
			return text;
		}
	}

	/////////////////////////////////////// dialogs

	public static void openNotifyDialog(int titleId, int messageId, int buttonId, final DialogCallback callback) {
		// Not cancelable, so only the button closes it; the callback may be null here.
		new AlertDialog.Builder(mActivity)
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(buttonId, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null)
							callback.onClickOK();
					}
				})
				.show();
	}

	/**
	 * The resource ids are turned into strings from the activity given to Init.
	 */
	public static void openConfirmDialog(int titleId, int messageId, int okId, int noId, DialogCallback callback) {
		openConfirmDialog(mActivity, mActivity.getString(titleId), mActivity.getString(messageId),
				mActivity.getString(okId), mActivity.getString(noId), callback);
	}

	public static void openConfirmDialog(Activity activity, String title, String message, String ok, String no, final DialogCallback callback) {
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Unlike openNotifyDialog, this one needs a non-null callback.
						callback.onClickOK();
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onClickNO();
					}
				})
				.show();
	}

	/////////////////////////////////////// immersive mode

	public static void initImmersiveMode(boolean enable, Handler handler) {
		mUseImmersiveMode = enable;
		mImmersiveHandler = handler;
		// Immersive sticky mode needs KitKat or later; older versions only keep the flag.
		if (!enable || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;

		mActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// A cleared FULLSCREEN bit means the bars came back; the posted call hides them
				// again.
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
					mImmersiveHandler.post(new Runnable() {
						@Override
						public void run() {
							setImmersiveMode(true);
						}
					});
				}
			}
		});
		setImmersiveMode(true);
	}

	public static void setImmersiveMode(boolean hasFocus) {
		// Called with the window focus state; nothing happens without focus.
		if (!hasFocus || !mUseImmersiveMode || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return;

		mActivity.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/////////////////////////////////////// shortcut

	public static void InstallShortcut(Activity activity) {
		// A non-zero flag in the default preferences means the broadcast was already sent.
		if (LoadDataInt("", PREF_SHORTCUT_INSTALLED) != 0)
			return;

		Intent launchIntent = new Intent(activity.getApplicationContext(), activity.getClass());
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.mipmap.app_icon));
		// Asks the launcher not to add a second shortcut with the same name.
		shortcutIntent.putExtra("duplicate", false);
		activity.sendBroadcast(shortcutIntent);

		// The flag is saved right after the broadcast, whether or not the launcher added the
		// shortcut.
		SaveDataInt("", PREF_SHORTCUT_INSTALLED, 1);
		PrintLog("InstallShortcut: done");
	}
}
