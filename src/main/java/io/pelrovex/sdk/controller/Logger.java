/*
 * Gates all SDK logging behind a static flag that starts off; once enableLog is called, every
 * method forwards its message to Android's Log under one fixed tag. The flag is shared
 * process-wide and nothing here turns it back off.
 */
package io.pelrovex.sdk.controller;

import android.util.Log;

import io.pelrovex.sdk.model.BaseResponse;

class Logger {

    private static final String TAG = "LOGGER";
    private static boolean logEnabled = false;

    static void enableLog(){
        logEnabled = true;
    }

    /**
     * A null throwable or a null message is skipped without output.
     */
    static void logException(Throwable throwable){
        if (logEnabled){
            if (throwable != null){
                if (throwable.getMessage() != null){
                    Log.e(TAG, throwable.getMessage());
                }
            }
        }

    }

    static void logDebug(String msg){
        if (logEnabled){
            Log.d(TAG, msg);
        }
    }

    static void logDebug(BaseResponse response){
        if (logEnabled){
            logDebug(response.toString());
        }

    }

    static void logError(String msg){
        if (logEnabled){
            Log.e(TAG, msg);
        }
    }
    /**
     * Delegates to the String overload, so output goes at error level.
     */
    static void logError(Exception e){
        if (logEnabled){
            if (e != null){
                if (e.getMessage() != null){
                    logError(e.getMessage());
                }
            }
        }
    }

    /**
     * Writes at error level, the same as logError.
     */
    static void logFatal(String msg){
        if (logEnabled){
            Log.e(TAG, msg);
        }
    }

}
