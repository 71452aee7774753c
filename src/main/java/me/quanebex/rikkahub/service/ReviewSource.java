/*
 * Two origins a review can come from: automatic update or global keyword protection.
 */
package me.quanebex.rikkahub.service;

public enum ReviewSource {
    AutoUpdate,
    GlobalKeywordProtection
}
