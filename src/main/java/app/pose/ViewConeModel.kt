/*
 * Estimates a direction angle and a confidence from a whole OpenCV frame with an ONNX Runtime
 * model. The constructor loads the model and lets InferenceBackend choose the session, keeping
 * only the session and logging the backend label. predictViewCone sends the frame through
 * preprocessImage, which resizes it to 152x152 and builds a normalized CHW float array. It then
 * calls runModel, which wraps that array in a tensor, runs the session and turns the first two
 * outputs into degrees and a magnitude. Errors inside runModel are logged and reported as (0, 0)
 * instead of being thrown.
 */
package app.pose

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.util.Log
import java.nio.FloatBuffer
import kotlin.math.atan2
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class ViewConeModel(context: Context) {
    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    @JvmField val session: OrtSession
    private val inputName: String

    init {
        require(InferenceBackend.initOpenCv()) { "OpenCV 初始化失败" }
        val modelBytes = InferenceBackend.loadAssetBytes(context, "weights/model_view_cone.onnx")
        val shape = longArrayOf(1, 3, 152, 152)
        val selected = InferenceBackend.selectBackend(context, environment, modelBytes, "视野", shape)

        session = selected.first
        inputName = session.inputNames.first()
        Log.i("PoseVision", "视野光锥模型已加载，后端=${selected.second}")
    }

    fun predictViewCone(mat: Mat): Pair<Float, Float> {
        if (mat.empty()) return Pair(0f, 0f)
        // preprocessImage runs outside runCatching, so an OpenCV exception while preparing the
        // frame reaches the caller; only failures in runModel fall back to (0, 0).
        val blob = preprocessImage(mat) ?: return Pair(0f, 0f)
        return runCatching {
            // runModel 把预处理后的数据送入 ONNX Runtime 推理
            runModel(blob)
        }
            .onFailure { Log.w("PoseVision", "视野光锥推理异常", it) }
            .getOrDefault(Pair(0f, 0f))
    }

    private fun preprocessImage(mat: Mat): FloatArray? {
        if (mat.empty()) return null
        val rgb = when (mat.channels()) {
            3 -> mat
            4 -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_RGBA2BGR) }
            else -> Mat().also { Imgproc.cvtColor(mat, it, Imgproc.COLOR_GRAY2RGB) }
        }
        // INTER_AREA is chosen if either side exceeds 152, as for a 200x100 frame; a 100x100 frame
        // is enlarged with INTER_CUBIC.
        val interp = if (rgb.cols() > 152 || rgb.rows() > 152) Imgproc.INTER_AREA else Imgproc.INTER_CUBIC
        val resized = Mat()
        Imgproc.resize(rgb, resized, Size(152.0, 152.0), 0.0, 0.0, interp)
        val rgb888 = Mat()
        Imgproc.cvtColor(resized, rgb888, Imgproc.COLOR_BGR2RGB)
        val float32 = Mat()
        rgb888.convertTo(float32, org.opencv.core.CvType.CV_32FC3)
        val pixels = FloatArray(152 * 152 * 3)
        float32.get(0, 0, pixels)
        // 按均值/方差归一化，并由 HWC 排布转为 CHW
        val chw = FloatArray(pixels.size)
        val plane = 152 * 152
        for (i in 0 until plane) {
            for (c in 0..2) {
                val v = pixels[i * 3 + c]
                chw[c * plane + i] = (v / 255f - mean[c]) / std[c]
            }
        }
        // 释放中间 Mat 的 native 内存
        resized.release()
        rgb888.release()
        float32.release()
        // With three channels rgb is the caller's Mat, so only a Mat created by cvtColor is
        // released here.
        if (rgb !== mat) rgb.release()
        return chw
    }

    private fun runModel(blob: FloatArray): Pair<Float, Float> {
        val tensor = OnnxTensor.createTensor(environment, FloatBuffer.wrap(blob), longArrayOf(1, 3, 152, 152))
        // A failing run closes the input tensor before rethrowing, and predictViewCone then
        // catches the exception.
        val result = runCatching { session.run(mapOf(inputName to tensor)) }.onFailure { tensor.close() }.getOrThrow()
        try {
            // 这里 OnnxTensor.createTensor 将预处理 FloatArray 包进 ONNX Runtime 容器，并通过 session.run 执行推理
            val buffer = (result[0] as OnnxTensor).floatBuffer
            val data = FloatArray(buffer.remaining()).also { buffer.get(it) }
            val sine = data[0]
            val cosine = data.getOrElse(1) { 1f }
            // Taking % 360 before adding 360 keeps the sum positive; sin=-0.5, cos=0.5 gives -45,
            // which maps to 315.
            val angle = (Math.toDegrees(atan2(sine, cosine).toDouble()).toFloat() % 360f + 360f) % 360f
            // hypot(0.6, 0.8) is 1.0, so a unit vector from the model reads as confidence 1.
            val confidence = kotlin.math.hypot(sine.toDouble(), cosine.toDouble()).toFloat()
            // runModel 将原始张量提取为角度，这里输出 0-360° 与置信度
            return Pair(angle, confidence)
        } finally {
            // 释放运行结果容器与张量
            result.close()
            tensor.close()
        }
    }

    companion object {
        /**
         * The per-channel mean and standard deviation used by preprocessImage are shared by every
         * instance.
         */
        private val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
        private val std = floatArrayOf(0.229f, 0.224f, 0.225f)
    }
}
