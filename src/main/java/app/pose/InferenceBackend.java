/*
 * Chooses the ONNX Runtime execution backend for each model tag and returns a session built on it.
 * A choice saved in the lanren_prefs SharedPreferences is reused while a session can still be
 * created with it. Otherwise CPU, NNAPI and NNAPI-FP16 sessions are created and each is timed on a
 * zero-filled input; the fastest is kept and saved and the rest are closed. The same object also
 * guards one-time OpenCV loading and reads asset files into byte arrays.
 */
package app.pose;

import kotlin.Pair;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import ai.onnxruntime.OnnxTensor;
import ai.onnxruntime.OrtEnvironment;
import ai.onnxruntime.OrtException;
import ai.onnxruntime.OrtSession;
import ai.onnxruntime.providers.NNAPIFlags;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.Set;

import org.opencv.android.OpenCVLoader;

/**
 * Holds no state apart from the OpenCV flag; every method is static and INSTANCE serves as the
 * lock for initOpenCv.
 */
public final class InferenceBackend {
    public static final InferenceBackend INSTANCE;
    /**
     * Volatile so the unlocked fast path in initOpenCv sees a true written by another thread.
     */
    public static volatile boolean initialized;

    static {
        InferenceBackend instance = new InferenceBackend();
        INSTANCE = instance;
    }

    // Runs the session three times on a zero-filled input and returns the fastest run in milliseconds.
    public static long benchmark(OrtEnvironment env, OrtSession session, long[] shape) throws OrtException {
        Set<String> inputNames = session.getInputNames();
        Intrinsics.checkNotNullExpressionValue(inputNames, "getInputNames(...)");
        String name = CollectionsKt.first(inputNames);
        long total = 1L;
        long[] dims = shape;
        int index = 0;

        // The element count is the product of the dimensions: shape {1, 3, 224, 224} gives 150528
        // floats.
        for(int count = shape.length; index < count; ++index) {
            long dim = dims[index];
            total *= dim;
        }

        float[] dummy = new float[(int)total];
        FloatBuffer buffer = FloatBuffer.wrap(dummy);
        OnnxTensor tensor = OnnxTensor.createTensor(env, buffer, shape);
        // If all three runs fail, Long.MAX_VALUE is returned, so that backend loses to any
        // candidate with a successful run.
        long best = Long.MAX_VALUE;

        for(int i = 0; i < 3; ++i) {
            long t0 = System.nanoTime();

            try {
                // Outputs are closed straight away; only the wall-clock time of each run matters.
                OrtSession.Result result = session.run(MapsKt.mapOf(new Pair(name, tensor)));
                if (result != null) {
                    result.close();
                }
            } catch (Throwable error) {
                // A failing run is ignored, and its elapsed time does not compete for the best.
                ResultKt.createFailure(error);
                continue;
            }

            // Nanoseconds are truncated to whole milliseconds, so a run under 1 ms counts as 0.
            long ms = (System.nanoTime() - t0) / (long)1000000;
            if (ms < best) {
                best = ms;
            }
        }

        try {
            tensor.close();
        } catch (Throwable error) {
            ResultKt.createFailure(error);
        }

        return best;
    }

