package app.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;

/** The guide's minimap centred 30 px right of and 20 px above the player's: found at (150, 100). */
@RunWith(RobolectricTestRunner.class)
public class LocateTest {
    @Test
    public void siftFindsTheGuideOnTheMinimap() {
        Mat map = Minimaps.map();
        FeatureFrame f = FeatureMatcher.matchFeatures(Minimaps.crop(map, 300, 300, 240), Minimaps.crop(map, 330, 280, 240), null, false);
        assertNotNull(f);
        assertEquals(150f, f.offsetX, 3f);
        assertEquals(100f, f.offsetY, 3f);
        assertTrue(f.scale >= 0.35f);
        // searched only inside a window around the last place: the window's origin is added back
        FeatureFrame inRoi = FeatureMatcher.matchFeatures(Minimaps.crop(map, 300, 300, 240), Minimaps.crop(map, 330, 280, 240), new int[]{60, 40, 400, 400}, false);
        assertEquals(150f, inRoi.offsetX, 3f);
        assertEquals(100f, inRoi.offsetY, 3f);
    }
}
