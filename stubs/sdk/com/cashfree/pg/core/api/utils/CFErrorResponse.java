package com.cashfree.pg.core.api.utils;

/** Stand-in for the Cashfree SDK's error answer (see CFPaymentGatewayService); Gson writes its fields. */
public class CFErrorResponse {
    private final String status;
    private final String code;
    private final String message;

    public CFErrorResponse(String status, String code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }
}
