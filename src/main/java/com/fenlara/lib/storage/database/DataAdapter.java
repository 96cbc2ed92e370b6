package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.data.RSSAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper to the {@link DbAdapter}
 */
public class DataAdapter {

    private DbAdapter dbAdapter;

    /**
     * Shared instance, replaced only through the two-argument getInstance.
     */
    private static DataAdapter mDataAdapter;

    protected DataAdapter(Context context) {
        dbAdapter = new DbAdapter(context);
    }

    /**
     * Initialize the entry point of Database layer, always creating a new instance.
     *
     * @param updateOnlyOnConfig not used
     * @return reference of DataAdapter instance
     */
    public static DataAdapter getInstance(Context context, boolean updateOnlyOnConfig) {
        // Dropping the cached instance forces a new DbAdapter. Callers still holding the previous
        // DataAdapter keep using its own DbAdapter.
        mDataAdapter = null;
        return getInstance(context);
    }

    /**
     * Initialize the entry point of Database layer.
     *
     * @return reference of DataAdapter instance
     */
    public static DataAdapter getInstance(Context context) {
        // The context is used only when the instance is created; later calls ignore it.
        if (mDataAdapter == null) {
            mDataAdapter = new DataAdapter(context);
        }
        return mDataAdapter;
    }

    /**
     * Get a single main item given a key
     *
     * @param key the key for the item to retrieve
     * @return item the item with that key
     */
    public Item getItem(String key) {
        return dbAdapter.getItem(key);
    }

    /**
     * Get a cursor of base item given a key
     *
     * @param key the key for the item to retrieve
     * @return cursor with that key
     */
    public Cursor getBaseItem(String key) {
        return dbAdapter.getBaseItem(key);
    }

    /**
     * Get a list of all images to load in a thread.
     *
     * @return Cursor to enumerate all images
     */
    public Cursor getAllImages() {
        return dbAdapter.getAllImages();
    }

    /**
     * Return a cursor on the list of categories to picker
     *
     * @param type filter for the categories
     * @return cursor
     */
    public Cursor getCatPickerList(String type) {
        return dbAdapter.getCatPickerList(type);
    }

    public ArrayList<Itinerary> getItinerariesOfCategory(String catKey) {
        return dbAdapter.getItinerariesOfCategory(catKey);
    }

    public ArrayList<Itinerary> getItinerariesByQuery(String query) {
        return dbAdapter.getItinerariesByQuery(query);
    }

    public ArrayList<Itinerary> getItinerariesByItems(@NonNull List<BaseItem> baseItemList) {
        // Keys keep the order of the given items, and an empty list gives an empty key array.
        String keys[] = new String[baseItemList.size()];
        for (int i = 0; i < baseItemList.size(); i++) {
            keys[i] = baseItemList.get(i).key;
        }
        return dbAdapter.getItineraryListByKeys(keys);
    }

    /**
     * Get a category given a key.
     *
     * @param key the key for the category to retrieve
     * @return category the category with that key
     */
    public Category getCategory(String key) {
        return dbAdapter.getCategory(key);
    }

    /**
     * Get the list of categories given a key
     *
     * @param key the key on the tree
     * @return list of categories.
     */
    public List<String> getCategoryList(String key) {
        return dbAdapter.getCategoryList(key);
    }

    /**
     * Get the list of parent categories given a key
     *
     * @param parentKey the key on the tree
     * @return list of categories.
     */
    public List<String> getCategoryParentList(String parentKey) {
        return dbAdapter.getCategoryParentList(parentKey);
    }


    /**
     * Get a list of items in a category
     *
     * @param category the category
     * @return list of items in that category
     */
    public BaseItemList getList(Category category) {
        return getList(category, 0);
    }

    /**
     * A null category yields a new empty list with error left unset. The RSS fetch runs only when
     * the database holds no items under the category key.
     */
    private BaseItemList getList(Category category, int orders) {
        BaseItemList list;
        if (category != null) {
            list = dbAdapter.getUnsortedList(category.key);
            if (list.size() == 0) {
                if (BaseItem.isRss(category.type)) {
                    list = getRssList(category);
                }
            }
        } else list = new BaseItemList();

        return list;
    }

    public BaseItemList getRssList(Category category) {
        // Refreshes the feed into the database, then reads it back from there. An empty result
        // after the refresh is marked as an error.
        RSSAdapter.refreshIfNeeded(category, dbAdapter.getWritableDatabase());
        BaseItemList list = dbAdapter.getUnsortedList(category.key);
        if (list.size() == 0) list.error = true;
        return list;
    }


