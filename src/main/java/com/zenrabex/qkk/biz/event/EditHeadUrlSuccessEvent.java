/*
 * Message object carrying a new avatar URL string in one public field.
 */
package com.zenrabex.qkk.biz.event;

public class EditHeadUrlSuccessEvent {
    public String headUrl;

    public EditHeadUrlSuccessEvent(String headUrl) {
        this.headUrl = headUrl;
    }
}
