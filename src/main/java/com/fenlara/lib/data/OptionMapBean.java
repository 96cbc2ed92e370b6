/*
 * Map option settings that Gson fills from JSON by field name, including fields inherited from
 * MapStyleBean. Getters and setters expose view, marker style and shape, zoom, coordinates, tour
 * and type without any checks. Builder.build turns a JSON string into an instance with a new Gson.
 */
package com.fenlara.lib.data;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.fenlara.lib.map.MapStyleBean;

public class OptionMapBean extends MapStyleBean{

	/**
	 * Left at 0 when the JSON has no "view" key.
	 */
	private int view;
	private String markerStyle;
    private String markerShape;
    private ZoomEntity zoom;
    /**
     * Longitude and latitude stay as raw strings and are never parsed to numbers here.
     */
    private String longitude;
    private String latitude;
    private String tour;
    private String type;

    public void setMarkerShape(String markerShape) {
        this.markerShape = markerShape;
    }
    public void setZoom(ZoomEntity zoom) {
        this.zoom = zoom;
    }
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTour(String tour) {
        this.tour = tour;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public void setType(String type) {
        this.type = type;
    }

    public void setMarkerStyle(String markerStyle) {
        this.markerStyle = markerStyle;
    }
    public void setView(int view) {
        this.view = view;
    }

    public String getMarkerShape() {
        return markerShape;
    }

    public ZoomEntity getZoom() {
        return zoom;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTour() {
        return tour;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getType() {
        return type;
    }

    public String getMarkerStyle() {
        return markerStyle;
    }

    public int getView() {
        return view;
    }

    /**
     * Zoom settings whose two fields are read from JSON keys carrying an "@" prefix.
     */
    public static class ZoomEntity {

        @SerializedName("@text")
        private String text;
        @SerializedName("@degrees")
        private String degrees;

		public void setText(String text)
		{
			this.text = text;
		}

		public void setDegrees(String degrees)
		{
			this.degrees = degrees;
		}

		public String getText()
		{
			return text;
		}

		public String getDegrees()
		{
			return degrees;
		}
	}
	public static class Builder {

        /**
         * 从JSON中构造OptionMapBean
         *
         * @param optionMapJson JSON String
         * @return 构造出的OptionMapBean
         * @throws JsonSyntaxException
         */
		public static OptionMapBean build(@NonNull String optionMapJson) throws JsonSyntaxException{
			OptionMapBean optionMapBean;
			Gson gson = new GsonBuilder().create();
			// Malformed JSON throws JsonSyntaxException, while an empty string makes Gson return
			// null instead of an object.
			optionMapBean = gson.fromJson(optionMapJson, OptionMapBean.class);
			return optionMapBean;
		}
	}
}
