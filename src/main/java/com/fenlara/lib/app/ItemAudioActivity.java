/*
 * Lists an item's audio clips and plays the one the user taps in an embedded AudioPlayer. It runs
 * as a tab hosted by ItemTabActivity and takes the item from that parent. On creation it loads the
 * item's square icon asynchronously and reads the audio media from DataAdapter. That list backs a
 * ListView whose rows show each clip's caption. A tap plays a readable cached copy of the clip
 * when one exists and the remote URL otherwise; each start reports a screen view labelled with the
 * item key.
 */
package com.fenlara.lib.app;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlara.lib.ItemTabActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.AudioPlayer;

import java.io.File;
import java.util.List;

public class ItemAudioActivity extends ListActivity {
    public static final String EXTRA_ITEM = "com.fenlara.extra.audioitem";
    private static final String TAG = "ItemAudio";
    
    private List<Media> audioList;
    private AssetHelper assetHelper;
    
    private AudioPlayer player;
    /**
     * It starts empty, so a null item key yields the label "[Audio] ()".
     */
    private String itemKey = "";
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.item_audio);
        
        assetHelper = AssetHelper.getInstance(this);
        player = (AudioPlayer) findViewById(R.id.player);
        
        // The parent must be an ItemTabActivity; otherwise the cast throws a ClassCastException.
        Item item  = ((ItemTabActivity) getParent()).getItem();
        
        ImageView icon = (ImageView) findViewById(R.id.icon);
        assetHelper.fetchBitmapOnThread(this, item.iconSquare, icon, null);
        
        DataAdapter db = DataAdapter.getInstance(this);
        // The list is read synchronously before the adapter is set, so the adapter's count and
        // getItem index this same list.
        audioList = db.getMedia(item.key, Media.TYPE_AUDIO);
        Log.d(TAG, "Media: " + audioList.size());
        
        AudiolistAdapter adapter = new AudiolistAdapter();
        
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(adapter);
        
        if (item.key != null){
        	itemKey = item.key;
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();
        M2ATrackersBusiness trackersBS = new M2ATrackersBusiness();
        // For item key "k1" the label becomes "[Audio] (k1)".
        trackersBS.trackScreenWithAllTrackers(String.format("[Audio] (%s)", itemKey));
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // The row position indexes audioList directly because the adapter maps positions
        // one-to-one.
        Media item = audioList.get(position);
        
        // The cached file is used only if it is non-null, exists and is readable; otherwise the
        // clip streams from its URL. Either way the caption goes to the player.
        File cacheFile = assetHelper.getAudioFileFromUrl(item.url);
        if (cacheFile != null && cacheFile.exists() && cacheFile.canRead()) {
            player.load(cacheFile.getAbsolutePath(), item.caption);
        } else {
            player.load(item.url, item.caption);
        }

    }

    public class AudiolistAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        /**
         * The inflater is created once and reused for every row.
         */
        public AudiolistAdapter() {
            inflater = LayoutInflater.from(ItemAudioActivity.this);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getItem returns the audioList entry at this position.
            Media item = (Media) getItem(position);
            
            View view = convertView;
            
            // A row is inflated only when there is no recycled view, and attachToRoot is false
            // because the ListView attaches the row itself.
            if (view == null) {
                view = inflater.inflate(R.layout.audio_item, parent, false);
            }
            
            ((TextView) view.findViewById(R.id.title)).setText(item.caption);
            return view;
        }

        @Override
        public final int getCount() {
            return audioList.size();
        }

        @Override
        public final Object getItem(int position) {
            return audioList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Item ids are the positions; no stable id comes from the media.
            return position;
        }
    }
}
