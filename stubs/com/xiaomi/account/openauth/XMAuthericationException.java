// Stand-in for the Xiaomi account SDK's XMAuthericationException (com.xiaomi.account.openauth):
// the authorization failed.
package com.xiaomi.account.openauth;

public class XMAuthericationException extends Exception {
    public XMAuthericationException(String message) {
        super(message);
    }

    public XMAuthericationException(Throwable cause) {
        super(cause);
    }
}
