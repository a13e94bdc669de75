/*
 * Reduces images in two stages: decoding at a reduced sample size, then re-encoding as JPEG at
 * falling quality until the data is about 200 KB or less. getSelectedImage copies a chosen picture
 * into an "mcsdk" folder under the app's private files directory and returns that copy's path. A
 * helper checks the storage and camera runtime permissions and requests any that are missing.
 */
package com.game.module.libs.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 *  Bitmap相关的工具类
 */

public class BitmapUtils {
    /**
     * 按尺寸压缩
     *
     * @param srcPath 原始图片路径
     * @return
     */
    public static Bitmap getimage2(String srcPath) {
        // The first decode only fills outWidth and outHeight; the returned bitmap is null and is
        // replaced by the second decode.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 开始读入图片，此时把options.inJustDecodeBounds 设为true，即只读边不读内容
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;// 这里设置高度为800f
        float ww = 480f;// 这里设置宽度为480f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1; // be=1表示不缩放
        // Only the longer side is checked. A 1920x1080 image gives be = (int)(1920/480) = 4, and a
        // 1080x1920 image gives (int)(1920/800) = 2. Square images match neither branch and are
        // decoded at full size.
        if (w > h && w > ww) { // 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) { // 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0){
            be = 1;
        }
        newOpts.inSampleSize = be;// 设置缩放比例
        // 重新读入图片，注意此时已经把 newOpts.inJustDecodeBounds 设回 false
        bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
    }

    /**
     * 质量压缩
     *
     * @param image
     * @return
     */
    public static Bitmap compressImage(Bitmap image) {
        // Keeps the pixel dimensions and lowers only the JPEG quality, returning a new bitmap
        // decoded from the final bytes; the input bitmap is not recycled.
        if (image==null){
            return null;
        }
        Logger.i("start compressImage");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Integer division means the loop continues only from 201 KB (205,824 bytes) upward.
        // Quality runs 100, 90, ... 0; after quality 0 the counter becomes -10 and the loop ends
        // even if the data is still larger.
        while (baos.toByteArray().length / 1024 > 200 && options >= 0) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
    }

    /**
     * The copy is named after the source's file name only, and an existing non-empty copy is
     * reused without reading the source, so two pictures with the same name resolve to the same
     * cached file.
     */
    public static String getSelectedImage(Context context,String picturePath){
        if(TextUtils.isEmpty(picturePath)){
            return null;
        }
        String diskPath =context.getApplicationContext().getFilesDir().getAbsolutePath()+File.separator+"mcsdk";
        String mSelectedImagePath = picturePath.substring(picturePath.lastIndexOf(File.separator)+1);
        String imgPathInput = diskPath + File.separator + mSelectedImagePath;
        File file = new File(imgPathInput);
        if (!file.exists()||file.length()==0) {
            FileOutputStream fos;
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();
                fos = new FileOutputStream(file);
                Logger.i("picturePath,size:"+new File(picturePath).length());
                FileInputStream fis = new FileInputStream(picturePath);
                Bitmap bitmap= BitmapFactory.decodeStream(fis);
                fis.close();
                // Sources over 200 KB are first quality-compressed; every copy is then written as
                // JPEG at quality 60, whatever the source format.
                if(new File(picturePath).length()>200*1024){
                    bitmap = compressImage(bitmap);
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
            } catch (IOException e) {
                // Failures are only printed, and the method still returns the target path below,
                // which may point to an empty or missing file.
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

        }
        Logger.i("newImgPath,size:"+new File(imgPathInput).length());
        return imgPathInput;
    }

    /**
     * Each missing permission shows its own toast and sends its own request, with request codes 9
     * and 10, and the result arrives later through the activity's permission callback. The return
     * value reflects only the state at call time: true only if both were already granted.
     */
    public static boolean checkAndRequestPermissionAbove23(Activity context){
        boolean granted=true;
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
            granted=false;
            CommonUtils.showToast(context, "请开启文件存储权限！");
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},9);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
            granted=false;
            CommonUtils.showToast(context, "请开启拍照权限！");
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CAMERA},10);
        }
        return granted;
    }
}
