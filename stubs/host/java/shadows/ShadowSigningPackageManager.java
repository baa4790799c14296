// Stand-in for the host's package manager check hasSigningCertificate, which Robolectric does not
// implement (androidx.browser's Token.matches calls it): compares the SHA-256 of the installed
// package's signing certificates. Every other call stays Robolectric's.
package shadows;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowSigningPackageManager extends ShadowApplicationPackageManager {

    @Implementation
    protected boolean hasSigningCertificate(String packageName, byte[] certificate, int type)
            throws NoSuchAlgorithmException {
        PackageInfo info;
        try {
            info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (type != PackageManager.CERT_INPUT_SHA256 || info.signingInfo == null) {
            return false;
        }
        for (Signature signature : info.signingInfo.getApkContentsSigners()) {
            if (Arrays.equals(certificate, MessageDigest.getInstance("SHA-256").digest(signature.toByteArray()))) {
                return true;
            }
        }
        return false;
    }
}
