/*
 * Collects a provider's login parameters through a fluent builder and freezes them into an
 * AuthParams. Each concrete builder fixes the provider name, and its setters put values into one
 * map. build() then checks that the map is non-empty and that every key named by
 * requiredParameters() has a non-empty value before handing the map over. Token providers need
 * access_token, OAuth providers need oauth_token and oauth_token_secret, and Twitter needs user_id
 * as well.
 */
package com.ellenor.allklips.common.auth;

import com.ellenor.allklips.common.util.ArrayUtils;
import com.ellenor.allklips.common.util.CollectionUtils;
import com.ellenor.allklips.common.util.StringUtils;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Login/signup parameters of an auth provider.
 */
public final class AuthParams {

	public final String provider;
	public final Map<String, String> parameters;

	AuthParams(String provider, Map<String, String> params) {
		this.provider = provider;
		// Wraps the builder's map rather than copying it, so callers can read the parameters but
		// not change them.
		this.parameters = Collections.unmodifiableMap(params);
	}

	public static abstract class AuthParamsBuilder {
		private final String provider;
		/**
		 * Created lazily on the first put and set back to null by build(), so each build cycle
		 * starts from an empty map.
		 */
		private AbstractMap<String, String> parameterMap;

		protected AuthParamsBuilder(String provider) {
			this.provider = provider;
		}

		protected void put(String param, String value) {
			if (parameterMap == null) {
				parameterMap = new HashMap<String, String>();
			}

			parameterMap.put(param, value);
		}

		protected String get(String param) {
			return (parameterMap == null) ? null : parameterMap.get(param);
		}

		protected boolean has(String param) {
			// Absent keys read as null, so a value that StringUtils.isEmpty accepts counts the
			// same as one never put.
			return !StringUtils.isEmpty(get(param));
		}

		protected void checkParameters() {
			for (String param : requiredParameters()) {
				if (!has(param)) {
					throw new IllegalStateException("required parameter '" + param + "'");
				}
			}
		}

		public AuthParams build() {
			// A second build() with no puts in between fails here, because the previous build left
			// parameterMap null.
			if (CollectionUtils.isEmpty(parameterMap)) {
				throw new IllegalStateException("no params found");
			}

			checkParameters();

			// Hands the map over and forgets it, so later puts on a reused builder go to a new map
			// and can't change the built object's view.
			AbstractMap<String, String> params = parameterMap;
			this.parameterMap = null;

			return new AuthParams(provider, params);
		}

		protected abstract List<String> requiredParameters();

		public static final class GoogleAuthBuilder extends TokenAuthBuilder {

			public GoogleAuthBuilder() {
				super("google");
			}
		}

		public static final class FacebookAuthBuilder extends TokenAuthBuilder {

			public FacebookAuthBuilder() {
				super("facebook");
			}

			public final FacebookAuthBuilder setEmail(String email) {
				put("email", email);
				return this;
			}
		}

		public static final class TwitterAuthBuilder extends OAuthBuilder {

			public TwitterAuthBuilder() {
				super("twitter");
			}

			@Override
			public final TwitterAuthBuilder setAccessToken(String token, String tokenSecret) {
				super.setAccessToken(token, tokenSecret);
				return this;
			}

			public final TwitterAuthBuilder setUserId(long userId) {
				// Stored as its decimal string, e.g. 42 becomes "42".
				return setUserId(String.valueOf(userId));
			}

			public final TwitterAuthBuilder setUserId(String userId) {
				put("user_id", userId);
				return this;
			}

			public final TwitterAuthBuilder setEmail(String email) {
				put("email", email);
				return this;
			}

			@Override
			protected final List<String> requiredParameters() {
				// Extends the OAuth list, so a Twitter build needs oauth_token, oauth_token_secret
				// and user_id.
				List<String> params = super.requiredParameters();
				params.add("user_id");
				return params;
			}
		}

		public static class TokenAuthBuilder extends AuthParamsBuilder {

			protected TokenAuthBuilder(String provider) {
				super(provider);
			}

			public TokenAuthBuilder setAccessToken(String token) {
				put("access_token", token);
				return this;
			}

			@Override
			protected List<String> requiredParameters() {
				return ArrayUtils.newLinkedList("access_token");
			}
		}

		public static class OAuthBuilder extends AuthParamsBuilder {

			protected OAuthBuilder(String provider) {
				super(provider);
			}

			public OAuthBuilder setAccessToken(String token, String tokenSecret) {
				put("oauth_token", token);
				put("oauth_token_secret", tokenSecret);
				return this;
			}

			@Override
			protected List<String> requiredParameters() {
				return ArrayUtils.newLinkedList("oauth_token", "oauth_token_secret");
			}
		}
	}
}
