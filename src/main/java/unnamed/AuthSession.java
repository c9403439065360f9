package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the heartbeat payload with the device details: deviceId, and latitude and longitude when
 * the app may read a last known location.
 */
public class AuthSession {
    private Context context;
    private JSONObject payload;

    public AuthSession(Context context, JSONObject payload) {
        this.context = context;
        this.payload = payload;
    }

    public void collect() throws JSONException {
        payload.put("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (location == null || last.getTime() > location.getTime()))
                location = last;
        }
        if (location != null) {
            payload.put("latitude", location.getLatitude());
            payload.put("longitude", location.getLongitude());
        }
    }
}
