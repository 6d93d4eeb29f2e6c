/*
 * An EmojiConfig implementation with no members of its own.
 */
package app.emoji;

public final class NoOpConfig implements EmojiConfig {

}
