/*
 * Holds process-wide state and start-up work. onCreate stores the application context and
 * initialises the preference, intent and OnezAPI helpers. It then resets the liveness action list
 * to eye, mouth and head-right. The other static fields are shared globals that other code sets
 * and reads; nothing here fills them.
 */
package com.lanrivia.track;

import android.app.Application;
import android.content.Context;

import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.lanrivia.track.model.Person;
import com.lanrivia.track.utils.SharedPreferencesUtils;
import com.lanrivia.track.wrapper.IntentWrapper;

import java.util.ArrayList;
import java.util.List;

import onez.api.OnezAPI;

public class RygkApplication extends Application {
    // 应用上下文：本地账户文件存放在应用私有目录
    public static Context context;
    public static int id;
    public static int type;
    public static Person person;
    // 服务器端的程序版本
    public static int v;
    // 民警待审批的请假数
    public static int msgcount_mj_qingjia;
    // 活体检测动作
    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
    public static boolean isLivenessRandom = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        SharedPreferencesUtils.init(this);
        IntentWrapper.init(this);
        OnezAPI.init(this);
        // Cleared first so the list holds exactly these three actions, whatever it held before.
        livenessList.clear();
        livenessList.add(LivenessTypeEnum.Eye);
        livenessList.add(LivenessTypeEnum.Mouth);
        livenessList.add(LivenessTypeEnum.HeadRight);
    }
}
