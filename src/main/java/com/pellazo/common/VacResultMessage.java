package com.pellazo.common;

import android.os.Message;

/**
 * Carries three result strings to AndroidApi's handler.
 */
class VacResultMessage {
    public String firstValue;
    public String secondValue;
    public String thirdValue;

    public VacResultMessage(String firstValue, String secondValue,String thirdValue)
    {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    /**
     * Posts what = 161 to AndroidApi.handlerMsg, which must already be set.
     */
    static void sendResultMessage(String firstValue, String secondValue,String thirdValue)
    {
        Message msg = new Message();
        msg.what = 161;
        msg.obj = new VacResultMessage(firstValue,secondValue,thirdValue);

        AndroidApi.handlerMsg.sendMessage(msg);
    }

}
