/*
 * Runs a local-feature ONNX model on one image and returns up to N keypoints, in original-image
 * pixels, each with a 64-float unit descriptor. detect hashes a sparse pixel sample and serves a
 * result cached in one of two slots; otherwise detectImpl runs. detectImpl resizes and normalises
 * the image into a reused NCHW buffer, runs the session, and sorts outputs by channel count. It
 * then turns the keypoint logits into a full-resolution score map, keeps 5×5 local maxima, weights
 * them by the heatmap and keeps the best. Scratch arrays only grow and belong to the instance, so
 * every call on one detector reuses the same memory.
 */
package app.pose

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import android.content.Context
import android.util.Log
import java.nio.FloatBuffer
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import kotlin.math.exp
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * XFeat3 局部特征检测 + 描述子（ONNX Runtime）。
 * 输入 [1,3,640,640]，像素 /255；输出 descriptor[1,64,H,W]、keypoint[1,C>64,H,W]、heatmap[1,1,H,W]。
 * 缩放到 640→归一化 /255→NCHW；按通道 softmax 后取前 64 通道按 8×8 重排为 (H·8)×(W·8) 得分图；
 * dilate 5×5 取局部极大 → 阈值 0.05 → heatmap 双线性加权 top-N → descriptor 双线性插值 + 每点 L2 归一化。
 */
class XFeatDetector(context: Context) {

    /**
     * The shared runtime environment; both the session and every input tensor are created against
     * it.
     */
    private val environment: OrtEnvironment = OrtEnvironment.getEnvironment()
    /**
     * Comes from InferenceBackend.selectBackend in init; the paired string is stored in backend.
     */
    @JvmField val session: OrtSession
    private val inputName: String
    @JvmField val backend: String  // 推理后端名称

    // 为 true 时输出每次检测的耗时日志
    @Volatile
    @JvmField var verbose = false

    // 缓存：双槽，按图像采样哈希复用结果，避免输入不变时重复计算
    @JvmField val cache = arrayOfNulls<FeatureSet>(2)
    /**
     * A key of 0 marks a slot as unusable, because detect never matches or stores a zero key.
     */
    @JvmField val cacheKeys = LongArray(2)

    // 预分配推理输入缓冲（640×640×3，只填充不释放）
    private val inputBuffer = FloatArray(1 * 3 * 640 * 640)

    // 通用中间缓冲（按需扩容，只增不释放）
    private var planeBuffer = FloatArray(640 * 640)          // split 用
    /**
     * These start empty and are replaced by a larger array whenever an output needs more room.
     */
    private var scoreMapBuf = FloatArray(0)                  // H8×W8 得分图
    private var dilatedBuf = FloatArray(0)                   // dilate 结果
    private var softmaxExpBuffer = FloatArray(0)             // softmax 的 exp 暂存
    private var softmaxMaxBuffer = FloatArray(0)
    private var softmaxSumBuffer = FloatArray(0)
    // descriptor [1,64,H,W] 原始输出接收 buffer（按需扩容，只增不释放）——
    // 直接从 OnnxTensor.floatBuffer 批量 get 拷到这里，后续 normalize+bilinear 都读这个
    private var descRaw = FloatArray(0)
    // xfeat3 其它输出（如 keypoint 概率、heatmap 等），复用减少分配
    private var largeOutputBuf = FloatArray(0)
    private var heatmapBuf = FloatArray(0)
    private var keypointBuf = FloatArray(0)

    /**
     * Init fails with an exception when OpenCV cannot start. Otherwise it takes the session and
     * backend label from the pair returned by selectBackend and uses the model's first input name.
     */
    init {
        if (!InferenceBackend.initOpenCv()) throw IllegalArgumentException("OpenCV 初始化失败")
        val bytes = InferenceBackend.loadAssetBytes(context, "weights/model_xfeat.onnx")
        val r = InferenceBackend.selectBackend(context, environment, bytes, "XFeat3", longArrayOf(1, 3, 640, 640))
        session = r.first
        backend = r.second
        inputName = session.inputNames.first()
        Log.i("LanrenAI", "XFeat 模型已加载，后端=$backend")
    }

