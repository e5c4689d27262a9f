/*
 * Holds one face layer's state: its layer index, art file name, colour matrix, the tab and grid
 * cells that picked the art and the colour, and the picked colour as an int. The fields are public
 * and mutable, and each setter only assigns; MyPropertiesConfig stores every field except the
 * colour matrix.
 */
package com.jalnetor.game2015facebody;

/**
 * The record of one layer of the face: its art, its colour and the tab cells that chose them.
 */
public class MyImageInfo 
{
    /**
     * Layer index, set only by the constructor.
     */
    private int mSencePos;
    public String Filename;
    /**
     * Not stored by MyPropertiesConfig, so a record read back has null here.
     */
    public float[] mColor;
    public int mcurTabPosition;
    public int mgridviewposition;
    public int mColorTabPosition;
    public int mColorGridViewPosition;
    /**
     * ARGB value, stored and read back by MyPropertiesConfig.
     */
    public int mIntColor;

    public MyImageInfo(int sencePos, String filename, float[] color, int curTabPosition, int gridviewPosition,
            int colorTabPosition, int colorGridViewPosition, int intColor) 
    {
        mSencePos = sencePos;
        Filename = filename;
        mColor = color;
        mcurTabPosition = curTabPosition;
        mgridviewposition = gridviewPosition;
        mColorTabPosition = colorTabPosition;
        mColorGridViewPosition = colorGridViewPosition;
        mIntColor = intColor;
    }

    public int getSencePos() 
    {
        return mSencePos;
    }

    public void setFilename(String filename) 
    {
        Filename = filename;
    }

    public void setColor(float[] color) 
    {
        mColor = color;
    }

    public void setCurTabPosition(int position) 
    {
        mcurTabPosition = position;
    }

    public void setGridviewPosition(int position) 
    {
        mgridviewposition = position;
    }

    public void setColorTabPosition(int position) 
    {
        mColorTabPosition = position;
    }

    public void setColorGridViewPosition(int position) 
    {
        mColorGridViewPosition = position;
    }

    public void setIntColor(int color) 
    {
        mIntColor = color;
    }
}
