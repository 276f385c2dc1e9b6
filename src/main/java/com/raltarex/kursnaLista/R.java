package com.raltarex.kursnaLista;

public final class R {
  private R() {}

  public static final class array {
    public static final int listCountries = 0x7f030000;
    public static final int listCountriesNoEmpty = 0x7f030001;
    public static final int listCountriesNoEmptyValues = 0x7f030002;
    public static final int listCountriesValues = 0x7f030003;
    public static final int listSortBy = 0x7f030004;
    public static final int listSortByValues = 0x7f030005;
    public static final int listThemes = 0x7f030006;
    public static final int listThemesValues = 0x7f030007;
    public static final int listWidgetKurs = 0x7f030008;
    public static final int listWidgetStyle = 0x7f030009;
    public static final int listWidgetUpdates = 0x7f03000a;
    public static final int listWidgetUpdatesValues = 0x7f03000b;
    public static final int listZaokruzivanje = 0x7f03000c;
    public static final int widgetFirstColors = 0x7f03000d;
    public static final int widgetSecondColors = 0x7f03000e;

    private array() {}
  }

  public static final class attr {
    public static final int darkModeButtonStyle = 0x7f04015b;
    public static final int moreIcon = 0x7f040312;
    public static final int spinnerBackgroundColor = 0x7f0403d9;
    public static final int tabBackgroundColor = 0x7f040432;
    public static final int tabIndicatorColor = 0x7f04043a;
    public static final int tabTextColor = 0x7f04044d;
    public static final int tabTextSelectedColor = 0x7f04044e;
    public static final int textColorHighlight = 0x7f04047b;
    public static final int textColorLabels = 0x7f04047c;
    public static final int textColorLegend = 0x7f04047d;
    public static final int textColorLegendBg = 0x7f04047e;
    public static final int textColorPrimary = 0x7f04047f;
    public static final int textColorValuta = 0x7f040481;

    private attr() {}
  }

  public static final class color {
    public static final int ic_launcher_background = 0x7f06005f;

    private color() {}
  }

  public static final class drawable {
    public static final int flag_0 = 0x7f080086;
    public static final int flag_124 = 0x7f080087;
    public static final int flag_156 = 0x7f080088;
    public static final int flag_191 = 0x7f080089;
    public static final int flag_203 = 0x7f08008a;
    public static final int flag_208 = 0x7f08008b;
    public static final int flag_348 = 0x7f08008c;
    public static final int flag_356 = 0x7f08008d;
    public static final int flag_36 = 0x7f08008e;
    public static final int flag_392 = 0x7f08008f;
    public static final int flag_414 = 0x7f080090;
    public static final int flag_578 = 0x7f080091;
    public static final int flag_643 = 0x7f080092;
    public static final int flag_752 = 0x7f080093;
    public static final int flag_756 = 0x7f080094;
    public static final int flag_784 = 0x7f080095;
    public static final int flag_807 = 0x7f080096;
    public static final int flag_826 = 0x7f080097;
    public static final int flag_840 = 0x7f080098;
    public static final int flag_933 = 0x7f080099;
    public static final int flag_946 = 0x7f08009a;
    public static final int flag_949 = 0x7f08009b;
    public static final int flag_975 = 0x7f08009c;
    public static final int flag_977 = 0x7f08009d;
    public static final int flag_978 = 0x7f08009e;
    public static final int flag_985 = 0x7f08009f;
    public static final int ic_settings = 0x7f0800b3;
    public static final int ic_settings_dark = 0x7f0800b4;
    public static final int invert = 0x7f0800b6;
    public static final int logo_small = 0x7f0800b7;
    public static final int widget2_preview = 0x7f080107;
    public static final int widget3_preview = 0x7f080108;
    public static final int widget_bg_black = 0x7f080109;
    public static final int widget_bg_kitkat = 0x7f08010a;
    public static final int widget_bg_transparent = 0x7f08010b;
    public static final int widget_bg_white = 0x7f08010c;
    public static final int widget_preview = 0x7f08010d;

    private drawable() {}
  }

