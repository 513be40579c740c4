// Stand-in for AppAuth's AuthorizationException under its obfuscated name.
package net.openid.appauth;

public class e extends Exception {
}
