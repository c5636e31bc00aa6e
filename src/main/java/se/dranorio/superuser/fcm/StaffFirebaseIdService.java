/*
 * Reacts to a messaging token refresh by fetching the new token and logging only whether one
 * exists, not its value; nothing here stores or sends it.
 */
package se.dranorio.superuser.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class StaffFirebaseIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("StaffFirebaseIdService", "Refreshed token available: " + (refreshedToken != null));
    }
}
