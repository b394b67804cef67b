package com.garrovik.androidplugin;

public final class R {

    public static final class drawable {
        public static final int ic_back = 2131231111;
        public static final int ic_no_internet = 2131231127;
        public static final int ic_no_upi_apps_found = 2131231128;
        public static final int ic_payment_failure = 2131231130;
        public static final int ic_payment_pending = 2131231131;
        public static final int ic_payment_success_ = 2131231132;
        public static final int ic_pohonepe_simulator = 2131231133;

        private drawable() {
        }
    }

    public static final class id {
        public static final int btnExit = 2131296360;
        public static final int btnExitPhonePe = 2131296361;
        public static final int cvPhonePeSimulator = 2131296432;
        public static final int img = 2131296760;
        public static final int ivBack = 2131296767;
        public static final int ivNoUpiApps = 2131296768;
        public static final int ivPayment = 2131296769;
        public static final int llPaymentStatus = 2131296811;
        public static final int llUPIAppsContainer = 2131296812;
        public static final int progressBar = 2131296925;
        public static final int rlNoUpiAppsFound = 2131296947;
        public static final int rlPaymentComplete = 2131296948;
        public static final int rvUPIApps = 2131296960;
        public static final int text = 2131297041;
        public static final int tvPaymentDescription = 2131297098;
        public static final int tvPaymentMessage = 2131297099;
        public static final int tvTimer = 2131297100;
        public static final int webView = 2131297159;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_aneva_android_plugin = 2131492892;
        public static final int item_upi_app = 2131493042;

        private layout() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 2132017155;

        private xml() {
        }
    }

    private R() {
    }
}
