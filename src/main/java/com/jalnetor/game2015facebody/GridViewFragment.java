/*
 * Builds one page of the editor: a five-column grid of cells for the tab given at creation. A cell
 * is either part art read from the app's assets, or a palette colour read from colour resources,
 * with a custom colour picker last. Taps are not applied here: they are broadcast with the cell
 * name, grid position and tab so the activity can apply them, and the picker's OK is broadcast the
 * same way with the chosen ARGB value. The checked cell comes from the activity's static per-tab
 * array, so the activity's state decides what shows as selected whenever the page is recreated.
 */
package com.jalnetor.game2015facebody;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * One tab's page: a grid of its cells, parts named after their art or colours named after their resources.
 */
public class GridViewFragment extends Fragment 
{
    /**
     * Bundle key for the tab index; newInstance writes it and onCreateView reads it.
     */
    private static final String ARG_TAB = "tab";

    /** The name of each part tab's art, a four-digit number following it; null for the colour tabs. */
    private static final String[] PART_PREFIXES = 
    { "hair1", null, "face2", null, "body2", "eye2", null, "eyebrow2", "mouth2", "nose1", "feature2", "glasses1", "hat1", "background1" };

    /** The tabs of the optional parts: their first cell names no art, so that part is taken off. */
    private static final List<Integer> OPTIONAL_TABS = Arrays.asList(0, 10, 11, 12);

    /**
     * Name of the cell that removes an optional part; it matches no asset, and getCellImage draws
     * a close icon for it.
     */
    private static final String NONE_CELL = "none";
    /**
     * The last cell of a colour tab; tapping it opens the picker instead of broadcasting.
     */
    private static final String PICKER_CELL = "picker";

    /**
     * Index into PART_PREFIXES and into the activity's per-tab arrays.
     */
    private int mTab;
    /**
     * Cell height and thumbnail width in pixels: 96 on the 480 layout, e.g. 216 on a 1080-wide
     * screen.
     */
    private int mCellSize;
    /**
     * Cell names in grid order; a grid position indexes it directly, and the name at that position
     * is what gets broadcast.
     */
    private final ArrayList<String> mCells = new ArrayList<String>();
    /**
     * Every asset file of this part tab; getCellImage stacks those whose names start with a cell's
     * name.
     */
    private final ArrayList<String> mAssets = new ArrayList<String>();

