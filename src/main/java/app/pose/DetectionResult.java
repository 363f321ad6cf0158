/*
 * Immutable value holder with two bitmaps, three nullable Float scores, two float scales, four
 * long timings, a mode string, an int count and a backend name, each stored once by the
 * constructor in a public final field.
 */
package app.pose;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class DetectionResult {
    public final Bitmap bitmap1;
    public final Bitmap bitmap2;
    public final Float score1;
    public final float scale1;
    public final Float score2;
    public final Float score3;
    public final float scale2;
    public final long time1;
    public final long time2;
    public final long time3;
    public final long time4;
    public final String mode;
    public final int count;
    public final String backend;

    /**
     * Only mode and backend are null-checked, and a null for either throws at once; the bitmaps
     * and the boxed scores may be null.
     */
    public DetectionResult(Bitmap bitmap1, Bitmap bitmap2, Float score1, float scale1, Float score2, Float score3, float scale2, long time1, long time2, long time3, long time4, String mode, int count, String backend) {
        Intrinsics.checkNotNullParameter(mode, "mode");
        Intrinsics.checkNotNullParameter(backend, "backend");
        this.bitmap1 = bitmap1;
        this.bitmap2 = bitmap2;
        this.score1 = score1;
        this.scale1 = scale1;
        this.score2 = score2;
        this.score3 = score3;
        this.scale2 = scale2;
        this.time1 = time1;
        this.time2 = time2;
        this.time3 = time3;
        this.time4 = time4;
        this.mode = mode;
        this.count = count;
        this.backend = backend;
    }
}
