package com.dratevia.SDK;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag value attached to an API model class.
 */
@Target(value={ElementType.TYPE})
@Retention(value=RetentionPolicy.RUNTIME)
public @interface ApiModelTag {
	// Read at runtime through reflection. The value is "0" when a class does not set it.
	String tag() default "0";
}
