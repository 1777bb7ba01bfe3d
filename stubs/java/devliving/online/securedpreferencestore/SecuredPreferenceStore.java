// Stand-in for the SecuredPreferenceStore library (not served here): the calls the app makes,
// kept in one private SharedPreferences file. init must run before getSharedInstance, once per
// application (process).
package devliving.online.securedpreferencestore;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SecuredPreferenceStore {

    private static SecuredPreferenceStore sInstance;
    private static DefaultRecoveryHandler sRecoveryHandler;

    private final Context application;
    private final SharedPreferences prefs;

    private SecuredPreferenceStore(Context context) {
        application = context.getApplicationContext();
        prefs = application.getSharedPreferences("SPS_file", Context.MODE_PRIVATE);
    }

    /** The instance of the running application; one made for an earlier one does not count. */
    private static SecuredPreferenceStore current() {
        return sInstance != null && sInstance.application == ActivityThread.currentApplication() ? sInstance : null;
    }

    public static synchronized void init(Context context, DefaultRecoveryHandler recoveryHandler) {
        if (current() != null) {
            throw new IllegalStateException("SecuredPreferenceStore is already initialized");
        }
        sRecoveryHandler = recoveryHandler;
        sInstance = new SecuredPreferenceStore(context);
    }

    public static synchronized SecuredPreferenceStore getSharedInstance() {
        if (current() == null) {
            throw new IllegalStateException("SecuredPreferenceStore must be initialized before use");
        }
        return sInstance;
    }

    public static void setRecoveryHandler(DefaultRecoveryHandler recoveryHandler) {
        sRecoveryHandler = recoveryHandler;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public SharedPreferences.Editor edit() {
        return prefs.edit();
    }
}
