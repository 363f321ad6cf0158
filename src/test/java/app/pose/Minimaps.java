package app.pose;

import java.util.Random;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/** Synthetic minimaps: a random map of shapes, and circle-cut crops of it as the app makes them. */
final class Minimaps {
    static Mat map() {
        InferenceBackend.initOpenCv();
        Random rnd = new Random(3);
        Mat map = new Mat(600, 600, CvType.CV_8UC3, new Scalar(70, 90, 60));
        for (int i = 0; i < 260; i++) {
            Scalar color = new Scalar(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            Point p = new Point(rnd.nextInt(600), rnd.nextInt(600));
            if (i % 2 == 0) {
                Imgproc.rectangle(map, p, new Point(p.x + 8 + rnd.nextInt(30), p.y + 8 + rnd.nextInt(30)), color, -1);
            } else {
                Imgproc.circle(map, p, 4 + rnd.nextInt(12), color, -1);
            }
        }
        return map;
    }

    /** The size x size crop centred on (cx, cy), black outside its inscribed circle. */
    static Mat crop(Mat map, int cx, int cy, int size) {
        Mat square = map.submat(cy - size / 2, cy + size / 2, cx - size / 2, cx + size / 2);
        Mat mask = Mat.zeros(size, size, CvType.CV_8UC1);
        Imgproc.circle(mask, new Point((size - 1) / 2.0, (size - 1) / 2.0), size / 2 - 1, new Scalar(255), -1);
        Mat out = Mat.zeros(size, size, CvType.CV_8UC3);
        square.copyTo(out, mask);
        return out;
    }
}
