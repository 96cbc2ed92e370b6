/*
 * Holds the views of a map info balloon inflated from the map_overlay layout and passes a BaseItem
 * to the MapOverlayItem inside it. Instances come only from Builder.build. It inflates the layout
 * and binds the inner item, along with its icon into the inherited image field. fill and
 * fillWithoutImage both pass a non-null item to setItem, which leaves all rendering to
 * MapOverlayItem. Each manage helper sets one view's content or visibility from one or two fields
 * of an item.
 */
package com.fenlara.lib.view_holders;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.lib.widget.MapOverlayItem;
import com.fenlara.lib.widget.RecyclingImageView;
import com.fenlara.lib.widget.StarRating;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;

public class MapInfoOverlayViewHolder extends LMMapInfoViewHolder {
    private static final String TAG = MapInfoOverlayViewHolder.class.getName();

    /**
     * Set only by bindViews from the balloon_inner_layout child, and used by setItem.
     */
    private MapOverlayItem mainListItem;
    private StarRating ratingView;
    public TextView title;
    public TextView descriptionTextView;
    public TextView eventTextView;
    public AvailableView availableView;
    public ImageView audiovideoImageView;
    public View faveView;
    public View eventContainerView;
    public View distanceContainerView;
    public ItemDistance distanceItemView;

    /**
     * Private so that Builder.build, which also binds the views, is the only way to create a
     * holder.
     */
    private MapInfoOverlayViewHolder(){}

    /**
     * A null item is only logged. The balloon keeps whatever it showed before.
     */
    public void fill(BaseItem item) {
        M2ALog.d(TAG, String.format("fill() with item: %s", item == null?"null":String.format("key: %s and icon: %s", item.key, item.iconMap)));
        if(item != null) {
            setItem(item);
        }
    }

    /**
     * Does the same as fill. The item goes to setItem either way, and only the log text differs.
     */
    public void fillWithoutImage(BaseItem item) {
        M2ALog.d(TAG, String.format("fillWithoutImage() with item: %s", item == null?"null":String.format("key: %s and icon: %s", item.key, item.iconMap)));

        if(item != null) {
            setItem(item);
        }
    }

    private void bindViews(View v) {
        M2ALog.d(TAG, String.format("bindViews() with view!=null: %s", v != null));
        viewContainer = v;
        if (viewContainer != null) {
            mainListItem = (MapOverlayItem)viewContainer.findViewById(R.id.balloon_inner_layout);
            // The icon is looked up inside the inner item rather than the whole container.
            image = (RecyclingImageView) mainListItem.findViewById(R.id.icon);
        }
    }

    /**
     * Callers must pass a non-null item, as fill and fillWithoutImage check before calling.
     */
    public void setItem(@NonNull BaseItem item){
        M2ALog.d(TAG, "setItem()");
        mainListItem.setItem(item);
    }

    private void manageRating( BaseItem item){
        // A rating of 0 or less hides the view with INVISIBLE, which keeps its space in the
        // layout.
        if(item.rating > 0){
            ratingView.setValue(item.rating);
        }else {
            ratingView.setVisibility(View.INVISIBLE);
        }
    }

    private void manageTitleView(BaseItem item) {
        M2ALog.d(TAG, String.format("manageTitleView() with title: %s", item.title));
        title.setText(item.title);
    }

    private void manageDescriptionView(BaseItem item) {
        M2ALog.d(TAG, "manageDescriptionView()");
        // Example: a 150-character summary shows its first 100 characters, trimmed. A shorter one
        // is only trimmed.
        if(!TextUtils.isEmpty(item.summary)){
            String description = item.summary.trim();
            // The length test uses the untrimmed summary, so leading or trailing spaces count
            // toward the 100.
            if(item.summary.length() > 100 ){
                description = item.summary.substring(0,100).trim();
            }
            descriptionTextView.setText(description);
        }
    }

    private void manageAvailabilityView(BaseItem item) {
        M2ALog.d(TAG, "manageAvailabilityView()");
        // The view may be null, and it is then skipped. An externalId of 0 hides it with
        // INVISIBLE, while any other value shows the item's availability status.
        if(availableView != null ){
            if(item.externalId != 0) {
                availableView.setVisibility(View.VISIBLE);
                availableView.setAvailabilityStatus(item.availabilityStatus);
            }else{
                availableView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void manageEventView(BaseItem item) {
        M2ALog.d(TAG, "manageEventView()");
        // Without a start date the whole event row is removed with GONE. With one, it shows the
        // range from StringHelper.eventToString.
        if(item.startDate != null) {
            eventContainerView.setVisibility(View.VISIBLE);
            eventTextView.setText(StringHelper.eventToString(item.startDate, item.endDate));
        }else{
            eventContainerView.setVisibility(View.GONE);
        }
    }

    private void manageDistanceView(BaseItem item) {
        M2ALog.d(TAG, "manageDistanceView()");
        // The distance row is shown only for items with a location, and the item is passed to the
        // distance widget to fill it.
        if(item.getLocation() != null) {
            distanceContainerView.setVisibility(View.VISIBLE);
            distanceItemView.setItem(item);
        }else{
            distanceContainerView.setVisibility(View.GONE);
        }
    }

    private void manageAudioVideoIcon(BaseItem item) {
        M2ALog.d(TAG, "manageAudioVideoIcon()");
        // Video wins over audio. An item with 2 videos and 3 audios shows the video label, and one
        // with neither hides the icon with GONE.
        if(item.nvideos > 0) {
            audiovideoImageView.setImageResource(R.drawable.label_has_video);
            audiovideoImageView.setVisibility(View.VISIBLE);
        }else if(item.naudios > 0){
            audiovideoImageView.setImageResource(R.drawable.label_has_audio);
            audiovideoImageView.setVisibility(View.VISIBLE);
        }else{
            audiovideoImageView.setVisibility(View.GONE);
        }
    }

    private void manageFavesView(BaseItem item) {
        M2ALog.d(TAG, "manageFavesView()");
        // GONE rather than INVISIBLE, so a non-favourite item takes no space for the marker.
        if(item.isfave) {
            faveView.setVisibility(View.VISIBLE);
        }else {
            faveView.setVisibility(View.GONE);
        }
    }

    public static class Builder{
        private static final String TAG = Builder.class.getName();
        /**
         * Inflates the layout and binds its views in one step, so a returned holder already has
         * its inner item and icon set when the layout contains them.
         */
        public static MapInfoOverlayViewHolder build(Activity activity){
            M2ALog.d(TAG, "build()");
            MapInfoOverlayViewHolder mapInfoOverlayViewHolder = new MapInfoOverlayViewHolder();
            // With a null parent, the layout params of the layout's root are not applied at
            // inflation time.
            View view = activity.getLayoutInflater().inflate(R.layout.map_overlay, null);
            mapInfoOverlayViewHolder.bindViews(view);

            return mapInfoOverlayViewHolder;
        }
    }
}
