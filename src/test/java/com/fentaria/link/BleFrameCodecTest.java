/*
 * Feeds frames built by PacketParser.buildFrameWithPayload back into PacketParser's receive side
 * and into BleMessageCodec's parsers. parseIncoming keeps a partial frame in the static
 * PacketParser.buffer between calls and hands each whole frame to a callback, which here stores
 * the frame bytes in received. isValidFrame, verifyCrc and parsePackets check single frames or a
 * whole byte stream. Because the buffer is static and shared by all calls, each test starts by
 * replacing it with an empty one.
 */
package com.fentaria.link;

import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.BaseAck;
import com.veldevan.wearable.core.bl.impl.telvelia.auth.message.bean.LoginDevACK;
import com.veldevan.wearable.core.bl.bean.WDReqMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the BLE set-up frames (AA 01 | seq | group | cmd | len(2) | payload | CRC-8) that the
 * Wi-Fi-over-BLE job rests on: reassembly of frames split or glued by the BLE link, the check byte,
 * and the device's replies read by BleMessageCodec.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class BleFrameCodecTest {

    /**
     * Holds the frames the receive callback emitted, in order; JUnit builds a new test instance
     * per test, so the list starts empty each time.
     */
    private final List<byte[]> received = new ArrayList<>();

    @Before
    public void resetReceiveState() {
        // Without this reset, a partial frame left by an earlier test would be glued in front of
        // this test's first chunk.
        PacketParser.buffer = new ByteArrayOutputStream();
    }

    private void feed(byte[] chunk) {
        PacketParser.parseIncoming(chunk, (WDReqMessage m) -> received.add(m.payload));
    }

    /** A device reply: a frame of the codec's group and the given command carrying the payload. */
    private static byte[] reply(byte cmd, byte[] payload) {
        // A frame is the 7-byte header, then the payload, then one check byte, so a 5-byte payload
        // gives a 13-byte frame and a 1-byte payload gives 9 bytes.
        return PacketParser.buildFrameWithPayload(PacketParser.HEADER_MAGIC, BleMessageCodec.CMD_GROUP, cmd, payload);
    }

    @Test
    public void splitAndGluedFramesComeOutWhole() {
        byte[] a = reply(BleMessageCodec.CMD_WIFI_STATE, new byte[]{0, 1, 2, 3, 4});
        byte[] b = reply(BleMessageCodec.CMD_LOGIN, new byte[]{0});
        // a arrives in two writes, the second glued to the whole of b
        feed(Arrays.copyOfRange(a, 0, 4));
        // Four bytes are fewer than the 7-byte header, so the parser holds them and emits nothing
        // yet.
        assertTrue(received.isEmpty());
        byte[] rest = new byte[a.length - 4 + b.length];
        System.arraycopy(a, 4, rest, 0, a.length - 4);
        System.arraycopy(b, 0, rest, a.length - 4, b.length);
        // The first 9 bytes of rest complete a and the next 9 are the whole of b, so this single
        // call must emit two frames, a before b.
        feed(rest);
        assertEquals(2, received.size());
        assertArrayEquals(a, received.get(0));
        assertArrayEquals(b, received.get(1));

        // a first chunk that does not start a frame is dropped, and the next frame still parses
        feed(new byte[]{0x10, 0x20, 0x30});
        feed(b);
        assertEquals(3, received.size());
        assertArrayEquals(b, received.get(2));
    }

    @Test
    public void bytesBeforeTheHeaderOfAFirstChunkAreSkipped() {
        byte[] b = reply(BleMessageCodec.CMD_LOGIN, new byte[]{0});
        byte[] chunk = new byte[b.length + 2];
        chunk[0] = 0x10;
        chunk[1] = 0x20;
        System.arraycopy(b, 0, chunk, 2, b.length);
        feed(chunk);
        assertEquals(1, received.size());
        assertArrayEquals(b, received.get(0));
    }

    @Test
    public void checkByteAndCommandAreVerified() {
        byte[] frame = reply(BleMessageCodec.CMD_WIFI_CONFIG, new byte[]{0});
        assertTrue(PacketParser.isValidFrame(frame, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_WIFI_CONFIG));
        assertFalse(PacketParser.isValidFrame(frame, BleMessageCodec.CMD_GROUP, BleMessageCodec.CMD_LOGIN));
        byte[] corrupt = frame.clone();
        // Byte 7 is the first payload byte, right after the 7-byte header, so flipping one bit
        // there keeps the frame's shape but no longer matches its check byte.
        corrupt[7] ^= 0x01;
        assertFalse(PacketParser.verifyCrc(corrupt));
        // A frame that fails its check byte is reported with state 96, while the intact frame
        // parses as success.
        assertEquals(96, BleMessageCodec.parseConfigWifiAck(corrupt).getState());
        assertTrue(BleMessageCodec.parseConfigWifiAck(frame).isSuccess());

        // parsePackets skips noise and a frame with a bad check byte, and emits the good one
        List<byte[]> found = new ArrayList<>();
        byte[] stream = new byte[2 + corrupt.length + frame.length];
        // The bytes AA 02 start like a header but the second byte is not 01, so parsePackets must
        // skip them, then reject the corrupt frame on its check byte, and only then reach the good
        // one.
        stream[0] = (byte) 0xAA;
        stream[1] = 0x02;
        System.arraycopy(corrupt, 0, stream, 2, corrupt.length);
        System.arraycopy(frame, 0, stream, 2 + corrupt.length, frame.length);
        PacketParser.parsePackets(stream, m -> found.add(m.payload));
        assertEquals(1, found.size());
        assertArrayEquals(frame, found.get(0));
    }

    @Test
    public void loginReplyCarriesThreeLengthPrefixedFields() {
        byte[] dn = "cam01".getBytes(StandardCharsets.US_ASCII);
        // The payload is a state byte followed by three fields, each a length byte and then its
        // bytes: "cam01" (5), AB CD (2) and 01 02 03 (3), 14 bytes in all.
        byte[] payload = new byte[1 + 1 + dn.length + 1 + 2 + 1 + 3];
        int i = 0;
        payload[i++] = 0;                       // state: success
        payload[i++] = (byte) dn.length;
        System.arraycopy(dn, 0, payload, i, dn.length);
        i += dn.length;
        payload[i++] = 2;
        payload[i++] = (byte) 0xAB;
        payload[i++] = (byte) 0xCD;
        payload[i++] = 3;
        payload[i++] = 1;
        payload[i++] = 2;
        payload[i] = 3;
        LoginDevACK ack = BleMessageCodec.parseLoginAck(reply(BleMessageCodec.CMD_LOGIN, payload));
        assertTrue(ack.isSuccess());
        assertEquals("cam01", ack.dn);
        // The second field comes back as hex text, lowered here so either case passes; the third
        // field comes back as "010203".
        assertEquals("abcd", ack.pda.toLowerCase());
        assertEquals("010203", ack.dsign);

        // a field whose length runs past the frame is refused, not read out of bounds
        byte[] truncated = Arrays.copyOf(payload, payload.length - 2);
        assertEquals(96, BleMessageCodec.parseLoginAck(reply(BleMessageCodec.CMD_LOGIN, truncated)).getState());
        // a device refusal passes its own state through
        BaseAck refused = BleMessageCodec.parseLoginAck(reply(BleMessageCodec.CMD_LOGIN, new byte[]{5}));
        assertEquals(5, refused.getState());
        assertFalse(refused.isSuccess());
    }
}
