/*
 * Keeps face records in an XML properties file, one entry per photo path. write loads the whole
 * file, replaces or adds the entry and rewrites the file; read loads it and parses the entry back
 * into MyImageInfo objects. One shared instance serves each requested path, and its methods are
 * synchronized, so reads and writes on that instance never overlap.
 */
package com.jalnetor.game2015facebody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The record of the saved faces: an XML properties file that keeps, under each photo's path,
 * the layers of that face ("sencePos,Filename,tab,grid,colorTab,colorGrid,color" separated by ';').
 */
public class MyPropertiesConfig 
{
    /**
     * Replaced whenever a different path is requested, so only the instance for the last path is
     * kept.
     */
    private static MyPropertiesConfig sInstance;

    private final File mFile;

    private MyPropertiesConfig(String configPath) 
    {
        mFile = new File(configPath);
    }

    public static synchronized MyPropertiesConfig getInstance(String configPath) 
    {
        if (sInstance == null || !sInstance.mFile.getPath().equals(configPath)) 
        {
            sInstance = new MyPropertiesConfig(configPath);
        }
        return sInstance;
    }

    public synchronized void write(String photoPath, ArrayList<MyImageInfo> list) throws IOException 
    {
        StringBuilder value = new StringBuilder();
        for (MyImageInfo info : list) 
        {
            // A layer becomes, e.g., 3,hair10005,0,5,1,3,-16777216, the colour being a signed int;
            // file names must therefore hold no ',' or ';', which read splits on.
            value.append(info.getSencePos()).append(',').append(info.Filename)
                    .append(',').append(info.mcurTabPosition).append(',').append(info.mgridviewposition)
                    .append(',').append(info.mColorTabPosition).append(',').append(info.mColorGridViewPosition)
                    .append(',').append(info.mIntColor).append(';');
        }
        // Loads first, so the entries for other photos are kept.
        Properties properties = load();
        properties.setProperty(photoPath, value.toString());
        // Opening the stream empties the file before the new contents are stored.
        OutputStream out = new FileOutputStream(mFile);
        try 
        {
            properties.storeToXML(out, null);
        } 
        finally 
        {
            out.close();
        }
    }

    public synchronized ArrayList<MyImageInfo> read(String photoPath) throws IOException 
    {
        String value = load().getProperty(photoPath);
        if (value == null) 
        {
            // A missing entry is reported as an IOException, the same way as a file failure.
            throw new IOException("No face is recorded for " + photoPath);
        }
        ArrayList<MyImageInfo> list = new ArrayList<MyImageInfo>();
        for (String layer : value.split(";")) 
        {
            // split drops trailing empty strings, but an empty value still yields one empty
            // string, which is skipped here.
            if (layer.isEmpty()) 
            {
                continue;
            }
            String[] f = layer.split(",");
            // Fields follow write's order; the colour matrix is not stored and comes back null.
            list.add(new MyImageInfo(Integer.parseInt(f[0]), f[1], null, Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Integer.parseInt(f[4]), Integer.parseInt(f[5]), Integer.parseInt(f[6])));
        }
        return list;
    }

    private Properties load() throws IOException 
    {
        Properties properties = new Properties();
        // No file yet means empty properties, so the first write creates the file.
        if (mFile.exists()) 
        {
            InputStream in = new FileInputStream(mFile);
            try 
            {
                properties.loadFromXML(in);
            } 
            finally 
            {
                in.close();
            }
        }
        return properties;
    }
}
