package app.core;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.CLAHE;
import org.opencv.imgproc.Imgproc;

/**
 * Image helpers shared by the two locate paths (SIFT and XFeat).
 */
public final class CvUtils {
    private CvUtils() {
    }

    /** The Mat as 3-channel BGR: the same Mat when it already has 3 channels, else a converted copy. */
    public static Mat toBgr(Mat mat) {
        if (mat.channels() == 3) return mat;
        Mat out = new Mat();
        Imgproc.cvtColor(mat, out, mat.channels() == 4 ? Imgproc.COLOR_RGBA2BGR : Imgproc.COLOR_GRAY2BGR);
        return out;
    }

    /**
     * The "enhance" option: both BGR images get their lightness equalised locally (CLAHE on the L
     * channel of Lab), so a dim, compressed video minimap shows the same detail as the live one.
     * Returns new Mats (ref, seq); the caller releases them.
     */
    public static Pair<Mat, Mat> correctPerspective(Mat ref, Mat seq) {
        CLAHE clahe = Imgproc.createCLAHE(2.0, new org.opencv.core.Size(8, 8));
        return new Pair<>(equalize(clahe, ref), equalize(clahe, seq));
    }

    private static Mat equalize(CLAHE clahe, Mat bgr) {
        Mat lab = new Mat();
        Imgproc.cvtColor(bgr, lab, Imgproc.COLOR_BGR2Lab);
        List<Mat> planes = new ArrayList<>(3);
        Core.split(lab, planes);
        clahe.apply(planes.get(0), planes.get(0));
        Core.merge(planes, lab);
        for (Mat p : planes) p.release();
        Mat out = new Mat();
        Imgproc.cvtColor(lab, out, Imgproc.COLOR_Lab2BGR);
        lab.release();
        return out;
    }
}
