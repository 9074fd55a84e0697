/*
 * Reads an input stream fully into bytes or a UTF-8 string, and closes streams while ignoring
 * close errors. readStreamString builds on readStreamBytes, which closes its own buffer with
 * closeOutputStreamQuietly. Neither reader closes the input stream passed in, so the caller still
 * owns it.
 */
package com.solverex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * @title: StreamHelper.java
 * @description: 流操作Helper
 */
public class StreamHelper {

    /**
     * 简单的从输入流中读取bytes
     * 
     * @param input
     *            输入流
     * @return byte[] 结果byte[],如果异常则返回null
     */
    public static byte[] readStreamBytes(InputStream input) {
        byte[] ret = null;
        if (null != input) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read returns -1; an empty stream yields an
                // empty array, not null.
                while ((length = input.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // collected bytes afterwards.
                byteArrayOutputStream.close();
                if (null != byteArrayOutputStream)
                    ret = byteArrayOutputStream.toByteArray();
            }
            catch (IOException e) {

            }
            finally {
                closeOutputStreamQuietly(byteArrayOutputStream);
            }
        }
        // On an IOException part way through, ret stays null and the bytes read so far are
        // dropped; null input also gives null.
        return ret;
    }

    /**
     * 简单的从输入流中读取字符串
     * 
     * @param input
     *            输入流
     * @return String 结果字符串，如果异常则返回空字符串
     */
    public static String readStreamString(InputStream input) {
        byte[] bytes = readStreamBytes(input);
        // Null input, an empty stream and a read failure all give "".
        if (null != bytes && bytes.length > 0) {
            try {
                return new String(bytes, "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    /**
     * 关闭可能为null的输入流，安全关闭
     * 
     * @param inputStream
     *            输入流
     */
    public static void closeInputStreamQuietly(InputStream inputStream) {
        // Null streams are skipped and close failures are swallowed, so this can be called from a
        // finally block without extra checks.
        if (null != inputStream) {
            try {
                inputStream.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * 关闭可能为null的输出流，安全关闭
     * 
     * @param outputStream
     *            输出流
     */
    public static void closeOutputStreamQuietly(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            }
            catch (IOException e) {
            }
        }
    }
}
