/*
 * Forwards app lifecycle events to AppController. ON_START calls onAppForegrounded and ON_STOP
 * calls onAppBackgrounded. Calls made with onAny set, and all other events, do nothing.
 */
package com.example.pelrovex_io_example;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppController_LifecycleAdapter implements GeneratedAdapter {
    final AppController mReceiver;

    AppController_LifecycleAdapter(AppController receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if(!onAny){
            if(event == Lifecycle.Event.ON_STOP){
                // When a logger is supplied, approveCall decides whether the method runs, so it
                // can block a repeat call for the same event.
                if(!hasLogger || logger.approveCall("onAppBackgrounded", 1))mReceiver.onAppBackgrounded();
                return;
            }
            if(event == Lifecycle.Event.ON_START){
                if(!hasLogger || logger.approveCall("onAppForegrounded", 1))mReceiver.onAppForegrounded();
                return;
            }
            return;
        }
    }
}
