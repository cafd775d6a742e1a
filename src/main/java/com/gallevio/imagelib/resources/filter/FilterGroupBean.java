/*
 * Plain holder for one catalogue entry. Gson fills the private fields by their JSON names,
 * including the nested preview object, and the getters only hand the values back.
 */
package com.gallevio.imagelib.resources.filter;

/**
 * One entry of the filter catalogue's "packages" array, read with Gson under its JSON keys.
 */
public class FilterGroupBean {
    /**
     * Keys missing from the JSON leave these fields at Java defaults: 0 for the numbers and null
     * for the strings and preview.
     */
    private long id;
    private String name;
    private String icon;
    private String banner;
    private String pkgName;
    private String path;
    private int version;
    private int pkg_size;
    private String price;
    private String product_id;
    private int type;
    private int is_new;
    private int is_local;
    private int algorithm;
    private String barBgcolor;
    private Preview preview;

    /**
     * Filled from the entry's "preview" key; the parent's field stays null when the entry has
     * none.
     */
    public static class Preview {
        private String bgcolor;
        private int count;
        private String base_url;

        public String getBgcolor() {
            return bgcolor;
        }

        public int getCount() {
            return count;
        }

        public String getBase_url() {
            return base_url;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getBanner() {
        return banner;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPath() {
        return path;
    }

    public int getVersion() {
        return version;
    }

    public int getPkg_size() {
        return pkg_size;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public int getType() {
        return type;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getIs_local() {
        return is_local;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public String getBarBgcolor() {
        return barBgcolor;
    }

    /**
     * May be null, so callers check it before reading bgcolor, count or base_url.
     */
    public Preview getPreview() {
        return preview;
    }
}
