/*
 * Reads a fixed XML content document one pull-parser event at a time and turns its category,
 * object, media and style elements into Category, Item and Media objects, plus the resource urls
 * they need, grouped in a multi-map keyed by item-type ordinal. Builder.build opens the parser,
 * and the private constructor records its current event. parse then runs the event loop, but
 * objects are built only after a languageBackoffice tag whose text matches the requested language
 * code. Open containers sit on a stack: start tags push new objects, child tags fill the object on
 * top, and the matching end tag pops it and collects it for storage. The currentmedia, isIcon and
 * isItinerary fields carry context between events and are cleared on their closing tags.
 */
package com.fenlara.lib.parsers;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.fenlara.core.interfaces.UpdatableProgress;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.personalization.FixedXMLHelper;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DataVersion;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.M2aXmlParser;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FixedXMLParse {

    private static final String TAG = FixedXMLParse.class.getName();
    //itemcounter is used to give an order id to each item
    public int itemcounter = 0;
    /**
     * Event the loop in parse is about to handle; set from the parser at construction and advanced
     * by parser.next() after each event.
     */
    public int actualEventType;
    public M2aXmlParser parser;
    //internal controls
    public String currentmedia = null;
    /**
     * Stays false until parseLanguage sees a matching language tag; until then, start tags build
     * no objects and end tags are not handled.
     */
    public boolean gotLanguage = false;
    /**
     * True between an icon start tag and its end tag, so that the full, square and map children go
     * to the icon fields rather than the media or item fields.
     */
    public boolean isIcon = false;
    /**
     * True between an itinerary start tag and its end tag, so that the category's child tags in
     * between are read as itinerary text.
     */
    public boolean isItinerary = false;

    /**
     * Private, so instances come from Builder.build. getEventType can throw
     * XmlPullParserException, which this constructor passes on to its caller.
     */
    private FixedXMLParse(M2aXmlParser fixedXMLParserWithDatas) throws XmlPullParserException {
        parser = fixedXMLParserWithDatas;
        init(parser.getEventType());
    }

    /**
     * Sets the event the parse loop will start from; the constructor passes the parser's current
     * event.
     */
    public void init(int eventType) {
        this.actualEventType = eventType;
    }

    /**
     * Parses all document searching for the supported tags and returns a correct map of objects ready to be saved to the database.
     * It uses {@link DataVersion} to store the version and last update of this fixed document.
     *
     * @param langCode The lang code in two-letter iso format "en, es, ..." the uses device.
     * @return the objects ready to store. Keep in mind that this objects must be stored in a correct order with proper transaction.
     * @throws IOException
     * @throws XmlPullParserException
     * @see DbGenerator
     * @see DataVersion
     * @see #getDataVersion(M2aXmlParser, String)
     * @see M2aXmlParser
     * @see M2aMultiMap
     */
    public M2aMultiMap<Integer, Object> parse(UpdatableProgress pg, String langCode)
            throws DbGenerator.UnsupportedLanguageException, IOException, XmlPullParserException {
        // Counts loop iterations. It only advances when a progress listener is given.
        int iterAux = 0;

        Long t1 = System.currentTimeMillis();
        M2aMultiMap<Integer, Object> objectListToStore = new M2aMultiMap<>();
        LinkedList<Object> stack = new LinkedList<>();

        try {
            while (actualEventType != XmlPullParser.END_DOCUMENT) {
                if (pg != null) {
                    iterAux++;
                    // Progress advances once per parser event, but stops at MAX_PARSE_VALUE, so a
                    // large document cannot push it past that bound.
                    if (iterAux <= ConfigurationProgressUpdateDelegate.MAX_PARSE_VALUE) {
                        pg.incrementProgress();
                    }
                }

                switch (actualEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        M2ALog.d(TAG, "Start fixed.xml file parsing");
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        // Version and last-update tags are read on every start tag, even before
                        // the language is matched.
                        DataVersion.readAndStoreDataVersionTag(parser, name);
                        DataVersion.readAndStoreLastUpdateTag(parser, name);
                        // Returns the same list it receives, after it has been pushed onto or
                        // filled in place.
                        stack = parseElementsAndAddToStack(name, langCode, stack);
                        break;
                    case XmlPullParser.END_TAG:
                        String namet = parser.getName();

                        //if it is the first message after start and not language was detected before, then disable parse, maybe is not what we want
                        if (!gotLanguage && namet.equalsIgnoreCase("languagesBackoffice")) {
                            throw new DbGenerator.UnsupportedLanguageException("Unsupported language: " + langCode);
                        }

                        // End tags of containers are ignored until the language matches, which
                        // keeps them paired with the pushes in parseElementsAndAddToStack, because
                        // those pushes also wait for the language.
                        if (gotLanguage) {
                            if (namet.equalsIgnoreCase("icon")) {
                                isIcon = false;
                            } else if (namet.equalsIgnoreCase("itinerary")) {
                                isItinerary = false;
                            } else if (namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.category.name()) ||
                                    namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.object.name()) ||
                                    (currentmedia != null && namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.media.name()))) {
                                // Pops the object opened by the matching start tag; this relies on
                                // each category, object or media start tag having pushed exactly
                                // one entry.
                                Object finalObj = stack.removeLast();
                                objectListToStore.putAll(collectItemsToStore(finalObj));

                            } else if (namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.style.name())) {
                                // The top entry is the Media pushed by parseStyleMedia for this
                                // style tag; its url is filled only if a full child tag was read
                                // inside it.
                                Media styleMedia = (Media) stack.removeLast();
                                // only STYLE url and not Style default
                                if (styleMedia.url != null) {
                                    objectListToStore.putAll(collectItemsToStore(styleMedia));
                                }
                            }
                        }
                        // Runs whether or not the language matched, so leaving a media container
                        // always clears currentmedia.
                        if (namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.images.name()) ||
                                namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.audios.name()) ||
                                namet.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.videos.name())) {
                            currentmedia = null;
                        }
                        break;
                }

                // Field readers call nextText, which leaves the parser on that field's end tag, so
                // next() moves past it and those leaf end tags never reach the switch above.
                actualEventType = parser.next();
            }
        } finally {
            // The stream is closed on every exit, including the unsupported-language exception and
            // number-format errors from field parsing.
            closeParsing();
        }

        Long t2 = System.currentTimeMillis();

        M2ALog.d(TAG, "Parsing complete in: " + (t2 - t1) + " ms");

        return objectListToStore;
    }

    /**
     * Closes the parser's underlying stream; parse already calls this from its finally block.
     */
    public void closeParsing() throws IOException {
        parser.closeStream();
    }

    /**
     * Can safely be called before run {@code parse(...)} method. If null is returned "fixed.xml doesn't contains a {@code <application dataVersion=...> tag}.
     *
     * @param fixedXMLParser
     * @param name
     * @return The content of tag {@code <application dataVersion=...> if it exists inside the document. Null otherwise.}
     * @see #parse(UpdatableProgress, String)
     */
    @Nullable
    public String getDataVersion(M2aXmlParser fixedXMLParser, String name) {
        String dataVersion = null;
        // The tag name is compared without regard to case, and the attribute is read from the
        // given parser's current start tag. Any other tag name gives null.
        if (name.equalsIgnoreCase("application")) {
            dataVersion = fixedXMLParser.getAttributeValue(null, "dataVersion");
        }

        return dataVersion;
    }


    /**
     * The branch order matters. Until the language is found, every start tag is only checked as a
     * language tag. After that, category and object tags push a BaseItem, media tags push a Media
     * only inside a media container, style tags push a style Media, and any other tag fills the
     * top of the stack. With an empty stack, such other tags are dropped.
     */
    public LinkedList<Object> parseElementsAndAddToStack(String name, String langCode, LinkedList<Object> stack) throws IOException, XmlPullParserException {
        Object currentobj;
        if (!gotLanguage) {
            gotLanguage = parseLanguage(name, langCode);
        } else if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.category.name()) || name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.object.name())) {
            //is a new root object (category or item).
            BaseItem baseItem = parseBaseItem(name, stack);
            //add to stack
            stack.addLast(baseItem);
        } else if (currentmedia != null && name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.media.name())) {
            // parseMedia treats the current stack top as the media's parent item.
            Media media = parseMedia(stack);
            //add to stack
            stack.addLast(media);

        } else if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.style.name())) {
            Media media = parseStyleMedia();
            //add to stack
            stack.addLast(media);

        } else if (stack.size() > 0) {
            //is the field of previous object in stack
            currentobj = stack.getLast();
            fillParsedObject(name, currentobj, langCode);
        }

        return stack;
    }

    /**
     * Builds a Category for category tags and an Item for anything else passed in, taking key,
     * parentKey and type from the current start tag's attributes.
     */
    public BaseItem parseBaseItem(String name, LinkedList stack) {
        BaseItem baseItem;
        if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.category.name()))
            baseItem = new Category();
        else
            baseItem = new Item();

        // Depth is the number of open containers. For example, a category opened with an empty
        // stack gets depth 0, and an object opened inside it gets depth 1.
        baseItem.depth = stack.size();
        baseItem.key = parser.getAttributeValue(null, "key");
        baseItem.parent = parser.getAttributeValue(null, "parentKey");
        // Pre-increment, so the first category or object in the document gets position 1, the next
        // gets 2, and so on in document order.
        baseItem.position = ++itemcounter;
        baseItem.type = FixedXMLProperties.compactType(
                parser.getAttributeValue(null, "listtype"),
                parser.getAttributeValue(null, "type"));

        return baseItem;
    }

    /**
     * Title is tested on its own, and externalId and summary are tested after it. externalId text
     * that is not an integer throws NumberFormatException out of parse.
     */
    public BaseItem parseBaseItemCommonsFieldsWithLang(String name, BaseItem baseItemToFill) throws IOException, XmlPullParserException {

        if (name.equalsIgnoreCase("title")) {
            baseItemToFill.title = parser.nextText();
        }

        if (name.equalsIgnoreCase("externalId")) {
            baseItemToFill.externalId = Integer.parseInt(parser.nextText());

        } else if (name.equalsIgnoreCase("summary")) {
            baseItemToFill.summary = parser.nextText();
        }

        return baseItemToFill;
    }

    /**
     * Each icon size is turned into a size-aware url. Full always uses jpg and map always uses
     * png, while square uses the extension attribute of its own tag.
     */
    public BaseItem parseIconFields(String name, BaseItem baseItemToFill) throws IOException, XmlPullParserException {

        M2aApp app = M2aApp.getInstance();
        // Read before any nextText call, because nextText moves the parser off the start tag that
        // holds the attributes.
        String ext = parser.getAttributeValue(null, "extension");

        if (name.equalsIgnoreCase("full")) {
            baseItemToFill.iconFull = FixedXMLProperties.sizeAwareUrl(app, parser.nextText(), FixedXMLProperties.SIZE_ICONFULL, "jpg");
        }
        if (name.equalsIgnoreCase("square")) {
            baseItemToFill.iconSquare = FixedXMLProperties.sizeAwareUrl(app, parser.nextText(), FixedXMLProperties.SIZE_ICONSQUARE, ext);

        }
        if (name.equalsIgnoreCase("map")) {
            baseItemToFill.iconMap = FixedXMLProperties.sizeAwareUrl(app, parser.nextText(), FixedXMLProperties.SIZE_ICONMAP, "png");
        }

        return baseItemToFill;
    }

    /**
     * Handles category fields marked with the requested language: rss goes into url and content
     * goes into description.
     */
    public Category parseCategoryFieldsWithLang(String name, Category categoryToFill) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("rss")) {
            categoryToFill.url = parser.nextText();
        } else if (name.equalsIgnoreCase("content")) {
            categoryToFill.description = parser.nextText();
        }

        return categoryToFill;
    }

    /**
     * The itinerary tag only sets the flag. Every later non-banner child tag of the category then
     * has its text stored as the itinerary, each one overwriting the last, until the itinerary end
     * tag clears the flag.
     */
    public Category parseCategoryFieldsWithoutLang(String name, Category categoryToFill) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("banner")) {
            categoryToFill.banner = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), FixedXMLProperties.SIZE_BANNER, "jpg");
        } else if (name.equalsIgnoreCase("itinerary")) {
            isItinerary = true;
        } else if (isItinerary) {
            categoryToFill.itinerary = parser.nextText();
        } else if (name.equalsIgnoreCase("availability")) {
            categoryToFill.availability = parser.nextText();
        }

        return categoryToFill;
    }

    /**
     * Copies the text of each known language-specific item tag into the matching Item field;
     * unknown names are ignored.
     */
    public Item parseItemFieldsWithLang(String name, Item itemToFill) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("url")) {
            itemToFill.url = parser.nextText();
        } else if (name.equalsIgnoreCase("content")) {
            itemToFill.description = parser.nextText();
        } else if (name.equalsIgnoreCase("price")) {
            itemToFill.price = parser.nextText();
        } else if (name.equalsIgnoreCase("hours")) {
            itemToFill.hours = parser.nextText();
        } else if (name.equalsIgnoreCase("street")) {
            itemToFill.street = parser.nextText();
        } else if (name.equalsIgnoreCase("city")) {
            itemToFill.city = parser.nextText();
        } else if (name.equalsIgnoreCase("country")) {
            itemToFill.country = parser.nextText();
        } else if (name.equalsIgnoreCase("more")) {
            itemToFill.more = parser.nextText();
        } else if (name.equalsIgnoreCase("bookingLink")) {
            itemToFill.bookingLink = parser.nextText();
        }

        return itemToFill;
    }

    /**
     * Handles item fields that have no lang attribute. The numeric tags are parsed directly, so
     * non-numeric text in latitude, longitude, altitude or externalId throws NumberFormatException
     * and ends the whole parse.
     */
    public Item parseItemWithoutLang(String name, Item itemToFill) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("latitude")) {
            itemToFill.latitude = Double.parseDouble(parser.nextText());
        } else if (name.equalsIgnoreCase("banner")) {
            itemToFill.banner = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), FixedXMLProperties.SIZE_BANNER, "jpg");
        } else if (name.equalsIgnoreCase("longitude")) {
            itemToFill.longitude = Double.parseDouble(parser.nextText());
        } else if (name.equalsIgnoreCase("altitude")) {
            itemToFill.altitude = Double.parseDouble(parser.nextText());
        } else if (name.equalsIgnoreCase("externalId")) {
            itemToFill.externalId = Integer.parseInt(parser.nextText());
        } else if (name.equalsIgnoreCase("rating")) {
            itemToFill.rating = FixedXMLProperties.strToInt(parser.nextText());
        } else if (name.equalsIgnoreCase("startDate")) {
            itemToFill.startDate = BaseItem.parseDate(parser.nextText());
        } else if (name.equalsIgnoreCase("endDate")) {
            itemToFill.endDate = BaseItem.parseDate(parser.nextText());
        } else if (name.equalsIgnoreCase("expirationDate")) {
            itemToFill.expirationDate = BaseItem.parseDate(parser.nextText());
        } else if (name.equalsIgnoreCase("email")) {
            itemToFill.email = parser.nextText();
        } else if (name.equalsIgnoreCase("telephone")) {
            itemToFill.telephone = parser.nextText();
        } else if (name.equalsIgnoreCase("zipcode")) {
            itemToFill.zip = parser.nextText();
        }

        return itemToFill;
    }

    /**
     * Fills a Media from its children that have no lang attribute. A full tag gives extension,
     * content type, duration, thumb and url, and a square tag gives only a thumb.
     */
    public Media parseMediaFieldsWithoutLang(String name, Media mediaToFill) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("caption")) {
            mediaToFill.caption = parser.nextText();
        } else if (name.equalsIgnoreCase("full")) {
            // The attributes are read first because the nextText call below moves the parser past
            // this start tag.
            mediaToFill.extension = parser.getAttributeValue(null, "extension");
            mediaToFill.contentType = parser.getAttributeValue(null, "contentType");

            // Whichever of full or square sets a thumb first wins, and later ones are ignored.
            if (mediaToFill.thumb == null) {
                mediaToFill.thumb = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), parser.getAttributeValue(null, "thumb"), FixedXMLProperties.SIZE_IMAGETHUMB, mediaToFill.extension);
            }
            mediaToFill.duration = FixedXMLProperties.strToInt(parser.getAttributeValue(null, "duration"));

            // Images get a size-aware url forced to jpg, while audio and video go through
            // parseAudio.
            if (mediaToFill.type.equals(Media.TYPE_IMAGE)) {
                mediaToFill.url = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), parser.nextText(),
                        FixedXMLProperties.getSizeImagefull(), "jpg");
            } else {
                parseAudio(mediaToFill);
            }

        } else if (name.equalsIgnoreCase("square")) {
            if (mediaToFill.thumb == null) {
                // The square tag's own extension attribute is used for the thumb, not the one
                // stored from a full tag.
                String ext = parser.getAttributeValue(null, "extension");
                mediaToFill.thumb = FixedXMLProperties.sizeAwareUrl(M2aApp.getInstance(), parser.nextText(), FixedXMLProperties.SIZE_IMAGETHUMB, ext);
            }
        }

        return mediaToFill;
    }

    /**
     * Reads the media url from the {@code <full>} tag. Audio urls come without extension,
     * so the extension attribute is appended unless the url is hosted on ggpht.com.
     *
     * @param mediaToFill
     * @throws IOException
     * @throws XmlPullParserException
     */
    private void parseAudio(Media mediaToFill) throws IOException, XmlPullParserException {
        // For video, the url is stored as read, with no extension appended.
        mediaToFill.url = parser.nextText();
        if (mediaToFill.type.equals(Media.TYPE_AUDIO) && !mediaToFill.url.contains("ggpht.com")) {
            mediaToFill.url += "." + mediaToFill.extension;
        }
    }

    /**
     * Creates a Media of the current container's type and links it to the BaseItem on top of the
     * stack by copying that item's key. It also increments the parent's counter for images, audios
     * or videos.
     */
    @NonNull
    public Media parseMedia(LinkedList<Object> stack) {
        Media media = new Media();
        media.type = currentmedia;
        //LINK the parent with the media
        BaseItem parentitem = ((BaseItem) stack.getLast());
        media.key = parentitem.key;

        if (media.type.equals(Media.TYPE_IMAGE)) {
            parentitem.nimages++;
        }
        if (media.type.equals(Media.TYPE_AUDIO)) {
            parentitem.naudios++;
        }
        if (media.type.equals(Media.TYPE_VIDEO)) {
            parentitem.nvideos++;
        }
        return media;
    }

    /**
     * Container names are compared without regard to case; any other name leaves currentmedia
     * unchanged.
     */
    public void parseMediaType(String name) {
        if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.images.name())) {
            currentmedia = Media.TYPE_IMAGE;
        } else if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.audios.name())) {
            currentmedia = Media.TYPE_AUDIO;
        } else if (name.equalsIgnoreCase(FixedXMLProperties.CONTAINER_TAGS.videos.name())) {
            currentmedia = Media.TYPE_VIDEO;
        }
    }

    /**
     * Only a languageBackoffice tag is checked. Its text is compared with langCode without regard
     * to case, and a match sets the field as well as returning it. A non-matching language leaves
     * it false, so later language tags can still match.
     */
    public boolean parseLanguage(String name, String langCode) throws IOException, XmlPullParserException {
        if (name.equalsIgnoreCase("languageBackoffice")) {
            String cLang = parser.nextText();
            Log.d(TAG, "Got lang: " + cLang + ", requested: " + langCode);
            if (cLang.equalsIgnoreCase(langCode)) {
                gotLanguage = true;
            }
        }

        return gotLanguage;
    }

    /**
     * Style entries are stored as images. Their url stays null unless a full child tag fills it
     * through parseMediaFieldsWithoutLang.
     */
    @NonNull
    public Media parseStyleMedia() {
        Media media = new Media();
        media.type = Media.TYPE_IMAGE;
        return media;
    }

    /**
     * For items, icon and styleId are tested before the isIcon flag, so a styleId tag inside an
     * icon still sets the style. Icon children take priority over category and item fields. Media
     * objects get only their media fields.
     */
    public Object parseWithoutLang(String name, Object currentobj) throws IOException, XmlPullParserException {
        if (currentobj instanceof BaseItem) {
            BaseItem current = (BaseItem) currentobj;
            if (name.equalsIgnoreCase("icon")) {
                isIcon = true;
            } else if (name.equalsIgnoreCase("styleId")) {
                current.style = parser.nextText();
            } else if (isIcon) {
                parseIconFields(name, current);
            } else if (currentobj instanceof Category) {
                parseCategoryFieldsWithoutLang(name, (Category) currentobj);
            } else if (currentobj instanceof Item) {
                parseItemWithoutLang(name, (Item) currentobj);
            }
        } else if (currentobj instanceof Media) {
            parseMediaFieldsWithoutLang(name, (Media) currentobj);
        }
        return currentobj;
    }

    /**
     * parseMediaType runs for every language-matched tag, whatever object is on the stack, so a
     * matching images, audios or videos tag sets currentmedia. Media objects on top get nothing
     * here.
     */
    public Object parseWithLang(String name, Object o) throws IOException, XmlPullParserException {
        parseMediaType(name);
        if (o instanceof BaseItem) {
            o = parseBaseItemCommonsFieldsWithLang(name, (BaseItem)o);
            if (o instanceof Category) {
                parseCategoryFieldsWithLang(name, (Category)o);
            } else if (o instanceof Item) {
                parseItemFieldsWithLang(name, (Item)o);
            }
        }

        return o;
    }

    public void fillParsedObject(String name, Object currentobj, String langCode) throws IOException, XmlPullParserException {
        // The lang attribute is read before any field parser calls nextText.
        String cLang = parser.getAttributeValue(null, "lang");

        // todo: allow multilanguage
        // we are going to import only tags for the selected language and tags which are language independent
        // if the two conditions are not satisfied, just bypass the field
        // notice that all lang independent tags contains no lang attribute (null values)
        if (cLang != null && cLang.equalsIgnoreCase(langCode)) {
            parseWithLang(name, currentobj);
        } else if (cLang == null) {      //independent of the language
            // Tags with a lang attribute for another language match neither branch and are
            // skipped, along with their text.
            parseWithoutLang(name,currentobj);
        }
    }

    /**
     * Collects this tree related objects ready to be inserted to database from a given root-object.
     * It returns a new map with fixed.xml items with only the following elements: {@link FixedXMLProperties.ITEM_TYPE}
     *
     * @param obj The root-object from where goes from down to up searching related media and objects.
     * @return a map. Its values must be inserted to correct database table.
     * @see FixedXMLProperties.ITEM_TYPE
     * @see DbGenerator
     */
    @NonNull
    private M2aMultiMap<Integer, Object> collectItemsToStore(Object obj) {
        // The popped object itself is always stored under TYPE_DB_OBJECT, and any related urls are
        // added under their own types.
        M2aMultiMap<Integer, Object> itemsToStore = new M2aMultiMap<>();

        itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT.ordinal(), obj);

        if (obj instanceof BaseItem) {
            collectBaseItem(obj, itemsToStore);
        } else if (obj instanceof Media) {
            collectMedia((Media) obj, itemsToStore);
        }

        return itemsToStore;
    }

    /**
     * Each non-empty icon url is added under TYPE_ICON_IMAGE, so an item with all three icon sizes
     * adds three entries.
     */
    private void collectBaseItem(Object obj, M2aMultiMap<Integer, Object> itemsToStore) {
        if (!TextUtils.isEmpty(((BaseItem) obj).iconFull)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), ((BaseItem) obj).iconFull);
        }
        if (!TextUtils.isEmpty(((BaseItem) obj).iconSquare)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), ((BaseItem) obj).iconSquare);
        }
        if (!TextUtils.isEmpty(((BaseItem) obj).iconMap)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal(), ((BaseItem) obj).iconMap);
        }

        if (obj instanceof Category) {
            collectCategory(obj, itemsToStore);
        }
    }

    /**
     * The category object itself is added again under TYPE_KML when it has itinerary text, and
     * under TYPE_RSS when BaseItem.isRss accepts its type.
     */
    private void collectCategory(Object obj, M2aMultiMap<Integer, Object> itemsToStore) {
        if (!TextUtils.isEmpty(((Category) obj).itinerary)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_KML.ordinal(), obj);
        }
        if (BaseItem.isRss(((Category) obj).type)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_RSS.ordinal(), obj);
        }
    }

    /**
     * Image urls go under TYPE_IMAGE and audio urls under TYPE_AUDIO. Video urls are not added
     * here; the video exists only as the stored object. Style media arrive here as images.
     */
    private void collectMedia(Media obj, M2aMultiMap<Integer, Object> itemsToStore) {
        if (obj.type.equals(Media.TYPE_IMAGE)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal(), obj.url);
        } else if (obj.type.equals(Media.TYPE_AUDIO)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO.ordinal(), obj.url);
        }

        // we need to always store the media thumb image (if exist)
        if (!TextUtils.isEmpty(obj.thumb)) {
            itemsToStore.putElement(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal(), obj.thumb);
        }
    }

    /**
     * Static factory that opens the named file through FixedXMLHelper and wraps the parser, which
     * is left positioned at its current event.
     */
    public static class Builder {
        private final static String TAG = Builder.class.getName();

        /**
         * Creates a new instance of {@link FixedXMLParse} providing a correct {@link M2aXmlParser} as parser
         *
         * @param fixedXmlFileName The name of the file containing our fixed.xml file.
         *
         * @return This file parsed and ready to be imported into our database.
         *
         * @throws IOException
         * @throws XmlPullParserException
         * @throws NullPointerException
         * @see FixedXMLParse
         * @see M2aXmlParser
         */
        @Nullable @WorkerThread
        public static FixedXMLParse build(String fixedXmlFileName) throws IOException, XmlPullParserException, NullPointerException {
            // The helper returns the parser for the named file; any IOException or
            // XmlPullParserException it raises passes to the caller, and no FixedXMLParse is
            // created.
            M2aXmlParser fixedXMLParserWithDatas = FixedXMLHelper.getFixedXMLParserWithDatas(fixedXmlFileName);

            return new FixedXMLParse(fixedXMLParserWithDatas);
        }
    }
    
}
