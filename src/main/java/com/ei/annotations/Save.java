package com.ei.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks fields whose values should be saved.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Save {

}
