/*
 * Holds drawable resource ids in static fields so other code can reach them without an instance.
 * The main content is one ordered array of ninety ids, read by index. Nothing here loads or
 * decodes the drawables. Only the ids are stored, and they are resolved against the app's
 * resources wherever they are used.
 */
package com.evsaria.aspm.config;

import com.evsaria.aspm.R;

/**
 * Class to save static data
 */
public class AllStaticData {

    /**
     * Boxed resource id. Ids are large values outside the small Integer cache, so comparing two
     * Integer objects with == tests identity, not value. Use equals or unbox first.
     */
    public static final Integer BackgroundImage = R.drawable.background_image;

    /**
     * Ninety ids, indexed 0 to 89: index 0 is filte_57_hd and index 89 is z18_hd. Order matters to
     * any code that picks an entry by position, so inserting or removing one shifts every later
     * index. final fixes only the array reference. Any code can still reassign an element, for
     * example artifactsIds[0] = x, and every reader would see the change.
     */
    public static final Integer[] artifactsIds = new Integer[]{
            R.drawable.filte_57_hd,
            R.drawable.filte_58_hd,
            R.drawable.filte_59_hd,
            R.drawable.filte_60_hd,
            R.drawable.filte_61_hd,
            R.drawable.filte_62_hd,
            R.drawable.filte_63_hd,
            R.drawable.filte_64_hd,
            R.drawable.filte_65_hd,
            R.drawable.filte_66_hd,
            R.drawable.filte_67_hd,
            R.drawable.filte_68_hd,
            R.drawable.filte_69_hd,
            R.drawable.filte_70_hd,
            R.drawable.filte_71_hd,
            R.drawable.filte_72_hd,
            R.drawable.filte_73_hd,
            R.drawable.filte_74_hd,
            R.drawable.filte_75_hd,
            R.drawable.filte_76_hd,
            R.drawable.filte_77_hd,
            R.drawable.filte_78_hd,
            R.drawable.filte_79_hd,
            R.drawable.filte_80_hd,
            R.drawable.filte_81_hd,
            R.drawable.filte_82_hd,
            R.drawable.filte_83_hd,
            R.drawable.filte_84_hd,
            R.drawable.filter_3_th_hd,
            R.drawable.filter_4_th_hd,
            R.drawable.filter_5_th_hd,
            R.drawable.filter_6_th_hd,
            R.drawable.filter_7_th_hd,
            R.drawable.filter_8_th_hd,
            R.drawable.filter_9_th_hd,
            R.drawable.filter_10_th_hd,
            R.drawable.filter_11_th_hd,
            R.drawable.filter_12_th_hd,
            R.drawable.filter_13_th_hd,
            R.drawable.filter_14_th_hd,
            R.drawable.filter_15_th_hd,
            R.drawable.filter_16_th_hd,
            R.drawable.filter_17_th_hd,
            R.drawable.filter_18_th_hd,
            R.drawable.filter_19_th_hd,
            R.drawable.filter_20_th_hd,
            R.drawable.filter_21_th_hd,
            R.drawable.filter_22_th_hd,
            R.drawable.filter_23_th_hd,
            R.drawable.filter_24_th_hd,
            R.drawable.filter_25_th_hd,
            R.drawable.filter_26_th_hd,
            R.drawable.filter_27_th_hd,
            R.drawable.filter_28_th_hd,
            R.drawable.filter_29_th_hd,
            R.drawable.filter_30_th_hd,
            R.drawable.filter_33_th_hd,
            R.drawable.filter_34_th_hd,
            R.drawable.filter_35_th_hd,
            R.drawable.filter_36_th_hd,
            R.drawable.filter_37_th_hd,
            R.drawable.filter_38_th_hd,
            R.drawable.filter_39_th_hd,
            R.drawable.filter_40_th_hd,
            R.drawable.filter_41_hd,
            R.drawable.filter_42_hd,
            R.drawable.filter_43_hd,
            R.drawable.filter_44_hd,
            R.drawable.filter_45_hd,
            R.drawable.filter_46_hd,
            R.drawable.filter_47_hd,
            R.drawable.filter_48_hd,
            R.drawable.filter_49_hd,
            R.drawable.filter_50_hd,
            R.drawable.filter_51_hd,
            R.drawable.filter_52_hd,
            R.drawable.filter_53_hd,
            R.drawable.filter_54_hd,
            R.drawable.filter_55_hd,
            R.drawable.filter_56_hd,
            R.drawable.filter_57_hd,
            R.drawable.filter_58_hd,
            R.drawable.filter_59_hd,
            R.drawable.filter_60_hd,
            R.drawable.filter_61_hd,
            R.drawable.filter_62_hd,
            R.drawable.flame3_th_hd,
            R.drawable.molnia2_th_hd,
            R.drawable.plast7_hd,
            R.drawable.z18_hd
    };

    /**
     * Public no-argument constructor with an empty body. Every member is static, so an instance
     * carries no state of its own.
     */
    public AllStaticData() {
    }

}
