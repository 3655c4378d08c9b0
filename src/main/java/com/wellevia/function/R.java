package com.wellevia.function;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name=2131492903;
    }
    public static final class xml {
        private xml() {
        }

        public static final int filepaths = 2131689473;
    }
}
