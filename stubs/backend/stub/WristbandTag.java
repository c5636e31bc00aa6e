/*
 * Stand-in for a child's NFC wristband, a device that cannot be had here: an android.nfc.INfcTag
 * behind a Tag (made with Tag's hidden constructor) that holds the wristband's db. It answers the
 * NDEF text commands that the app writes: "db get KEY" (read back as "ok;0; KEY;VALUE"),
 * "db set KEY [VALUE]" and "db store", which keeps the db as it stands.
 */
package stub;

import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class WristbandTag {

    private static final int TECH_NDEF = 6;

    /** The db as written, and as it stood at the last "db store". */
    public final Map<String, String> db = new HashMap<>();
    public final Map<String, String> stored = new HashMap<>();
    private String reply = "ok;0";
    private final Tag tag;

    /** A wristband with this UID (7 bytes or more). */
    public WristbandTag(byte[] uid) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[] {INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isNdef":
                        case "isPresent":
                        case "isTagUpToDate":
                        case "ndefIsWritable":
                            return true;
                        case "ndefWrite":
                            command(new String(((NdefMessage) args[1]).getRecords()[0].getPayload(), StandardCharsets.US_ASCII));
                            return 0;
                        case "ndefRead":
                            return new NdefMessage(NdefRecord.createMime("text/plain", reply.getBytes(StandardCharsets.US_ASCII)));
                        case "getTechList":
                            return new int[] {TECH_NDEF};
                        default:
                            Class<?> type = method.getReturnType();
                            return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
                    }
                });
        Bundle ndefExtras = new Bundle();
        ndefExtras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 1024);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        ndefExtras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        tag = new Tag(uid, new int[] {TECH_NDEF}, new Bundle[] {ndefExtras}, 1, 1L, service);
        // Robolectric's connect() only marks the technology connected, and never tells the tag, which
        // the NDEF calls check: so the tag is connected to NDEF from the start.
        tag.setConnectedTechnology(TECH_NDEF);
    }

    public Tag tag() {
        return tag;
    }

    private synchronized void command(String command) {
        String[] words = command.split(" ", 4);
        if (words.length >= 3 && words[0].equals("db") && words[1].equals("get")) {
            reply = "ok;0; " + words[2] + ";" + (db.containsKey(words[2]) ? db.get(words[2]) : "");
        } else if (words.length >= 3 && words[0].equals("db") && words[1].equals("set")) {
            db.put(words[2], words.length > 3 ? words[3] : "");
            reply = "ok;0";
        } else if (command.equals("db store")) {
            stored.clear();
            stored.putAll(db);
            reply = "ok;0";
        } else {
            reply = "error;1";
        }
    }
}
