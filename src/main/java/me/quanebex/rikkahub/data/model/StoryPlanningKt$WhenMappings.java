/*
 * Maps each CarefulPacingGranularity constant, by ordinal, to a case number from 1 to 6, for use
 * in switching on that enum.
 */
package me.quanebex.rikkahub.data.model;

public abstract class StoryPlanningKt$WhenMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to the current constant count. Any slot not set stays 0.
        int[] mapping = new int[CarefulPacingGranularity.values().length];
        try {
            // NoSuchFieldError is caught so that a constant missing at run time leaves its slot at
            // 0 instead of failing class initialization.
            mapping[CarefulPacingGranularity.Direction.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CarefulPacingGranularity.Dialogue.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CarefulPacingGranularity.Action.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CarefulPacingGranularity.Psychology.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CarefulPacingGranularity.OutfitAndState.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[CarefulPacingGranularity.Custom.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
