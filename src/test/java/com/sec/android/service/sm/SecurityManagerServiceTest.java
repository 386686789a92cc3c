/*
 * Starts SecurityManagerService with each command on a compliant Robolectric host. It then checks
 * the security.mdpp state, the result property, the Toast and what a fresh SecurityJob reports.
 * The native CC and SB flags are seeded through a SecurityNativeJob before each start. setUp adds
 * version and release properties so getCCModeStatus has a prefix to format.
 */
package com.sec.android.service.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;

import com.sec.android.service.sm.job.SecurityJob;
import com.sec.android.service.sm.job.SecurityNativeJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecurityManagerServiceTest {
    /**
     * Seeds the native flags before a command and reads the SB flag after it; the getSBFlag assert
     * after DISABLE shows the service works on the same flags.
     */
    private final SecurityNativeJob device = new SecurityNativeJob();
    private Application app;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        admin = HostDevice.compliant(app);
        SystemProperties.set("ro.security.mdpp.ver", "3.1");
        SystemProperties.set("ro.security.mdpp.release", "2");
    }

    private void start(String command) {
        // Each call builds a new service instance, so every command runs onCreate and gets its own
        // SecurityJob.
        Robolectric.buildService(SecurityManagerService.class, new Intent(command)).create().startCommand(0, 1);
    }

    @Test
    public void startServiceReappliesTheStoredMode() {
        device.setCCModeFlag(8);
        start(SecurityJob.CMD_START_SERVICE);
        assertEquals("Disabled", SystemProperties.get("security.mdpp"));

        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The wipe limit is cleared to 0, which fails the enable checks with -25 in
        // SecurityJobTest, yet re-applying stored flag 2 still ends in Enforcing.
        dpm.setMaximumFailedPasswordsForWipe(admin, 0);
        device.setCCModeFlag(2);
        start(SecurityJob.CMD_START_SERVICE);
        assertEquals("Enforcing", SystemProperties.get("security.mdpp"));
    }

    @Test
    public void enableWithCompliantPoliciesStopsAtTheIntegrityCheck() {
        // Flag 4 with every policy passing still ends at -21, the same code SecurityJobTest gets
        // with nothing overridden.
        device.setCCModeFlag(4);
        start(SecurityJob.CMD_ENABLE);

        assertEquals("Disabled", SystemProperties.get("security.mdpp"));
        assertEquals("-21", SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT));
        assertEquals(app.getString(R.string.error_occurred_while_enabling_cc_mode), ShadowToast.getTextOfLatestToast());
        assertFalse(new SecurityJob(app).isCCMode());
        // getCCModeStatus joins the setUp version 3.1 and release 2 with the state, giving v3.1
        // Release 2 : Disabled.
        assertEquals("v3.1 Release 2 : Disabled", new SecurityJob(app).getCCModeStatus());
    }

    @Test
    public void disableFromEnforcingGoesToReady() {
        device.setCCModeFlag(2);
        device.setSBFlagOn();
        start(SecurityJob.CMD_DISABLE);

        assertEquals("Ready", SystemProperties.get("security.mdpp"));
        assertEquals(0, device.getSBFlag());
        assertFalse(new SecurityJob(app).isCCMode());
        assertEquals("v3.1 Release 2 : Ready", new SecurityJob(app).getCCModeStatus());

        // A second DISABLE, now from Ready, returns -15, while its Toast still reads
        // cc_mode_disabled rather than an error.
        start(SecurityJob.CMD_DISABLE);
        assertEquals("-15", SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT));
        assertEquals(app.getString(R.string.cc_mode_disabled), ShadowToast.getTextOfLatestToast());
    }
}
