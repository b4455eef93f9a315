package com.pellazo.common;

import android.os.Message;

/**
 * Carries an alert's title, message and button text to AndroidApi's handler.
 */
class VacResultMessage {
    public String title;
    public String message;
    public String buttonText;

    public VacResultMessage(String title, String message,String buttonText)
    {
        this.title = title;
        this.message = message;
        this.buttonText = buttonText;
    }

    /**
     * Posts SHOW_COUTION_DLG_MSG to AndroidApi.handlerMsg, which must already be set.
     */
    static void sendResultMessage(String title, String message,String buttonText)
    {
        Message msg = new Message();
        msg.what = AndroidApi.SHOW_COUTION_DLG_MSG;
        msg.obj = new VacResultMessage(title,message,buttonText);

        AndroidApi.handlerMsg.sendMessage(msg);
    }

}
