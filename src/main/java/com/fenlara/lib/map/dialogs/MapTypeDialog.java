/*
 * Shows a single-choice list of map styles and applies the chosen one to a map controller
 * fragment. newInstance copies the controller's current type index into the arguments and
 * registers the controller as the target fragment, and onCreate reads both back, so the checked
 * row and the callback survive fragment recreation. Picking a row records its index, calls the
 * matching setter on the controller, then dismisses the dialog.
 */
package com.fenlara.lib.map.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.maps.LMMapControllerFragment;

/**
 * Dialog that displays the options for defining a map type.
 */
public class MapTypeDialog extends DialogFragment {


    private static final String MAP_TYPE_ARG = "map_type_args";

    private LMMapControllerFragment mapControllerFragment;

    /**
     * Index into the map_types string array, compared with MAP_TYPE ordinals; it stays at
     * STYLE_MAP's ordinal when no argument was stored.
     */
    public int currentMapType = LMMapControllerFragment.MAP_TYPE.STYLE_MAP.ordinal() ;

    public static MapTypeDialog newInstance(@NonNull LMMapControllerFragment mapControllerFragment) {

        Bundle args = new Bundle();
        args.putInt(MAP_TYPE_ARG , mapControllerFragment.currentMapType);

        MapTypeDialog dialog = new MapTypeDialog();
        dialog.setTargetFragment(mapControllerFragment , 111);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The get check keeps the default when the key is absent, because getInt would otherwise
        // return 0.
        if(getArguments() != null && getArguments().get(MAP_TYPE_ARG) != null) {
            currentMapType = getArguments().getInt(MAP_TYPE_ARG);
        }

        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            this.mapControllerFragment = (LMMapControllerFragment) targetFragment;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        String[] arrayItems = getResources().getStringArray(R.array.map_types);

        AlertDialog.Builder dialogBuilder = M2AAlertDialogHelper.getBuilder(getActivity() , R.style.M2ADialogTheme);

        dialogBuilder.setTitle(getString(R.string.map_type_select));
        // currentMapType picks the checked row and item is compared with MAP_TYPE ordinals, so the
        // order of R.array.map_types has to match the enum order.
        dialogBuilder.setSingleChoiceItems(arrayItems, currentMapType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Rows other than STYLE_MAP and STYLE_SATELLITE only dismiss the dialog.
                // mapControllerFragment is set only when a target fragment exists, so the dialog
                // has to be built through newInstance.
                if (item == LMMapControllerFragment.MAP_TYPE.STYLE_MAP.ordinal()) {
                    currentMapType = LMMapControllerFragment.MAP_TYPE.STYLE_MAP.ordinal();
                    mapControllerFragment.setNormalType();
                } else if (item == LMMapControllerFragment.MAP_TYPE.STYLE_SATELLITE.ordinal()) {
                    currentMapType = LMMapControllerFragment.MAP_TYPE.STYLE_SATELLITE.ordinal();
                    mapControllerFragment.setSatelliteType();
                }

                dialog.dismiss();
            }
        });

        return dialogBuilder.create();
    }
}
