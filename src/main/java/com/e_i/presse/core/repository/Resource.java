/*
 * Wraps a value together with a status, an optional message and a numeric return code. The success
 * and loading factories leave the message null and set the code to 0; error takes the message and
 * code it is given. Two resources are equal when status, message, return code and data all match,
 * and two null messages or two null data values count as matching.
 */
package com.e_i.presse.core.repository;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A generic class that holds a value with its loading status.
 */
@Deprecated
public class Resource<T> {

    @NonNull
    public final Status status;

    @Nullable
    public final T data;

    @Nullable
    public final String message;

    public final int returnCode;

    public Resource(@NonNull Status status, @Nullable T data, @Nullable String message, int returnCode) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.returnCode = returnCode;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(Status.SUCCESS, data, null, 0);
    }

    public static <T> Resource<T> error(String message, int returnCode, @Nullable T data) {
        return new Resource<>(Status.ERROR, data, message, returnCode);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(Status.LOADING, data, null, 0);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) { return true; }
        // Compares exact runtime classes, so a subclass instance is never equal to a plain
        // Resource.
        if (o == null || getClass() != o.getClass()) { return false; }
        Resource<?> resource = (Resource<?>) o;
        if (status != resource.status) { return false; }
        if (message != null ? !message.equals(resource.message)
                : resource.message != null)
        { return false; }
        else if (returnCode != resource.returnCode) { return false; }

        return data != null ? data.equals(resource.data)
                : resource.data == null;

    }

}
