/*
 * Carries a file conversion's outcome: when getResult is 1, getPages lists the converted pages,
 * and each page gives its address through getUrl.
 */
package com.branoro.news.rest.result;

import java.util.List;

/**
 * 附件转换结果：result 为 1 时 pages 是转换后每页的地址。
 */
public class TransFileResult {
    private int result;
    private List<Page> pages;

    public int getResult() {
        return result;
    }

    public List<Page> getPages() {
        return pages;
    }

    public static class Page {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
