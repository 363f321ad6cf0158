/*
 * Runs one of four jobs for its PoseEstimator, picked by mode at construction. Mode 0 captures two
 * screen frames using int arrays pulled from the estimator's two sources and passes them to
 * process. It then retunes the frame interval from the elapsed time and reposts resetTask while
 * running holds. Mode 1 closes the three model sessions and clears the load flags, mode 2 sends an
 * empty Pose to the listener, and any other mode calls the sink.
 */
package app.pose;

import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import support.ScreenCapture;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;

public final class FrameTask implements Runnable {
   public final int mode;
   public final PoseEstimator owner;

   public FrameTask(PoseEstimator owner, int mode) {
      this.mode = mode;
      this.owner = owner;
   }

   @Override
   public final void run() {
      PoseEstimator estimator = this.owner;
      switch (this.mode) {
         case 0:
            Intrinsics.checkNotNullParameter(estimator, "this$0");
            // Checked both before and after the frame, so stopping during capture also stops the
            // repost.
            if (estimator.running) {
               long now = System.currentTimeMillis();

               try {
                  int[] valuesB = (int[])estimator.sourceB.invoke();
                  int[] valuesA = (int[])estimator.sourceA.invoke();
                  long t = System.currentTimeMillis();
                  // valuesB goes first, so frame 0 pairs with valuesB and frame 1 with valuesA;
                  // captureMs covers the capture alone.
                  ArrayList frames = ScreenCapture.INSTANCE.capture(estimator.context, CollectionsKt.listOf(new int[][]{valuesB, valuesA}));
                  estimator.captureMs = System.currentTimeMillis() - t;
                  if (frames != null) {
                     // getOrNull hands process a null bitmap when fewer than two frames came back;
                     // a null list skips processing but still reschedules.
                     estimator.process((Bitmap)CollectionsKt.getOrNull(frames, 0), (Bitmap)CollectionsKt.getOrNull(frames, 1), valuesB, valuesA);
                  }
               } catch (Throwable e) {
                  // Capture or processing failures are logged and swallowed so the loop keeps
                  // going.
                  Log.w("LanrenAI", "AI 推理异常", e);
               }

               long cost = System.currentTimeMillis() - now;
               if (estimator.running) {
                  // Adapt the frame interval to how long the last frame took.
                  if (!estimator.lastSkipped) {
                     int curTopK = estimator.topKDefault;
                     // With a 500 ms interval the fast mark is 200 ms and the busy mark 400 ms.
                     float fastThreshold = (float)curTopK * 0.4F;
                     float busyThreshold = (float)curTopK * 0.8F;
                     if ((float)cost >= busyThreshold) {
                        ++estimator.spareCount;
                        estimator.spareLimit = 0;
                        // Two busy frames in a row raise the interval by half, capped at 2000 ms,
                        // so 500 becomes 750; the streak resets even when the cap blocks any
                        // growth.
                        if (estimator.spareCount >= 2) {
                           int newTopK = Math.min(2000, (int)((double)curTopK * 1.5));
                           if (newTopK > estimator.topKDefault) {
                              estimator.topKDefault = newTopK;
                              String message = "自适应降频：" + cost + "ms，间隔→" + newTopK + "ms";
                              Log.i("LanrenAI", message);
                           }

                           estimator.spareCount = 0;
                        }
                     } else if ((float)cost < fastThreshold) {
                        ++estimator.spareLimit;
                        estimator.spareCount = 0;
                        // Five fast frames in a row shrink the interval by a third of its gap
                        // above maxTopK, at least 50 ms, never below maxTopK: 750 with maxTopK 300
                        // steps 150 down to 600.
                        if (estimator.spareLimit >= 5 && curTopK > estimator.maxTopK) {
                           int range = estimator.topKDefault - estimator.maxTopK;
                           int step = Math.max(50, range / 3);
                           estimator.topKDefault = Math.max(estimator.maxTopK, estimator.topKDefault - step);
                           estimator.spareLimit = 0;
                        }
                     } else {
                        estimator.spareCount = 0;
                        estimator.spareLimit = 0;
                     }
                  }

                  if (cost >= 800L) {
                     Log.w("LanrenAI", "慢帧 " + cost + "ms（间隔 " + estimator.topKDefault + "ms）");
                  }

                  // Waits out what remains of the interval, clamped to 120..2000 ms: interval 500
                  // and cost 450 give 50, which is raised to 120.
                  long delay = Math.min(Math.max(120L, estimator.topKDefault - cost), 2000L);
                  estimator.workerHandler.postDelayed(estimator.resetTask, delay);
               }
            }

            return;
         case 1:
            Intrinsics.checkNotNullParameter(estimator, "this$0");

            // Each close has its own catch so one failing session cannot keep the others open; the
            // references and flags are cleared regardless.
            try {
               OrientationModel angleModel = estimator.angleModel;
               if (angleModel != null) {
                  try {
                     angleModel.session.close();
                  } catch (Throwable error) {
                     ResultKt.createFailure(error);
                  }
               }
            } catch (Throwable error) {
               ResultKt.createFailure(error);
            }

            try {
               ViewConeModel viewModel = estimator.viewModel;
               if (viewModel != null) {
                  try {
                     viewModel.session.close();
                  } catch (Throwable error) {
                     ResultKt.createFailure(error);
                  }
               }
            } catch (Throwable error) {
               ResultKt.createFailure(error);
            }

            try {
               XFeatDetector locateModel = estimator.locateModel;
               if (locateModel != null) {
                  try {
                     locateModel.session.close();
                  } catch (Throwable error) {
                     ResultKt.createFailure(error);
                  }
               }
            } catch (Throwable error) {
               ResultKt.createFailure(error);
            }

            estimator.angleModel = null;
            estimator.viewModel = null;
            estimator.locateModel = null;
            estimator.modelsInit = false;
            estimator.viewLoaded = false;
            return;
         case 2:
            Intrinsics.checkNotNullParameter(estimator, "this$0");
            Function1 listener = estimator.bufferA;
            if (listener != null) {
               // The Pose is built only from nulls and zeros; with no listener set nothing
               // happens.
               listener.invoke(new Pose(null, 0.0F, null, null, 0.0F, null, 0.0F));
            }
            return;
         default:
            Intrinsics.checkNotNullParameter(estimator, "this$0");
            Function0 sink = estimator.sink;
            if (sink != null) {
               sink.invoke();
            }
            return;
      }
   }
}
