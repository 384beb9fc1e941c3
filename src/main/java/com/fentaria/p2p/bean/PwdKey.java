/*
 * A serializable set of credentials whose public fields the caller fills; the base client keeps it
 * in mPwdKey and will not connect without one.
 */
package com.fentaria.p2p.bean;

import java.io.Serializable;

/**
 * Credentials of a P2P camera, passed in a bundle under "bundle_key_pwd": the device UID, the
 * login account and password and, for devices with encrypted streams, the app's public key, the
 * server's signature of it and the shared media key.
 */
public class PwdKey implements Serializable {
    public String mUid;
    public String mAccount = "admin";
    public String mPwd;
    public byte[] mPublicKey;
    public String mRemoteSing;
    public byte[] mShareKey;

    @Override
    public String toString() {
        // Shows only whether a share key exists, never the password or any key bytes.
        return "PwdKey{uid='" + mUid + "', account='" + mAccount + "', encrypted=" + (mShareKey != null) + '}';
    }
}
