/*
 * Callback that receives the template the user picked, such as from PostGroupDialog's button.
 */
package com.gallevio.cloudlib.template.ui;

import com.gallevio.cloudlib.template.TemplateInfo;

public interface OnTemplateSelectListener {
    void onSelected(TemplateInfo info);
}
