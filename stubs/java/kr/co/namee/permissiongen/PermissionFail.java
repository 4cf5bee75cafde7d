/*
 * Stand-in for @PermissionFail of the PermissionGen library (kr.co.namee.permissiongen), which no
 * registry here serves. Own code written from the app's callers: marks the activity method that
 * PermissionGen calls when the permissions of that request code are refused.
 */
package kr.co.namee.permissiongen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionFail {
	int requestCode();
}
