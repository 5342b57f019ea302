// Stand-in for MPAndroidChart (not served by Maven Central): the pooled job that moves a chart's
// view; the stand-in moves nothing, so its pool only hands out and takes back instances.
package com.github.mikephil.charting.jobs;

import android.view.View;

public class MoveViewJob {
    private static MoveViewJob pooled;

    public static MoveViewJob getInstance(Object viewPortHandler, float xValue, float yValue, Object transformer, View view) {
        // All arguments are ignored, and at most one recycled instance is kept for reuse.
        MoveViewJob job = pooled != null ? pooled : new MoveViewJob();
        pooled = null;
        return job;
    }

    public static void recycleInstance(MoveViewJob instance) {
        pooled = instance;
    }
}
