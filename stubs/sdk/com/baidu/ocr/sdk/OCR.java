package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Baidu OCR client. There is no OCR service: the access token is made up
 * locally, and an ID card is "recognised" by reading a text file beside its image,
 * {@code <image path>.txt}, in UTF-8, one {@code key=value} per line. Keys: name, address,
 * idNumber, gender, ethnic (front); issueAuthority, signDate, expiryDate (back), dates as
 * yyyyMMdd. A missing text file is reported through onError. Results are posted on the main
 * looper.
 */
public class OCR {
    private static OCR instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OCR getInstance() {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /**
     * The sk and context arguments are ignored and no network call is made, while Baidu's client
     * sends both keys to its service to get a token.
     */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        final String ak, String sk) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken("local-" + ak));
            }
        });
    }

    public void recognizeIDCard(IDCardParams params, final OnResultListener<IDCardResult> listener) {
        final File card = new File(params.getImageFile().getPath() + ".txt");
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> fields;
                try {
                    fields = readFields(card);
                } catch (IOException e) {
                    listener.onError(new OCRError("no card text at " + card.getPath()));
                    return;
                }
                listener.onResult(new IDCardResult(fields));
            }
        });
    }

    public void release() {
    }

    private static Map<String, String> readFields(File file) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0) {
                    fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
        return fields;
    }
}
