/*
 * Only the success flag of the add-comment reply is read. It stays false if the field is absent.
 */
package com.branoro.news.rest.result;

/**
 * 发表评论的结果。
 */
public class NewsAddCommentResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
