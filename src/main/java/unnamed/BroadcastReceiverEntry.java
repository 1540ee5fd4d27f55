/*
 * Pairs a broadcast receiver with the filter it was registered under, plus a flag that marks the
 * entry dead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

/**
 * A registered receiver with its filter (as LocalBroadcastManager's ReceiverRecord); dead once
 * unregistered.
 */
public final class BroadcastReceiverEntry {
    public final BroadcastReceiver receiver;
    public final IntentFilter filter;
    public boolean dead;

    public BroadcastReceiverEntry(BroadcastReceiver receiver, IntentFilter filter) {
        this.receiver = receiver;
        this.filter = filter;
    }
}
