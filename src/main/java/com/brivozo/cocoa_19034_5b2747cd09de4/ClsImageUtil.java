/*
 * Loads an image URI scaled down so its long side is at most MAX_SIZE, and writes bitmaps to JPEG
 * files in a given folder.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClsImageUtil
{
    private static final int MAX_SIZE = 1280;
    private Context utilCon = null;
    //============= class & object start =======================//
    public ClsImageUtil(Context con)
    {
        utilCon = con;
    }
    //============= class & object end   =======================//
    /** 긴 변이 MAX_SIZE 이하가 되도록 줄여서 읽기, 못 읽으면 null */
    public Bitmap resizeImg(Uri uri){
        BitmapFactory.Options options = new BitmapFactory.Options();
        try (InputStream in = utilCon.getContentResolver().openInputStream(uri)) {
            // The first pass reads only the dimensions. It uses up the stream, so the second pass
            // opens the URI again.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        try (InputStream in = utilCon.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
    /** JPEG로 저장하고 파일 경로를 돌려줌 */
    public String saveBitmapToImg(Bitmap bitmap, File folder){
        File file = new File(folder, "img_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90. The method returns null if the file cannot be opened or written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
    public static void recycle(Bitmap bitmap){
        // Accepts null and an already recycled bitmap, so repeated calls do nothing.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
