/*
 * Puts the Robolectric host into the state a compliant device shows to SecurityJob. It sets an
 * active admin on the shadowed DevicePolicyManager, the vendor answers held in VendorPolicy and
 * CertificatePolicy, and the CC-mode support property. Tests call it first, then break one setting
 * to reach a given code.
 */
package com.sec.android.service.sm;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.app.admin.VendorPolicy;
import android.content.ComponentName;
import android.content.Context;
import android.os.SystemProperties;
import android.sec.enterprise.EnterpriseDeviceManager;

/** The host's part: a device that supports CC mode and whose prerequisite policies all pass. */
public class HostDevice {
    public static ComponentName compliant(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, "Admin");
        shadowOf(dpm).setActiveAdmin(admin);
        // A limit of 5 passes, while SecurityJobTest shows that 0 and 11 fail with -25.
        dpm.setMaximumFailedPasswordsForWipe(admin, 5);
        dpm.setPasswordHistoryLength(admin, 0);
        VendorPolicy.activePasswordQuality = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;
        VendorPolicy.passwordRecoverable = false;
        VendorPolicy.encryptionStatusForCC = 1;
        EnterpriseDeviceManager.getInstance().getCertificatePolicy().setRevocationCheckEnabled(true);
        SystemProperties.set("ro.security.mdpp.ux", "Enabled");
        return admin;
    }
}
