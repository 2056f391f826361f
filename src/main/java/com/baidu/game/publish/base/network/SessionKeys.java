/*
 * Holds the 32-byte seed sent in each request header and the AES key used for type-4 bodies; it
 * stores the arrays without copying them.
 */
package com.baidu.game.publish.base.network;

public class SessionKeys {

    private byte[] sessionKey;

    private byte[] encryptKey;

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setEncryptKey(byte[] encryptKey) {
        this.encryptKey = encryptKey;
    }

    public byte[] getEncryptKey() {
        return encryptKey;
    }
}
