/*
 * Estimates a pose from two bitmaps per frame: each is cut to its inscribed circle as a BGR Mat,
 * headings come from a view-cone model with an orientation-model fallback, and the first image is
 * located inside the second by SIFT or an XFeat model. Tracking state lives in plain fields
 * between calls (last position, miss and ROI counters, skip flag), so each process call builds on
 * the one before. Models are created lazily on the first process call. Results go to the main
 * handler as a Pose, plus a DetectionResult in debug mode. reset clears tracking; stop clears
 * running and posts a main-thread task.
 */
package app.pose;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import support.ScreenCapture;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import app.task.TaskRunnable;

import app.ui.OverlayTask;

import app.core.XFeatLocator;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.text.Charsets;

public final class PoseEstimator {

    /**
     * Kept as a field so stop can remove pending posts of this exact instance from the worker
     * handler.
     */
    public final FrameTask resetTask = new FrameTask(this, 0);

    public final Context context;
    public final Function0 sourceA;
    public final Function0 sourceB;
    /**
     * Worker looper created and started in the constructor. Its handler and the main-looper
     * handler are the only handlers held here.
     */
    public final HandlerThread workerThread;
    public final Handler workerHandler;
    public final Handler mainHandler;

    public Function0 sink;
    /**
     * Cleared by stop. This class never sets it to true.
     */
    public volatile boolean running;

    public volatile boolean angleEnabled;
    public volatile boolean locateEnabled;
    public volatile boolean playerViewEnabled;
    public volatile boolean viewModelEnabled;
    /**
     * "sift" selects FeatureMatcher; any other value uses the XFeat locate model.
     */
    public volatile String matchMethod = "ai";
    public volatile int maxTopK = 250;
    public volatile boolean usePrecise;
    public volatile boolean debugMode;
    public volatile String modelName = "-";
    public int topKDefault = 250;

    public OrientationModel angleModel;
    public ViewConeModel viewModel;
    public XFeatDetector locateModel;
    /**
     * Set before loading, so a model that fails to load is not retried on every frame; its field
     * simply stays null.
     */
    public boolean modelsInit;
    public boolean viewLoaded;

    /**
     * Separate filters keep the first-image and player headings from sharing smoothing history.
     */
    public final HeadingFilter angleSmoother = new HeadingFilter();
    public final HeadingFilter viewSmoother = new HeadingFilter();
    public Float lastAngle;
    public float lastAngleConf;
    public Float lastX;
    public Float lastY;
    public float lastConf;
    /**
     * Set at the end of process when locating took over 200 ms, so the next frame reuses the last
     * position instead of matching.
     */
    public boolean skipFrame;
    public boolean lastSkipped;
    /**
     * Consecutive failed ROI searches; at 2 the next frame falls back to a full search.
     */
    public int roiCount;
    /**
     * Consecutive misses, capped at 25; above 5 the track counts as lost.
     */
    public int missCount;
    public int spareCount;
    public int spareLimit;
    /**
     * Consecutive model locates taking 600 ms or more.
     */
    public int slowCount;
    public boolean slowWarned;
    /**
     * Only read for the debug log and DetectionResult.
     */
    public volatile long captureMs;

    public Function1 bufferA;
    public Function1 bufferB;

