/*
 * Holds a screen configuration as a tree of public fields: an id, a template id, a data source,
 * and a view design with top bar, menus and a body of list, tab, carousel, button and search
 * settings. Only Search and its Type carry behaviour: they implement Parcelable, so they can be
 * written to a Parcel and rebuilt from one, while every other class is plain data. ViewDesign,
 * Body, Search and Type are static, so a Search can exist without any enclosing instance; the
 * remaining nested classes are inner and need one.
 */
package com.example.risenstapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FromListConfigModel {
    public String id;
    public ViewData viewData;
    public ViewDesign viewDesign;
    public ViewTemplate viewTemplate;

    public static class ViewDesign {
        public Body body;
        public Bottom bottom;
        public HeadMenusModel menus;
        public Top top;

        public static class Body {
            public CarouselList CarouselList;
            public List<BodyTop> bodyTop;
            public ContentList contentList;
            public ContentTop contentTop;
            public Search search;
            public TabList tabList;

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
             * Holds a subset of ConfigModel's ContentList fields but is a separate type; isRead
             * and hintCount are strings.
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
                public String isRead;
                public String itemId;
                public String meetingThem;
                public String meetingTime;
                public String meetingTitle;
                public String onClick;
                public String onLeftslide;
                public String onPress;
                public String onRightslide;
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

            /**
             * Parcelable so the search settings can be passed between screens, type options
             * included.
             */
            public static class Search implements Parcelable {
                /**
                 * Android looks up this public static field named CREATOR when unparcelling a
                 * Search; createFromParcel delegates to the protected Parcel constructor.
                 */
                public static final Creator<Search> CREATOR = new Creator<Search>() {
                    public Search createFromParcel(Parcel in) {
                        return new Search(in);
                    }

                    // Returns an array of the given length holding only nulls; a size of 0 gives
                    // an empty array.
                    public Search[] newArray(int size) {
                        return new Search[size];
                    }
                };
                /**
                 * Declared before the other fields but written and read last in the parcel.
                 */
                public ArrayList<Type> type;
                public String defaultValue;
                public String id;
                public String onClick;
                public String url;

                public static class Type implements Parcelable {
                    /**
                     * Type needs its own CREATOR because Search reads its list with
                     * createTypedArrayList(Type.CREATOR).
                     */
                    public static final Creator<Type> CREATOR = new Creator<Type>() {
                        public Type createFromParcel(Parcel in) {
                            return new Type(in);
                        }

                        public Type[] newArray(int size) {
                            return new Type[size];
                        }
                    };
                    public String typeId;
                    public String typeName;

                    /**
                     * Reads typeId then typeName, the order writeToParcel writes them, so swapping
                     * either side would swap the two values; as the only constructor, it also
                     * leaves Type without a no-argument one.
                     */
                    protected Type(Parcel in) {
                        this.typeId = in.readString();
                        this.typeName = in.readString();
                    }

                    /**
                     * 0 means the parcel holds no special contents such as file descriptors.
                     */
                    public int describeContents() {
                        return 0;
                    }

                    /**
                     * A Type takes exactly two string slots, so any new field must be written here
                     * and read in the Parcel constructor at the same position.
                     */
                    public void writeToParcel(Parcel dest, int flags) {
                        dest.writeString(this.typeId);
                        dest.writeString(this.typeName);
                    }
                }

                /**
                 * The read order must match writeToParcel exactly: id, onClick, url, defaultValue,
                 * type.
                 */
                protected Search(Parcel in) {
                    // As the only constructor, this leaves Search without a no-argument one;
                    // outside its package and subclasses, instances come from CREATOR.
                    this.id = in.readString();
                    this.onClick = in.readString();
                    this.url = in.readString();
                    this.defaultValue = in.readString();
                    // Reads the count and each entry written by writeTypedList; a list written as
                    // null comes back as null, and an empty list comes back as an empty ArrayList.
                    this.type = in.createTypedArrayList(Type.CREATOR);
                }

                public int describeContents() {
                    return 0;
                }

                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.id);
                    dest.writeString(this.onClick);
                    dest.writeString(this.url);
                    dest.writeString(this.defaultValue);
                    // Writes the size, then each Type through its own writeToParcel; a null list
                    // is recorded so that it reads back as null.
                    dest.writeTypedList(this.type);
                }

                /**
                 * A config without type options shows "type=null".
                 */
                public String toString() {
                    // Type declares no toString, so each option prints as its class name and hash
                    // code.
                    return "Search{id='" + this.id + '\'' + ", onClick='" + this.onClick + '\'' + ", defaultValue='" + this.defaultValue + '\'' + ", type=" + this.type + '}';
                }
            }

            /**
             * A tab's entries reuse the Body ContentList type, which needs a Body instance to
             * create.
             */
            public class TabList {
                public ContentList contentList;
                public String onClick;
                public String rightTitle;
                public String title;
            }
        }

        public class Bottom {
        }

        public class Top {
            public String backgroundCcolor;
            public String fontColor;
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
