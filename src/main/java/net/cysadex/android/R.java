package net.cysadex.android;

public final class R {
  private R() {}

  public static final class array {
    public static int com_google_android_gms_fonts_certs = 0x7f030000;

    public static int com_google_android_gms_fonts_certs_dev = 0x7f030001;

    public static int com_google_android_gms_fonts_certs_prod = 0x7f030002;

    public static int preloaded_fonts = 0x7f030003;

    private array() {}
  }

  public static final class color {
    public static int background = 0x7f06001d;

    public static int black = 0x7f060022;

    public static int white = 0x7f060307;

    private color() {}
  }

  public static final class drawable {
    public static int atom_false = 0x7f080078;

    public static int atom_true = 0x7f080079;

    public static int back = 0x7f08007c;

    public static int button_servers = 0x7f080085;

    public static int hello_login = 0x7f08008b;

    public static int hello_qr = 0x7f08008c;

    public static int ic_launcher_background = 0x7f080097;

    public static int ic_launcher_foreground = 0x7f080098;

    public static int icon_ads = 0x7f0800a1;

    public static int icon_arrow = 0x7f0800a2;

    public static int icon_atom = 0x7f0800a3;

    public static int icon_copy = 0x7f0800a4;

    public static int icon_devices = 0x7f0800a5;

    public static int icon_fast = 0x7f0800a6;

    public static int icon_home = 0x7f0800a7;

    public static int icon_key = 0x7f0800a8;

    public static int icon_next = 0x7f0800a9;

    public static int icon_premium = 0x7f0800aa;

    public static int icon_qr = 0x7f0800ab;

    public static int icon_random = 0x7f0800ac;

    public static int icon_servers = 0x7f0800ad;

    public static int icon_settings = 0x7f0800ae;

    public static int icon_speed = 0x7f0800af;

    public static int icon_support = 0x7f0800b0;

    public static int icon_telegram = 0x7f0800b1;

    public static int login_input = 0x7f0800b3;

    public static int logout_menu = 0x7f0800b4;

    public static int main_connect = 0x7f0800c0;

    public static int main_disconnect = 0x7f0800c1;

    public static int main_info = 0x7f0800c2;

    public static int main_ip = 0x7f0800c3;

    public static int server_curcle = 0x7f080101;

    public static int servers_random = 0x7f080102;

    public static int settings_link1 = 0x7f080103;

    public static int settings_link2 = 0x7f080104;

    public static int settings_logout = 0x7f080105;

    public static int settings_stroke = 0x7f080106;

    public static int start_bg = 0x7f080107;

    public static int start_icon = 0x7f080108;

    private drawable() {}
  }

  public static final class font {
    public static int montserrat_bold = 0x7f090000;

    public static int montserrat_medium = 0x7f090001;

    public static int montserrat_semibold = 0x7f090002;

    private font() {}
  }

  public static final class id {
    public static int action_cancel = 0x7f0a0037;

    public static int action_confirm_logout = 0x7f0a0038;

    public static int box_footer = 0x7f0a005a;

    public static int box_info = 0x7f0a005b;

    public static int box_ip = 0x7f0a005c;

    public static int button_app = 0x7f0a005e;

    public static int button_back = 0x7f0a005f;

    public static int button_connect = 0x7f0a0060;

    public static int button_copy = 0x7f0a0061;

    public static int button_login = 0x7f0a0062;

    public static int button_ok = 0x7f0a0063;

    public static int button_premium = 0x7f0a0064;

    public static int button_random = 0x7f0a0065;

    public static int button_settings = 0x7f0a0066;

    public static int button_support = 0x7f0a0067;

    public static int buy = 0x7f0a0068;

    public static int city = 0x7f0a0075;

    public static int copy_key = 0x7f0a0082;

    public static int create = 0x7f0a0086;

    public static int goBack = 0x7f0a00c5;

    public static int head = 0x7f0a00cb;

    public static int head1 = 0x7f0a00cc;

    public static int head2 = 0x7f0a00cd;

    public static int head_box = 0x7f0a00ce;

    public static int head_text = 0x7f0a00cf;

    public static int icon_app = 0x7f0a00d7;

    public static int icon_home = 0x7f0a00d9;

    public static int icon_qr = 0x7f0a00da;

    public static int icon_servers = 0x7f0a00db;

    public static int icon_settings = 0x7f0a00dc;

    public static int imageView = 0x7f0a00e1;

    public static int image_1 = 0x7f0a00e2;

    public static int image_2 = 0x7f0a00e3;

    public static int image_3 = 0x7f0a00e4;

