/*
 * Holds a full screen configuration as a tree of public fields: an id, a template id, a data
 * source in viewData, and a viewDesign with top bar, menus, bottom bars and a body that can hold
 * buttons, a carousel, lists, tabs, a form, news, search and user info. There are no methods or
 * constructors, so the tree is read and written only through its fields, and any part not set
 * stays null. Every leaf value is a String except the five Object slots of Bottom.NavButtons. All
 * nested classes are inner, not static, so building a node in code needs each enclosing instance
 * first.
 */
package com.example.risenstapp.model;

import java.util.ArrayList;
import java.util.List;

public class ConfigModel {
    public String id;
    public ViewData viewData;
    public ViewDesign viewDesign;
    public ViewTemplate viewTemplate;

    /**
     * Unlike in AddressConfigModel, ViewDesign here is an inner class, so every class below it
     * needs the chain of enclosing instances back to a ConfigModel to be created.
     */
    public class ViewDesign {
        public Body body;
        public Bottom bottom;
        public BottomMenus bottomMenus;
        public HeadMenusModel menus;
        public Top top;

        public class Body {
            /**
             * The field name matches its class name; inside Body, the plain name CarouselList in
             * an expression resolves to this field, while in a type position it still names the
             * class.
             */
            public CarouselList CarouselList;
            public AppButtonList appButtonList;
            /**
             * bodyTop and tabLayout are lists, while the other body parts are single objects.
             */
            public List<BodyTop> bodyTop;
            public ContentList contentList;
            public ContentTop contentTop;
            public FormView formView;
            public NewsView newsView;
            public Search search;
            /**
             * Holds Body.TabLayout entries; FormView declares its own TabLayout with the same
             * fields, which is a separate type.
             */
            public List<TabLayout> tabLayout;
            public TabList tabList;
            public UserInfo userInfo;

            public class AppButtonList {
                public String dataset;
                /**
                 * hintCount is text, so a caller that needs a number must parse it and handle null
                 * or non-numeric input.
                 */
                public String hintCount;
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String title;
            }

            public class BodyTop {
                public String caption;
                public String count;
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String requireField;
            }

            public class CarouselList {
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String title;
            }

            /**
             * Used both for the body's list and, through TabList.contentList, for a tab's list;
             * menus holds entries of the AppButtonList shape.
             */
            public class ContentList {
                public String action;
                public String dataset;
                public String description;
                public String fontColor;
                public String fontSize;
                public String hintCount;
                public String icontype;
                public String iconurl;
                /**
                 * isEdited and isRead are strings, so a flag is tested by comparing text, not as a
                 * boolean.
                 */
                public String isEdited;
                public String isRead;
                public String itemId;
                public String itemType;
                public String items;
                public String meetingThem;
                public String meetingTime;
                public String meetingTitle;
                public List<AppButtonList> menus;
                public String onClick;
                public String onLeftslide;
                public String onPress;
                public String onRightslide;
                public String onViceClick;
                public String subItemId;
                public String subTitle;
                public String subTitleLeft;
                public String subTitleRight;
                public String title;
            }

            public class ContentTop {
                public LeftButton leftButton;
                public MiddleButton middleButton;
                public RightButton rightButton;

                public class LeftButton {
                    public String caption;
                    public String iconType;
                    public String iconUrl;
                    public String onClick;
                    public String visible;
                }

                public class MiddleButton {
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

            public class FormView {
                public List<Components> components;
                public String dataset;
                public FlowChart flowChart;
                public String name;
                /**
                 * Inside FormView the simple name TabLayout resolves to FormView.TabLayout, not
                 * Body.TabLayout, so this list and Body.tabLayout hold different types.
                 */
                public List<TabLayout> tabLayout;

                /**
                 * Every property, sizes and flags included, is a string, and any that is not
                 * supplied stays null.
                 */
                public class Components {
                    public String avatarUrl;
                    public String component;
                    public String defaultAction;
                    public String defaultValue;
                    public String fileSize;
                    public String fileType;
                    public String fileUrl;
                    public String fontColor;
                    public String fontSize;
                    public String iconType;
                    public String iconUrl;
                    public String id;
                    public String imType;
                    public String isCanRetract;
                    public String isEdited;
                    public String isNull;
                    public String isShow;
                    public String isSign;
                    public String itemId;
                    /**
                     * items is a single String, not a list.
                     */
                    public String items;
                    public String lable;
                    public String lines;
                    public String marginsTop;
                    public String onClick;
                    public String parameter;
                    public String pictureURL;
                    public String sendUrl;
                    public String state;
                    public String topLable;
                    public String uid;
                    public String userName;
                    public String valign;
                    public String value;
                }

                public class FlowChart {
                    public String content;
                    public String date;
                    public String state;
                    public String title;
                }

                public class TabLayout {
                    public String dataset;
                    public String id;
                    public String onClick;
                    public String title;
                }
            }

            public class NewsView {
                public String footInfo;
                public String iconUrl;
                public String itemId;
                public String onClick;
                public String title;
            }

            public class Search {
                public String defaultValue;
                public String id;
                public String onClick;
                public ArrayList<Type> type;
                public String url;

                /**
                 * Type is inner to Search, so each option object belongs to a Search instance.
                 */
                public class Type {
                    public String typeId;
                    public String typeName;
                }
            }

            public class TabLayout {
                public String dataset;
                public String id;
                public String onClick;
                public String title;
            }

            public class TabList {
                /**
                 * A tab's list reuses the Body ContentList type.
                 */
                public ContentList contentList;
                public String onClick;
                public String rightTitle;
                public String title;
            }

            public class UserInfo {
                public String onClick;
                public String userName;
                public String userNameTitle;
                public String userOther;
                public String userOtherTitle;
                public String userType;
                public String userTypeTitle;
            }
        }

        public class Bottom {
            public NavButtons navButtons;
            public List<ToolsBar> toolsBar;

            /**
             * item1 to item5 are typed Object, so their content can be any value and must be
             * checked or cast before use.
             */
            public class NavButtons {
                public Object item1;
                public Object item2;
                public Object item3;
                public Object item4;
                public Object item5;
            }

            public class ToolsBar {
                public String caption;
                public String defaultValue;
                public String iconType;
                public String iconUrl;
                public String onClick;
                public String requireField;
            }
        }

        public class BottomMenus {
            /**
             * Holds any number of buttons, unlike the five fixed slots of Bottom.NavButtons;
             * IndexDataModel reuses this NavButtons type.
             */
            public List<NavButtons> navButtons;

            /**
             * Separate from Bottom.NavButtons despite the shared simple name; the selected-state
             * colour and icon sit beside the normal ones.
             */
            public class NavButtons {
                public String fontColor;
                public String fontSelectedColor;
                public String fontSize;
                public String iconSelectedUrl;
                public String iconType;
                public String iconUrl;
                public String menusType;
                public String onClick;
                public String title;
            }
        }

        public class Top {
            public String backgroundCcolor;
            public String fontColor;
            public LeftButton leftButton;
            public RightButton rightButton;
            public String title;
            public String type;

            /**
             * LeftButton and RightButton here are distinct types from the ContentTop buttons of
             * the same names, and visible is a string, not a boolean.
             */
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
