package com.example.movievault.ui.player

import android.net.Uri

/**
 * Recognises ad and tracker hosts by fragments of their host name.
 */
object EmbedRequestFilter {
    /**
     * Entries match as substrings of the host, so ads.doubleclick.net is covered and a bare name
     * such as adsterra matches under any domain.
     */
    private val blockedHostFragments = listOf(
        "doubleclick.net", "googlesyndication.com", "googleadservices.com",
        "google-analytics.com", "googletagmanager.com", "adnxs.com",
        "adsrvr.org", "adform.net", "taboola.com", "outbrain.com",
        "mgid.com", "adsterra", "exoclick.com", "popads.net", "propellerads",
        "criteo.com", "pubmatic.com", "rubiconproject.com", "openx.net",
        "amazon-adsystem.com", "scorecardresearch.com", "quantserve.com",
        "moatads.com", "zedo.com", "betweendigital.com", "serving-sys.com",
        "smartadserver.com", "casalemedia.com", "bidswitch.net",
        "spotxchange.com", "springserve.com",
    )

    /** True when the URL's lowercased host contains one of the blocked fragments. */
    fun isBlocked(url: String): Boolean {
        // URLs that fail to parse or have no host are never blocked.
        val host = runCatching { Uri.parse(url).host?.lowercase() }.getOrNull()
            ?: return false
        return blockedHostFragments.any(host::contains)
    }
}
