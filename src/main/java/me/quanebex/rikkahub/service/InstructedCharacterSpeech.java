/*
 * Immutable pairing of a speaker with a list of lines. equals and hashCode delegate to the speaker
 * string and to the list's own equals and hashCode.
 */
package me.quanebex.rikkahub.service;

import java.util.List;

public final class InstructedCharacterSpeech {

    public final String speaker;

    /**
     * This is a raw List, so element types are not checked. Equality follows the list's equals,
     * which for standard lists means same elements in the same order.
     */
    public final List mustIncludeLines;

    public InstructedCharacterSpeech(String speaker, List mustIncludeLines) {
        this.speaker = speaker;
        this.mustIncludeLines = mustIncludeLines;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InstructedCharacterSpeech)) {
            return false;
        }
        InstructedCharacterSpeech instructedCharacterSpeech = (InstructedCharacterSpeech) other;
        return this.speaker.equals(instructedCharacterSpeech.speaker) && this.mustIncludeLines.equals(instructedCharacterSpeech.mustIncludeLines);
    }

    public int hashCode() {
        // Equals speaker.hashCode()*31 + list hash. Example: speaker hash 1 with an empty standard
        // list (hash 1) gives 32.
        return this.mustIncludeLines.hashCode() + (this.speaker.hashCode() * 31);
    }

    public String toString() {
        return "InstructedCharacterSpeech(speaker=" + this.speaker + ", mustIncludeLines=" + this.mustIncludeLines + ")";
    }
}
