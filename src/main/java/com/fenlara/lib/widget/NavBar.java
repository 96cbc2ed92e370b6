/*
 * Custom bar that inflates the navbar layout into itself and configures it from XML attributes:
 * four image buttons get their drawables from the topbar styleable or are removed from layout, and
 * an optional title is set. After construction, callers wire clicks, selection and visibility
 * through setters that look each child up by id on every call. The progress spinner is toggled
 * through showProgress or the public progress field. Inflation must come first, since every child
 * view used afterwards comes from the navbar layout.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

public class NavBar extends RelativeLayout {
    public ProgressBar progress;

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.navbar, this, true);

        // Indices 0 to 3 read the button drawables and index 4 reads the title, following the
        // order of the topbar styleable; reordering that styleable would change which attribute
        // each index reads.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.topbar, 0, 0);

        setupButton(array, R.id.button_left, 0);
        setupButton(array, R.id.button_left_alt, 1);
        setupButton(array, R.id.button_right, 2);
        setupButton(array, R.id.button_right_alt, 3);

        String title = array.getString(4);
        if (title != null) {
            TextView t = (TextView) findViewById(R.id.title);
            t.setText(title);
        }
        // Recycled only after the last read, since the array must not be read once recycled.
        array.recycle();

        // Looked up once here so showProgress can use it without another lookup.
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * A button with no drawable attribute is set GONE, so it takes no space instead of showing an
     * empty image; the show methods can make some of these buttons visible again later.
     */
    private void setupButton(TypedArray array, int buttonId, int index) {
        ImageButton b = (ImageButton)findViewById(buttonId);
        Drawable d = array.getDrawable(index);
        if (d != null) {
            b.setImageDrawable(d);
        } else {
            b.setVisibility(View.GONE);
        }
    }

    /**
     * A null title leaves the current text unchanged, in the same way the constructor handles a
     * missing title attribute.
     */
    public void setTitle(String title) {
        if (title != null) {
            TextView t = (TextView) findViewById(R.id.title);
            t.setText(title);
        }
    }

    public void showProgress(boolean progressing) {
        if (progressing) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }
    }

    public void setLeftBtnAction(View.OnClickListener listener) {
        findViewById(R.id.button_left).setOnClickListener(listener);
    }

    public void setLeftAltBtnAction(View.OnClickListener listener) {
        findViewById(R.id.button_left_alt).setOnClickListener(listener);
    }

    /**
     * The Boolean is unboxed for setSelected, so passing null throws NullPointerException; the
     * same holds for the other selected setters.
     */
    public void setLeftBtnSelected(Boolean selected) {
        findViewById(R.id.button_left).setSelected(selected);
    }

    public void setRightBtnAction(View.OnClickListener listener) {
        findViewById(R.id.button_right).setOnClickListener(listener);
    }

    public void setRightBtnSelected(Boolean selected) {
        findViewById(R.id.button_right).setSelected(selected);
    }

    /**
     * Replaces the image but does not change visibility, so a right button hidden at construction
     * stays GONE until showRightBtn is called.
     */
    public void setRightDrawableResource(int resource) {
        ((ImageButton) findViewById(R.id.button_right)).setImageResource(resource);
    }

    public void hideRightBtn() {
        findViewById(R.id.button_right).setVisibility(View.GONE);
    }

    public void showRightBtn() {
        findViewById(R.id.button_right).setVisibility(View.VISIBLE);
    }

    public void setRightAltBtnAction(View.OnClickListener listener) {
        findViewById(R.id.button_right_alt).setOnClickListener(listener);
    }

    public void setRightAltBtnSelected(Boolean selected) {
        findViewById(R.id.button_right_alt).setSelected(selected);
    }

    public void setRightAltDrawableResource(int resource) {
        ((ImageButton) findViewById(R.id.button_right_alt)).setImageResource(resource);
    }

    public void showRightAltBtn() {
        findViewById(R.id.button_right_alt).setVisibility(View.VISIBLE);
    }

    public void hideRightAltBtn() {
        findViewById(R.id.button_right_alt).setVisibility(View.GONE);
    }

    public void hideLeftAltBtn() {
        findViewById(R.id.button_left_alt).setVisibility(View.GONE);
    }

    public void showLeftAltBtn() {
        findViewById(R.id.button_left_alt).setVisibility(View.VISIBLE);
    }
}
