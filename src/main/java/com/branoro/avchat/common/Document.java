package com.branoro.avchat.common;

/**
 * 会议文档（文档列表的一行）。
 */
public class Document {
}
