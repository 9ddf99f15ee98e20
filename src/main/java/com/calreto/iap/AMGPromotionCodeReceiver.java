/*
 * Logs each received broadcast, then has the static IAP handler on AMG process promotion-code
 * products.
 */
package com.calreto.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calreto.billiardsgod.AMG;

public class AMGPromotionCodeReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {    	
    	Log.d("AMGPromoCodeReceiver",context.toString());
    	Log.d("AMGPromoCodeReceiver",intent.toString());
    	
		// If the handler is not yet set, the broadcast is only logged.
		if(AMG.mIAPHandler!=null)
		{
			AMG.mIAPHandler.ReceiverCallPromotionCodeProducts();
		}
    }
}
