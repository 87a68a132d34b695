/*
 * Declares a DELETE request whose method carries a request body, for use in Retrofit service
 * interfaces; value holds the relative path.
 */
package com.ellenor.allklips.common.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@RestMethod(value = "DELETE", hasBody = true)
public @interface DeleteRequest {
    String value();
}
