/*
 * Lists the backend servers a user can pick, each pairing a display-name string resource with a
 * base URL. The fixed profiles return their built-in URL and reject changes. CUSTOM keeps its own
 * URL, set at run time, and because enum constants are single instances that value is shared by
 * every caller for the life of the process.
 */
package se.dranorio.superuser.backend;

import android.support.annotation.StringRes;

import java.util.Arrays;
import java.util.List;

import se.dranorio.superuser.R;

public enum ServerProfile {

    EXPLORIA(R.string.prompt_server_exploria, "https://primary.example:9001") {
    },

    DEMO(R.string.prompt_server_demo, "https://demo.example:9001") {
    },

    CUSTOM(R.string.prompt_server_custom, "") {

        // Shadows the base field, so the constructor's empty URL is never returned; this is null
        // until setServerUrl is called.
        private String serverUrl;

        @Override
        public final String getServerUrl() {
            return serverUrl;
        }

        @Override
        public final void setServerUrl(String serverUrl) { this.serverUrl = serverUrl; }
    };


    /**
     * profiles that are not hidden from the user
     */
    public static List<ServerProfile> unhiddenProfiles = Arrays.asList(EXPLORIA, DEMO);

    @StringRes
    private final int nameId;
    private final String serverUrl;


    ServerProfile(@StringRes int nameId, String serverUrl) {
        this.nameId = nameId;
        this.serverUrl = serverUrl;
    }


    public int getNameId() { return nameId; }

    public String getServerUrl() { return serverUrl; }

    public void setServerUrl(String url) { throw new UnsupportedOperationException("URL can be re-set only for ServerProfile.CUSTOM"); }
}