    /**
     * Precondition: shape must fit the model's first input, since benchmark feeds a zero tensor of
     * that shape. The pair holds the returned session and the name of the backend it runs on, and
     * every other session opened here is closed before returning.
     */
    public static Pair<OrtSession, String> selectBackend(Context context, OrtEnvironment env, byte[] modelBytes, String tag, long[] shape) throws OrtException {
        Intrinsics.checkNotNullParameter(context, "context");
        // The key is per tag, so each model keeps its own choice; an empty string means nothing is
        // saved.
        String backend = context.getSharedPreferences("lanren_prefs", 0).getString("ai_backend_".concat(tag), "");
        if (backend == null) {
            backend = "";
        }

        if (backend.length() > 0) {
            OrtSession.SessionOptions sessionOptions;
            Object created;
            if (Intrinsics.areEqual(backend, "NNAPI")) {
                // If building these options throws, sessionOptions stays null and the code falls
                // through to clearing the saved value and benchmarking afresh.
                sessionOptions = null;

                try {
                    OrtSession.SessionOptions opts = new OrtSession.SessionOptions();
                    opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
                    opts.setIntraOpNumThreads(2);
                    opts.setInterOpNumThreads(1);
                    opts.addNnapi();
                    created = opts;
                } catch (Throwable error) {
                    created = ResultKt.createFailure(error);
                }

                Object checked;
                if (created instanceof Failure) {
                    checked = sessionOptions;
                } else {
                    checked = created;
                }

                sessionOptions = (OrtSession.SessionOptions)checked;
            } else if (Intrinsics.areEqual(backend, "NNAPI-FP16")) {
                sessionOptions = null;

                try {
                    OrtSession.SessionOptions opts = new OrtSession.SessionOptions();
                    opts.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
                    opts.setIntraOpNumThreads(2);
                    opts.setInterOpNumThreads(1);
                    opts.addNnapi(EnumSet.of(NNAPIFlags.USE_FP16));
                    created = opts;
                } catch (Throwable error) {
                    created = ResultKt.createFailure(error);
                }

                Object checked;
                if (created instanceof Failure) {
                    checked = sessionOptions;
                } else {
                    checked = created;
                }

                sessionOptions = (OrtSession.SessionOptions)checked;
            } else {
                // Any other saved name, such as CPU, gets the default thread-tuned options.
                sessionOptions = createSessionOptions(INSTANCE);
            }

            OrtSession cachedSession = null;
            if (sessionOptions != null) {
                Object cached;
                try {
                    cached = env.createSession(modelBytes, sessionOptions);
                } catch (Throwable error) {
                    cached = ResultKt.createFailure(error);
                }

                if (!(cached instanceof Failure)) {
                    cachedSession = (OrtSession)cached;
                } else {
                    cachedSession = null;
                }
            }

            // A saved backend that still loads is used as is, with no benchmark.
            if (cachedSession != null) {
                return new Pair<>(cachedSession, backend);
            }

            // The saved backend no longer works: forget it and benchmark again.
            SharedPreferences.Editor editor = context.getSharedPreferences("lanren_prefs", 0).edit();
            String key = "ai_backend_".concat(tag);
            // Cleared before the search below, so a search that ends in the fallback leaves
            // nothing saved.
            editor.putString(key, "").apply();
        }

        // Candidates are tried in the order CPU, NNAPI, NNAPI-FP16; only those whose session could
        // be created enter the list as (name, session) pairs.
        ArrayList candidates = new ArrayList(2);
        tryAddSession(env, modelBytes, candidates, tag, "CPU", SessionOptionsFactory.INSTANCE);
        tryAddSession(env, modelBytes, candidates, tag, "NNAPI", NnapiOptionsFactory.INSTANCE);
        tryAddSession(env, modelBytes, candidates, tag, "NNAPI-FP16", NnapiFp16OptionsFactory.INSTANCE);
        if (candidates.isEmpty()) {
            // If no candidate could be created, one last CPU attempt runs without a catch, so its
            // OrtException reaches the caller; this CPU result is not saved.
            OrtSession session = env.createSession(modelBytes, createSessionOptions(INSTANCE));
            return new Pair<>(session, "CPU");
        } else {
            // The first candidate is the baseline and a later one replaces it only when strictly
            // faster, so ties keep the earlier one: CPU 12 ms and NNAPI 12 ms keep CPU.
            Pair bestPair = (Pair)candidates.get(0);
            long bestMs = benchmark(env, (OrtSession)bestPair.getSecond(), shape);
            StringBuilder report = new StringBuilder(bestPair.getFirst() + "=" + bestMs + "ms");
            int i = 1;

            for(int count = candidates.size(); i < count; ++i) {
                Pair candidate = (Pair)candidates.get(i);
                String name = (String)candidate.getFirst();
                OrtSession session = (OrtSession)candidate.getSecond();
                long ms = benchmark(env, session, shape);
                report.append(" " + name + "=" + ms + "ms");
                if (ms < bestMs) {
                    bestPair = new Pair(name, session);
                    bestMs = ms;
                }
            }

            Iterator iterator = candidates.iterator();

            // Every losing session is closed, matched by reference against the winner.
            while(iterator.hasNext()) {
                Pair candidate = (Pair)iterator.next();
                OrtSession sess = (OrtSession)candidate.getSecond();
                if (sess != bestPair.getSecond()) {
                    try {
                        sess.close();
                    } catch (Throwable error) {
                        ResultKt.createFailure(error);
                    }
                }
            }

            String bestName = (String)bestPair.getFirst();
            Intrinsics.checkNotNullParameter(bestName, "backend");
            SharedPreferences.Editor editor = context.getSharedPreferences("lanren_prefs", 0).edit();
            String key = "ai_backend_".concat(tag);
            // Saved so the next call for this tag takes the fast path above.
            editor.putString(key, bestName).apply();
            backend = (String)bestPair.getFirst();
            Log.i("LanrenAI", tag + " 后端=" + backend + " | " + report);
            return new Pair<>((OrtSession) bestPair.getSecond(), backend);
        }
    }

