/*
 * Immutable holder pairing an OpenCV Mat with two float offsets and a scale, all set once in the
 * constructor.
 */
package app.pose;

import org.opencv.core.Mat;

public final class FeatureFrame {
    public final float offsetX;
    public final float offsetY;
    public final float scale;
    public final Mat mat;

    public FeatureFrame(float offsetX, float offsetY, float scale, Mat mat) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.mat = mat;
    }
}
