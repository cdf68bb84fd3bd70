package com.jalbefen.base;

public final class R {
    public static final class string {
        public static final int alert=0x7f0500a1;
        public static final int msg_quit_game=0x7f0500a2;
        public static final int quit_yes=0x7f0500a3;
        public static final int quit_no=0x7f0500a4;
        public static final int open_shop=0x7f0500ad;
        public static final int login_network_error=0x7f0500ae;
        public static final int app_name=0x7f050098;
        // 自动更新
    	public static final int msg_buying = 0x7f0500a0; 
    	public static final int find_new_version = 0x7f0500a5; 
    	public static final int update_now = 0x7f0500a6; 
    	public static final int update_later = 0x7f0500a7;
    	public static final int update_title = 0x7f0500a8;
    	public static final int download_failed = 0x7f0500a9;
    	public static final int download_redo = 0x7f0500aa;
    	public static final int version_check_failed = 0x7f0500ab;
    	public static final int update_again = 0x7f0500ac;
    }
}
