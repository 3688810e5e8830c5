package identity.bbs.towerdefense;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bar=0x7f020001;
        public static final int base=0x7f020002;
        public static final int blast=0x7f020003;
        public static final int bullets=0x7f020004;
        public static final int buynow=0x7f020005;
        public static final int company=0x7f020006;
        public static final int cursor=0x7f020007;
        public static final int exit=0x7f020008;
        public static final int explosion=0x7f020009;
        public static final int flag=0x7f02000a;
        public static final int flame=0x7f02000b;
        public static final int font14_black=0x7f02000c;
        public static final int font14_white=0x7f02000d;
        public static final int font14_yellow=0x7f02000e;
        public static final int font20_black=0x7f02000f;
        public static final int font20_gray=0x7f020010;
        public static final int font20_orange=0x7f020011;
        public static final int font20_white=0x7f020012;
        public static final int font20_yellow=0x7f020013;
        public static final int font50_white=0x7f020014;
        public static final int ground=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int logobig=0x7f020017;
        public static final int logosmall=0x7f020018;
        public static final int menu=0x7f020019;
        public static final int menu_cursor=0x7f02001a;
        public static final int menubox=0x7f02001b;
        public static final int play=0x7f02001c;
        public static final int ranks=0x7f02001d;
        public static final int selection=0x7f02001e;
        public static final int tag=0x7f02001f;
        public static final int tank=0x7f020020;
        public static final int tileset1=0x7f020021;
        public static final int tower1=0x7f020022;
        public static final int tower2=0x7f020023;
        public static final int tower3=0x7f020024;
        public static final int tower4=0x7f020025;
        public static final int towers=0x7f020026;
    }
    public static final class id {
        public static final int drawLayout=0x7f060000;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        
        public static final int affirmative=0x7f040000;


        public static final int attack=0x7f040001;


        public static final int fire=0x7f040002;


        public static final int lazer=0x7f040003;


        public static final int levdata=0x7f040004;


        public static final int mfire=0x7f040005;


        public static final int stage1=0x7f040006;


        public static final int stage10=0x7f040007;


        public static final int stage11=0x7f040008;


        public static final int stage12=0x7f040009;


        public static final int stage13=0x7f04000a;


        public static final int stage14=0x7f04000b;


        public static final int stage15=0x7f04000c;


        public static final int stage16=0x7f04000d;


        public static final int stage17=0x7f04000e;


        public static final int stage18=0x7f04000f;


        public static final int stage19=0x7f040010;


        public static final int stage2=0x7f040011;


        public static final int stage20=0x7f040012;


        public static final int stage21=0x7f040013;


        public static final int stage22=0x7f040014;


        public static final int stage23=0x7f040015;


        public static final int stage24=0x7f040016;


        public static final int stage25=0x7f040017;


        public static final int stage26=0x7f040018;


        public static final int stage27=0x7f040019;


        public static final int stage28=0x7f04001a;


        public static final int stage29=0x7f04001b;


        public static final int stage3=0x7f04001c;


        public static final int stage30=0x7f04001d;


        public static final int stage31=0x7f04001e;


        public static final int stage32=0x7f04001f;


        public static final int stage33=0x7f040020;


        public static final int stage34=0x7f040021;


        public static final int stage35=0x7f040022;


        public static final int stage36=0x7f040023;


        public static final int stage37=0x7f040024;


        public static final int stage38=0x7f040025;


        public static final int stage39=0x7f040026;


        public static final int stage4=0x7f040027;


        public static final int stage40=0x7f040028;


        public static final int stage5=0x7f040029;


        public static final int stage6=0x7f04002a;


        public static final int stage7=0x7f04002b;


        public static final int stage8=0x7f04002c;


        public static final int stage9=0x7f04002d;


        public static final int underattack=0x7f04002e;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
