/*
 * Tells buildTable whether to reuse its cached table, rebuild it, or rebuild it from the last
 * applied subset.
 */
package SourceFile;

public enum ResetMode {

    NONE,
    RESET,
    RESET_WITH_FILTER

}
