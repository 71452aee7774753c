/*
 * Bundles many unrelated one-argument functions into one Function1, and the kind given at
 * construction picks which one runs. invoke casts its single argument to the type that kind
 * expects and returns the result, so an argument of the wrong type throws ClassCastException. Some
 * kinds read a whole table over a SQLiteConnection into a list of entities or ids, and they close
 * the statement on every path. Others fill prompt placeholders from a PlaceholderCtx, the clock or
 * the default locale, pull text out of prompt pieces, or format lorebook facts, character cards,
 * modes and sections. One kind gathers four PreferenceStoreV1Migration instances.
 */
package me.quanebex.rikkahub.data.db.dao;

import android.content.Context;
import android.os.BatteryManager;

import androidx.camera.camera2.pipe.CameraId$$ExternalSyntheticOutline0;
import androidx.camera.core.CameraSelector$$ExternalSyntheticOutline0;
import androidx.camera.core.impl.utils.Exif$$ExternalSyntheticOutline0;
import androidx.datastore.core.DataMigration;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import io.ktor.http.DateUtilsKt$$ExternalSyntheticOutline0;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlinx.coroutines.channels.ChannelKt;
import kotlinx.serialization.json.JsonBuilder;

import me.quanebex.ai.ui.UIMessage;
import me.quanebex.ai.ui.UIMessagePart;
import me.quanebex.rikkahub.data.ai.transformers.LorebookFact;
import me.quanebex.rikkahub.data.ai.transformers.PlaceholderCtx;
import me.quanebex.rikkahub.data.ai.transformers.StoryPromptBuilderKt;
import me.quanebex.rikkahub.data.datastore.Settings;
import me.quanebex.rikkahub.data.datastore.migration.PreferenceStoreV1Migration;
import me.quanebex.rikkahub.data.db.entity.BookChapterEntity;
import me.quanebex.rikkahub.data.db.entity.ChapterIntentEntity;
import me.quanebex.rikkahub.data.db.entity.ConversationEntity;
import me.quanebex.rikkahub.data.model.CharacterCard;
import me.quanebex.rikkahub.data.model.PromptInjection;
import me.quanebex.rikkahub.data.model.StoryPromptSection;

import okhttp3.sse.EventSourceListener;

public final class QueryReader implements Function1 {
    // Selects which function this instance performs
    public final int kind;

    public QueryReader(int kind) {
        this.kind = kind;
    }

