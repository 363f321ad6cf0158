/*
 * Checks backend selection for an ONNX model. A backend saved in preferences that cannot serve is
 * replaced by CPU, both in the returned pair and in the stored preference. The benchmark also
 * ranks a session whose runs all fail as slower than one that runs.
 */
package app.pose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtSession;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InferenceBackendTest {
    @Test
    public void aSavedBackendThatFailsIsDroppedForTheFastestThatWorks() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Seeds the stored choice for this model key with NNAPI; the selection is expected to
        // reject it here.
        ctx.getSharedPreferences("lanren_prefs", 0).edit().putString("ai_backend_方向", "NNAPI").apply();
        byte[] model = InferenceBackend.loadAssetBytes(ctx, "weights/model_improved.onnx");
        Pair<OrtSession, String> chosen = InferenceBackend.selectBackend(ctx, OrtEnvironment.getEnvironment(), model, "方向", new long[]{1, 3, 152, 152});
        assertEquals("CPU", chosen.getSecond());
        assertEquals("CPU", ctx.getSharedPreferences("lanren_prefs", 0).getString("ai_backend_方向", ""));
        // a session whose every run fails never times faster than one that works
        long failing = InferenceBackend.benchmark(OrtEnvironment.getEnvironment(), chosen.getFirst(), new long[]{1, 3, 8, 8});
        assertTrue(failing > InferenceBackend.benchmark(OrtEnvironment.getEnvironment(), chosen.getFirst(), new long[]{1, 3, 152, 152}));
        // The caller owns the returned session and closes it.
        chosen.getFirst().close();
    }
}
