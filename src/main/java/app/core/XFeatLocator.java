/*
 * Finds where the query image's centre falls in the reference image by matching learned features.
 * A single static call runs a fixed chain: it may crop the reference, may equalise both images
 * through CvUtils, detects features in each, keeps mutual-best descriptor matches, fits a RANSAC
 * homography, and maps the query's centre and corners through it. When RoiStats is given, it
 * receives counts even on runs that end in null.
 */
package app.core;

import app.pose.FeatureFrame;
import app.pose.FeatureMatcher;
import app.pose.FeatureSet;
import app.pose.RoiStats;
import app.pose.XFeatDetector;

import kotlin.Pair;
import kotlin.ranges.RangesKt;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;

/**
 * The AI locate step: where the query image's centre (the guide's minimap) lies in the reference
 * image (the player's minimap), found with XFeat features.
 */
public final class XFeatLocator {
    private XFeatLocator() {
    }

    /**
     * Crops the reference to the ROI (l, t, r, b; whole image if absent or under 32 px), optionally
     * enhances both images, detects XFeat features in each (cache slots 0 and 1), keeps mutual
     * nearest neighbours of the descriptors, fits a RANSAC homography and maps the query centre
     * into reference pixels. The confidence is the inlier ratio, lowered like the SIFT path's when
     * the mapped corners stray from right angles. Null when any step finds too little.
     */
    public static FeatureFrame locate(XFeatDetector detector, Mat ref, Mat query, boolean enhance, int[] roi,
                                      int topK, RoiStats stats) {
        if (ref.empty() || query.empty()) return null;
        int rW = ref.cols(), rH = ref.rows();
        int sX = 0, sY = 0;
        Mat refRoi = ref;
        Mat roiCrop = null;
        // The clamps keep the crop at least 2 px wide and tall inside the image. For example, roi
        // (-10, 5, 5000, 100) on a 640×480 image becomes columns 0–640 and rows 5–100, a 640×95
        // crop with origin (0, 5).
        if (roi != null && roi.length == 4 && rW > 2 && rH > 2) {
            int lx = RangesKt.coerceIn(roi[0], 0, rW - 2);
            int ly = RangesKt.coerceIn(roi[1], 0, rH - 2);
            int rx = RangesKt.coerceIn(roi[2], lx + 2, rW);
            int ry = RangesKt.coerceIn(roi[3], ly + 2, rH);
            if (rx - lx >= 32 && ry - ly >= 32) {
                refRoi = roiCrop = ref.submat(ly, ry, lx, rx);
                sX = lx;
                sY = ly;
                if (stats != null) stats.roiCount++;
            }
        }
        Mat seq = query;
        Mat refEnh = null, seqEnh = null;
        if (enhance) {
            Pair<Mat, Mat> p = CvUtils.correctPerspective(refRoi, seq);
            refRoi = refEnh = p.getFirst();
            seq = seqEnh = p.getSecond();
            if (stats != null) stats.enhancedCount++;
        }
        try {
            FeatureSet f1 = detector.detect(refRoi, topK, 0);
            FeatureSet f2 = detector.detect(seq, topK, 1);
            if (stats != null) {
                stats.feature1Count = f1 != null ? f1.getKeypoints() : 0;
                stats.feature2Count = f2 != null ? f2.getKeypoints() : 0;
            }
            // The counts are written before this check, so a failed detection still reports the
            // side that succeeded.
            if (f1 == null || f2 == null) return null;

            int n1 = f1.getKeypoints(), n2 = f2.getKeypoints();
            float[] d1 = f1.getDescriptors(), d2 = f2.getDescriptors();
            // Each descriptor is 64 floats, scored against the other side by dot product. best2[j]
            // is the reference point that scores highest for query point j, and best1[i] is the
            // query point that scores highest for reference point i. score1 starts at -2, so the
            // first larger dot replaces it.
            int[] best1 = new int[n1];
            int[] best2 = new int[n2];
            float[] score1 = new float[n1];
            java.util.Arrays.fill(score1, -2f);
            for (int j = 0; j < n2; j++) {
                float bestScore = -2f;
                for (int i = 0; i < n1; i++) {
                    float dot = 0f;
                    for (int c = 0; c < 64; c++) dot += d1[i * 64 + c] * d2[j * 64 + c];
                    if (dot > bestScore) {
                        bestScore = dot;
                        best2[j] = i;
                    }
                    if (dot > score1[i]) {
                        score1[i] = dot;
                        best1[i] = j;
                    }
                }
            }
            java.util.List<Point> src = new java.util.ArrayList<>();
            java.util.List<Point> dst = new java.util.ArrayList<>();
            float[] xy1 = f1.getXy(), xy2 = f2.getXy();
            for (int j = 0; j < n2; j++) {
                int i = best2[j];
                // Only mutual picks survive: query 3 whose best is reference 7 is kept only if
                // reference 7's best is also query 3. Sources are query pixels and destinations
                // are reference-ROI pixels, so the homography maps query to ROI.
                if (best1[i] == j) {
                    src.add(new Point(xy2[j * 2], xy2[j * 2 + 1]));
                    dst.add(new Point(xy1[i * 2], xy1[i * 2 + 1]));
                }
            }
            if (stats != null) stats.matchCount = src.size();
            if (src.size() < 4) return null;

            MatOfPoint2f srcM = new MatOfPoint2f(src.toArray(new Point[0]));
            MatOfPoint2f dstM = new MatOfPoint2f(dst.toArray(new Point[0]));
            Mat mask = new Mat();
            // RANSAC runs with a 5 px reprojection threshold, 2000 iterations and 0.995
            // confidence. The mask flags the pairs it kept, and their count is the inlier total.
            Mat h = Calib3d.findHomography(srcM, dstM, Calib3d.RANSAC, 5.0, mask, 2000, 0.995);
            int inliers = mask.empty() ? 0 : Core.countNonZero(mask);
            srcM.release();
            dstM.release();
            mask.release();
            if (stats != null) stats.unmatchedCount = inliers;
            if (h == null || h.empty()) return null;

            double w = seq.cols(), hh = seq.rows();
            // Index 0 is the centre. Indices 1–4 are the corners, clockwise from the top-left, and
            // they are copied below into the 8-float array that the angle check reads.
            MatOfPoint2f pts = new MatOfPoint2f(new Point(w / 2.0, hh / 2.0),
                    new Point(0, 0), new Point(w, 0), new Point(w, hh), new Point(0, hh));
            MatOfPoint2f mapped = new MatOfPoint2f();
            Core.perspectiveTransform(pts, mapped, h);
            Point[] m = mapped.toArray();
            pts.release();
            mapped.release();
            h.release();
            float[] corners = new float[8];
            for (int k = 0; k < 4; k++) {
                corners[k * 2] = (float) m[k + 1].x;
                corners[k * 2 + 1] = (float) m[k + 1].y;
            }
            double dev = FeatureMatcher.cornerAngleDeviation(corners);
            float confidence = inliers / (float) Math.max(src.size(), 1);
            // The negated test sends a NaN deviation to the 0.1 factor. Between 15° and 35° the
            // factor falls linearly from 1.0 to 0.3. For example, 30 inliers of 40 matches at 25°
            // gives 0.75 × 0.65 ≈ 0.49.
            if (!(dev <= 15.0)) {
                confidence *= dev <= 35.0 ? (float) (1.0 - (dev - 15.0) * 0.7 / 20.0) : 0.1f;
            }
            // Adding the crop origin turns ROI pixels back into full-reference pixels.
            return new FeatureFrame((float) m[0].x + sX, (float) m[0].y + sY, confidence, null);
        } finally {
            // Only Mats created here are released. ref, query, and refRoi when it is ref itself
            // stay with the caller.
            FeatureMatcher.releaseAll(refEnh, seqEnh, roiCrop, null, null);
        }
    }
}
