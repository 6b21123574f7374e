/*
 * Gson model of a news detail reply. The article is in the nested data object, and its attachments
 * are nested one level deeper. Unlike the other result types, the data fields have setters, so
 * parsed values can be changed after parsing.
 */
package com.branoro.news.rest.result;

import java.util.List;

/**
 * 新闻详情。
 */
public class NewsDetailResult {
    private boolean success;
    private String msg;
    private NewsDetailData data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public NewsDetailData getData() {
        return data;
    }

    public static class NewsDetailData {
        private String fdTitle;
        private String fdContentMain;
        private String authorName;
        /**
         * Int click count, 0 if absent.
         */
        private int fdContentClicks;
        /**
         * Creation time as a long number, 0 if absent.
         */
        private long docCreateTime;
        /**
         * Has a getter only, and is null when the reply has no attachment list.
         */
        private List<Attachment> attachmentDtos;

        public String getFdTitle() {
            return fdTitle;
        }

        public void setFdTitle(String fdTitle) {
            this.fdTitle = fdTitle;
        }

        public String getFdContentMain() {
            return fdContentMain;
        }

        public void setFdContentMain(String fdContentMain) {
            this.fdContentMain = fdContentMain;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public int getFdContentClicks() {
            return fdContentClicks;
        }

        public void setFdContentClicks(int fdContentClicks) {
            this.fdContentClicks = fdContentClicks;
        }

        public long getDocCreateTime() {
            return docCreateTime;
        }

        public void setDocCreateTime(long docCreateTime) {
            this.docCreateTime = docCreateTime;
        }

        public List<Attachment> getAttachmentDtos() {
            return attachmentDtos;
        }

        /**
         * One attached file as listed in the reply. It has getters only, so only deserialization
         * fills it.
         */
        public static class Attachment {
            /**
             * Held as a long, so sizes above the int range still fit.
             */
            private long fdAttachmentSize;
            private String fdAttachmentPath;
            private String fdAttachmentName;
            private String fdDocId;

            public long getFdAttachmentSize() {
                return fdAttachmentSize;
            }

            public String getFdAttachmentPath() {
                return fdAttachmentPath;
            }

            public String getFdAttachmentName() {
                return fdAttachmentName;
            }

            public String getFdDocId() {
                return fdDocId;
            }
        }
    }
}
