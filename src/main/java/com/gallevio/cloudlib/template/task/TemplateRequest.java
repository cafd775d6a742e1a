/*
 * Value object for one template page request, built only through create. doInBackground reads its
 * type, category, paging and cache flags.
 */
package com.gallevio.cloudlib.template.task;

public final class TemplateRequest {

    public int type;
    public int categoryId;
    public int page;
    public int pageSize;
    public boolean loadMore;
    public boolean valid;

    public boolean showProgress;
    public boolean skipCache;

    /**
     * The constructor is private, so every request comes from create and has valid set to true.
     */
    private TemplateRequest() {
    }

    /**
     * Create the request. The page size is always 20.
     *
     * @param type     request type.
     * @param category category id.
     * @param pageNo   page number.
     * @return TemplateRequest.
     */
    public static TemplateRequest create(int type, int category, int pageNo, int pageSize,
                                         boolean more, boolean topArea, boolean showProgress,
                                         boolean skipCache) {
        TemplateRequest request = new TemplateRequest();
        request.type = type;
        request.categoryId = category;
        request.page = pageNo;
        request.pageSize = 20;
        request.loadMore = more;
        request.valid = true;
        request.showProgress = showProgress;
        request.skipCache = skipCache;
        return request;
    }

    /**
     * Equality compares type, category, page, page size, loadMore and showProgress. skipCache and
     * valid take no part, so two requests that differ only in skipCache are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        TemplateRequest request = (TemplateRequest) object;
        if (this.type != request.type) {
            return false;
        }
        if (this.categoryId != request.categoryId) {
            return false;
        }
        if (this.page != request.page) {
            return false;
        }
        if (this.pageSize != request.pageSize) {
            return false;
        }
        if (this.loadMore != request.loadMore) {
            return false;
        }
        if (this.showProgress != request.showProgress) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses the same six fields as equals, so equal requests hash alike.
        int result = this.type;
        result = 31 * result + this.categoryId;
        result = 31 * result + this.page;
        result = 31 * result + this.pageSize;
        result = 31 * result + (this.loadMore ? 1 : 0);
        result = 31 * result + (this.showProgress ? 1 : 0);
        return result;
    }
}
