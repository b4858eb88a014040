package com.lanrivia.track;

import com.lanrivia.track.utils.SharedPreferencesUtils;

/** What the ID card, SMS and wanted-person tests add to {@link TestSupport}. */
public final class CardsTestSupport {
    private CardsTestSupport() {
    }

    /** The seed's officer signed in with the lists of the persons he supervises, as the sign-in stores them. */
    public static void signInPoliceWithPersons() {
        TestSupport.signInPolice();
        SharedPreferencesUtils.putString("user", "idlist", "1001,1002,1003");
        SharedPreferencesUtils.putString("user", "namelist", "张三,李四,王五");
    }
}
