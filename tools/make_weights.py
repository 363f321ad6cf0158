#!/usr/bin/python3
"""Writes the tiny stand-in models under src/main/assets/weights/ (the real weights are not
in the repository). Each has the input and output shapes the app reads and computes its output
from the image:

- model_improved.onnx / model_view_cone.onnx: [1,3,152,152] normalised RGB -> [1,2] (sin, cos)
  of the heading from the image centre to the centroid of the brightness (0 = up, clockwise);
  the length is 4x the centroid's distance from the centre in half-sizes (the confidence).
- model_xfeat.onnx: [1,3,640,640] /255 -> descriptors [1,64,80,80] (random zero-mean projections
  of the 68 px neighbourhood, smooth enough to change little across one 8 px cell, so that the
  same place sampled between cells gives the same descriptor in two crops at any offset), keypoint
  logits [1,65,80,80] (the Harris corner response of each pixel of an 8x8 cell, plus a "no point"
  channel that wins within two cells of black: the surround the app cuts its minimaps out of is
  no place on the map) and a heatmap [1,1,80,80].

Run with Debian's python3-onnx: /usr/bin/python3 tools/make_weights.py
"""
import os

import numpy as np
import onnx
from onnx import TensorProto, helper, numpy_helper

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets", "weights")
MEAN = np.array([0.485, 0.456, 0.406], np.float32)
STD = np.array([0.229, 0.224, 0.225], np.float32)


def save(name, nodes, inputs, outputs, inits):
    graph = helper.make_graph(nodes, name, inputs, outputs, [numpy_helper.from_array(v, k) for k, v in inits.items()])
    model = helper.make_model(graph, opset_imports=[helper.make_opsetid("", 12)])
    model.ir_version = 7
    onnx.checker.check_model(model)
    onnx.save(model, os.path.join(OUT, name))


def heading_model(name):
    # gray in [0,1] from the normalised RGB, averaged to 19x19
    idx = (np.arange(19, dtype=np.float32) - 9.0) / 9.0
    dx = np.tile(idx, (19, 1))
    w = np.stack([dx, -dx.T])[:, None] * 4.0
    inits = {
        "gw": (STD / 3.0).reshape(1, 3, 1, 1).astype(np.float32),
        "gb": np.array([MEAN.sum() / 3.0], np.float32),
        "mw": w.astype(np.float32),
        "sw": np.ones((1, 1, 19, 19), np.float32),
        "eps": np.array([1e-3], np.float32),
        "shape": np.array([1, 2], np.int64),
    }
    nodes = [
        helper.make_node("Conv", ["input", "gw", "gb"], ["gray"]),
        helper.make_node("AveragePool", ["gray"], ["g19"], kernel_shape=[8, 8], strides=[8, 8]),
        helper.make_node("Conv", ["g19", "mw"], ["moment"]),
        helper.make_node("Conv", ["g19", "sw"], ["mass"]),
        helper.make_node("Add", ["mass", "eps"], ["mass1"]),
        helper.make_node("Div", ["moment", "mass1"], ["centroid"]),
        helper.make_node("Reshape", ["centroid", "shape"], ["output"]),
    ]
    save(name, nodes, [helper.make_tensor_value_info("input", TensorProto.FLOAT, [1, 3, 152, 152])],
         [helper.make_tensor_value_info("output", TensorProto.FLOAT, [1, 2])], inits)


