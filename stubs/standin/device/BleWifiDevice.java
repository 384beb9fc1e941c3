/*
 * Stands in for a Bluetooth LE device that is set up over BLE (the BLE_1/BLE_2 bind of the app's
 * f.link code): the GATT peripheral's side of the app's frame protocol (AA 01, sequence, group
 * 0x0C, command, 2-byte length, payload, CRC-8 of what precedes it). It answers the bind request
 * with its name and its two Curve25519 public keys (pda for the app session, pdc for the cloud) and
 * pdc's signature over pda; it waits for its button to be pressed before it acks the commit; it
 * checks the app's and the cloud's sealed keys (each key AES-sealed under the key agreed with its
 * own private key); after the bind result every frame goes both ways AES-encrypted with the session
 * key, 15 plain bytes to a packet. It tells whether it is on a Wi-Fi network, and joins the one it
 * is given when the name and password are those of a network it can reach, then answers with its
 * bind token; a wrong password is answered with a failure state. A device not in pairing mode
 * refuses the bind. Bytes reach it through write() (from a GATT relay) and leave through the
 * notifier it is given; it does no Bluetooth itself.
 */
package standin.device;

import org.whispersystems.curve25519.Curve25519;
import org.whispersystems.curve25519.Curve25519KeyPair;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BleWifiDevice {

    public static final UUID SERVICE = UUID.fromString("4a6e4000-5e16-459a-9e5b-86f23a314181");
    public static final UUID NOTIFY = UUID.fromString("4a6e4007-5e16-459a-9e5b-86f23a314181");
    public static final UUID WRITE = UUID.fromString("4a6e4008-5e16-459a-9e5b-86f23a314181");
    /** 16-bit service UUID whose service data carries the product id. */
    public static final int ADVERTISED_UUID16 = 0xFE95;

    private static final byte GROUP = 0x0C;
    private static final byte BIND = 0x01, DEVICE_INFO = 0x02, LOGIN = 0x03, CONFIG_TOKEN = 0x04,
            WIFI_STATE = 0x05, WIFI_CONFIG = 0x06, NOTIFY_TOKEN = 0x07, COMMIT = 0x0D, DEVICE_STATE = 0x0E;
    private static final byte OK = 0, FAIL = 1, WRONG_PASSWORD = 2, NOT_PAIRING = 3;

    private static final Curve25519 CURVE = Curve25519.getInstance(Curve25519.BEST);

    public final String mac;
    public final String deviceName;
    public final int productId;
    private final Curve25519KeyPair sessionKeys = CURVE.generateKeyPair();
    private final Curve25519KeyPair cloudKeys = CURVE.generateKeyPair();
    private final Map<String, String> reachableWifi = new ConcurrentHashMap<>();
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
    private Consumer<byte[]> notifier;
    /** Whether it is in pairing mode (its bind button held at power-up). */
    public volatile boolean pairing = true;
    private byte pendingCommitSeq = -1;
    private byte[] appPublicKey;
    /** The cloud's key of this device's bind (from the keys the app handed over). */
    private byte[] cloudPublicKey;
    private byte[] sessionKey;
    private boolean encrypted;
    public volatile String joinedSsid;
    public volatile String bindToken;
    /** Commands the app sent, in order (e.g. "bind", "wifi HomeNet/pw"). */
    public final List<String> received = new CopyOnWriteArrayList<>();

    public BleWifiDevice(String mac, String deviceName, int productId) {
        this.mac = mac;
        this.deviceName = deviceName;
        this.productId = productId;
    }

    public BleWifiDevice reaches(String ssid, String password) {
        reachableWifi.put(ssid, password);
        return this;
    }

    /** Raw advertising data: flags, complete local name, and service data (FE95) with the product id in bytes 2-3. */
    public byte[] advertisement() {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        ad.write(2);
        ad.write(0x01);
        ad.write(0x06);
        byte[] name = deviceName.getBytes(StandardCharsets.US_ASCII);
        ad.write(name.length + 1);
        ad.write(0x09);
        ad.write(name, 0, name.length);
        ad.write(1 + 2 + 4);
        ad.write(0x16);
        ad.write(ADVERTISED_UUID16 & 0xFF);
        ad.write(ADVERTISED_UUID16 >> 8);
        ad.write(0x01);
        ad.write(0x00);
        ad.write(productId >> 8);
        ad.write(productId & 0xFF);
        return ad.toByteArray();
    }

    /** A central connected: notifications go to the given sink; a new link starts unencrypted. */
    public synchronized void connected(Consumer<byte[]> notifier) {
        this.notifier = notifier;
        rx.reset();
        encrypted = false;
    }

    public synchronized void disconnected() {
        notifier = null;
        rx.reset();
    }

    /** The user presses the device's button: a commit waiting for it is acknowledged. */
    public synchronized void pressButton() {
        if (pendingCommitSeq >= 0) {
            byte seq = pendingCommitSeq;
            pendingCommitSeq = -1;
            reply(seq, COMMIT, new byte[]{OK});
        }
    }

    public synchronized boolean waitsForButton() {
        return pendingCommitSeq >= 0;
    }

    /** One GATT write to the write characteristic. */
    public synchronized void write(byte[] packet) {
        byte[] plain = packet;
        if (encrypted) {
            plain = aes(Cipher.DECRYPT_MODE, sessionKey, packet);
            if (plain == null) {
                return;
            }
        }
        rx.write(plain, 0, plain.length);
        byte[] buf = rx.toByteArray();
        int start = 0;
        while (buf.length - start >= 8) {
            if ((buf[start] & 0xFF) != 0xAA || buf[start + 1] != 0x01) {
                start++;
                continue;
            }
            int len = ((buf[start + 5] & 0xFF) << 8) | (buf[start + 6] & 0xFF);
            if (buf.length - start < 7 + len + 1) {
                break;
            }
            byte[] frame = Arrays.copyOfRange(buf, start, start + 7 + len + 1);
            start += frame.length;
            if (crc8(frame, frame.length - 1) == frame[frame.length - 1] && frame[3] == GROUP) {
                handle(frame[2], frame[4], Arrays.copyOfRange(frame, 7, 7 + len));
            }
        }
        rx.reset();
        rx.write(buf, start, buf.length - start);
    }

    private void handle(byte seq, byte cmd, byte[] body) {
        switch (cmd) {
            case BIND:
                received.add("bind");
                if (!pairing) {
                    reply(seq, BIND, new byte[]{NOT_PAIRING});
                } else {
                    byte[] sign = CURVE.calculateSignature(cloudKeys.getPrivateKey(), sessionKeys.getPublicKey());
                    reply(seq, BIND, concat(new byte[]{OK}, segments(deviceName.getBytes(StandardCharsets.US_ASCII),
                            sessionKeys.getPublicKey(), cloudKeys.getPublicKey(), sign)));
                }
                break;
            case LOGIN:
                received.add("login");
                if (cloudPublicKey == null) {
                    reply(seq, LOGIN, new byte[]{FAIL});
                } else {
                    byte[] sign = CURVE.calculateSignature(cloudKeys.getPrivateKey(), sessionKeys.getPublicKey());
                    reply(seq, LOGIN, concat(new byte[]{OK}, segments(deviceName.getBytes(StandardCharsets.US_ASCII),
                            sessionKeys.getPublicKey(), sign)));
                }
                break;
            case COMMIT:
                received.add("commit");
                pendingCommitSeq = seq;
                break;
            case DEVICE_INFO: {
                received.add("keys");
                byte[][] s = readSegments(body, 5);
                boolean ok = s != null
                        && sealedKeyHolds(s[0], s[1], sessionKeys)
                        && sealedKeyHolds(s[2], s[3], cloudKeys)
                        && CURVE.verifySignature(s[2], s[0], s[4]);
                if (ok) {
                    appPublicKey = s[0];
                    cloudPublicKey = s[2];
                    sessionKey = CURVE.calculateAgreement(appPublicKey, sessionKeys.getPrivateKey());
                }
                reply(seq, DEVICE_INFO, new byte[]{ok ? OK : FAIL});
                break;
            }
            case CONFIG_TOKEN: {
                received.add("login keys");
                byte[][] s = readSegments(body, 3);
                boolean ok = s != null && cloudPublicKey != null && sealedKeyHolds(s[0], s[1], sessionKeys)
                        && CURVE.verifySignature(cloudPublicKey, s[0], s[2]);
                if (ok) {
                    appPublicKey = s[0];
                    sessionKey = CURVE.calculateAgreement(appPublicKey, sessionKeys.getPrivateKey());
                }
                reply(seq, CONFIG_TOKEN, new byte[]{ok ? OK : FAIL});
                encrypted = ok;
                break;
            }
            case DEVICE_STATE: {
                // first byte 0: the cloud bound it; otherwise the bind failed and it stays unbound
                received.add(body.length > 0 && body[0] == 0 ? "bound" : "not bound");
                byte[][] s = body.length > 1 ? readSegments(Arrays.copyOfRange(body, 1, body.length), 1) : null;
                boolean ok = s != null && Arrays.equals(s[0], appPublicKey);
                reply(seq, DEVICE_STATE, new byte[]{ok ? OK : FAIL});
                encrypted = ok;
                break;
            }
            case WIFI_STATE: {
                received.add("wifi state");
                byte on = (byte) (joinedSsid != null ? 1 : 0);
                reply(seq, WIFI_STATE, new byte[]{OK, on, on});
                break;
            }
            case WIFI_CONFIG: {
                byte[][] s = readSegments(body, 3);
                String ssid = s == null ? null : new String(s[0], StandardCharsets.UTF_8);
                String password = s == null ? null : new String(s[1], StandardCharsets.UTF_8);
                received.add("wifi " + ssid + "/" + password);
                if (ssid != null && password.equals(reachableWifi.get(ssid))) {
                    joinedSsid = ssid;
                } else if (s != null || joinedSsid == null) {
                    reply(seq, WIFI_CONFIG, new byte[]{WRONG_PASSWORD});
                    break;
                }
                byte[] token = new byte[16];
                new SecureRandom().nextBytes(token);
                bindToken = hex(token);
                reply(seq, NOTIFY_TOKEN, concat(new byte[]{OK}, bindToken.getBytes(StandardCharsets.US_ASCII)));
                break;
            }
            default:
                received.add("unknown " + cmd);
                reply(seq, cmd, new byte[]{FAIL});
        }
    }

    /** The sealed text is AES(first 16 bytes of the key agreed with the sender's public key, publicKey + 2 random bytes). */
    private static boolean sealedKeyHolds(byte[] publicKey, byte[] sealed, Curve25519KeyPair own) {
        if (publicKey.length != 32) {
            return false;
        }
        byte[] plain = aes(Cipher.DECRYPT_MODE, CURVE.calculateAgreement(publicKey, own.getPrivateKey()), sealed);
        return plain != null && plain.length == publicKey.length + 2
                && Arrays.equals(Arrays.copyOf(plain, publicKey.length), publicKey);
    }

    private void reply(byte seq, byte cmd, byte[] body) {
        byte[] frame = new byte[7 + body.length + 1];
        frame[0] = (byte) 0xAA;
        frame[1] = 0x01;
        frame[2] = seq;
        frame[3] = GROUP;
        frame[4] = cmd;
        frame[5] = (byte) (body.length >> 8);
        frame[6] = (byte) body.length;
        System.arraycopy(body, 0, frame, 7, body.length);
        frame[frame.length - 1] = crc8(frame, frame.length - 1);
        Consumer<byte[]> out = notifier;
        if (out == null) {
            return;
        }
        int size = encrypted ? 15 : 20;
        for (int i = 0; i < frame.length; i += size) {
            byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + size));
            out.accept(encrypted ? aes(Cipher.ENCRYPT_MODE, sessionKey, chunk) : chunk);
        }
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(new byte[16]));
            return c.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    static byte crc8(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[i] & 0xFF;
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    private static byte[] segments(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p.length);
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[][] readSegments(byte[] body, int count) {
        byte[][] out = new byte[count][];
        int pos = 0;
        for (int i = 0; i < count; i++) {
            if (pos >= body.length) {
                return null;
            }
            int len = body[pos] & 0xFF;
            if (pos + 1 + len > body.length) {
                return null;
            }
            out[i] = Arrays.copyOfRange(body, pos + 1, pos + 1 + len);
            pos += 1 + len;
        }
        return out;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
