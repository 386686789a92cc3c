/*
 * Host stand-in for the vendor platform's answers that AOSP lacks. stubs/FrameworkPatcher.java
 * makes DevicePolicyManager.getPasswordRecoverable, DevicePolicyManager.getSamsungEncryptionStatusForCC
 * and LockPatternUtils.getActivePasswordQuality call the methods below; the host sets the fields.
 */
package android.app.admin;

import android.content.ComponentName;

public class VendorPolicy {
    public static boolean passwordRecoverable;
    public static int encryptionStatusForCC;
    public static int activePasswordQuality = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;

    public static boolean passwordRecoverable(ComponentName admin) {
        return passwordRecoverable;
    }

    public static int encryptionStatusForCC(ComponentName admin) {
        return encryptionStatusForCC;
    }

    /**
     * Ignores userId. AOSP LockPatternUtils answers per user.
     */
    public static int activePasswordQuality(int userId) {
        return activePasswordQuality;
    }
}
