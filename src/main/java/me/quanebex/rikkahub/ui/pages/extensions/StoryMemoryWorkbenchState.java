package me.quanebex.rikkahub.ui.pages.extensions;

import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Fields are final, but the lists and map are stored as passed and are not copied.
 */
public final class StoryMemoryWorkbenchState {
    public final List characterCards;
    public final boolean characterCardsEnabled;
    public final Map characterCardsEnabledByConversation;
    public final String currentLocation;
    public final String currentStoryTime;
    public final boolean isLoading;
    public final List pendingItems;
    public final List relationshipItems;
    public final List sceneItems;
    public final List storyEvents;
    public final String storyEpoch;
    public final List userPreferences;
    public final List conversations;
    public final List chapters;
    public final List chapterIntents;

    /**
     * Parameter order differs from field order. Many arguments share the List type, so a
     * positional swap still compiles.
     */
    public StoryMemoryWorkbenchState(boolean isLoading, List conversations, List sceneItems, List relationshipItems, List storyEvents, List chapters, List chapterIntents, List userPreferences, List pendingItems, List characterCards, boolean characterCardsEnabled, Map characterCardsEnabledByConversation, String storyEpoch, String currentStoryTime, String currentLocation) {
        this.isLoading = isLoading;
        this.conversations = conversations;
        this.sceneItems = sceneItems;
        this.relationshipItems = relationshipItems;
        this.storyEvents = storyEvents;
        this.chapters = chapters;
        this.chapterIntents = chapterIntents;
        this.userPreferences = userPreferences;
        this.pendingItems = pendingItems;
        this.characterCards = characterCards;
        this.characterCardsEnabled = characterCardsEnabled;
        this.characterCardsEnabledByConversation = characterCardsEnabledByConversation;
        this.storyEpoch = storyEpoch;
        this.currentStoryTime = currentStoryTime;
        this.currentLocation = currentLocation;
    }

    /**
     * equals, hashCode and toString each list every field by hand. A new field must be added to
     * all three.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StoryMemoryWorkbenchState)) {
            return false;
        }
        StoryMemoryWorkbenchState storyMemoryWorkbenchState = (StoryMemoryWorkbenchState) obj;
        // Collections go through null-tolerant areEqual. The three strings are called directly, so
        // a null storyEpoch, currentStoryTime or currentLocation throws here.
        return this.isLoading == storyMemoryWorkbenchState.isLoading && Intrinsics.areEqual(this.conversations, storyMemoryWorkbenchState.conversations) && Intrinsics.areEqual(this.sceneItems, storyMemoryWorkbenchState.sceneItems) && Intrinsics.areEqual(this.relationshipItems, storyMemoryWorkbenchState.relationshipItems) && Intrinsics.areEqual(this.storyEvents, storyMemoryWorkbenchState.storyEvents) && Intrinsics.areEqual(this.chapters, storyMemoryWorkbenchState.chapters) && Intrinsics.areEqual(this.chapterIntents, storyMemoryWorkbenchState.chapterIntents) && Intrinsics.areEqual(this.userPreferences, storyMemoryWorkbenchState.userPreferences) && Intrinsics.areEqual(this.pendingItems, storyMemoryWorkbenchState.pendingItems) && Intrinsics.areEqual(this.characterCards, storyMemoryWorkbenchState.characterCards) && this.characterCardsEnabled == storyMemoryWorkbenchState.characterCardsEnabled && Intrinsics.areEqual(this.characterCardsEnabledByConversation, storyMemoryWorkbenchState.characterCardsEnabledByConversation) && this.storyEpoch.equals(storyMemoryWorkbenchState.storyEpoch) && this.currentStoryTime.equals(storyMemoryWorkbenchState.currentStoryTime) && this.currentLocation.equals(storyMemoryWorkbenchState.currentLocation);
    }

    /**
     * Calls hashCode on every reference field, so any null list, map or string throws. Equal
     * states always hash equally because the same fields are used.
     */
    public final int hashCode() {
        // Each step multiplies by 31 and adds the next field. Overflow wraps silently, which is
        // harmless for hashing.
        int result = Boolean.hashCode(this.isLoading);
        result = result * 31 + this.conversations.hashCode();
        result = result * 31 + this.sceneItems.hashCode();
        result = result * 31 + this.relationshipItems.hashCode();
        result = result * 31 + this.storyEvents.hashCode();
        result = result * 31 + this.chapters.hashCode();
        result = result * 31 + this.chapterIntents.hashCode();
        result = result * 31 + this.userPreferences.hashCode();
        result = result * 31 + this.pendingItems.hashCode();
        result = result * 31 + this.characterCards.hashCode();
        result = result * 31 + Boolean.hashCode(this.characterCardsEnabled);
        result = result * 31 + this.characterCardsEnabledByConversation.hashCode();
        result = result * 31 + this.storyEpoch.hashCode();
        result = result * 31 + this.currentStoryTime.hashCode();
        return result * 31 + this.currentLocation.hashCode();
    }

    /**
     * Prints every list and map in full, so the output grows with the stored content.
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder("StoryMemoryWorkbenchState(isLoading=");
        sb.append(this.isLoading);
        sb.append(", conversations=");
        sb.append(this.conversations);
        sb.append(", sceneItems=");
        sb.append(this.sceneItems);
        sb.append(", relationshipItems=");
        sb.append(this.relationshipItems);
        sb.append(", storyEvents=");
        sb.append(this.storyEvents);
        sb.append(", chapters=");
        sb.append(this.chapters);
        sb.append(", chapterIntents=");
        sb.append(this.chapterIntents);
        sb.append(", userPreferences=");
        sb.append(this.userPreferences);
        sb.append(", pendingItems=");
        sb.append(this.pendingItems);
        sb.append(", characterCards=");
        sb.append(this.characterCards);
        sb.append(", characterCardsEnabled=");
        sb.append(this.characterCardsEnabled);
        sb.append(", characterCardsEnabledByConversation=");
        sb.append(this.characterCardsEnabledByConversation);
        sb.append(", storyEpoch=");
        sb.append(this.storyEpoch);
        sb.append(", currentStoryTime=");
        sb.append(this.currentStoryTime);
        sb.append(", currentLocation=");
        sb.append(this.currentLocation);
        sb.append(")");
        return sb.toString();
    }
}
