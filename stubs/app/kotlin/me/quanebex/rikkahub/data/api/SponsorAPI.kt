/*
 * Stand-in for the sponsor service's API, whose server can't be had here: create() gives a client
 * that asks nothing.
 */
package me.quanebex.rikkahub.data.api

interface SponsorAPI {
    companion object {
        /** A client of the sponsor service; the stand-in has no requests. */
        fun create(): SponsorAPI = object : SponsorAPI {}
    }
}
