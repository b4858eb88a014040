// Stand-in for the Baidu track SDK's HistoryTrackResponse: the answer to a history query (status 0 = success, else the message says why).
package com.baidu.trace.api.track;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrackResponse {

    private final int tag;
    private final int status;
    private final String message;
    private final List<TrackPoint> trackPoints;

    public HistoryTrackResponse(int tag, int status, String message, List<TrackPoint> trackPoints) {
        this.tag = tag;
        this.status = status;
        this.message = message;
        this.trackPoints = trackPoints != null ? trackPoints : new ArrayList<TrackPoint>();
    }

    public int getTag() {
        return tag;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