    /**
     * 检测 + 描述子提取。
     * @param image 输入 Mat（非 3 通道时先转成 3 通道）
     * @param maxKeypoints 保留 top-N
     * @param cacheSlot 缓存槽位（0 或 1）
     */
    fun detect(image: Mat, maxKeypoints: Int, cacheSlot: Int): FeatureSet? {
        // Key mixes the image size with pixels sampled from the top, middle and last rows every
        // cols/32 columns. For 640 columns the stride is 20, giving 32 samples per row and 96 in
        // all, each contributing every channel. Any error, or an empty image, gives 0.
        val key = runCatching {
            val rows = image.rows(); val cols = image.cols()
            if (rows == 0 || cols == 0) return@runCatching 0L
            var k = (17L * 31 + rows) * 31 + cols
            val stride = maxOf(1, cols / 32)
            val ch = image.channels()
            val buf = ByteArray(ch)
            for (r in intArrayOf(0, rows / 2, rows - 1)) {
                var x = 0
                while (x < cols) { image.get(r, x, buf); for (b in buf) k = k * 131 + (b.toLong() and 0xFF); x += stride }
            }
            k
        }.getOrDefault(0L)
        // A hit returns the same FeatureSet instance stored earlier. cacheSlot must be 0 or 1, or
        // the array access throws.
        cache[cacheSlot]?.let { if (key != 0L && key == cacheKeys[cacheSlot]) return it }
        val result = detectImpl(image, maxKeypoints)
        // A null result leaves the slot as it was.
        result ?: return null
        // A zero key clears the slot, so a later call cannot match a stale entry.
        if (key != 0L) { cacheKeys[cacheSlot] = key; cache[cacheSlot] = result }
        else { cache[cacheSlot] = null; cacheKeys[cacheSlot] = 0L }
        return result
    }

