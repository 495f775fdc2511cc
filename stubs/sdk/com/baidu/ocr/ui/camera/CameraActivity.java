package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Baidu OCR's camera screen. There is no camera here: the "photo" is the newest
 * image (.jpg, .jpeg or .png) that the host has put in the public Pictures folder
 * (Environment.getExternalStoragePublicDirectory(DIRECTORY_PICTURES)). It is copied to the
 * "outputFilePath" extra, and so is its card text file ({@code <image>.txt}, read by the
 * stand-in OCR) when there is one; the screen then returns RESULT_OK with the same "contentType"
 * extra. With no image, or when the copy fails, it returns RESULT_CANCELED. No screen is shown.
 */
public class CameraActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String outputFilePath = getIntent().getStringExtra("outputFilePath");
        File picture = newestPicture(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        if (outputFilePath != null && picture != null) {
            try {
                File output = new File(outputFilePath);
                copy(picture, output);
                File cardText = new File(picture.getPath() + ".txt");
                if (cardText.isFile()) {
                    copy(cardText, new File(output.getPath() + ".txt"));
                }
                Intent result = new Intent();
                result.putExtra("contentType", getIntent().getStringExtra("contentType"));
                setResult(RESULT_OK, result);
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static File newestPicture(File folder) {
        File[] files = folder == null ? null : folder.listFiles();
        File newest = null;
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                boolean image = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
                if (image && file.isFile() && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }

    private static void copy(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