    /**
     * The ThreadPriorityTask is the first message on the new looper, so it runs before anything
     * later posted through workerHandler.
     */
    public PoseEstimator(Context ctx, OverlayTask a, OverlayTask b) {
        context = ctx;
        sourceA = a;
        sourceB = b;
        HandlerThread t = new HandlerThread("lanren-ai");
        t.start();
        new Handler(t.getLooper()).post(new ThreadPriorityTask(9, t));
        workerThread = t;
        workerHandler = new Handler(t.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns null for a null bitmap or one under 8 px on a side; otherwise the caller owns the
     * returned Mat and must release it. With recycle true the bitmap is recycled once copied.
     * Example: a 100x80 bitmap gives centre (49.5, 39.5) and radius 80/2-1 = 39.
     */
    public static Mat toCircularMat(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.getWidth() < 8 || bitmap.getHeight() < 8) return null;
        Mat raw = new Mat();
        Utils.bitmapToMat(bitmap, raw);
        if (recycle) bitmap.recycle();
        Mat bgr = new Mat();
        Imgproc.cvtColor(raw, bgr, Imgproc.COLOR_RGBA2BGR);
        raw.release();

        // keep only the inscribed circle, everything outside stays black
        Mat result = Mat.zeros(bgr.size(), bgr.type());
        Mat circle = Mat.zeros(bgr.size(), CvType.CV_8UC1);
        double cx = ((double) bgr.cols() - 1) / 2.0;
        double cy = ((double) bgr.rows() - 1) / 2.0;
        double radius = Math.min(bgr.cols(), bgr.rows()) / 2.0 - 1.0;
        Imgproc.circle(circle, new Point(cx, cy), (int) radius,
                new Scalar(255.0), -1, 8, 0);
        bgr.copyTo(result, circle);
        circle.release();
        bgr.release();
        return result;
    }

    /**
     * Caps the longer side at 360 while keeping the aspect ratio; 720x480 gives scale 0.5 and
     * 360x240. Smaller bitmaps come back as an ARGB_8888 copy, so the caller can recycle the
     * source either way.
     */
    public static Bitmap scaleBitmap(Bitmap b) {
        if (b == null || b.getWidth() <= 0 || b.getHeight() <= 0) return null;
        int max = Math.max(b.getWidth(), b.getHeight());
        int pct = 360;
        if (max <= pct) return b.copy(Bitmap.Config.ARGB_8888, false);
        float scale = (float) pct / (float) max;
        return Bitmap.createScaledBitmap(b,
                Math.max(1, (int) (b.getWidth() * scale)),
                Math.max(1, (int) (b.getHeight() * scale)), true);
    }

    /**
     * With lastX null the next locate does a full search. Heading smoothers, skipFrame and the
     * slow counters are left unchanged.
     */
    public final void reset() {
        lastX = null;
        lastY = null;
        lastConf = 0f;
        missCount = 0;
        roiCount = 0;
        lastAngle = null;
        lastAngleConf = 0f;
        // Also empties the locate model's two cache slots and their keys.
        XFeatDetector m = locateModel;
        if (m != null) {
            m.cache[0] = null;
            m.cache[1] = null;
            m.cacheKeys[0] = 0L;
            m.cacheKeys[1] = 0L;
        }
    }

    /**
     * Takes ownership of both bitmaps and recycles them before returning. rect1 and rect2 are only
     * written into the dump file.
     */
    public final void process(Bitmap bitmapA, Bitmap bitmapB, int[] rect2, int[] rect1) {
        if (!modelsInit) {
            modelsInit = true;
            try {
                angleModel = new OrientationModel(context);
            } catch (Throwable e) {
                Log.e("LanrenAI", "方向模型加载失败", e);
            }
            try {
                XFeatDetector d = new XFeatDetector(context);
                d.verbose = debugMode;
                locateModel = d;
            } catch (Throwable e) {
                Log.e("LanrenAI", "定位模型加载失败", e);
            }
            XFeatDetector m = locateModel;
            String backendLabel = m != null ? m.backend : null;
            // The locate backend name wins, then the orientation backend, else "-".
            modelName = backendLabel != null ? backendLabel
                    : (angleModel != null ? angleModel.backend : "-");
        }

        // Loaded at most once, the first time either view flag is on.
        if (!viewLoaded && (viewModelEnabled || playerViewEnabled)) {
            viewLoaded = true;
            try {
                viewModel = new ViewConeModel(context);
            } catch (Throwable e) {
                Log.e("LanrenAI", "视野光锥模型加载失败", e);
            }
        }

        long t0 = System.currentTimeMillis();
        // With every feature off, no pose is posted for this frame.
        if (!angleEnabled && !locateEnabled && !debugMode && !playerViewEnabled && !viewModelEnabled) {
            if (bitmapA != null) bitmapA.recycle();
            if (bitmapB != null) bitmapB.recycle();
            return;
        }

        // In debug mode the bitmaps stay alive so scaled copies can be shown at the end.
        Mat matA = toCircularMat(bitmapA, !debugMode);
        Mat matB = toCircularMat(bitmapB, !debugMode);
        long tCircle = System.currentTimeMillis() - t0;

        Float detectedAngle = null;
        float angleConf = 0f;
        long tAngle = 0L;
        // The view-cone result is accepted at confidence 0.5 or above and smoothed. Otherwise the
        // orientation model needs 0.8 and is not smoothed. The modulo form maps -30 to 330 and 370
        // to 10.
        if ((angleEnabled || viewModelEnabled) && matA != null) {
            long tStart = System.currentTimeMillis();
            ViewConeModel vm;
            if (viewModelEnabled && (vm = viewModel) != null) {
                try {
                    Pair result = vm.predictViewCone(matA);
                    float angle = ((Number) result.getFirst()).floatValue();
                    angleConf = ((Number) result.getSecond()).floatValue();
                    if (angleConf >= 0.5f) {
                        detectedAngle = angleSmoother.smooth((angle % 360.0f + 360.0f) % 360.0f, angleConf);
                    }
                } catch (Throwable e) {
                    Log.w("LanrenAI", "视野角度检测异常", e);
                }
            }
            if (detectedAngle == null) {
                if (angleEnabled) {
                    OrientationModel om = angleModel;
                    float conf = 0.0f;
                    if (om != null) {
                        try {
                            Pair result = om.predictOrientation(matA);
                            float angle = ((Number) result.getFirst()).floatValue();
                            conf = ((Number) result.getSecond()).floatValue();
                            if (conf >= 0.8f) {
                                detectedAngle = (angle % 360.0f + 360.0f) % 360.0f;
                            }
                        } catch (Throwable e) {
                            Log.w("LanrenAI", "方向检测异常", e);
                        }
                    }
                    // When both models are rejected, the higher confidence is reported; view 0.4
                    // with orientation 0.6 gives 0.6.
                    if (detectedAngle != null) {
                        angleConf = conf;
                    } else {
                        angleConf = Math.max(conf, angleConf);
                    }
                }
            }
            tAngle = System.currentTimeMillis() - tStart;
        }

        Float playerAngle = null;
        float playerConf = 0f;
        // Same two-stage choice for the player heading. Here the confidence is zeroed whenever no
        // fallback runs, so a rejected view result with angleEnabled off reports 0.
        if (playerViewEnabled && matB != null) {
            long tStart = System.currentTimeMillis();
            ViewConeModel vm;
            if ((vm = viewModel) != null) {
                try {
                    Pair result = vm.predictViewCone(matB);
                    float angle = ((Number) result.getFirst()).floatValue();
                    playerConf = ((Number) result.getSecond()).floatValue();
                    if (playerConf >= 0.5f) {
                        playerAngle = viewSmoother.smooth((angle % 360.0f + 360.0f) % 360.0f, playerConf);
                    }
                } catch (Throwable e) {
                    Log.w("LanrenAI", "玩家视野角度检测异常", e);
                }
            }
            if (playerAngle == null) {
                if (angleEnabled) {
                    OrientationModel om = angleModel;
                    if (om != null) {
                        try {
                            Pair result = om.predictOrientation(matB);
                            float angle = ((Number) result.getFirst()).floatValue();
                            playerConf = ((Number) result.getSecond()).floatValue();
                            if (playerConf >= 0.8f) {
                                playerAngle = (angle % 360.0f + 360.0f) % 360.0f;
                            } else {
                                // Clamps a negative rejected confidence to 0.
                                playerConf = Math.max(0.0f, playerConf);
                            }
                        } catch (Throwable e) {
                            playerConf = 0.0f;
                            Log.w("LanrenAI", "玩家三角角度检测异常", e);
                        }
                    } else {
                        playerConf = 0.0f;
                    }
                } else {
                    playerConf = 0.0f;
                }
            }
            tAngle += System.currentTimeMillis() - tStart;
        }

        Float lx = null, ly = null;
        float lconf = 0f;
        String mode = "off";
        int topK = 0;
        long tLocate = 0L;

        // Skip mode calls no matcher, so tLocate stays 0 and skipFrame is cleared at the end; at
        // most one frame in a row is skipped.
        if (locateEnabled && skipFrame) {
            lx = lastX;
            ly = lastY;
            lconf = lastConf;
            mode = "skip";
        } else if (locateEnabled && matA != null && matB != null
                && ("sift".equals(matchMethod) || locateModel != null)) {
            // Reached only with both mats present and either SIFT chosen or a locate model loaded.
            int h2 = matB.rows();
            int w2 = matB.cols();
            int h1 = matA.rows();
            int w1 = matA.cols();

            // too many misses in a row: treat the track as lost
            boolean lost = missCount > 5;
            Float prevX = lastX;
            Float prevY = lastY;
            // An ROI needs a previous position, a live track and fewer than 2 consecutive ROI
            // failures.
            boolean useRoi = prevX != null && !lost && roiCount < 2;

            int[] roi = null;
            mode = useRoi ? "roi" : "full";
            if (!useRoi) {
                // topK only reaches the XFeat locator; SIFT ignores it.
                topK = 1024;
            } else {
                roi = new int[4];
                topK = 512;
                // The ROI is centred on the last normalized position in second-image pixels, with
                // half-sizes four times the first image's size (at least 32). Example: a 60x60
                // first image, a 1000x800 second image and last (0.5, 0.25) give [260, -40, 740,
                // 440].
                float cx = prevX * w2;
                float cy = (prevY != null ? prevY : 0.0f) * h2;
                int rw = Math.max(32, (int) (w1 * 4.0));
                int rh = Math.max(32, (int) (h1 * 4.0));
                roi[0] = MathKt.roundToInt(cx - rw);
                roi[1] = MathKt.roundToInt(cy - rh);
                roi[2] = MathKt.roundToInt(cx + rw);
                roi[3] = MathKt.roundToInt(cy + rh);
            }

            RoiStats stats = debugMode ? new RoiStats() : null;
            boolean sift = "sift".equals(matchMethod);
            long tStart = System.currentTimeMillis();
            Object result = null;
            try {
                if (sift) {
                    result = FeatureMatcher.matchFeatures(matB, matA, roi, usePrecise);
                } else {
                    XFeatDetector m = locateModel;
                    if (m != null) {
                        result = XFeatLocator.locate(m, matB, matA, usePrecise, roi, topK, stats);
                    }
                }
            } catch (Throwable e) {
                Log.w("LanrenAI", "定位异常", e);
            }
            // Null when matching threw or no locate model was available.
            FeatureFrame frame = (FeatureFrame) result;
            tLocate = System.currentTimeMillis() - tStart;

            if (sift) mode = mode + "/sift";
            // Only model locates are timed for this. Three slow frames in a row trigger one
            // warning and a FrameTask(3) on the main thread. slowWarned is never cleared here, so
            // this happens once per instance.
            if (!sift && locateEnabled) {
                // slow pipeline detection
                if (tLocate >= 600L) {
                    slowCount++;
                } else {
                    slowCount = 0;
                }
                if (slowCount >= 3 && !slowWarned) {
                    slowWarned = true;
                    Log.w("LanrenAI", "定位过慢 " + tLocate + "ms，建议降级 SIFT");
                    mainHandler.post(new FrameTask(this, 3));
                }
            }

            if (debugMode && stats != null) {
                Log.i("LanrenAI", "locate " + stats);
            }

            // process result
            boolean accept = false;
            if (frame != null) {
                try {
                    // Only the offsets and scale are used, so the frame's Mat is released at once.
                    if (frame.mat != null) frame.mat.release();
                } catch (Throwable e) {
                    // a failed release does not affect the result
                }
                // Normalizes the offsets by the second image's size; Math.max guards a zero
                // dimension.
                float rawX = frame.offsetX / Math.max(w2, 1);
                float rawY = frame.offsetY / Math.max(h2, 1);
                float scale = frame.scale;
                lconf = scale;

                // scale serves as confidence. At 0.35 or more it is always accepted. From 0.18 to
                // 0.35, a lost track accepts it within 0.25 of the old point or at 0.22 or more. A
                // live track needs 0.04; for example (0.52, 0.53) against (0.5, 0.5) is 0.036 and
                // passes. With no prior point and no loss, it is rejected.
                if (scale >= 0.35f) {
                    accept = true;
                } else if (scale >= 0.18f) {
                    if (lost) {
                        if (prevX == null || (float) Math.sqrt((rawX - prevX) * (rawX - prevX)
                                + (rawY - prevY) * (rawY - prevY)) <= 0.25f || scale >= 0.22f) {
                            accept = true;
                        }
                    } else if (prevX != null) {
                        float d = (float) Math.sqrt(
                                (rawX - prevX) * (rawX - prevX) + (rawY - prevY) * (rawY - prevY));
                        if (d <= 0.04f) {
                            accept = true;
                        }
                    }
                }

                if (accept) {
                    roiCount = 0;
                    if (prevX != null && !lost) {
                        // A live track blends 55% old and 45% new, so 0.5 and 0.6 give 0.545. A
                        // relocked track uses 85% new, giving 0.585. With no prior point the raw
                        // value is used.
                        lx = prevX * 0.55f + rawX * 0.45f;
                        ly = prevY * 0.55f + rawY * 0.45f;
                    } else {
                        float blend = (lost && prevX != null) ? 0.85f : 1.0f;
                        lx = prevX != null ? rawX * blend + (1 - blend) * prevX : rawX;
                        ly = prevY != null ? rawY * blend + (1 - blend) * prevY : rawY;
                    }
                    lastX = lx;
                    lastY = ly;
                    lastConf = scale;
                    missCount = 0;
                } else {
                    // A rejected match holds the last position for up to five misses, decaying
                    // confidence by 0.9 per frame down to a floor of 0.33249998; 0.5 becomes 0.45.
                    // After that the position is dropped, but lconf keeps this frame's scale.
                    if (useRoi) roiCount++;
                    Float lastX2 = lastX;
                    if (lastX2 != null && missCount < 5) {
                        lx = lastX2;
                        ly = lastY;
                        missCount++;
                        lconf = Math.max(lastConf * 0.9f, 0.33249998f);
                    } else {
                        if (missCount < 25) missCount++;
                        lx = null;
                        ly = null;
                    }
                }
            } else {
                // Same as a rejected match, except a dropped position also zeroes lconf.
                if (useRoi) roiCount++;
                Float lastX2 = lastX;
                if (lastX2 != null && missCount < 5) {
                    lx = lastX2;
                    ly = lastY;
                    missCount++;
                    lconf = Math.max(lastConf * 0.9f, 0.33249998f);
                } else {
                    if (missCount < 25) missCount++;
                    lx = null;
                    ly = null;
                    lconf = 0.0f;
                }
            }
        }

        // fallback angle from tracked position
        if (angleEnabled && locateEnabled && lx != null && detectedAngle == null) {
            // Reuses the last heading when a position exists this frame but no heading was found.
            Float lastA = lastAngle;
            if (lastA != null) {
                detectedAngle = lastA;
                angleConf = lastAngleConf;
            }
        }
        if (detectedAngle != null) {
            lastAngle = detectedAngle;
            lastAngleConf = angleConf;
        }

        long total = System.currentTimeMillis() - t0;
        // Recomputed every frame from this frame's locate time only.
        skipFrame = locateEnabled && tLocate > 200L;
        lastSkipped = "skip".equals(mode);

        final Pose pose = new Pose(detectedAngle, angleConf, lx, ly, lconf, playerAngle, playerConf);

        // dump once
        File storageDir = context.getExternalFilesDir(null);
        if (storageDir != null) {
            // The trigger is deleted first, so each creation of the file yields one dump.
            File trigger = new File(storageDir, "dump_once.trigger");
            if (trigger.exists()) {
                trigger.delete();
                Bitmap screenBmp = null;
                // The screenshot is optional; any capture failure just leaves it out of the dump.
                if (ScreenCapture.INSTANCE.isCapturing(context)) {
                    ImageReader reader = ScreenCapture.imageReader;
                    if (reader != null) {
                        Image img = null;
                        try {
                            img = reader.acquireLatestImage();
                            if (img != null) screenBmp = ScreenCapture.toBitmap(img);
                        } catch (Exception ignored) {
                            // no screenshot for this dump
                        } finally {
                            if (img != null) {
                                try {
                                    img.close();
                                } catch (Throwable e) {
                                    // closing failures are ignored
                                }
                            }
                        }
                    }
                }
                try {
                    // dump_img1 holds the second image and dump_img2 the first, matching the
                    // img1/img2 labels in dump_info.txt.
                    if (matB != null) Imgcodecs.imwrite(
                            new File(storageDir, "dump_img1.png").getAbsolutePath(), matB);
                    if (matA != null) Imgcodecs.imwrite(
                            new File(storageDir, "dump_img2.png").getAbsolutePath(), matA);
                    if (screenBmp != null) {
                        try (FileOutputStream fos = new FileOutputStream(
                                new File(storageDir, "dump_full.png"))) {
                            screenBmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        }
                    }

                    File info = new File(storageDir, "dump_info.txt");
                    StringBuilder sb = new StringBuilder();
                    sb.append("img1=").append(matB != null ? matB.cols() : null)
                            .append("x").append(matB != null ? matB.rows() : null);
                    sb.append(" img2=").append(matA != null ? matA.cols() : null)
                            .append("x").append(matA != null ? matA.rows() : null);
                    sb.append('\n');
                    sb.append("rect1=").append(rect1 != null ? ArraysKt.toList(rect1) : null);
                    sb.append(" rect2=").append(rect2 != null ? ArraysKt.toList(rect2) : null);
                    sb.append('\n');
                    sb.append("pos=").append(pose.x).append(",").append(pose.y);
                    sb.append(" lconf=").append(pose.presence);
                    sb.append(" angle=").append(pose.heading);
                    sb.append(" aconf=").append(pose.confidence);
                    sb.append(" mode=").append(mode);
                    sb.append(" topK=").append(topK);
                    sb.append(" elapsed=").append(total).append("ms");
                    sb.append('\n');
                    FilesKt.writeText(info, sb.toString(), Charsets.UTF_8);
                } catch (Throwable e) {
                    Log.w("LanrenAI", "dump 失败: " + e.getMessage());
                }
                if (screenBmp != null) screenBmp.recycle();
            }
        }

        // The reported locate time is total minus circle and angle time, so it also includes the
        // dump and other overhead.
        if (debugMode) {
            Log.i("LanrenAI", "pose angle=" + detectedAngle + "(" + angleConf
                    + ") pos=(" + lx + "," + ly + ") lconf=" + lconf + " mode=" + mode
                    + " topK=" + topK + " " + total + "ms | 抓屏" + captureMs
                    + "ms 转图" + tCircle + "ms 方向" + tAngle + "ms 定位"
                    + (total - tCircle - tAngle) + "ms");
        }

        // The pose is posted on every frame that gets past the early return.
        mainHandler.post(new TaskRunnable(this, 5, pose));

        if (debugMode) {
            final long capture = captureMs;
            // Scaled copies are made before the originals are recycled, which debug mode kept
            // alive for this.
            final Bitmap dispA = scaleBitmap(bitmapB);
            final Bitmap dispB = scaleBitmap(bitmapA);
            if (bitmapB != null) bitmapB.recycle();
            if (bitmapA != null) bitmapA.recycle();
            DetectionResult result = new DetectionResult(dispA, dispB,
                    pose.heading, pose.confidence, pose.x, pose.y, pose.presence,
                    total, capture, tCircle, tAngle, mode, topK, modelName);
            mainHandler.post(new TaskRunnable(this, 6, result));
        } else {
            if (bitmapB != null) bitmapB.recycle();
            if (bitmapA != null) bitmapA.recycle();
        }

        // Mats are released last because the dump above reads them.
        if (matA != null) matA.release();
        if (matB != null) matB.release();
    }

    /**
     * Pending resetTask posts are removed from the worker handler, and a FrameTask(2) is posted to
     * the main thread.
     */
    public final void stop() {
        running = false;
        workerHandler.removeCallbacks(resetTask);
        mainHandler.post(new FrameTask(this, 2));
    }
}
