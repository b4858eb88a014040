// Stand-in for the Baidu track SDK's OnTrackListener: receives the history query's answer on the main looper.
package com.baidu.trace.api.track;

public abstract class OnTrackListener {

    public void onHistoryTrackCallback(HistoryTrackResponse response) {
    }
}
