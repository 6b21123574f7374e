package com.branoro.avchat.rest;

/**
 * Generic holder whose only content is an info object of type T.
 */
public class Value<T> {
    private T info;

    public T getInfo() {
        return info;
    }
}
