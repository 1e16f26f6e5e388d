/*
 * Gathers app-wide values in public static fields: mode numbers, integer code lists, string keys,
 * permission names, request codes and file paths on external storage. None of the fields is final,
 * so any code can reassign them at run time. Fields built from other fields take their values
 * once, when the class initializes. Later reassignment of a part does not change them.
 */
package com.evsaria.aspm.config;

public class AppConstants {

    public static int modeOne = 1;
    public static int modeTwo = 2;
    /**
     * Copies the value 1 at class initialization. Reassigning modeOne later leaves defaultMode at
     * 1.
     */
    public static int defaultMode = modeOne;

    public static int[] codesA = new int[]{5, 6, 7, 8, 9, 11, 14, 19, 21, 29, 31, 33, 40, 41};
    public static int[] codesB = new int[]{1, 2, 3, 4, 5, 7, 8, 13, 14};
    /**
     * Values are in ascending order except where 34 and 35 appear twice in a row. A lookup that
     * counts matches or relies on index positions sees those repeats.
     */
    public static int[] codesC = new int[]{3, 4, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 22, 23, 24, 28, 29, 30, 31, 32, 33, 34, 35, 34, 35, 36, 37, 39, 40, 42, 43, 44, 45, 46, 47, 48, 51, 52, 54, 55, 56, 57, 58, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 76, 77, 78, 79, 80, 81, 83};

    public static String postImageBaseUrl = "";

    public static String blankValueTwo = "";

    /**
     * Private parts of the two storage paths below, joined at class initialization.
     */
    private static String packageName = "com.evsaria.aspm";
    private static String dataRootPath = "/storage/emulated/0/android/data/";

    public static String baseUrl = "https://www.sample-studio.example";
    public static String extraValue = "";

    public static String closeAppJsonKey = "closeAppJson";

    public static String storagePermissionKey = "storage_permission";

    /**
     * The write and read external storage permission names, in that order, as one array for a
     * single request.
     */
    public static String[] storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    /**
     * Two distinct codes, 100 and 101, so the write and read requests can be told apart.
     */
    public static int writeStorageRequestCode = 100;
    public static int readStorageRequestCode = 101;

    public static String bottomKey = "bottom";

    public static String topKey = "top";

    public static String stickerKey = "sticker";

    public static String emojiKey = "emoji";

    public static String editedKey = "edited";

    public static String autoEraseKey = "auto_erase";

    public static String appNameKey = "appName";

    public static String hueKey = "hue";

    public static String toonKey = "toon";

    public static String magicBrushKey = "magicBrush";

    /**
     * Holds the same text, "auto_erase", as autoEraseKey. It is a separate field, so reassigning
     * one does not change the other.
     */
    public static String autoErasePrefKey = "auto_erase";

    public static String suitPrefKey = "suit_pref";

    public static String fileToUploadKey = "fileToUpload";

    public static String fileLinkKey = "file_link";

    public static String outputDirSuffix = "/output/";

    public static int recycleAd = 1;

    /**
     * Declared as Object, so it holds an autoboxed Integer 1001. Reading it as a number needs a
     * cast.
     */
    public static Object bannerAdItem = 1001;

    /**
     * Built once at class load, giving
     * "/storage/emulated/0/android/data/com.evsaria.aspm/edited.png". Later changes to its parts
     * are not reflected here.
     */
    public static String editedImagePath = dataRootPath + packageName + "/" + editedKey + ".png";

    /**
     * Built the same way as editedImagePath, giving
     * "/storage/emulated/0/android/data/com.evsaria.aspm/auto_erase.png".
     */
    public static String autoErasePath = dataRootPath + packageName + "/" + autoEraseKey + ".png";
}
