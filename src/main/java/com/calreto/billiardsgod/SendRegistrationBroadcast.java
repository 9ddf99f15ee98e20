/*
 * Stores the token extra from a "registrationComplete" broadcast so getToken can return it;
 * "registrationReady" and "registrationGenerating" are received but do nothing.
 */
package com.calreto.billiardsgod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SendRegistrationBroadcast extends BroadcastReceiver {

	private String mToken = "";
	private static final String TAG = "RegistrationBroadcast";
	public String getToken(){
		return mToken;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String am = intent.getAction();
		if(am.equals("registrationReady")) {
		} else if(am.equals("registrationGenerating")) {
		} else if(am.equals("registrationComplete")){
			// Until this action arrives, getToken returns the empty initial value.
			mToken  = intent.getStringExtra("token");
		}
	}

}
