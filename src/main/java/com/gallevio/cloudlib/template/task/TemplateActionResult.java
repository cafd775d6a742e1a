/*
 * Pairs a result code with a template and gives the pair value equality. Two results with an equal
 * code and an equal template compare equal.
 */
package com.gallevio.cloudlib.template.task;

import com.gallevio.cloudlib.template.TemplateInfo;

public final class TemplateActionResult {

    public int code;
    public TemplateInfo template;

    public static TemplateActionResult create(int code, TemplateInfo template) {
        TemplateActionResult result = new TemplateActionResult();
        result.code = code;
        result.template = template;
        return result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        } else {
            TemplateActionResult result = (TemplateActionResult)object;
            if (this.code != result.code) {
                return false;
            } else {
                // A null template equals only another null template.
                return this.template != null ? this.template.equals(result.template) : result.template == null;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = this.code;
        // A 31-multiplier hash over code and template, using 0 for a null template, so it stays in
        // line with equals.
        result = 31 * result + (this.template != null ? this.template.hashCode() : 0);
        return result;
    }
}
