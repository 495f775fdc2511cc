/*
 * Runs as an unbound background service whose only live work is listening for signal-strength
 * changes from the telephony service. It keeps the latest GSM reading in a field, with the
 * listener registered in onCreate and updating that field on each callback.
 */
package com.norvizo.watchfield.netty;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ServiceNettyOffLine extends Service {

    private HandlerThread handlerThread = null;
    /**
     * Latest value from getGsmSignalStrength, written by the inner listener on every signal
     * change; it stays zero until the first callback arrives.
     */
    private int gsmSignal;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("ServiceNettyOffLine", "");
        /**
         * 系统的电话服务
         */
        SignalListener signalListener = new SignalListener();
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_SIGNAL_STRENGTHS limits the callbacks to onSignalStrengthsChanged, so the
        // listener only ever sees signal updates.
        manager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (handlerThread == null) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Log.d("netty", "ServiceNettyOffLine onDestroy");
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    class SignalListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            gsmSignal = signalStrength.getGsmSignalStrength();
        }
    }
}
