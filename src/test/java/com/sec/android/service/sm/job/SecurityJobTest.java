/*
 * Calls SecurityJob.enableMDFPPMode(true) directly on a compliant Robolectric host and checks
 * which negative code it returns and writes to the result property. assertEnableStopsAt resets the
 * host, seeds CC flag 4 and applies one change. It expects the device to end Enforcing with SB
 * flag 1 and CC flag 2 even though the call fails. The other cases cover the code with nothing
 * overridden and a device whose support property is Disabled, where only the result property
 * changes.
 */
package com.sec.android.service.sm.job;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.admin.VendorPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemProperties;
import android.sec.enterprise.EnterpriseDeviceManager;

import com.sec.android.service.sm.HostDevice;
import com.sec.android.service.sm.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityJobTest {
    private final SecurityNativeJob device = new SecurityNativeJob();
    private Application app;
    private DevicePolicyManager dpm;
    private ComponentName admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = HostDevice.compliant(app);
        device.setCCModeFlag(4);
    }

    private void assertEnableStopsAt(int code, Runnable policy) {
        // Re-running compliant undoes the previous case's change, so only the Runnable's change
        // sets this device apart from a passing one.
        HostDevice.compliant(app);
        device.setCCModeFlag(4);
        // Set to false for every case; only the -32 case turns it on, together with encryption
        // status 2.
        SystemProperties.set("ro.sec.fle.encryption", "false");
        policy.run();
        assertEquals(code, new SecurityJob(app).enableMDFPPMode(true));
        assertEquals(Integer.toString(code), SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT));
        assertEquals("Enforcing", SystemProperties.get("security.mdpp"));
        assertEquals(1, device.getSBFlag());
        assertEquals(2, device.getCCModeFlag());
    }

    @Test
    public void enableFromReadyStopsAtEachFailingPolicyInOrder() {
        // Wipe limits 0 and 11 both give -25, while HostDevice's limit of 5 passes.
        assertEnableStopsAt(-25, () -> dpm.setMaximumFailedPasswordsForWipe(admin, 0));
        assertEnableStopsAt(-25, () -> dpm.setMaximumFailedPasswordsForWipe(admin, 11));
        assertEnableStopsAt(-26, () -> VendorPolicy.activePasswordQuality = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
        assertEnableStopsAt(-36, () -> VendorPolicy.passwordRecoverable = true);
        assertEnableStopsAt(-37, () -> dpm.setPasswordHistoryLength(admin, 3));
        assertEnableStopsAt(-38, () -> EnterpriseDeviceManager.getInstance().getCertificatePolicy().setRevocationCheckEnabled(false));
    }

    @Test
    public void enableFromReadyChecksTheEncryptionStatus() {
        // Each encryption status maps to its own code: -1 gives -30, 0 gives -40, 2 with
        // file-level encryption gives -32, 3 gives -31 and 7 gives -34; HostDevice's 1 reaches
        // none of these.
        assertEnableStopsAt(-30, () -> VendorPolicy.encryptionStatusForCC = -1);
        assertEnableStopsAt(-40, () -> VendorPolicy.encryptionStatusForCC = 0);
        assertEnableStopsAt(-32, () -> {
            VendorPolicy.encryptionStatusForCC = 2;
            SystemProperties.set("ro.sec.fle.encryption", "true");
        });
        assertEnableStopsAt(-31, () -> VendorPolicy.encryptionStatusForCC = 3);
        assertEnableStopsAt(-34, () -> VendorPolicy.encryptionStatusForCC = 7);
    }

    @Test
    public void enableFailingThePreProcessReportsItsCode() {
        SecurityJob job = new SecurityJob(app);
        // With CC flag 4 from setUp, the text is already failed_to_enable_cc_mode before any
        // enable call.
        assertEquals(app.getString(R.string.failed_to_enable_cc_mode), job.getStringForCC(app));
        // With no policy broken and ro.sec.fle.encryption left unset, the call returns -21 and
        // leaves the state Disabled, unlike the assertEnableStopsAt failures, which end Enforcing.
        assertEquals(-21, job.enableMDFPPMode(true));
        assertEquals("-21", SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT));
        assertEquals("Disabled", SystemProperties.get("security.mdpp"));
    }

    @Test
    public void enableWithoutCCModeSupportWritesOnlyTheResult() {
        SystemProperties.set("ro.security.mdpp.ux", "Disabled");
        device.setSBFlagOff();
        SystemProperties.set("security.mdpp", "Ready");

        // Without CC-mode support, the call returns -16 and changes neither the seeded Ready state
        // nor the SB or CC flags.
        assertEquals(-16, new SecurityJob(app).enableMDFPPMode(true));
        assertEquals("-16", SystemProperties.get(SecurityJob.PROPERTY_MDPP_RESULT));
        assertEquals("Ready", SystemProperties.get("security.mdpp"));
        assertEquals(0, device.getSBFlag());
        assertEquals(4, device.getCCModeFlag());
    }
}
