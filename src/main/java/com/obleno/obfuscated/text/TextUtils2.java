package com.obleno.obfuscated.text;

import com.obleno.sdk.debug.Logger;
import com.obleno.sdk.debug.LoggingBehavior;

/**
 * Builds log messages and logs exceptions through {@link Logger}.
 * Several names lead to the same helper.
 */
public class TextUtils2 {

    public static StringBuilder builderOf(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder builder(String text) {
        return builderOf(text);
    }

    public static StringBuilder newBuilder(String text) {
        return builderOf(text);
    }

    public static StringBuilder concatToBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    // appends the simple class name of the throwable and the separator

    public static StringBuilder appendExceptionName(Throwable t, StringBuilder builder, String separator) {
        return builder.append(t.getClass().getSimpleName()).append(separator);
    }

    public static StringBuilder append(Throwable t, StringBuilder builder, String separator) {
        return appendExceptionName(t, builder, separator);
    }

    public static StringBuilder appendThrowable(Throwable t, StringBuilder builder, String separator) {
        return appendExceptionName(t, builder, separator);
    }

    public static StringBuilder appendThrowableName(Throwable t, StringBuilder builder, String separator) {
        return appendExceptionName(t, builder, separator);
    }

    public static StringBuilder appendSimpleName(Throwable t, StringBuilder builder, String separator) {
        return appendExceptionName(t, builder, separator);
    }

    // appends the message of the throwable and logs the whole text

    public static void logException(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        Logger.log(behavior, tag, builder.append(t.getMessage()).toString());
    }

    public static void logThrowable(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void logExceptionString(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void logExceptionDetails(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void logWithException(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void logWithMessage(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void logWithReason(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }

    public static void appendMessageAndLog(Throwable t, StringBuilder builder, LoggingBehavior behavior, String tag) {
        logException(t, builder, behavior, tag);
    }
}
