/*
 * Constant JSON key names for a tab configuration entry; for example, JSON_URL stands for the key
 * "summaryUrl".
 */
package com.fenlara.lib.data;

public class TabConf
{
	public static final String JSON_TYPE = "type";
	public static final String JSON_TITLE = "title";
	public static final String JSON_ICON = "icon";
	public static final String JSON_URL = "summaryUrl";
	public static final String JSON_VIEW = "view";
	public static final String JSON_ANDROID = "android";
	public static final String JSON_OPTIONS = "options";
	public static final String JSON_LATEST_BUILD = "latestBuild";
}
