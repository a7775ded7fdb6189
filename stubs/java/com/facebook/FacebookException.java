/* Stand-in for the Facebook SDK's FacebookException: an error that a login or a share ends in. */
package com.facebook;

public class FacebookException extends RuntimeException
{
}
