// Stand-in for the efs SDK (app statistics, not served by any registry): encrypts log bytes before they are stored or sent.
package com.efs.sdk.base.processor.action;

public interface ILogEncryptAction {
    byte[] encrypt(String secret, byte[] data);
}
