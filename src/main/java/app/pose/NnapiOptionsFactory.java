package app.pose;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.providers.NNAPIFlags;

import java.util.EnumSet;

/**
 * Callback that builds the NNAPI session options; backend selection uses it as the NNAPI
 * candidate.
 */
public final class NnapiOptionsFactory extends Lambda implements Function0 {
    public static final NnapiOptionsFactory INSTANCE = new NnapiOptionsFactory();

    public NnapiOptionsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return nnapiOptions(EnumSet.noneOf(NNAPIFlags.class));
    }

    /** Session options for the NNAPI provider with the given flags (NnapiFp16OptionsFactory asks for FP16). */
    static OrtSession.SessionOptions nnapiOptions(EnumSet<NNAPIFlags> flags) {
        try {
            OrtSession.SessionOptions opts = new OrtSession.SessionOptions();
            opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
            opts.setIntraOpNumThreads(2);
            opts.setInterOpNumThreads(1);
            opts.addNnapi(flags);
            return opts;
        } catch (OrtException error) {
            throw new IllegalStateException(error);
        }
    }
}
