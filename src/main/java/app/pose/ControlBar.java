package app.pose;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.providers.NNAPIFlags;

import java.util.EnumSet;

/**
 * Callback that builds the NNAPI-FP16 session options; backend selection uses it as the NNAPI-FP16
 * candidate.
 */
public final class ControlBar extends Lambda implements Function0 {
    public static final ControlBar INSTANCE = new ControlBar();

    public ControlBar() {
        super(0);
    }

    @Override
    public final Object invoke() {
        try {
            OrtSession.SessionOptions opts = new OrtSession.SessionOptions();
            opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
            opts.setIntraOpNumThreads(2);
            opts.setInterOpNumThreads(1);
            opts.addNnapi(EnumSet.of(NNAPIFlags.USE_FP16));
            return opts;
        } catch (OrtException error) {
            throw new IllegalStateException(error);
        }
    }
}
