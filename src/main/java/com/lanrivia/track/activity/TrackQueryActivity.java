/*
 * Holds a map view and a trace client; the options button opens TrackQueryOptionsActivity for a
 * result. When that result comes back with result code 1, onActivityResult builds a
 * HistoryTrackRequest from its extras, including processing, supplement, sort and
 * output-coordinate settings, and passes it to the trace client. The callback either shows the
 * service message or hands the points to drawTrack. drawTrack clears the map, marks the start and
 * end, draws the line and zooms to fit.
 */
package com.lanrivia.track.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SupplementMode;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.CoordType;
import com.baidu.trace.model.ProcessOption;
import com.baidu.trace.model.SortType;
import com.baidu.trace.model.TransportMode;
import com.lanrivia.track.R;
import com.lanrivia.track.utils.BitmapUtil;
import com.lanrivia.track.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹查询：标题栏的选项按钮打开 TrackQueryOptionsActivity，选定人员和时间段后
 * 查询该人员的历史轨迹，在地图上画出轨迹线和起点、终点标注。
 */
public class TrackQueryActivity extends BaseActivity {

    /** 打开查询条件页的请求码 */
    private static final int REQUEST_CODE = 1;
    /** 查询条件页返回的结果码 */
    private static final int RESULT_CODE = 1;
    /** 轨迹服务 ID */
    private static final long SERVICE_ID = 0;

    /**
     * mapView and baiduMap are set once in onCreate and used by drawTrack. traceClient is built
     * once and reused for every query.
     */
    private MapView mapView;
    private BaiduMap baiduMap;
    private LBSTraceClient traceClient;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_track_query;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.police_track_title);
        // Called before any query can reach drawTrack, which uses BitmapUtil's marker bitmaps.
        BitmapUtil.init();
        mapView = (MapView) findViewById(R.id.track_query_mapView);
        baiduMap = mapView.getMap();
        traceClient = new LBSTraceClient(getApplicationContext());
        findViewById(R.id.btn_main_activity_options).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TrackQueryActivity.this, TrackQueryOptionsActivity.class), REQUEST_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both a result intent and the matching result code are needed. A cancelled options screen
        // returns without querying or clearing the map.
        if (data == null || resultCode != RESULT_CODE) {
            return;
        }
        HistoryTrackRequest request = new HistoryTrackRequest(1, SERVICE_ID, data.getStringExtra("entityName"));
        // Missing times fall back to the current time, so a result without times asks for a window
        // of almost no length.
        request.setStartTime(data.getLongExtra("startTime", CommonUtil.getCurrentTime()));
        request.setEndTime(data.getLongExtra("endTime", CommonUtil.getCurrentTime()));
        request.setProcessed(data.getBooleanExtra("processed", true));
        ProcessOption processOption = new ProcessOption();
        processOption.setNeedDenoise(data.getBooleanExtra("denoise", true));
        processOption.setNeedVacuate(data.getBooleanExtra("vacuate", false));
        processOption.setNeedMapMatch(data.getBooleanExtra("mapmatch", false));
        processOption.setRadiusThreshold(data.getIntExtra("radius", 0));
        // Enum.valueOf needs the exact constant name, so transportMode, supplementMode, sortType
        // and coordTypeOutput must arrive as names. A missing or unknown name throws.
        processOption.setTransportMode(TransportMode.valueOf(data.getStringExtra("transportMode")));
        request.setProcessOption(processOption);
        request.setSupplementMode(SupplementMode.valueOf(data.getStringExtra("supplementMode")));
        request.setSortType(SortType.valueOf(data.getStringExtra("sortType")));
        request.setCoordTypeOutput(CoordType.valueOf(data.getStringExtra("coordTypeOutput")));
        traceClient.queryHistoryTrack(request, new OnTrackListener() {
            @Override
            public void onHistoryTrackCallback(HistoryTrackResponse response) {
                // A non-zero status means the query failed: the service message is shown and the
                // map keeps what it had.
                if (response.getStatus() != 0) {
                    CommonUtil.showTips(TrackQueryActivity.this, response.getMessage());
                    return;
                }
                drawTrack(response.getTrackPoints());
            }
        });
    }

    private void drawTrack(List<TrackPoint> trackPoints) {
        // Clearing comes first so that an empty result also removes the previous track.
        baiduMap.clear();
        if (trackPoints == null || trackPoints.isEmpty()) {
            CommonUtil.showTips(this, "没有轨迹数据");
            return;
        }
        List<LatLng> points = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (TrackPoint trackPoint : trackPoints) {
            // Each point is copied into the map SDK's LatLng and added to the bounds, so the final
            // zoom covers the whole track.
            LatLng latLng = new LatLng(trackPoint.getLocation().latitude, trackPoint.getLocation().longitude);
            points.add(latLng);
            builder.include(latLng);
        }
        // The start marker goes on the first point and the end marker on the last, in the order
        // returned. With a single point both markers share one spot.
        baiduMap.addOverlay(new MarkerOptions().icon(BitmapUtil.bmOnline).position(points.get(0)));
        baiduMap.addOverlay(new MarkerOptions().icon(BitmapUtil.bmOffline).position(points.get(points.size() - 1)));
        // 轨迹线至少要两个点
        if (points.size() > 1) {
            baiduMap.addOverlay(new PolylineOptions().width(10).color(0xAAFF0000).points(points));
        }
        // Fits the bounds of all points into the map view's current width and height.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), mapView.getWidth(), mapView.getHeight()));
    }
}
