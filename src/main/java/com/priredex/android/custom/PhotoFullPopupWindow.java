/*
 * Shows one image full screen in a zoomable PhotoView inside a PopupWindow, with a close button
 * that dismisses it. The constructor takes either a ready bitmap, which it uses at once, or a URL
 * that Glide loads while a spinner shows. Either way, the backdrop is a blurred 50 by 50 copy of
 * the image on Jelly Bean and later, or a Palette color before that. Only the URL branch calls
 * showAtLocation; with a bitmap, the caller has to show the popup.
 */
package com.priredex.android.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.priredex.android.R;

@Deprecated
public class PhotoFullPopupWindow extends PopupWindow {

    private static PhotoFullPopupWindow instance = null;
    PhotoView photoView;
    ProgressBar loading;
    ViewGroup parent;
    View view;
    Context mContext;

    @SuppressWarnings("deprecation")
    public PhotoFullPopupWindow(final Context context, int gravity, View popUpAnchor,
                                String photoUrl, Bitmap imageBitmapObj) {
        // The layout is inflated with no root and sized MATCH_PARENT both ways, so the window
        // covers the screen.
        super(((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.popup_photo_full, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // setElevation exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            setElevation(5.0f);

        mContext = context;

        view = getContentView();
        ImageButton btnClose = (ImageButton) view.findViewById(R.id.ib_close);

        // Being focusable lets the popup take input focus and key events while it is shown.
        setOutsideTouchable(true);
        setFocusable(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        photoView = (PhotoView) view.findViewById(R.id.image);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        // Limits pinch zoom to six times the fitted size.
        photoView.setMaximumScale(6);

        // This container behind the photo receives the blurred backdrop.
        parent = (ViewGroup) photoView.getParent();

        if (imageBitmapObj != null) {
            // we already have image bitmap
            loading.setVisibility(View.GONE);

            // View.setBackground needs Jelly Bean, so older versions get a solid Palette color
            // instead. The bitmap is shrunk to 50x50 before PhotoPopupUtils.fastblur, and the
            // result is stretched as the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                parent.setBackground(new BitmapDrawable(mContext.getResources(),
                        PhotoPopupUtils.fastblur(Bitmap.createScaledBitmap(imageBitmapObj, 50, 50, true))));
            } else {
                onPalette(Palette.from(imageBitmapObj).generate());
            }

            photoView.setImageBitmap(imageBitmapObj);
        } else {
            // need to load image
            loading.setIndeterminate(true);
            loading.setVisibility(View.VISIBLE);

            Glide
                    .with(context)
                    .asBitmap()
                    .load(photoUrl)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // On failure the spinner stops animating and turns gray but stays
                            // visible; returning false lets Glide go on with its own failure
                            // handling.
                            loading.setIndeterminate(false);
                            loading.setBackgroundColor(Color.LTGRAY);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                parent.setBackground(new BitmapDrawable(mContext.getResources(),
                                        PhotoPopupUtils.fastblur(Bitmap.createScaledBitmap(resource, 50, 50, true))));
                            } else {
                                onPalette(Palette.from(resource).generate());
                            }

                            photoView.setImageBitmap(resource);
                            loading.setVisibility(View.GONE);
                            // Returning false lets Glide also deliver the bitmap into photoView
                            // through into(), after the manual set above.
                            return false;
                        }
                    })
                    .into(photoView);

            showAtLocation(popUpAnchor, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Colors photoView's grandparent, one level above the view the blur path uses, with the dark
     * vibrant swatch, or gray when the palette has none; a null palette changes nothing.
     */
    public void onPalette(Palette palette) {
        if (null != palette) {
            ViewGroup parent = (ViewGroup) photoView.getParent().getParent();
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY));
        }
    }

}
