/*
 * Draws heat map points as tinted glow bitmaps inside an overlay layout. On construction a worker
 * thread builds a 256-entry color table, a 150-pixel radial glow and 101 pre-tinted copies keyed
 * by level, and a refresh task is posted after 15 ms. setPageData stores page data and the largest
 * item count, which scales each point's count to a cache level. updateViews then creates child
 * views for the points passed to setPoints and keeps only those visible on screen.
 */
package com.growingio.android.sdk.circle.heatmap;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;
import android.widget.Toast;

import com.growingio.android.sdk.circle.OverlayLayout;
import com.growingio.android.sdk.collection.AppState;
import com.growingio.android.sdk.model.HeatMapData;
import com.growingio.android.sdk.model.HeatMapItem;
import com.growingio.android.sdk.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class HeatMapView extends OverlayLayout {
    private final int maxLevel = 100;
    private final int bitmapSize = 150;
    private final int radius = 75;
    private final int center = 75;
    private final int gradientWidth = 256;
    private final int maxAlpha = 200;
    private final int refreshDelayMs = 15;
    private int[] colorLut;
    private int maxCount;
    private ArrayList<HeatPoint> points = new ArrayList<>();
    private ArrayList<HeatPoint> visiblePoints = new ArrayList<>();
    /**
     * The worker thread from init fills this map, and a point whose level is not cached yet gets
     * no view until a later updateViews.
     */
    private ConcurrentHashMap<Integer, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    private Bitmap gradientBitmap;
    private ArrayList<View> childViews = new ArrayList<>();
    private Context context;
    private Runnable renderTask = new HeatMapPrecomputeTask(this);
    private HeatMapData[] pages;

    Runnable refreshTask = new HeatMapRefreshTask(this);

    @TargetApi(11)
    public HeatMapView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Scales a count to a level from 0 to 100 relative to maxCount: count 30 with maxCount 120
     * gives 3000 / 120 = 25. When no counts are recorded, every point falls to the middle level,
     * 50.
     */
    private int alphaFor(int count) {
        if (this.maxCount == 0) return 50;
        return (count * maxLevel) / this.maxCount;
    }

    private Bitmap applyAlpha(Bitmap bitmap, float modifier) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] bitmapData = new int[width * height];
        bitmap.getPixels(bitmapData, 0, width, 0, 0, width, height);
        for (int i = 0; i < bitmapData.length; i++) {
            // Only the source alpha is kept, and the glow's own color is replaced by the table
            // entry for the scaled alpha, so stronger levels shift from blue toward red.
            float sourceAlpha = (bitmapData[i] >> 24) & 255;
            int alpha = (int)(sourceAlpha * modifier);
            // Alpha is capped, the color still uses the uncapped value
            bitmapData[i] = (alpha > maxAlpha ? maxAlpha : alpha) << 24 | (this.colorLut[alpha] & 0xFFFFFF);
        }

        bitmap.setPixels(bitmapData, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private Bitmap getBitmapFor(HeatPoint point) {
        return this.bitmapCache.get(this.alphaFor(point.count));
    }

    private void init(Context context) {
        this.context = context;
        setBackgroundColor(0x33000000);
        (new Thread(this.renderTask)).start();
        // The refresh task is posted 15 ms after construction, whether or not the worker thread
        // has finished filling the cache.
        ThreadUtils.postDelayed(this.refreshTask, refreshDelayMs);
    }

    private void attachChild(View child) {
        this.childViews.add(child);
        this.addView(child);
    }

    void cacheBitmap(int alpha) {
        // Maps a level from 0 to 100 onto an alpha multiplier from 0.4 to 1.0. Level 50 gives 0.5
        // * 0.6 + 0.4 = 0.7, so the glow center's alpha of 255 becomes 178.
        float modifier = (float)alpha / maxLevel * 0.6F + 0.4F;
        if (!bitmapCache.containsKey(alpha)) {
            // The glow is copied as a mutable ARGB_8888 bitmap because applyAlpha rewrites its
            // pixels in place, which leaves the shared glow unchanged.
            bitmapCache.put(alpha, applyAlpha(gradientBitmap.copy(Bitmap.Config.ARGB_8888, true), modifier));
        }
    }

    private void detachChild(View child) {
        this.childViews.remove(child);
        this.removeView(child);
    }

    final void updateViews() {
        visiblePoints.clear();
        visiblePoints.addAll(points);
        int count = visiblePoints.size();
        // Each pass uses a fresh object to mark the views it keeps, so a child still carrying an
        // older pass's object fails the identity check below.
        Object searchTag = new Object();
        HeatPoint point;

        int i;
        for(i = 0; i < count; ++i) {
            point = visiblePoints.get(i);
            if (point.view == null) {
                Bitmap bitmap = getBitmapFor(point);
                if (bitmap != null) {
                    point.createView(context, bitmap);
                    attachChild(point.view);
                }
            }

            if (point.view != null && point.view.getParent() == null) {
                attachChild(point.view);
            }

            // Only views of on-screen points receive this pass's tag, so an off-screen point's
            // view is detached in the second loop even if it was just attached.
            if (point.view != null && point.isVisibleOnScreen()) {
                point.markVisible();
                point.view.setTag(84159249, searchTag);
            }
        }

        // Child views not tagged in this pass are removed
        count = childViews.size();
        for(i = 0; i < count; ++i) {
            View view = childViews.get(i);
            if (view.getTag(84159249) != searchTag) {
                detachChild(view);
                // Removing an entry shifts the later ones down one slot, so the index and the
                // bound step back to recheck the same position.
                --i;
                --count;
            }
        }

    }

    private void computeMaxCount() {
        // Takes the largest count over every item of every page, so pages and each page's item
        // array must be non-null.
        maxCount = 0;

        for(int i = 0; i < pages.length; ++i) {
            HeatMapItem[] items = pages[i].getItems();
            for(int j = 0; j < items.length; ++j) {
                int itemCount = items[j].getCount();
                if (itemCount > maxCount) {
                    maxCount = itemCount;
                }
            }
        }
    }

    final void buildColorLut() {
        Bitmap gradientBitmap = Bitmap.createBitmap(gradientWidth, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);
        Paint paint = new Paint();
        // The stops give blue up to a quarter of the width (CLAMP fills the part below the first
        // stop), then green, yellow, and red at the right end. Entry i of the table is the color
        // used for alpha i.
        LinearGradient gradient =
                new LinearGradient(0.0F,
                        0.0F,
                        gradientWidth,
                        1.0F,
                        new int[]{
                                Color.BLUE,
                                Color.GREEN,
                                Color.YELLOW,
                                Color.RED
                        },
                        new float[]{
                                0.25F,
                                0.55F,
                                0.85F,
                                1.0F
                        }, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        canvas.drawLine(0.0F, 0.0F, gradientWidth, 1.0F, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        this.colorLut = new int[gradientWidth];
        gradientBitmap.getPixels(this.colorLut, 0, gradientWidth, 0, 0, gradientWidth, 1);
    }

    final void buildGlowBitmap() {
        int transparent = Color.TRANSPARENT;
        int opaqueBlack = Color.BLACK;

        float noBlack = 0.0F;
        float lowBlack = 0.15F;
        float noAlpha = 1.0F;

        // Draws opaque black over the inner 15% of the radius, fading to transparent at the edge.
        // Only the alpha of this shape is used later.
        RadialGradient gradient =
                new RadialGradient(center,
                        center,
                        radius,
                        new int[] {
                                opaqueBlack,
                                opaqueBlack,
                                transparent
                        },
                        new float[]{
                                noBlack,
                                lowBlack,
                                noAlpha
                        }, Shader.TileMode.CLAMP);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
        RectF bitmapRect = new RectF(0.0F,
                                    0.0F,
                                    bitmapSize,
                                    bitmapSize);

        gradientBitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(gradientBitmap);
        canvas.drawOval(bitmapRect, paint);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void setPoints(ArrayList<HeatPoint> points)
    {
        this.points.clear();
        this.points.addAll(points);
    }

    public void setPageData(HeatMapData[] pages) {
        this.pages = pages;
        this.computeMaxCount();
        // An empty response sets maxCount to 0, so every level falls back to 50, and a toast tells
        // the user the page has no data yet.
        if (pages.length == 0) {
            Toast.makeText(AppState.getInstance().getForegroundActivity(), "当前页面尚无热图数据", Toast.LENGTH_SHORT).show();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void clear() {
        pages = new HeatMapData[0];
        points.clear();
    }
}
