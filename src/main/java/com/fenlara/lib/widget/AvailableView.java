/*
 * Compound view that shows an availability state as an icon and a coloured label. Each enum
 * constant bundles a drawable, a colour, a label string and an asset path for one state. The view
 * starts at NO_VALUE. setAvailabilityStatus maps an integer to a state by ordinal and redraws,
 * while setStatus only stores the value.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

public class AvailableView extends RelativeLayout {

    /**
     * setAvailabilityStatus indexes these constants by ordinal, which gives CLOSE 0, OPEN 1,
     * NO_VALUE 2 and BUSY 3, so reordering them changes what each integer means.
     */
    public enum AVAILABILITY_STATUS {
        CLOSE(R.drawable.ic_available_closed,R.color.red_available_close,R.string.availability_close,"assets/ico_closed_annotation.png"),
        OPEN(R.drawable.ic_available_open,R.color.green_available_open,R.string.availability_open,"assets/ico_open_annotation.png"),
        NO_VALUE(R.drawable.ic_available_unknown,R.color.gray_available_unknow,R.string.availability_unknow,"assets/ico_unknown_annotation.png"),
        BUSY(R.drawable.ic_available_busy,R.color.orange_available_busy,R.string.availability_busy,"assets/ic_busy_annotation.png");

        public final int drawableRes;
        public final int colorRes;
        public final int textRes;
        public final String assetDrawableAddress;
        AVAILABILITY_STATUS(int drawableRes, int colorRes, int textRes, String assetDrawableAddress) {
            this.drawableRes = drawableRes;
            this.colorRes = colorRes;
            this.textRes = textRes;
            this.assetDrawableAddress = assetDrawableAddress;
        }
    }

    public ImageView image;
    public TextView text;

    private AVAILABILITY_STATUS status = AVAILABILITY_STATUS.NO_VALUE;

    public AvailableView(Context context) {
        super(context);
        init(context);
    }

    public AvailableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.available_view, this, true);
        image = (ImageView)this.findViewById(R.id.iv_available_view_image);
        text = (TextView)this.findViewById(R.id.tv_available_view_title);
        // The layout is filled from the default NO_VALUE state right after inflation.
        setFields(context);
    }

    private void setFields(Context context) {
        image.setImageResource(status.drawableRes);
        text.setText(context.getString(status.textRes));
        // The colour resource is resolved through the context's resources before it is applied as
        // the text colour.
        text.setTextColor(context.getResources().getColor(status.colorRes));
    }

    public AVAILABILITY_STATUS getStatus() {
        return status;
    }

    public void setStatus(AVAILABILITY_STATUS status) {
        // Only the field changes here. The icon and text stay as they are until setFields runs,
        // which happens through setAvailabilityStatus.
        this.status = status;
    }

    public void setAvailabilityStatus(int statusInt) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException. For example, 3 selects
        // BUSY.
        AVAILABILITY_STATUS newStatus = AVAILABILITY_STATUS.values()[statusInt];
        this.setStatus(newStatus);
        setFields(getContext());
        invalidate();
    }
}
