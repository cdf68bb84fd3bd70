/*
 * Routes each message delivered on the given looper to the EventManager singleton, so message
 * handling runs on that looper's thread.
 */
package com.valnetec.analyse;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class EventHandler extends Handler{

    EventHandler(Looper looper){
        super(looper);
    }
    
    @Override
    public final void handleMessage(Message msg){
        EventManager.getInstance().dispatchMessage(msg);
    }

}