    /**
     * The branch depends on kind alone. Any kind above 28 or below 0 falls to the default branch,
     * which reads the conversation table. Kinds 2, 6, 7, 10 and 26 ignore obj.
     */
    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                // Case 0 loads every book_chapter row with the newest updated_at first. An empty
                // table yields an empty list, not null.
                SQLiteConnection connection = (SQLiteConnection) obj;
                SQLiteStatement statement = connection.prepare("SELECT * FROM book_chapter ORDER BY updated_at DESC");
                ArrayList<BookChapterEntity> chapters;
                try {
                    // Each column index is looked up once before stepping, so every row is then
                    // read by position rather than by name.
                    int idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id");
                    int conversationIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "conversation_id");
                    int branchPathColumn = ChannelKt.getColumnIndexOrThrow(statement, "branch_path");
                    int chapterIndexColumn = ChannelKt.getColumnIndexOrThrow(statement, "chapter_index");
                    int titleColumn = ChannelKt.getColumnIndexOrThrow(statement, "title");
                    int summaryColumn = ChannelKt.getColumnIndexOrThrow(statement, "summary");
                    int goalColumn = ChannelKt.getColumnIndexOrThrow(statement, "goal");
                    int startMessageIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "start_message_id");
                    int endMessageIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "end_message_id");
                    int statusColumn = ChannelKt.getColumnIndexOrThrow(statement, "status");
                    int createdAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "created_at");
                    int completedAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "completed_at");
                    int updatedAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "updated_at");
                    chapters = new ArrayList<>();
                    while (statement.step()) {
                        String id = statement.getText(idColumn);
                        String conversationId = statement.getText(conversationIdColumn);
                        String branchPath = statement.getText(branchPathColumn);
                        // The stored integer is narrowed to int, so a value above
                        // Integer.MAX_VALUE would wrap around.
                        int chapterIndex = (int) statement.getLong(chapterIndexColumn);
                        String title = statement.getText(titleColumn);
                        String summary = statement.getText(summaryColumn);
                        String goal = statement.getText(goalColumn);
                        // Only start_message_id, end_message_id and completed_at are checked with
                        // isNull, so SQL NULL in those columns becomes Java null. Every other
                        // column is read as it comes.
                        String startMessageId = statement.isNull(startMessageIdColumn) ? null
                                : statement.getText(startMessageIdColumn);
                        String endMessageId = statement.isNull(endMessageIdColumn) ? null
                                : statement.getText(endMessageIdColumn);
                        String status = statement.getText(statusColumn);
                        long createdAt = statement.getLong(createdAtColumn);
                        Long completedAt = statement.isNull(completedAtColumn) ? null
                                : Long.valueOf(statement.getLong(completedAtColumn));
                        long updatedAt = statement.getLong(updatedAtColumn);
                        chapters.add(new BookChapterEntity(id, conversationId, branchPath, chapterIndex, title, summary,
                                goal, startMessageId, endMessageId, status, createdAt, completedAt, updatedAt));
                    }
                } finally {
                    // Runs whether the loop finishes or a lookup or read throws, so the prepared
                    // statement is released on every path before the list is returned.
                    statement.close();
                }
                return chapters;
            }
            case 1: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                // Remaining battery charge as a whole percentage, taken from the BatteryManager
                // capacity property and returned as a string such as "85".
                Object batteryManager = ctx.context.getSystemService(Context.BATTERY_SERVICE);
                return String.valueOf(((BatteryManager) batteryManager)
                        .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            }
            case 2: {
                // Today's date in the default time zone, formatted in the medium style of the
                // default locale.
                LocalDate date = LocalDate.now();
                return DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                        .withLocale(Locale.getDefault()).format(date);
            }
            case 3: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                // Reads the settings value current at call time. A nickname that is empty or only
                // whitespace, such as "  ", gives "user".
                String userNickname = ((Settings) ctx.settingsStore.settingsFlow.getValue()).getDisplaySetting()
                        .getUserNickname();
                return !StringsKt.isBlank(userNickname) ? userNickname : "user";
            }
            case 4: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                // A blank assistant name falls back to "assistant".
                String name = ctx.assistant.getName();
                return StringsKt.isBlank(name) ? "assistant" : name;
            }
            case 5: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                // Gives the same result as case 3, under a separate kind.
                String userNickname = ((Settings) ctx.settingsStore.settingsFlow.getValue()).getDisplaySetting()
                        .getUserNickname();
                return !StringsKt.isBlank(userNickname) ? userNickname : "user";
            }
            case 6: {
                // The current local time in the medium style of the default locale.
                LocalTime time = LocalTime.now();
                return DateTimeFormatter.ofLocalizedTime(FormatStyle.MEDIUM)
                        .withLocale(Locale.getDefault()).format(time);
            }
            case 7: {
                // The current date and time together, in the medium style of the default locale.
                LocalDateTime dateTime = LocalDateTime.now();
                return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                        .withLocale(Locale.getDefault()).format(dateTime);
            }
            case 8: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                // Cases 8 and 9 return the id and the display name of the model held by the
                // context, with no fallback when either is blank.
                return ctx.model.getModelId();
            }
            case 9: {
                PlaceholderCtx ctx = (PlaceholderCtx) obj;
                return ctx.model.getDisplayName();
            }
            case 10:
                // The default locale's name as rendered for display, for example "English (United
                // States)".
                return Locale.getDefault().getDisplayName();
            case 11: {
                JsonBuilder builder = (JsonBuilder) obj;
                // Configures a kotlinx.serialization Json builder so that maps with non-primitive
                // keys can be encoded, as arrays of alternating keys and values. The lambda
                // returns Unit.
                builder.allowStructuredMapKeys = true;
                return Unit.INSTANCE;
            }
            case 12:
                // Kinds 12, 13, 15, 16 and 17 all return a PromptInjection's content unchanged,
                // and kind 14 returns the text of a text part.
                return ((PromptInjection) obj).getContent();
            case 13:
                return ((PromptInjection) obj).getContent();
            case 14:
                return ((UIMessagePart.Text) obj).getText();
            case 15:
                return ((PromptInjection) obj).getContent();
            case 16:
                return ((PromptInjection) obj).getContent();
            case 17:
                return ((PromptInjection) obj).getContent();
            case 18: {
                LorebookFact fact = (LorebookFact) obj;
                // Builds the fixed bracketed prefix plus the lorebook name, then a line "- entry:
                // content". For lorebook "City", entry "Gate" and content "Closed at night", the
                // trim drops only the final newline, leaving the header, a newline, and "- Gate:
                // Closed at night".
                String header = "[\u4e16\u754c\u4e66] ".concat(fact.lorebookName);
                String entry = "- " + fact.entryName + ": " + fact.content;
                return StringsKt.trim(header + "\n" + entry + "\n").toString();
            }
            case 19: {
                CharacterCard card = (CharacterCard) obj;
                String fixedContent = card.getFixedContent();
                // Treats fixed content that is blank the same as no content, so "   " takes the
                // fallback text below.
                if (StringsKt.isBlank(fixedContent)) {
                    fixedContent = null;
                }
                // Non-blank fixed content goes through compactFactText with a limit of 120.
                // Otherwise a fixed fallback string is used.
                String description = fixedContent != null ? StoryPromptBuilderKt.compactFactText(120, fixedContent)
                        : "\u65e0\u63cf\u8ff0";
                // Hands "[", the card name, "] " and the description to the helper, whose result
                // is returned.
                return CameraSelector$$ExternalSyntheticOutline0.m("[", card.getName(), "] ", description);
            }
            case 20: {
                PromptInjection.ModeInjection injection = (PromptInjection.ModeInjection) obj;
                StringBuilder builder = new StringBuilder();
                String name = injection.getName();
                // Yields a fixed bracketed prefix with the mode name, or a fixed fallback name
                // when the name is blank. A newline follows, then the content passed through
                // compactFactText with a limit of 320.
                return builder.append("[\u6a21\u5f0f] "
                        + String.valueOf(StringsKt.isBlank(name) ? "\u672a\u547d\u540d\u6a21\u5f0f" : name))
                        .append('\n').append(StoryPromptBuilderKt.compactFactText(320, injection.getContent()))
                        .toString();
            }
            case 21: {
                StoryPromptSection section = (StoryPromptSection) obj;
                // The title is read twice, once for the opening tag and once for the closing tag.
                // Only the content is trimmed.
                String openingTitle = section.getTitle();
                String content = StringsKt.trim(section.getContent()).toString();
                String closingTitle = section.getTitle();
                // The pieces passed are, in order, "<", title, ">\n", content, "\n</", title and
                // ">". For title "Rules" and content " Be kind ", they give an opening tag, the
                // line "Be kind", and a closing tag.
                return CameraId$$ExternalSyntheticOutline0.m(Exif$$ExternalSyntheticOutline0.m_4("<", openingTitle,
                        ">\n", content, "\n</"), closingTitle, ">");
            }
            case 22:
                // Kinds 22 and 25 both return the message flattened to text by UIMessage.toText.
                return ((UIMessage) obj).toText();
            case 23: {
                String text = (String) obj;
                // Passes the same string as both arguments to the helper and returns its result.
                return DateUtilsKt$$ExternalSyntheticOutline0.m(text, text);
            }
            case 24:
                // Returns a boxed Boolean that is true only when the string holds a non-whitespace
                // character, so "" and " " both give false.
                return !StringsKt.isBlank((String) obj);
            case 25:
                return ((UIMessage) obj).toText();
            case 26:
                // Four PreferenceStoreV1Migration instances, built with arguments 0 to 3 in that
                // order, are handed to EventSourceListener.listOf.
                return EventSourceListener.listOf(new DataMigration[]{new PreferenceStoreV1Migration(0),
                        new PreferenceStoreV1Migration(1), new PreferenceStoreV1Migration(2),
                        new PreferenceStoreV1Migration(3)});
            case 27: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                // Case 27 loads every chapter_intent row with the newest updated_at first. Unlike
                // case 0, no column is checked for NULL.
                SQLiteStatement statement = connection.prepare("SELECT * FROM chapter_intent ORDER BY updated_at DESC");
                ArrayList<ChapterIntentEntity> intents;
                try {
                    int idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id");
                    int conversationIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "conversation_id");
                    int branchPathColumn = ChannelKt.getColumnIndexOrThrow(statement, "branch_path");
                    int shortGoalColumn = ChannelKt.getColumnIndexOrThrow(statement, "short_goal");
                    int requiredBeatsColumn = ChannelKt.getColumnIndexOrThrow(statement, "required_beats");
                    int blockedDecisionsColumn = ChannelKt.getColumnIndexOrThrow(statement, "blocked_decisions");
                    int pacingStateColumn = ChannelKt.getColumnIndexOrThrow(statement, "pacing_state");
                    int openQuestionsColumn = ChannelKt.getColumnIndexOrThrow(statement, "open_questions");
                    int confidenceColumn = ChannelKt.getColumnIndexOrThrow(statement, "confidence");
                    int isCurrentColumn = ChannelKt.getColumnIndexOrThrow(statement, "is_current");
                    int updatedAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "updated_at");
                    intents = new ArrayList<>();
                    while (statement.step()) {
                        String id = statement.getText(idColumn);
                        String conversationId = statement.getText(conversationIdColumn);
                        String branchPath = statement.getText(branchPathColumn);
                        String shortGoal = statement.getText(shortGoalColumn);
                        String requiredBeats = statement.getText(requiredBeatsColumn);
                        String blockedDecisions = statement.getText(blockedDecisionsColumn);
                        String pacingState = statement.getText(pacingStateColumn);
                        String openQuestions = statement.getText(openQuestionsColumn);
                        // confidence is read as a double and narrowed to float, so a stored 0.1
                        // comes back as the nearest float value.
                        float confidence = (float) statement.getDouble(confidenceColumn);
                        // Booleans are stored as integers, so 0 gives false and any other value
                        // gives true.
                        boolean isCurrent = (int) statement.getLong(isCurrentColumn) != 0;
                        long updatedAt = statement.getLong(updatedAtColumn);
                        intents.add(new ChapterIntentEntity(id, conversationId, branchPath, shortGoal, requiredBeats,
                                blockedDecisions, pacingState, openQuestions, confidence, isCurrent, updatedAt));
                    }
                } finally {
                    // As in case 0, the statement is closed on every path.
                    statement.close();
                }
                return intents;
            }
            case 28: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                // Only the id column is selected, so it is read at index 0. With no ORDER BY, the
                // rows arrive in whatever order SQLite returns.
                SQLiteStatement statement = connection.prepare("SELECT id FROM conversationentity");
                ArrayList<String> ids;
                try {
                    ids = new ArrayList<>();
                    while (statement.step()) {
                        ids.add(statement.getText(0));
                    }
                } finally {
                    statement.close();
                }
                return ids;
            }
            default: {
                SQLiteConnection connection = (SQLiteConnection) obj;
                // The default kind lists all conversations with pinned rows first, then newest
                // update_at within each group. A pinned row updated at 5 comes before an unpinned
                // row updated at 9.
                SQLiteStatement statement = connection.prepare("SELECT * FROM conversationentity ORDER BY is_pinned DESC, update_at DESC");
                ArrayList<ConversationEntity> conversations;
                try {
                    int idColumn = ChannelKt.getColumnIndexOrThrow(statement, "id");
                    int assistantIdColumn = ChannelKt.getColumnIndexOrThrow(statement, "assistant_id");
                    int titleColumn = ChannelKt.getColumnIndexOrThrow(statement, "title");
                    int nodesColumn = ChannelKt.getColumnIndexOrThrow(statement, "nodes");
                    int createAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "create_at");
                    int updateAtColumn = ChannelKt.getColumnIndexOrThrow(statement, "update_at");
                    int suggestionsColumn = ChannelKt.getColumnIndexOrThrow(statement, "suggestions");
                    int isPinnedColumn = ChannelKt.getColumnIndexOrThrow(statement, "is_pinned");
                    int customSystemPromptColumn = ChannelKt.getColumnIndexOrThrow(statement, "custom_system_prompt");
                    int modeInjectionIdsColumn = ChannelKt.getColumnIndexOrThrow(statement, "mode_injection_ids");
                    int lorebookIdsColumn = ChannelKt.getColumnIndexOrThrow(statement, "lorebook_ids");
                    int dynamicPromptStatesColumn = ChannelKt.getColumnIndexOrThrow(statement,
                            "dynamic_prompt_states");
                    int characterCardsEnabledColumn = ChannelKt.getColumnIndexOrThrow(statement,
                            "character_cards_enabled");
                    int characterCardsColumn = ChannelKt.getColumnIndexOrThrow(statement, "character_cards");
                    int storyMemoryArchiveColumn = ChannelKt.getColumnIndexOrThrow(statement,
                            "story_memory_archive");
                    int storyContextSummariesColumn = ChannelKt.getColumnIndexOrThrow(statement,
                            "story_context_summaries");
                    int storyEpochColumn = ChannelKt.getColumnIndexOrThrow(statement, "story_epoch");
                    int currentStoryTimeColumn = ChannelKt.getColumnIndexOrThrow(statement, "current_story_time");
                    int currentLocationColumn = ChannelKt.getColumnIndexOrThrow(statement, "current_location");
                    conversations = new ArrayList<>();
                    while (statement.step()) {
                        // Every text column here is read with getText and none is checked for
                        // NULL.
                        String id = statement.getText(idColumn);
                        String assistantId = statement.getText(assistantIdColumn);
                        String title = statement.getText(titleColumn);
                        String nodes = statement.getText(nodesColumn);
                        long createAt = statement.getLong(createAtColumn);
                        long updateAt = statement.getLong(updateAtColumn);
                        String suggestions = statement.getText(suggestionsColumn);
                        // is_pinned and character_cards_enabled both map any nonzero integer to
                        // true.
                        boolean isPinned = (int) statement.getLong(isPinnedColumn) != 0;
                        String customSystemPrompt = statement.getText(customSystemPromptColumn);
                        String modeInjectionIds = statement.getText(modeInjectionIdsColumn);
                        String lorebookIds = statement.getText(lorebookIdsColumn);
                        String dynamicPromptStates = statement.getText(dynamicPromptStatesColumn);
                        boolean characterCardsEnabled = (int) statement.getLong(characterCardsEnabledColumn) != 0;
                        String characterCards = statement.getText(characterCardsColumn);
                        String storyMemoryArchive = statement.getText(storyMemoryArchiveColumn);
                        String storyContextSummaries = statement.getText(storyContextSummariesColumn);
                        String storyEpoch = statement.getText(storyEpochColumn);
                        String currentStoryTime = statement.getText(currentStoryTimeColumn);
                        String currentLocation = statement.getText(currentLocationColumn);
                        conversations.add(new ConversationEntity(id, assistantId, title, nodes, createAt, updateAt,
                                suggestions, isPinned, customSystemPrompt, modeInjectionIds, lorebookIds,
                                dynamicPromptStates, characterCardsEnabled, characterCards, storyMemoryArchive,
                                storyContextSummaries, storyEpoch, currentStoryTime, currentLocation));
                    }
                } finally {
                    // The statement is released here even if a column lookup or read fails part
                    // way.
                    statement.close();
                }
                return conversations;
            }
        }
    }
}
