package com.lanrivia.learning.listener;

public interface VideoStateListener {
    /**
     * 播放完成
     * */
    void onComplete();
    /**
     * 未播放
     * */
    void onStateNormal();
    /**
     * 准备中
     * */
    void onPreparing();
    /**
     * 视频播放中
     * */
    void onPlaying();

    /**
     * 暂停视频播放
     * */
    void onPause();

    /**
     * Touch callback; the other methods each mark a playback state or a control event.
     */
    void onTouch();

    /**
     * 气泡在一段时间后消失
     * */
    void onStartDismissControlViewTimer();

    /**
     * 单击
     * */
    void onStartClick();

    /**
     * 进度条
     * */
    void onProgressChanged(int progress);

    /**
     * 播放
     * */
    void onStart();


}
