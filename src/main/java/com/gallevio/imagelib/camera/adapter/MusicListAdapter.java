/*
 * Fills the music picker's cells from a MusicInfoList that setData can swap, reusing recycled
 * views and marking the entry whose id matches selectedId.
 */
package com.gallevio.imagelib.camera.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.music.MusicInfo;
import com.gallevio.imagelib.resources.music.MusicInfoList;

/**
 * The music picker's cells: the icon and name of each entry, the chosen one marked.
 */
public class MusicListAdapter extends BaseAdapter {
    private final Context context;
    private MusicInfoList musicList;
    /** The numeric id of the chosen entry; 0 is the stop entry. */
    public int selectedId;

    public MusicListAdapter(Context context, MusicInfoList musicList) {
        this.context = context;
        this.musicList = musicList;
    }

    public void setData(MusicInfoList musicList) {
        // Only swaps the reference; the cells change when the list next asks for views.
        this.musicList = musicList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no items.
        return musicList == null ? 0 : musicList.size();
    }

    @Override
    public MusicInfo getItem(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across a swapped list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.music_item, parent, false);
        MusicInfo music = getItem(position);
        ImageView icon = view.findViewById(R.id.music_icon);
        if (music.nativeIconId != 0) {
            Glide.clear(icon);
            icon.setImageResource(music.nativeIconId);
        } else if (!TextUtils.isEmpty(music.logoUrl)) {
            Glide.with(context).load(music.logoUrl).into(icon);
        }
        ((TextView) view.findViewById(R.id.music_name)).setText("0".equals(music.id) ? context.getString(R.string.music_stop) : music.packageName);
        // Compared as text: a selectedId of 0 marks the stop entry, and a selectedId of 7 marks
        // the entry with id "7".
        view.setSelected(String.valueOf(selectedId).equals(music.id));
        return view;
    }
}
