/*
 * Builds and caches an RSA public key with exponent 0x10001 (65537) on first use. The modulus
 * comes from preferences or, if none is stored, from a built-in default. saveModulus stores a new
 * modulus and clears the cache, so the next getPublicKey rebuilds from it.
 */
package com.baidu.game.publish.base.protocol.keys;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.RsaCipher;

import java.security.interfaces.RSAPublicKey;

public class RsaKeyProvider {

    private RSAPublicKey publicKey;

    private static String readStoredModulus(Context context){
        return BdpPreferences.getPackageKey(context);
    }

    public RSAPublicKey getPublicKey(Context context) {
        if (publicKey != null) {
            return publicKey;
        }
        String defaultModulus = "897BC3F618C3E9E17EB4FA64F8BD67AAB94314297B57BF1A2081606F0040C7285BCF1C47F5F344C36D0FE2B2320DCF595EDA59703BC3649DFBE0F53FED341885";
        String modulus = readStoredModulus(context);
        // If createPublicKey returns null, the field stays null and the next call tries again.
        publicKey = RsaCipher.createPublicKey(TextUtils.isEmpty(modulus) ? defaultModulus : modulus, "10001");
        return publicKey;
    }

    public void saveModulus(Context context, String modulus) {
        this.publicKey = null;
        BdpPreferences.setPackageKey(context, modulus);
    }
}