    public static int image_4 = 0x7f0a00e5;

    public static int image_5 = 0x7f0a00e6;

    public static int image_QR = 0x7f0a00e7;

    public static int image_app = 0x7f0a00e8;

    public static int image_arrow = 0x7f0a00e9;

    public static int image_copy = 0x7f0a00ea;

    public static int image_home = 0x7f0a00eb;

    public static int image_key = 0x7f0a00ec;

    public static int image_premium = 0x7f0a00ed;

    public static int image_qr = 0x7f0a00ee;

    public static int image_servers = 0x7f0a00ef;

    public static int image_settings = 0x7f0a00f0;

    public static int image_site = 0x7f0a00f1;

    public static int image_support = 0x7f0a00f2;

    public static int image_telegram = 0x7f0a00f3;

    public static int img_logo = 0x7f0a00f4;

    public static int img_region = 0x7f0a00f5;

    public static int input_server = 0x7f0a00f8;

    public static int ip = 0x7f0a00fb;

    public static int key_input = 0x7f0a0100;

    public static int link_logout = 0x7f0a0109;

    public static int link_site = 0x7f0a010a;

    public static int link_telegram = 0x7f0a010b;

    public static int lock_icon = 0x7f0a010e;

    public static int locked_bg = 0x7f0a010f;

    public static int login = 0x7f0a0110;

    public static int login_qr = 0x7f0a0111;

    public static int logout_background = 0x7f0a0112;

    public static int logout_box = 0x7f0a0113;

    public static int logout_cancel = 0x7f0a0114;

    public static int logout_confirm = 0x7f0a0115;

    public static int logout_head1 = 0x7f0a0116;

    public static int logout_head2 = 0x7f0a0117;

    public static int main = 0x7f0a0119;

    public static int progress_bar = 0x7f0a0183;

    public static int qr_code_image_view = 0x7f0a0186;

    public static int recycler_view = 0x7f0a018a;

    public static int region = 0x7f0a018b;

    public static int region_icon = 0x7f0a018c;

    public static int server_city = 0x7f0a01ac;

    public static int server_name = 0x7f0a01ad;

    public static int spinner = 0x7f0a01bb;

    public static int status_indicator = 0x7f0a01cb;

    public static int switchMain = 0x7f0a01d0;

    public static int switchQR = 0x7f0a01d1;

    public static int switchServers = 0x7f0a01d2;

    public static int switchSettings = 0x7f0a01d3;

    public static int switch_all = 0x7f0a01d4;

    public static int switch_fav = 0x7f0a01d5;

    public static int switch_stroke = 0x7f0a01d6;

    public static int textView = 0x7f0a01ec;

    public static int textView2 = 0x7f0a01ed;

    public static int text_1 = 0x7f0a01ee;

    public static int text_2 = 0x7f0a01ef;

    public static int text_3 = 0x7f0a01f0;

    public static int text_4 = 0x7f0a01f1;

    public static int text_5 = 0x7f0a01f2;

    private id() {}
  }

  public static final class layout {
    public static int activity_app = 0x7f0d001c;

    public static int activity_hello = 0x7f0d001d;

    public static int activity_login = 0x7f0d001e;

    public static int activity_main = 0x7f0d001f;

    public static int activity_premium = 0x7f0d0020;

    public static int activity_qr = 0x7f0d0021;

    public static int activity_qr_generate = 0x7f0d0022;

    public static int activity_register = 0x7f0d0023;

    public static int activity_servers = 0x7f0d0024;

    public static int activity_settings = 0x7f0d0025;

    public static int list_item = 0x7f0d0038;

    public static int spinner_dropdown_item = 0x7f0d0075;

    public static int spinner_item = 0x7f0d0076;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;

    private mipmap() {}
  }

  public static final class raw {
    public static int africa = 0x7f110000;

    public static int argentina = 0x7f110001;

    public static int australia = 0x7f110002;

    public static int austria = 0x7f110003;

    public static int belgium = 0x7f110004;

    public static int brazil = 0x7f110005;

    public static int bulgaria = 0x7f110006;

    public static int canada = 0x7f110007;

    public static int czech = 0x7f110008;

    public static int denmark = 0x7f110009;

    public static int finland = 0x7f11000a;

    public static int france = 0x7f11000b;

    public static int germany = 0x7f11000c;

    public static int greece = 0x7f11000d;

    public static int hongkong = 0x7f11000e;

    public static int hungary = 0x7f11000f;

    public static int iceland = 0x7f110010;

    public static int india = 0x7f110011;

    public static int ireland = 0x7f110012;

