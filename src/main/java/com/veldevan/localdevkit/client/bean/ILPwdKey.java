package com.veldevan.localdevkit.client.bean;

import java.io.Serializable;

/**
 * What a camera connection needs: the camera's id and password, and the keys of an encrypted
 * session.
 */
public class ILPwdKey implements Serializable {
    public String mUid;
    public String mPwd;
    public String mIp;
    public byte[] mPublicKey;
    public byte[] mShareKey;

    public ILPwdKey() {
    }

    public ILPwdKey(String uid, String pwd) {
        this.mUid = uid;
        this.mPwd = pwd;
    }

    @Override
    public String toString() {
        return "ILPwdKey{uid='" + mUid + "', ip='" + mIp + "'}";
    }
}
