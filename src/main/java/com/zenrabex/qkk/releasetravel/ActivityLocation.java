/*
 * Location picker screen: the user moves the map under a fixed pin and confirms, and the point
 * under the pin is reverse-geocoded and returned to the caller. The starting point comes from the
 * intent; if both coordinates are 0, a one-shot AMap location fix runs after permission is
 * granted, otherwise the map is centred on the given point at once. On confirm, the pin tip's
 * screen position is projected to a LatLng and sent to an async reverse-geocode query. The
 * activity finishes from that callback, with RESULT_OK plus address, latitude and longitude on
 * success. Permission is requested on each check; a denial opens a dialog leading to the app's
 * settings, and coming back re-runs the check. MapView lifecycle calls are forwarded from the
 * activity's own.
 */
package com.zenrabex.qkk.releasetravel;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zenrabex.qkk.R;
import com.zenrabex.qkk.base.ActivityBase;
import com.zenrabex.qkk.util.LogHelper;
import com.zenrabex.qkk.util.StatusBarUtil;

public class ActivityLocation extends ActivityBase implements View.OnClickListener
{
    // 声明mAMap对象
    AMap mAMap;
    MapView mMapView = null;

    /**
     * Pin overlay drawn over the map; its bottom-centre pixel is the spot that confirm turns into
     * coordinates.
     */
    View mPointView;
    /**
     * These keys are used both to read the starting point in onCreate and to write the picked
     * point into the result; KEY_LONG's value is "log", so callers must use the constant rather
     * than a guessed literal.
     */
    public static final String KEY_LAT = "lat";
    public static final String KEY_LONG = "log";
    public static final String KEY_ADDRESS = "address";
    public AMapLocationClient mLocationClient = null;   //声明mLocationClient对象
    public AMapLocationListener mLocationListener;     //声明定位回调监听器
    public AMapLocationClientOption mLocationOption = null; //声明AMapLocationClientOption对象
    /**
     * Current centre; both coordinates equal to 0 is treated throughout as "no point known yet".
     */
    public double mCenterLat;
    public double mCenterLong;
    /**
     * Set by the location fix and then overwritten by the reverse-geocode result before it is
     * returned.
     */
    public String mAddress;
    MyLocationStyle myLocationStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        StatusBarUtil.setStatusBarTextDark(getWindow(), true);
        StatusBarUtil.setStatusBarBgColor(this, R.color.default_color);
        setPromptLayout(findViewById(R.id.layout_loading), null, null, null);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        mPointView = findViewById(R.id.iv_point);

