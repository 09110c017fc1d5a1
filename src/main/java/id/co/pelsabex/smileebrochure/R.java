package id.co.pelsabex.smileebrochure;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int dark_gray=0x7f050001;
        public static final int light_gray=0x7f050002;
        public static final int textbox_color=0x7f050003;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int ebroch_about=0x7f020000;
        public static final int ebroch_endscreen=0x7f020001;
        public static final int ebroch_footer=0x7f020002;
        public static final int ebroch_header=0x7f020003;
        public static final int ebroch_loginscreen=0x7f020004;
        public static final int ebroch_loginspace=0x7f020005;
        public static final int ebroch_notdownload=0x7f020006;
        public static final int ebroch_nothumb=0x7f020007;
        public static final int ebroch_okbtn=0x7f020008;
        public static final int ebroch_refreshbtn=0x7f020009;
        public static final int ebroch_splashscreen_in=0x7f02000a;
        public static final int ebroch_splashscreen_out=0x7f02000b;
        public static final int ebroch_thumbcontainer=0x7f02000c;
        public static final int ebroch_thumbcontainerlapis=0x7f02000d;
        public static final int ebroch_transparant=0x7f02000e;
        public static final int ic_about=0x7f02000f;
        public static final int ic_exit=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int ic_mode=0x7f020012;
        public static final int ic_refresh=0x7f020013;
        public static final int ic_signout=0x7f020014;
        public static final int slideebrochure_1=0x7f020015;
        public static final int slideebrochure_2=0x7f020016;
        public static final int slideebrochure_3=0x7f020017;
        public static final int smfs_contentbg=0x7f020018;
        public static final int smfs_contentbg_horz=0x7f020019;
    }
    public static final class id {
        public static final int about=0x7f07000f;
        public static final int btnRefresh=0x7f07000a;
        public static final int editText1=0x7f07000c;
        public static final int etPass=0x7f070004;
        public static final int etUser=0x7f070003;
        public static final int exit=0x7f070010;
        public static final int imageView1=0x7f07000e;
        public static final int ivAbout=0x7f070000;
        public static final int ivLoginButton=0x7f070005;
        public static final int llIconContainer=0x7f07000d;
        public static final int mode=0x7f070011;
        public static final int pbLoading=0x7f070007;
        public static final int rlLoading=0x7f070006;
        public static final int rlMainLoginPart=0x7f070002;
        public static final int rlMenuContainer=0x7f070008;
        public static final int signout=0x7f070012;
        public static final int svEpolicyNAB=0x7f07000b;
        public static final int tabsHeader=0x7f070009;
        public static final int textView1=0x7f070001;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int login=0x7f030001;
        public static final int login_phone=0x7f030002;
        public static final int login_tablet=0x7f030003;
        public static final int mainmenu=0x7f030004;
        public static final int mainmenu_tablet=0x7f030005;
        public static final int splashend=0x7f030006;
        public static final int splashstart=0x7f030007;
    }
    public static final class menu {
        public static final int login=0x7f060000;
        public static final int menu=0x7f060001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int downloadprocesstext=0x7f04000f;
        public static final int filediv=0x7f040008;
        public static final int filelist=0x7f040007;
        public static final int loginprocesstext=0x7f04000d;
        public static final int notiContent=0x7f040009;
        public static final int splashInTime=0x7f04000a;
        public static final int splashOutTime=0x7f04000c;
        public static final int splashTransTime=0x7f04000b;
        public static final int storagepath=0x7f040005;
        public static final int syncprocesstext=0x7f04000e;
        public static final int thumbnail_folder=0x7f040006;
        public static final int url_filelist=0x7f040004;
        public static final int url_main=0x7f040001;
        public static final int url_pdf=0x7f040002;
        public static final int url_thumbs=0x7f040003;
    }
}
