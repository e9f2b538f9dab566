/*
 * Mutable holder for one REST response message's code and text; the no-argument constructor and
 * the setters let it be filled field by field, and both fields stay null until set.
 */
package com.ibm.license.mgmt.util.rest;

import com.ibm.license.mgmt.copyright.Copyright;

/**
 * A message of a REST response: its code and its text.
 */
public class Message {
    public static final String COPYRIGHT = Copyright.COPYRIGHT;

    private String code;

    private String text;

    public Message() {
    }

    public Message(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
