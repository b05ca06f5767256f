package e8;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import fenromex.msearch.util.helpers.StyleManager;
import gb.BackgroundRequestEvent;

/**
 * Копирует выбранное изображение в файл фона главного экрана
 * <p>
 * The picked image (intent data) is copied to files/msearch_back.jpg and the background code is
 * switched to backCode (2, the image), which makes the main screen load it. Any failure asks the
 * main screen for the default background instead.
 */
public final class BackgroundImageTask implements Runnable {
    public final Activity activity;
    public final Intent intent;
    public final StyleManager style;
    public final int backCode;

    public BackgroundImageTask(Activity activity, Intent intent, StyleManager style, int backCode) {
        this.activity = activity;
        this.intent = intent;
        this.style = style;
        this.backCode = backCode;
    }

    @Override
    public void run() {
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            in = activity.getContentResolver().openInputStream(intent.getData());
            File fileToBeModified = new File(activity.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
            // createNewFile does nothing for an existing file; FileOutputStream truncates it, so
            // an old image is overwritten.
            fileToBeModified.createNewFile();
            fileOutputStream = new FileOutputStream(fileToBeModified);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            // The posted BackgroundChangedEvent makes the main screen load the new file.
            style.setBackCode(backCode, true);
        } catch (Exception e) {
            BackgroundRequestEvent event = new BackgroundRequestEvent();
            event.mode = 2;
            EventBus.getDefault().post(event);
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
