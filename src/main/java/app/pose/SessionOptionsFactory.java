/*
 * Stateless Function0 singleton that supplies InferenceBackend's default CPU session options and
 * serves as the CPU candidate's factory in tryAddSession.
 */
package app.pose;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import ai.onnxruntime.OrtException;

public final class SessionOptionsFactory extends Lambda implements Function0 {
    public static final SessionOptionsFactory INSTANCE;

    static {
        SessionOptionsFactory instance = new SessionOptionsFactory();
        INSTANCE = instance;
    }

    public SessionOptionsFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        try {
            return InferenceBackend.createSessionOptions(InferenceBackend.INSTANCE);
        } catch (OrtException error) {
            // The generic rethrow lets the checked OrtException leave invoke, which declares none,
            // so tryAddSession's catch logs it and skips the CPU candidate.
            throw SessionOptionsFactory.<RuntimeException>rethrow(error);
        }
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable error) throws T {
        throw (T) error;
    }
}
