/*
 * Activity that, on each start, looks for a marker file in the app's external files Log folder. If
 * the marker is present, it deletes it and posts a confirm prompt built from string resources. OK
 * starts SendLogMailService and closes the activity, while cancel only closes it. Without the
 * marker, the activity finishes at once.
 */
package com.calreto.billiardsgod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.calreto.util.AMGUtil;
import com.calreto.util.DialogCallback;

import java.io.File;

public class SendLogMailDialog extends Activity
{
	private String mLogBasePath = "";
	private Handler mHandler = null;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Set in onCreate so it is ready before onStart reads it, e.g. "<external
		// root>/Android/data/<package>/files".
		mLogBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files";
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the marker is checked again each time the activity becomes
		// visible.
		CheckLogFile();
	}
	
	private void CheckLogFile()
	{
		File checkfile = new File( mLogBasePath + "/Log/" + "SendLogFileReady" );
		if( checkfile.exists() )
		{
			// Deleted before prompting, so each marker gives one prompt even when the user
			// cancels.
			checkfile.delete();
			try
			{
				mHandler = new Handler( Looper.getMainLooper() );
				// A zero delay queues the prompt on the main thread to run after onStart returns.
				mHandler.postDelayed(
					new Runnable()
					{
						public void run()
						{
					    	AMGUtil.openConfirmDialog( SendLogMailDialog.this , getResources().getString(R.string.send_logmail_title), getResources().getString(R.string.send_logmail_message), getResources().getString(R.string.send_logmail_buttonOk),  getResources().getString(R.string.send_logmail_buttonCancel), new DialogCallback()
							{
					        	public void onClickOK()
								{
									Intent it = new Intent( SendLogMailDialog.this, SendLogMailService.class );
									it.putExtra("LogWriteMode", false );
									it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
									startService( it );
									// The activity closes after either choice.
									finish();
								}
								public void onClickNO()
								{
									finish();
								}
							});
						}
					},
					0
				);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			this.finish();
		}
	}

}
