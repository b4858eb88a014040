package com.lanrivia.learning.listener;

/**
 * Channel move callbacks, each given a start and an end position.
 */
public interface OnChannelListener {


    void onItemMove(int starPos, int endPos);

    void onMoveToMyChannel(int starPos, int endPos);

    void onMoveToOtherChannel(int starPos, int endPos);
}
