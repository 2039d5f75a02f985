/*
 * Unchecked exception that carries a class name, method and message, plus a link to another
 * SGException; traceBack walks that chain and prints one numbered block per link. Two static
 * helpers turn any exception into its printed stack trace text.
 */
package com.brabedor.imobile.framework.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 异常管理类 对java异常进行封装,避免向用户抛出没有意义的异常信息<br>
 * 对于例外(runtime)的封装，不用去写XXXServiceException.java等类 <br>
 */
public class SGException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private String classname;
    private String method;
    private String message;
    /**
     * The next link in the chain read by traceBack; null ends the walk.
     */
    private SGException ex = null;
    /**
     * Only traceBack() reads it. traceBack(String) overwrites it, so a later traceBack() reuses
     * the last separator given.
     */
    private String separator = "\n";

    /**
     * @param classname 异常发生的类名
     * @param method    异常发生的方法(建议抛异常的方法可不加上)
     * @param message   异常内容
     * @param exception 另外抛的异常
     */
    public SGException(String classname, String method, String message, SGException exception) {
        super(message);
        this.classname = classname;
        this.method = method;
        this.message = message;
        this.ex = exception;
    }

    public SGException(String message) {
        // Class and method are empty, so traceBack prints "Class/Method: /" for this link.
        this("", "", message, null);
    }

    /**
     * 获取exception的stack trace信息
     *
     * @param exception
     * @return stack trace信息
     */
    public static String getErrorStack(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * <p>
     * Description: [获取异常堆栈信息]
     * </p>
     *
     * @param exc
     * @return 异常堆栈信息, 没有cause时返回空字符串
     */
    public static String getExceptionMsg(Throwable exc) {
        // An exception without a cause gives an empty string even though it has a stack trace;
        // with a cause, the text includes its Caused by sections.
        if (exc.getCause() == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exc.printStackTrace(pw);
        pw.close();
        return sw.toString();
    }

    /**
     * 获取异常堆栈信息,调用时,在catch里使用
     */
    public String traceBack() {
        return traceBack(separator);
    }

    /**
     * 获取异常堆栈信息,调用时,在catch里使用,自己指定换行分隔符
     */
    public String traceBack(String separator) {
        this.separator = separator;
        SGException exception = this;
        int level = 1;
        StringBuilder sb = new StringBuilder();
        sb.append("Calling sequence (top to bottom)").append(separator);
        // For A whose ex is B, where B's ex is null, the output is the header, then "--level
        // 1----" with A's fields, then "--level 2----" with B's, each line ended by separator.
        while (exception != null) {
            sb.append("--level ").append(level).append("----");
            sb.append(separator);
            sb.append("Class/Method: ").append(exception.classname).append("/").append(exception.method);
            sb.append(separator);
            sb.append("Message : ").append(exception.message);
            sb.append(separator);
            level++;
            exception = exception.ex;
        }// End of while
        return sb.toString();
    }
}// End of SGException
