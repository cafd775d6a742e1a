package com.cm.base.infoc.c;

import java.io.Serializable;

/**
 * 打开通用日志引擎的三种模式
 */
public enum OpenMode implements Serializable {

    /**
     * 正常使用模式
     */
    OPEN,

    /**
     * 完全关闭模式
     */
    CLOSED,

    /**
     * 仅保存模式
     */
    SAVE_ONLY
}
