/*
 * Declares an OCR session whose methods are all native, tied to the handle kept in mId.
 */
package com.jaltazo.sdk.ocr;

// OCR的类，功能由原生层实现。
public class BallerOCR {
    private long mId; // 由原生层使用的句柄。

    public native String version();

    public native int sessionBegin(String config);

    public native int sessionEnd();

    public native int put(String name, byte[] imgData);
    
    public native int get(BallerOCRResult result); // 获取OCR检测结果
}
