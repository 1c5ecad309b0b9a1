package com.valreria.download;

/**
 * Describes one meta field of an item by key, label, type and value; the TYPE_ constants are the
 * values type is expected to hold.
 */
public class MetaItem {
    public static String TYPE_TEXT = "text";
    public static String TYPE_MUSIC = "music";
    public static String TYPE_VIDEO = "video";
    public static String TYPE_LINK = "link";
    public static String TYPE_FILE = "file";
    public static String TYPE_IMAGE = "image";




    /**
     * Field names used to read a meta entry.
     */
    public static String VALUE = "value";
    public static String LABEL = "label";
    public static String META_KEY = "meta_key";
    public static String META_TYPE = "meta_type";
    public static String DISPLAY_TYPE = "display_type";



    public String key;
    public String label;
    public String type;
    public String value;

    /**
     * The display type argument is accepted but not stored. The arguments come in the order
     * ApiResponseParser.parseDownloads reads a custom field: its label, its value (kept as key,
     * the address or text the field opens), its meta key (kept as type) and its meta type (kept
     * as value, one of the TYPE_ constants).
     */
    public MetaItem(String label, String key, String type, String value, String metaDisplayType) {

        this.key = key;
        this.label = label;
        this.type = type;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    /**
     * Every field starts empty instead of null.
     */
    public MetaItem() {
        this.key = "";
        this.label = "";
        this.type = "";
        this.value = "";
    }


}
