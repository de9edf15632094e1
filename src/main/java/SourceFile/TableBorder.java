/*
 * Names the six table border positions: the four outer edges plus inside horizontal and vertical
 * lines.
 */
package SourceFile;

enum TableBorder {
  TOP, BOTTOM, LEFT, RIGHT, INSIDE_H, INSIDE_V
}
