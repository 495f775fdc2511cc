/*
 * Holds one file for a form upload. The caller supplies the file name, the form field name and the
 * content type. An input stream is opened on the file when the object is built.
 */
package app.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * 上传文件
 *
 */
public class FormFile {
    // 文件数据
    private byte[] data;
    // 文件输入流
    private InputStream inputStream;
    // 文件名称
    private String fileName;
    // 表单字段名称
    private String parameterName;
    // 内容类型
    private String contentType;

    public FormFile(final String fileName, final File file, final String parameterName, final String contentType)
            throws FileNotFoundException {
        this.fileName = fileName;
        this.parameterName = parameterName;
        this.contentType = contentType;
        // Opening the stream here makes a missing or unopenable file fail the constructor with
        // FileNotFoundException, before any field is used.
        this.inputStream = new FileInputStream(file);
    }

    public byte[] getData() {
        return data;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getParameterName() {
        return parameterName;
    }

    public String getContentType() {
        return contentType;
    }
}
