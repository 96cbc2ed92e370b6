/*
 * Opens a full-screen pager of an item's images: the item comes from the intent, its image media
 * are read from the database, and each page fetches its bitmap into a new ImageView when the pager
 * asks for that page.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;

import java.util.List;

/**
 * Shows an item's images full size, one a page, from the given position.
 */
public class ImageDetailActivity extends Activity {
    /**
     * Index of the page to open first; 0 when the extra is absent.
     */
    public static final String EXTRA_POSITION = "com.fenlara.extra.galleryposition";

    private List<Media> imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Item item = (Item) getIntent().getSerializableExtra(ImageGrid.EXTRA_ITEM);
        // Read on the main thread before the pager is built, because the adapter's page count
        // comes from this list.
        imageList = DataAdapter.getInstance(this).getMedia(item.key, Media.TYPE_IMAGE);

        ViewPager pager = new ViewPager(this);
        // Android keeps a view's saved state, such as the current page, under the view's id, so
        // the pager needs one.
        pager.setId(R.id.pager);
        setContentView(pager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageDetailActivity.this);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            AssetHelper.getInstance(ImageDetailActivity.this).fetchBitmapOnThread(ImageDetailActivity.this,
                    imageList.get(position).url, imageView, null, ImageView.ScaleType.FIT_CENTER);
            // The ImageView itself serves as the page key, which isViewFromObject matches by
            // identity and destroyItem removes from the container.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
