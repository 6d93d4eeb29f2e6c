// Stand-in for TensorFlow Lite's Tensor (see Interpreter): its shape.
package org.tensorflow.lite;

public interface Tensor {
  int[] shape();
}
