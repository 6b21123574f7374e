package com.netease.nimlib.sdk.document.model;

/** Stand-in for the NIM SDK's DocTransState (a document's conversion into pages) (the SDK is not served). */
public enum DocTransState {
    Preparing, Converting, Completed, Failed
}
