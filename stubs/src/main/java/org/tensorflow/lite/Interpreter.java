// Stand-in for TensorFlow Lite's Interpreter (native runtime, Android only): no runtime here, so a model can't be
// loaded; the constructor fails and callers take their non-TFLite path (FairScanDocumentDetector -> OpenCV).
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter implements AutoCloseable {
  public static class Options {
    public int numThreads = -1;
  }

  public Interpreter(ByteBuffer model, Options options) {
    throw new IllegalStateException("no TensorFlow Lite runtime here");
  }

  public Tensor getInputTensor(int index) { throw new IllegalStateException("no TensorFlow Lite runtime here"); }

  public Tensor getOutputTensor(int index) { throw new IllegalStateException("no TensorFlow Lite runtime here"); }

  public void run(Object input, Object output) { throw new IllegalStateException("no TensorFlow Lite runtime here"); }

  @Override public void close() { }
}
