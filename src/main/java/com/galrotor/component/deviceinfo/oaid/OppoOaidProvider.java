/*
 * Gets the OAID from a bound open-id service that expects the caller's identity. getOaid first
 * hashes the app's signing certificate, returning null if it cannot, then sends the package name,
 * the digest and the literal OUID as the three string arguments of the first transaction through
 * transact.
 */
package com.galrotor.component.deviceinfo.oaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.util.Log;

import java.security.MessageDigest;

/**
 * OPPO / OnePlus (HeyTap): the open id service, {@code getSerID(package, signature SHA-1, "OUID")}
 * (first call); the OUID is the OAID.
 */
public class OppoOaidProvider extends OaidProvider {

    public OppoOaidProvider(Context context) {
        super(context);
    }

    @Override
    public String getOaid() {
        String packageName = context.getPackageName();
        String sign = signatureSha1(packageName);
        if (sign == null) {
            return null;
        }
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setClassName("com.heytap.openid", "com.heytap.openid.IdentifyService");
        return transact(intent, "com.heytap.openid.IOpenID", IBinder.FIRST_CALL_TRANSACTION, packageName, sign, "OUID");
    }

    /**
     * @return the lower-case hex SHA-1 of the app's signing certificate, null when unreadable
     */
    private String signatureSha1(String packageName) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // Only the first signature is hashed; an empty or null signature array throws and ends
            // in the catch with null.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps a negative byte positive so each byte gives two hex
                // digits, e.g. -1 gives ff and 10 gives 0a; SHA-1's 20 bytes give 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.w(TAG, "app signature unreadable: " + e);
            return null;
        }
    }
}
