/*
 * Holds one screen configuration as a tree of public fields: an id, a template id, a data source
 * in viewData, and a viewDesign whose body carries search settings and a content list whose
 * entries can describe a person or a department. Search.toString is the only behaviour, and every
 * leaf value is a String, so counts and flags arrive as text and any unset field stays null.
 * ViewDesign, Body and Search are static, while the remaining nested classes are inner classes and
 * can only be created through an instance of the class that encloses them.
 */
package com.example.risenstapp.model;

import java.util.ArrayList;
import java.util.List;

public class AddressConfigModel {
    public String id;
    public ViewData viewData;
    public ViewDesign viewDesign;
    public ViewTemplate viewTemplate;

    public static class ViewDesign {
        public Body body;
        public Bottom bottom;
        /**
         * Uses the shared HeadMenusModel type, the same one ConfigModel and FromListConfigModel
         * hold.
         */
        public HeadMenusModel menus;
        public Top top;

        public static class Body {
            public ContentList contentList;
            public Search search;

            /**
             * An inner class of the static Body, so each ContentList needs a Body instance, and
             * Person and Department in turn need a ContentList instance.
             */
            public class ContentList {
                public String cmmNodeType;
                public String dataset;
                public Department department;
                public String icontype;
                public String iconurl;
                public String onClick;
                public String onLeftslide;
                public String onPress;
                public String onRightslide;
                /**
                 * Sits beside department, and nothing here makes the two exclusive, so both can be
                 * set at once.
                 */
                public Person person;

                public class Person {
                    public String itemId;
                    public String personCode;
                    public List<Subtitle> subtitle;
                    public String title;

                    public class Subtitle {
                        public String iconOnly;
                        public String iconType;
                        public String iconUrl;
                        public String name;
                        public String onClick;
                        public String value;
                    }
                }

                public class Department {
                    public String departmentId;
                    public String departmentMemberCount;
                    public String departmentName;
                    public String itemId;
                }
            }

            public static class Search {
                public String defaultValue;
                public String id;
                public String onClick;
                /**
                 * Stays null until assigned; Type is static, so its entries can be created without
                 * a Search instance.
                 */
                public ArrayList<Type> type;
                public String url;

                public static class Type {
                    public String typeId;
                    public String typeName;
                }

                /**
                 * A config without type options shows "type=null".
                 */
                public String toString() {
                    // type is printed by ArrayList's own toString, and since Type declares no
                    // toString each entry shows as its class name and hash code.
                    return "Search{id='" + this.id + '\'' + ", onClick='" + this.onClick + '\'' + ", defaultValue='" + this.defaultValue + '\'' + ", type=" + this.type + '}';
                }
            }
        }

        public class Bottom {
        }

        public class Top {
            public LeftButton leftButton;
            public RightButton rightButton;
            public String title;
            public String type;

            public class LeftButton {
                public String caption;
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String visible;
            }

            public class RightButton {
                public String caption;
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String visible;
            }
        }
    }

    /**
     * A separate type from ConfigModel.ViewData despite the same shape; page and count are
     * strings, so paging arithmetic needs parsing first.
     */
    public class ViewData {
        public Ds_Main ds_Main;

        public class Ds_Main {
            public String count;
            public String page;
            public String params;
            public String url;
        }
    }

    public class ViewTemplate {
        public String id;
    }
}
