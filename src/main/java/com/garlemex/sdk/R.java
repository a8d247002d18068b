package com.garlemex.sdk;

public final class R {
    public static final class drawable {
        public static final int _dz_dialog_close = 2130837504;
    }
    public static final class string {
        public static final int deezer_sdk = 2131230807;
        public static final int ssl_error_message = 2131230873;
    }
}
