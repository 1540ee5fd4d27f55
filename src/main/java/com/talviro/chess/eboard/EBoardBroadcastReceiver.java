/*
 * Hands each int array sent under the "eBoard" extra to eBoardHandler and ignores intents without
 * that extra.
 */
package com.talviro.chess.eboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.IntArrayConsumer;

public class EBoardBroadcastReceiver extends BroadcastReceiver {
    /**
     * This must be assigned before a broadcast with the extra arrives, because onReceive calls it
     * without a check.
     */
    public IntArrayConsumer eBoardHandler;


    @Override
    public final void onReceive(Context context, Intent intent) {
        int[] fenArray = intent.getIntArrayExtra("eBoard");
        if (fenArray != null) {
            eBoardHandler.accept(fenArray);
        }
    }
}
