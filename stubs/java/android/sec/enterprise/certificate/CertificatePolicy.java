/*
 * Host stand-in for the vendor's enterprise certificate policy. It holds the revocation-check
 * setting that a device administrator sets on the device; the host sets it here.
 */
package android.sec.enterprise.certificate;

public class CertificatePolicy {
    private boolean mRevocationCheckEnabled;

    public boolean isRevocationCheckEnabled() {
        return mRevocationCheckEnabled;
    }

    public void setRevocationCheckEnabled(boolean enabled) {
        mRevocationCheckEnabled = enabled;
    }
}