    /**
     * Creates a session with options from the given factory and appends (backend, session) to out
     * on success. Any failure, including one thrown while building the options, is logged as a
     * warning and leaves out unchanged.
     */
    public static final void tryAddSession(OrtEnvironment env, byte[] modelBytes, ArrayList out, String tag, String backend, Function0 options) {
        Object created;
        try {
            OrtSession.SessionOptions opts = (OrtSession.SessionOptions)options.invoke();
            created = env.createSession(modelBytes, opts);
        } catch (Throwable error) {
            created = ResultKt.createFailure(error);
        }

        if (!(created instanceof Failure)) {
            out.add(new Pair(backend, (OrtSession)created));
        }

        Throwable error = created instanceof Failure ? ((Failure) created).exception : null;
        if (error != null) {
            String message = tag + " " + backend + " 不可用：" + error.getMessage();
            Log.w("LanrenAI", message);
        }

    }

    public static OrtSession.SessionOptions createSessionOptions(InferenceBackend backend) throws OrtException {
        // Intra-op threads follow the core count clamped to 2..4: 8 cores give 4, a single core
        // gives 2; inter-op runs on one thread.
        int cores = Runtime.getRuntime().availableProcessors();
        if (cores < 2) {
            cores = 2;
        }

        int threads = RangesKt.coerceIn(cores, 2, 4);
        OrtSession.SessionOptions options = new OrtSession.SessionOptions();
        options.setOptimizationLevel(OrtSession.SessionOptions.OptLevel.ALL_OPT);
        options.setIntraOpNumThreads(threads);
        options.setInterOpNumThreads(1);
        return options;
    }

    public static boolean initOpenCv() {
        if (initialized) {
            return true;
        }

        // Double-checked under the lock so only one thread calls the loader; initLocal returning
        // false or throwing leaves the flag false, so a later call tries again.
        synchronized(INSTANCE) {
            if (!initialized) {
                Object loaded;
                try {
                    loaded = OpenCVLoader.initLocal();
                } catch (Throwable error) {
                    loaded = ResultKt.createFailure(error);
                }

                Boolean fallback = Boolean.FALSE;
                initialized = (Boolean)(loaded instanceof Failure ? fallback : loaded);
            }
        }

        return initialized;
    }

    /**
     * Reads the whole asset in 8 KB chunks and returns its bytes; the stream is closed on success
     * and on failure, and the failure is rethrown after closing.
     */
    public static byte[] loadAssetBytes(Context context, String assetPath) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        InputStream stream = context.getAssets().open(assetPath);

        byte[] bytes;
        try {
            Intrinsics.checkNotNull(stream);
            // available is only an estimate used for the starting capacity; the buffer still grows
            // to fit the full asset.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, stream.available()));
            byte[] data = new byte[8192];

            while(true) {
                int bytesRead = stream.read(data);
                if (bytesRead < 0) {
                    break;
                }

                buffer.write(data, 0, bytesRead);
            }

            byte[] result = buffer.toByteArray();
            Intrinsics.checkNotNullExpressionValue(result, "buffer.toByteArray()");
            bytes = result;
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                CloseableKt.closeFinally(stream, error);
            }
        }

        CloseableKt.closeFinally(stream, null);
        return bytes;
    }
}
