/*
 * Holds SQL templates and a builder for text search over lookuptable. One query matches the term
 * in title or summary. Another joins item on key and matches city, street or country, and
 * buildUnionBetweenQueries combines two queries. Both select the same aliased column list, which
 * the union needs. Templates are filled with String.format, where %% becomes the literal % that
 * LIKE uses as its wildcard.
 */
package com.fenlara.lib.storage.database;

public class DbQuery {

    /**
     * Column list for queries that alias lookuptable as l; the aliases keep the bare column names,
     * so readers see the same names with or without the join.
     */
    public static final String SELECT_LOOKUPTABLE_FIELDS =
            "l.key AS key, "
                    + "l.parentkey AS parentkey, "
                    + "l.title AS title, "
                    + "l.type AS type, "
                    + "l.style AS style, "
                    + "l.summary AS summary, "
                    + "l.iconSquare AS iconSquare, "
                    + "l.iconMap AS iconMap, "
                    + "l.iconFull AS iconFull, "
                    + "l.latitude AS latitude, "
                    + "l.longitude AS longitude, "
                    + "l.altitude AS altitude, "
                    + "l.rating AS rating, "
                    + "l.nimages as nimages, "
                    + "l.naudios as naudios, "
                    + "l.nvideos AS nvideos, "
                    + "l.startdate as startdate, "
                    + "l.enddate as enddate, "
                    + "l.expiration as expiration, "
                    + "l.position as position, "
                    + "l.isfave as isfave, "
                    + "l.augmentedReality as augmentedReality, "
                    + "l.availabilityStatus as availabilityStatus, "
                    + "l.externalId as externalId";

    /**
     * Same columns without a table prefix, for queries on lookuptable alone.
     */
    public static final String SELECT_LOOKUPTABLE_FIELDS_BASE_ITEM =
            "key, "
                    + "parentkey, "
                    + "title, "
                    + "type, "
                    + "style, "
                    + "summary, "
                    + "iconSquare, "
                    + "iconMap, "
                    + "iconFull, "
                    + "latitude, "
                    + "longitude, "
                    + "altitude, "
                    + "rating, "
                    + "nimages, "
                    + "naudios, "
                    + "nvideos, "
                    + "startdate, "
                    + "enddate, "
                    + "expiration, "
                    + "position, "
                    + "isfave, "
                    + "augmentedReality, "
                    + "availabilityStatus, "
                    + "externalId";

    /**
     * Takes fields, table and the term twice; "art" gives title LIKE '%art%' OR summary LIKE
     * '%art%'. Grouping by title keeps one row per title.
     */
    public static final String QUERY_TOTAL_SEARCH_FROM_TITLE_AND_SUMMARY = "SELECT DISTINCT "
            + "%s"
            + " FROM "
            + "%s"
            + " AS l WHERE "
            + "title LIKE '%%%s%%' OR "
            + "summary LIKE '%%%s%%'"
            + " group by "
            + "(l.title)";
    /**
     * Fourteen placeholders: fields, the lookup table and the joined table, then the join column
     * as table and column. Last come table, column and term for each of the three LIKE tests.
     */
    public static final String QUERY_SEARCH_FROM_LOCATION = "SELECT "
            + "%s"
            + " FROM "
            + "%s"
            + " AS l JOIN "
            + "%s"
            + " ON "
            + "%s"
            + "."
            + "%s"
            + " = l.key WHERE "
            + "%s"
            + "."
            + "%s"
            + " LIKE '%%%s%%' OR "
            + "%s"
            + "."
            + "%s"
            + " LIKE '%%%s%%' OR "
            + "%s"
            + "."
            + "%s"
            + " LIKE '%%%s%%'"
            + " group by "
            + "(l.title)";
    /**
     * UNION also removes rows that both queries return.
     */
    public static final String QUERY_SEARCH_TO_UNION = "%s UNION %s";


    public static class Builder {

        public static String buildQueryForTotalSearch_FromTitleAndSummary(final String queryField) {
            // Escaped first because the term is placed inside quoted SQL literals.
            String escapedField = escapeQuotes(queryField);
            String QUERY_SEARCH = String.format(QUERY_TOTAL_SEARCH_FROM_TITLE_AND_SUMMARY, DbQuery.SELECT_LOOKUPTABLE_FIELDS, "lookuptable", escapedField, escapedField);
            return QUERY_SEARCH;
        }

        public static String buildQueryForTotalSearch_FromLocation(final String queryField) {
            String escapedField = escapeQuotes(queryField);
            // Arguments follow the template's placeholder order: the join on item.key = l.key,
            // then city, street and country.
            String QUERY_SEARCH = String.format(QUERY_SEARCH_FROM_LOCATION, DbQuery.SELECT_LOOKUPTABLE_FIELDS, "lookuptable", "item", "item", "key", "item", "city", escapedField, "item", "street", escapedField, "item", "country", escapedField);

            return QUERY_SEARCH;
        }

        public static String buildUnionBetweenQueries(String firstQuery, String secondQuery) {
            return String.format(QUERY_SEARCH_TO_UNION, firstQuery, secondQuery);
        }

        // Doubles single quotes so the search text cannot close the SQL string literal
        private static String escapeQuotes(String value) {
            // o'clock becomes o''clock, which SQLite reads back as o'clock; a null term stays null
            // and String.format writes it as the text null.
            return value == null ? null : value.replace("'", "''");
        }


    }

}
