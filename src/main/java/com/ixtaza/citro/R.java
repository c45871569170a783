package com.ixtaza.citro;

public final class R {
  private R() {}

  public static final class color {
    public static final int background_menu = 0x7f050021;

    public static final int colorAccent = 0x7f05002f;

    public static final int colorPrimary = 0x7f050030;

    public static final int colorPrimaryDark = 0x7f050031;

    public static final int ic_launcher_background = 0x7f05006d;

    public static final int selected_item = 0x7f0500d5;

    public static final int text_item = 0x7f0500de;

    public static final int transparent = 0x7f0500e1;

    public static final int white = 0x7f0500e2;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f060052;

    public static final int activity_vertical_margin = 0x7f060053;

    public static final int fab_margin = 0x7f060093;

    public static final int nav_header_height = 0x7f060175;

    public static final int nav_header_vertical_spacing = 0x7f060176;

    private dimen() {}
  }

  public static final class drawable {
    public static final int drawer_item_color = 0x7f070079;

    public static final int drawer_item_ripple = 0x7f07007a;

    public static final int drawer_item_shape = 0x7f07007b;

    public static final int error_general = 0x7f07007c;

    public static final int ic_carpeta = 0x7f07007f;

    public static final int ic_cerrar = 0x7f070080;

    public static final int ic_consumo = 0x7f070082;

    public static final int ic_dashboard = 0x7f070083;

    public static final int ic_facturas = 0x7f070084;

    public static final int ic_faq = 0x7f070085;

    public static final int ic_launcher1 = 0x7f070087;

    public static final int ic_launcher_background = 0x7f070088;

    public static final int ic_launcher_foreground = 0x7f070089;

    public static final int ic_menu = 0x7f07008a;

    public static final int ic_mmto = 0x7f07008b;

    public static final int ic_paq = 0x7f070090;

    public static final int ic_password = 0x7f070091;

    public static final int ic_promotion = 0x7f070092;

    public static final int ic_reportar_pago = 0x7f070093;

    public static final int ic_saldo = 0x7f070094;

    public static final int ic_servicios = 0x7f070095;

    public static final int ic_soporte = 0x7f070096;

    public static final int ic_velocidad = 0x7f070097;

    public static final int ic_whats = 0x7f070098;

    public static final int ic_wifi = 0x7f070099;

    public static final int logo_app = 0x7f07009a;

    public static final int nav_item_background = 0x7f0700ae;

    public static final int relative_layout_background_border = 0x7f0700bc;

    public static final int side_nav_bar = 0x7f0700bd;

    public static final int sin_conexion = 0x7f0700be;

    private drawable() {}
  }

  public static final class font {
    public static final int avenir = 0x7f080000;

    public static final int eras_medium = 0x7f080001;

    public static final int poppins_bold = 0x7f080002;

    public static final int poppins_extra_light = 0x7f080003;

    public static final int poppins_regular = 0x7f080004;

    private font() {}
  }

  public static final class id {
    public static final int action_settings = 0x7f090044;

    public static final int appBarLayout = 0x7f090054;

    public static final int divider = 0x7f0900a4;

    public static final int drawer_layout = 0x7f0900ad;

    public static final int grp2 = 0x7f0900d1;

    public static final int grp4 = 0x7f0900d2;

    public static final int imageView = 0x7f0900e1;

    public static final int imgError = 0x7f0900e2;

    public static final int layoutNotification = 0x7f0900f0;

    public static final int mensajeError = 0x7f090111;

    public static final int menu_button = 0x7f090112;

    public static final int messageNotification = 0x7f090114;

    public static final int nav_cambiar_contrasena = 0x7f090136;

    public static final int nav_cerrar_sesion = 0x7f090137;

    public static final int nav_contrasena = 0x7f090138;

    public static final int nav_dashboard = 0x7f09013a;

    public static final int nav_detallesred = 0x7f09013b;

    public static final int nav_documentos = 0x7f09013c;

    public static final int nav_facturas = 0x7f09013d;

    public static final int nav_paquetes = 0x7f09013f;

    public static final int nav_servicios = 0x7f090140;

    public static final int nav_soporte = 0x7f090141;

    public static final int nav_view = 0x7f090142;

    public static final int progressbar_internet = 0x7f090165;

    public static final int retry = 0x7f090169;

    public static final int titleNotification = 0x7f0901d5;

    public static final int toolbar = 0x7f0901d8;

    public static final int webview = 0x7f0901f2;

    private id() {}
  }

  public static final class layout {
    public static final int activity_main = 0x7f0c001c;

    public static final int activity_notification = 0x7f0c001d;

    public static final int app_bar_main = 0x7f0c001e;

    public static final int content_main = 0x7f0c001f;

    public static final int nav_header_main = 0x7f0c005a;

    public static final int relative_layout_background_border = 0x7f0c006a;

    private layout() {}
  }

  public static final class menu {
    public static final int activity_main_drawer = 0x7f0d0000;

    public static final int main = 0x7f0d0001;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0e0000;

    private mipmap() {}
  }

  public static final class string {
    public static final int action_settings = 0x7f11001b;

    public static final int app_name = 0x7f11001d;

    public static final int default_web_client_id = 0x7f110038;

    public static final int firebase_database_url = 0x7f11003e;

    public static final int gcm_defaultSenderId = 0x7f11003f;

    public static final int google_api_key = 0x7f110040;

    public static final int google_app_id = 0x7f110041;

    public static final int google_crash_reporting_api_key = 0x7f110042;

    public static final int google_storage_bucket = 0x7f110043;

    public static final int hint_notificacion = 0x7f110045;

    public static final int nav_cerrar = 0x7f11007c;

    public static final int nav_consumo = 0x7f11007d;

    public static final int nav_contrasena = 0x7f11007e;

    public static final int nav_dashboard = 0x7f11007f;

    public static final int nav_documentos = 0x7f110080;

    public static final int nav_facturas = 0x7f110081;

    public static final int nav_faq = 0x7f110082;

    public static final int nav_medir_velocidad = 0x7f110083;

    public static final int nav_promotion = 0x7f110084;

    public static final int nav_reportar = 0x7f110085;

    public static final int nav_saldo = 0x7f110086;

    public static final int nav_servicios = 0x7f110087;

    public static final int nav_soporte = 0x7f110088;

    public static final int nav_whats = 0x7f110089;

    public static final int navigation_drawer_close = 0x7f11008a;

    public static final int navigation_drawer_open = 0x7f11008b;

    public static final int project_id = 0x7f110091;

    public static final int retry = 0x7f110092;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 0x7f120008;

    public static final int AppTheme_AppBarOverlay = 0x7f120009;

    public static final int AppTheme_NoActionBar = 0x7f12000a;

    public static final int AppTheme_PopupOverlay = 0x7f12000b;

    public static final int TextItemMenu = 0x7f12018c;

    public static final int Widget_NavigationItem_NoRipple = 0x7f1202d5;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f140000;

    public static final int data_extraction_rules = 0x7f140001;

    private xml() {}
  }
}
