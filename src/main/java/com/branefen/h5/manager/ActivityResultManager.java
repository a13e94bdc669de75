/*
 * Turns the result of a gallery pick or camera capture into a Uri and hands it to
 * GameWebViewManager.onReceiveValue, which forwards it to the current web view wrapper. For the
 * camera, setTakePicUri must store the photo path before process runs, because that result is read
 * from the field and not from the Intent. Every path through process ends by delivering either a
 * Uri or null, with null for a cancelled, failed or unknown request.
 */
package com.branefen.h5.manager;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.game.module.libs.utils.Logger;
import com.branefen.h5.GameActivity;
import com.branefen.h5.webview.GameWebViewManager;
import com.galrotor.component.sqfileprovider.SQFileProvider;

import java.io.File;
import java.util.Locale;

public class ActivityResultManager {
    /**
     * Created lazily by getInstance, which is synchronized so that concurrent first callers get
     * the same object.
     */
    private static ActivityResultManager instance;
    /**
     * Path of the photo the camera was asked to write. It is read only for request code 101 and is
     * not cleared afterwards.
     */
    private String picTakeUri = null;


    private ActivityResultManager() {

    }

    public static synchronized ActivityResultManager getInstance() {
        if (instance == null) {
            instance = new ActivityResultManager();
        }
        return instance;
    }

    public void setTakePicUri(String uri) {
        picTakeUri = uri;
    }


    /**
     * Any result code other than RESULT_OK delivers null at once. A request code other than 100 or
     * 101 leaves filePath as the empty string, which also ends in null.
     */
    public void process(int requestCode, int resultCode, Intent data) {
        Logger.i(String.format(Locale.getDefault(), "onActivityResult(),requestCode:%d,resultCode:%d", requestCode, resultCode));
        if (resultCode != Activity.RESULT_OK) {
            GameWebViewManager.getInstance().onReceiveValue(null);
            return;
        }
        String filePath = "";
        // 100: picked from gallery, 101: taken with camera
        if (requestCode == 100) {
            Uri uri = data.getData();
            try {
                // Resolves the picked content Uri to a filesystem path through the MediaStore DATA
                // column. A null cursor gives null; an empty cursor or a missing column throws and
                // is caught, and both cases end in null being delivered.
                String[] proj = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = GameActivity.getInstance().getContentResolver();
                Cursor cursor = resolver.query(uri, proj, null, null, null);
                if (cursor == null) {
                    filePath = null;
                } else {
                    try {
                        cursor.moveToFirst();
                        int column_index = cursor.getColumnIndex(proj[0]);
                        filePath = cursor.getString(column_index);
                    } finally {
                        // Closing in finally releases the cursor even when reading the column
                        // throws.
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleResponse(null);
            }
        } else if (requestCode == 101) {
            filePath = picTakeUri;
            Logger.i("take pic filePath:" + filePath);
        }
        if (!TextUtils.isEmpty(filePath)) {
            //图片路径存在时
            handleResponse(filePath);
        } else {
            //图片路径不存在时
            handleResponse(null);
        }
    }

    private void handleResponse(String newPath) {
        Uri uri = null;
        if (!TextUtils.isEmpty(newPath)) {
            File file = new File(newPath);
            if (!TextUtils.isEmpty(newPath)) {
                uri = Uri.fromFile(file);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = SQFileProvider.getUriForFile(GameActivity.getInstance(), GameActivity.getInstance().getPackageName() + ".sqfileprovider", file);
            }
        }
        Logger.i("newPath:" + newPath + "，当前是否X5内核：" + GameWebViewManager.getInstance().isX5Init());
        GameWebViewManager.getInstance().onReceiveValue(uri);
    }
}
