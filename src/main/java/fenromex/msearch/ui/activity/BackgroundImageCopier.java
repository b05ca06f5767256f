package fenromex.msearch.ui.activity;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import core.DataUpdater;

/**
 * Копирует выбранное изображение в файл фона главного экрана
 */
final class BackgroundImageCopier implements Runnable {
    final MainActivity activity;
    final Intent intent;

    /**
     * Creates a new instance.
     *
     * @param activity The activity that receives the new background.
     * @param intent   The intent with the chosen image.
     */
    BackgroundImageCopier(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        InputStream in = null;
        FileOutputStream fileOutputStream = null;
        try {
            in = activity.appContext.getContentResolver().openInputStream(intent.getData());
            File fileToBeModified = new File(activity.appContext.getFilesDir().getAbsolutePath() + "/msearch_back.jpg");
            // createNewFile does nothing for an existing file; FileOutputStream truncates it, so
            // an old image is overwritten.
            fileToBeModified.createNewFile();
            fileOutputStream = new FileOutputStream(fileToBeModified);
            DataUpdater.copy(in, fileOutputStream);
            // The style is switched to image before loading, so a failed load resets it to white.
            activity.mainScreenSettings.changeBackgroundStyle(2);
            activity.loadBackgroundImage(true);
        } catch (Exception e) {
            // Any failure falls back to the default background on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.setDefaultBackground(true);
                }
            });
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
