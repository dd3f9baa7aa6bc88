/*
 * Describes the menus a configured screen can show; AddressConfigModel, ConfigModel and
 * FromListConfigModel each hold one in their menus field.
 */
package com.example.risenstapp.model;

import java.util.List;

public class HeadMenusModel {
    public LeftSlideMenu leftSlideMenu;
    public LongClickMenus longClickMenus;
    public TopLeftMenu topLeftMenu;
    public TopRightMenu topRightMenu;

    public class LeftSlideMenu {
        public List<Items> items;
        public String type;

        /**
         * Each nested class named Items is its own type, so the three are not interchangeable.
         */
        public class Items {
            public String caption;
            public String iconType;
            public String iconUrl;
            public String onClick;
        }
    }

    public class LongClickMenus {
        /**
         * Long-click items carry only a caption and an onClick value, with no icon.
         */
        public List<Items> items;

        public class Items {
            public String caption;
            public String onClick;
        }
    }

    public class TopLeftMenu {
    }

    public class TopRightMenu {
        public List<Items> items;
        public String type;

        public class Items {
            public String caption;
            public String iconType;
            public String iconUrl;
            public String onClick;
        }
    }
}
