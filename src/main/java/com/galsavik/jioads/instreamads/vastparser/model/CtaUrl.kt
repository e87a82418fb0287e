package com.galsavik.jioads.instreamads.vastparser.model

/**
 * Data class representing a CTA (Call to Action) URL.
 *
 * @property deeplink The deeplink URL.
 * @property fallback The fallback URL.
 */
data class CtaUrl(var deeplink: String? = null, var fallback: String? = null)
