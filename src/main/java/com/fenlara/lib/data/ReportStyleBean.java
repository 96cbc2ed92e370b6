/*
 * Report tab style that adds an email and a "default" flag, both read from JSON keys. Its builders
 * pass the ReportStyleBean class to the generic TabStyleBean.Builder methods.
 */
package com.fenlara.lib.data;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.m2acore.helpers.M2ALog;

public class ReportStyleBean extends TabStyleBean{
    private static final String TAG = ReportStyleBean.class.getName();

    @SerializedName("email")
    public String email;

    @SerializedName("default")
    public String isDefault = "true";

    /**
     * parseBoolean gives true only for "true" in any letter case: "TRUE" is true, while "yes" or
     * null give false.
     */
    public boolean isDefaultCase() {
        boolean result = true;
        try {
            result = Boolean.parseBoolean(isDefault);
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return result;
    }
    public static class Builder extends TabStyleBean.Builder{
		public ReportStyleBean buildFromExtraOption(@NonNull String encodedStyle) throws JsonSyntaxException {
			ReportStyleBean styleBean = buildFromExtraOption(ReportStyleBean.class, encodedStyle);
			return styleBean;

		}

		public ReportStyleBean buildFromIntent(@NonNull Intent intent) throws JsonSyntaxException {
			return buildFromIntent(ReportStyleBean.class, intent);
		}
	}
}
