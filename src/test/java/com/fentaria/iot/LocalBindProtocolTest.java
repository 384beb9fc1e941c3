/*
 * Tests how LocalBindProtocol builds frames and how it parses a device answer into a BaseTcpAck,
 * whose state the test reads. answer() wraps a JSON string in a type-2 frame, so each case differs
 * only in its JSON or, for the bad magic, in one header byte.
 */
package com.fentaria.iot;

import com.veldevan.localdevkit.client.bean.BaseTcpAck;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The LAN bind frame (5A A5 | type | little-endian length | reserved | JSON) and the reading of the
 * device's answer: success, a device error code, an answer to another request, a bad frame.
 */
@RunWith(com.veldevan.imihome.AppTestRunner.class)
public class LocalBindProtocolTest {

    private static byte[] answer(String json) {
        return LocalBindProtocol.buildPacket((byte) 2, json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void frameHeaderAndLength() {
        byte[] content = new byte[300];
        byte[] packet = LocalBindProtocol.buildPacket((byte) 7, content);
        // The 300 content bytes plus the 6-byte header make 306 bytes. 300 is 0x012C, so the
        // length goes out low byte first as 2C 01, after the magic 5A A5 and type 7, and before
        // the reserved byte 0.
        assertEquals(306, packet.length);
        assertArrayEquals(new byte[]{0x5A, (byte) 0xA5, 7, 0x2C, 0x01, 0}, java.util.Arrays.copyOf(packet, 6));
    }

    @Test
    public void answersAreMatchedToTheRequestAndTheirCodeRead() {
        BaseTcpAck ok = LocalBindProtocol.parseAckPacket(answer("{\"id\":12,\"code\":0,\"result\":{\"dn\":\"cam01\"}}"), 12);
        assertEquals(0, ok.getState());
        assertEquals("cam01", ok.getDataJson().optJSONObject("result").optString("dn"));

        assertEquals(-3, LocalBindProtocol.parseAckPacket(answer("{\"id\":12,\"code\":-3}"), 12).getState());
        // The id 11 differs from the expected 12, so this answer to another request gets state 96,
        // the same state as the frame with the broken magic below.
        assertEquals(96, LocalBindProtocol.parseAckPacket(answer("{\"id\":11,\"code\":0}"), 12).getState());
        // An empty JSON body gives state 97, while JSON cut off mid-object gives -99, so the two
        // failures stay apart.
        assertEquals(97, LocalBindProtocol.parseAckPacket(answer(""), 12).getState());
        assertEquals(-99, LocalBindProtocol.parseAckPacket(answer("{\"id\":12"), 12).getState());
        byte[] badMagic = answer("{\"id\":12,\"code\":0}");
        badMagic[1] = 0x00;
        assertEquals(96, LocalBindProtocol.parseAckPacket(badMagic, 12).getState());
    }
}
