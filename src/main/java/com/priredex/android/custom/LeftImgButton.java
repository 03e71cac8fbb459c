/*
 * Builds a button-like view by inflating a layout into this RelativeLayout and filling its label,
 * image and rounded background from styled attributes, with app resources as fallbacks. Every
 * constructor runs readParams before initializeViews, because the second reads the fields the
 * first sets. The label shows the prefix followed by the value; setText and setTextValue rebuild
 * it, while setLabel writes the label directly. The later setters change the inner views in place,
 * so they rely on initializeViews having already found them.
 */
package com.priredex.android.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priredex.android.AppStyleables;
import com.priredex.android.R;

import org.apache.commons.lang3.StringUtils;

public class LeftImgButton extends RelativeLayout implements ILabelledSwitchButton {
    private static final String TAG = "LeftImgBtn";
    
    /**
     * Because inflate is given this as its root, it attaches the layout here and returns this same
     * view, so viewObj is the button itself.
     */
    protected View viewObj;
    protected TextView labelTxtView;
    protected ImageView cst_left_image_button_image;
    protected RelativeLayout buttonBackground;

    protected Integer textColor;
    protected Integer backgroundColor;
    protected Integer imageDrawable;
    protected Integer cst_left_image_button_imageSize;
    protected Integer cst_left_image_button_textSize;
    protected String textPrefix;
    protected String textValue;
    /**
     * Written only by setActive, which also picks the label color from it.
     */
    protected boolean active;

    /**
     * Without attributes, readParams gives every field its fallback value.
     */
    public LeftImgButton(Context context) {
        super(context);
        readParams(context, null);
        initializeViews(context);
    }

