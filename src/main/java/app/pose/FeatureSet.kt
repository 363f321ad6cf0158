package app.pose

/**
 * One image's XFeat features: [keypoints] points, [xy] their (x, y) in input pixels, and
 * [descriptors] their unit 64-d descriptors, 64 floats a point.
 */
data class FeatureSet(val keypoints: Int, val xy: FloatArray, val descriptors: FloatArray)
