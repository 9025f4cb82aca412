package com.quarelor.app.hybridapp.model;

import java.util.List;

/**
 * The tab list, read with Gson from the config or the server: {"success":true,"data":[...]}.
 */
public class TabResponse {
    private boolean success;
    private List<TaskItem> data;

    public boolean isSuccess() {
        return success;
    }

    public List<TaskItem> getData() {
        return data;
    }

    public static class TaskItem {
        private String name;
        private String imageurl;//图标 (drawable名或地址)
        private String imageacturl;//选中时的图标
        private String url;

        public String getName() {
            return name;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getImageacturl() {
            return imageacturl;
        }

        public String getUrl() {
            return url;
        }
    }
}
