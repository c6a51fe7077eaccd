package com.drarono.audio;

/** Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static int amp1=0x7f020004;
        public static int amp2=0x7f020005;
        public static int amp3=0x7f020006;
        public static int amp4=0x7f020007;
        public static int amp5=0x7f020008;
        public static int amp6=0x7f020009;
        public static int amp7=0x7f02000a;
        public static int android_ilbc=0x7f02000b;
        public static int rcd_cancel_icon=0x7f0201c3;
        public static int voice_rcd_btn_disable=0x7f02024d;
        public static int voice_rcd_btn_nor=0x7f02024e;
        public static int voice_rcd_btn_pressed=0x7f02024f;
        public static int voice_rcd_cancel_bg=0x7f020250;
        public static int voice_rcd_cancel_bg_focused=0x7f020251;
        public static int voice_rcd_hint=0x7f020252;
        public static int voice_rcd_hint_bg=0x7f020253;
        public static int voice_to_short=0x7f020254;
    }
    public static final class id {
        public static int action=0x7f0a02e0;
        public static int btnExit=0x7f0a02e7;
        public static int change=0x7f0a02e4;
        public static int del_re=0x7f0a0394;
        public static int imageView1=0x7f0a0392;
        public static int join_testRoom=0x7f0a02e2;
        public static int msg=0x7f0a02df;
        public static int progressBar1=0x7f0a0397;
        public static int rcChat_popup=0x7f0a02e1;
        public static int roomid=0x7f0a02e5;
        public static int row=0x7f0a02e3;
        public static int sc_img1=0x7f0a0395;
        public static int startListen=0x7f0a02dd;
        public static int startRecord=0x7f0a02db;
        public static int stopListen=0x7f0a02de;
        public static int stopRecord=0x7f0a02dc;
        public static int userID=0x7f0a02e6;
        public static int voice_rcd_hint_loading=0x7f0a0396;
        public static int voice_rcd_hint_rcding=0x7f0a0391;
        public static int voice_rcd_hint_tooshort=0x7f0a0398;
        public static int volume=0x7f0a0393;
    }
    public static final class layout {
        public static int main=0x7f03005a;
        public static int voice_rcd_hint_window=0x7f03008b;
    }
    public static final class raw {
        public static int one_short=0x7f050001;
        public static int sfx_success=0x7f050003;
    }
    public static final class string {
        public static int app_name=0x7f07000d;
    }
}
