/*
 * Base for payment providers that fixes the component type to PAY. payImpl stores the listener,
 * sends the loading signal, then hands control to the subclass's startPay.
 */
package com.veldevan.sdk.pay;

import android.content.Context;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

public abstract class PayComponent extends Component<Object> {
    public PayComponent(String name) {
        super(ComponentType.PAY, name);
    }

    public void payImpl(Context context, String publishToken, ComponentListener<Object> listener) {
        // The listener replaces any earlier one before the loading signal and startPay run.
        this.listener = listener;
        sendLoading();
        startPay(context, publishToken);
    }

    protected abstract void startPay(Context context, String publishToken);

    public enum PayType {
        /**
         * The only provider key here; value() returns its string name.
         */
        TYPE_STRIPE("stripe");

        private String value;

        PayType(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
