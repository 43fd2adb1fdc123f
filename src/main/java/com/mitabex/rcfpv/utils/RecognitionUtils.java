/*
 * Loads OpenCV's native library once, when the class is first used. It then reads the gesture
 * image in grayscale and runs the palm cascade, then the fist cascade. It returns the first box
 * from the first cascade that finds anything.
 */
package com.mitabex.rcfpv.utils;

import com.mitabex.rcfpv.base.MainApplication;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;

/** Finds a fist (type 1) or a right palm (type 2) in gesture/gesture.jpg with the cascades fist.xml and rpalm.xml beside it. */
public class RecognitionUtils {

    static {
        // A missing native library throws UnsatisfiedLinkError here, on first use of the class.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    /** {type, x, y, width, height} of the gesture found, or null. */
    public static int[] gestureRecognition() {
        // Also creates the gesture folder if it is absent.
        String folder = AppUtils.splicingFilePath(MainApplication.getInstance().getAppName(), "gesture", null, null);
        Mat image = Imgcodecs.imread(new File(folder, "gesture.jpg").getPath(), Imgcodecs.IMREAD_GRAYSCALE);
        // imread gives an empty Mat for a missing or unreadable file.
        if (image.empty()) {
            return null;
        }
        String[] cascades = {"fist.xml", "rpalm.xml"};
        // The palm first: the fist's cascade also finds the palm's ring as a whole
        for (int type = cascades.length; type >= 1; type--) {
            // type 2 picks rpalm.xml and type 1 picks fist.xml.
            CascadeClassifier classifier = new CascadeClassifier(new File(folder, cascades[type - 1]).getPath());
            MatOfRect found = new MatOfRect();
            // A missing or unreadable cascade leaves the classifier empty; found stays empty, and
            // the next type is tried.
            if (!classifier.empty()) {
                classifier.detectMultiScale(image, found);
            }
            Rect[] rects = found.toArray();
            if (rects.length > 0) {
                // The first box detectMultiScale returned, not the largest, e.g. {2, x, y, w, h}
                // for a palm.
                return new int[]{type, rects[0].x, rects[0].y, rects[0].width, rects[0].height};
            }
        }
        return null;
    }
}
