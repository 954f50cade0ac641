package cynevo.sc3androidclient.libgsurf.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * Sends the IsoDep cards tapped while the activity is in front to that activity, as a new intent.
 * Without an NFC adapter it does nothing.
 */
public class NfcCardManager {
    private final Activity activity;
    private final NfcAdapter nfcAdapter;

    public NfcCardManager(Activity activity) {
        this.activity = activity;
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    }

    /**
     * Call this only while the activity is resumed, as the platform requires for foreground
     * dispatch. SINGLE_TOP lets the card reach the running activity through onNewIntent rather
     * than a new instance.
     */
    public void enableDispatch() {
        if (nfcAdapter == null) return;
        // Mutable: the adapter adds the tag to the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0,
                new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_MUTABLE);
        // The tech list admits only tags that support IsoDep.
        nfcAdapter.enableForegroundDispatch(activity, pendingIntent,
                new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                new String[][]{{IsoDep.class.getName()}});
    }

    /**
     * This must run before the activity's pause completes, pairing each enableDispatch.
     */
    public void disableDispatch() {
        if (nfcAdapter != null) nfcAdapter.disableForegroundDispatch(activity);
    }
}
