/*
 * Hosts four template tabs in a ViewPager, each a TemplateFragment made with its type, the shared
 * TemplateHandler and this activity as the error callback. The handler calls back here: loaded
 * lists go to the tabs whose request type matches, data changes reload every tab, and a successful
 * apply puts the template's name in the header. Picking a locked template first tries an unlock,
 * through the paying status or an interstitial ad, then asks the handler with message 8977 to
 * download it. The error view belongs to the activity and retries on whichever tab failed last.
 */
package com.gallevio.cloudlib.template.ui;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.gallevio.ad.interstitial.PgInterstitialManager;
import com.gallevio.ad.provider.AdCallback;
import com.gallevio.baselib.common.ToastUtils;
import com.gallevio.baselib.resources.BaseResourcesInfo;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;
import com.gallevio.cloudlib.template.task.TemplateActionResult;
import com.gallevio.cloudlib.template.task.TemplateEvent;
import com.gallevio.cloudlib.template.task.TemplateHandler;
import com.gallevio.cloudlib.template.task.TemplateListener;
import com.gallevio.cloudlib.template.task.TemplateResult;

/**
 * The template browser: the hot and new lists from the template server, the downloaded and the
 * lately used templates, each a tab, sharing one template handler. It shows the template applied
 * last.
 */
public class TemplateActivity extends AppCompatActivity implements TemplateListener, AdPositionCallback {
    /** The tabs' fragment types, and the request type each list is loaded with. */
    private static final int[] TYPES = {1, 0, 2, 3};
    /**
     * These match TYPES and TITLES by position: tab 0 (type 1) takes results of type 161, tab 1
     * (type 0) takes type 160, and tabs 2 and 3 both take type 0.
     */
    private static final int[] REQUEST_TYPES = {161, 160, 0, 0};
    private static final int[] TITLES = {R.string.cloud_template_hot, R.string.cloud_template_local,
            R.string.cloud_template_downloaded_tab, R.string.cloud_template_used_tab};

    /**
     * Filled as the pager asks for each tab. An entry stays null until then, and the callbacks
     * skip null entries.
     */
    private final TemplateFragment[] fragments = new TemplateFragment[TYPES.length];
    private TemplateHandler handler;
    private ViewPager pager;
    private TextView errorView;
    private TemplateFragment failedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs hold their type, handler and callback in fields, which a restored tab lacks: a
        // screen made again (turned, say) makes its tabs anew.
        super.onCreate(null);
        setContentView(R.layout.cloudlib_template_activity);
        handler = new TemplateHandler(this);
        handler.setActivity(this);
        errorView = (TextView) findViewById(R.id.template_error_view);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failedFragment != null) {
                    failedFragment.onRetry();
                }
            }
        });
        pager = (ViewPager) findViewById(R.id.template_pager);
        // A limit of four keeps all four tabs made and alive, so loaded results and data changes
        // reach tabs that are off screen.
        pager.setOffscreenPageLimit(TYPES.length);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                fragments[position] = TemplateFragment.newInstance(TYPES[position], handler, TemplateActivity.this);
                return fragments[position];
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
    }

    @Override
    public void onTemplatesLoaded(TemplateResult result) {
        for (int i = 0; i < TYPES.length; i++) {
            // There is no break because a result of type 0 goes to both the downloaded and the
            // used tab.
            if (REQUEST_TYPES[i] == result.type && fragments[i] != null) {
                fragments[i].onDataLoaded(result);
            }
        }
    }

    @Override
    public void onTemplateEvent(TemplateEvent event) {
        // Only a successful apply (177) changes the header. A download (178) alone does not.
        if (event.type == 177 && event.success) {
            ((TextView) findViewById(R.id.template_current)).setText(
                    getString(R.string.cloud_template_applied, ((TemplateInfo) event.data).packageName));
        }
    }

    @Override
    public void onDataChanged(boolean silent) {
        // Every tab already made reloads its templates and redraws its list.
        for (TemplateFragment fragment : fragments) {
            if (fragment != null && fragment.getAdapter() != null) {
                fragment.getAdapter().reloadTemplates();
                fragment.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        findViewById(R.id.template_loading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * A locked template, once the unlock ad had its chance: downloaded when it is unlocked by now;
     * else the poster interstitial, when ready, unlocks and downloads it once closed; else it stays
     * locked.
     */
    @Override
    public void onTemplateSelected(final TemplateInfo template) {
        // Hides the loading view before any branch runs, including the one that only shows a
        // toast.
        onLoadingChanged(false);
        // The action code 178 is the download action, as in DownloadTask. No apply is asked for
        // here.
        if (TemplateManager.getInstance().isUnlocked(template) || CloudManager.getInstance().isPayingUser(this)) {
            Message msg = handler.obtainMessage(8977, TemplateActionResult.create(178, template));
            handler.sendMessage(msg);
        } else if (PgInterstitialManager.getInstance().isAdReady("poster")) {
            PgInterstitialManager.getInstance().showAd("poster", new AdCallback() {
                @Override
                public void onAdDisplayed() {
                }

                @Override
                public void onAdDismissed() {
                    // Closing the ad counts as the unlock: the template's lock state is set to
                    // ad-unlocked before the download is asked for.
                    template.lockState = BaseResourcesInfo.RESOURCE_LOCKED_AD_UNLOCKED;
                    handler.sendMessage(handler.obtainMessage(8977, TemplateActionResult.create(178, template)));
                }
            });
        } else {
            // With no ad ready, the template stays locked and only a toast tells the user.
            ToastUtils.showToast(this, R.string.cloud_template_locked);
        }
    }

    @Override
    public void clickTemplateButton(View view) {
        int id = view.getId();
        // The local button opens tab 2, the favourite button opens tab 3, and any other view opens
        // tab 0.
        pager.setCurrentItem(id == R.id.template_local_btn ? 2 : id == R.id.template_favourite_btn ? 3 : 0);
    }

    @Override
    public void showErrorView(TemplateFragment fragment) {
        // Remembered so that a click on the error view retries this tab. A later failure replaces
        // it.
        failedFragment = fragment;
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onRefreshFailed() {
        ToastUtils.showToast(this, R.string.cloud_common_load_failed);
    }
}
