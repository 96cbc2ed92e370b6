/*
 * Test screen for the AR view. A button click builds a WikitudeActivity.Builder with a hard-coded
 * JSON list of three POIs, WikitudeMainActivity as the target and no item bean, then starts it
 * through startWikitudeWorldWithCheck. Permission results this screen receives are forwarded to
 * that builder. The menu inflates one settings item, which is consumed without an action.
 */
package com.fenlara.lib.wikitude;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.fenlara.lib.R;
import com.fenlara.wikitudelib.WikitudeActivity;

public class WikitudeTestActivity extends AppCompatActivity {
    /**
     * Null until the first click. Each click replaces it, and onRequestPermissionsResult forwards
     * only to the latest one.
     */
    private WikitudeActivity.Builder wikitudeBuilder;
    /**
     * JSON array passed as the POI JSON string. Each object holds position, title, subtitle, an
     * id, an image path and availability fields, all as quoted strings, including numbers and
     * booleans.
     */
    private final String pois="[\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.58084610000001\",\n" +
            "        \"title\": \"POI#1\",\n" +
            "        \"subtitle\": \"This is the description of POI#1\",\n" +
            "        \"longitude\": \"12.6642323\",\n" +
            "        \"myId\": \"1\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.5804288\",\n" +
            "        \"title\": \"POI#2\",\n" +
            "        \"subtitle\": \"This is the description of POI#2\",\n" +
            "        \"longitude\": \"12.6642323\",\n" +
            "        \"myId\": \"2\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"altitude\": \"-32768.0\",\n" +
            "        \"latitude\": \"41.581103\",\n" +
            "        \"title\": \"POI#2\",\n" +
            "        \"subtitle\": \"This is the description of POI#2\",\n" +
            "        \"longitude\": \"12.663331\",\n" +
            "        \"myId\": \"2\",\n" +
            "        \"image\": \"/storage/emulated/0/Android/data/com.example.poiapp/cache/0/035f9bbbe5e8673c55580980f02e0e45\",\n" +
            "        \"fileName\": \"20\",\n" +
            "        \"availability\": \"true\",\n" +
            "        \"availabilityStatus\": \"2\",\n" +
            "        \"availabilityIcon\": \"assets/ico_unknown_annotation.png\",\n" +
            "        \"availabilityLabel\": \"icon\"\n" +
            "    },\n" +
            "]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wikitude_test);
        Button button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The base WikitudeActivity.Builder is used rather than
                // WikitudeMainActivity.Builder, so that subclass's launch with its MainActivity
                // cast is not involved. With a null bean, only the JSON string carries the points.
                wikitudeBuilder = new WikitudeActivity.Builder<>(WikitudeTestActivity.this, pois, WikitudeMainActivity.class, null);
                wikitudeBuilder.startWikitudeWorldWithCheck();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wikitude_test, menu);
        // Returning true lets Android show the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without doing anything; other items go to
            // the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results that arrive before any click, when no builder exists yet, are ignored.
        if(wikitudeBuilder != null) {
            wikitudeBuilder.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
