// Plain stand-in for com.google.android.maps.MapView (Google Maps v1 add-on); not the real library.
// It draws no tiles: a plain background with a cross at the centre, then its overlays, and it
// pans when dragged.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    private static final int BACKGROUND = 0xFFE8E4D8;
    private static final int CROSS = 0xFF333333;

    // Centre in microdegrees, kept as doubles so small drags do not lose precision.
    double centerLatitudeE6 = 44.4268e6;
    double centerLongitudeE6 = 26.1025e6;
    int zoom = 15;

    private boolean builtInZoomControls;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final Paint crossPaint = new Paint();

    private float lastX;
    private float lastY;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        crossPaint.setColor(CROSS);
        crossPaint.setStrokeWidth(2f);
        crossPaint.setAntiAlias(true);
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Microdegrees per pixel at the current zoom (plain linear, no Mercator). */
    double microdegreesPerPixel() {
        return 360e6 / (256.0 * Math.pow(2, zoom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        float cx = getWidth() / 2;
        float cy = getHeight() / 2;
        float arm = 10f;
        canvas.drawLine(cx - arm, cy, cx + arm, cy, crossPaint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, crossPaint);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();
                double scale = microdegreesPerPixel();
                // The map follows the finger, so the centre moves the other way:
                // dragging right shows land to the west, dragging down shows land to the north.
                centerLongitudeE6 -= (x - lastX) * scale;
                centerLatitudeE6 += (y - lastY) * scale;
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
