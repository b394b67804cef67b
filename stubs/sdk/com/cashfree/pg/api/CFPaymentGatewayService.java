package com.cashfree.pg.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.exception.CFException;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
import com.cashfree.pg.ui.api.CFDropCheckoutPayment;

/**
 * Stand-in for the Cashfree payment SDK's gateway service, a billing service that is not rebuilt
 * here: it takes no payment, so every checkout answers unpaid, through the callback's
 * onPaymentFailure on the main thread. Only a test's own call to onPaymentVerify reports a paid order.
 */
public final class CFPaymentGatewayService {
    private static CFPaymentGatewayService instance;
    private CFCheckoutResponseCallback checkoutCallback;

    private CFPaymentGatewayService() {
    }

    public static CFPaymentGatewayService getInstance() {
        if (instance == null) {
            instance = new CFPaymentGatewayService();
        }
        return instance;
    }

    public void setCheckoutCallback(CFCheckoutResponseCallback callback) throws CFException {
        checkoutCallback = callback;
    }

    public void doPayment(Activity activity, CFDropCheckoutPayment payment) throws CFException {
        if (checkoutCallback == null) {
            throw new CFException("Checkout callback is not set");
        }
        CFCheckoutResponseCallback callback = checkoutCallback;
        String orderId = payment.getSession().getOrderId();
        CFErrorResponse unpaid = new CFErrorResponse("FAILED", "payment_not_completed",
                "The order " + orderId + " was not paid");
        new Handler(Looper.getMainLooper()).post(() -> callback.onPaymentFailure(unpaid, orderId));
    }
}
