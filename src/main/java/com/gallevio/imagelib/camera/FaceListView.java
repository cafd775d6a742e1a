/*
 * Shows face stickers as a horizontal strip of group tabs above a ViewPager that holds one
 * five-column grid page per group. loadStickers requests the sticker groups and models on an io
 * thread and, on the main thread, builds the pages with refreshGroupListUI, or with
 * refreshGroupList's fixed two-page set when the response lacks a group list or the request fails.
 * A tap on a grid item runs the handler from setupListener. Stickers not yet on disk are
 * downloaded one at a time through FaceStickerDownloadCache, and further taps wait in two parallel
 * queues. Ready stickers go to selectSticker, which writes FilterSelection's static fields,
 * notifies the listener and marks the choice in every adapter. setFragment, setEnterFrom and
 * setListener must be called before loadStickers for the reports, the entry-based tab choice and
 * the selection callbacks to act.
 */
package com.gallevio.imagelib.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.baselib.common.TipPopup;
import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.baselib.resources.ResourceCallback;
import com.gallevio.baselib.sns.api.ApiRequest;
import com.gallevio.baselib.sns.data.response.CameraStickerGroup;
import com.gallevio.baselib.sns.data.response.CameraStickerMember;
import com.gallevio.baselib.sns.data.response.CameraStickerModel;
import com.gallevio.baselib.sns.data.response.CameraStickerResponse;
import com.gallevio.baselib.view.IconFontTextView;
import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.camera.adapter.FaceListAdapter;
import com.gallevio.imagelib.camera.adapter.OnStickerItemClickListener;
import com.gallevio.imagelib.resources.facesticker.FaceStickerDownloadCache;
import com.gallevio.imagelib.resources.facesticker.FaceStickerFiles;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerList;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;

