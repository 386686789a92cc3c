/*
 * Runs the service through a list of commands on a single Robolectric service instance. After each
 * command it prints the security.mdpp state, the result property and the latest Toast text. The
 * list comes from the commands system property, split on commas with each entry trimmed, and falls
 * back to START_SERVICE, ENABLE and DISABLE.
 */
package com.sec.android.service.sm;

import android.app.Application;
import android.content.Intent;
import android.os.SystemProperties;

import com.sec.android.service.sm.job.SecurityJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Example run, skipped by the default test run:
 * mvn -q test -Dtest=SecurityManagerServiceExample -Dcommands=START_SERVICE,ENABLE,DISABLE
 * Sets up a compliant device, then starts the service once per command and prints the outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerServiceExample {
    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        HostDevice.compliant(app);

        ServiceController<SecurityManagerService> service =
                Robolectric.buildService(SecurityManagerService.class).create();
        int startId = 0;
        for (String command : System.getProperty("commands", "START_SERVICE,ENABLE,DISABLE").split(",")) {
            // Cleared before each start so the printed Toast text never carries over from the
            // previous command.
            ShadowToast.reset();
            // Start ids count up from 1, one per command.
            service.withIntent(new Intent(command.trim())).startCommand(0, ++startId);
            System.out.println(command.trim() + ": security.mdpp=" + SystemProperties.get("security.mdpp")
                    + " security.mdpp.result=" + SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT)
                    + " toast=" + ShadowToast.getTextOfLatestToast());
        }
    }
}
