package startv.cld.utilities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.text.format.DateUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;

/**
 * Static helpers shared by the tasks and screens. The task families call the same helper under
 * different names; each extra name hands on to one body.
 */
public final class AppUtils {

    private static final int REACH_TIMEOUT = 5000;

    private AppUtils() {
    }

    /**
     * Makes a real HTTP request to url; true when the server answers with any status.
     */
    public static boolean isUrlReachable(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(REACH_TIMEOUT);
            connection.setReadTimeout(REACH_TIMEOUT);
            connection.setUseCaches(false);
            return connection.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static boolean isInternetReachable(String url) {
        return isUrlReachable(url);
    }

    public static boolean isReachable(String url) {
        return isUrlReachable(url);
    }

    /**
     * "-1" when the device cannot set up a TLS connection context, otherwise "0".
     */
    public static String getSslStatus(Context context) {
        try {
            SSLContext.getInstance("TLS").init(null, null, null);
            return "0";
        } catch (Exception e) {
            return "-1";
        }
    }

    public static String getConnectionStatus(Context context) {
        return getSslStatus(context);
    }

    /**
     * Hands the value on unchanged.
     */
    public static String decode(String value) {
        return value;
    }

    public static String buildServiceUrl(String storedUrl) {
        return decode(storedUrl);
    }

    public static String normalizeUrl(String storedUrl) {
        return decode(storedUrl);
    }

    /**
     * Hands the value on unchanged.
     */
    public static String encode(String value) {
        return value;
    }

    public static String encodeParam(String value) {
        return encode(value);
    }

    public static String encodeValue(String value) {
        return encode(value);
    }

    public static String encodeId(String value) {
        return encode(value);
    }

    public static String convertId(String value) {
        return encode(value);
    }

    /**
     * The value without leading and trailing white space; null stays null.
     */
    public static String normalizeValue(String value) {
        return value == null ? null : value.trim();
    }

    /**
     * The request token: a new random UUID on every call.
     */
    public static String getDeviceId() {
        return UUID.randomUUID().toString();
    }

    public static String getSessionKey() {
        return getDeviceId();
    }

    public static String generateUuid() {
        return getDeviceId();
    }

    public static String getApiKey() {
        return getDeviceId();
    }

    /**
     * True when the reply is text that is not a whole number; a whole number is a saved id.
     */
    public static boolean isTextMessage(String reply) {
        return reply != null && reply.trim().length() > 0 && !reply.trim().matches("-?\\d+");
    }

    public static boolean isMessage(String reply) {
        return isTextMessage(reply);
    }

    public static boolean isErrorMessage(String reply) {
        return isTextMessage(reply);
    }

    public static boolean isError(String reply) {
        return isTextMessage(reply);
    }

    /**
     * The package's versionName, or "-1" when it cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "-1" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "-1";
        }
    }

    /**
     * True when the Play services availability check reports success.
     */
    public static boolean isPlayServicesAvailable(Context context) {
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    /**
     * The address lines of the point joined by ", ", or "" when there are none or the lookup
     * fails. Never null.
     */
    public static String getAddress(Context context, double latitude, double longitude) {
        StringBuilder text = new StringBuilder();
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    String line = address.getAddressLine(i);
                    if (line != null && line.length() > 0) {
                        if (text.length() > 0) {
                            text.append(", ");
                        }
                        text.append(line);
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return text.toString();
    }

    /**
     * The span as display text, for example "1 hr 30 min", "2 hr" or "45 min".
     */
    public static String formatDuration(long fromMillis, long toMillis) {
        long minutes = (toMillis - fromMillis) / DateUtils.MINUTE_IN_MILLIS;
        long hours = minutes / 60;
        minutes = minutes % 60;
        if (hours == 0) {
            return minutes + " min";
        }
        return minutes == 0 ? hours + " hr" : hours + " hr " + minutes + " min";
    }

    /**
     * The span in hours as decimal text rounded to two places, for example "1.5" for 90 minutes.
     */
    public static String calculateDuration(long fromMillis, long toMillis) {
        long minutes = (toMillis - fromMillis) / DateUtils.MINUTE_IN_MILLIS;
        return String.valueOf(Math.round(minutes * 100 / 60.0) / 100.0);
    }
}
