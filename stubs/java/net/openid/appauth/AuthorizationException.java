// Stand-in for AppAuth's AuthorizationException.
package net.openid.appauth;

public class AuthorizationException extends Exception {
}
