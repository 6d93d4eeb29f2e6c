package com.hyphenate.chat;

public final class R {
    private R() {
    }

    public static final class id {
        public static int em_bigview_TextView = 2131296596;
        public static int em_bigview_imageView = 2131296597;
        public static int em_notification_content = 2131296598;
        public static int em_notification_date = 2131296599;
        public static int em_notification_icon = 2131296600;
        public static int em_notification_style = 2131296601;
        public static int em_notification_title = 2131296602;

        private id() {
        }
    }

    public static final class raw {
        public static int keep = 2131820544;

        private raw() {
        }
    }

    public static final class layout {
        public static int em_simple_notification = 2131492982;

        private layout() {
        }
    }
}
