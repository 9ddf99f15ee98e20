/*
 * Holds one save slot as an opaque save-data string tagged with a device id and a timestamp in
 * seconds, and converts it to and from a JSON object that carries a fixed version string. The
 * constructors either start empty, stamp the current time, or parse JSON text or its bytes through
 * loadFromJson. toString and toBytes produce that same JSON, and save writes it into
 * SharedPreferences under a key the caller gives. isValid requires both non-empty save data and a
 * non-empty device id.
 */
package com.calreto.gpg;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveGame {
    private static final String TAG = "SoulTakaer";
    
    // Version tag written into and expected from the serialized data
    private static final String SERIAL_VERSION = "1.0";
 
    
    public String mSaveData = "";
    public String mDeviceId = "";
    public int	mSavedTime = 0;

    public SaveGame() {
    }
    
    public SaveGame(String json) {
        if(json != null) {
            loadFromJson( json );
        }
    }

    public SaveGame(String deviceid, String savedata) {
        mSaveData = savedata;
        mDeviceId = deviceid;
        // Milliseconds since the epoch are divided down to whole seconds before the int cast, so
        // 1700000000123 ms is stored as 1700000000.
        mSavedTime = (int) (System.currentTimeMillis() / 1000L);
    }
    
    public SaveGame(byte[] bytes) {
        if (bytes != null) {
            // The bytes are decoded with the platform default charset, the same one toBytes uses
            // to encode, so a round trip on one device gives back the same text.
            loadFromJson(new String(bytes));
        }
    }

    public void loadFromJson(String json) {
        // JSON format: {version:"1.0", savedata:"...", deviceid:"...", savetime:0}
        long startTime = System.currentTimeMillis();
        // Only mSaveData is cleared here, so after a failed or empty parse isZero is true while
        // the device id and time keep their earlier values.
        zero();
        if (json == null || json.trim().equals("")) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(json);
            // Check the version
            String format = obj.getString("version");
            // This RuntimeException is not caught by the handlers below, so a version mismatch
            // reaches the caller, unlike a syntax error, which is only logged.
            if (!format.equals(SERIAL_VERSION)) { // Currently, only support 1 version.
                throw new RuntimeException("Unexpected loot format " + format);
            }
            
            String savedata = obj.getString("savedata");
            String deviceid = obj.getString("deviceid");
            int savedtime = obj.getInt("savetime");
            
            // The fields are assigned only after all four reads succeed; a missing key throws
            // JSONException first and leaves just the cleared save data.
            mSaveData = savedata;
            mSavedTime = savedtime;
            mDeviceId = deviceid;
            
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "Save data has a syntax error: " + json, e);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // A number error is rethrown wrapped rather than swallowed, so the caller sees it.
            throw new RuntimeException("Save data has an invalid number in it: " + json, e);
        }
    }

    public byte[] toBytes() {
        return toString().getBytes();
    }

    @Override
    public String toString() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("version", SERIAL_VERSION);
            obj.put("deviceid", mDeviceId);
            obj.put("savetime", mSavedTime);
            obj.put("savedata", mSaveData);
            return obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException("Error converting save data to JSON.", e);
        }
    }

    /**
     * Returns the result of clone(); the other save is not merged in.
     */
    public SaveGame unionWith(SaveGame other) {
        SaveGame result = this.clone();
        return result;
    }

	@Override
	public SaveGame clone() {
        SaveGame result = new SaveGame();
        result.mSaveData = mSaveData;
        result.mDeviceId = mDeviceId;
        result.mSavedTime = mSavedTime;
        return result;
	}

    public void zero() {
        mSaveData = "";
    }
    
    public boolean isZero() {
        return mSaveData.equals(""); 
    }
    
    public void save(SharedPreferences sp, String key) {
    	SharedPreferences.Editor spe = sp.edit();
    	spe.putString(key, toString());
    	// commit writes synchronously and its boolean success result is ignored.
    	spe.commit();
    }
    
    public boolean isSameDevice(String deviceid)
    {
    	// This is an exact, case-sensitive match; a null argument yields false.
    	return mDeviceId.equals(deviceid);
    }
    
    public boolean isValid() {
    	return !isZero() && !mDeviceId.equals("");
    }
}