    /**
     * The tab goes into the arguments Bundle so that it survives the fragment being recreated by
     * the system.
     */
    public static GridViewFragment newInstance(int tab) 
    {
        GridViewFragment fragment = new GridViewFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        mTab = getArguments().getInt(ARG_TAB);
        mCellSize = new AdaptScreen(getActivity()).screenTransformW(96);
        // Cleared because the view can be created again for the same fragment, and the cells would
        // otherwise be added twice.
        mCells.clear();
        if (PART_PREFIXES[mTab] == null) 
        {
            addColorCells();
        } 
        else 
        {
            addPartCells(PART_PREFIXES[mTab]);
        }

        GridView grid = new GridView(getActivity());
        grid.setNumColumns(5);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        grid.setAdapter(new CellAdapter());
        // Checks the cell the activity recorded for this tab; grid positions match mCells
        // positions.
        grid.setItemChecked(MainBaseActionActivity.TABSelectedPisition[mTab], true);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
                // The picker cell broadcasts nothing itself; only its dialog's OK does.
                if (PICKER_CELL.equals(mCells.get(position))) 
                {
                    showColorPicker(position);
                    return;
                }
                // Only a receiver registered for this action sees the choice; nothing on this page
                // changes directly.
                Intent intent = new Intent("TAB_IMG_CLICKED_ACTION_NAME");
                intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_SELECTED_CELL_NAME", mCells.get(position));
                intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_GRID_POSITION", position);
                intent.putExtra("TAB_IMG_CLICKED_ACTION_NAME_EXTRA_TAB_POSITION", mTab);
                getActivity().sendBroadcast(intent);
            }
        });
        return grid;
    }

    // color0 stands for the art's own colours and has no resource; the palette follows, then the picker
    private void addColorCells() 
    {
        // The activity resolves a name to a resource id, 0 meaning that no such colour exists.
        MainBaseActionActivity activity = (MainBaseActionActivity) getActivity();
        mCells.add("color0");
        // Counts up from color1 and stops at the first missing name, so the palette must be
        // numbered without gaps: with color1 to color8 defined, the cells are color0, color1 to
        // color8 and the picker, ten in all.
        for (int i = 1; activity.getResId("color" + i, "color") != 0; i++) 
        {
            mCells.add("color" + i);
        }
        mCells.add(PICKER_CELL);
    }

    private void addPartCells(String prefix) 
    {
        // Cleared for the same reason as mCells, since this can run again on the same fragment.
        mAssets.clear();
        TreeSet<String> names = new TreeSet<String>();
        try 
        {
            // Only the asset root is listed; a listing failure is printed and leaves the grid
            // empty or partial.
            for (String asset : getActivity().getAssets().list("")) 
            {
                if (asset.startsWith(prefix) && asset.endsWith(".png")) 
                {
                    mAssets.add(asset);
                    // A cell name is the prefix plus the four characters after it, so all files
                    // sharing those characters become one cell; the TreeSet keeps the names sorted
                    // and unique.
                    names.add(asset.substring(0, prefix.length() + 4));
                }
            }
        } 
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        // The none cell goes ahead of the sorted names, so on optional tabs the art cells start at
        // position 1.
        if (OPTIONAL_TABS.contains(mTab)) 
        {
            mCells.add(NONE_CELL);
        }
        mCells.addAll(names);
    }

    /**
     * Resolves a cell to what the grid shows: system icons for the none and picker cells, a flat
     * colour for palette cells, and for part cells every matching asset stacked as layers.
     */
    private Drawable getCellImage(String cell) 
    {
        if (NONE_CELL.equals(cell)) 
        {
            return getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        if (PICKER_CELL.equals(cell)) 
        {
            return getResources().getDrawable(android.R.drawable.ic_menu_edit);
        }
        if (PART_PREFIXES[mTab] == null) 
        {
            int colorId = ((MainBaseActionActivity) getActivity()).getResId(cell, "color");
            // color0 has no resource, so it shows the revert icon and stands for the art's own
            // colours.
            return colorId == 0 ? getResources().getDrawable(android.R.drawable.ic_menu_revert)
                    : new ColorDrawable(getResources().getColor(colorId));
        }
        ArrayList<Drawable> layers = new ArrayList<Drawable>();
        for (String asset : mAssets) 
        {
            // Prefix match on the whole file name: every file that starts with the cell name
            // becomes one layer, in asset-list order.
            if (asset.startsWith(cell)) 
            {
                try 
                {
                    // Each layer is decoded and scaled to the cell width; a file that fails to
                    // read is printed and left out.
                    layers.add(new BitmapDrawable(getResources(),
                            MyCTools.decodeStream(MyCTools.getAssetInputStream(getActivity(), asset), mCellSize)));
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        // With no matching files this is an empty LayerDrawable, which draws nothing.
        return new LayerDrawable(layers.toArray(new Drawable[layers.size()]));
    }

    /** A colour picker of four bars (alpha, red, green, blue); its OK hands the colour to the activity. */
    private void showColorPicker(final int position) 
    {
        Context context = getActivity();
        final View preview = new View(context);
        final SeekBar[] bars = new SeekBar[4];
        int[] barColors = { Color.GRAY, Color.RED, Color.GREEN, Color.BLUE };
        // Starts from the tab's recorded custom colour when the activity marks it valid, otherwise
        // from opaque gray.
        int color = MainBaseActionActivity.TABSelectedColorValid[mTab] ? MainBaseActionActivity.TABSelectedColor[mTab] : Color.GRAY;
        preview.setBackgroundColor(color);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The preview strip is one cell tall.
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mCellSize));
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() 
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
            {
                // Any bar change recolours the preview from all four bars.
                preview.setBackgroundColor(getPickedColor(bars));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) 
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) 
            {
            }
        };
        for (int i = 0; i < bars.length; i++) 
        {
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            // Bar i takes byte 3 - i of the colour, alpha first: for 0x80FF4020 the bars start at
            // 128, 255, 64 and 32; the unsigned shift keeps alpha from going negative.
            bars[i].setProgress((color >>> (24 - 8 * i)) & 0xFF);
            // Tints each bar with its channel's colour, gray standing for alpha.
            bars[i].getProgressDrawable().setColorFilter(barColors[i], PorterDuff.Mode.SRC_IN);
            layout.addView(bars[i]);
        }
        // Listeners are attached only after every bar exists and has its starting progress:
        // getPickedColor reads all four bars, and setProgress above would otherwise call it while
        // later entries are still null.
        for (SeekBar bar : bars) 
        {
            bar.setOnSeekBarChangeListener(listener);
        }

        new AlertDialog.Builder(context).setTitle("Pick a colour").setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() 
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                        Intent intent = new Intent("HOLO_PICKER_ACTION_NAME");
                        intent.putExtra("HOLO_PICKER_EXTRA_OP", "OK");
                        intent.putExtra("HOLO_PICKER_EXTRA_TAB_POSITION", mTab);
                        intent.putExtra("HOLO_PICKER_EXTRA_GRID_POSITION", position);
                        // The colour is read from the bars when OK is pressed.
                        intent.putExtra("HOLO_PICKER_EXTRA_COLOR_VALUE", getPickedColor(bars));
                        getActivity().sendBroadcast(intent);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Reads the bars in alpha, red, green, blue order, the order in which showColorPicker filled
     * them; each is 0 to 255 because of setMax.
     */
    private static int getPickedColor(SeekBar[] bars) 
    {
        return Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
    }

    /**
     * Serves mCells to the grid; item ids are the positions.
     */
    private class CellAdapter extends BaseAdapter 
    {
        @Override
        public int getCount() 
        {
            return mCells.size();
        }

        @Override
        public Object getItem(int position) 
        {
            return mCells.get(position);
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            // Reuses a recycled ImageView when offered; layout, padding and background are set
            // again each time because a reused view may come from any cell.
            ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(getActivity());
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
            cell.setPadding(4, 4, 4, 4);
            cell.setBackgroundResource(R.drawable.cell_background);
            // The image is rebuilt on every bind, so part cells decode their assets again whenever
            // they scroll into view.
            cell.setImageDrawable(getCellImage(mCells.get(position)));
            return cell;
        }
    }
}
