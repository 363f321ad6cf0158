/*
 * Runs an ONNX Runtime model on the central square of an OpenCV frame and turns its two outputs
 * into an angle in degrees and a magnitude. The constructor loads the model bytes and lets
 * InferenceBackend pick the session and the backend label. predictOrientation then crops the
 * frame, resizes it to 152x152, normalizes it into a CHW float tensor, runs the session and
 * converts the result. OpenCV must initialize first, or require makes construction fail.
 */
package app.pose

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.util.Log
import java.nio.FloatBuffer
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

class OrientationModel(context: Context) {
    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    @JvmField val session: OrtSession
    private val inputName: String
    /**
     * init replaces this default with the label InferenceBackend returns alongside the session.
     */
    @JvmField var backend: String = "CPU"

    init {
        require(InferenceBackend.initOpenCv()) { "OpenCV 初始化失败" }
        val modelBytes = InferenceBackend.loadAssetBytes(context, "weights/model_improved.onnx")
        val inputShape = longArrayOf(1L, 3L, 152L, 152L)
        val selected = InferenceBackend.selectBackend(context, environment, modelBytes, "方向", inputShape)
        session = selected.first
        backend = selected.second
        inputName = session.inputNames.first()
        Log.i("PoseVision", "方向模型已加载，后端=$backend")
    }

    fun predictOrientation(mat: Mat): Pair<Float, Float> {
        if (mat.empty()) return Pair(0f, 0f)
        // For a 640x480 frame the window is round(480*0.5)=240, with offsets x=(640-240)/2=200 and
        // y=(480-240)/2=120.
        val windowSize = max(8, (min(mat.cols(), mat.rows()) * 0.5f).roundToInt())
        // 取画面中央正方形窗口（边长为短边的 50%，至少 8 像素）
        val x = (mat.cols() - windowSize) / 2
        val y = (mat.rows() - windowSize) / 2
        val roi = mat.submat(
            y,
            y + windowSize,
            x,
            x + windowSize,
        )
        val rgb = when (roi.channels()) {
            3 -> roi
            4 -> Mat().also { Imgproc.cvtColor(roi, it, Imgproc.COLOR_RGBA2BGR) }
            else -> Mat().also { Imgproc.cvtColor(roi, it, Imgproc.COLOR_GRAY2RGB) }
        }
        val resized = Mat()
        // INTER_AREA is used when the window shrinks to 152, and INTER_CUBIC when it is enlarged.
        val interp = if (windowSize >= 152) Imgproc.INTER_AREA else Imgproc.INTER_CUBIC
        Imgproc.resize(rgb, resized, Size(152.0, 152.0), 0.0, 0.0, interp)
        val rgb888 = Mat()
        Imgproc.cvtColor(resized, rgb888, Imgproc.COLOR_BGR2RGB)
        val float32 = Mat()
        rgb888.convertTo(float32, org.opencv.core.CvType.CV_32FC3)
        val pixels = FloatArray(152 * 152 * 3)
        float32.get(0, 0, pixels)
        val mean = floatArrayOf(0.485f, 0.456f, 0.406f)
        val std = floatArrayOf(0.229f, 0.224f, 0.225f)
        val chw = FloatArray(pixels.size)
        val plane = 152 * 152
        // Pixel i, channel c moves from interleaved index i*3+c to plane offset c*152*152+i; a
        // value of 255 in channel 0 becomes (1-0.485)/0.229, about 2.25.
        for (i in 0 until plane) {
            for (c in 0..2) {
                val v = pixels[i * 3 + c] / 255f
                chw[c * plane + i] = (v - mean[c]) / std[c]
            }
        }
        // 释放每次推理分配的 Mat 内存
        resized.release()
        rgb888.release()
        float32.release()
        // With three channels rgb is the submat itself, so only a copy made by cvtColor is
        // released.
        if (rgb !== roi) rgb.release()
        val tensor = OnnxTensor.createTensor(environment, FloatBuffer.wrap(chw), longArrayOf(1, 3, 152, 152))
        // If run throws, the input tensor is closed before the exception is rethrown; on success
        // the finally block closes both.
        val result = runCatching { session.run(mapOf(inputName to tensor)) }.onFailure { tensor.close() }.getOrThrow()
        try {
            val out = (result[0] as OnnxTensor).floatBuffer
            val values = FloatArray(out.remaining()).also { out.get(it) }
            val sin = values[0]
            // A one-value output treats cos as 1. atan2 returns -180..180, so adding 360 and
            // taking the modulo maps sin=-1, cos=0 from -90 to 270.
            val cos = values.getOrElse(1) { 1f }
            val angle = (Math.toDegrees(atan2(sin, cos).toDouble()).toFloat() + 360f) % 360f
            val conf = sqrt(cos * cos + sin * sin)
            return Pair(angle, conf)
        } finally {
            result.close()
            tensor.close()
        }
    }
}
