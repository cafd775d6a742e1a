package comroidapp.baselib.util;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdUtils {
    private DeviceIdUtils() {
    }

    /** The device's ANDROID_ID, stable for this app and user. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
