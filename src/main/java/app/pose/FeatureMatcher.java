/*
 * Finds where the reference image appears in a sequence frame and returns the sequence frame's
 * centre mapped into full reference-image coordinates, together with a confidence score. Both
 * inputs go through the same steps: colour conversion, an optional crop to a region of interest on
 * the reference, optional perspective correction, and downscaling. SIFT keypoints are then matched
 * with a two-nearest-neighbour ratio test, and a RANSAC partial affine transform is fitted. The
 * static lazy detectors and the matcher are built on first use and shared by every call. Each Mat
 * created along the way is released on every exit path.
 */
package app.pose;

import app.core.CvUtils;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Core;
import org.opencv.core.DMatch;
import org.opencv.core.KeyPoint;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.features2d.BFMatcher;
import org.opencv.features2d.SIFT;
import org.opencv.imgproc.Imgproc;

/**
 * 特征匹配策略：SIFT 特征点匹配（KNN + Lowe's ratio test + 仿射变换 RANSAC）。
 */
public abstract class FeatureMatcher {

    private static final String TAG = "LanrenAI";

    /** 缩放后两图短边不得小于此值，否则不缩放 */
    private static final float SIFT_MIN_SEQ_SIZE = 120f;

    // ---------- SIFT ----------

    public static FeatureFrame matchFeatures(
            Mat refGray, Mat seqGray, int[] expandedRoi, boolean applyPerspective) {
        // An empty input gives null before any Mat is allocated.
        if (refGray.empty() || seqGray.empty()) return null;

        // Only Mats that differ from the inputs are released later, so the caller's Mats are never
        // released here.
        Mat ref = CvUtils.toBgr(refGray);
        Mat seq = CvUtils.toBgr(seqGray), seqBgr = seq;

        // A region that is not exactly four values {left, top, right, bottom} is ignored, and the
        // whole reference is used.
        if (expandedRoi == null || expandedRoi.length != 4) {
            expandedRoi = null;
        }

        int rW = ref.cols(), rH = ref.rows();
        int sX = 0, sY = 0;
        Mat refRoi = ref;
        Mat roiCrop = null;
        if (expandedRoi != null && rW > 2 && rH > 2) {
            // The bounds are clamped so the region is at least 2 px wide and high. For example,
            // with rW=100 and a region of {90,-5,95,200}, the result is lx=90, ly=0, rx=95,
            // ry=100; the 5 px width is below 32, so no crop happens.
            int lx = RangesKt.coerceIn(expandedRoi[0], 0, rW - 2);
            int ly = RangesKt.coerceIn(expandedRoi[1], 0, rH - 2);
            int rx = RangesKt.coerceIn(expandedRoi[2], lx + 2, rW);
            int ry = RangesKt.coerceIn(expandedRoi[3], ly + 2, rH);
            // 区域太小时不裁剪，使用整幅参考图
            if (rx - lx >= 32 && ry - ly >= 32) {
                refRoi = ref.submat(ly, ry, lx, rx).clone();
                roiCrop = refRoi;
                // The crop offset is kept so that points found in the cropped area can be shifted
                // back into full reference coordinates.
                sX = lx;
                sY  = ly;
            }
        }

        Mat refWarped = null;
        Mat seqWarped = null;
        Pair tmplWarp = null;
        if (applyPerspective) {
            tmplWarp = CvUtils.correctPerspective(refRoi, seq);
            refWarped = (Mat) tmplWarp.getFirst();
            seqWarped = (Mat) tmplWarp.getSecond();
            refRoi = refWarped;
            seq = seqWarped;
        }

        Mat resizedRef = null, resizedSeq = null;
        // Scaling uses the largest side of either image. For example, maxDim=448 gives scale 0.5;
        // if the smaller short side is 260, then 130 ≥ 120 and both images are resized, but a
        // short side of 200 gives 100 and both stay at full size.
        int maxDim = Math.max(Math.max(refRoi.cols(), refRoi.rows()), Math.max(seq.cols(), seq.rows()));
        double factor = 1.0;
        if (maxDim > SIFT_TARGET_SIZE_PX) {
            double scale = SIFT_TARGET_SIZE_PX / (double) maxDim;
            int refShort = Math.min(refRoi.cols(), refRoi.rows());
            int seqShort = Math.min(seq.cols(), seq.rows());
            if (Math.min(refShort, seqShort) * scale >= SIFT_MIN_SEQ_SIZE) {
                factor = scale;
                resizedRef = new Mat();
                Imgproc.resize(refRoi, resizedRef, new Size(), factor, factor, Imgproc.INTER_AREA);
                resizedSeq = new Mat();
                Imgproc.resize(seq, resizedSeq, new Size(), factor, factor, Imgproc.INTER_AREA);
                refRoi = resizedRef;
                seq = resizedSeq;
            }
        }

        // refW and refH hold the sequence frame's size, used below as the centre and corners that
        // the transform maps.
        int refH = seq.rows();
        int refW = seq.cols();
        if (refH < 16 || refW < 16) {
            // This exit is outside the try, so it has to do the same cleanup as the finally block
            // itself.
            releaseAll(refWarped, seqWarped, roiCrop, resizedRef, resizedSeq);
            if (ref != refGray) ref.release();
            if (seqBgr != seqGray) seqBgr.release();
            return null;
        }

        Mat rGray = new Mat(), sGray = new Mat();
        MatOfKeyPoint kp1 = new MatOfKeyPoint(), kp2m = new MatOfKeyPoint();
        Mat dsc1 = new Mat(), dsc2 = new Mat();
        try {
            Imgproc.cvtColor(refRoi, rGray, Imgproc.COLOR_BGR2GRAY);
            Imgproc.cvtColor(seq, sGray, Imgproc.COLOR_BGR2GRAY);

            SIFT queryDet = (SIFT) queryDetector.getValue();
            SIFT trainDet = (SIFT) trainDetector.getValue();
            queryDet.detectAndCompute(rGray, new Mat(), kp1, dsc1);
            trainDet.detectAndCompute(sGray, new Mat(), kp2m, dsc2);

            if (dsc1.empty() || dsc2.empty()) return null;

            List<MatOfDMatch> knnList = new ArrayList<>(2);
            BFMatcher bf = (BFMatcher) matcher.getValue();
            // The sequence descriptors are the query set and the reference descriptors are the
            // train set, so queryIdx indexes kp2m and trainIdx indexes kp1.
            bf.knnMatch(dsc2, dsc1, knnList, 2);

            List<DMatch> goodList = new ArrayList<>();
            for (MatOfDMatch m : knnList) {
                DMatch[] ms = m.toArray();
                // Ratio test: distances 100 and 150 pass (100 < 112.5), while 100 and 120 fail
                // (100 ≥ 90). Entries with fewer than two neighbours are dropped.
                if (ms.length >= 2 && ms[0].distance < SIFT_RATIO * ms[1].distance) {
                    goodList.add(ms[0]);
                }
            }
            // This return is inside the try, so the finally block still releases everything.
            if (goodList.size() < SIFT_MIN_MATCH_COUNT) return null;

            List<KeyPoint> srcKps = kp2m.toList();
            List<KeyPoint> dstKps = kp1.toList();

            Point[] srcPoints = new Point[goodList.size()];
            for (int i = 0; i < srcPoints.length; i++) {
                KeyPoint p = srcKps.get(goodList.get(i).queryIdx);
                srcPoints[i] = new Point(p.pt.x, p.pt.y);
            }
            Point[] dstPoints = new Point[goodList.size()];
            for (int i = 0; i < dstPoints.length; i++) {
                KeyPoint p = dstKps.get(goodList.get(i).trainIdx);
                dstPoints[i] = new Point(p.pt.x, p.pt.y);
            }

            MatOfPoint2f dstTarget = new MatOfPoint2f(Arrays.copyOf(dstPoints, dstPoints.length));
            MatOfPoint2f srcProjected = new MatOfPoint2f(Arrays.copyOf(srcPoints, srcPoints.length));
            Mat outMask = new Mat();
            // 估计失败时得到失败标记而非抛出
            Object affineRes;
            try {
                // The fit is estimated from sequence points to reference points, with a 5 px
                // reprojection threshold, 300 iterations, 0.99 confidence and 10 refinement
                // iterations.
                affineRes = Calib3d.estimateAffinePartial2D(
                        srcProjected, dstTarget, outMask,
                        Calib3d.RANSAC, 5.0, 300, 0.99, 10);
            } catch (Throwable t) {
                affineRes = ResultKt.createFailure(t);
            }
            // A failure result from createFailure is treated the same as no transform.
            Mat affine = (affineRes instanceof Result.Failure) ? null : (Mat) affineRes;
            int inlierCount = 0;
            dstTarget.release();
            srcProjected.release();
            if (affine != null && !affine.empty()) {
                // Inliers are the nonzero entries of the RANSAC mask; an empty mask counts as
                // zero.
                inlierCount = outMask.empty() ? 0 : Core.countNonZero(outMask);
            }
            outMask.release();

            if (affine == null || affine.empty()) {
                if (affine != null) affine.release();
                return null;
            }

            // Each call reads one row of the 2x3 matrix: [a, b, tx] and then [c, d, ty].
            double[] a00 = new double[3], a01 = new double[3];
            affine.get(0, 0, a00);
            affine.get(1, 0, a01);
            affine.release();

            // Mapped points are first in downscaled, cropped coordinates, so they are divided by
            // the scale factor and shifted by the crop offset. With factor 0.5 and sX=40, a mapped
            // x of 30 becomes 100.
            double invFactor = 1.0 / factor;
            double cwCx = refW / 2.0, cwCy = refH / 2.0;
            float selCx = (float) ((a00[0] * cwCx + a00[1] * cwCy + a00[2]) * invFactor + sX);
            float selCy = (float) ((a01[0] * cwCx + a01[1] * cwCy + a01[2]) * invFactor + sY);
            // The corners go around the frame in order, so each corner's neighbours in the array
            // are its adjacent corners.
            double[] corners = {0, 0, refW, 0, refW, refH, 0, refH};
            float[] mappedCorners = new float[8];
            for (int i = 0; i < 4; i++) {
                double ox = corners[i * 2], oy = corners[i * 2 + 1];
                mappedCorners[i * 2]     = (float) ((a00[0] * ox + a00[1] * oy + a00[2]) * invFactor + sX);
                mappedCorners[i * 2 + 1] = (float) ((a01[0] * ox + a01[1] * oy + a01[2]) * invFactor + sY);
            }

            double maxAngleDev = cornerAngleDeviation(mappedCorners);
            // The base confidence is the inlier share of the ratio-test matches, for example 30 of
            // 40 gives 0.75.
            float confidence = inlierCount / (float) Math.max(goodList.size(), 1);
            if (!(maxAngleDev <= WARP_ANGLE_WARN_DEGREES)) {
                if (maxAngleDev <= WARP_ANGLE_HARD_DEGREES) {
                    // Between 15° and 35° the multiplier falls linearly from 1 to 0.3; for
                    // example, 25° gives 1 − 10·0.7/20 = 0.65.
                    confidence *= (float) (1.0 - (maxAngleDev - WARP_ANGLE_WARN_DEGREES) * 0.7
                            / (WARP_ANGLE_HARD_DEGREES - WARP_ANGLE_WARN_DEGREES));
                } else {
                    // Above 35°, or for a NaN deviation that fails both comparisons, confidence is
                    // cut to a tenth.
                    confidence *= 0.1f;
                }
            }

            return new FeatureFrame(selCx, selCy, confidence, null);
        } catch (Throwable e) {
            // Any OpenCV or runtime failure after the size check is logged and turned into null.
            Log.w(TAG, "SIFT 定位异常", e);
            return null;
        } finally {
            rGray.release();
            sGray.release();
            kp1.release();
            kp2m.release();
            dsc1.release();
            dsc2.release();
            releaseAll(refWarped, seqWarped, roiCrop, resizedRef, resizedSeq);
            if (ref != refGray) ref.release();
            if (seqBgr != seqGray) seqBgr.release();
        }
    }

