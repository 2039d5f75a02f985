/*
 * Checks that PayResult splits a semicolon-separated answer of key={value} pairs into its status,
 * memo and result, and that an empty answer yields a null status.
 */
package com.brabedor.znaer.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void readsStatusMemoAndResult() {
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"1\"&success=\"true\"}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("处理成功", r.getMemo());
        // Only the outer braces are stripped: the inner quotes and ampersands of the result
        // survive as they are.
        assertEquals("partner=\"1\"&success=\"true\"", r.getResult());
    }

    @Test
    public void unpaidAnswersAndEmptyInputGiveNoSuccess() {
        assertEquals("6001", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
        // Empty braces give an empty string, not null.
        assertEquals("", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResult());
        // With no resultStatus key in the input, the status stays null.
        assertNull(new PayResult("").getResultStatus());
    }
}
