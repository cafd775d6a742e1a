package com.gallevio.cloudlib.template.task;

import java.util.List;

/**
 * data is a List of TemplateInfo on success or an Exception on failure. Check its type before
 * using it.
 */
public final class TemplateResult {
    /**
     * template type.
     */
    public int type;
    /**
     * template list, or the exception on failure.
     */
    public Object data;

    public boolean fromCache;

    public boolean hasMore;

    /**
     * The list replaces the one shown: a first page.
     */
    public boolean replace;

    public boolean success;

    public boolean showProgress;

    /**
     * Create the task result.
     *
     * @param data        template data.
     * @param type        template type.
     * @return TemplateResult.
     */
    public static TemplateResult create(Object data, int type, boolean cached, boolean more,
                                        boolean replace, boolean showProgress) {
        TemplateResult result = new TemplateResult();
        result.data = data;
        result.type = type;
        result.fromCache = cached;
        result.hasMore = more;
        result.replace = replace;
        result.success = data instanceof List;
        result.showProgress = showProgress;
        return result;
    }
}
