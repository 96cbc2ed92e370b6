/*
 * Shows a 0 to 10 score as five stars on a half-star scale, where each star reads the score minus
 * two for every star before it.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlara.lib.R;

public class StarRating extends LinearLayout {
    private static final int STAR_FULL = R.drawable.star_full;
    private static final int STAR_HALF = R.drawable.star_half_full;
    private static final int STAR_EMPTY = R.drawable.star_empty;

    public StarRating(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.rating, this, true);
    }

    /**
     * Star k receives value minus 2(k-1). For example, 7 gives 7, 5, 3, 1 and -1, which is three
     * full stars, one half star and one empty star. Scores above 10 fill every star, and 0 or less
     * leaves them all empty.
     */
    public void setValue(int value) {
        setStar(R.id.star1, value);
        setStar(R.id.star2, value - 2);
        setStar(R.id.star3, value - 4);
        setStar(R.id.star4, value - 6);
        setStar(R.id.star5, value - 8);
    }

    /**
     * More than 1 left means a full star, exactly 1 means a half star, and anything lower means an
     * empty star.
     */
    private void setStar(int id, int value) {
        ImageView iv = (ImageView) findViewById(id);
        if (value > 1) {
            iv.setBackgroundResource(STAR_FULL);
        } else if (value == 1) {
            iv.setBackgroundResource(STAR_HALF);
        } else {
            iv.setBackgroundResource(STAR_EMPTY);
        }
    }
}
