package SourceFile;

/**
 * Chapter (first level) and section (second level) headings.
 */
public enum HeadingLevel {
    FIRST_LEVEL_HEADING,
    SECOND_LEVEL_HEADING
}
