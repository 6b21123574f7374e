/*
 * Request body for one page of comments. page and pageSize are strings such as "1" and "10"; Gson
 * omits any of them left null, including dto.
 */
package com.branoro.news.rest.request;

/**
 * 分页查询评论的请求体。
 */
public class GetCommentRequest {
    private Dto dto;
    private String page;
    private String pageSize;

    public void setDto(Dto dto) {
        this.dto = dto;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
