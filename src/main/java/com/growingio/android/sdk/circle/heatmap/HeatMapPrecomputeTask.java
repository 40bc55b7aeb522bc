/*
 * Builds the color table and the glow image, then caches one tinted bitmap for each level from 0
 * to 100.
 */
package com.growingio.android.sdk.circle.heatmap;

class HeatMapPrecomputeTask implements Runnable {
    final HeatMapView view;

    HeatMapPrecomputeTask(HeatMapView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.buildColorLut();
        view.buildGlowBitmap();
        for (int i = 0; i <= 100; ++i) {
            view.cacheBitmap(i);
        }
    }
}
