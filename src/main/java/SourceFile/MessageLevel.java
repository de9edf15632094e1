package SourceFile;

/**
 * Level of a {@link StatusMessage}.
 */
public enum MessageLevel
{
    /**
     * Informational messages.
     */
    INFO,

    /**
     * Tooltip-level messages.
     */
    TOOLTIP,

    /**
     * Used for the message that resets the message line.
     */
    TOOLTIP_OFF,

    /**
     * Error messages.
     */
    ERROR;
}
