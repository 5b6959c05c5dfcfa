/*
 * Logs a screen view under the given name through the app's Google Analytics tracker.
 */
package velraria.henshinbelt.krkabuto.util;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsRequest {

    public static void setRequestAnalytics(Activity activity, String name) {
        Tracker t = ((AppController) activity.getApplication()).getTracker(
                AppController.TrackerName.APP_TRACKER);

        // Appending "" turns a null name into "null".
        t.setScreenName(name + "");
        t.send(new HitBuilders.AppViewBuilder().build());
        t.enableAdvertisingIdCollection(true);
    }
}
