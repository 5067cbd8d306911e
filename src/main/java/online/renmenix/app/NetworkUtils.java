/*
 * Holds one static check that reads the system ConnectivityManager's active network; the private
 * constructor keeps the class from being instantiated.
 */
package online.renmenix.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {}

    /**
     * Asks the system whether the active network is connected; with no active network the app
     * counts as offline.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
