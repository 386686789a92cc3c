/*
 * Host stand-in for the vendor's enterprise audit log. The device keeps the entries in its audit
 * store; here each entry is written to android.util.Log under the tag "AuditLog".
 */
package android.sec.enterprise.auditlog;

public class AuditLog {
    public static void log(int severity, int group, boolean outcome, int pid, String component, String message) {
        android.util.Log.i("AuditLog", "severity=" + severity + " group=" + group + " outcome=" + outcome
                + " pid=" + pid + " " + component + ": " + message);
    }
}
