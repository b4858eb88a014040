// Stand-in for the face SDK's app-side Config: the licence id and licence file name the app passes to FaceSDKManager (no licence file is shipped).
package com.baidu.idl.face;

public class Config {

    public static String licenseID = "lanrivia-track-face-android";

    public static String licenseFileName = "idl-license.face-android";
}
