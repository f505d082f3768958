/*
 * Kept at run time and placed on methods, so the propagation can be read by reflection from the
 * method.
 */
package com.alvilin.utility.spring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.transaction.annotation.Propagation;

/** The transaction propagation a service method needs. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransactionType {
    /**
     * Required, since it has no default value.
     */
    Propagation propagation();
}
