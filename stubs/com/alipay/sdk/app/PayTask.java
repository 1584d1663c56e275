/*
 * Stand-in for the Alipay SDK's PayTask (a payment service; not served by any registry). Nothing is
 * charged: every payment answers unpaid, with the result status the SDK uses for a cancelled order
 * (6001). Only a test may set another answer, through setResultForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    static final String UNPAID = "resultStatus={6001};memo={unpaid};result={}";

    private static String testResult;

    public PayTask(Activity activity) {
    }

    /** Answers the order string with the SDK's result string. */
    public String pay(String orderInfo) {
        // Returns at once, with no payment screen, unlike the SDK's pay, which blocks while the
        // user pays.
        String result = testResult;
        return result != null ? result : UNPAID;
    }

    /** For tests only: the answer every later pay call gives; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
