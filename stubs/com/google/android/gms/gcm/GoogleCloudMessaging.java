// Stand-in for Google Play services' GoogleCloudMessaging (GCM): only the scope name that
// InstanceID.getToken asks a GCM push token for.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
