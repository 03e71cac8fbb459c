/*
 * Reads an image URL and a type from the launching intent, fills a caption from a discussion
 * passed as JSON when the type is "disc", then loads the image with Glide into a zoomable
 * PhotoView. The base class's loading indicator is shown for the request and hidden by both
 * outcomes of the Glide listener. The type also picks the fallback drawable used for a missing URL
 * or a failed load. Any exception in onCreate's setup is logged, and then the image is not loaded.
 */
package com.priredex.android.pages;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the "imgUrl" extra full screen, zoomable. The "type" extra says what the image is:
 * "disc" (a discussion's image, from the feed row, which also passes the discussion as JSON in
 * "discussionObj" and its "upvoteCount" label and "upvoted" state, shown under the image),
 * "commonPhoto" (a discussion or chat image) or "profile" (an avatar).
 */
public class FullscreenImageActivity extends AbstractPriredexLoadingActivity {

    private static final String TAG = "ActFullscreenImg";

    /**
     * Only these two types are compared; any other type, "commonPhoto" or null included, gets no
     * caption and the loading drawable as fallback.
     */
    private static final String TYPE_DISCUSSION = "disc";
    private static final String TYPE_PROFILE = "profile";

    /**
     * Looked up with findViewById in onCreate; the binding call only covers the base class's
     * loading view.
     */
    protected PhotoView photoView;
    protected View captionWrap;
    protected TextView messageTxt;
    protected TextView upvoteCountTxt;

    protected String imgUrl;
    protected String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the binding call and the lookups below, which search
        // it.
        setContentView(R.layout.fullscreen_image_act);
        // Binds the loading indicator of the base class.
        ButterKnife.bind(this);

        photoView = findViewById(R.id.fullscreen_image);
        captionWrap = findViewById(R.id.fullscreen_captionWrap);
        messageTxt = findViewById(R.id.fullscreen_message);
        upvoteCountTxt = findViewById(R.id.fullscreen_upvoteCount);

        // The close button takes the same path as the back key, so it also plays the return
        // transition.
        findViewById(R.id.fullscreen_closeBtn).setOnClickListener(v -> onBackPressed());

        try {
            imgUrl = getIntent().getStringExtra("imgUrl");
            type = getIntent().getStringExtra("type");
            Log.v(TAG, "Showing image; Type: " + type + "; URL: " + imgUrl);

            // The caption comes before the image load: if it throws, for example on malformed
            // discussion JSON, the catch is reached and loadImage never runs.
            if (TYPE_DISCUSSION.equals(type)) {
                showDiscussionCaption();
            }
            loadImage();
        } catch (Exception e) {
            Log.e(TAG, "Error loading image! Message: " + e.getMessage(), e);
        }
    }

    protected void loadImage() {
        // Example: type "profile" gives the default avatar; "disc" or null gives the loading
        // drawable. The value serves both as the image for an empty URL and as Glide's error
        // drawable.
        int fallback = TYPE_PROFILE.equals(type) ? R.drawable.i_default_avatar : R.drawable.i_img_loading;

        // True for both null and "", so no request is made and the loading indicator is never
        // shown.
        if (StringUtils.isEmpty(imgUrl)) {
            Log.w(TAG, "No image URL");
            photoView.setImageResource(fallback);
            return;
        }

        // Shown before the request starts; each listener callback hides it, so it goes away
        // whether the load succeeds or fails.
        showLoading();
        Glide.with(this)
                .load(imgUrl)
                .apply(new RequestOptions()
                        .fitCenter()
                        .error(fallback))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.w(TAG, "Image not loaded: " + imgUrl, e);
                        hideLoading();
                        // Returning false lets Glide go on and place the error drawable into
                        // photoView.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hideLoading();
                        // Returning false lets Glide set the loaded drawable on photoView itself.
                        return false;
                    }
                })
                .into(photoView);
    }

    protected void showDiscussionCaption() {
        String discussionJson = getIntent().getStringExtra("discussionObj");
        // Without discussion JSON nothing is filled and the caption wrapper is left as the layout
        // has it.
        if (StringUtils.isEmpty(discussionJson)) {
            return;
        }
        // Malformed JSON throws here, and the exception reaches onCreate's catch.
        FeedItem discussion = new Gson().fromJson(discussionJson, FeedItem.class);
        messageTxt.setText(PriredexUtils.formatMessageHtml(discussion.getMessage()));

        String upvoteCount = getIntent().getStringExtra("upvoteCount");
        if (!StringUtils.isEmpty(upvoteCount)) {
            // The count arrives as an already-formatted string and is inserted into the
            // posting_upvote_count text as is.
            upvoteCountTxt.setText(getString(R.string.posting_upvote_count, upvoteCount));
            // The count is highlighted when the user has said "Hoću i ja" too.
            if (getIntent().getBooleanExtra("upvoted", false)) {
                upvoteCountTxt.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            }
            upvoteCountTxt.setVisibility(View.VISIBLE);
        } else {
            // With no count the label is removed from the layout, so the caption shows only the
            // message.
            upvoteCountTxt.setVisibility(View.GONE);
        }
        // Made visible only after the message is set, so an empty caption never appears.
        captionWrap.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Plays the shared-element transition back when the caller started one.
        supportFinishAfterTransition();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