    public LeftImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readParams(context, attrs);
        initializeViews(context);
    }

    public LeftImgButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readParams(context, attrs);
        initializeViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftImgButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readParams(context, attrs);
        initializeViews(context);
    }

    /**
     * Reads attributes by position, so each index must match the order of
     * AppStyleables.Styleables.LeftImgButton. When an attribute is absent, getString yields null
     * and the typed getters return the fallback passed to them: colors and sizes from app
     * resources, the image from a fixed drawable.
     */
    protected void readParams(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppStyleables.Styleables.LeftImgButton);
        textValue = a.getString(6);
        textPrefix = a.getString(7);
        textColor = a.getColor(9,
                ContextCompat.getColor(getContext(), R.color.black));
        imageDrawable = a.getResourceId(3,
                R.drawable.d_item_feed_arrow_up);
        backgroundColor = a.getColor(2,
                ContextCompat.getColor(getContext(), R.color.white));
        cst_left_image_button_imageSize = a.getDimensionPixelSize(5,
                getContext().getResources().getDimensionPixelSize( R.dimen.comm_img_button_img_size ));
        cst_left_image_button_textSize = a.getDimensionPixelSize(11,
                getContext().getResources().getDimensionPixelSize( R.dimen.comm_img_button_txt_size ));
        // Recycling hands the TypedArray back to the system for reuse, so nothing may read it
        // after this line; the fields already hold every value.
        a.recycle();
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewObj = inflater.inflate(R.layout.custom_left_img_button, this);
        
        labelTxtView = (TextView) viewObj.findViewById(R.id.lbtnText);
        // This attribute color stays until setActive replaces it with one of its two fixed colors.
        labelTxtView.setTextColor(textColor);
        cst_left_image_button_image = (ImageView) viewObj.findViewById(R.id.leftBtnImage);
        refreshTextValue();

        // Background color, round rect from drawable
        buttonBackground = (RelativeLayout) viewObj.findViewById(R.id.buttonBackground);
        Drawable buttonDrawable = ContextCompat.getDrawable(buttonBackground.getContext(), R.drawable.comm_button_round );
        // SRC_IN keeps the drawable's alpha shape and paints it in backgroundColor, so the rounded
        // outline survives while its own color is replaced.
        buttonDrawable.setColorFilter( new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN) );
        buttonBackground.setBackground(buttonDrawable);
        
        // Image
        Drawable imgDrawable = ContextCompat.getDrawable(cst_left_image_button_image.getContext(), imageDrawable );
        cst_left_image_button_image.setImageDrawable(imgDrawable);
        // The cast assumes the image's parent in the layout is a RelativeLayout. Width and height
        // both take the one size, so the image box is square, e.g. 48px by 48px for a 48px
        // attribute.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cst_left_image_button_image.getLayoutParams();
        layoutParams.height = cst_left_image_button_imageSize;
        layoutParams.width = cst_left_image_button_imageSize;
        cst_left_image_button_image.setLayoutParams(layoutParams);
    }
    
    /**
     * Builds prefix plus value: prefix "Q: " and value "Why?" give "Q: Why?". An empty or null
     * prefix is skipped, and a null textValue is appended by Java string concatenation as the text
     * "null".
     */
    protected void refreshTextValue() {
    	String newTextValue = "";
        if (!StringUtils.isEmpty(textPrefix))
        	newTextValue = newTextValue + textPrefix;
		newTextValue = newTextValue + textValue;
        this.labelTxtView.setText(newTextValue);
        // The size is applied in pixels because readParams got it from getDimensionPixelSize; a
        // scaled unit would resize it a second time.
        if (labelTxtView != null)
			labelTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cst_left_image_button_textSize);
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setText(String inputText) {
    	textValue = inputText;
    	refreshTextValue();
    }

        /**
         * Returns the raw value without the prefix, as getTextValue does; getLabelString returns
         * the shown text instead.
         */
        public String getText() {
            return this.textValue;
        }

	public String getTextValue() {
		return textValue;
	}

	public void setTextValue(String textValue) {
		this.textValue = textValue;
		refreshTextValue();
	}

	public String getTextPrefix() {
		return textPrefix;
	}

    public boolean isActive() {
        return this.active;
    }

    /**
     * Switches the label between two fixed resource colors; passing false does not bring back the
     * color read from attributes.
     */
    public void setActive(boolean active) {
    	this.active = active;
    	if (active) {
    		labelTxtView.setTextColor(ContextCompat.getColor(labelTxtView.getContext(),
                    R.color.lbnt_text_color_active));
    	} else {
			labelTxtView.setTextColor(ContextCompat.getColor(labelTxtView.getContext(),
                    R.color.lbnt_text_color ));
		}
    }

    @Deprecated
    public void setLabelText(String text) {
        this.setLabel(text);
    }
    
    /**
     * Writes the label as given, skipping prefix and textValue. The next setText or setTextValue
     * overwrites it, and a null text shows as "null".
     */
    @Override
    public void setLabel(String text) {
        labelTxtView.setText(String.valueOf(text));
    }

    /**
     * Reads back whatever the label shows, prefix included, which can differ from textValue after
     * setLabel.
     */
    @Override
    public String getLabelString() {
        return String.valueOf(labelTxtView.getText());
    }

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Unlike View.setBackgroundColor, this keeps the rounded drawable and only changes its tint,
	 * the same way initializeViews does.
	 */
	public void setBackgroundColorRnd(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
        Drawable buttonDrawable = ContextCompat.getDrawable( buttonBackground.getContext(), R.drawable.comm_button_round );
        buttonDrawable.setColorFilter( new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN) );
        buttonBackground.setBackground(buttonDrawable);
	}

	public Integer getImageDrawable() {
		return imageDrawable;
	}

	/**
	 * Swaps the picture only; the square size set in initializeViews stays as it was.
	 */
	public void setImageDrawable(Integer imageDrawable) {
		this.imageDrawable = imageDrawable;
        Drawable imageDrawableObj = ContextCompat.getDrawable( buttonBackground.getContext(), imageDrawable);
        cst_left_image_button_image.setImageDrawable(imageDrawableObj);
	}
    
    /**
     * Registers the listener on the inner roundedBtnAnim view instead of this layout, so taps land
     * there and the listener receives that inner view as its argument.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        View targetObj = viewObj.findViewById(R.id.roundedBtnAnim);
        targetObj.setOnClickListener(listener);
    }

}
