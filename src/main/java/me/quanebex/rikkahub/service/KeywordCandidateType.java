/*
 * Kinds of keyword candidate, each carrying a fixed label string exposed through displayName.
 */
package me.quanebex.rikkahub.service;

public enum KeywordCandidateType {
    Nickname("\u7b80\u79f0"),
    Alias("\u4ee3\u79f0"),
    Title("\u79f0\u53f7"),
    Epithet("\u5916\u53f7"),
    Unknown("\u5019\u9009\u8bcd");

    public final String displayName;

    KeywordCandidateType(String displayName) {
        this.displayName = displayName;
    }
}
