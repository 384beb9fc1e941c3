/*
 * Registers with its parent component as the Stripe pay type. Whenever a payment starts, it
 * answers at once through sendError with ERROR_NOT_PAID and a message, and it never reads the
 * publish token.
 */
package com.veldevan.stripe.pay;

import android.content.Context;

import com.veldevan.sdk.pay.PayComponent;

/**
 * Stripe payment component. No Stripe service is reachable from this build, so every payment
 * answers unpaid: the listener gets an error and no order is paid.
 */
public class StripeComponent extends PayComponent {

    public static final int ERROR_NOT_PAID = -2;

    public StripeComponent() {
        super(PayType.TYPE_STRIPE.value());
    }

    @Override
    protected void startPay(Context context, String publishToken) {
        sendError("Stripe is not available: the order stays unpaid", ERROR_NOT_PAID);
    }
}
