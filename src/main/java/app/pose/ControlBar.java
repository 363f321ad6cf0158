package app.pose;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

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
        return FontTarget.nnapiOptions(EnumSet.of(NNAPIFlags.USE_FP16));
    }
}
