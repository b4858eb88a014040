// Stand-in for the Baidu OCR SDK's OCR: the access-token licence check always refuses (no key is made);
// ID card recognition reads the card's words from a text file beside the photo (<photo>.txt with lines name=... and idNumber=...).
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class OCR {

    private static final OCR INSTANCE = new OCR();

    private final Handler main = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static OCR getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    /** The licence check: no licence is granted here, so it always answers onError. */
    public void initAccessToken(final OnResultListener<AccessToken> listener, Context context) {
        // No request goes to the Baidu service, as the SDK's initAccessToken would make; the
        // refusal is posted to the main looper.
        final OCRError error = new OCRError("授权失败：未获得 OCR 许可，access token 被拒绝");
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /** No token is ever granted. */
    public AccessToken getAccessToken() {
        return null;
    }

    /** No licence key is ever made. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        // The Baidu SDK uploads the photo to its recognition service; here the fields come only
        // from the .txt file beside it, and the card side and direction settings are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                IDCardResult result = null;
                OCRError error = null;
                try {
                    result = readCard(params.getImageFile());
                } catch (IOException e) {
                    error = new OCRError("身份证识别失败：" + e.getMessage());
                }
                final IDCardResult finalResult = result;
                final OCRError finalError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalError != null) {
                            listener.onError(finalError);
                        } else {
                            listener.onResult(finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    private static IDCardResult readCard(File photo) throws IOException {
        if (photo == null) {
            throw new IOException("没有照片");
        }
        File words = new File(photo.getPath() + ".txt");
        if (!words.isFile()) {
            throw new IOException("未识别到身份证信息");
        }
        String name = null;
        String idNumber = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(words), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("name")) {
                    name = value;
                } else if (key.equals("idNumber")) {
                    idNumber = value;
                }
            }
        } finally {
            reader.close();
        }
        return new IDCardResult(name == null ? null : new Word(name), idNumber == null ? null : new Word(idNumber));
    }
}
