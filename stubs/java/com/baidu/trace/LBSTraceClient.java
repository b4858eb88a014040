// Stand-in for the Baidu track SDK's LBSTraceClient: sends the app's points to the track service (https://trace.example) and reads history tracks back; callbacks on the main looper.
package com.baidu.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.SortType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LBSTraceClient {

    static final String BASE_URL = "https://trace.example/api/track/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    private final Handler main = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    /** Sends one point of the entity (locTime in seconds). */
    public void addPoint(String entityName, double latitude, double longitude, long locTime) {
        String body;
        try {
            body = new JSONObject().put("entityName", entityName).put("latitude", latitude)
                    .put("longitude", longitude).put("locTime", locTime).toString();
        } catch (JSONException e) {
            return;
        }
        Request request = new Request.Builder().url(BASE_URL + "addpoint").post(RequestBody.create(JSON, body)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Unlike the Baidu SDK, the request's processed, processOption, supplementMode and
     * coordTypeOutput settings are never read, so the track is not processed; only sortType is
     * applied, by reversing the list after parsing.
     */
    public void queryHistoryTrack(final HistoryTrackRequest request, final OnTrackListener listener) {
        HttpUrl url = HttpUrl.get(BASE_URL + "gethistory").newBuilder()
                .addQueryParameter("entityName", request.getEntityName() == null ? "" : request.getEntityName())
                .addQueryParameter("startTime", String.valueOf(request.getStartTime()))
                .addQueryParameter("endTime", String.valueOf(request.getEndTime()))
                .build();
        CLIENT.newCall(new Request.Builder().url(url).get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                historyAnswer(listener, new HistoryTrackResponse(request.getTag(), 1, "网络连接失败: " + e.getMessage(), null));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                HistoryTrackResponse answer;
                try {
                    JSONObject reply = new JSONObject(response.body().string());
                    List<TrackPoint> points = new ArrayList<>();
                    JSONArray array = reply.optJSONArray("points");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject p = array.getJSONObject(i);
                        points.add(new TrackPoint(new LatLng(p.getDouble("latitude"), p.getDouble("longitude"))));
                    }
                    if (request.getSortType() == SortType.desc) {
                        Collections.reverse(points);
                    }
                    answer = new HistoryTrackResponse(request.getTag(), reply.optInt("status", 1), reply.optString("message"), points);
                } catch (JSONException e) {
                    answer = new HistoryTrackResponse(request.getTag(), 1, "HTTP " + response.code() + ": 返回数据无法解析", null);
                } finally {
                    response.close();
                }
                historyAnswer(listener, answer);
            }
        });
    }

    private void historyAnswer(final OnTrackListener listener, final HistoryTrackResponse response) {
        if (listener == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(response);
            }
        });
    }
}
