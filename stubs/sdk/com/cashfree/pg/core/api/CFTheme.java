/*
 * In this stub every colour setter ignores its argument, unlike the Cashfree SDK's builder, which
 * keeps each colour for its checkout screen.
 */
package com.cashfree.pg.core.api;

/** Stand-in for the Cashfree SDK's checkout theme: the stand-in shows no checkout screen to colour. */
public final class CFTheme {

    public static final class CFThemeBuilder {
        public CFThemeBuilder setNavigationBarBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setNavigationBarTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonBackgroundColor(String color) {
            return this;
        }

        public CFThemeBuilder setButtonTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setPrimaryTextColor(String color) {
            return this;
        }

        public CFThemeBuilder setSecondaryTextColor(String color) {
            return this;
        }

        public CFTheme build() {
            return new CFTheme();
        }
    }
}
