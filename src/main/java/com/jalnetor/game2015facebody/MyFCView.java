/*
 * Composes a face bitmap from up to 15 layers stored by index. addSenceNODraw, deleteSence and
 * clear set or remove layers and their colour matrices without drawing. Draw then paints the
 * layers from index 0 upward onto a new bitmap and hands it to the listener, so higher indexes
 * cover lower ones.
 */
package com.jalnetor.game2015facebody;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Composes the face out of its 15 layers ("sences" 0 to 14), each drawn through its own colour matrix.
 */
public class MyFCView 
{
    /**
     * Length of both layer arrays; a layer index outside 0 to 14 throws.
     */
    public static final int SENCE_COUNT = 15;

    public interface DrawListener 
    {
        /**
         * Receives a new bitmap on every Draw call.
         */
        void onDraw(Bitmap bitmap);
    }

    private final int mWidth;
    private final int mHeight;
    private final int mSenceWidth;
    private final Bitmap[] mSences = new Bitmap[SENCE_COUNT];
    /**
     * Colour matrix per layer, 20 floats as ColorMatrixColorFilter takes them; null draws the art
     * unchanged.
     */
    private final float[][] mColors = new float[SENCE_COUNT][];
    private DrawListener mDrawListener;

    /**
     * @param width the width of the composed face
     * @param height the height of the composed face
     * @param senceWidth the width that each layer is drawn at, its height kept in ratio
     */
    public MyFCView(int width, int height, int senceWidth) 
    {
        mWidth = width;
        mHeight = height;
        mSenceWidth = senceWidth;
    }

    public void setDrawListener(DrawListener listener) 
    {
        mDrawListener = listener;
    }

    /**
     * Only stores; filename is not kept, and nothing shows until Draw.
     */
    public void addSenceNODraw(Bitmap bitmap, String filename, float[] colors, int sencePos) 
    {
        mSences[sencePos] = bitmap;
        mColors[sencePos] = colors;
    }

    public void deleteSence(int sencePos) 
    {
        mSences[sencePos] = null;
        mColors[sencePos] = null;
    }

    public void clear() 
    {
        for (int i = 0; i < SENCE_COUNT; i++) 
        {
            deleteSence(i);
        }
    }

    public void Draw() 
    {
        Bitmap face = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        // Lower indexes are painted first, so later layers cover them.
        for (int i = 0; i < SENCE_COUNT; i++) 
        {
            Bitmap sence = mSences[i];
            if (sence == null) 
            {
                continue;
            }
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (mColors[i] != null) 
            {
                paint.setColorFilter(new ColorMatrixColorFilter(mColors[i]));
            }
            // Each layer is scaled to mSenceWidth from the top-left corner with its ratio kept: a
            // 480 x 600 layer at width 240 is drawn 240 x 300, and anything past the face bitmap
            // is clipped.
            int senceHeight = mSenceWidth * sence.getHeight() / sence.getWidth();
            canvas.drawBitmap(sence, null, new Rect(0, 0, mSenceWidth, senceHeight), paint);
        }
        // Without a listener the composed bitmap is dropped.
        if (mDrawListener != null) 
        {
            mDrawListener.onDraw(face);
        }
    }
}