    /** 内部实际推理（不走缓存）。 */
    private fun detectImpl(rgb: Mat, maxKeypoints: Int): FeatureSet? {
        // An empty Mat yields null before any tensor is created.
        if (rgb.empty()) return null

        val t0 = System.currentTimeMillis()

        // 透明图 / 灰度图兼容：统一转 3 通道
        val rgb3 = if (rgb.channels() == 3) rgb else Mat().also {
            // Four channels are treated as RGBA, and every other count that is not 3 is treated as
            // grayscale.
            Imgproc.cvtColor(rgb, it, if (rgb.channels() == 4) Imgproc.COLOR_RGBA2RGB else Imgproc.COLOR_GRAY2RGB)
        }

        val origW = rgb3.cols().toFloat()
        val origH = rgb3.rows().toFloat()
        // Scale factors map 640-grid coordinates back to the original size. For example, a
        // 1280×720 image gives sW=2 and sH=1.125.
        val sW = origW / 640f
        val sH = origH / 640f

        val resized = Mat()
        Imgproc.resize(rgb3, resized, Size(640.0, 640.0), 0.0, 0.0, Imgproc.INTER_LINEAR)

        val floatMat = Mat()
        resized.convertTo(floatMat, CvType.CV_32FC3, 1.0 / 255.0)

        // HWC → NCHW [1,3,640,640]
        val inputData = inputBuffer // 预分配复用
        val planes = java.util.ArrayList<Mat>(3)
        Core.split(floatMat, planes)
        // Each plane holds exactly 640×640 floats, so planeBuffer is filled whole and copied into
        // the R, G and B blocks of inputBuffer.
        planes[0].get(0, 0, planeBuffer); System.arraycopy(planeBuffer, 0, inputData, 0, 640 * 640)
        planes[1].get(0, 0, planeBuffer); System.arraycopy(planeBuffer, 0, inputData, 640 * 640, 640 * 640)
        planes[2].get(0, 0, planeBuffer); System.arraycopy(planeBuffer, 0, inputData, 640 * 640 * 2, 640 * 640)
        for (p in planes) p.release()
        // 不 release inputData（预分配）
        if (rgb3 !== rgb) rgb3.release()
        resized.release()
        floatMat.release()
        val tPre = System.currentTimeMillis()

        // The tensor wraps inputBuffer, so the next call overwrites the data this tensor points
        // to.
        val inputTensor = OnnxTensor.createTensor(environment, FloatBuffer.wrap(inputData), longArrayOf(1, 3, 640, 640))
        val tInfer0 = System.currentTimeMillis()
        // If the run throws, the input tensor is closed here and the error is rethrown. On
        // success, the finally block closes both the tensor and the results.
        val results = runCatching { session.run(mapOf(inputName to inputTensor)) }.onFailure { inputTensor.close() }.getOrThrow()
        val tInfer = System.currentTimeMillis() - tInfer0
        val tPostStart = System.currentTimeMillis()

        try {
            // 按通道数区分输出：descriptor [1,64,H,W]、keypoint [1,C>64,H,W]、heatmap [1,1,H,W]
            // 直接用 OnnxTensor.floatBuffer 批量 get 进复用 buffer
            var descArr: FloatArray? = null; var descShape: IntArray? = null
            var firstCand: FloatArray? = null; var firstShape = IntArray(0)  // 用于 heatmap（C=1）
            var keyArr: FloatArray? = null; var keyShape: IntArray? = null       // 用于 keypoint（C>64）
            // Outputs are told apart only by channel count. Tensors that are not 4-D are skipped,
            // and other channel counts are copied into a throwaway array and ignored.
            for ((_, v) in results) {
                val tensor = v as OnnxTensor
                val shape = tensor.info.shape
                if (shape.size != 4) continue
                val n = tensor.floatBuffer.remaining()
                val ch = shape[1].toInt()
                val tgt = when {
                    ch == 64       -> { if (descRaw.size < n) descRaw = FloatArray(n); descRaw }
                    ch > 64        -> { if (largeOutputBuf.size < n) largeOutputBuf = FloatArray(n); largeOutputBuf }
                    ch == 1        -> { if (heatmapBuf.size < n) heatmapBuf = FloatArray(n); heatmapBuf }
                    else           -> FloatArray(n) // 其它形状：临时分配
                }
                tensor.floatBuffer.get(tgt, 0, n)
                val shp = IntArray(shape.size) { shape[it].toInt() }
                when {
                    ch == 64   -> { descArr = tgt; descShape = shp }
                    ch > 64    -> { keyArr = tgt; keyShape = shp }
                    ch == 1    -> { firstCand = tgt; firstShape = shp }
                }
            }
            // Without a descriptor output or a keypoint output there is nothing to detect. The
            // finally block still frees the tensors.
            descArr ?: return null
            keyArr ?: return null

            val D = descArr!!
            val keypoint = keyArr!!

            // The score map is 8× the keypoint grid in each direction. The descriptor grid has its
            // own size, read separately.
            val H = keyShape!![2]; val W = keyShape!![3]
            val H8 = H * 8; val W8 = W * 8

            // ===== 1. L2 归一化 descriptor（在采样前对整张 desc 图做一次归一化）=====
            val hw = descShape!![2] * descShape!![3]
            // Each descriptor pixel's 64-channel vector is scaled to unit length. An all-zero
            // vector gets inv=0 and stays zero.
            for (px in 0 until hw) {
                var sum2 = 0.0
                for (c in 0 until 64) { val v = D[c * hw + px].toDouble(); sum2 += v * v }
                val inv = if (sum2 > 1e-12) (1.0 / sqrt(sum2)).toFloat() else 0f
                if (inv != 1f) for (c in 0 until 64) D[c * hw + px] *= inv
            }

            // ===== 2. 对 keypoint 输出按通道做 softmax，前 64 通道按 8×8 重排 =====
            //   输出放进 scoreMapBuf（H8×W8，按需扩容）
            val scoreMap = if (H8 * W8 <= scoreMapBuf.size) scoreMapBuf else FloatArray(H8 * W8).also { scoreMapBuf = it }
            // Cleared because the buffer is reused and cells whose softmax sum is not positive are
            // never written.
            java.util.Arrays.fill(scoreMap, 0f)

            val C = keyShape!![1]
            val hwK = H * W

            // 按需扩容：exp/max/sum buffer
            if (softmaxMaxBuffer.size < hwK) { softmaxMaxBuffer = FloatArray(hwK); softmaxSumBuffer = FloatArray(hwK) }
            if (softmaxExpBuffer.size < C * hwK) softmaxExpBuffer = FloatArray(C * hwK)
            val max = softmaxMaxBuffer; val expAll = softmaxExpBuffer; val sum = softmaxSumBuffer

            // Per-position max and sum must be reset because these arrays survive between calls.
            java.util.Arrays.fill(max, -Float.MAX_VALUE)
            java.util.Arrays.fill(sum, 0f)

            for (c in 0 until C) {
                val base = c * hwK
                for (p in 0 until hwK) {
                    val v = keypoint[base + p]
                    if (v > max[p]) max[p] = v
                }
            }
            for (c in 0 until C) {
                val base = c * hwK
                for (p in 0 until hwK) {
                    // Subtracting the position's max keeps exp from overflowing. The largest logit
                    // maps to exp(0)=1, and the sum stays at least 1.
                    val e = exp((keypoint[base + p] - max[p]).toDouble()).toFloat()
                    expAll[base + p] = e
                    sum[p] += e
                }
            }
            // reshape softmax[pos][cell] → w8[(y*8+dy)*W8 + (x*8+dx)]
            for (cell in 0 until 64) {
                val cellOfs = cell * hwK
                val dy = cell / 8; val dx = cell % 8
                for (y in 0 until H) {
                    val rowEmit = y * W
                    var emitIdx = (y * 8 + dy) * W8 + dx
                    var posIdx = cellOfs + rowEmit
                    for (x in 0 until W) {
                        val d = sum[x + rowEmit]   // sum 索引为 y*W + x
                        if (d > 0f) scoreMap[emitIdx] = expAll[posIdx] / d
                        posIdx++
                        emitIdx += 8   // x+1 → 输出列 +8
                    }
                }
            }

            // ===== 3. dilate 5×5 最大池化取局部极大（picking は scoreMap 本図で行う）=====
            val mat = Mat(H8, W8, CvType.CV_32FC1)
            mat.put(0, 0, scoreMap)
            // Dilating with a 5×5 rectangle gives each pixel the maximum of its neighbourhood.
            val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
            val dilated = Mat()
            Imgproc.dilate(mat, dilated, kernel)
            if (dilatedBuf.size < W8 * H8) dilatedBuf = FloatArray(W8 * H8)
            val dilArr = dilatedBuf
            dilated.get(0, 0, dilArr)
            mat.release(); dilated.release(); kernel.release()

            // ===== 3. 局部极大 + 阈值 0.05（先只收集候选队列）=====
            // mask=(scoreMap==dilated)&(scoreMap>0.05)
            // 动态数组按需扩容
            var cap = 4096
            var cx = IntArray(cap); var cy = IntArray(cap); var cCount = 0
            for (y in 0 until H8) {
                val rowOfs = y * W8
                for (x in 0 until W8) {
                    val idx = rowOfs + x
                    val v = scoreMap[idx]
                    // A pixel equal to its dilated value is the maximum of its 5×5 window. Equal
                    // neighbours on a plateau all pass.
                    if (v > 0.05f && v == dilArr[idx]) {
                        // Capacity doubles from 4096, so coordinates are never dropped.
                        if (cCount == cap) {
                            cap *= 2
                            cx = java.util.Arrays.copyOf(cx, cap)
                            cy = java.util.Arrays.copyOf(cy, cap)
                        }
                        cx[cCount] = x; cy[cCount] = y; cCount++
                    }
                }
            }
            // No candidate above 0.05 gives null, and detect then leaves the cache slot unchanged.
            if (cCount == 0) return null

            // ===== 4. heatmap 双线性加权分数（无 heatmap 时权重为 1）=====
            val scoresFull = FloatArray(cCount)
            val heatBase = 0  // 假设 batch=1，heatmap [1,1,H,W] 起始 offset 0
            // Without a heatmap, the shape falls back to the score-map size, but the weight below
            // is then a constant 1.
            val hmH = if (firstShape.size > 2) firstShape[2] else H8
            val hmW = if (firstShape.size > 3) firstShape[3] else W8
            for (i in 0 until cCount) {
                val xf = cx[i].toFloat(); val yf = cy[i].toFloat()
                // 把 (xf, yf) 从 640×640 域映射到 W8×H8（scoreMap 域）
                val gx = W8 * xf / Math.max(1, 639) - 0.5f
                val gy = H8 * yf / Math.max(1, 639) - 0.5f
                val hmSum = firstCand  // heatmap buffer
                val score = if (hmSum != null) sampleBilinear(hmSum, heatBase, hmH, hmW, xf, yf) else 1f
                // The base score is read from the nearest score-map cell, with the rounded indices
                // clamped to the map.
                val s = scoreMap[gy.roundToInt().coerceIn(0, H8 - 1) * W8 + gx.roundToInt().coerceIn(0, W8 - 1)]
                scoresFull[i] = s * score
            }

            // ===== 5. top-N =====
            val kept = minOf(maxKeypoints, cCount)
            val combined = LongArray(cCount)
            for (i in 0 until cCount) {
                val sv = scoresFull[i]
                // Positive IEEE floats order the same as their bit patterns, so sorting the packed
                // longs orders candidates by score. Ties sort by ascending index, and non-positive
                // scores all pack as 0.
                val bits = if (sv > 0f) java.lang.Float.floatToIntBits(sv) else 0
                combined[i] = (bits.toLong() shl 32) or i.toLong()   // 高 32 位分数，低 32 位索引；分数非正时记为 0
            }
            java.util.Arrays.sort(combined)   // 升序
            // A maxKeypoints of 0 leads to a null return. A negative value makes this allocation
            // throw.
            var xyArr = FloatArray(kept * 2)
            // 先按 kept*64 分配；最后按 actualCount 缩
            var descOut = FloatArray(kept * 64)
            val descH = descShape!![2]; val descW = descShape!![3]

            // ===== 6. 逐点采样 descriptor（desc 已整图归一化）+ 坐标映射回原图 =====
            var actualCount = 0
            // Walking the sorted array from its end visits the highest scores first. Among tied
            // scores, the higher index comes first.
            for (k in cCount - 1 downTo 0) {
                if (actualCount >= kept) break
                val origIdx = (combined[k] and 0xFFFFFFFFL).toInt()
                if (scoresFull[origIdx] <= 0f) continue  // 防止 descriptor 采到无效点

                val xf = cx[origIdx].toFloat(); val yf = cy[origIdx].toFloat()
                // For example, with sW=2, a candidate at x=100 is reported at x=200.
                xyArr[actualCount * 2]     = xf * sW
                xyArr[actualCount * 2 + 1] = yf * sH

                val descBase = actualCount * 64
                for (c in 0 until 64) {
                    descOut[descBase + c] = sampleBilinear(D, c * descH * descW, descH, descW, xf, yf)
                }

                // 已整图归一化，插值后再归一化一次
                var norm2 = 0.0
                for (c in 0 until 64) { val v = descOut[descBase + c].toDouble(); norm2 += v * v }
                norm2 = sqrt(norm2)
                // Interpolating between unit vectors shortens them, so each sampled descriptor is
                // rescaled to length 1. A near-zero result is left as it is.
                if (norm2 > 1e-12) for (c in 0 until 64) descOut[descBase + c] = (descOut[descBase + c] / norm2).toFloat()
                actualCount++
            }
            if (actualCount == 0) return null
            if (verbose) Log.i("LanrenAI", "xfeat ${rgb.cols()}x${rgb.rows()} kp=$cCount keep=$actualCount | 预处理${tPre-t0}ms 推理${tInfer}ms 后处理${System.currentTimeMillis()-tPostStart}ms")
            // 按 actualCount 截断，避免 FeatureSet 内带多余空间
            if (actualCount != kept) xyArr = java.util.Arrays.copyOf(xyArr, actualCount * 2)
            if (actualCount != kept) descOut = java.util.Arrays.copyOf(descOut, actualCount * 64)
            return FeatureSet(keypoints = actualCount, xy = xyArr, descriptors = descOut)
        } finally {
            results.close()
            inputTensor.close()
        }
    }