    public static int israel = 0x7f110013;

    public static int italy = 0x7f110014;

    public static int japan = 0x7f110015;

    public static int kz = 0x7f110016;

    public static int latvia = 0x7f110017;

    public static int lock_false = 0x7f110018;

    public static int lock_false_fav = 0x7f110019;

    public static int lock_true = 0x7f11001a;

    public static int luxembourg = 0x7f11001b;

    public static int malaysia = 0x7f11001c;

    public static int mexico = 0x7f11001d;

    public static int netherlands = 0x7f11001e;

    public static int norway = 0x7f11001f;

    public static int peru = 0x7f110020;

    public static int poland = 0x7f110021;

    public static int portugal = 0x7f110022;

    public static int public_cert = 0x7f110023;

    public static int romania = 0x7f110024;

    public static int russia = 0x7f110025;

    public static int serbia = 0x7f110026;

    public static int singapore = 0x7f110027;

    public static int slovakia = 0x7f110028;

    public static int spain = 0x7f110029;

    public static int sweden = 0x7f11002a;

    public static int switzerland = 0x7f11002b;

    public static int taiwan = 0x7f11002c;

    public static int turkey = 0x7f11002d;

    public static int uae = 0x7f11002e;

    public static int uk = 0x7f11002f;

    public static int ukraine = 0x7f110030;

    public static int usa = 0x7f110031;

    private raw() {}
  }

  public static final class string {
    public static int app_head1 = 0x7f12001c;

    public static int app_head2 = 0x7f12001d;

    public static int connect_error = 0x7f120031;

    public static int error_select_server = 0x7f120035;

    public static int hello_create = 0x7f120039;

    public static int hello_head1 = 0x7f12003a;

    public static int hello_head2 = 0x7f12003b;

    public static int hello_login = 0x7f12003c;

    public static int hello_qr = 0x7f12003d;

    public static int key_copied = 0x7f120041;

    public static int key_unregister = 0x7f120042;

    public static int login_button = 0x7f12004c;

    public static int login_error_empty1 = 0x7f12004d;

    public static int login_error_empty2 = 0x7f12004e;

    public static int login_head1 = 0x7f12004f;

    public static int login_hint = 0x7f120050;

    public static int logout_cancel = 0x7f120051;

    public static int logout_confirm = 0x7f120052;

    public static int logout_head1 = 0x7f120053;

    public static int logout_head2 = 0x7f120054;

    public static int main_connect = 0x7f120065;

    public static int main_connecting = 0x7f120066;

    public static int main_disconnect = 0x7f120067;

    public static int main_home = 0x7f120068;

    public static int main_qr = 0x7f120069;

    public static int main_servers = 0x7f12006a;

    public static int main_settings = 0x7f12006b;

    public static int premium_1 = 0x7f1200c5;

    public static int premium_2 = 0x7f1200c6;

    public static int premium_3 = 0x7f1200c7;

    public static int premium_4 = 0x7f1200c8;

    public static int premium_5 = 0x7f1200c9;

    public static int premium_button = 0x7f1200ca;

    public static int premium_head = 0x7f1200cb;

    public static int premium_required = 0x7f1200cc;

    public static int qr_head1 = 0x7f1200cd;

    public static int qr_head2 = 0x7f1200ce;

    public static int qr_hint = 0x7f1200cf;

    public static int qr_not_found = 0x7f1200d0;

    public static int register_button = 0x7f1200d1;

    public static int register_head1 = 0x7f1200d2;

    public static int register_head2 = 0x7f1200d3;

    public static int register_key = 0x7f1200d4;

    public static int server_hint = 0x7f1200d9;

    public static int servers_all = 0x7f1200da;

    public static int servers_fav = 0x7f1200db;

    public static int servers_head = 0x7f1200dc;

    public static int session_expire = 0x7f1200dd;

    public static int settings_app = 0x7f1200de;

    public static int settings_head = 0x7f1200df;

    public static int settings_key = 0x7f1200e0;

    public static int settings_logout = 0x7f1200e1;

    public static int settings_premium = 0x7f1200e2;

    public static int settings_support = 0x7f1200e3;

    public static int status_disabled = 0x7f1200e7;

    public static int status_enabled = 0x7f1200e8;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_CysaDex = 0x7f130059;

    public static int Theme_CysaDex = 0x7f130222;

    public static int Theme_CysaDex_NavDark = 0x7f130223;

    public static int Theme_CysaDex_NavLight = 0x7f130224;

    public static int Theme_Launcher = 0x7f13022b;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    private xml() {}
  }
}
