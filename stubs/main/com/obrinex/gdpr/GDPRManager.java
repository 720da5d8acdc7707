// Stand-in for the consent SDK's GDPRManager (com.obrinex.gdpr): keeps its listeners, never shows
// a policy, and reads the privacy and terms URLs from the app's settings (string resources
// gdpr_privacy_url and gdpr_tos_url).
package com.obrinex.gdpr;

import android.app.Application;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class GDPRManager {
    private static final String TAG = "GDPRManager";
    private final Set<PolicyListener> listeners = new LinkedHashSet<>();

    public void addPolicyListener(PolicyListener listener) {
        listeners.add(listener);
    }

    public void removePolicyListener(PolicyListener listener) {
        listeners.remove(listener);
    }

    public String getPrivacyUrl() {
        return setting("gdpr_privacy_url");
    }

    public String getTosUrl() {
        return setting("gdpr_tos_url");
    }

    private static String setting(String name) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            int id = app.getResources().getIdentifier(name, "string", app.getPackageName());
            return id == 0 ? null : app.getString(id);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "no setting " + name, e);
            return null;
        }
    }
}