def xfeat_model():
    rng = np.random.default_rng(7)
    raw = rng.standard_normal((64, 1, 9, 9)).astype(np.float32)
    g = np.exp(-0.5 * (np.arange(-4, 5) / 2.0) ** 2)
    g = np.outer(g, g) / g.sum() ** 2
    proj = sum(np.pad(raw, ((0, 0), (0, 0), (a, 8 - a), (b, 8 - b))) * g[a, b] for a in range(9) for b in range(9))
    proj -= proj.mean(axis=(2, 3), keepdims=True)
    sobel = np.array([[-1, 0, 1], [-2, 0, 2], [-1, 0, 1]], np.float32)
    inits = {
        "gw": np.full((1, 3, 1, 1), 1.0 / 3.0, np.float32),
        "sx": sobel.reshape(1, 1, 3, 3),
        "sy": sobel.T.copy().reshape(1, 1, 3, 3),
        "k": np.array([0.04], np.float32),
        "gain": np.array([150.0], np.float32),
        "black": np.array([0.03], np.float32),
        "zw": np.full((1, 1, 1, 1), 1e5, np.float32),
        "zb": np.array([1.0], np.float32),
        "hgain": np.array([20.0], np.float32),
        "proj": proj,
    }
    nodes = [
        helper.make_node("Conv", ["images", "gw"], ["gray"]),
        helper.make_node("Conv", ["gray", "sx"], ["ix"], pads=[1, 1, 1, 1]),
        helper.make_node("Conv", ["gray", "sy"], ["iy"], pads=[1, 1, 1, 1]),
        helper.make_node("Mul", ["ix", "ix"], ["ixx"]),
        helper.make_node("Mul", ["iy", "iy"], ["iyy"]),
        helper.make_node("Mul", ["ix", "iy"], ["ixy"]),
        helper.make_node("Concat", ["ixx", "iyy", "ixy"], ["prod"], axis=1),
        helper.make_node("AveragePool", ["prod"], ["s"], kernel_shape=[5, 5], pads=[2, 2, 2, 2],
                         count_include_pad=1),
        helper.make_node("Split", ["s"], ["sxx", "syy", "sxy"], axis=1),
        helper.make_node("Mul", ["sxx", "syy"], ["d1"]),
        helper.make_node("Mul", ["sxy", "sxy"], ["d2"]),
        helper.make_node("Sub", ["d1", "d2"], ["det"]),
        helper.make_node("Add", ["sxx", "syy"], ["tr"]),
        helper.make_node("Mul", ["tr", "tr"], ["tr2"]),
        helper.make_node("Mul", ["tr2", "k"], ["ktr2"]),
        helper.make_node("Sub", ["det", "ktr2"], ["harris"]),
        helper.make_node("Mul", ["harris", "gain"], ["logit"]),
        helper.make_node("SpaceToDepth", ["logit"], ["cells"], blocksize=8),
        helper.make_node("Sub", ["black", "gray"], ["dk"]),
        helper.make_node("Relu", ["dk"], ["dark"]),
        helper.make_node("MaxPool", ["dark"], ["dark80"], kernel_shape=[8, 8], strides=[8, 8]),
        helper.make_node("MaxPool", ["dark80"], ["near"], kernel_shape=[5, 5], pads=[2, 2, 2, 2]),
        helper.make_node("Conv", ["near", "zw", "zb"], ["dust"]),
        helper.make_node("Concat", ["cells", "dust"], ["keypoints"], axis=1),
        helper.make_node("AveragePool", ["harris"], ["h80"], kernel_shape=[8, 8], strides=[8, 8]),
        helper.make_node("Mul", ["h80", "hgain"], ["h80g"]),
        helper.make_node("Sigmoid", ["h80g"], ["heatmap"]),
        helper.make_node("AveragePool", ["gray"], ["g160"], kernel_shape=[4, 4], strides=[4, 4]),
        helper.make_node("Conv", ["g160", "proj"], ["descriptors"], strides=[2, 2], pads=[8, 8, 8, 8]),
    ]
    save("model_xfeat.onnx", nodes, [helper.make_tensor_value_info("images", TensorProto.FLOAT, [1, 3, 640, 640])],
         [helper.make_tensor_value_info("descriptors", TensorProto.FLOAT, [1, 64, 80, 80]),
          helper.make_tensor_value_info("keypoints", TensorProto.FLOAT, [1, 65, 80, 80]),
          helper.make_tensor_value_info("heatmap", TensorProto.FLOAT, [1, 1, 80, 80])], inits)


if __name__ == "__main__":
    os.makedirs(OUT, exist_ok=True)
    heading_model("model_improved.onnx")
    heading_model("model_view_cone.onnx")
    xfeat_model()
