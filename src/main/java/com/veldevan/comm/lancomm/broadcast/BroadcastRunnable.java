package com.veldevan.comm.lancomm.broadcast;

import android.util.Log;

import com.veldevan.comm.lancomm.data.LanCommConfig;
import com.veldevan.comm.lancomm.ptop.Command;
import com.veldevan.comm.lancomm.utils.Utils;
import com.veldevan.comm.util.PacketConvertUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

public class BroadcastRunnable implements Runnable {
    private static final String TAG = "BroadcastRunnable";
    /**
     * Starts as an empty array, so if setData is never called, run hands the proxy a zero-length
     * payload.
     */
    private byte[] bytes = new byte[0];
    /**
     * Only the low 8 bits reach the frame, because packBroadcastData casts the value to byte.
     */
    private int type = 0x10;
    private final Command command;

    public BroadcastRunnable(Command command) {
        this.command = command;
    }

    public BroadcastRunnable setData(byte[] data) {
        this.bytes = data;
        return this;
    }

    public BroadcastRunnable setType(int type ) {
        this.type = type;
        return this;
    }

    /**
     * Frame layout: 0x23 at index 0, the type at index 1, the token from index 2, then the length
     * bytes, then data. For example, with a 4-byte token, data begins at 6 + lengthBytes.length,
     * and the array is exactly that long plus data.length.
     */
    private byte[] packBroadcastData(byte[] token, byte[] data) {
        byte[] lengthBytes = PacketConvertUtils.intToByteArray(data.length);
        byte[] bytes = new byte[token.length + 2 + data.length + lengthBytes.length];
        bytes[0] = 0x23;
        bytes[1] = (byte) this.type;
        System.arraycopy(token, 0, bytes, 2, token.length);
        System.arraycopy(lengthBytes, 0, bytes, token.length + 2, lengthBytes.length);
        // Empty data leaves a header-only frame that ends right after the length bytes.
        if (data.length != 0) {
            System.arraycopy(data, 0, bytes, token.length + 2 + lengthBytes.length, data.length);
        }
        Log.v(TAG, Utils.getDeviceIp() + "====>>局域网广播 package data:\r\n" + Arrays.toString(bytes));
        return bytes;
    }

    @Override
    public void run() {
        DatagramSocket datagramSocket = null;
        try {
            //创建一个用于发送 UDP 数据报的数据报套接字，并使用任何可用的端口
            Log.v(TAG, Utils.getDeviceIp() + "====>>局域网广播");
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(LanCommConfig.RECEIVE_TIME_OUT);
            byte[] buf = new byte[1024];
            // setData on the next line replaces this 1024-byte buffer, and the packet length
            // becomes the packed array's length.
            DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName("255.255.255.255"), command.getDesPort());
            datagramPacket.setData(command.getPackCommandProxy().packCommandData(this.bytes));
            datagramSocket.send(datagramPacket);
            Log.v(TAG, Utils.getDeviceIp() + "====>>局域网广播 成功");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
        }
    }


}
