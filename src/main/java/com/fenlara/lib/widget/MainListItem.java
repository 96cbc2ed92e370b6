/*
 * Row view that binds a BaseItem's title, summary, rating, favourite mark, media label, distance,
 * event dates and availability. In setItem, each optional part is set to shown or hidden in both
 * branches, so a reused row never keeps an earlier item's state. Text colors can come from layout
 * attributes when the row is inflated from XML.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ViewHolderForAdapters;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;

/**
 * This is a custom list item view for MainActivity activities
 *
 */
public class MainListItem extends RelativeLayout {

    /**
     * Code-created rows use main_list_item and apply no attribute colors.
     */
    public MainListItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_list_item, this, true);
    }

    /**
     * XML-inflated rows use list_item. Attribute index 0 colors the title, 1 the description and 2
     * the distance text. A value of 0 counts as unset and keeps the layout's color.
     */
    public MainListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.list_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.listitem, 0, 0);
        int c = a.getColor(0, 0);
        if (c != 0) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextColor(c);
        }
        c = a.getColor(1, 0);
        if (c != 0) {
            TextView s = (TextView) findViewById(R.id.list_item_description);
            s.setTextColor(c);
        }
        c = a.getColor(2, 0);
        if (c != 0) {
            ItemDistance distance = (ItemDistance) findViewById(R.id.distance);
            distance.setTextColor(c);
        }
        a.recycle();
    }


    /**
     * A null item leaves the row as it was.
     */
    public void setItem(BaseItem item) {
        if (item != null) {
            ((TextView) ViewHolderForAdapters.get(this, R.id.title)).setText(item.title);
            ((TextView) ViewHolderForAdapters.get(this, R.id.list_item_description)).setText(item.summary);
            // A missing rating uses INVISIBLE, so its space stays in the row. The fave mark, media
            // label, distance and event use GONE and collapse.
            if (item.rating > 0) {
                ((StarRating) ViewHolderForAdapters.get(this, R.id.rating)).setValue(item.rating);
                ViewHolderForAdapters.get(this, R.id.rating).setVisibility(VISIBLE);
            } else {
                ViewHolderForAdapters.get(this, R.id.rating).setVisibility(INVISIBLE);
            }

            if (item.isfave) {
                ViewHolderForAdapters.get(this, R.id.fave).setVisibility(VISIBLE);
            } else {
                ViewHolderForAdapters.get(this, R.id.fave).setVisibility(GONE);
            }



            ImageView haveAudioVideo = (ImageView) ViewHolderForAdapters.get(this, R.id.audiovideo);
            // Video wins over audio: an item with 2 videos and 3 audios shows the video label.
            if (item.nvideos > 0) {
                haveAudioVideo.setImageResource(R.drawable.label_has_video);
                haveAudioVideo.setVisibility(VISIBLE);
            } else if (item.naudios > 0) {
                haveAudioVideo.setImageResource(R.drawable.label_has_audio);
                haveAudioVideo.setVisibility(VISIBLE);
            }
            else {
                haveAudioVideo.setVisibility(GONE);
            }

            // Distance appears only for items with a location; ItemDistance produces the text.
            if (item.getLocation() != null) {
                ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(VISIBLE);
                ((ItemDistance) ViewHolderForAdapters.get(this, R.id.distance)).setItem(item);
            } else {
                ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(GONE);
            }

            if (item.startDate != null) {
                ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(VISIBLE);
                TextView event = (TextView) ViewHolderForAdapters.get(this, R.id.event);
                event.setText(StringHelper.eventToString(item.startDate, item.endDate));
            } else {
                ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(GONE);
            }

            // The availability view may be absent from the inflated layout, hence the null check.
            AvailableView available = (AvailableView) ViewHolderForAdapters.get(this, R.id.av_list_item_availableview);
            if (available != null ) {
                // An external id of 0 hides the status but keeps its space. Any other id shows the
                // status held on the item, which the list activity's availability merge updates.
                if (item.externalId != 0) {
                    available.setVisibility(VISIBLE);
                    available.setAvailabilityStatus(item.availabilityStatus);
                } else {
                    available.setVisibility(INVISIBLE);
                }
            }
        }
    }

}
