package cache

/**
 * A native ad's response as the SDK keeps it for its renderers; AdSessionManager holds the one an
 * interstitial shows. Its fields come with the native-ad renderers that read them.
 */
class AdCache
