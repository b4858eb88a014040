package com.lanrivia.track;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrivia.track.model.Data;
import com.lanrivia.track.utils.SharedPreferencesUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.concurrent.Callable;

/** Shared setup of the police screens' tests: the signed-in officer, waiting, a direct SOAP call. */
public final class PoliceTestSupport {
    /** The seed's officer (type 3) supervising persons 1001-1003. */
    public static final int POLICE_ID = 3001;

    private PoliceTestSupport() {
    }

    public static void signInPolice() {
        SharedPreferencesUtils.putInt("user", "id", POLICE_ID);
        SharedPreferencesUtils.putInt("user", "type", 3);
        SharedPreferencesUtils.putString("user", "name", "刘警官");
        RygkApplication.id = POLICE_ID;
    }

    /** Idles the main looper every 50 ms until the condition holds, for up to 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
            } catch (RuntimeException ignored) {
                // not ready yet
            }
            Thread.sleep(50);
        }
        fail("condition not reached in 10 s");
    }

    /** Calls the backend's SOAP method the way the screens do and returns its text. */
    public static String soap(String method, String... keysAndValues) throws Exception {
        SoapObject request = new SoapObject("http://tempuri.org/", method);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            request.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = request;
        envelope.dotNet = true;
        new HttpTransportSE(Data.getUrl()).call(Data.getUrl(), envelope);
        return envelope.getResponse().toString();
    }
}
