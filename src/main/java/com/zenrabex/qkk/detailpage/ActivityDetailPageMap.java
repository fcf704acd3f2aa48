/*
 * Shows a route on a full-screen map, using a list of points passed in the launching intent, or
 * shows an error layout when that list is missing or empty. onCreate reads the points, centres the
 * camera on the middle point at zoom 15, drops a pin on each point and joins consecutive points
 * with blue line segments. On the error path mMapView stays null, so every lifecycle override
 * checks it before forwarding the call to the map.
 */
package com.zenrabex.qkk.detailpage;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.bean.MapPointBean;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailPageMap extends ActivityBase implements View.OnClickListener {

    /**
     * Extra key for the parcelable point list; the map header in AdapterDetailPage uses it when it
     * opens this screen.
     */
    public static final String KEY_INTENT_MAPPOINTS = "points";
    private MapView mMapView;
    private ArrayList<MapPointBean> mMapPointList;
    private View mLayoutError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailpage_map);

        StatusBarUtil.setStatusBarBgColor(this, R.color.default_color);
        StatusBarUtil.setStatusBarTextDark(getWindow(), true);
        mLayoutError = findViewById(R.id.layout_error);
        findViewById(R.id.back).setOnClickListener(this);
        Intent intent = getIntent();
        mMapPointList = intent.getParcelableArrayListExtra(KEY_INTENT_MAPPOINTS);

        // Returning here skips all map setup and leaves mMapView null.
        if (mMapPointList == null || mMapPointList.size() == 0) {
            mLayoutError.setVisibility(View.VISIBLE);
            return;
        }

        LogHelper.d("devlog", "ActivityDetailPageMap map mMapPointList = " + mMapPointList.size());
        mMapView = findViewById(R.id.mapview);
        // The map view must get onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        List<LatLng> points = new ArrayList<>();

        for (int i = 0; i < mMapPointList.size(); i++) {
            MapPointBean point = mMapPointList.get(i);
            points.add(new LatLng(point.latitude, point.longitude));
        }

        AMap aMap = mMapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        // Centres on the middle point: the size times 0.5 is truncated, so 5 points give index 2
        // and 4 points also give index 2.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(points.get((int) (points.size() * 0.5f))));

        // 绘制轨迹
        for (int i = 0; i < points.size(); i++) {
            LatLng latLng = points.get(i);
            // The pin bitmap is decoded again for every point inside this loop.
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pin));
            aMap.addMarker(new MarkerOptions().icon(bitmap).position(latLng));
            // Each point after the first adds one two-point segment back to the point before it,
            // so n points give n pins and n - 1 segments.
            if (i > 0) {
                LatLng latLngPrev = points.get(i - 1);
                aMap.addPolyline(new PolylineOptions()
                        .add(latLngPrev, latLng)
                        .color(Color.BLUE).width(3));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the closing animation from ActivityBase after the default back handling.
        closeActivityAnim();
    }
}