    // ---------- 共享辅助 ----------

    /** 四个映射角点处的内角与直角的最大偏差（度） */
    public static double cornerAngleDeviation(float[] projectedCorners) {
        // Returns the largest absolute difference from 90° among the four interior angles. Each
        // angle is taken between the vectors from a corner to its previous and next neighbours,
        // and the corners are read as x,y pairs at indices 0 to 7.
        double maxDev = 0;
        for (int i = 0; i < 4; i++) {
            // Adding 4 before the modulo makes the previous neighbour of corner 0 wrap to corner
            // 3, at offset 6.
            int prev = ((i - 1 + 4) % 4) * 2;
            int curr = i * 2;
            int next = ((i + 1) % 4) * 2;

            double ax = projectedCorners[prev] - projectedCorners[curr];
            double ay = projectedCorners[prev + 1] - projectedCorners[curr + 1];
            double bx = projectedCorners[next] - projectedCorners[curr];
            double by = projectedCorners[next + 1] - projectedCorners[curr + 1];
            double lenA = Math.sqrt(ax * ax + ay * ay);
            double lenB = Math.sqrt(bx * bx + by * by);
            double dot = ax * bx + ay * by;
            // The small epsilon keeps a zero-length edge from dividing by zero; the angle then
            // comes out as 90° and adds no deviation.
            double cosAngle = dot / (lenA * lenB + 1e-9);
            // Only the lower bound is clamped, which keeps acos defined when rounding pushes the
            // cosine slightly below −1.
            cosAngle = RangesKt.coerceAtLeast(cosAngle, -1.0);
            double piAngle = Math.toDegrees(Math.acos(cosAngle));
            double deviation = Math.abs(piAngle - 90.0);
            maxDev = Math.max(maxDev, deviation);
        }
        return maxDev;
    }

