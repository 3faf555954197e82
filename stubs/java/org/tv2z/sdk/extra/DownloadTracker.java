// Stand-in for the tv2z analytics SDK's DownloadTracker (not served by any registry): only the
// Extra identifier, with an MD5 of the installed APK.
package org.tv2z.sdk.extra;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class DownloadTracker {
    public abstract static class Extra {
        final String value;

        Extra(String value) {
            this.value = value;
        }

        public static class ApkChecksum extends Extra {
            public ApkChecksum(Context context) {
                super(context.getPackageName() + "/" + md5(context.getApplicationInfo().sourceDir));
            }
        }
    }

    static String md5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception e) {
            return null;
        }
    }
}
