/*
 * Builds support-library AlertDialogs from an optional title, message and button texts, and all of
 * these go through buildDialogBuilder. buildDialog and buildWarningDialog create the dialog from
 * that builder, and the warning version uses the warning string resource as its title. getBuilder
 * hands out bare builders for callers who customise the dialog further.
 */
package com.fenlara.m2acore.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.fenlara.m2acore.R;

public class M2AAlertDialogHelper {


    /*
        METODI CENTRALIZZATI PER PRODURRE ALERT DIALOG o BUILDER
     */

    public static AlertDialog buildDialog(@NonNull Context context,
                                          @Nullable String title,
                                          String desc,
                                          @Nullable String buttonPosText,
                                          @Nullable String buttonNegText,
                                          @Nullable DialogInterface.OnClickListener clickListener) {
        // desc has no nullable annotation here, but the builder treats null and empty alike and
        // leaves the message out.
        AlertDialog.Builder alertBuilder = buildDialogBuilder(context, title, desc, buttonPosText, buttonNegText, clickListener);
        return alertBuilder.create();
    }


    public static AlertDialog.Builder buildDialogBuilder(@NonNull Context context,
                                                         @Nullable String title,
                                                         @Nullable String desc,
                                                         @Nullable String buttonPosText,
                                                         @Nullable String buttonNegText,
                                                         @Nullable DialogInterface.OnClickListener clickListener) {

        AlertDialog.Builder alertBuilder = getBuilder(context);

        // Each part is set only when its text is non-empty, so an empty string and a null both
        // leave that part off the dialog.
        if (!TextUtils.isEmpty(desc)) {
            alertBuilder.setMessage(desc);
        }

        // A button needs both its text and the listener, so with a null listener no button is
        // added even when texts are given. Both buttons share one listener, which tells them apart
        // by its which argument (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        if (!TextUtils.isEmpty(buttonPosText) && clickListener != null) {
            alertBuilder.setPositiveButton(buttonPosText, clickListener);
        }

        if (!TextUtils.isEmpty(buttonNegText) && clickListener != null) {
            alertBuilder.setNegativeButton(buttonNegText, clickListener);
        }

        if (!TextUtils.isEmpty(title)) {
            alertBuilder.setTitle(title);
        }

        return alertBuilder;
    }


    /*
        METODI CENTRALIZZATI PER OTTENERE UNA ISTANZA DI AlertDialog.Builder PER MODIFICARE L'ALERT A PIACERE (aggiungere layout personale ecc..)
     */
    @NonNull
    public static AlertDialog.Builder getBuilder(@NonNull Context context) {
        // Uses the context's default alert dialog theme.
        return new AlertDialog.Builder(context);
    }

    @NonNull
    public static AlertDialog.Builder getBuilder(@NonNull Context context, int themeResId) {
        // themeResId selects the dialog theme instead of the default one.
        return new AlertDialog.Builder(context,themeResId);
    }


    public static AlertDialog buildWarningDialog(@NonNull Activity activity,
                                                 String desc,
                                                 @Nullable String buttonPosText,
                                                 @Nullable String buttonNegText,
                                                 @Nullable DialogInterface.OnClickListener clickListener) {
        // The title is always the localized warning string. The other arguments follow the same
        // rules as buildDialog.
        return buildDialog(activity, activity.getString(R.string.warning), desc, buttonPosText, buttonNegText, clickListener);
    }

}
