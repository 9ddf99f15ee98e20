// Stand-in for the Play Store's purchase screen, reached through StoreService's buy intent.
// No payment can be made here: it logs what it was asked to sell and comes back
// RESULT_CANCELED (RESPONSE_CODE 1, user cancelled) without a purchase.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StoreActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent asked = getIntent();
		Log.i("StoreActivity", "onCreate: sku " + asked.getStringExtra("sku") + " payload " + asked.getStringExtra("developerPayload") + ", no purchase: cancelled");
		Intent result = new Intent();
		result.putExtra("RESPONSE_CODE", 1);
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
