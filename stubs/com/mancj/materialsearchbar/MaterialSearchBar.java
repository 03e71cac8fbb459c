// Stand-in for MaterialSearchBar (not served here): a search icon, an EditText and a close button in a row.
package com.mancj.materialsearchbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Clicking the bar (or focusing its field) opens the search, the keyboard's search/enter key
 * confirms it and the close button closes it; each step is reported to the listener. The field
 * carries the app's id "mt_editText", so screens can bind it.
 */
public class MaterialSearchBar extends LinearLayout {

    private final EditText searchEdit;
    private final ImageView closeButton;
    private OnSearchActionListener onSearchActionListener;
    private boolean searchEnabled;

    /**
     * Only LinearLayout sees attrs here, so the library's own XML attributes for the bar have no
     * effect in this stub; the library's bar reads them to style itself.
     */
    public MaterialSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageView searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        searchIcon.setOnClickListener(v -> enableSearch());
        addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        searchEdit = new EditText(context);
        int editId = getResources().getIdentifier("mt_editText", "id", context.getPackageName());
        searchEdit.setId(editId != 0 ? editId : View.generateViewId());
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                enableSearch();
            }
        });
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        addView(searchEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        closeButton = new ImageView(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(v -> disableSearch());
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setOnClickListener(v -> enableSearch());
    }

    public void setOnSearchActionListener(OnSearchActionListener onSearchActionListener) {
        this.onSearchActionListener = onSearchActionListener;
    }

    private void enableSearch() {
        if (searchEnabled) {
            return;
        }
        searchEnabled = true;
        closeButton.setVisibility(VISIBLE);
        searchEdit.requestFocus();
        if (onSearchActionListener != null) {
            onSearchActionListener.onSearchStateChanged(true);
        }
    }

    private void disableSearch() {
        if (!searchEnabled) {
            return;
        }
        searchEnabled = false;
        closeButton.setVisibility(GONE);
        searchEdit.clearFocus();
        hideKeyboard();
        if (onSearchActionListener != null) {
            onSearchActionListener.onSearchStateChanged(false);
        }
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void setText(String text) {
        searchEdit.setText(text);
    }

    /**
     * This stub puts the placeholder into the field's hint. The library keeps it in a separate
     * label that shows while the search is closed.
     */
    public void setPlaceHolder(CharSequence placeholder) {
        searchEdit.setHint(placeholder);
    }

    public void setTextColor(int textColor) {
        searchEdit.setTextColor(textColor);
    }

    public void setTextHintColor(int hintColor) {
        searchEdit.setHintTextColor(hintColor);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            hideKeyboard();
            if (onSearchActionListener != null) {
                onSearchActionListener.onSearchConfirmed(searchEdit.getText());
            }
            return true;
        }
        return false;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    /**
     * This stub never calls onButtonClicked. The library calls it when its navigation, speech or
     * back button is clicked.
     */
    public interface OnSearchActionListener {
        /** The search was opened (true) or closed (false). */
        void onSearchStateChanged(boolean enabled);

        /** The keyboard's search key was pressed with this text. */
        void onSearchConfirmed(CharSequence text);

        /** One of the bar's buttons was clicked. */
        void onButtonClicked(int buttonCode);
    }
}
