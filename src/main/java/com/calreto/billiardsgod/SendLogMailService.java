/*
 * Handles two modes chosen by the boolean "LogWriteMode" extra. In write mode it dumps logcat into
 * log.txt under the app's external files folder, creates a SendLogFileReady marker and calls
 * SendLogMailReceiver. Otherwise it opens a mail composer with log.txt's text as the body. Any
 * IOException in either mode is only logged.
 */
package com.calreto.billiardsgod;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SendLogMailService extends IntentService
{
	private static final String TAG = "SendLogMailService";

	public SendLogMailService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		File logDir = new File( Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/Log" );
		File logFile = new File( logDir, "log.txt" );
		try
		{
			if( intent.getBooleanExtra( "LogWriteMode", false ) )
			{
				String log;
				try
				{
					// logcat -d dumps the current buffer and exits, so reading its output ends.
					// Stderr is merged into the same stream, so errors land in the log text.
					Process process = new ProcessBuilder( "logcat", "-d" ).redirectErrorStream( true ).start();
					log = ReadAll( process.getInputStream() );
				}
				catch( IOException e )
				{
					// If logcat cannot start, the error text itself becomes the log written below.
					log = "logcat: " + e.getMessage();
				}
				// mkdirs creates the missing Log folders before the file is opened; it does
				// nothing when they exist.
				logDir.mkdirs();
				FileOutputStream os = new FileOutputStream( logFile );
				try {
					os.write( log.getBytes( "UTF-8" ) );
				} finally {
					os.close();
				}
				// createNewFile returns false without error when the marker already exists.
				new File( logDir, "SendLogFileReady" ).createNewFile();
				Log.i( TAG, "log written: " + logFile );
				SendLogMailReceiver.onStartSendLogMailEvent( this );
			}
			else
			{
				Intent it = new Intent( Intent.ACTION_SEND );
				// NEW_TASK is required to start an activity from a service context.
				it.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				it.setType( "plain/text" );
				it.putExtra( Intent.EXTRA_EMAIL, new String[] { getString( R.string.cs_mail_address ) } );
				it.putExtra( Intent.EXTRA_SUBJECT, getText( R.string.cs_mail_subject ) );
				// If log.txt has never been written, FileInputStream throws FileNotFoundException,
				// which the outer catch logs, and no mail screen opens.
				it.putExtra( Intent.EXTRA_TEXT, ReadAll( new FileInputStream( logFile ) ) );
				startActivity( it );
			}
		}
		catch( IOException e )
		{
			Log.e( TAG, "log mail failed: " + e.getMessage() );
		}
	}

	/**
	 * Copies the stream in 4 KB chunks until read reports end of stream, closes it even on failure
	 * and decodes the bytes as UTF-8.
	 */
	private static String ReadAll( InputStream is ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			int n;
			while( (n = is.read( buffer )) > 0 )
				out.write( buffer, 0, n );
		} finally {
			is.close();
		}
		return out.toString( "UTF-8" );
	}
}
