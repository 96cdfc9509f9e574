/*
 * Holds a response's body text unchanged for later reading.
 */
package com.fentenor;

public class ResponseBody {

    private final String text;

    public ResponseBody(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
