/*
 * Shows one tab of template thumbnails in a two-column staggered grid, choosing its adapter and
 * request parameters from an integer type set by create. Pages are requested by posting messages
 * to the supplied handler, and results come back through onDataLoaded, which fills the adapter,
 * advances page and switches load-more or the error view. Visibility changes drive the first load
 * or, after markNeedsLoad, a restore from TemplateManager's cached list and the scroll offset kept
 * in the static accessHelper, which restoreScrollState writes beforehand. Taps on a template open
 * a bundle dialog or post a use, download or delayed message, depending on download, payment and
 * unlock state.
 */
package com.gallevio.cloudlib.template.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevio.ad.interstitial.PgInterstitialManager;
import com.gallevio.baselib.common.AbstractFragment;
import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.DateUtils;
import com.gallevio.baselib.event.EventBus;
import com.gallevio.baselib.event.SubscriptionManager;
import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.baselib.resources.ResourceEntry;
import com.gallevio.baselib.view.EndlessRecyclerView;
import com.gallevio.baselib.view.OnLoadMoreListener;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.common.UIUtils;
import com.gallevio.cloudlib.sns.RetryListener;
import com.gallevio.cloudlib.template.PostGroupDialog;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.adapter.AllTemplateAdapter;
import com.gallevio.cloudlib.template.adapter.GroupTemplateAdapter;
import com.gallevio.cloudlib.template.adapter.HotTemplateAdapter;
import com.gallevio.cloudlib.template.adapter.LocalTemplateAdapter;
import com.gallevio.cloudlib.template.adapter.TemplateAdapterBase;
import com.gallevio.cloudlib.template.task.TemplateActionResult;
import com.gallevio.cloudlib.template.task.TemplateHandler;
import com.gallevio.cloudlib.template.task.TemplateListener;
import com.gallevio.cloudlib.template.task.TemplateLoadTask;
import com.gallevio.cloudlib.template.task.TemplateRequest;
import com.gallevio.cloudlib.template.task.TemplateResult;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class TemplateFragment extends AbstractFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        OnLoadMoreListener, RetryListener {

    /**
     * Chosen in onCreate from type and set to null in onDestroy, so later callbacks check it
     * before use.
     */
    protected TemplateAdapterBase adapter;
    /**
     * Set only when the hosting activity implements TemplateListener; otherwise it stays null and
     * every call through it is skipped.
     */
    protected TemplateListener listener;
    /**
     * Receives every request and action message via sendMessage; onDestroy casts it to
     * TemplateHandler, so a non-null value must be one.
     */
    protected Handler handler;
    /**
     * Sent as the category id only in type 4 requests; newInstance passes 0.
     */
    private int groupId;
    /**
     * Set by create; onCreate maps 0 to 4 to an adapter and throws for any other value.
     */
    int type;
    @SuppressWarnings("WeakerAccess") protected EndlessRecyclerView recyclerView;
    private  RecyclerView.LayoutManager layoutManager;
    protected Button getMoreButton;
    protected LinearLayout emptyView;
    protected TextView messageText;
    protected SwipeRefreshLayout swipeLayout;
    /**
     * 16dp in pixels, set in onCreate; it drives the item decoration, the list padding and
     * itemWidth.
     */
    @SuppressWarnings("WeakerAccess") protected int padding;
    protected int itemWidth;

    private boolean hasMore; // whether there are more items to load
    /**
     * Read once in onCreate; when true, tapping a template skips the unlock and ad checks.
     */
    private boolean payingUser;

    /**
     * Next page to request: reset to 1 by user-started requests and advanced after each successful
     * non-cached load.
     */
    private int page = 1;

    private boolean initialized; // for analytics

    private Subscription subscription;
    private TemplateLoadTask loadTask;
    /**
     * Set by markNeedsLoad; when true, the next visible change restores cached data instead of
     * loading, and the flag is then cleared.
     */
    private boolean needsLoad;
    /**
     * Receives error-view and refresh-failure calls; every use also requires isAdded.
     */
    private AdPositionCallback callback;
    /**
     * True while the error view should be shown for this fragment; notifyAttached shows it again
     * and dispatchRefresh overwrites it.
     */
    private boolean refreshPending;

    public static TemplateFragment newInstance(int type, TemplateHandler handler, AdPositionCallback callback) {
        return create(type, 0, handler, callback);
    }

    /**
     * Only types 2 and 3 get subclasses; all four values are assigned straight onto the new
     * fragment's fields.
     */
    public static TemplateFragment create(int type, int groupId, TemplateHandler handler, AdPositionCallback callback) {
        TemplateFragment fragment;
        switch (type) {
            case 2:
                fragment = new LocalFragment();
                break;
            case 3:
                fragment = new FavouriteFragment();
                break;
            default:
                fragment = new TemplateFragment();
                break;
        }
        fragment.type = type;
        fragment.groupId = groupId;
        fragment.handler = handler;
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof TemplateListener) {
            listener = (TemplateListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is split into two columns after three paddings: half a padding on each list
        // edge and half on each side of every item. With width 1080 and padding 48, itemWidth is
        // 540 - 72 = 468.
        int width = getResources().getDisplayMetrics().widthPixels;
        padding = UIUtils.dpToPx(getResources(), 16.0F);
        itemWidth = width / 2 - (padding * 3) / 2;

        payingUser = CloudManager.getInstance().isPayingUser(getActivity());

        switch (type) {
            case 0:
                adapter = new LocalTemplateAdapter(this, this);
                break;
            case 1:
            case 4:
                adapter = new HotTemplateAdapter(this, this);
                break;
            case 2:
                adapter = new GroupTemplateAdapter(this, this);
                break;
            case 3:
                adapter = new AllTemplateAdapter(this, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown fragment type!");
        }

        // Uses the same "poster" placement that onClick checks with isAdReady.
        PgInterstitialManager.getInstance().logRequest("poster");

        // Any ResourceEntry carrying a TemplateInfo makes the adapter rebuild its templates on the
        // main thread; errors are ignored.
        subscription = EventBus.getInstance().observe(ResourceEntry.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResourceEntry>() {
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(ResourceEntry entry) {

                        if (entry.getInfo() instanceof TemplateInfo) {

                            if (adapter != null) {
                                adapter.reloadTemplates();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {}
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cloudlib_template_fragment, container, false);

        int refreshOffset = UIUtils.dpToPx(getResources(), 48.0F);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.template_swipe_layout);
        swipeLayout.setColorSchemeColors(0xff008000, 0xffff0000, 0xffffa500, 0xffffff00);
        // Sets the spinner's end position 48dp from the top, without scaling.
        swipeLayout.setProgressViewOffset(false, 0, refreshOffset);
        swipeLayout.setOnRefreshListener(this);

        recyclerView = (EndlessRecyclerView) rootView.findViewById(R.id.template_recyclerview);
        emptyView = (LinearLayout) rootView.findViewById(R.id.template_empty_view);
        getMoreButton = (Button) rootView.findViewById(R.id.template_get_more_btn);
        messageText = (TextView) rootView.findViewById(R.id.template_text);

        getMoreButton.setOnClickListener(this);
        // Types 2 and 3 leave the message text plain and not clickable; for the others, a tap on
        // it reloads page 1 through onClick.
        if (type != 2 && type != 3) {
            messageText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.icon_uploadrefresh);
            messageText.setCompoundDrawablePadding(UIUtils.dpToPx(getResources(), 5.0F));
            messageText.setOnClickListener(this);
        }

        // Runs after onCreate has built the adapter, so the adapter set there is non-null.
        setupRecyclerView(recyclerView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A type 4 fragment that is already visible when its view is created applies the visible
        // hint again now that the view exists.
        if (type == 4 && isUserVisible()) {
            // user visible to current
            setUserVisibleHint(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override 
    protected final void onUserVisibleChanged(boolean isVisible) {
        super.onUserVisibleChanged(isVisible);

        // Analytics is sent once per instance, on the first visibility change whether visible or
        // not; every adapter kind records the same event.
        if (!initialized) {
            if (adapter instanceof HotTemplateAdapter) {
                AnalyticsTracker.trackTemplatePageShown();
            } else if (adapter instanceof LocalTemplateAdapter) {
                AnalyticsTracker.trackTemplatePageShown();
            } else if (adapter instanceof GroupTemplateAdapter) {
                AnalyticsTracker.trackTemplatePageShown();
            } else if (adapter instanceof AllTemplateAdapter) {
                AnalyticsTracker.trackTemplatePageShown();
            }
            initialized = true;
        }

        if (isVisible) {
            if (!needsLoad) {
                loadFirstPage();
            } else {
                // Only types 0 and 1 read a cached list. Types 2 and 3 take the restore path
                // without one, and types 0, 1 or 4 with no cached data load afresh.
                List<TemplateInfo> data = null;
                if (type == 0 || type == 1) {
                    data = TemplateManager.getInstance().getCachedTemplates();
                }
                if ((data != null && !data.isEmpty()) || type == 2 || type == 3) {
                    // Restores page so that load-more continues after the cached pages.
                    page = TemplateManager.getInstance().getCachedPage();
                    if (type == 0 || type == 1) {
                        adapter.addTemplates(data);
                        adapter.notifyDataSetChanged();
                    }
                    // The scroll is posted so that it runs after the re-added items are laid out;
                    // the offset comes from accessHelper.
                    if (DateUtils.isJellyBeanOrAbove()) {
                        recyclerView.postOnAnimation(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.scrollBy(0, accessHelper.getScrollY(TemplateFragment.this));
                            }
                        });
                    } else {
                        recyclerView.post(new Runnable() {
                            @Override 
                            public void run() {
                                recyclerView.scrollBy(0, accessHelper.getScrollY(TemplateFragment.this));
                            }
                        });
                    }
                } else {
                    loadFirstPage();
                }
            }
            needsLoad = false;
        }
    }

    /**
     * Only types 0, 1 and 4 load here: it hides any pending error view, requests page 1 and shows
     * the spinner.
     */
    private void loadFirstPage() {
        if (type == 0 ||
            type == 1 ||
            type == 4) {
            dispatchRefresh(false);
            requestPage(true, false);
            swipeLayout.setEnabled(true);
            swipeLayout.setRefreshing(true);
        }
    }

    private void requestPage(boolean fromUser, boolean reload) {
        // A request the user starts restarts at page 1; loading more asks for the next page. The
        // page size is 20.
        if (fromUser) {
            page = 1;
        }
        // Types 2 and 3 send 0 for both values.
        int sourceType = 0;
        int categoryId = 0;
        switch (type) {
            case 1:
                sourceType = 161;
                break;
            case 0:
                sourceType = 160;
                break;
            case 4:
                sourceType = 163;
                categoryId = groupId;
                break;
        }

        // Whether this is page 1 is passed as its own flag; reload is true for pull-to-refresh and
        // the message-text tap.
        sendMessage(handler, 8960, TemplateRequest.create(sourceType, categoryId, page, 20, page == 1, true, true, reload));
    }

    protected void setupRecyclerView(View view) {
        recyclerView = (EndlessRecyclerView) view;
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Half a padding on each side of every item plus the list's own half padding gives
                // a full padding between and beside the columns, and a full padding below each
                // item.
                outRect.left = outRect.right = padding / 2;
                outRect.bottom = padding;
            }
        });
        recyclerView.setPadding(padding / 2, padding, padding / 2, 0);
        recyclerView.setClipToPadding(false);
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll delta is added to accessHelper's offset so the position can be
                // restored later; scrolling up subtracts.
                accessHelper.addScrollY(TemplateFragment.this, dy);
            }
        });
        recyclerView.setOnLadingMoreListener(this);
        recyclerView.setLoadMoreSlop(10);
        recyclerView.setNoMoreText(R.string.cloud_no_more_templates);
        recyclerView.setLoadFailedText(R.string.cloud_common_load_failed);
        recyclerView.setLoadingDrawables(0, 0, R.drawable.cloud_lib_loading_gray, 0);
    }

    public final TemplateAdapterBase getAdapter() {
        return adapter;
    }

    public final int getItemWidth() {
        return itemWidth;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.template_image_group) {
            // Template cells carry their adapter position as a tag.
            int position = (Integer) v.getTag();
            final TemplateInfo info = adapter.getTemplate(position);
            if (info == null) {
                return;
            }

            // Bundles never reach the checks below: an undownloaded bundle opens the detail
            // dialog, a downloaded one opens the bundle fragment, and both pick a template by
            // posting action 177.
            if (info.isBundle()) {
                if (!TemplateManager.getInstance().isDownloaded(info)) {
                    // zip not download yet, show detail dialog
                    DialogFragment detailsDialog = PostGroupDialog.newInstance(getContext(), info, (byte) 9, new OnTemplateSelectListener() {
                        @Override
                        public void onSelected(TemplateInfo info) {
                            if (info == null) return;
                            sendMessage(handler, 8977, TemplateActionResult.create(177, info));
                        }
                    });

                    DateUtils.showDialogFragment(getChildFragmentManager(), detailsDialog, "PostGroupDetaildialog");
                    return;
                }

                TemplateBundleFragment fragment = TemplateBundleFragment.newInstance(info, new OnTemplateSelectListener() {
                    @Override
                    public void onSelected(TemplateInfo info) {
                        if (info == null) return;
                        sendMessage(handler, 8977, TemplateActionResult.create(177, info));
                    }
                });
                DateUtils.showDialogFragment(getChildFragmentManager(), fragment, "TemplateBundleFragment");
                return;

            } else {
                AnalyticsTracker.trackTemplateClick();
            }

            // Checks run in order: downloaded (use it), then paying user or a non-zero valueType,
            // then unlocked (download), then the ad path.
            if (TemplateManager.getInstance().isDownloaded(info)) {
                sendMessage(handler, 8977, TemplateActionResult.create(177, info));
                return;
            }

            if (payingUser || info.valueType != 0) {
                // download template
                sendMessage(handler, 8977, TemplateActionResult.create(178, info));
                return;
            }

            if (TemplateManager.getInstance().isUnlocked(info)) {
                // download template
                sendMessage(handler, 8977, TemplateActionResult.create(178, info));
            } else {
                // With an ad ready, the listener handles the selection. Otherwise, with a network
                // and a handler, the loading indicator is shown and message 9218 is posted after
                // ten seconds; with no handler nothing happens.
                PgInterstitialManager adMgr = PgInterstitialManager.getInstance();
                if (adMgr.isAdReady("poster")) {
                    // show interstitial ad
                    if (listener != null) {
                        listener.onTemplateSelected(info);
                    }
                } else {
                    if (NetworkUtils.isAnyNetworkConnected(AppContext.getContext())) {
                        if (handler != null) {
                            if (listener != null) {
                                listener.onLoadingChanged(true);
                            }

                            Message msg = Message.obtain();
                            msg.what = 9218;
                            msg.obj = info;
                            handler.sendMessageDelayed(msg, 10 * 1000);
                        }
                    } else {
                        NetworkUtils.showNetworkErrorDialog(getActivity());
                    }
                }
            }

        } else if (id == R.id.template_favourite_btn || id == R.id.template_local_btn || id == R.id.template_get_more_btn) {
            if (listener != null) {
                listener.clickTemplateButton(v);
            }
        } else if (id == R.id.template_text) {
            // Reloads from page 1, shows the spinner and hides the message until the next result
            // arrives.
            if (NetworkUtils.isAnyNetworkConnected(getActivity())) {
                requestPage(true, true);
                if (swipeLayout != null) {
                    swipeLayout.setRefreshing(true);
                }
                messageText.setVisibility(View.GONE);
            } else {
                NetworkUtils.showNetworkErrorDialog(getActivity());
            }
        }
    }

    @Override
    public final void onRetry() {
        if (NetworkUtils.isAnyNetworkConnected(getActivity())) {
            loadFirstPage();

        } else {
            NetworkUtils.showNetworkErrorDialog(getActivity());
        }
    }

    /**
     * Static, so one helper and the scroll offset it holds serve every instance and outlive this
     * fragment; clearCache resets it.
     */
    static final AccessHelper accessHelper = new AccessHelper();

    /**
     * Passes the current refreshPending flag back in, hiding the error view without clearing the
     * flag.
     */
    public final void reloadPending() {
        dispatchRefresh(refreshPending);
    }

    /**
     * Does nothing unless the fragment is added and has a callback; in that case refreshPending
     * keeps its old value.
     */
    private void dispatchRefresh(boolean byAd) {
        if (isAdded() && callback != null) {
            refreshPending = byAd;
            callback.hideErrorView();
        }
    }

    /**
     * Shows the error view again when the last load failed with nothing in the list.
     */
    public final void notifyAttached() {
        if (isAdded() && callback != null) {
            if (refreshPending)
                callback.showErrorView(this);
        }
    }

    @Override 
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter drops the view's reference to it; the adapter itself lives until
        // onDestroy.
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        dispatchRefresh(false);
    }

    @Override
    public void onDestroy() {
        // Releases the handler and then still posts 8999 and 8998 to it; sendMessage skips only a
        // null handler.
        if (handler != null) {
            TemplateHandler h = (TemplateHandler) handler;
            h.release();
            sendMessage(handler, 8999, null);
            sendMessage(handler, 8998, null);
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (subscription != null) {
            // The subscription is handed to SubscriptionManager, which unsubscribes it and lets it go.
            SubscriptionManager.addSubscription(subscription);
            SubscriptionManager.removeSubscription(subscription);
            subscription = null;
        }

        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // listen to refresh
        requestPage(true, true);
    }

    /**
     * Refused while pull-to-refresh is running, so the two never request pages at once; true means
     * a request was sent.
     */
    @Override
    public final boolean onLoadMore() {
        // listen to load more
        if (recyclerView != null && !swipeLayout.isRefreshing()) {
            recyclerView.setLoadMoreEnabled(true);
            requestPage(false, false);
            return true;
        }
        return false;
    }

    /**
     * A null handler is ignored; Message.obtain takes a message from the shared pool.
     */
    protected static void sendMessage(Handler handler, int what, Object obj) {
        if (handler == null) return;
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    public final void scrollToTop() {
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    public final void markNeedsLoad() {
        needsLoad = true;
    }

    /**
     * Caches the list and page for types 0 and 1, then saves the scroll offset minus the heights
     * of ads already scrolled past.
     */
    public final void restoreScrollState() {
        if (adapter != null && (type == 0 || type == 1)) {
            TemplateManager.getInstance().cacheTemplates(page, adapter.getTemplates());
        }

        // Type 1 skips the ad correction.
        if (adapter != null && type != 1) {
            final List<View> adViews = adapter.getAdViews();
            // Two spans are read because the layout manager has two columns. An ad counts as
            // passed when either column's last visible item is at or beyond it, and the loop stops
            // at the first ad not reached. Example: ads at 4 and 12 with last visible [9, 10]
            // subtract only the first ad's height.
            int[] lastVisibles = ((StaggeredGridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPositions(null);
            int[] adPositions = adapter.getAdPositions();
            for (int i = 0; adPositions != null && i < adPositions.length && i < adViews.size(); i++) {
                if (lastVisibles[0] >= adPositions[i] || lastVisibles[1] >= adPositions[i]) {
                    accessHelper.addScrollY(this, -adViews.get(i).getHeight());
                } else {
                    break;
                }
            }
        }
        accessHelper.saveScrollY(this);
    }

    /**
     * Resets the shared scroll offset and TemplateManager's cached list together.
     */
    public static void clearCache() {
        accessHelper.reset();
        TemplateManager.getInstance().clearCachedTemplates();
    }

    /**
     * Three outcomes: a cached page is shown without advancing page; a loaded page replaces or
     * extends the list, advances page and sets load-more from result.hasMore; anything else is a
     * failure.
     */
    public final void onDataLoaded(TemplateResult result) {
        // Results arriving after detach are dropped.
        if (isDetached()) return;

        if (result.success && result.fromCache) {

            // Cached results change neither page, hasMore nor the spinner.
            if (adapter == null || !(result.data instanceof List))
                return;

            if (result.replace) {
                adapter.clearTemplates();
            }

            adapter.addTemplates((List<TemplateInfo>) result.data);
            adapter.notifyDataSetChanged();

        } else if (result.success) {

            // hasMore is taken even when the data is not a list, but page advances only when a
            // list was added.
            hasMore = result.hasMore;

            if (adapter != null && (result.data instanceof List)) {
                if (result.replace) {
                    adapter.clearTemplates();
                }
                adapter.addTemplates((List<TemplateInfo>) result.data);
                adapter.notifyDataSetChanged();
                messageText.setVisibility(View.GONE);
                // After page 1 loads, page becomes 2, which is the page the next load-more
                // requests.
                page++;
            }
            if (recyclerView != null) {
                recyclerView.setLoadMoreEnabled(hasMore);
            }
            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);

        } else {

            // A failure with an empty list and an added fragment with a callback switches to the
            // error view, disables pull-to-refresh and marks refreshPending.
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    if (isAdded() && callback != null) {
                        callback.showErrorView(this);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(false);
                        refreshPending = true;
                        return;
                    }
                } else {
                    messageText.setVisibility(View.GONE);
                }
            }

            // Otherwise a failed refresh stops the spinner and tells the callback only while page
            // is still 1; a failed load-more shows the list's failure footer.
            if (swipeLayout.isRefreshing()) {
                if (isAdded() && callback != null && page == 1) {
                    callback.onRefreshFailed();
                }
                swipeLayout.setRefreshing(false);
            } else if (recyclerView != null) {
                recyclerView.showLoadFailed();
            }
        }
    }

    public final int getType() {
        return type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes this request code on to the detail dialog opened from onClick under the same tag,
        // if that dialog is still found.
        if (requestCode == 10001) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("PostGroupDetaildialog");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
