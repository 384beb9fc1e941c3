/*
 * Keeps a singly linked queue of byte-array chunks. append copies a slice of the caller's array
 * into a new tail node, poll takes chunks from the head, and read copies every chunk in order into
 * one flat buffer without removing any. head and tail are shared by all methods, and size walks
 * the whole chain on each call.
 */
package com.fentaria.avcodec;

import android.util.Log;

public class ByteList {
    public Node head = null ;
    public Node tail = null ;
    public static final String TAG = "jni.ListByte" ;

    public class Node {
        
        public byte [] data = null ;
        public Node next = null ;
    }
    /**
     * Copies chunks front to back starting at g[off] and returns the number of bytes copied. It
     * refuses with -1 when the queued total exceeds length: chunks of 3 and 2 bytes return 5 with
     * length 5 and -1 with length 4.
     */
    public int read(byte [] g,int off, int length){

        if(size()>length){
            return -1;
        }
        Node node = head;
        int offset = 0;
        while (node!=null){

            ByteUtils.copyBytes(g,offset+off,node.data,0,node.data.length);
            offset+=node.data.length;
            node = node.next;
        }
        return offset;
    }
    public byte[] poll(){

        if(head==null){
            return null;
        }

        // The head array itself is returned, not a copy. An empty list or a null head chunk gives
        // null and leaves the list as it is.
        byte[] data = head.data;
        if(data==null){
            return null;
        }
        head = head.next;
        return data;
    }
    public int size(){

        int size = 0;
        Node node = head;
        while (node!=null){

            size+= node.data.length;
            node = node.next;
        }
        return size;
    }
    public int  append(byte [] data,int off,int length) {

        // The off+length<0 test catches int overflow of the sum, so a wrapped value can't slip
        // past the bound check below.
        if(data==null || off<0 || length<0 || off+length<0){
            Log.w(TAG, "class VideoString.Save Fail!");
            return -1;
        }
        if(off+length>data.length){
            Log.w(TAG, "class VideoString.Save Fail!");
            return -1;
        }
        // The slice is copied, so later writes to the caller's array don't change queued data.
        byte [] bytes = new byte[length];
        ByteUtils.copyBytes(bytes,0,data,off,length);
        if(head==null){
            head = new Node();
            head.data = bytes;
            tail = head ;
        }else{
            tail.next = new Node() ;
            tail.next.data = bytes ;
            tail = tail.next ;
        }
        return 0 ;
    }
    public void clear() {
        head = null ;
        tail = null ;
    }
}
