package org.synero.android;

public final class R {
    public static final class id {
        public static final int content_view_image = 2131361889;
        public static final int content_view_progress = 2131361891;
        public static final int content_view_text1 = 2131361890;
        public static final int content_view_text2 = 2131361892;
    }
    public static final class layout {
        public static final int notify_ui = 2130903074;
    }
    public static final class string {
        public static final int downloadingFile = 2131034113;
        public static final int faildownload = 2131034116;
        public static final int fileexists = 2131034114;
        public static final int finishdownload = 2131034115;
        public static final int nonet = 2131034117;
        public static final int nonewapp = 2131034118;
        public static final int nosdcard = 2131034119;
        public static final int updateTitle = 2131034112;
    }
}
