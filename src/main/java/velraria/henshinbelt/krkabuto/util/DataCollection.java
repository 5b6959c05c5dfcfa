/*
 * Static tables of Android drawable and raw resource IDs plus display labels, kept in arrays of
 * matching length so one index picks an icon, a name and a sound together. The grid tables come in
 * four-entry and two-entry sets, the stag tables hold three-image sequences, and the ringtone
 * tables hold 24 entries each. Nothing is computed here, and the arrays are public static and not
 * final, so any code can read or replace them.
 */
package velraria.henshinbelt.krkabuto.util;

import velraria.henshinbelt.krkabuto.R;

public class DataCollection {

    /**
     * Pairs by index with nameGridView; only index 1 uses the dark icon.
     */
    public static int[] logoGridViewKabuto = new int[]{
            R.drawable.ic_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto
    };
    /**
     * Same four slots, but indices 1 to 3 use the dark icon and only index 0 keeps the standard
     * one.
     */
    public static int[] logoGridViewDark = new int[]{
            R.drawable.ic_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto
    };

    /**
     * Index i names the icon at index i in either four-entry logo array above.
     */
    public static String[] nameGridView = new String[]{
            "Kabuto",
            "Dark Kabuto",
            "Rider Kick",
            "Clock Up"
    };

    /**
     * Two-entry set aligned with nameGridViewFirst: index 0 is Kabuto, index 1 Dark Kabuto.
     */
    public static int[] logoGridViewFirst = new int[]{
            R.drawable.ic_kabuto,
            R.drawable.ic_dark_kabuto
    };

    public static String[] nameGridViewFirst = new String[]{
            "Kabuto",
            "Dark Kabuto"
    };

    /**
     * Forward sequence c2, c3, c4; it holds no c1 image.
     */
    public static int[] stagNormalDarkKabuto = new int[]{
            R.drawable.im_body_dark_c2,
            R.drawable.im_body_dark_c3,
            R.drawable.im_body_dark_c4,
    };

    /**
     * Reverse sequence c3, c2, c1, ending on c1, which the forward array lacks.
     */
    public static int[] stagRevDarkKabuto = new int[]{
            R.drawable.im_body_dark_c3,
            R.drawable.im_body_dark_c2,
            R.drawable.im_body_dark_c1
    };

    /**
     * Same forward pattern as the dark set, using the Kabuto body images.
     */
    public static int[] stagNormalKabuto = new int[]{
            R.drawable.im_body_kabuto_c2,
            R.drawable.im_body_kabuto_c3,
            R.drawable.im_body_kabuto_c4
    };

    /**
     * Kabuto counterpart of the reversed dark sequence, also ending on c1.
     */
    public static int[] stagRevKabuto = new int[]{
            R.drawable.im_body_kabuto_c3,
            R.drawable.im_body_kabuto_c2,
            R.drawable.im_body_kabuto_c1
    };

    /**
     * Seven effect backgrounds, indices 0 to 6.
     */
    public static int[] efectBackgroud = new int[]{
            R.drawable.im_efect_1_mod,
            R.drawable.im_efect_2_mod,
            R.drawable.im_efect_3_mod,
            R.drawable.im_efect_4_mod,
            R.drawable.im_efect_5_mod,
            R.drawable.im_efect_6_mod,
            R.drawable.im_efect_7_mod
    };

    /**
     * 24 icons: indices 0 to 18 use the standard icon and 19 to 23 the dark one, which lines up
     * with the "Dark Kabuto" names starting at index 19 in nameRingtone.
     */
    public static int[] icRingtone = new int[]{
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto,
            R.drawable.ic_dark_kabuto,
    };

    /**
     * Index-aligned with icRingtone and soundRingtone; for example index 8, "Clock Up", pairs with
     * R.raw.kabuto_clock_up.
     */
    public static String[] nameRingtone = new String[]{
            "Kabuto Henshin",
            "Kabuto Cast Off",
            "Attack 1",
            "Attack 2",
            "Attack 3",
            "Attack Efect",
            "Intro Rider Kick",
            "Rider Kick",
            "Clock Up",
            "Clock Up Waiting",
            "Clock Over",
            "Click Stag",
            "Fly 1",
            "Fly 2",
            "Put On",
            "Release Out",
            "Waiting Cast Off",
            "Waiting Cast Off 2",
            "Button Click",
            "Dark Kabuto Henshin",
            "Dark Kabuto Cast Off",
            "Fly 3",
            "Waiting Cast Off 3",
            "Waiting Cast Off 4"
    };

    /**
     * 24 entries, so every index from 0 to 23 has a sound to go with its name and icon.
     */
    public static int[] soundRingtone = new int[]{
            R.raw.kabuto_henshin,
            R.raw.kabuto_cast_off_finish,
            R.raw.kabuto_attack_1,
            R.raw.kabuto_attack_2,
            R.raw.kabuto_attack_3,
            R.raw.kabuto_attack_after_click_3,
            R.raw.kabuto_attack_intro_rider_kick,
            R.raw.kabuto_attack_rider_kick,
            R.raw.kabuto_clock_up,
            R.raw.kabuto_clock_up_waiting,
            R.raw.kabuto_clock_over,
            R.raw.kabuto_click_stag,
            R.raw.kabuto_fly_efect,
            R.raw.kabuto_fly_stop,
            R.raw.kabuto_put_on,
            R.raw.kabuto_release_out,
            R.raw.kabuto_waiting_cast_off,
            R.raw.kabuto_waiting_cast_off_repeat,
            R.raw.extra_button_click,
            R.raw.kabuto_dark_henshin,
            R.raw.kabuto_dark_cast_off_finish,
            R.raw.kabuto_dark_fly_stop,
            R.raw.kabuto_dark_waiting_cast_off,
            R.raw.kabuto_dark_waiting_cast_off_repeat
    };
}
