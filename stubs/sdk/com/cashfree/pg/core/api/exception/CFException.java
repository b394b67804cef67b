package com.cashfree.pg.core.api.exception;

/** Stand-in for the Cashfree SDK's checked exception (see CFPaymentGatewayService). */
public class CFException extends Exception {
    public CFException(String message) {
        super(message);
    }
}
