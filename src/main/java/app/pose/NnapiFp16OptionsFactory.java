package app.pose;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ai.onnxruntime.providers.NNAPIFlags;

import java.util.EnumSet;

/**
 * Callback that builds the NNAPI-FP16 session options; backend selection uses it as the NNAPI-FP16
 * candidate.
 */
public final class NnapiFp16OptionsFactory extends Lambda implements Function0 {
    public static final NnapiFp16OptionsFactory INSTANCE = new NnapiFp16OptionsFactory();

    public NnapiFp16OptionsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return NnapiOptionsFactory.nnapiOptions(EnumSet.of(NNAPIFlags.USE_FP16));
    }
}
