/*
 * Holds app-wide constants, such as storage folder names, notification ids, activity request and
 * result codes and a free-space threshold, plus one check of external storage. checkSdCardStatus
 * returns one of three codes: storage mounted with room, mounted but short of space, or not
 * mounted, with MIN_AVAILABLE_STORAGE_SIZE as the cutoff.
 */
package com.ixralio.crushofapps.audiorecorder;

import android.os.Environment;
import android.os.StatFs;

public class CommonDefine {


    /**
     * Folder under the external storage root; AudioRecorderDb keeps its database file there.
     */
    public static final String APP_SD_DIR_NAME = "M2VoiceRecorder";
    public static final String REC_SD_DIR_NAME = "Your_Recordings";
    public static final String SAVE_AS_DIR_NAME = "MRingtoneMaker";

    public static final String VERSION = "1.1.22";
    public static final String EMAIL = "contact@apps.example";

    public static final String AD_ID_PAGE_QUIT_MAIN = "";

    public static final String AD_ID_BANNER_MAIN = "";

    public static final String AD_ID_BANNER_LIST = "";


    public static final int NOTIFICATION_ID_DUMMY = 1;
    public static final int NOTIFICATION_ID = 2;

    public static final int ACTIVITY_RESULT_DELETEED = 1;
    public static final int ACTIVITY_REQUEST_VIEW_RECORD = 1;

    public static final long MIN_AVAILABLE_STORAGE_SIZE = 1024*1024;    //storage with less than 1Mbytes will not be used
    public static final int SD_CARD_OK = 0;
    public static final int SD_CARD_NOT_EXIST = 1;
    public static final int SD_CARD_NO_SPACE = 2;
    /**
     * Free space is block size times free blocks: with 4096-byte blocks and 200 free, that is
     * 819200 bytes, below the 1048576 cutoff, so the result is SD_CARD_NO_SPACE.
     */
    public static int checkSdCardStatus() {
        int result;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            StatFs stat = new StatFs(sdcardPath);
            long blockSize = stat.getBlockSize();
            long availableExternalBlocks = stat.getAvailableBlocks();
            // Both factors are long, so the product does not overflow on large cards.
            long availableSize = blockSize * availableExternalBlocks;
            if (availableSize<MIN_AVAILABLE_STORAGE_SIZE) {
                result = SD_CARD_NO_SPACE;
            }
            else {
                result = SD_CARD_OK;
            }
        }
        else {
            result = SD_CARD_NOT_EXIST;
        }
        return result;
    }
}
