/*
 * Holds one page of a news list response as plain fields with getters only and no setters, so the
 * values arrive by deserialization. The top level carries a success flag and a NewsData, whose
 * list holds one NewsEntity per news row.
 */
package com.branoro.news.rest.result;

import java.util.List;

/**
 * 一页新闻列表。
 */
public class NewsListResult {
    private boolean success;
    /**
     * Left null when the response has no data, so a caller needs a null check before calling
     * getData().getList().
     */
    private NewsData data;

    public boolean isSuccess() {
        return success;
    }

    public NewsData getData() {
        return data;
    }

    public static class NewsData {
        private List<NewsEntity> list;

        public List<NewsEntity> getList() {
            return list;
        }

        public static class NewsEntity {
            private String fdRelId;
            private String fdRelNews;
            private String fdLangType;
            private String fdCoverPath;
            private String fdTitle;
            private String categoryName;
            /**
             * A primitive int, so a missing value reads as 0 rather than null.
             */
            private int fdContentClicks;
            private String docType;

            public String getFdRelId() {
                return fdRelId;
            }

            public String getFdRelNews() {
                return fdRelNews;
            }

            public String getFdLangType() {
                return fdLangType;
            }

            public String getFdCoverPath() {
                return fdCoverPath;
            }

            public String getFdTitle() {
                return fdTitle;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public int getFdContentClicks() {
                return fdContentClicks;
            }

            public String getDocType() {
                return docType;
            }
        }
    }
}
