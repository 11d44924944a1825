/*
 * Passed to BallerOCR.get; holds a finish flag and result bytes, null by default.
 */
package com.jaltazo.sdk.ocr;

// OCR识别结果
public class BallerOCRResult {
    public boolean mFinish = true;
    public byte[] mResult = null;
}
