package com.cashfree.pg.ui.api;

/** Stand-in for the Cashfree SDK's payment-mode choice: the stand-in offers no modes to pick from. */
public final class CFPaymentComponent {
    public enum CFPaymentModes { CARD, UPI }

    public static final class CFPaymentComponentBuilder {
        public CFPaymentComponentBuilder add(CFPaymentModes mode) {
            return this;
        }

        public CFPaymentComponent build() {
            return new CFPaymentComponent();
        }
    }
}
