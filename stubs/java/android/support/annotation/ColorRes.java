// Stand-in for the support library's @ColorRes annotation (marks an int as a colour resource id).
package android.support.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike the support library, which also allows it on methods, fields and local variables, this
 * stub allows it only on parameters.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface ColorRes {
}
