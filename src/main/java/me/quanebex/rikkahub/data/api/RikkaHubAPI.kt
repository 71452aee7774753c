package me.quanebex.rikkahub.data.api

/**
 * The app service's API, created by Retrofit in the DI module; no request of it is made yet.
 */
interface RikkaHubAPI
