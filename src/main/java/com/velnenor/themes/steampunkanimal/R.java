package com.velnenor.themes.steampunkanimal;

public final class R {
    public static final class xml {
        public static final int appfilter=0x7f030000;
        public static final int skin_info=0x7f030001;
        public static final int wp_config=0x7f030002;
    }
    public static final class string {
        public static final int live_wallpaper=0x7f050000;
        public static final int semc_theme_title=0x7f050001;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int balloon=0x7f020001;
        public static final int cat=0x7f020002;
        public static final int cloud1=0x7f020003;
        public static final int cloud2=0x7f020004;
        public static final int cog1=0x7f020005;
        public static final int cog2=0x7f020006;
        public static final int cog3=0x7f020007;
        public static final int cog4=0x7f020008;
        public static final int cog_blur=0x7f020009;
        public static final int dust=0x7f02000a;
        public static final int elephant=0x7f02000b;
        public static final int elephant_eye=0x7f02000c;
        public static final int handle=0x7f02000d;
        public static final int horse=0x7f02000e;
        public static final int icon_email=0x7f02000f;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_backplate_packindex_0__temp_id__0=0x7f020010;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_calculator__temp_id__0=0x7f020011;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_calendar__temp_id__0=0x7f020012;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_camera__temp_id__0=0x7f020013;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_clock__temp_id__0=0x7f020014;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_contacts__temp_id__0=0x7f020015;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_fm_radio__temp_id__0=0x7f020016;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_phone__temp_id__0=0x7f020017;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_settings__temp_id__0=0x7f020018;
        public static final int iconpack_laf1_xxhdpi_theme_icon_pack_drawable_component_weather__temp_id__0=0x7f020019;
        public static final int lockscreen_background=0x7f02001a;
        public static final int octopus=0x7f02001b;
        public static final int octopus_propellar=0x7f02001c;
        public static final int owl=0x7f02001d;
        public static final int pipes=0x7f02001e;
        public static final int semc_theme_preview=0x7f02001f;
        public static final int smoke_particle=0x7f020020;
        public static final int spark_particle=0x7f020021;
        public static final int theme_banner=0x7f020022;
        public static final int theme_preview_1_rvs_target__temp_id__4=0x7f020023;
        public static final int theme_preview_2_rvs_target__temp_id__4=0x7f020024;
        public static final int theme_preview_3_rvs_target__temp_id__4=0x7f020025;
        public static final int theme_preview_4_rvs_target__temp_id__4=0x7f020026;
    }
    public static final class attr {
    }
    public static final class array {
        public static final int previews=0x7f040000;
    }
}
