/*
 * Asks the controller to disconnect, passing true and 1500L, whenever a broadcast arrives. Built
 * with the no-argument constructor, it has no controller and ignores every broadcast.
 */
package com.talviro.chess.eboard.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.EboardController;

public class EBoardNotificationReceiver extends BroadcastReceiver {

    public final EboardController controller;

    public EBoardNotificationReceiver(){
        this.controller = null;
    }

    public EBoardNotificationReceiver(EboardController controller){
        this.controller = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(this.controller != null){
            controller.disconnect(true, 1500L);
        }
    }
}
