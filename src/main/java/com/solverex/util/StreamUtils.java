/*
 * Reading and quiet-close helpers: readBytes drains a stream into a byte array, readString decodes
 * that array as UTF-8, and the close helpers ignore null and IOException. The readers leave the
 * input stream open for the caller to close.
 */
package com.solverex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {

    /**
     * 简单的从输入流中读取bytes
     * 
     * @param input
     * @return byte[] 结果byte[],如果异常则返回null
     */
    public static byte[] readBytes(InputStream input) {
        byte[] ret = null;
        if (null != input) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length = 0;
                // Copies in 1024-byte chunks until read returns -1, so an empty stream gives an
                // empty array.
                while ((length = input.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
                // Closing a ByteArrayOutputStream has no effect, so the bytes can still be taken
                // after it.
                byteArrayOutputStream.close();
                if (null != byteArrayOutputStream)
                    ret = byteArrayOutputStream.toByteArray();
            } catch (IOException e) {

            } finally {
                closeOutputStream(byteArrayOutputStream);
            }
        }
        // Null input, or an IOException during reading, gives null.
        return ret;
    }

    /**
     * 简单的从输入流中读取字符串
     * 
     * @param input
     * @return String 结果字符串，如果异常则返回空字符串
     */
    public static String readString(InputStream input) {
        byte[] bytes = readBytes(input);
        // Null input, an empty stream and a read failure all return "".
        if (null != bytes && bytes.length > 0) {
            try {
                return new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return "";
    }

    /**
     * 关闭可能为null的输入流，安全关闭
     * 
     * @param inputStream
     */
    public static void closeInputStream(InputStream inputStream) {
        // Null is skipped and IOException is swallowed, which makes the call usable in finally
        // blocks.
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 关闭可能为null的输出流，安全关闭
     * 
     * @param outputStream
     */
    public static void closeOutputStream(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
        }
    }
}
