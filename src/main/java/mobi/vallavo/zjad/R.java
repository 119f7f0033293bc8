package mobi.vallavo.zjad;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int menu_min=0x7f020001;
        public static final int menu_newpanorama=0x7f020002;
        public static final int menu_sun=0x7f020003;
        public static final int menu_wand=0x7f020004;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f050000;
        public static final int AddButton=0x7f05000c;
        public static final int CameraButton=0x7f050004;
        public static final int OrientationViewHorizontal=0x7f050006;
        public static final int OrientationViewVertical=0x7f050007;
        public static final int OverlayImage=0x7f050002;
        public static final int OverlayImageTest=0x7f050003;
        public static final int PhotoPreview=0x7f050009;
        public static final int RelativeLayout01=0x7f050008;
        public static final int RemoveButton=0x7f05000d;
        public static final int SaveButton=0x7f05000b;
        public static final int ShareButton=0x7f05000a;
        public static final int SurfaceView01=0x7f050001;
        public static final int ViewButton=0x7f050005;
    }
    public static final class layout {
        public static final int camera=0x7f030000;
        public static final int photopreview=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int effect_aqua=0x7f040008;
        public static final int effect_mono=0x7f040005;
        public static final int effect_negative=0x7f040007;
        public static final int effect_none=0x7f040004;
        public static final int effect_sepia=0x7f040006;
        public static final int effect_solarize=0x7f040009;
        public static final int err_01=0x7f04002c;
        public static final int err_04=0x7f040020;
        public static final int err_08=0x7f040021;
        public static final int err_09=0x7f040023;
        public static final int err_0a=0x7f040024;
        public static final int err_0c=0x7f040025;
        public static final int err_0d=0x7f040026;
        public static final int err_0e=0x7f040022;
        public static final int err_11=0x7f040027;
        public static final int err_12=0x7f040028;
        public static final int err_13=0x7f040029;
        public static final int err_14=0x7f04002a;
        public static final int err_arm=0x7f04002b;
        public static final int intent_share_panorama=0x7f040014;
        public static final int mail_subject=0x7f040012;
        public static final int mail_text=0x7f040013;
        public static final int menu_effects=0x7f040002;
        public static final int menu_info_light_edition=0x7f04001a;
        public static final int menu_whitebalance=0x7f040003;
        public static final int msg_buy=0x7f04001d;
        public static final int msg_camera_in_use=0x7f04001e;
        public static final int msg_creating_preview=0x7f040016;
        public static final int msg_info_light_edition=0x7f04001c;
        public static final int msg_processing=0x7f040019;
        public static final int msg_saved_to_gallery=0x7f040015;
        public static final int msg_saving_panorama=0x7f040017;
        public static final int msg_stitching_panorama=0x7f040018;
        public static final int new_photo=0x7f040001;
        public static final int question_save_panorama=0x7f040011;
        public static final int title_info_light_edition=0x7f04001b;
        public static final int translated_by=0x7f04001f;
        public static final int white_auto=0x7f04000a;
        public static final int white_cloudy=0x7f04000c;
        public static final int white_daylight=0x7f04000b;
        public static final int white_fluorescent=0x7f040010;
        public static final int white_incandescent=0x7f04000f;
        public static final int white_shade=0x7f04000d;
        public static final int white_twilight=0x7f04000e;
    }
}
