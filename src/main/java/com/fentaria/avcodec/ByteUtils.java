/*
 * Static helpers for byte-order swaps, little-endian packing into byte arrays, raw copying and
 * filling, plus two device lookups: the first non-loopback network address and a storage volume
 * path found through reflection on StorageManager. The nested ByteWriter methods each return the
 * number of bytes they wrote, so a caller can add the result to its running offset.
 */
package com.fentaria.avcodec;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class ByteUtils {

    /**
     * Negating Integer.MIN_VALUE overflows back to itself, so that single input comes back
     * negative.
     */
    public static int abs(int v){

        if(v>=0){

            return  v;
        }
        return -v;
    }
    public static String getLocalIpAddress() {
    try {
        // Returns the first non-loopback address in interface enumeration order, which may be IPv4
        // or IPv6. It returns null when there is none or the interface list can't be read.
        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress()) {
                    return inetAddress.getHostAddress().toString();
                }
            }
        }
    } catch (SocketException ex) {
        ex.printStackTrace();
    }
    return null;
}
    public static String getStoragePath(Context mContext, boolean is_removale) {
        StorageManager mStorageManager;

        mStorageManager = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        //反射调用方法
        Class<?> storageVolumeClazz = null;
        // StorageManager.getVolumeList and StorageVolume's getPath and isRemovable are looked up
        // by name and invoked reflectively. Any failure in lookup or call is caught below and ends
        // in null.
        try {storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Object result = getVolumeList.invoke(mStorageManager);
            final int length = Array.getLength(result);
//sdcard path
            for (int i = 0; i < length; i++) {
            Object storageVolumeElement = Array.get(result, i);
            String Path = (String) getPath.invoke(storageVolumeElement);
            boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
            // The first volume whose removable flag equals the request wins, so list order decides
            // between several matches.
            if (is_removale == removable)  {
                return Path;
            }
        }
        }catch (Exception e) {
        e.printStackTrace();
       }

        return null;
    }

    public static short swapShort(short src) {
        // Example: 0x1234 gives 0x3400 + 0x0012 = 0x3412. Masking after widening keeps the sign
        // bits of a negative short out of the result.
        return (short) ((0x0000ff00 & (src << 8))
                + ((0x0000ff00 & src) >> 8));
    }
    public static void sleep(long millis){
        try {
            // An interrupt ends the wait early and is swallowed, so callers can't tell it from a
            // full sleep.
            Thread.sleep(millis);
        }catch (Exception e){

        }
    }
    public static void fill(byte[] buffer, int off, int value,int length){

        // The loop runs to index off+length, so length is a count of bytes to fill.
        for (int i=off;i<off+length;i++){
            // Only the low 8 bits of value are stored, so 0x1FF writes 0xFF.
            buffer[i] = (byte)value;
        }
    }
    public static byte []copyBytes(byte[] dst, int off, byte[] src, int offset, int size){

        // The destination comes first here, the reverse of System.arraycopy's order. Bounds errors
        // from arraycopy reach the caller.
        System.arraycopy(src, offset, dst, off, size);
        return dst;
    }
    /**
     * Reverses byte order. The unsigned >>> 24 keeps the top byte from sign-extending, so
     * 0x80000000 becomes 0x00000080.
     */
    public static int swapInt(int value) {
        // Example: 0x12345678 becomes 0x78563412.
        return ((0xff000000 & value) >>> 24)
                + ((0xff0000 & value) >> 8)
                + ((0xff00 & value) << 8)
                + ((0xff & value) << 24);
    }

    public static class ByteWriter {

        public int writeShort(byte [] buffer,int offset, short s) {

            // Little-endian: 0x1234 is written as 0x34 at offset, then 0x12 at offset+1.
            int val = s & 0xFFFF;
            buffer[offset] = (byte)(val & 0xFF) ;
            buffer[offset+1] = (byte)((val >> 8) & 0xFF) ;
            return 2 ;
        }
        public int writeBytes(byte [] buffer,int offset, int length, byte [] src) {

            int end = offset + length;
            // Copies src[0..length) to buffer[offset..offset+length), so src must hold at least
            // length bytes.
            for (int i = offset,j=0;i<end;i++,j++){
                buffer[i] = src[j];
            }
            return length ;
        }
        public int writeInt(byte [] buffer,int offset, int v) {
            // Bytes go out lowest first, so 0x12345678 is stored as 78 56 34 12.
            long val = v & 0xFFFFFFFFL ;
            buffer[offset]   = (byte)(val & 0xFF) ;
            buffer[offset+1] = (byte)((val >> 8) & 0xFF) ;
            buffer[offset+2] = (byte)((val >> 16) & 0xFF) ;
            buffer[offset+3] = (byte)((val>> 24) & 0xFF) ;
            return 4 ;
        }
        public int writeByte(byte [] buffer,int offset, byte v) {
            buffer[offset] = v ;
            return 1 ;
        }
    }

    public static String intToIpString(int i) {
        // The lowest byte becomes the first octet, so 0x0100A8C0 yields 192.168.0.1.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

}
