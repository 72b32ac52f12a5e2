/*
 * Holds the settings for one form row drawn by InputAdapter: its texts, the value being edited,
 * and integer codes for row type, shape, length limit, keyboard and read-only state.
 */
package com.dradetor.hospital.register.CSHSD.Library.subFunction.inputer;

public class InputFieldElement {
    private String title;
    private String value;
    private String pleaseHold;
    private int type;
    private int must;
    private int shape;
    private int maxLen;
    private int keyboard;
    /**
     * InputAdapter treats 1 as read-only for edit and check rows, while button rows respond only
     * when this is 0.
     */
    private int readOnly;

    /**
     * The defaults make a memo row (type 2) using background index 3, with must 1, no length
     * limit, the plain keyboard 0 and readOnly 0. Strings start empty, not null, which the check
     * row's equals call on value relies on.
     */
    public InputFieldElement() {
        title = "";
        value = "";
        pleaseHold = "";
        type = 2;
        must = 1;
        shape = 3;
        maxLen = Integer.MAX_VALUE;
        keyboard = 0;
        readOnly = 0;
    }

    /**
     * Values are stored as given, so value must be non-null for check rows and shape must be a
     * valid index into the adapter's background array.
     */
    public InputFieldElement(String title, String value, String pleaseHold, int type, int must, int shape, int maxLen, int keyboard, int readOnly) {
        this.title = title;
        this.value = value;
        this.pleaseHold = pleaseHold;
        this.type = type;
        this.must = must;
        this.shape = shape;
        this.maxLen = maxLen;
        this.keyboard = keyboard;
        this.readOnly = readOnly;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPleaseHold() {
        return pleaseHold;
    }

    public void setPleaseHold(String pleaseHold) {
        this.pleaseHold = pleaseHold;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMust() {
        return must;
    }

    public void setMust(int must) {
        this.must = must;
    }

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
    }

    public int getKeyboard() {
        return keyboard;
    }

    public void setKeyboard(int keyboard) {
        this.keyboard = keyboard;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }
}
