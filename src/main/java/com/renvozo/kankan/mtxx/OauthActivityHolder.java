/*
 * Keeps a final reference to an OauthAuthorizeWebViewActivity supplied at construction.
 */
package com.renvozo.kankan.mtxx;

final class OauthActivityHolder {
	private final OauthAuthorizeWebViewActivity activity;
	public OauthActivityHolder(OauthAuthorizeWebViewActivity activity2) {
		activity = activity2; 
	}
}
