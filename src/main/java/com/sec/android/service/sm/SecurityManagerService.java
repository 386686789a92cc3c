/*
 * Runs as a started, unbound service whose single SecurityJob, built in onCreate, does all the
 * work. onStartCommand only dispatches on the action, logs the job's integer result and, for a
 * switch, shows text the job picks. An action that matches none of the three commands does
 * nothing.
 */
package com.sec.android.service.sm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.sec.android.service.sm.job.SecurityJob;
import com.sec.android.service.sm.util.Log;

/**
 * Takes the command in the Intent's action: START_SERVICE re-applies the stored CC mode, ENABLE
 * and DISABLE switch it and show the outcome in a Toast.
 */
public class SecurityManagerService extends Service {
    private SecurityJob mSecurityJob;

    @Override
    public void onCreate() {
        super.onCreate();
        mSecurityJob = new SecurityJob(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String command = intent.getAction();
        int res;

        if (SecurityJob.CMD_START_SERVICE.equals(command)) {
            res = mSecurityJob.initCCMode();
            Log.d("initCCMode res = " + Integer.toString(res));
        } else if (SecurityJob.CMD_ENABLE.equals(command) || SecurityJob.CMD_DISABLE.equals(command)) {
            res = mSecurityJob.enableMDFPPMode(SecurityJob.CMD_ENABLE.equals(command));
            Log.d(command + " res = " + Integer.toString(res));
            // The Toast text comes from the job's state after the switch, not from res, so the
            // same code can show different text.
            Toast.makeText(this, mSecurityJob.getStringForCC(this), Toast.LENGTH_LONG).show();
        }

        // START_NOT_STICKY means the system does not restart a killed service to redeliver a
        // command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
