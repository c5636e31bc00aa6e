package se.dranorio.superuser.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import se.dranorio.superuser.R;

public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * Asks the user to switch NFC on; the button opens the system's NFC settings.
     */
    public static void showNfcEnableMessage(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.nfc_disabled_title)
                .setMessage(R.string.nfc_disabled_msg)
                .setPositiveButton(R.string.button_nfc_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