        // Missing extras default to 0, so a caller that passes no point gets a fresh location fix
        // after permission instead of a map at 0,0.
        mCenterLat = getIntent().getDoubleExtra(KEY_LAT, 0);
        mCenterLong = getIntent().getDoubleExtra(KEY_LONG, 0);

        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(new AMapLocationListener()
        {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation)
            {
                if (aMapLocation != null)
                {
                    // Error code 0 is success; on any other code the centre keeps its previous
                    // value and the camera is not moved.
                    if (aMapLocation.getErrorCode() == 0)
                    {
                        mCenterLat = aMapLocation.getLatitude();//获取纬度
                        mCenterLong = aMapLocation.getLongitude();//获取经度
                        mAddress = aMapLocation.getAddress();
                        LogHelper.d("devtrace", "getLocation = " + mCenterLat + ", " + mCenterLong + ", mAddress = " + mAddress);
                        moveMapCenter();
                    } else
                    {
                        LogHelper.e("devtrace", "getLocation Error, ErrCode:"
                                + aMapLocation.getErrorCode() + ", errInfo:"
                                + aMapLocation.getErrorInfo());
                    }
                }
            }
        });

        //设置定位参数
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Single fix: the client delivers one result per startLocation, so the callback above runs
        // once each time afterPermission starts it.
        mLocationOption.setOnceLocation(true);
        // 设置是否返回最新定时（精确到秒）
        mLocationOption.setOnceLocationLatest(true);
        // 设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //缓存定位
        mLocationOption.setLocationCacheEnable(true);


        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);


        mMapView = findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        if (mAMap == null)
        {
            mAMap = mMapView.getMap();
        }

        // Runs last because afterPermission may start the location client or move the camera, and
        // both need mLocationClient and mAMap set above.
        checkPermission();
    }

    /**
     * Reads the coordinates under the pin and stores them as the new centre, then reverse-geocodes
     * them asynchronously; the activity is closed only from the geocode callback.
     */
    public void getMapLocationInfo()
    {
        // Target pixel is the pin's horizontal middle and bottom edge, e.g. a 60x90 pin at x=500,
        // y=800 gives (530, 890).
        int x = (int) (mPointView.getX() + mPointView.getWidth() * 0.5f);
        int y = (int) (mPointView.getY() + mPointView.getHeight());
        LogHelper.d("devtrace", "activitylocation x = " + x + ", y = " + y);
        LatLng latLng = mAMap.getProjection().fromScreenLocation(new Point(x, y));
        // If the projection gives null, nothing follows: no loading layout, no result, and the
        // screen stays open.
        if (latLng != null)
        {
            mCenterLat = latLng.latitude;
            mCenterLong = latLng.longitude;
            LogHelper.d("devtrace", "activitylocation latLng.lat = " + latLng.latitude + ", latLng.long = " + latLng.longitude);
            final GeocodeSearch geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener()
            {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode)
                {
                    // Hides the loading layout that was shown right after the query was sent.
                    dismissAllPromptLayout();
                    // A null result or any code other than 1000 leaves without calling setResult,
                    // so the caller receives the default cancelled result.
                    if (result != null && rCode == 1000)
                    {
                        RegeocodeAddress address = result.getRegeocodeAddress();
                        String formatAddress = address.getFormatAddress();
                        LogHelper.d("devtrace", "activitylocation formatAddress = " + formatAddress);
                        mAddress = formatAddress;
                        Intent intent = new Intent();
                        intent.putExtra(KEY_ADDRESS, mAddress);
                        // These are the projected pin coordinates, not the device's own location
                        // fix.
                        intent.putExtra(KEY_LAT, mCenterLat);
                        intent.putExtra(KEY_LONG, mCenterLong);
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    } else
                    {
                        LogHelper.d("devtrace", "formatAddress = null ");
                        onBackPressed();
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult result, int rCode)
                {
                }
            });

            LatLonPoint point = new LatLonPoint(latLng.latitude, latLng.longitude);
            // The query covers the pin point with a radius of 200 in the "autonavi" coordinate
            // type; the loading layout is shown after the async call and dismissed by its
            // callback.
            RegeocodeQuery query = new RegeocodeQuery(point, 200f, "autonavi");
            geocodeSearch.getFromLocationAsyn(query);
            showLoadingLayout();
        }
    }

    /**
     * Two separate camera moves: pan to the centre, then set zoom 15, so the zoom returns to 15
     * each time the centre is moved.
     */
    public void moveMapCenter()
    {
        if (mAMap != null)
        {
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mCenterLat, mCenterLong)));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(15f));
        }
    }

    /**
     * With no starting point, a one-shot fix is started and its callback moves the camera;
     * otherwise the given point is shown directly.
     */
    public void afterPermission()
    {
        if (mCenterLat == 0 && mCenterLong == 0)
        {
            //开始定位
            mLocationClient.startLocation();
        } else
        {
            moveMapCenter();
        }

    }

    /**
     * 在6.0系统上检查权限
     */
    protected void checkPermission()
    {
        // Below Android 6.0 permissions are granted at install, so the flow continues at once;
        // from 6.0 on, the request is made every time and the answer arrives in
        // onRequestPermissionsResult with code 101.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 101); //申请权限
        } else
        {
            afterPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 101:
                // Only the first entry is checked, since a single coarse-location permission was
                // requested; an empty array from an interrupted request counts as denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //调用获取的方法
                    afterPermission();
                } else
                {
                    askToOpenPermissions();
                }
                break;


            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Non-cancellable dialog, so the user must either leave the screen or open the app's system
     * settings page. Settings is started for request code 102, so returning from it re-runs
     * checkPermission.
     */
    private void askToOpenPermissions()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(ActivityLocation.this)
                .setTitle("权限申请")
                .setMessage("您未开启定位权限, 请去应用设置界面-权限管理中开启定位权限, 以正常使用位置信息相关功能")
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        onBackPressed();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // A failure to start the settings screen is only printed, leaving the
                        // dialog closed and the screen open without a location.
                        try
                        {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, 102);
                            overridePendingTransition(R.anim.activity_in_right2left, R.anim.activity_out_right2left);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                })
                .create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is ignored; permission is simply requested again,
        // which re-enters the same grant or denial path.
        if (requestCode == 102)
        {
            checkPermission();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                // Confirm with no known point just leaves with no result; otherwise the pin
                // position is geocoded and the activity closes from the geocode callback.
                if (mCenterLat == 0 && mCenterLong == 0)
                {
                    onBackPressed();
                } else
                {
                    getMapLocationInfo();
                }
                break;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops any pending location fix before the map view is destroyed.
        mLocationClient.stopLocation();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

}
