/*
 * Builds the text of a SIP digest authorization header from a challenge's realm, nonce, qop and
 * opaque values plus the caller's credentials. It hashes username:realm:password and METHOD:uri
 * with one MessageDigest and hex-encodes each result through IdGenerator. It then hashes those two
 * results together with the nonce to get the response value. The type only chooses between an
 * Authorization and a Proxy-Authorization prefix. If the digest cannot be created, callers get an
 * empty string back.
 */
package com.welrarel.sip;

import com.welrarel.utils.IdGenerator;
import com.welrarel.utils.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AuthenticationHandler {

    public enum AuthType {
        AUTH_TYPE_WWW_AUTHENTICATE, AUTH_TYPE_PROXY_AUTHENTICATION
    }

    public static String buildDigestHeader(AuthType type, String request,
                                             String realm, String username,
                                             String password, String url,
                                             String nonce,
                                             String messageQop,
                                             String opaque) {
        String result = "";
        MessageDigest md5 = null;

        try {
            // On NoSuchAlgorithmException the method returns the empty result at once, before any
            // header text is built.
            md5 = MessageDigest.getInstance("");
        } catch (NoSuchAlgorithmException e) {
            return result;
        }

        // getBytes uses the platform default charset, so non-ASCII credentials hash according to
        // the device's encoding.
        String ha1 = username + ":" + realm + ":" + password;
        // digest() returns the hash and also resets the instance, so the same MessageDigest can be
        // reused for the next two hashes without mixing in earlier input.
        md5.update(ha1.getBytes());
        byte[] digestHa1 = md5.digest();
        String sessionHa1 = IdGenerator.toHex(digestHa1);

        // The method name is upper-cased first, so register and REGISTER produce the same hash.
        String ha2= request.toUpperCase() + ":" + url;
        md5.update(ha2.getBytes());
        byte[] digestHa2 = md5.digest();
        String sessionHa2 = IdGenerator.toHex(digestHa2);

        String cnonce = "";

        // Takes this branch whenever qop contains auth, which auth-int also matches. A null qop
        // falls through to the plain branch.
        if (messageQop != null && messageQop.contains("auth")) {

            String digestMessage = sessionHa1 + ":" + nonce + "" + messageQop + ":" + sessionHa2;
            md5.update(digestMessage.getBytes());
            byte[] digestTextMessage = md5.digest();
            String finalDigestTextMessage = IdGenerator.toHex(digestTextMessage);

            String prefix = "Proxy-Authorization: ";
            // The WWW-Authenticate type gets the Authorization prefix, and any other type keeps
            // Proxy-Authorization.
            if (type == AuthType.AUTH_TYPE_WWW_AUTHENTICATE) {
                prefix = "Authorization: ";
            }

            result = prefix
                    + "DIGEST username=\"" + username + "\", "
                    + "realm=\"" + realm + "\", "
                    + "uri=\"" + url + "\", "
                    + "nonce=\"" + nonce + "\", "
                    + "" + "" + ", "
                    + "algorithm=MD5, "
                    + "" + messageQop + ", "
                    + (StringUtils.isNullOrEmpty(opaque) ? "" : "opaque=\"" + opaque + "\", ")
                    + "cnonce=\"" + cnonce + ""
                    + "\", "
                    + "response=\"" + finalDigestTextMessage + "\"";
        } else {
            // Without qop, the response hashes HA1:nonce:HA2, and the header carries no qop or
            // cnonce fields.
            String digestMessage = sessionHa1 + ":" + nonce + ":" + sessionHa2;
            md5.update(digestMessage.getBytes());
            byte[] digestTextMessage = md5.digest();
            String finalDigestTextMessage = IdGenerator.toHex(digestTextMessage);

            String prefix = "Proxy-Authorization: ";
            if (type == AuthType.AUTH_TYPE_WWW_AUTHENTICATE) {
                prefix = "Authorization: ";
            }

            result = prefix
                    + "DIGEST username=\"" + username + "\", "
                    + "realm=\"" + realm + "\", "
                    + "uri=\"" + url + "\", "
                    + "nonce=\"" + nonce + "\", "
                    + "algorithm=MD5, "
                    + (StringUtils.isNullOrEmpty(opaque) ? "" : "opaque=\"" + opaque + "\", ")
                    + "response=\"" + finalDigestTextMessage + "\"";
        }



        return result;
    }
}
