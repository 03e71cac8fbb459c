/*
 * Shows styled Snackbars and offers two small view helpers. The resource-id and text overloads of
 * showSnackbar each funnel into a five-argument version. That version builds the bar, colours its
 * background and sets white text, and adds an "Ok" action that dismisses it. When an anchor view
 * is given, it also resets that view's vertical translation on dismissal. Failures return null
 * instead of throwing. styleButton swaps a button's background while keeping its padding, and
 * getActionBarSize reads the theme's action bar height.
 */
package com.priredex.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.priredex.android.R;

public class SnackbarUtils {

    /**
     * Padding is read before setBackgroundDrawable because setting a background can replace a
     * view's padding with the drawable's own; the saved values are then applied again.
     */
    public static void styleButton(ImageButton button, Drawable background) {
        int paddingBottom = button.getPaddingBottom();
        int paddingTop = button.getPaddingTop();
        int paddingRight = button.getPaddingRight();
        int paddingLeft = button.getPaddingLeft();

        button.setBackgroundDrawable(background);
        button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * Short duration and no anchor view.
     */
    public static Snackbar showSnackbar(View source, int stringResource) {
        // The 0 colour means the default background colour.
        return showSnackbar(source, stringResource, Snackbar.LENGTH_SHORT, 0, null);
    }

    /**
     * Same as above, but the anchor's translation is reset when the bar is dismissed.
     */
    public static Snackbar showSnackbar(View source, int stringResource, View anchorView) {
        return showSnackbar(source, stringResource, Snackbar.LENGTH_SHORT, 0, anchorView);
    }

    /**
     * timeout goes straight to Snackbar.make as its length. Styling errors are caught on their own
     * so the bar still shows unstyled; a failure in make or later steps returns null, so callers
     * need to handle a null result.
     */
    public static Snackbar showSnackbar(View source, int stringResource, int timeout, int styleColorResource, View anchorView) {
        try {
            Snackbar snack = Snackbar.make(source, stringResource, timeout);

            View snackView = snack.getView();

            try {
                // Both branches set white text; only the background differs: the given colour
                // resource, or snack_default_color when it is 0.
                if (styleColorResource != 0) {
                    snackView.setBackgroundColor(ContextCompat.getColor(source.getContext(), styleColorResource));
                    TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(source.getResources().getColor(R.color.white));
                    textView.invalidate();
                } else {
                    snackView.setBackgroundColor(ContextCompat.getColor(source.getContext(), R.color.snack_default_color));
                    TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(source.getResources().getColor(R.color.white));
                    textView.invalidate();
                }
            } catch (Exception e) {
                Log.e("JarAndUtils", "Error while building Snackbar! Message: " + e.getMessage(), e);
            }

            snack.setActionTextColor(source.getResources().getColor(R.color.gray));
            snack.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping Ok closes the bar at once instead of waiting for its duration.
                    snack.dismiss();
                }
            });

            // The callback runs for every dismissal cause, such as the Ok action, a timeout or a
            // swipe, and sets the anchor's translationY back to 0.
            if (anchorView != null) {
                snack.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        anchorView.setTranslationY(0);
                    }
                });
            }

            snack.show();
            return snack;
        } catch (Exception e) {
            Log.e("JarAndUtils", "Error occurred while showing snack! Message: " + e.getMessage(), e);
            return null;
        }
    }

    public static Snackbar showSnackbar(View source, String message) {
        return showSnackbar(source, message, Snackbar.LENGTH_SHORT, 0, null);
    }

    public static Snackbar showSnackbar(View source, String message, View anchorView) {
        return showSnackbar(source, message, Snackbar.LENGTH_SHORT, 0, anchorView);
    }

    /**
     * Text counterpart of the resource-id version, with the same styling, action and anchor
     * handling.
     */
    public static Snackbar showSnackbar(View source, String message, int length, int styleColorResource, View anchorView) {
        try {
            Snackbar snack = Snackbar.make(source, message, length);

            View snackView = snack.getView();

            try {
                if (styleColorResource != 0) {
                    snackView.setBackgroundColor(ContextCompat.getColor(source.getContext(), styleColorResource));
                    TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(source.getResources().getColor(R.color.white));
                    textView.invalidate();
                } else {
                    snackView.setBackgroundColor(ContextCompat.getColor(source.getContext(), R.color.snack_default_color));
                    TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(source.getResources().getColor(R.color.white));
                    textView.invalidate();
                }
            } catch (Exception e) {
                Log.e("JarAndUtils", "Error while building Snackbar! Message: " + e.getMessage(), e);
            }

            snack.setActionTextColor(source.getResources().getColor(R.color.gray));
            snack.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snack.dismiss();
                }
            });

            if (anchorView != null) {
                snack.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);

                        anchorView.setTranslationY(0);
                    }
                });
            }

            snack.show();
            return snack;
        } catch (Exception e) {
            Log.e("JarAndUtils", "Error occurred while showing snack! Message: " + e.getMessage(), e);
            return null;
        }
    }


    public static int getActionBarSize(Context context) {
        // Calculate ActionBar height
        int actionBarSize = 0;

        // Resolves the theme's actionBarSize attribute as a pixel dimension truncated to int, e.g.
        // 56 dp at density 2.0 gives 112, or 0 when the theme does not define it. recycle releases
        // the TypedArray, so it has to come after the value is read.
        TypedArray array = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        actionBarSize = (int) array.getDimension(0, 0);

        array.recycle();

        return actionBarSize;
    }
}
