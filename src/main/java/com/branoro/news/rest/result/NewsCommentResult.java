/*
 * Gson model of one page of comments: a success flag and message around data, which holds the
 * total count and that page's comments. The nested static classes mirror the JSON nesting. Fields
 * missing from the reply keep their defaults of false, 0 or null.
 */
package com.branoro.news.rest.result;

import java.util.List;

/**
 * 一页评论，rowCount 为评论总数。
 */
public class NewsCommentResult {
    private boolean success;
    private String msg;
    private CommentData data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public CommentData getData() {
        return data;
    }

    public static class CommentData {
        /**
         * The total across all pages, not the size of list, so it can be compared with the number
         * of loaded comments.
         */
        private int rowCount;
        /**
         * Null when the reply has no list field.
         */
        private List<Comment> list;

        public int getRowCount() {
            return rowCount;
        }

        public List<Comment> getList() {
            return list;
        }

        public static class Comment {
            private String docCreatorName;
            private String fdDepartmentId;
            private String fdUid;
            /**
             * Integer flag as sent by the server, the same field that SetCommentRequest posts.
             */
            private int fdAnonymous;
            /**
             * Creation time as a long number, unlike the text timestamps on notices.
             */
            private long docCreateTime;
            private String fdReply;

            public String getDocCreatorName() {
                return docCreatorName;
            }

            public String getFdDepartmentId() {
                return fdDepartmentId;
            }

            public String getFdUid() {
                return fdUid;
            }

            public int getFdAnonymous() {
                return fdAnonymous;
            }

            public long getDocCreateTime() {
                return docCreateTime;
            }

            public String getFdReply() {
                return fdReply;
            }
        }
    }
}
