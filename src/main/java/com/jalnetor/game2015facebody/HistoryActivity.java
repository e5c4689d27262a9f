/*
 * Lists the photos in the app's game2015face folder, in external files storage when it is
 * available and internal storage otherwise, as a three-column grid of thumbnails sorted by
 * descending path. Tapping one finishes with RESULT_OK and the file's path under "Key".
 */
package com.jalnetor.game2015facebody;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * The saved photos, newest first; a tap hands that photo's path back under "Key".
 */
public class HistoryActivity extends Activity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // getExternalFilesDir returns null when shared storage is unavailable, and internal
        // storage is used then.
        File filesDir = getExternalFilesDir(null) == null ? getFilesDir() : getExternalFilesDir(null);
        final File[] photos = new File(filesDir, "game2015face").listFiles();
        // File ordering compares paths, so the grid runs in descending order of file name.
        Arrays.sort(photos, Collections.reverseOrder());
        // Thumbnail width and row height: 160 on the 480 layout.
        final int size = new AdaptScreen(this).screenTransformW(160);

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // Resource id 0 is never inflated, because getView builds its own views.
        grid.setAdapter(new ArrayAdapter<File>(this, 0, photos) 
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) 
            {
                ImageView thumb = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                thumb.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                try 
                {
                    // Each bind decodes the whole file and scales it to the thumbnail width; a
                    // read failure is printed and the view is returned without a new image.
                    thumb.setImageBitmap(MyCTools.decodeStream(new FileInputStream(getItem(position)), size));
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
                return thumb;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // photos is the same array the adapter shows, so the grid position picks the
                // tapped file.
                setResult(RESULT_OK, new Intent().putExtra("Key", photos[position].getPath()));
                finish();
            }
        });
        setContentView(grid);
    }
}
