/*
 * Wraps strings in HTML tags by plain concatenation and strips tags with a regular expression. No
 * input is escaped, so a < or & in the text becomes markup.
 */
package SourceFile;

import org.jetbrains.annotations.NonNls;

/**
 * @note wraps Strings into HTMLs
 */
public abstract class HtmlText {

   public static String wrapHeading(@NonNls String heading) {
      return "<h3>" + heading + "</h3>";
   }

   public static String wrapHtml(String string) {
      return "<html>" + string + "</html>";
   }

   public static String wrapListItem(String s) {
      return "<li>" + s + "</li>";
   }

   public static String wrapUnderline(String s) {
      return "<u>" + s + "</u>";
   }

   public static String wrapBold(String text) {
      return "<b>" + text + "</b>";
   }

   public static String createLink(String link, String string) {
      return "<a href=\"" + link + "\">" + string + "</a>";
   }

   public static String wrapParagraph(String text) {
      return "<p>" + text + "</p>";
   }

   public static String wrapItalic(String s) {
      return "<i>" + s + "</i>";
   }

   /**
    * The reluctant .*? ends each match at the first >, so "<b>x</b>" becomes "x"; because . does
    * not match line breaks, a tag that spans lines stays.
    */
   public static String stripTags(String str) {
      return str.replaceAll("\\<.*?\\>", "");
   }

   public static String wrapStrong(String str) {
      return "<strong>" + str + "</strong>";
   }

   public static String wrapDivWithWidth(@NonNls String width, @NonNls String txt) {
      // width is placed as-is inside a single-quoted CSS width, for example "300px".
      return "<div style='width:" + width + "'>" + txt + "</div>";
   }

   public static String wrapDiv(String content) {
      return "<div>" + content + "</div>";
   }
}
