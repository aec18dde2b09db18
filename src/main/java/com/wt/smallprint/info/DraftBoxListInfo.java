/*
 * Holds one draft-box entry: identifiers, text content and a json string, timestamps kept as
 * strings, a nested template record, and an isSelect flag that defaults to false.
 */
package com.wt.smallprint.info;

public class DraftBoxListInfo {

    public String id;

    public Integer type;

    public Integer uid;

    public String content;
    public String json;

    public String create_time;

    public String update_time;

    public Integer status;

    public String type_id;

    public TemplateDTO template;

    public boolean isSelect;

    public static class TemplateDTO {
        public Integer id;

        public String title;

        public Integer sort;

        /**
         * Declared as Object, so it can hold a value of any shape.
         */
        public Object content;

        public Integer status;

        public String create_time;

        public String update_time;

        public String type;
    }
}
