// Stand-in for the Baidu sample code's FileUtil: the one file in the app's files dir where a card photo is saved.
package com.baidu.aip.fp.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static File getSaveFile(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), "pic.jpg");
    }
}
