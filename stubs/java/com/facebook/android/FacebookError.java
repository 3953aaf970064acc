// Stand-in for the sign-in service's error. Unchecked, as its callers catch it undeclared.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
