package com.gallevio.cloudlib.template.task;

public final class TemplateEvent {

    /**
     * TemplateHandler handles types 176, 177 and 178, and expects a TemplateInfo in data for them.
     */
    public int type;
    public Object data;
    public boolean success;

    /**
     * Create the event.
     *
     * @param data    template data.
     * @param type    the action type.
     * @param success if true, the action success.
     * @return TemplateEvent.
     */
    public static TemplateEvent create(Object data, int type, boolean success) {
        TemplateEvent result = new TemplateEvent();
        result.data = data;
        result.type = type;
        result.success = success;
        return result;
    }
}