    companion object {
        // 双线性采样：data 按 CHW 布局，(x, y) 在 [0,640) 坐标系；自动映射到 W×H 特征图尺寸
        @JvmStatic
        fun sampleBilinear(data: FloatArray, channelOffset: Int, H: Int, W: Int, x: Float, y: Float): Float {
            // The sample position is W·x/639 − 0.5. For example, W=80 and x=320 give px≈39.56, so
            // columns 39 and 40 are blended with weights 0.44 and 0.56.
            val px = W * x / max(1, 639) - 0.5f
            val py = H * y / max(1, 639) - 0.5f
            val x0 = floor(px.toDouble()).toInt(); val y0 = floor(py.toDouble()).toInt()
            val dx = px - x0; val dy = py - y0
            var v = 0f
            for (j in 0..1) {
                // Taps outside the grid are dropped without reweighting, so near the edges the
                // weights add up to less than 1.
                val yy = y0 + j; if (yy < 0 || yy >= H) continue
                val wy = if (j == 0) 1f - dy else dy
                val rowIdx = yy * W + channelOffset
                for (i in 0..1) {
                    val xx = x0 + i; if (xx < 0 || xx >= W) continue
                    val wx = if (i == 0) 1f - dx else dx
                    v += data[xx + rowIdx] * wx * wy
                }
            }
            return v
        }
    }
}
