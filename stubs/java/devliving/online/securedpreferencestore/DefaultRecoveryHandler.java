// Stand-in for the SecuredPreferenceStore library's recovery handler (not served here): recovery
// clears the stored values so the store can start over.
package devliving.online.securedpreferencestore;

import android.content.SharedPreferences;

import java.security.KeyStore;
import java.util.List;

public class DefaultRecoveryHandler {

    protected boolean recover(Exception e, KeyStore keyStore, List<String> keyAliases, SharedPreferences preferences) {
        return preferences.edit().clear().commit();
    }
}