  public static final class id {
    public static final int aboutButton = 0x7f09000e;
    public static final int azurirajButton = 0x7f090054;
    public static final int cancelbutton = 0x7f090060;
    public static final int checkBox1 = 0x7f090068;
    public static final int checkBox2 = 0x7f090069;
    public static final int editText = 0x7f09009e;
    public static final int graph1 = 0x7f0900c0;
    public static final int graphIndikativni = 0x7f0900c1;
    public static final int graphTitle = 0x7f0900c2;
    public static final int graphTitle2 = 0x7f0900c3;
    public static final int imageButton1 = 0x7f0900d4;
    public static final int kurs1 = 0x7f0900de;
    public static final int kurs1val = 0x7f0900df;
    public static final int kurs2 = 0x7f0900e0;
    public static final int kurs2val = 0x7f0900e1;
    public static final int kurs3 = 0x7f0900e2;
    public static final int kurs3val = 0x7f0900e3;
    public static final int linearLayout1 = 0x7f0900ec;
    public static final int linearLayout2 = 0x7f0900ed;
    public static final int linearLayoutG1 = 0x7f0900ee;
    public static final int listaDatum = 0x7f0900f1;
    public static final int listaNaDan = 0x7f0900f2;
    public static final int napomena = 0x7f090131;
    public static final int napomena2 = 0x7f090132;
    public static final int okbutton = 0x7f090142;
    public static final int podaciAzurirani = 0x7f090160;
    public static final int rezultat = 0x7f090172;
    public static final int settingsButton = 0x7f090193;
    public static final int spinner1 = 0x7f0901a2;
    public static final int spinner2 = 0x7f0901a3;
    public static final int swipeRefreshLayout = 0x7f0901b8;
    public static final int tabLayout = 0x7f0901ba;
    public static final int tableLayout1 = 0x7f0901bc;
    public static final int tblRowKurs = 0x7f0901ca;
    public static final int tblRowKurs2 = 0x7f0901cb;
    public static final int tblRowKurs3 = 0x7f0901cc;
    public static final int viewPager = 0x7f0901f5;
    public static final int vrednostiMaxMin1 = 0x7f0901fd;
    public static final int vrednostiMaxMin2 = 0x7f0901fe;
    public static final int vrednostiMaxMin3 = 0x7f0901ff;
    public static final int w2flag = 0x7f090200;
    public static final int w2flagOrig = 0x7f090201;
    public static final int w2kursTxt = 0x7f090202;
    public static final int w2kursVal = 0x7f090203;
    public static final int w3flag1 = 0x7f090204;
    public static final int w3flag2 = 0x7f090205;
    public static final int w3kursVal = 0x7f090206;
    public static final int w3lastUpdated = 0x7f090207;
    public static final int w3val1 = 0x7f090208;
    public static final int w3val1amount = 0x7f090209;
    public static final int w3val2 = 0x7f09020a;
    public static final int w3val2amount = 0x7f09020b;
    public static final int widget2Valuta0 = 0x7f09020c;
    public static final int widget2Valuta1 = 0x7f09020d;
    public static final int widget2_layout = 0x7f09020e;
    public static final int widget3Valuta0 = 0x7f09020f;
    public static final int widget3Valuta1 = 0x7f090210;
    public static final int widget3_layout = 0x7f090211;
    public static final int widgetKurs = 0x7f090212;
    public static final int widgetStyle = 0x7f090213;
    public static final int widgetValuta1 = 0x7f090214;
    public static final int widgetValuta2 = 0x7f090215;
    public static final int widgetValuta3 = 0x7f090216;
    public static final int widget_layout = 0x7f090217;
    public static final int zemlja = 0x7f09021d;

    private id() {}
  }

  public static final class layout {
    public static final int fragment_grafici = 0x7f0c002d;
    public static final int fragment_lista = 0x7f0c002e;
    public static final int fragment_lista_tr = 0x7f0c002f;
    public static final int fragment_menjacnica = 0x7f0c0030;
    public static final int loader = 0x7f0c0034;
    public static final int main = 0x7f0c003a;
    public static final int preferences_widget_msg = 0x7f0c008b;
    public static final int widget2_configuration = 0x7f0c0090;
    public static final int widget2_layout = 0x7f0c0091;
    public static final int widget3_configuration = 0x7f0c0092;
    public static final int widget3_layout = 0x7f0c0093;
    public static final int widget_configuration = 0x7f0c0094;
    public static final int widget_layout = 0x7f0c0095;

    private layout() {}
  }

  public static final class menu {
    public static final int menu = 0x7f0e0000;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f0f0000;
    public static final int ic_launcher_foreground = 0x7f0f0001;
    public static final int ic_launcher_round = 0x7f0f0002;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 0x7f11001c;
    public static final int azError = 0x7f11001e;
    public static final int azOK = 0x7f11001f;
    public static final int azPreuzimam = 0x7f110020;
    public static final int azuriraj = 0x7f110021;
    public static final int errOcurred = 0x7f110034;
    public static final int grafikErr1 = 0x7f11003b;
    public static final int graph_title = 0x7f11003c;
    public static final int hint_unesi = 0x7f11003e;
    public static final int hint_zameni = 0x7f11003f;
    public static final int kupovni = 0x7f110042;
    public static final int kursna_na_dan = 0x7f110043;
    public static final int oaplikaciji = 0x7f1100a9;
    public static final int opcije = 0x7f1100aa;
    public static final int podaci_azurirani = 0x7f1100b0;
    public static final int podesavanja = 0x7f1100b1;
    public static final int prefNapomena = 0x7f1100b2;
    public static final int prodajni = 0x7f1100b4;
    public static final int srednji = 0x7f1100bb;
    public static final int stariDatum = 0x7f1100bc;
    public static final int tab2napomena = 0x7f1100bf;
    public static final int tab2napomena2 = 0x7f1100c0;
    public static final int tab2title = 0x7f1100c1;
    public static final int tab3title = 0x7f1100c2;
    public static final int tab3title2 = 0x7f1100c3;
    public static final int tab_konvertor = 0x7f1100c4;
    public static final int tab_kretanja = 0x7f1100c5;
    public static final int tab_lista = 0x7f1100c6;
    public static final int webtitle = 0x7f1100c9;
    public static final int widget2_name = 0x7f1100ca;
    public static final int widget3_name = 0x7f1100cb;
    public static final int widget_izgled = 0x7f1100cc;
    public static final int widget_name = 0x7f1100cd;
    public static final int widget_odustani = 0x7f1100ce;
    public static final int widget_ok = 0x7f1100cf;
    public static final int widget_podesite = 0x7f1100d0;

    private string() {}
  }

  public static final class style {
    public static final int AppThemeActionBarLight = 0x7f12000e;
    public static final int AppTheme_Dark = 0x7f12000b;
    public static final int AppTheme_Light = 0x7f12000c;
    public static final int AppTheme_LightDark = 0x7f12000d;
    public static final int DarkModeButtonStyle = 0x7f120127;
    public static final int subTitle = 0x7f120494;

    private style() {}
  }

  public static final class xml {
    public static final int network_security_config = 0x7f140000;
    public static final int preferences = 0x7f140001;
    public static final int widget2_info = 0x7f140002;
    public static final int widget3_info = 0x7f140003;
    public static final int widget_info = 0x7f140004;

    private xml() {}
  }
}
