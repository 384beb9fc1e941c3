// Stand-in for Alibaba Security Guard's IDynamicDataEncryptComponent
// (com.alibaba.wireless.security.open.dynamicdataencrypt).
package com.alibaba.wireless.security.open.dynamicdataencrypt;

import com.alibaba.wireless.security.open.SecException;

public interface IDynamicDataEncryptComponent {
    String dynamicEncrypt(String data) throws SecException;

    String dynamicDecrypt(String data) throws SecException;
}
