/*
 * Draws a filled white dot on a black 200 by 200 image at a chosen angle and distance from the
 * centre, then checks that the orientation model and the view-cone model each return that angle
 * within 3 degrees with enough confidence.
 */
package app.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bright mark off the centre of the circle gives the heading toward it (0 = up, clockwise). */
@RunWith(RobolectricTestRunner.class)
public class HeadingTest {
    /**
     * The dot sits at (100 + d·sin a, 100 − d·cos a), so 0 degrees is straight up and angles grow
     * clockwise: markAt(90, 30) puts it at (130, 100), and markAt(225, 60) puts it near (57.6,
     * 142.4).
     */
    private static Mat markAt(double degrees, double distance) {
        InferenceBackend.initOpenCv();
        Mat img = new Mat(200, 200, CvType.CV_8UC3, new Scalar(0, 0, 0));
        double r = Math.toRadians(degrees);
        Imgproc.circle(img, new Point(100 + distance * Math.sin(r), 100 - distance * Math.cos(r)), 8, new Scalar(255, 255, 255), -1);
        return img;
    }

    @Test
    public void bothModelsReadTheHeading() {
        Context ctx = RuntimeEnvironment.getApplication();
        Pair<Float, Float> orientation = new OrientationModel(ctx).predictOrientation(markAt(90, 30));
        assertEquals(90f, orientation.getFirst(), 3f);
        assertTrue(orientation.getSecond() >= 0.8f);
        Pair<Float, Float> cone = new ViewConeModel(ctx).predictViewCone(markAt(225, 60));
        assertEquals(225f, cone.getFirst(), 3f);
        assertTrue(cone.getSecond() >= 0.5f);
    }
}
