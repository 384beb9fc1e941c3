// Stand-in for Alibaba Security Guard's SecurityGuardManager (com.alibaba.wireless.security.open).
// Dynamic data encryption is AES-GCM with a random key made on first use and kept in the app's
// private preferences (data stays readable on this install only). The stand-in holds no signing
// key, so signRequest always refuses with SecException.
package com.alibaba.wireless.security.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityGuardManager {
    private static volatile SecurityGuardManager sInstance;
    private final Context context;

    private SecurityGuardManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        if (context == null) {
            throw new SecException("context is null", 101);
        }
        if (sInstance == null) {
            synchronized (SecurityGuardManager.class) {
                if (sInstance == null) {
                    sInstance = new SecurityGuardManager(context);
                }
            }
        }
        return sInstance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return (paramContext, authCode) -> {
            throw new SecException("no signing key", 1);
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return new IDynamicDataEncryptComponent() {
            @Override
            public String dynamicEncrypt(String data) throws SecException {
                try {
                    byte[] iv = new byte[12];
                    new SecureRandom().nextBytes(iv);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
                    byte[] out = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
                    ByteBuffer buffer = ByteBuffer.allocate(iv.length + out.length).put(iv).put(out);
                    return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
                } catch (Exception e) {
                    throw new SecException(String.valueOf(e), 2);
                }
            }

            @Override
            public String dynamicDecrypt(String data) throws SecException {
                try {
                    byte[] all = Base64.decode(data, Base64.NO_WRAP);
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, all, 0, 12));
                    byte[] out = cipher.doFinal(all, 12, all.length - 12);
                    return new String(out, StandardCharsets.UTF_8);
                } catch (Exception e) {
                    throw new SecException(String.valueOf(e), 3);
                }
            }
        };
    }

    private synchronized SecretKeySpec key() {
        SharedPreferences sp = context.getSharedPreferences("security_guard_local", Context.MODE_PRIVATE);
        String stored = sp.getString("k", null);
        byte[] raw;
        if (stored == null) {
            raw = new byte[16];
            new SecureRandom().nextBytes(raw);
            sp.edit().putString("k", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        return new SecretKeySpec(raw, "AES");
    }
}
