package com.branoro.activity;

/**
 * 文档附件：pdfs 为转换后每页的地址。
 */
public class PdfDisplayActivity extends HostScreenActivity {
}
