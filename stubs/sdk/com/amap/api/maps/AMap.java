/*
 * Stand-in for AMap's 3D map SDK (com.amap.api.maps): the served jar lacks members the app calls.
 * The map view is a renderer, so this one draws nothing: overlays are kept in lists, the camera is
 * a position and a zoom. Only the members the app calls.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}: its overlays, its camera and its listeners. Screen and map
 * coordinates are related by the Web Mercator projection with 256-pixel tiles.
 */
public final class AMap {
    public interface OnMapClickListener { void onMapClick(LatLng latLng); }

    public interface OnMapTouchListener { void onTouch(MotionEvent event); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.397470), 10f);
    private boolean myLocationEnabled;
    private OnMapClickListener clickListener;
    private OnMapTouchListener touchListener;
    private OnCameraChangeListener cameraListener;

    AMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(markers, options);
        markers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(polylines, options);
        polylines.add(p);
        return p;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the camera listener hears of it when the move has settled. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = fit(update);
        } else {
            camera = new CameraPosition(update.target, clampZoom(update.zoom));
        }
        final CameraPosition settled = camera;
        main.post(() -> {
            OnCameraChangeListener l = cameraListener;
            if (l != null) l.onCameraChangeFinish(settled);
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener l) { clickListener = l; }

    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }

    public void setOnCameraChangeListener(OnCameraChangeListener l) { cameraListener = l; }

    // ---- gestures, from MapView ----

    void touched(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
    }

    void clicked(float x, float y) {
        if (clickListener != null) clickListener.onMapClick(fromScreen(x, y));
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void panned(float dx, float dy, boolean finished) {
        double[] c = project(camera.target, camera.zoom);
        camera = new CameraPosition(unproject(c[0] - dx, c[1] - dy, camera.zoom), camera.zoom);
        if (cameraListener != null) {
            if (finished) cameraListener.onCameraChangeFinish(camera);
            else cameraListener.onCameraChange(camera);
        }
    }

    // ---- projection ----

    private LatLng fromScreen(float x, float y) {
        double[] c = project(camera.target, camera.zoom);
        return unproject(c[0] + x - view.getWidth() / 2.0, c[1] + y - view.getHeight() / 2.0, camera.zoom);
    }

    private CameraPosition fit(CameraUpdate u) {
        LatLngBounds b = u.bounds;
        LatLng centre = unproject(
            (project(b.southwest, 0)[0] + project(b.northeast, 0)[0]) / 2,
            (project(b.southwest, 0)[1] + project(b.northeast, 0)[1]) / 2, 0);
        double w = view.getWidth() - u.left - u.right;
        double h = view.getHeight() - u.top - u.bottom;
        double spanX = Math.abs(project(b.northeast, 0)[0] - project(b.southwest, 0)[0]);
        double spanY = Math.abs(project(b.northeast, 0)[1] - project(b.southwest, 0)[1]);
        float zoom = MAX_ZOOM;
        if (w > 0 && h > 0 && (spanX > 0 || spanY > 0)) {
            double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
            zoom = (float) (Math.log(scale) / Math.log(2));
        } else if (w <= 0 || h <= 0) {
            zoom = camera.zoom;
        }
        // the padding shifts the box's centre off the view's centre
        double[] cc = project(centre, clampZoom(zoom));
        LatLng target = unproject(cc[0] - (u.left - u.right) / 2.0, cc[1] - (u.top - u.bottom) / 2.0, clampZoom(zoom));
        return new CameraPosition(target, clampZoom(zoom));
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    /** World pixel coordinates of [p] at [zoom]. */
    private static double[] project(LatLng p, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, p.latitude))));
        double x = (p.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[] {x, y};
    }

    private static LatLng unproject(double x, double y, float zoom) {
        double size = 256 * Math.pow(2, zoom);
        double lng = x / size * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / size;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
