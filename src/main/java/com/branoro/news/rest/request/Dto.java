/*
 * Gson-serialized filter nested inside GetCommentRequest. It has setters only, because it is
 * built, sent and never read back.
 */
package com.branoro.news.rest.request;

/**
 * 评论查询条件：所属模块（文章的评论模块 id）与模块名。
 */
public class Dto {
    private String fdModuleId;
    private String fdModuleName;
    /**
     * Defaults to 0 and is always serialized, unlike the string fields, which are left out while
     * null.
     */
    private int fdStyle;

    public void setFdModuleId(String fdModuleId) {
        this.fdModuleId = fdModuleId;
    }

    public void setFdModuleName(String fdModuleName) {
        this.fdModuleName = fdModuleName;
    }

    public void setFdStyle(int fdStyle) {
        this.fdStyle = fdStyle;
    }
}
