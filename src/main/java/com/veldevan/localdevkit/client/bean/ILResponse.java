package com.veldevan.localdevkit.client.bean;

/**
 * The camera's answer to one command: its data, or only a result code when it failed.
 */
public interface ILResponse {

    void onResponse(int code, byte[] data);

    void onResult(int result);
}
