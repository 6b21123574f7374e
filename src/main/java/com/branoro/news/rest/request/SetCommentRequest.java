/*
 * JSON request body for posting a comment, filled through setters and serialized by Gson.
 */
package com.branoro.news.rest.request;

/**
 * 发表评论的请求体。
 */
public class SetCommentRequest {
    private String fdModuleId;
    private String fdModuleName;
    private String fdReply;
    /**
     * The int flags default to 0 and are therefore always sent, while unset strings are omitted.
     */
    private int fdAnonymous;
    private int fdStyle;

    public void setFdModuleId(String fdModuleId) {
        this.fdModuleId = fdModuleId;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public void setFdReply(String fdReply) {
        this.fdReply = fdReply;
    }

    public void setFdAnonymous(int fdAnonymous) {
        this.fdAnonymous = fdAnonymous;
    }

    public void setFdStyle(int fdStyle) {
        this.fdStyle = fdStyle;
    }
}
