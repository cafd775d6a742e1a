/*
 * Shows a horizontal list of music tracks for the camera screen. MusicDownloadManager fetches the
 * list, and setMusicList puts a fixed stop entry at index 0 and marks entries the manager already
 * holds with archieveState 2 before giving them to MusicListAdapter. A click either selects its
 * entry at once or downloads it through the fragment's FragmentManager and selects it when the
 * download ends. selectMusic sets the adapter's selectedId and notifies MusicSelectionListener.
 * Clicks do nothing until setListener has been called; without setFragment, fetch errors show no
 * toast and downloads never start.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.baselib.hlistview.AdapterView;
import com.gallevio.baselib.hlistview.HListView;
import com.gallevio.baselib.hlistview.ItemClickListener;
import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.baselib.resources.ResourceListener;
import comroidapp.baselib.util.DebugLog;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.camera.adapter.MusicListAdapter;
import com.gallevio.imagelib.resources.music.MusicDownloadManager;
import com.gallevio.imagelib.resources.music.MusicInfo;
import com.gallevio.imagelib.resources.music.MusicInfoList;
import com.gallevio.imagelib.resources.music.MusicUtils;

import java.util.List;

public class MusicListView extends LinearLayout implements ItemClickListener
{
    private Context context;
    private MusicListAdapter musicAdapter;
    private HListView listView;
    private MusicSelectionListener selectListener;
    /**
     * Null until the first setMusicList; after that, index 0 always holds the stop entry.
     */
    public MusicInfoList musicList;
    /**
     * The entry that selectMusic reports; onItemClick sets it from the clicked position.
     */
    MusicInfo selectedMusic;
    /**
     * When true, the next setMusicList scrolls near the entry whose id equals
     * FilterSelection.configVersion, then clears the flag.
     */
    private boolean scrollPending;
    Fragment fragment;
    
    public void setListener(final MusicSelectionListener selectListener) {
        this.selectListener = selectListener;
    }
    
    /**
     * The first argument to fetchResources depends on whether a non-empty list is already held: 2
     * if it is, 3 if not.
     */
    public final void refreshMusicList() {
        if (this.musicList != null && this.musicList.size() > 0) {
            this.fetchMusicList(true);
        }
        else {
            this.fetchMusicList(false);
        }
    }
    
    private void fetchMusicList(final boolean hasList) {
        // The result is read as a MusicInfoList, and both callbacks post their work back to this
        // view.
        MusicDownloadManager.getInstance().fetchResources(hasList ? 2 : 3, 0, 100, false, MusicInfoList.class, new ResourceListener() {
            @Override
            public final void onError(final int code, final Exception ex) {
                if (MusicListView.this.fragment == null) {
                    return;
                }
                // View.post puts the toast on the UI thread's queue, so this callback can run on
                // any thread.
                MusicListView.this.post(new Runnable() {
                    @Override
                    public final void run() {
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(MusicListView.this.fragment.getActivity(), "Get Music List Failed", 0).show();
                    }
                });
            }
            
            @Override
            public final void onSuccess(final Object o) {
                // The list is replaced on the UI thread, because setMusicList changes the adapter.
                MusicListView.this.post(new Runnable() {
                    @Override
                    public final void run() {
                        MusicListView.this.setMusicList((MusicInfoList)o);
                    }
                });
            }

            @Override
            public final void onCancelled() {
            }
        });
    }
    
    public MusicListView(final Context context, final AttributeSet set) {
        super(context, set);
        this.scrollPending = false;
        this.context = context;
        this.setUpView();
    }
    
    public MusicListView(final Context context) {
        super(context);
        this.scrollPending = false;
        this.context = context;
        this.setUpView();
    }
    
    public void setFragment(final Fragment fragment) {
        this.fragment = fragment;
    }
    
    private void setUpView() {
        // With attachToRoot true, inflate returns the root, this view itself, so the background
        // and findViewById below act on this MusicListView.
        final View inflate = ((LayoutInflater)this.getContext().getSystemService("layout_inflater")).inflate(R.layout.music_listview_layout, this, true);
        // CameraManager mode 2 uses the preview background colour; every other mode uses the
        // face-list colour.
        if (CameraManager.getInstance().getMode() == 2) {
            inflate.setBackgroundColor(this.getResources().getColor(R.color.preview_background_color));
        }
        else {
            inflate.setBackgroundColor(this.getResources().getColor(R.color.facelistview_bg));
        }
        (this.listView = (HListView)inflate.findViewById(R.id.music_list)).setOnItemClickListener(this);
        // A ColorDrawable of colour 0 is fully transparent, so pressed rows show no highlight.
        this.listView.setSelector(new ColorDrawable(0));
        this.listView.setOnItemClickListener(this);
        // musicList is still null during construction; real rows arrive later through
        // setMusicList, which calls setData.
        this.musicAdapter = new MusicListAdapter(this.context, this.musicList);
        this.listView.setAdapter(this.musicAdapter);
        this.musicAdapter.notifyDataSetChanged();
    }
    
    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position) {
        if (this.selectListener == null) {
            return;
        }
        // The position counts the stop entry, so position 0 is always the stop row.
        this.selectedMusic = this.musicList.get(position);
        if (position == 0) {
            this.selectMusic();
            return;
        }
        // If MusicUtils.isValid accepts the entry, it is selected without a download; otherwise
        // the else branch downloads it.
        if (MusicUtils.isValid(this.selectedMusic, true)) {
            // The entry is selected straight away when archieveState is 3, or when it is not 1 and
            // the manager's items contain it. Otherwise it falls through and is marked 2. If
            // getItems() is null and the state is not 3, the first group is false, so contains is
            // never called on null.
            if (this.selectedMusic.archieveState != 1 && (MusicDownloadManager.getInstance().getItems() != null || this.selectedMusic.archieveState == 3) && (this.selectedMusic.archieveState == 3 || MusicDownloadManager.getInstance().getItems().contains(this.selectedMusic))) {
                this.selectMusic();
                return;
            }
            this.selectedMusic.archieveState = 2;
            MusicDownloadManager.getInstance().addItem(this.selectedMusic);
            this.selectMusic();
        }
        else {
            if (this.fragment == null) {
                return;
            }
            // The anonymous download callback captures this local copy, not the field.
            final MusicInfo selectedMusic = this.selectedMusic;
            if (selectedMusic == null) {
                return;
            }
            // Without a network, only the error dialog is shown and no download starts.
            if (!NetworkUtils.isNetworkConnected()) {
                NetworkUtils.showNetworkErrorDialog(this.context);
                return;
            }
            new StringBuilder("SelfieCam/Music/download/click/").append(selectedMusic.id);
            AnalyticsTracker.track();
            DebugLog.log("download click" + selectedMusic.id);
            // The download is driven through the fragment's FragmentManager, which is why a
            // fragment is required.
            MusicDownloadManager.getInstance().download(selectedMusic, this.fragment.getFragmentManager(), new ResourceListener() {
                @Override
                public final void onCancelled() {
                }
                
                @Override
                public final void onError(final int code, final Exception ex) {
                }
                
                // Receives the archive path. The update applies to the entry captured when the
                // download started, and only while the fragment is still added. That entry is
                // then selected.
                @Override
                public final void onSuccess(final Object o) {
                    final String s = (String)o;
                    if (MusicListView.this.fragment == null || !MusicListView.this.fragment.isAdded()) {
                        return;
                    }
                    selectedMusic.archieveState = 2;
                    selectedMusic.archivesPath = s;
                    MusicDownloadManager.getInstance().addItem(selectedMusic);
                    new StringBuilder("SelfieCam/Music/download/success/").append(selectedMusic.id);
                    AnalyticsTracker.track();
                    DebugLog.log("download success" + selectedMusic.id);
                    // selectMusic reads the field, so it is set back to the downloaded entry,
                    // which another click may have replaced.
                    MusicListView.this.selectedMusic = selectedMusic;
                    MusicListView.this.selectMusic();
                }
            });
        }
    }
    
    /**
     * After the first call, the same MusicInfoList object is cleared and refilled, and the
     * argument's elements are copied into it.
     */
    public final void setMusicList(final MusicInfoList musicList) {
        if (this.musicList == null) {
            this.musicList = new MusicInfoList();
        }
        else {
            this.musicList.clear();
        }
        // The stop entry has id "0", which selectMusic turns into selectedId 0.
        this.musicList.add(0, new MusicInfo("0", "null", R.drawable.gallevio_imagelib_icon_stop_tracker));
        this.musicList.addAll(musicList);
        // The state is set on the manager's own MusicInfo objects that the list contains by
        // equals, not on the list's rows.
        final List<MusicInfo> items = MusicDownloadManager.getInstance().getItems();
        if (items != null && items.size() > 0) {
            for (final MusicInfo musicInfo : items) {
                if (this.musicList.contains(musicInfo)) {
                    musicInfo.archieveState = 2;
                }
            }
        }
        this.musicAdapter.setData(this.musicList);
        this.musicAdapter.notifyDataSetChanged();
        // Scrolls so the matching entry has up to two entries before it. A match at index 5
        // scrolls to 3; a match at 0 to 2, or no match, scrolls to 0.
        if (this.scrollPending) {
            this.scrollPending = false;
            int i = 0;
            int selection = 0;
        Label_0160:
            while (i < this.musicList.size()) {
                if (String.valueOf(FilterSelection.configVersion).equals(this.musicList.get(i).id)) {
                    selection = i;
                    break Label_0160;
                }
                ++i;
            }
            if (selection > 2) {
                selection -= 2;
            }
            else {
                selection = 0;
            }
            this.listView.setSelection(selection);
        }
    }
    
    /**
     * Each caller shown here runs from onItemClick, after its check that selectListener is not
     * null; this method does not check it again.
     */
    final void selectMusic() {
        if (this.selectedMusic != null && this.musicAdapter != null) {
            new StringBuilder("SelfieCam/Music/click/").append(this.selectedMusic.id);
            AnalyticsTracker.track();
            DebugLog.log("click = " + this.selectedMusic.id);
            final MusicListAdapter musicAdapter = this.musicAdapter;
            // Integer.valueOf requires a numeric id; a non-numeric one throws
            // NumberFormatException.
            musicAdapter.selectedId = Integer.valueOf(this.selectedMusic.id);
            this.selectListener.onMusicSelected(this.selectedMusic);
            // Redrawing the rows makes the new selectedId visible.
            this.musicAdapter.notifyDataSetChanged();
        }
    }
}
