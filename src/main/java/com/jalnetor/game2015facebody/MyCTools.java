/*
 * Static helpers for bitmap input and output: opening an asset, decoding a stream into a bitmap
 * scaled to a given width, saving a bitmap as JPEG, and offering a saved file to other apps
 * through the system chooser.
 */
package com.jalnetor.game2015facebody;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyCTools 
{
    public static InputStream getAssetInputStream(Context context, String filename) throws IOException 
    {
        return context.getAssets().open(filename);
    }

    /** The image of the stream, scaled to the given width with its ratio kept; null when it holds none. */
    public static Bitmap decodeStream(InputStream is, int width) throws IOException 
    {
        Bitmap bitmap;
        try 
        {
            bitmap = BitmapFactory.decodeStream(is);
        } 
        finally 
        {
            // The stream is closed here even when decoding throws, so callers hand it over and
            // must not reuse it.
            is.close();
        }
        if (bitmap == null) 
        {
            return null;
        }
        // The height keeps the ratio, by integer division: a 600 x 800 image at width 96 becomes
        // 96 x (96 * 800 / 600) = 96 x 128.
        return ZoomBitmap(bitmap, width, width * bitmap.getHeight() / bitmap.getWidth());
    }

    public static Bitmap ZoomBitmap(Bitmap bitmap, int width, int height) 
    {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static void saveImage(Bitmap bitmap, String path) 
    {
        try 
        {
            OutputStream out = new FileOutputStream(path);
            try 
            {
                // JPEG at quality 100; the file at path is created or overwritten, and an I/O
                // failure is only printed, so the caller gets no sign of it.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } 
            finally 
            {
                out.close();
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
    }

    public static void SharePhoto(String path, Activity activity) 
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // The chooser lists apps that accept image/jpeg; the file goes to them as a file Uri built
        // from path.
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        activity.startActivity(Intent.createChooser(intent, "Share"));
    }
}
