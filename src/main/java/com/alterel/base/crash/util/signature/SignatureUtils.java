/*
 * Identifies the certificate that an installed package is signed with. getPackageSignatures looks
 * up the package through the context from MyCrashHandler's BaseDependence and passes its
 * signatures to getSignatureInfo. That method parses the first signature as X.509 and returns two
 * strings: an MD5 fingerprint in lowercase hex and the issuer's distinguished name.
 */
package com.alterel.base.crash.util.signature;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.alterel.base.crash.MyCrashHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureUtils {

    /**
     * Returns null only when no MD5 provider is available.
     */
    public String md5(byte[] bytes) {
        String result = null;
        try {
            MessageDigest digestMD5 = MessageDigest.getInstance("MD5");
            digestMD5.reset();
            digestMD5.update(bytes);
            result = toHex(digestMD5.digest(), "");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each byte is masked to 0-255, padded to two digits and followed by s. With an empty s, bytes
     * 0x0A and -1 give "0aff".
     */
    private String toHex(byte[] bytes, String s) {
        final StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            String val = Integer.toHexString(0xFF & b);
            if (val.length() == 1) {
                hex.append('0');
            }
            hex.append(val);
            hex.append(s);
        }
        return hex.toString();
    }

    public String[] getPackageSignatures(String appPn) {
        PackageManager manager = MyCrashHandler.getBaseDependence().getContext().getApplicationContext()
                .getPackageManager();
        if (manager == null) {
            return null;
        }
        String[] sigInfo = null;
        try {
            PackageInfo pi = manager.getPackageInfo(appPn, PackageManager.GET_SIGNATURES);
            sigInfo = getSignatureInfo(pi.signatures);
        } catch (PackageManager.NameNotFoundException e) {

        }
        // The result is null when the package is not found or its first signature is unusable.
        return sigInfo;
    }

    public String[] getSignatureInfo(Signature[] ss) {
        if (ss.length == 0) {
            return null;
        }

        if (ss[0] == null) {
            return null;
        }
        byte[] rawCert = ss[0].toByteArray();

        if (rawCert.length <= 0) {
            return null;
        }
        InputStream certStream = new ByteArrayInputStream(rawCert);
        String[] info = new String[2];
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X509");
            X509Certificate x509Cert = (X509Certificate) certFactory
                    .generateCertificate(certStream);

            // The digest covers the Base64 text of the encoded certificate, written without line
            // breaks, not the raw DER bytes. So it differs from a plain MD5 of the certificate.
            String publicKey = md5(Base64.encodeToString(
                    x509Cert.getEncoded(), Base64.NO_WRAP).getBytes());
            info[0] = publicKey;
            info[1] = x509Cert.getIssuerDN().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return info;
    }
}