import comroidapp.baselib.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import jp.co.cyberagent.android.gpuimage.face.DefaultFaceStickerHelper;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FaceListView extends LinearLayout {
    /**
     * Rebuilt by each refresh method and also registered as a page change listener on viewPager.
     */
    FacePagerAdapter pagerAdapter;
    /**
     * Entry code set by setEnterFrom. refreshGroupListUI compares it with a fixed set of values to
     * choose the opening tab, and value 2 makes hasInitialSelection true.
     */
    byte enterFrom;
    ViewPager viewPager;
    /**
     * Sticker that selectSticker applies. Taps, findStickerTab and the initial selection set it.
     * When it is null and the page has an adapter, selectSticker only switches the page.
     */
    FaceStickerInfo selectedSticker;
    /**
     * recyclerViews, stickerAdapters and gridLayoutManagers are parallel arrays indexed by page
     * position, in the same order as the groupAdapter items. Both refresh methods rebuild all
     * three together.
     */
    RecyclerView[] recyclerViews;
    FaceListAdapter[] stickerAdapters;
    RecyclerView groupList;
    GroupAdapter groupAdapter;
    /**
     * Last page position handed to setPositionByScrollPos.
     */
    int scrollPosition = 0;
    String initialStickerId;
    /**
     * pendingDownloads and pendingTabIds are used as a pair: every offer and poll touches both, so
     * the nth queued sticker stays matched with the page index it was tapped on.
     */
    Queue<FaceStickerInfo> pendingDownloads = new LinkedList<>();
    Queue<Integer> pendingTabIds = new LinkedList<>();
    /**
     * True from the start of downloadSticker until its success, cancel or failure callback. While
     * it is true, taps on undownloaded stickers are queued instead of started.
     */
    boolean downloading = false;
    InitialSelection pageHelper;
    /**
     * Set from outside. When it is non-null, an initial sticker that is already downloaded is not
     * selected again in refreshGroupListUI.
     */
    FaceStickerInfo currentSticker;
    /**
     * Records only whether stickerMap already held entries when loadStickers started.
     */
    boolean hasStickers;
    /**
     * Server models converted to FaceStickerInfo and keyed by id. A new map replaces it on every
     * successful response.
     */
    Map<String, FaceStickerInfo> stickerMap;
    OnFaceStickerSelectedListener listener;
    /**
     * Item view of the latest tap. selectSticker uses its position to place the tip popup.
     */
    View selectedView;
    private TipPopup toast;
    /**
     * Sticker ids the tip popup has already been shown for. It is loaded lazily from AppConfig and
     * written back as one semicolon-joined string.
     */
    private List<String> shownToastIds;
    private IconFontTextView cancelIcon;
    GridLayoutManager gridLayoutManagers[];
    /**
     * Subscription from loadStickers. clearPending unsubscribes it.
     */
    private Subscription subscription;
    private HashSet<String> pendingIds = new HashSet<>();
    boolean hasClipGroup = false;
    private boolean autoSelect = false;
    /**
     * One-shot flags: each makes its analytics event fire at most once for the life of this view.
     */
    boolean scrollReported = false;
    boolean pageSelectReported = false;
    boolean pageScrollReported = false;
    /**
     * Set when the free-crop cache returns a null list while group "14" is being built, and never
     * reset here. setSmallCameraIcon then hides the icon for that group.
     */
    boolean clipGroupEmpty = false;
    private boolean unusedFlag = false;
    /**
     * refreshGroupList reads only the length of this array, so the fallback layout always has two
     * pages.
     */
    private String[] tabIds = {"clip", "hot"};
    private boolean needsRefresh = false;

    /**
     * Listens to the group strip, not to the sticker grids.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // State 1 is RecyclerView.SCROLL_STATE_DRAGGING. Event 18 is reported on the first
            // drag only, and only when the host is a CameraPreivewFragment.
            if (!scrollReported) {
                if (newState == 1 && fragment != null && fragment instanceof CameraPreivewFragment) {
                    scrollReported = true;
                    ((CameraPreivewFragment)fragment).reportEvent((byte) 18);
                }
            }
        }
    };

    /**
     * Stores the preselect id, the group id for the tab and the autoSelect flag before initView
     * inflates the layout. Nothing is loaded until loadStickers is called.
     */
    public FaceListView(Context context, String initialStickerId, String tabId, boolean autoSelect) {
        super(context);
        this.context = context;
        this.initialStickerId = initialStickerId;
        this.tabId = tabId;
        this.autoSelect = autoSelect;
        initView();
    }

    /**
     * Layout-inflation constructor. It leaves initialStickerId and tabId null, so
     * getPositionByTabId falls back to group 12 and hasInitialSelection depends only on enterFrom.
     */
    public FaceListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Searches only the page for tabId and compares ids ignoring case. The loop does not stop at a
     * hit, so the last match wins. Returns null when the page index is out of range, the adapter
     * is null or nothing matches.
     */
    private FaceStickerInfo findStickerById(String id) {
        int position = getPositionByTabId();
        if (position >= stickerAdapters.length) {
            return null;
        }
        FaceStickerInfo info = null;
        if (stickerAdapters[position] == null)
            return null;
        for (int i = 0; i < stickerAdapters[position].getStickerCount(); i++) {
            if (stickerAdapters[position].getSticker(i).id.equalsIgnoreCase(id)) {
                info = (FaceStickerInfo)stickerAdapters[position].getSticker(i);
            }
        }
        return info;
    }

    public void setFragment(Fragment f) {
        fragment = f;
    }

    public void setEnterFrom(byte from) {
        enterFrom = from;
    }

    public void setCurSticker(int stickerId) {
    }

    public void setCurrentFaceStickerInfo(FaceStickerInfo stickerInfo) {
        currentSticker = stickerInfo;
    }

    public void setListener(OnFaceStickerSelectedListener l) {
        listener = l;
    }

    /**
     * Drops every queued download and pending id and cancels the catalogue request. It does not
     * reset the downloading flag.
     */
    public final void clearPending() {
        if (pendingDownloads.size() > 0)
            pendingDownloads.clear();
        if (pendingTabIds.size() > 0)
            pendingTabIds.clear();
        if (pendingIds != null) {
            pendingIds.clear();
        }
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (groupList != null) {
            groupList.removeCallbacks(null);
        }
    }

    /**
     * The request runs on Schedulers.io and its result is delivered on the Android main thread. A
     * response that carries a group list goes to refreshGroupListUI. Anything else, and any error
     * from the request, goes to refreshGroupList.
     */
    public final void loadStickers() {
        if (stickerMap != null && stickerMap.size() > 0) {
            hasStickers = true;
        } else {
            hasStickers = false;
        }
        // The OnSubscribe emits a single onNext and no onCompleted, so the subscriber acts once
        // per call.
        subscription = Observable.create(new Observable.OnSubscribe<CameraStickerResponse>() {
            @Override
            public void call(Subscriber<? super CameraStickerResponse> subscriber) {
                CameraStickerResponse cameraStickerResponse = (CameraStickerResponse) new ApiRequest(CameraStickerResponse.class).execute();
                subscriber.onNext(cameraStickerResponse);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        CameraStickerResponse cameraStickerResponse= (CameraStickerResponse)o;
                        if (cameraStickerResponse != null && cameraStickerResponse.dataResponse != null
                                && cameraStickerResponse.dataResponse.cameraStickerGroupList != null) {
                            refreshGroupListUI(cameraStickerResponse.dataResponse.cameraStickerGroupList
                                    , cameraStickerResponse.dataResponse.cameraStickerModelList);
                        } else {
                            refreshGroupList();
                        }
                        // Runs after either refresh path when the requested tab or the last
                        // selected group is "14". The small camera icon is updated, and clip event
                        // 33 is reported first when the free-crop cache has no list.
                        if ("14".equalsIgnoreCase(tabId) || FilterSelection.lastSelIndex == Integer.valueOf("14")) {
                            LinkedList<FaceStickerInfo> clipStickerInfos = FreeCropStickerCache.getInstance().getItems();
                            if (clipStickerInfos == null) {
                                ((CameraPreivewFragment)fragment).reportClipEvent((byte)33, Integer.valueOf("14"));
                            }
                            setSmallCameraIcon(Integer.valueOf("14"));
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        refreshGroupList();
                    }
                });
    }

    /**
     * Offline layout. Page 0 is group "14", filled from the free-crop cache. Page 1 is group "1",
     * filled with the bundled local stickers. It then selects the initial sticker in the tab for
     * tabId.
     */
    final void refreshGroupList() {
        DebugLog.info("refreshGroupListUINoNetwork");
        List<FaceViewPage> pages = new ArrayList<>();
        recyclerViews = new RecyclerView[tabIds.length];
        stickerAdapters = new FaceListAdapter[tabIds.length];
        gridLayoutManagers = new GridLayoutManager[tabIds.length];

        FaceStickerList localStickers = new FaceStickerList();
        List<CameraStickerGroup> groups = new ArrayList<>();
        for (int i = 0; i < tabIds.length; i++) {
            final int tmpIndex = i;
            recyclerViews[i] = new RecyclerView(getContext());
            // Five columns per row. The lookup reads stickerAdapters[tmpIndex] each time layout
            // asks, so the adapter may be created after the manager. Items the adapter reports as
            // full-span take all five columns.
            final GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (stickerAdapters[tmpIndex] != null && stickerAdapters[tmpIndex].isFullSpan(position)) {
                        return manager.getSpanCount();
                    }
                    return 1;
                }
            });
            gridLayoutManagers[i] = manager;
            recyclerViews[i].setLayoutManager(manager);
            if (i == 0) {
                FaceStickerList clipStickers = new FaceStickerList();
                CameraStickerGroup clipGroup = new CameraStickerGroup();
                clipGroup.id = "14";
                LinkedList<FaceStickerInfo> clipStickers2 = FreeCropStickerCache.getInstance().getItems();
                FaceStickerInfo clipButton = new FaceStickerInfo("500", "clip", R.drawable.img_wowfilter_clip_added);
                if (clipStickers2 != null) {
                    clipStickers.addAll(clipStickers2);
                    // The clip entry with id "500" is placed at index 0, ahead of the cached
                    // clips. When the cache returns null, the page stays empty and no clip entry
                    // is added.
                    clipStickers.add(0, clipButton);
                } else {
                    clipGroupEmpty = true;
                }
                stickerAdapters[i] = new FaceListAdapter<>(context, clipStickers);
                pages.add(new FaceViewPage(context, recyclerViews[0], stickerAdapters[0], pageCallback));
                groups.add(clipGroup);
            } else if (i == 1) {
                CameraStickerGroup localGroup = new CameraStickerGroup();
                localGroup.id = "1";
                localStickers.addAll(getLocalStickers());
                stickerAdapters[i] = new FaceListAdapter<>(context, localStickers);
                pages.add(new FaceViewPage(context, recyclerViews[1], stickerAdapters[1], pageCallback));
                List<CameraStickerMember> stickerMembers = new ArrayList<>();
                // Gives the local group nine members with identifiers 2 through 10, so its member
                // list is not empty when GroupAdapter receives it.
                for (int js = 2; js <= 10; js++) {
                    CameraStickerMember member = new CameraStickerMember();
                    member.identifier = js;
                    stickerMembers.add(member);
                }
                localGroup.StickerList = stickerMembers;
                groups.add(localGroup);
            }
            // Must come after the adapter for page i exists, because setupListener returns early
            // on a null adapter.
            setupListener(i);
        }
        groupAdapter = new GroupAdapter(this, groups, context);
        groupList.setAdapter(groupAdapter);
        pagerAdapter = new FacePagerAdapter(this, pages, pageCallback);
        if (viewPager != null)
            viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Has to follow the groupAdapter assignment, since findStickerById goes through
        // getPositionByTabId, which reads groupAdapter.
        selectedSticker = findStickerById(initialStickerId);

        if (fragment != null && fragment instanceof CameraPreivewFragment) {
            ((CameraPreivewFragment) fragment).updateFaceFilterLayout();
        }
        viewPager.setCurrentItem(getPositionByTabId());
        // Selects inside the tab shown. If initialStickerId is not found, findPositionById yields
        // item 0.
        selectSticker(findPositionById(initialStickerId), getPositionByTabId());
    }

    /**
     * Runs in five steps: convert the models into stickerMap, prune the groups, build one page per
     * remaining group, choose the opening tab, then apply any initial selection. A null group list
     * falls through to refreshGroupList.
     */
    private void refreshGroupListUI(List<CameraStickerGroup> groups, List<CameraStickerModel> models) {
        DebugLog.info("refreshGroupListUI");
        stickerMap = new HashMap<>();
        for (CameraStickerModel cameraStickerModel : models) {
            FaceStickerInfo stickerInfo = new FaceStickerInfo();
            stickerInfo.id = cameraStickerModel.identifier;
            stickerInfo.author = cameraStickerModel.author;
            stickerInfo.packageName = cameraStickerModel.identifier;
            // A model with pinned "1" gets type 2, and every other model gets type 1.
            if ("1".equals(cameraStickerModel.pinned)) {
                stickerInfo.type = 2;
            } else {
                stickerInfo.type = 1;
            }
            stickerInfo.archivesUrl = cameraStickerModel.path;
            // A missing or non-numeric zip_size yields 0, because parseInt throws
            // NumberFormatException for both null and bad text.
            try {
                stickerInfo.archivesSize = Integer.parseInt(cameraStickerModel.zip_size);
            } catch (NumberFormatException e) {
                stickerInfo.archivesSize = 0;
            }
            stickerInfo.logoUrl = cameraStickerModel.getLogoUrl();
            stickerInfo.big225IconUrl = cameraStickerModel.getBigLogoUrl();
            stickerInfo.limitEndTime = cameraStickerModel.endTime;
            stickerInfo.timeLimitBgColor = cameraStickerModel.time_limit_background_color;
            // lockState is changed only for unlockType "1", as in FaceStickerInfo. Otherwise it keeps its default.
            if ("1".equals(cameraStickerModel.unlockType)) {
                stickerInfo.lockState = 2;
            }
            stickerInfo.archivesPath = FaceStickerFiles.getPackageDir(stickerInfo.packageName);
            // archieveState is 3 for a bundled local sticker, 2 when the package is on disk and 1
            // otherwise. The tap handler later moves state-1 or uncached stickers to 2 before
            // selecting them.
            if (DefaultFaceStickerHelper.isLocalSticker(stickerInfo.id)) {
                stickerInfo.archieveState = 3;
            } else {
                boolean downloaded = FaceStickerFiles.isDownloaded(stickerInfo, false);
                if (downloaded) {
                    stickerInfo.archieveState = 2;
                } else {
                    stickerInfo.archieveState = 1;
                }
            }
            stickerInfo.hasVoice = cameraStickerModel.hasVoice;
            stickerInfo.timeLimit = cameraStickerModel.timeLimit;
            // is3D and isDigFace are boxed, so the null check comes before the unboxing
            // comparison. A null counts as false.
            stickerInfo.has3DSticker = cameraStickerModel.is3D != null && cameraStickerModel.is3D == 1;
            stickerInfo.hasDigFace = cameraStickerModel.isDigFace != null && cameraStickerModel.isDigFace == 1;
            stickerInfo.displayNameMap = cameraStickerModel.name;
            stickerMap.put(stickerInfo.id, stickerInfo);
        }

        if (groups != null) {
            ArrayList<CameraStickerGroup> empty = new ArrayList<>();
            for (CameraStickerGroup group : groups) {
                // Group "14" is kept even with no members, because its items come from the
                // free-crop cache.
                if ("14".equals(group.id)) {
                    hasClipGroup = true;
                    continue;
                }
                if (group.StickerList == null) {
                    empty.add(group);
                    continue;
                }
                // Removes every member whose identifier is a bundled local sticker. Group "1" gets
                // the local set appended later through getLocalStickers. Removal goes through a
                // side list because changing a list while iterating it with for-each throws
                // ConcurrentModificationException.
                ArrayList<CameraStickerMember> rd = new ArrayList<>();
                for (CameraStickerMember member : group.StickerList) {
                    if (member !=  null && DefaultFaceStickerHelper.isLocalSticker(member.identifier))
                        rd.add(member);
                }
                group.StickerList.removeAll(rd);
                rd.clear();
                // Groups left with no members are dropped. Page order therefore follows the server
                // order of the groups that survive.
                if (group.StickerList.size() <= 0)
                    empty.add(group);
            }
            groups.removeAll(empty);
            empty.clear();
            final List<FaceViewPage> pages = new ArrayList<>();
            recyclerViews = new RecyclerView[groups.size()];
            stickerAdapters = new FaceListAdapter[groups.size()];
            gridLayoutManagers = new GridLayoutManager[groups.size()];
            int index = 0;
            for (CameraStickerGroup group : groups) {
                FaceStickerList listItems = new FaceStickerList();
                if ("14".equals(group.id)) {
                    LinkedList<FaceStickerInfo> clipStickers = FreeCropStickerCache.getInstance().getItems();
                    FaceStickerInfo clipButton = new FaceStickerInfo("500", "clip", R.drawable.img_wowfilter_clip_added);
                    if (clipStickers != null) {
                        listItems.addAll(clipStickers);
                        listItems.add(0, clipButton);
                    } else {
                        clipGroupEmpty = true;
                    }
                } else if (group.StickerList == null) continue;
                if (group.StickerList != null) {
                    for (CameraStickerMember member : group.StickerList) {
                        // Members are matched to models by their identifier in decimal text. A
                        // member with no matching model is skipped.
                        FaceStickerInfo info = stickerMap.get(Integer.toString(member.identifier));
                        if (info == null) continue;
                        // A 3D sticker is left out only when the device matches the helper's
                        // blacklist. On every other device all matched stickers are shown.
                        if (!(DefaultFaceStickerHelper.isDeviceMatchBlackList() && info.has3DSticker)) {
                            listItems.add(info);
                        }
                    }
                }
                // In group "1", the local stickers follow the server stickers.
                if ("1".equals(group.id)) {
                    listItems.addAll(getLocalStickers());
                }
                recyclerViews[index] = new RecyclerView(getContext());
                final GridLayoutManager manager = new GridLayoutManager(getContext(), 5);
                stickerAdapters[index] = new FaceListAdapter<>(context, listItems);
                final int tmpIndex = index;
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (stickerAdapters[tmpIndex] != null && stickerAdapters[tmpIndex].isFullSpan(position)) {
                            return manager.getSpanCount();
                        }
                        return 1;
                    }
                });
                gridLayoutManagers[index] = manager;
                recyclerViews[index].setLayoutManager(manager);
                setupListener(index);
                pages.add(new FaceViewPage(context, recyclerViews[index], stickerAdapters[index], pageCallback));
                index++;
            }
            groupAdapter = new GroupAdapter(this, groups, context);
            groupList.setAdapter(groupAdapter);
            pagerAdapter = new FacePagerAdapter(this, pages, pageCallback);
            if (viewPager != null) {
                viewPager.setAdapter(pagerAdapter);
                viewPager.addOnPageChangeListener(pagerAdapter);
                // && binds tighter than ||. The first branch runs when enterFrom is none of 6, 1,
                // 0, 11, 102 or 7, or when configVersion is non-zero. For example, enterFrom 1
                // with configVersion 0 opens group "1", while enterFrom 1 with configVersion 5
                // takes the first branch.
                if (enterFrom != 6 && enterFrom != 1 && enterFrom != 0 && enterFrom != 11
                        && enterFrom != 102 && enterFrom != 7
                        || FilterSelection.configVersion != 0) {
                    // configVersion holds the last selected sticker id. With no recorded group,
                    // findStickerTab locates the page holding that id and sets selectedSticker.
                    // selectSticker then applies it and scrolls that page to item 0.
                    if (FilterSelection.configVersion > 0) {
                        if (FilterSelection.lastSelIndex < 0) {
                            int index2 = findStickerTab(String.valueOf(FilterSelection.configVersion));
                            selectSticker(0, index2);
                        } else {
                            // findPositionForTabId returns page 0 when the recorded group is no
                            // longer present.
                            viewPager.setCurrentItem(findPositionForTabId(FilterSelection.lastSelIndex));
                        }
                    } else if (FilterSelection.configVersion == 0
                            && FilterSelection.lastSelIndex > 0) {
                        viewPager.setCurrentItem(findPositionForTabId(FilterSelection.lastSelIndex));
                    } else {
                        viewPager.setCurrentItem(findPositionForTabId(1));
                    }

                } else {
                    viewPager.setCurrentItem(findPositionForTabId(1));
                    pagerAdapter.notifyDataSetChanged();
                }
            }
            // Applies only when enterFrom is 2 or an initial sticker id was given.
            if (hasInitialSelection()) {
                if (!TextUtils.isEmpty(initialStickerId)) {
                    pageHelper = new InitialSelection(this, initialStickerId);
                } else if (enterFrom == 2) {
                    // From entry 2, the first page needs at least two items. The helper then gets
                    // position 1 and, unless tabId is "14", the first item as its sticker.
                    if (stickerAdapters[0] != null && stickerAdapters[0].getStickerCount() > 1) {
                        pageHelper = new InitialSelection(this);
                        pageHelper.setPosition(1);
                        if (!"14".equalsIgnoreCase(tabId)
                                && (stickerAdapters[0].getSticker(0) instanceof FaceStickerInfo)) {
                            pageHelper
                                    .setSticker((FaceStickerInfo)stickerAdapters[0].getSticker(0));
                        }
                    }
                }

                viewPager.setCurrentItem(getPositionByTabId());

                if (pageHelper != null && pageHelper.sticker != null) {
                    selectedSticker = pageHelper.sticker;
                    // sticker is not downloaded yet
                    if (!FaceStickerFiles.isDownloaded(pageHelper.sticker, true)) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            NetworkUtils.showNetworkErrorDialog(context);
                            viewPager.setCurrentItem(findPositionForTabId(1));
                            return;
                        }
                        // The download's success callback selects the sticker once it is on disk,
                        // because pageHelper is set by then.
                        downloadSticker(pageHelper.sticker, getPositionByTabId());
                    } else {
                        // local sticker
                        if (DefaultFaceStickerHelper.isLocalSticker(pageHelper.sticker.id)) {
                            selectedSticker.archieveState = 3;
                        } else {
                            selectedSticker.archieveState = 2;
                        }

                        // The already-downloaded initial sticker is registered in the download
                        // cache before it is selected.
                        FaceStickerDownloadCache.getInstance().addSticker(selectedSticker);
                        if (currentSticker == null) {
                            selectSticker(pageHelper.position, getPositionByTabId());
                        }
                    }
                } else if (!TextUtils.isEmpty(tabId)) {
                    // With no initial sticker but a requested tab, only the page changes. The tab
                    // id must be numeric, or Integer.valueOf throws here.
                    viewPager.setCurrentItem(findPositionForTabId(Integer.valueOf(tabId)));
                }

                updateMaxStickerId(groups);
            }
            if (fragment != null && fragment instanceof CameraPreivewFragment) {
                ((CameraPreivewFragment) fragment).updateFaceFilterLayout();
            }
        } else {
            refreshGroupList();
        }
    }

    /**
     * Keeps a per-tab high-water mark in AppConfig. For example, with 120 stored and a group
     * maximum of 135, 135 is saved, while a group maximum of 110 leaves 120. Returns early on a
     * null or empty list, an empty tabId or no group with that id.
     */
    private void updateMaxStickerId(List<CameraStickerGroup> camera_sticker) {
        if (camera_sticker == null || camera_sticker.size() <= 0 || TextUtils.isEmpty(tabId)) {
            return;
        }
        CameraStickerGroup expectedGroup = null;
        for (CameraStickerGroup group : camera_sticker) {
            if (tabId.equals(group.id)) {
                expectedGroup = group;
                break;
            }
        }
        if (expectedGroup != null) {
            int stickerId = Integer.valueOf(tabId);
            int max = expectedGroup.getStickerMaxId();
            if (max > AppConfig.getInstance().getWowTabMaxId(stickerId)) {
                AppConfig.getInstance().setWowTabMaxId(stickerId, max);
            }
        }
    }

    /**
     * Scans every page. break leaves only the inner loop, so a later page that also holds the id
     * overrides an earlier one, and selectedSticker ends as that later match. With no match it
     * returns 0 and leaves selectedSticker unchanged.
     */
    final int findStickerTab(String id) {
        int tabPosition = 0;
        for (int index = 0; index < stickerAdapters.length; index++) {
            for (int j = 0; j < stickerAdapters[index].getStickerCount(); j++) {
                if (stickerAdapters[index].getSticker(j).id.equalsIgnoreCase(id)) {
                    selectedSticker = (FaceStickerInfo) stickerAdapters[index].getSticker(j);
                    tabPosition = index;
                    break;
                }
            }
        }
        return tabPosition;
    }

    /**
     * Returns the first case-insensitive match in the page for tabId. It returns 0 when the page
     * is out of range, the page is empty or nothing matches. A null id never matches, because
     * equalsIgnoreCase(null) is false.
     */
    private int findPositionById(String id) {
        int newPosition = getPositionByTabId();
        if (newPosition >= stickerAdapters.length)
            return 0;
        if (stickerAdapters[newPosition].getStickerCount() == 0)
            return 0;
        int itemPos = 0;
        for (int j = 0; j < stickerAdapters[newPosition].getStickerCount(); j++) {
            if (stickerAdapters[newPosition].getSticker(j).id.equalsIgnoreCase(id)) {
                itemPos = j;
                break;
            }
        }
        return itemPos;
    }

    /**
     * Position of the sticker within the given page. A null sticker, an empty page or no match all
     * give 0, so callers then act on item 0.
     */
    private int findStickerPosition(FaceStickerInfo stickerInfo, int newPosition) {
        if (stickerAdapters[newPosition].getStickerCount() == 0)
            return 0;
        if (stickerInfo == null) {
            return 0;
        }
        for (int j = 0; j < stickerAdapters[newPosition].getStickerCount(); j++) {
            if (stickerAdapters[newPosition].getSticker(j).id
                    .equalsIgnoreCase(stickerInfo.id)) {
                return j;
            }
        }
        return 0;
    }

    /**
     * Maps tabId to a page position. A null or non-numeric tabId falls back to group id 12, and
     * when no group item has that id the result is 0. groupAdapter must already be assigned by a
     * refresh method.
     */
    final int getPositionByTabId() {
        int stickerId = 12;
        try {
            stickerId = Integer.valueOf(tabId);
        } catch (NumberFormatException e) {
            DebugLog.error("FaceListView getPositionByTabId NumberFormatException ");
        }
        int index = 0;
        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            if (groupAdapter.getItemId(i) == stickerId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup as getPositionByTabId for an explicit group id. It returns 0 when the id is
     * absent.
     */
    private int findPositionForTabId(int stickerId) {
        int index = 0;
        for (int i = 0; i < groupAdapter.getItemCount(); i++) {
            if (groupAdapter.getItemId(i) == stickerId) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Takes a page position, not a group id. getTabIdAt turns the position into the group id that
     * drives the seek bar and camera icon. The strip then scrolls to the same position and rebinds
     * all its items.
     */
    final void setPositionByScrollPos(int scrollPosition) {
        int newPos = getTabIdAt(scrollPosition);
        if (Integer.valueOf("14") == newPos) {
            setBigEyesSeekBarShowHide(false);
        } else {
            setBigEyesSeekBarShowHide(true);
        }
        setSmallCameraIcon(newPos);
        this.scrollPosition = scrollPosition;
        groupList.smoothScrollToPosition(scrollPosition);
        if (groupAdapter!= null) {
            groupAdapter.notifyDataSetChanged();
        }

    }

    final void setBigEyesSeekBarShowHide(boolean isGone) {
        if (fragment != null && fragment instanceof CameraPreivewFragment) {
            ((CameraPreivewFragment) fragment).setBigEyesSeekBarShowHide(isGone);
        }
    }

    /**
     * For group "14", the icon is hidden when the clip cache was empty at build time. Every other
     * group gets 0, which is View.VISIBLE.
     */
    final void setSmallCameraIcon(int stickerId) {
        if (fragment != null && fragment instanceof CameraPreivewFragment) {
            if ((Integer.valueOf("14")) == stickerId) {
                ((CameraPreivewFragment) fragment).setSmallCameraIconVisibility(clipGroupEmpty ? GONE : 0);
            } else {
                ((CameraPreivewFragment) fragment).setSmallCameraIconVisibility(0);
            }
        }
    }

    /**
     * True for entry code 2, or when an initial sticker id was supplied.
     */
    final boolean hasInitialSelection() {
        if (enterFrom == 2) {
            return true;
        }
        return !TextUtils.isEmpty(initialStickerId);
    }

    /**
     * Sticker id for the failure report. It is 0 when there is no sticker or the id is not
     * numeric.
     */
    final int getDownloadFailWow(FaceStickerInfo sticker) {
        if (sticker != null) {
            try {
                return Integer.valueOf(sticker.id);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Each row of LOCAL_DEFAULT_STICKERS is read as id, package name and logo resource id, in that
     * order. A row with other types throws ClassCastException. A new list is built on every call.
     */
    static ArrayList<FaceStickerInfo> getLocalStickers() {
        Object[][] raw = DefaultFaceStickerHelper.LOCAL_DEFAULT_STICKERS;
        ArrayList<FaceStickerInfo> list = new ArrayList<>(raw.length);
        for (int i = 0; i < raw.length; i++) {
            String id = (String) raw[i][0];
            String packageName = (String) raw[i][1];
            int logoResId = ((Integer) raw[i][2]).intValue();
            FaceStickerInfo info = new FaceStickerInfo(id, packageName,
                    logoResId);
            list.add(info);
        }
        return list;
    }

    /**
     * Swaps an item's download icon for its progress bar. It is used on tap and again on every
     * progress callback.
     */
    protected void setItemViewState(View mainLayout) {
        if (mainLayout != null) {
            mainLayout.findViewById(R.id.gallevio_imagelib_faceSticker_download_ico).setVisibility(GONE);
            mainLayout.findViewById(R.id.download_progressbar).setVisibility(VISIBLE);
        }
    }

    /**
     * index is captured, so the handler reads the adapter stored in that slot at click time.
     */
    final void setupListener(final int index) {
        if (stickerAdapters[index] == null) {
            return;
        }
        stickerAdapters[index].setOnItemClickListener(new OnStickerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // With no listener, every tap is ignored, including the clip and store entries.
                if (listener == null)
                    return;

                dismissToast(false);

                FaceStickerInfo stickerInfo = (FaceStickerInfo) stickerAdapters[index].getSticker(position);

                // "500" is the id given to the clip entry built in both refresh methods.
                if ("500".equals(stickerInfo.id)) {
                    onClipStickerClicked();
                    return;
                }

                // A sticker with id "1" opens the store. From an Activity it uses
                // startActivityForResult with request code 4951, so the result returns to that
                // activity. Any other context uses a plain start.
                if ("1".equals(stickerInfo.id)) {
                    Intent intent = new Intent(getContext(), ImageLibrary.getInstance().getStoreActivityClass());
                    intent.putExtra("tab", 1);
                    intent.putExtra("result", true);
                    if (getContext() instanceof Activity) {
                        Activity activity = (Activity)getContext();
                        activity.startActivityForResult(intent, 4951);
                    } else {
                        getContext().startActivity(intent);
                    }
                    return;
                }
                // stickerId is used only for reports, and a non-numeric id leaves it 0.
                int stickerId = 0;
                try {
                    stickerId = Integer.parseInt(stickerInfo.id);
                } catch (NumberFormatException e) {
                    // non-numeric id, keep 0
                }
                selectedSticker = stickerInfo;
                selectedView = v;
                LinkedList<FaceStickerInfo> downloadedStickers = FaceStickerDownloadCache.getInstance().getItems();
                // Free-crop stickers skip the download check entirely and are selected at once.
                // The report for them uses id 999.
                if (stickerInfo.hasFreeCrop) {
                    selectSticker(position, index);
                    ((CameraPreivewFragment)fragment).reportStickerEvent((byte)22, (byte)3, 0, 999);
                    return;
                }

                // The second argument is false for dig-face stickers and true for all others.
                if (!FaceStickerFiles.isDownloaded(stickerInfo, !stickerInfo.hasDigFace)) {
                    if (fragment != null && fragment instanceof  CameraPreivewFragment) {
                        ((CameraPreivewFragment) fragment).reportStickerEvent((byte)22, (byte)4, 0, stickerId);
                    }
                    if (!NetworkUtils.isNetworkConnected()) {
                        NetworkUtils.showNetworkErrorDialog(context);
                        return;
                    }
                    // A new download starts only when none is running and the queue is empty,
                    // which keeps downloads in tap order. A sticker that the queue already
                    // contains, as judged by contains, is not queued again.
                    if (downloading || pendingDownloads.size() != 0) {
                        if (!pendingDownloads.contains(stickerInfo)) {
                            pendingDownloads.offer(stickerInfo);
                            pendingTabIds.offer(index);
                        }
                    } else {
                        downloadSticker(stickerInfo, index);
                    }
                    // The item is marked as downloading even when it was only queued, so its cell
                    // shows progress right away.
                    stickerAdapters[index].markDownloading(position);

                    setItemViewState(v);
                    return;
                }

                if (fragment != null && fragment instanceof  CameraPreivewFragment) {
                    // The selection report is skipped on page 0.
                    if (index != 0) {
                        ((CameraPreivewFragment) fragment).reportStickerEvent((byte) 22, (byte) 3, 0, stickerId);
                    }
                }
                // A downloaded sticker still in state 1, or not found in the download cache and
                // not a bundled local one, is moved to state 2 and added to the cache before
                // selection. For example, a server sticker with state 1 whose files exist becomes
                // state 2 and is cached.
                if (stickerInfo.archieveState == 1
                        || (downloadedStickers == null && stickerInfo.archieveState != 3)
                        || (downloadedStickers != null && !downloadedStickers.contains(stickerInfo) && stickerInfo.archieveState != 3)) {
                    stickerInfo.archieveState = 2;
                    FaceStickerDownloadCache.getInstance().addSticker(stickerInfo);
                }
                selectSticker(position, index);
            }

        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private int getTabIdAt(int index) {
        return (int) groupAdapter.getItemId(index);
    }

    /**
     * Inflates the layout into this view, sets the group strip to a horizontal list and wires the
     * cancel icon. The pager background depends on the camera mode.
     */
    private void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        View view = factory.inflate(R.layout.face_listview_layout, this, true);
        groupList = view.findViewById(R.id.group_list);
        groupList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        cancelIcon = view.findViewById(R.id.cancel_faceSticker_icon_font);
        groupList.addOnScrollListener(scrollListener);
        // Cancel reports event 21 and resets configVersion to 0. It sends the listener a
        // placeholder sticker with id "0" and clears the selection mark on the current page only.
        // lastSelIndex is left unchanged.
        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null && fragment instanceof CameraPreivewFragment) {
                    ((CameraPreivewFragment)fragment).reportEvent((byte)21);
                }
                FilterSelection.configVersion = 0;
                if (listener != null) {
                    listener.onStickerSelected(new FaceStickerInfo("0", "null", R.drawable.gallevio_imagelib_icon_stop_tracker));
                }
                if (viewPager != null) {
                    int index = viewPager.getCurrentItem();

                    // stickerAdapters is null until the first refresh builds the pages.
                    if (stickerAdapters != null && stickerAdapters[index] != null) {
                        stickerAdapters[index].selectedId = 0;
                        stickerAdapters[index].notifyDataSetChanged();
                    }
                }
            }
        });
        viewPager = view.findViewById(R.id.face_view_viewpager);
        // Camera mode 2 uses a color resource. Other modes use an ARGB color whose alpha is 0x80.
        if (CameraManager.getInstance().getMode() == 2) {
            viewPager.setBackgroundResource(R.color.text_dark_headline);
        } else {
            viewPager.setBackgroundColor(Color.parseColor("#80272727"));
        }
    }

    /**
     * Adds the id and rewrites the whole list as one string. For example, shown ids "12" and "40"
     * are stored as "12;40". The caller checks contains first, so ids are not repeated.
     */
    private void setCurrentShownList(String id) {
        if (shownToastIds == null) {
            shownToastIds = new ArrayList<>();
        }
        shownToastIds.add(id);
        String idString = "";
        for (String tmp : shownToastIds) {
            if (TextUtils.isEmpty(idString)) {
                idString += tmp;
            } else {
                idString += ";" + tmp;
            }
        }
        if (!TextUtils.isEmpty(idString)) {
            AppConfig.getInstance().putString("fools_day_sticker_toast_shown", idString);
        }
    }

    /**
     * Loads the stored list only once per view. Later calls keep the in-memory list. An empty
     * stored value gives an empty list.
     */
    private void getCurrentShownList() {
        if (shownToastIds == null) {
            String stored = AppConfig.getInstance().getString("fools_day_sticker_toast_shown", "");
            if (!TextUtils.isEmpty(stored)) {
                String[] items = stored.split(";");
                for (String item : items) {
                    if (shownToastIds == null)
                        shownToastIds = new ArrayList<>();
                    shownToastIds.add(item);
                }
            } else {
                shownToastIds = new ArrayList<>();
            }
        }
    }

    /**
     * When now is true the popup closes immediately. Otherwise dismiss(true) is used.
     */
    public final void dismissToast(boolean now) {
        if (toast != null) {
            if (now) {
                toast.dismissNow();
            } else {
                toast.dismiss(true);
            }
        }
    }

    /**
     * The parameter shadows the field selectedSticker, so every callback below refers to the
     * sticker passed in. Without a fragment the method returns before setting downloading, and
     * queued stickers are not started.
     */
    private void downloadSticker(final FaceStickerInfo selectedSticker,
                                 final int viewIndex) {
        if (fragment == null)
            return;
        downloading = true;
        fragment.getFragmentManager();
        FaceStickerDownloadCache.getInstance().downloadSticker(
                selectedSticker, new ResourceCallback() {
                    @Override
                    public void onProgress(int progress) {
                        if (viewPager != null) {
                            int currentPos = viewPager.getCurrentItem();
                            // Progress updates the grid only while the download's page is shown.
                            // getChildAt counts laid-out children, so the adapter position is
                            // offset by the first visible position. For example, a sticker at
                            // position 12 with 10 first visible is child 2.
                            if (currentPos == viewIndex) {
                                int realIndex = findStickerPosition(selectedSticker, viewIndex)
                                        - gridLayoutManagers[viewIndex].findFirstVisibleItemPosition();
                                if (recyclerViews[viewIndex] != null
                                        && recyclerViews[viewIndex].getChildAt(realIndex) != null) {
                                    View viewItem = recyclerViews[viewIndex].getChildAt(realIndex);
                                    if (viewItem.findViewById(R.id.download_progressbar) != null) {
                                        setItemViewState(viewItem);
                                        ProgressBar pb = (ProgressBar) viewItem
                                                .findViewById(R.id.download_progressbar);
                                        pb.setProgress(progress);
                                    }
                                }
                                // The latest progress is also stored on the adapter.
                                stickerAdapters[viewIndex].progress = progress;
                            }
                        }
                    }

                    @Override
                    public void onSuccessElapsed(Object result, long startTime) {
                        String resultPath = (String) result;
                        // Results that arrive after the fragment has been detached are not
                        // applied.
                        if(fragment!=null && fragment.isAdded()){
                            // The parameter is the sticker whose download finished; the most
                            // recently clicked one can differ when clicks were queued.
                            selectedSticker.archieveState = 2;
                            selectedSticker.archivesPath = resultPath;
                            FaceStickerDownloadCache.getInstance().addSticker(selectedSticker);
                            downloading = false;
                            if (selectedSticker !=null && fragment != null && fragment instanceof CameraPreivewFragment) {
                                // Elapsed milliseconds since the download started, narrowed to int
                                // for the report.
                                long downloadTime = (System.currentTimeMillis() - startTime);
                                try {
                                    ((CameraPreivewFragment) fragment).reportStickerEvent((byte)23, (byte)1, (int)downloadTime, Integer.parseInt(selectedSticker.id));
                                } catch (NumberFormatException e) {
                                    // skip in case we cannot get valid sticker info ID
                                    DebugLog.error("Cannot parse face sticker info ID!");
                                }
                            }
                            // When more stickers are queued, the next one starts at once, and the
                            // finished item's cell is refreshed only if it is laid out. No
                            // selection happens in this branch, so only the last queued download
                            // ends in selectSticker.
                            if (pendingDownloads.size() != 0) {
                                FaceStickerInfo info = pendingDownloads.poll();
                                int index = pendingTabIds.poll();
                                downloadSticker(info, index);
                                int tmpIndex = findStickerPosition(selectedSticker, viewIndex)
                                        - gridLayoutManagers[viewIndex].findFirstVisibleItemPosition();
                                if (recyclerViews[viewIndex] != null
                                        && recyclerViews[viewIndex].getChildAt(tmpIndex) != null) {
                                    stickerAdapters[viewIndex].notifyItemChanged(findStickerPosition(selectedSticker, viewIndex));
                                }
                            } else {
                                // With an empty queue, the finished sticker is selected. When an
                                // initial selection applies, that happens only if pageHelper was
                                // built.
                                int newPos = findStickerPosition(
                                        selectedSticker, viewIndex);
                                if (!hasInitialSelection()) {
                                    selectSticker(newPos, viewIndex);
                                } else {
                                    DebugLog.info("getOK " + pageHelper);
                                    if (pageHelper != null) {
                                        selectSticker(newPos, viewIndex);
                                    }
                                }
                            }
                            // Clears the downloading mark on the finished item in every success
                            // branch.
                            stickerAdapters[viewIndex]
                                    .markDownloaded(findStickerPosition(selectedSticker, viewIndex));
                        }
                    }

                    @Override
                    public void onCancelled() {
                        // A cancel resets the flag and starts the next queued sticker, if any.
                        downloading = false;
                        if (pendingDownloads.size() != 0) {
                            FaceStickerInfo info = pendingDownloads.poll();
                            int index = pendingTabIds.poll();
                            downloadSticker(info, index);
                        }
                    }

                    @Override
                    public void onFailureElapsed(long startTime) {
                        if (fragment != null && fragment instanceof  CameraPreivewFragment) {
                            long downloadTime = (System.currentTimeMillis() - startTime);
                            ((CameraPreivewFragment)fragment).reportStickerEvent((byte)23, (byte)2, (int)downloadTime, getDownloadFailWow(selectedSticker));
                        }
                        downloading = false;
                        stickerAdapters[viewIndex].markDownloaded(findStickerPosition(selectedSticker, viewIndex));
                        // Polling both queues together keeps each sticker matched with its page
                        // index.
                        while (pendingDownloads.size() != 0) {
                            FaceStickerInfo info = pendingDownloads.poll();
                            int index = pendingTabIds.poll();
                            stickerAdapters[index].markDownloaded(findStickerPosition(info, index));
                        }
                        Toast.makeText(getContext(), R.string.base_download_failed, Toast.LENGTH_SHORT).show();
                        // clearPending also unsubscribes the catalogue request.
                        clearPending();
                    }
                });
    }

    /**
     * Applies selectedSticker in page tabPosition. It updates FilterSelection, notifies the
     * listener, sets selectedId on that page's adapter and 0 on all others, moves the pager and
     * strip, may show the tip, then scrolls the grid to newPosition.
     */
    private void selectSticker(final int newPosition, final int tabPosition) {
        if (selectedSticker == null && stickerAdapters[tabPosition] != null) {
            viewPager.setCurrentItem(tabPosition);
            return;
        }

        // Time-limited stickers are handed to the fragment before anything else.
        if(selectedSticker.timeLimit == 1){
            if(fragment!=null && fragment instanceof CameraPreivewFragment){
                ((CameraPreivewFragment)fragment).setTimeLimitSticker(selectedSticker);
            }
        }

        new StringBuilder("FaceSticker/").append(selectedSticker.id);
        AnalyticsTracker.trackEvent();
        // configVersion takes the sticker id and lastSelIndex the group id of the page. The
        // sticker id must be numeric here, or Integer.valueOf throws NumberFormatException.
        FilterSelection.configVersion = Integer.valueOf(selectedSticker.id);
        FilterSelection.lastSelIndex = getTabIdAt(tabPosition);

        if (listener != null) {
            listener.onStickerSelected(selectedSticker);
        }
        for (int index = 0; index < stickerAdapters.length; index++) {
            if (index == tabPosition) {
                stickerAdapters[tabPosition].selectedId = Integer.valueOf(selectedSticker.id);
            } else {
                stickerAdapters[index].selectedId = 0;
            }
            stickerAdapters[index].notifyDataSetChanged();
        }
        viewPager.setCurrentItem(tabPosition);
        setPositionByScrollPos(tabPosition);

        // break foolsTip leaves only this labeled block, so a non-numeric id skips the tip while
        // the delayed scroll below still runs.
        foolsTip:
        if (FaceListView.this.selectedView != null && fragment != null) {
            String selectId = selectedSticker.id;
            int id = -1;
            try {
                id = Integer.valueOf(selectId);
            } catch (NumberFormatException e) {
                break foolsTip;
            }

            // The sticker config's type is checked first, and its style is used when the type is
            // empty.
            StickerConfig config = FaceLayer.getStickerConfig(id);
            String style = "";
            if (config != null) {
                style = config.getType();
                if (TextUtils.isEmpty(style)) {
                    style = config.getStyle();
                }
            }
            // The tip is anchored at the horizontal center of the tapped view and at the
            // fragment's bottom height. For example, a view at x 200 with width 80 gives x 240.
            // Each sticker id gets the tip once, shown for 5000 ms with a 300 ms fade.
            if (id > 0 && "fool".equals(style)) {
                int[] location = new int[2];
                location[0] = (int) FaceListView.this.selectedView.getX() + FaceListView.this.selectedView.getWidth() / 2;
                location[1] = (int) ((CameraPreivewFragment) fragment).getBottomHeight();
                getCurrentShownList();
                if (shownToastIds != null && !shownToastIds.contains(selectId)) {
                    Log.w("FaceListView", "chooseFaceSticker() bottom height = "
                            + "[" + ((CameraPreivewFragment) fragment).getBottomHeight());
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.beauty_filter_promote_layout, null);
                    ((TextView) view.findViewById(R.id.filter_tip_description)).setText(R.string.play_with_friends);
                    toast = new TipPopup(context).setView(view)
                            .setStyle(0)
                            .setCancelable(false)
                            .setFocusable(false)
                            .setFadeAnimation(300, 1.0f, 0.0f)
                            .setLocation(location)
                            .setDuration(5000L)
                            .show();
                    setCurrentShownList(selectId);
                }
            }
        }

        // The grid scroll is posted on the pager 100 ms later instead of running now. tabPosition
        // and newPosition are final, so the Runnable captures them.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerViews[tabPosition].scrollToPosition(newPosition);
            }
        }, 100);
    }

    public final void markNeedsRefresh() {
        needsRefresh = true;
    }

    /**
     * Reports clip event 31 when the free-crop cache is null or empty and 32 otherwise. With 50 or
     * more clips a toast refuses the action. Otherwise the clip screen starts with selectedSticker
     * and the host activity is finished.
     */
    private void onClipStickerClicked() {
        if (fragment == null) {
            return;
        }
        LinkedList<FaceStickerInfo> clipGroup = FreeCropStickerCache.getInstance().getItems();

        if (clipGroup == null || clipGroup.isEmpty()) {
            ((CameraPreivewFragment)fragment).reportClipEvent((byte) 31, Integer.valueOf("14").intValue());

        } else {
            ((CameraPreivewFragment)fragment).reportClipEvent((byte) 32, Integer.valueOf("14").intValue());
        }

        if (getContext() != null) {
            if (clipGroup != null && clipGroup.size() >= 50) {
                Toast.makeText(getContext(), context.getResources().getText(R.string.cannot_add_more_than_50), Toast.LENGTH_LONG).show();
            } else {
                ImageLibrary.getInstance().startClip(getContext(), selectedSticker);
                if (fragment.getActivity() != null) {
                    fragment.getActivity().finish();
                }
            }
        }

    }

    /**
     * Page callbacks from every grid page. Pager state 1 reports event 20 and list state 1 reports
     * event 19, each once per view.
     */
    final PageScrollListener pageCallback = new PageScrollListener() {
        @Override
        public void onPagerStateChanged(int page) {
            if (!pageSelectReported) {
                if (page == 1) {
                    if (fragment != null && fragment instanceof CameraPreivewFragment) {
                        pageSelectReported = true;
                        ((CameraPreivewFragment)fragment).reportEvent((byte) 20);
                    }
                }
            }
        }

        @Override
        public void onListStateChanged(int page) {
            if (!pageScrollReported ) {
                if (page == 1) {
                    if (fragment != null && fragment instanceof CameraPreivewFragment) {
                        pageScrollReported = true;
                        ((CameraPreivewFragment)fragment).reportEvent((byte)19);
                    }
                }
            }
        }
    };
    /**
     * Group id as text, or null. getPositionByTabId, updateMaxStickerId and the clip checks in
     * loadStickers parse or compare it.
     */
    String tabId;

    /**
     * Context given to a constructor. It is used for adapters, pages, dialogs and popups.
     */
    Context context;

    /**
     * Host fragment from setFragment. Most reports and layout updates require it to be a
     * CameraPreivewFragment.
     */
    Fragment fragment;
}
