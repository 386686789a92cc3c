/*
 * Host stand-in for the vendor's enterprise device manager, which the device's platform provides.
 * It only hands out the certificate policy that SecurityJob reads.
 */
package android.sec.enterprise;

import android.sec.enterprise.certificate.CertificatePolicy;

public class EnterpriseDeviceManager {
    private static final EnterpriseDeviceManager sInstance = new EnterpriseDeviceManager();

    private final CertificatePolicy mCertificatePolicy = new CertificatePolicy();

    public static EnterpriseDeviceManager getInstance() {
        return sInstance;
    }

    public CertificatePolicy getCertificatePolicy() {
        return mCertificatePolicy;
    }
}
