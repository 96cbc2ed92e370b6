/*
 * Builds a row of tab buttons inside the radio group of the inflated tabbar layout, from a JSON
 * array of tab definitions. Each supported definition becomes a container inflated from
 * tabbar_btn, whose first child is a TabButton configured from that object. The object is also
 * stored in jsonFromClassTypeMap under its type name, so callers can test whether a tab type
 * exists or fetch the map tab's config. Checking a button forwards to the single listener set with
 * setOnButtonClickListener, while setSelected checks the matching button without forwarding.
 * Long-pressing the Home tab shows a dialog with data version details from saved preferences.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBar extends RelativeLayout {
    private static final String TAG = TabBar.class.getName();

    /**
     * Shared by the check listener, which forwards to it, and by setSelected, which clears it
     * around each setChecked call.
     */
    private View.OnClickListener clickListener;
    /**
     * Next container id: ids start at 0, go up by one for each added button, and are also written
     * into the tab's options as "view".
     */
    private int childId = 0;
    private Context context = null;
    //Map for fast find json configuration with only the class type as key
    public HashMap<String, JSONObject> jsonFromClassTypeMap = new HashMap<String, JSONObject>();

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);


        LayoutInflater.from(context).inflate(R.layout.tabbar, this, true);
        this.context = context;
    }

    /**
     * Creates tabs from JSON string.
     * JSON should contain list of tab definitions.
     */
    public void generateTabsFromJson(String json) {
        // A definition without "type", or an element that is not an object, throws and ends the
        // loop; tabs added before it remain.
        try {
            JSONArray arr = new JSONArray(json);

            for (int i = 0; i < arr.length(); i++) {
                JSONObject conf = arr.getJSONObject(i);
                String tabType = conf.getString("type");
                //only supported tab should be added!
                if(TabButton.isSupportedModule(tabType) ) {
                    // Only the first array element gets clearStack, so if that element is
                    // unsupported and skipped, no tab clears the stack. A repeated type overwrites
                    // the earlier map entry, although both buttons are still added.
                    addButton(conf, i == 0);
                    // isSupportedModule returns true only after valueOf has accepted tabType, so
                    // this key equals tabType itself.
                    jsonFromClassTypeMap.put(TabStyleBean.TYPE.valueOf(tabType).name(), conf);
                }
            }
        } catch (JSONException e) {
            M2ALog.e(TAG, "Error configuring tabs: "+ Log.getStackTraceString(e));
        }
    }


    public boolean thereIsTab(TabStyleBean.TYPE tabType) {
        return jsonFromClassTypeMap.containsKey(tabType.name());
    }

    public JSONObject getMapTabJson() {

        // Returns null when no map tab was configured.
        return jsonFromClassTypeMap.get(TabStyleBean.TYPE.map.name());
    }

    public void addButton(JSONObject json, boolean clearStack) {
        // Inflated with this as parent so layout attributes resolve, but not attached to it; the
        // container is added to the radio group below instead.
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tabbar_btn, this, false);
        container.setId(childId++);
        TabButton button = getTabButton(container);
        button.setJson(json, clearStack);

        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        group.addView(container);

        try {
            // Writes into the same JSONObject that the button and jsonFromClassTypeMap hold, so
            // the options later sent by TabButton.getIntent carry the container id. A definition
            // without "options" only logs here.
            json.getJSONObject("options").put("view", container.getId());
        } catch (Exception e) {
            M2ALog.e(TAG, "Error parsing JSON: "+e.getMessage());
        }

        // Zero width with weight 1 gives every tab an equal share of the row.
        container.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        button.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        button.setOnLongClickListener(homeTablongClickListener);
    }

    /**
     * Returns true in every case, so every long press is consumed. Only a view whose class is
     * exactly TabButton and whose title is "Home" opens the dialog.
     */
    private OnLongClickListener homeTablongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            String msg = "Data Version: v " + M2APreferenceHelper.getValueFromSavedPreferences(context, "dataVersion");

            msg = msg + " - " + M2APreferenceHelper.getValueFromSavedPreferences(context, "lastUpdate");

            if (TabButton.class.equals(view.getClass())) {
                TabButton btn = (TabButton)view;
                if(btn.title.equals("Home")){
                    showDialog(context, msg, "OK");
                    btn.setSelected(false);

                }

            }
            return true;
        }
    };

    private void showDialog(Context ctx, String msg, String btnLabel){
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg);
        builder.setNeutralButton(btnLabel, null);
        builder.show();
    }

    public TabButton getButtonAt(int pos) {
        RelativeLayout container=getButtonContainerAt(pos);
        return getTabButton(container);
    }
    private TabButton getTabButton(RelativeLayout container){

        return (TabButton) container.getChildAt(0);
    }

    /**
     * Returns null when pos is outside the group's child range.
     */
    public RelativeLayout getButtonContainerAt(int pos) {
        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);

        return (RelativeLayout) group.getChildAt(pos);
    }

    /**
     * id must not be null, since equals is called on it. Only children whose class is exactly
     * RelativeLayout and that hold exactly a TabButton are touched, and every such tab whose id
     * differs is unchecked.
     */
    public void setSelected(String id) {
        com.fenlara.lib.util.Log.d(TAG, "setSelected "+id);
        RadioGroup group = (RadioGroup) findViewById(R.id.radio_group);
        for (int x = 0; x < group.getChildCount(); x++) {
            if(RelativeLayout.class.equals(group.getChildAt(x).getClass())){
                RelativeLayout container=(RelativeLayout)group.getChildAt(x);
                if(TabButton.class.equals(getTabButton(container).getClass())) {
                    TabButton btn = getTabButton(container);
                    Boolean selected = id.equals(btn.id);
                    btn.setSelected(selected);

                    // Clearing clickListener before setChecked keeps the check listener from
                    // forwarding a click for this programmatic change. It must be restored
                    // afterwards, or user taps would stop being forwarded.
                    View.OnClickListener listener = clickListener;
                    clickListener = null;
                    btn.setChecked(selected);
                    clickListener = listener;
                }

            }
        }
    }

    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Fires only when a button becomes checked, and passes that TabButton as the clicked
            // view.
            if (b && clickListener != null) {
                clickListener.onClick(compoundButton);
            }
        }
    };

    public void setOnButtonClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Unlike hideBadge, there is no null check here, so index must name an existing tab.
     */
    public void showBadge(int index) {
        getButtonContainerAt(index).findViewById(R.id.badge).setVisibility(View.VISIBLE);
    }

    public void hideBadge(int index) {
        RelativeLayout view= getButtonContainerAt(index);
        if(view!=null){
            view.findViewById(R.id.badge).setVisibility(View.INVISIBLE);
        }

    }
}
