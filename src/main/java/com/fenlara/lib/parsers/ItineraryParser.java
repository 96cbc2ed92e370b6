/*
 * Reads KML itinerary files from the assets, turning each Placemark into an Itinerary and
 * resolving its line style. Both public methods run the same single pull-parser pass. During that
 * pass, Placemarks are grouped by their styleUrl text, Style elements are collected under "#" plus
 * their id, and the normal pair of each StyleMap is recorded under the map id. Only after the
 * whole document is read does each group get its style through setStyles. The itineraries are then
 * either inserted into the database or returned as a list. Color alpha and width values are read
 * as hexadecimal through getAlpha and getInt.
 */
package com.fenlara.lib.parsers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ItineraryParser {
	private static final String TAG = ItineraryParser.class.getSimpleName();

	/**
	 * Hex color string given to each new itinerary, and used by setStyles when no style is found
	 * for it.
	 */
	protected static final String ITINERARY_DEFAULT_COLOR = "F20A19";

	/**
	 * Alpha given to new itineraries and used when no style is found; it is also the fallback when
	 * a color's alpha digits cannot be parsed.
	 */
	protected static final int ITINERARY_DEFAULT_ALPHA = 120;

	/**
	 * Line thickness given to new itineraries and used when no style is found; it is also the
	 * fallback when width text cannot be parsed.
	 */
	protected static final int ITINERARY_DEFAULT_THICKNESS = 4;

	/**
	 * Parses the KML asset at fileUri, sets categoryKey as parent of every itinerary and inserts
	 * each one into db. Inserts happen only after the whole file has been parsed, so a malformed
	 * file inserts nothing. Any exception, including one thrown by an insert, is logged and ends
	 * the call, leaving earlier inserts in place.
	 */
	public static void parseAndStoreItinerariesFromKML(final String fileUri, final String categoryKey, final SQLiteDatabase db) {

		try (InputStream data = AssetHelper.getItinerary(M2aApp.getInstance(), fileUri)) {

			// parse xml data
			XmlPullParser parser;
			parser = Xml.newPullParser();
			parser.setInput(data, null);
			int eventType = parser.getEventType();

			Itinerary lastItinerary = null;
			// Itineraries grouped by their trimmed styleUrl text, such as "#route"; placemarks
			// without a styleUrl go under the empty key.
			final HashMap<String, List<Itinerary>> itineraries = new HashMap<>();
			// Finished Style elements, keyed by "#" plus their id so that styleUrl text matches
			// them directly.
			final HashMap<String, KmlStyle> styles = new HashMap<>();
			// StyleMap id mapped to the styleUrl text of its normal pair.
			final HashMap<String, String> styleMaps = new HashMap<>();
			// Placemark styleUrl mapped to the same text without "#", which is how a StyleMap id
			// is looked up from it.
			final HashMap<String, String> placemarks = new HashMap<>();
			KmlStyle lastStyle = null;
			// True from a Placemark start until its styleUrl is taken or the Placemark ends; it
			// decides whether a styleUrl belongs to a Placemark or to a StyleMap pair.
			boolean insidePlacementTag = false;
			// Set by a key of "normal", so that the next styleUrl outside a Placemark is recorded
			// for the current StyleMap.
			boolean insideNormalTag = false;
			String lastStyleMap = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "Start KML Document");
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Placemark")) {
						lastItinerary = new Itinerary();
						lastItinerary.parent = categoryKey;
						lastItinerary.color = ITINERARY_DEFAULT_COLOR;
						lastItinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
						lastItinerary.alpha = ITINERARY_DEFAULT_ALPHA;
						insidePlacementTag = true;
					} else if (name.equalsIgnoreCase("StyleMap")) {
						lastStyleMap = parser.getAttributeValue("", "id");
					} else if (name.equalsIgnoreCase("styleUrl") && insidePlacementTag) {
						// link to Style Element
						final String styleUrl = parser.nextText().trim();
						placemarks.put(styleUrl, styleUrl.replace("#", ""));
						insidePlacementTag = false;

						// The itinerary is filed now, before its coordinates are read; the list
						// holds the object itself, so fields set later in the Placemark still
						// reach it.
						if (!itineraries.containsKey(styleUrl)) {
							itineraries.put(styleUrl, new LinkedList<Itinerary>());
						}
						List<Itinerary> sameStyleItineraries = itineraries.get(styleUrl);
						sameStyleItineraries.add(lastItinerary);

					} else if (name.equalsIgnoreCase("styleUrl") && insideNormalTag) {
						// link to Style Element
						String styleurl = parser.nextText();
						styleMaps.put(lastStyleMap, styleurl);
						insideNormalTag = false;
					} else if (name.equalsIgnoreCase("key")) {
						String key = parser.nextText();
						// Only the normal pair of a StyleMap is followed; any other key leaves the
						// flag unset and its styleUrl is ignored.
						if (key.equals("normal"))
							insideNormalTag = true;
					} else if (name.equalsIgnoreCase("Style")) {
						lastStyle = new KmlStyle();
						lastStyle.name = parser.getAttributeValue("", "id");
					} else if (name.equalsIgnoreCase("width") && lastStyle != null) {
						// Width text is read as hexadecimal by getInt, so "4" gives 4 but "10"
						// gives 16, and text such as "2.5" falls back to the default.
						int width = getInt(parser.nextText(), ITINERARY_DEFAULT_THICKNESS);
						lastStyle.thickness = width;
					} else if (name.equalsIgnoreCase("color") && lastStyle != null) {
						// ABGR
						String colorStr = parser.nextText();
						// lastStyle is cleared at the end of each Style, so this branch only takes
						// colors inside a Style; the color stays as trimmed text and its first two
						// hex digits become the alpha.
						lastStyle.color = colorStr.trim();
						lastStyle.alpha = getAlpha(colorStr, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("color") && lastItinerary != null) {
						// A color outside any Style is applied directly to the current Placemark.
						String colorStr = parser.nextText();
						lastItinerary.color = colorStr.trim();
						lastItinerary.alpha = getAlpha(colorStr, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("coordinates") && lastItinerary != null) {
						final ArrayList<Coord> pointList = new ArrayList<>();
						String coordList = parser.nextText();
						// Tuples are split on single whitespace characters, so runs of spaces or
						// line breaks leave empty tokens, which the next check skips.
						String[] coords = coordList.split("\\s");
						for (String coord : coords) {
							if (coord.length() == 0)
								continue;
							String[] elements = coord.split(","); // format: long,lat,alt
							// A tuple with fewer than two numbers throws here, which ends the
							// whole parse in the catch below; any altitude is ignored.
							double lon = Double.parseDouble(elements[0]);
							double lat = Double.parseDouble(elements[1]);
							// Coord takes latitude first, so the longitude-first KML pair is
							// swapped here.
							pointList.add(new Coord(lat, lon));
						}
						lastItinerary.setPointList(pointList);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Placemark") && lastItinerary != null) {
						if (insidePlacementTag) {
							// no link to a Style Element: kept with the default style
							if (!itineraries.containsKey("")) {
								itineraries.put("", new LinkedList<Itinerary>());
							}
							itineraries.get("").add(lastItinerary);
							insidePlacementTag = false;
						}
						// Clearing it stops color or coordinates elements after this Placemark
						// from changing its itinerary.
						lastItinerary = null;
					} else if (name.equalsIgnoreCase("Style") && lastStyle != null) {
						// A styleUrl such as "#blue" finds the Style with id blue directly through
						// this key.
						styles.put("#" + lastStyle.name, lastStyle);
						lastStyle = null;
					}
					break;
				}

				eventType = parser.next();
			}

			M2ALog.d(TAG, "Parsing complete. Will apply styles and insert ITINERARIES to database");

			// HashMap order means groups are handled in no fixed order, while each group keeps
			// document order.
			for (Map.Entry<String, List<Itinerary>> i : itineraries.entrySet()) {
				List<Itinerary> sameStyleItineraries = i.getValue();
				for (Itinerary itinerary : sameStyleItineraries) {
					// A direct hit means the Placemark named a Style; otherwise the StyleMap chain
					// is followed. Example: "#m1" has no Style, placemarks gives "m1", styleMaps
					// gives its normal pair's "#s1", and styles gives the Style with id s1. When
					// nothing matches, style is null and setStyles applies the defaults.
					KmlStyle style = styles.containsKey(i.getKey()) ? styles.get(i.getKey()) : styles.get(styleMaps.get(placemarks.get(i.getKey())));
					setStyles(itinerary, style);
					itinerary.insert(db);
				}
			}
		} catch (Exception e) {
			M2ALog.e(TAG, "Error parsing kml: " + android.util.Log.getStackTraceString(e));
		}
	}

	/**
	 * Runs the same pass as parseAndStoreItinerariesFromKML, but opens the asset through the given
	 * context and returns the styled itineraries instead of inserting them. The list is filled
	 * only after parsing completes, so a parse error returns it empty.
	 */
	public static LinkedList<Itinerary> parseItinerariesFromKML(Context context, final String fileUri,
			final String categoryKey) {
		LinkedList<Itinerary> itinerariesRes = new LinkedList<>();

		try (InputStream data = AssetHelper.getItinerary(context, fileUri)) {

			// parse xml data
			XmlPullParser parser;
			parser = Xml.newPullParser();
			parser.setInput(data, null);
			int eventType = parser.getEventType();

			Itinerary lastItinerary = null;
			final HashMap<String, List<Itinerary>> itineraries = new HashMap<>();
			final HashMap<String, KmlStyle> styles = new HashMap<>();
			final HashMap<String, String> styleMaps = new HashMap<>();
			final HashMap<String, String> placemarks = new HashMap<>();
			KmlStyle lastStyle = null;
			boolean insidePlacementTag = false;
			boolean insideNormalTag = false;
			String lastStyleMap = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "Start KML Document");
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Placemark")) {
						lastItinerary = new Itinerary();
						lastItinerary.parent = categoryKey;
						lastItinerary.color = ITINERARY_DEFAULT_COLOR;
						lastItinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
						lastItinerary.alpha = ITINERARY_DEFAULT_ALPHA;
						insidePlacementTag = true;
					} else if (name.equalsIgnoreCase("StyleMap")) {
						lastStyleMap = parser.getAttributeValue("", "id");
					} else if (name.equalsIgnoreCase("styleUrl") && insidePlacementTag) {
						// link to Style Element
						final String styleUrl = parser.nextText().trim();
						placemarks.put(styleUrl, styleUrl.replace("#", ""));
						insidePlacementTag = false;

						if (!itineraries.containsKey(styleUrl)) {
							itineraries.put(styleUrl, new LinkedList<Itinerary>());
						}
						List<Itinerary> sameStyleItineraries = itineraries.get(styleUrl);
						sameStyleItineraries.add(lastItinerary);

					} else if (name.equalsIgnoreCase("styleUrl") && insideNormalTag) {
						// link to Style Element
						String styleurl = parser.nextText();
						styleMaps.put(lastStyleMap, styleurl);
						insideNormalTag = false;
					} else if (name.equalsIgnoreCase("key")) {
						String key = parser.nextText();
						if (key.equals("normal"))
							insideNormalTag = true;
					} else if (name.equalsIgnoreCase("Style")) {
						lastStyle = new KmlStyle();
						lastStyle.name = parser.getAttributeValue("", "id");
					} else if (name.equalsIgnoreCase("width") && lastStyle != null) {
						int width = getInt(parser.nextText(), ITINERARY_DEFAULT_THICKNESS);
						lastStyle.thickness = width;
					} else if (name.equalsIgnoreCase("color") && lastStyle != null) {
						// ABGR
						String colorStr = parser.nextText();
						lastStyle.color = colorStr.trim();
						lastStyle.alpha = getAlpha(colorStr, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("color") && lastItinerary != null) {
						String colorStr = parser.nextText();
						lastItinerary.color = colorStr.trim();
						lastItinerary.alpha = getAlpha(colorStr, ITINERARY_DEFAULT_ALPHA);
					} else if (name.equalsIgnoreCase("coordinates") && lastItinerary != null) {
						final ArrayList<Coord> pointList = new ArrayList<>();
						String coordList = parser.nextText();
						String[] coords = coordList.split("\\s");
						for (String coord : coords) {
							if (coord.length() == 0)
								continue;
							String[] elements = coord.split(","); // format: long,lat,alt
							double lon = Double.parseDouble(elements[0]);
							double lat = Double.parseDouble(elements[1]);
							pointList.add(new Coord(lat, lon));
						}
						lastItinerary.setPointList(pointList);
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("Placemark") && lastItinerary != null) {
						if (insidePlacementTag) {
							// no link to a Style Element: kept with the default style
							if (!itineraries.containsKey("")) {
								itineraries.put("", new LinkedList<Itinerary>());
							}
							itineraries.get("").add(lastItinerary);
							insidePlacementTag = false;
						}
						lastItinerary = null;
					} else if (name.equalsIgnoreCase("Style") && lastStyle != null) {
						styles.put("#" + lastStyle.name, lastStyle);
						lastStyle = null;
					}
					break;
				}

				eventType = parser.next();
			}

			M2ALog.d(TAG, "Parsing complete. Will apply styles and insert ITINERARIES to database");

			for (Map.Entry<String, List<Itinerary>> i : itineraries.entrySet()) {
				List<Itinerary> sameStyleItineraries = i.getValue();
				for (Itinerary itinerary : sameStyleItineraries) {
					KmlStyle style = styles.containsKey(i.getKey()) ? styles.get(i.getKey()) : styles.get(styleMaps.get(placemarks.get(i.getKey())));
					setStyles(itinerary, style);
					itinerariesRes.add(itinerary);
				}
			}
		} catch (Exception e) {
			M2ALog.e(TAG, "Error parsing kml: " + android.util.Log.getStackTraceString(e));
		}

		return itinerariesRes;
	}

	/**
	 * Copies a resolved style onto the itinerary, or the defaults when none was found. Fields a
	 * Style never set are copied as they are, so a Style without width gives thickness 0, and one
	 * without color gives a null color and alpha 0.
	 */
	private static void setStyles(Itinerary itinerary, KmlStyle style) {
		if (style != null) {
			itinerary.color = style.color;
			itinerary.thickness = style.thickness;
			itinerary.alpha = style.alpha;
		} else {
			itinerary.color = ITINERARY_DEFAULT_COLOR;
			itinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
			itinerary.alpha = ITINERARY_DEFAULT_ALPHA;
		}
	}

	/**
	 * Takes the first two hex digits of an eight-character color as alpha, since KML writes colors
	 * as aabbggrr. For example, "7f0000ff" gives 0x7f, which is 127. Any other length keeps the
	 * default.
	 */
	private static int getAlpha(String string, int defaultValue) {
		int result = defaultValue;
		if (string.trim().length() == 8) {
			// format AARRGGBB
			// format ABGR
			result = getInt(string.trim().substring(0, 2), defaultValue);
		}
		return result;
	}

	/**
	 * Parses trimmed hexadecimal text through long so that eight-digit values fit, then casts to
	 * int; "ffffffff" therefore becomes -1. Unparsable text returns defaultValue.
	 */
	private static int getInt(String string, int defaultValue) {
		int result = defaultValue;
		try {
			result = (int) Long.parseLong(string.trim(), 16);
		} catch (NumberFormatException e) {

		}
		return result;
	}

	/**
	 * Returns the color without alpha: six-character text is parsed whole, while eight-character
	 * text drops its first two digits, so "7f0000ff" gives 255. Other lengths return defaultValue.
	 */
	private int getColor(String string, int defaultValue) {
		int result = defaultValue;

		if (string.trim().length() == 6) {
			// format RRGGBB
			result = getInt(string, defaultValue);
		} else if (string.trim().length() == 8) {
			// format AARRGGBB
			// format ABGR
			result = getInt(string.trim().substring(2), defaultValue);
		}

		return result;
	}

	/**
	 * One Style element: name is its id attribute, color is the trimmed text of its color element,
	 * alpha comes from that color's first two hex digits, and thickness comes from its width.
	 */
	static class KmlStyle {
		String name;

		String color;

		int alpha;

		int thickness;

	}
}
