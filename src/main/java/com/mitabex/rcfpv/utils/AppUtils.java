/*
 * Finds the app's storage folders and creates them, names photo and video files by the time, makes
 * new files known to the media scanner, and checks for a 4K H.264 encoder.
 */
package com.mitabex.rcfpv.utils;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.mitabex.rcfpv.base.MainApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    /** True when no video encoder of this phone takes 3840x2160. */
    public static boolean isNotSupport4K() {
        // Looks at every type of every codec; only an AVC encoder that takes 3840x2160 returns
        // false.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (info.isEncoder() && type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)
                        && info.getCapabilitiesForType(type).getVideoCapabilities().isSizeSupported(3840, 2160)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The folder of the front (or rear) camera's files of one kind, e.g. "record": appName/front_view/record. */
    public static String getAppStoragePath(MainApplication application, String dir, boolean isRearView) {
        // Goes through splicingFilePath, so the folder is created as a side effect.
        return splicingFilePath(application.getAppName(), isRearView ? "rear_view" : "front_view", dir, null);
    }

    /** The folder storage/appName/dir[/second[/third]], created. */
    public static String splicingFilePath(String appName, String dir, String second, String third) {
        // appName and dir form one child path, so dir may itself hold separators.
        File folder = new File(Environment.getExternalStorageDirectory(), appName + File.separator + dir);
        if (second != null) {
            folder = new File(folder, second);
        }
        if (third != null) {
            folder = new File(folder, third);
        }
        // The mkdirs result is ignored; the path is returned even if creation failed.
        folder.mkdirs();
        return folder.getPath();
    }

    public static String getPhotoFileName() {
        return "IMG_" + now() + ".jpg";
    }

    public static String getVideoFileName() {
        return "VID_" + now() + ".mp4";
    }

    private static String now() {
        // A new formatter each call, because SimpleDateFormat is not thread-safe; two files made
        // in the same millisecond get the same name.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static void mediaScanImage(Context context, File file) {
        // The MIME type tells the scanner to index the file as an image; with no callback, nothing
        // reports when the scan is done.
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
    }

    public static void mediaScanVideo(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"video/mp4"}, null);
    }
}
