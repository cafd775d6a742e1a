/*
 * Fills a list from a JSON array fetched in the background. Each post becomes a FeedItem added to
 * an array adapter, which inflates or reuses a row, loads the image with Glide and wires the
 * clicks. A link tap replaces the page container with a promotion web fragment on the back stack.
 * A back-stack listener shows that container only while an entry exists, so going back hides it
 * again. The header is tagged and attached to the list through ScrollUtils under the same "feed"
 * name.
 */
package com.gallevio.cloudlib.sns.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallevio.cloudlib.CloudManager;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.sns.ResultListener;
import com.gallevio.cloudlib.sns.SnsRequest;
import com.gallevio.cloudlib.sns.scroll.ScrollUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed: posts from the feed server, {"title", "image", "link"} each, under a header that
 * scrolls away with the list. A post's image opens in the light box; a post with a link opens its
 * promotion page.
 */
public class FeedActivity extends AppCompatActivity {
    /** The feed, on the template server. */
    static final String FEED_URL = CloudManager.TEMPLATE_SERVER + "/v1/feed";

    /**
     * Created in onCreate before the request starts; the request's success callback adds posts to
     * it.
     */
    private ArrayAdapter<FeedItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A screen made again (turned, say) starts on the feed, not on the promotion page it
        // showed.
        super.onCreate(null);
        setContentView(R.layout.cloud_feed_activity);
        // Resource id 0 is passed because getView inflates its own row layout and never uses the
        // default text view.
        adapter = new ArrayAdapter<FeedItem>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row still carries the previous post's listeners, so both click
                // listeners are set again below.
                View view = convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.cloud_feed_item, parent, false);
                final FeedItem item = getItem(position);
                final ImageView image = (ImageView) view.findViewById(R.id.feed_image);
                Glide.with(FeedActivity.this).load(item.imageUrl).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FeedLightBoxActivity.show(FeedActivity.this, image);
                    }
                });
                TextView title = (TextView) view.findViewById(R.id.feed_title);
                title.setText(item.title);
                // A null listener clears any listener left on a recycled row whose previous post
                // had a link.
                title.setOnClickListener(item.link == null ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPage(item.link);
                    }
                });
                return view;
            }
        };
        final View page = findViewById(R.id.feed_page);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Visible while any promotion page is on the back stack; popping the last one
                // hides it.
                page.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        ListView list = (ListView) findViewById(R.id.feed_list);
        list.setAdapter(adapter);
        View header = findViewById(R.id.feed_header);
        ScrollUtils.setTag(header, "feed");
        ScrollUtils.attachHeader(list, header, "feed");

        SnsRequest.get(FEED_URL, "Feed", new ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray posts = new JSONArray(result);
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.getJSONObject(i);
                        FeedItem item = new FeedItem();
                        // Keeps the post's place in the server's array.
                        item.index = i;
                        item.title = post.optString("title");
                        item.imageUrl = post.optString("image");
                        // The null fallback makes a missing link null, which turns off the title
                        // click; plain optString would give an empty string.
                        item.link = post.optString("link", null);
                        adapter.add(item);
                    }
                } catch (JSONException e) {
                    // Posts parsed before the malformed entry stay in the adapter.
                    onError();
                }
            }

            @Override
            public void onError() {
            }
        });
    }

    void openPage(String url) {
        // Each page goes on the back stack so that back returns to the feed, and the commit is
        // allowed even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.feed_page, PromoteWebViewFragment.newInstance(url, 4, "feed"))
                .addToBackStack(null).commitAllowingStateLoss();
    }
}
