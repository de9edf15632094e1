/*
 * Selects how many subset count lists buildTable writes into the table model: none, the first, or
 * the first two.
 */
package SourceFile;

public enum SubsetMode {

    NONE,
    ONE_COLUMN,
    TWO_COLUMNS

}