    /**
     * Search for items matching some text
     *
     * @param text to search for
     * @return list of matching items
     */
    public BaseItemList search(String text) {

        return unsortedSearch(text);
    }

    public BaseItemList searchForSearchActivity(String text) {

        return dbAdapter.unsortedGlobalSearchWithAllChecks(text);
    }

    protected BaseItemList unsortedSearch(String text) {
        return dbAdapter.unsortedSearch(text);
    }

    /**
     * Set the fave flag on an item.
     *
     * @param key    the item key
     * @param inFave TRUE or FALSE
     */
    public void setFave(String key, boolean inFave) {
        dbAdapter.setFave(key, inFave);
    }

    /**
     * Get the favourite items
     *
     * @return list of favourite items
     */
    public BaseItemList getFaves() {
        return dbAdapter.getFaves();
    }

    /**
     * Return a list of items from a SQL query.
     *
     * @param query the SQL query
     * @return items
     */
    public BaseItemList getListByQuery(String query) {
        return dbAdapter.getListByQuery(query);
    }

    public List<Media> getMedia(String key, String type) {
        return dbAdapter.getMedia(key, type);
    }

    public Cursor getItemMatches(String query, String[] columns) {
        return dbAdapter.getItemMatches(query, columns);
    }

    /**
     * Get the current language for content
     *
     * @return the content language
     */
    public String getContentLanguage() {
        return dbAdapter.getContentLanguage();
    }

    /**
     * Get the messages
     *
     * @return message list
     */
    public List<Message> getAllMessages() {
        return dbAdapter.getAllMessages();
    }

    /**
     * Insert a new message
     *
     * @param message item to insert
     */
    public void insertMessage(Message message) {
        dbAdapter.insertMessage(message);

    }

    /**
     * Make all messages in the database read.
     */
    public void setAllMessagesRead() {
        dbAdapter.setAllMessagesRead();
    }

    public String getLastMessageDate() {
        return dbAdapter.getLastMessageDate();
    }

    public void updateItems(List<BaseItem> items) {
        // Every item writes through the same writable database handle.
        SQLiteDatabase db = dbAdapter.getWritableDatabase();
        for (BaseItem item : items) {
            item.update(db);
        }
    }


    /**
     * Retrieve from DB the category of the given key and its items, descending while
     * the category holds a single subcategory, then sort the items.
     *
     * @param archKey   key of the starting category
     * @param sortOrder order applied to the resulting list
     * @return the reached category and its sorted items
     */
    @NonNull
    public Pair<Category, BaseItemList> retrieveAndSortBaseItemsFromDB(String archKey, Integer sortOrder) {
        Category currCategory = getCategory(archKey);
        BaseItemList currList = getList(currCategory);

        // Skips through chains of categories that hold only a single subcategory. For example, if
        // A holds only B, B holds only C, and C holds three items, the result is C with those
        // three items sorted. If an item key has no category, getList gives an empty list and the
        // loop stops there.
        while (hasCategoryOneSubcategory(currCategory, currList)) {
            BaseItem item = currList.get(0);
            currCategory = getCategory(item.key);
            currList = getList(currCategory);
        }

        // Sorting happens once, on the list of the category finally reached.
        currList.sort(sortOrder);

        return new Pair<>(currCategory, currList);
    }


    /**
     * Checks if the current non-RSS category contains exactly one item and that item is a subcategory
     *
     * @param currCategory the category
     * @param currList     the items of the category
     * @return true if the category has a single subcategory
     */
    public boolean hasCategoryOneSubcategory(Category currCategory, BaseItemList currList) {
        boolean hasSubCategory = false;
        // RSS categories are excluded, so a feed with one entry is never descended into as if it
        // were a folder.
        if (currCategory != null && !BaseItem.isRss(currCategory.type) && currList.size() == 1) {
            BaseItem item = currList.get(0);
            if (item.isList()) {
                hasSubCategory = true;
            }
        }

        return hasSubCategory;
    }


    public BaseItemList unsortedSearchItemWithFromLocation(String searchText) {
        return dbAdapter.unsortedSearchItemWithFromLocation(searchText);
    }

    public BaseItemList unsortedSearchFromTitleAndSummary(String searchText) {
        return dbAdapter.unsortedSearchFromTitleAndSummary(searchText);
    }
}