    /**
     * Null arguments are skipped, so callers can pass Mats that a given path never created.
     */
    public static void releaseAll(Mat a, Mat b, Mat c, Mat d, Mat e) {
        if (a != null) a.release();
        if (b != null) b.release();
        if (c != null) c.release();
        if (d != null) d.release();
        if (e != null) e.release();
    }

    // ---------- 配置 ----------

    private static final double SIFT_RATIO = 0.75;
    /**
     * Four ratio-test matches are required before a transform fit is attempted.
     */
    private static final int SIFT_MIN_MATCH_COUNT = 4;

    /**
     * This is the longest side, in pixels, that images are scaled down to before SIFT when the
     * short-side floor allows it.
     */
    private static final int SIFT_TARGET_SIZE_PX = 224;

    /**
     * Corner-angle deviations up to the first limit leave confidence unchanged; the second limit
     * is where the strongest penalty begins.
     */
    private static final double WARP_ANGLE_WARN_DEGREES = 15.0;
    private static final double WARP_ANGLE_HARD_DEGREES = 35.0;

    /**
     * Each lazy value is created on its first getValue call and then reused by every later call to
     * matchFeatures.
     */
    public static final Lazy queryDetector =
            LazyKt.lazy(MatcherFactory.SIFT_WIDE);

    public static final Lazy trainDetector =
            LazyKt.lazy(MatcherFactory.SIFT_NARROW);

    public static final Lazy matcher =
            LazyKt.lazy(MatcherFactory.BF_MATCHER);
}
