/*
 * Runtime-visible, inherited marker for API wrapper classes; it names the Retrofit service
 * interface the class wraps and a Provider, which is ATK unless set.
 */
package com.ellenor.allklips.common.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiService {
    Provider provider() default Provider.ATK;
    Class<?> apiType();
}
