/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The map widget: a plain view of one colour. A tap is a map click at the tapped coordinate; a
 * drag pans the camera.
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFE9EEF1;

    private final AMap map = new AMap(this);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(BACKGROUND);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.touched(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) dragging = true;
                if (dragging) {
                    map.panned(event.getX() - lastX, event.getY() - lastY, false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) map.panned(event.getX() - lastX, event.getY() - lastY, true);
                else map.clicked(event.getX(), event.getY());
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
