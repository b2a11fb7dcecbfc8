/*
 * Turns chat text with inline markup into a Spannable in one pass over the characters. The pass
 * builds the plain text in output and records bold, italic and link spans as it goes. Trailing
 * whitespace is then trimmed, and only the spans that still fit are applied. Outside markup, '_'
 * pairs give bold, '"' pairs give italic, '#' gives a newline, '\\' escapes the next character,
 * and '°' switches into markup mode. Inside markup, text between '>' and '<' is collected as a
 * link candidate. All of this state lives in fields that parse resets on each call, so one
 * instance must not run two parses at once.
 */
package com.lanvenor.android.parsing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a String for chat markup and converts it to a Spannable.
 * Spans are collected while the plain text is built and applied at the end.
 */
public class TextParser {

  /**
   * A whole-string match on media file names, alignment words, "dontlog", "--" or anything
   * starting with '{' marks markup as a tag, and a tag produces no output.
   */
  static final private Pattern tagPattern;

  static private final Pattern urlPattern = Pattern.compile("http(s)?://.*", Pattern.CASE_INSENSITIVE);

  /**
   * This match is case-sensitive. Markup ending in lower-case .gif, .png or .jpg is never turned
   * into a link.
   */
  static private final Pattern imagePattern = Pattern.compile(".*\\.(gif|png|jpg)");

  static {
    tagPattern = Pattern.compile("(.*\\.(gif|png|jpg|img|mp|mid))|left|center|right|justify|dontlog|--|\\{.*", Pattern.CASE_INSENSITIVE);
    Pattern.compile("(#|°[^°§]*(°|§))");
  }

  private StringBuilder output;

  private boolean inMarkup = false;

  private boolean escapeNext = false;

  /**
   * Index in output where the open bold run starts, or -1 when none is open. quoteStart works the
   * same way for italics.
   */
  private int boldStart = -1;

  private int quoteStart = -1;

  /**
   * Spans are only collected here, because the final length of the text is not known until
   * trimming.
   */
  private Vector<SpanRecord> spans = new Vector<TextParser.SpanRecord>();

  private boolean boldDisabled = false;

  private class SpanRecord {
    public Object span;

    private int start;

    public int end;

    public int flags;
  }

  /**
   * A tap opens the URL with ACTION_VIEW, started from the context given to the parser.
   */
  private class LinkClickSpannable extends URLSpan {
    public LinkClickSpannable(String url) {
      super(url);
    }

    @Override
    public void onClick(View widget) {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(getURL()));
      context.startActivity(i);
    }
  }

  private final Context context;

  public TextParser(Context context) {
    this.context = context;
  }

  private void addSpan(Object span, int start, int end, int flags) {
    SpanRecord rec = new SpanRecord();
    rec.span = span;
    rec.start = start;
    rec.end = end;
    rec.flags = flags;
    spans.add(rec);
  }

  private void addLink(StringBuilder linkBuilder) {
    if (linkBuilder == null) {
      return;
    }
    String linkTarget = linkBuilder.toString();
    // A leading '_' drops the first two characters.
    if (linkTarget.startsWith("_")) {
      linkTarget = linkTarget.substring(2);
    }
    String parts[] = linkTarget.split("\\|", 2);
    String linkText = parts[0];
    // The URL falls back to the first part when there is no '|' or the part after it is blank.
    String url = parts[parts.length == 1 || parts[1].trim().length() == 0 ? 0 : 1];
    // Any '"' in the URL is replaced by the link text.
    url = url.replace("\"", linkText);

    Matcher matcher = tagPattern.matcher(linkTarget);
    if (matcher.matches()) {
      // That's a tag, ignore
      return;
    }
    if (parts.length == 1) {
      linkText = "LINK";
    }
    // A URL of the form "_x/..." produces nothing at all.
    if (url.startsWith("_") && url.length() > 2 && url.charAt(2) == '/') {
      return;
    }

    // A URL starting with '/' still appends its text, but without a clickable span.
    boolean hasUrlSpan = !url.startsWith("/");
    matcher = urlPattern.matcher(url);
    if (!matcher.matches()) {
      url = "http://" + url;
    }
    if (hasUrlSpan) {
      addSpan(new LinkClickSpannable(url), output.length(), output.length() + linkText.length(),
          Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }
    output.append(linkText);
  }

  private boolean handleControlChar(char c) {
    switch (c) {
    case '°':
      inMarkup = true;
      return true;
    case '\\':
      escapeNext = true;
      return true;
    case '_':
      if (inMarkup) {
        return false;
      }
      // "__" side by side gives a literal '_'. Otherwise the second '_' closes a bold span over
      // the text between the two. Inside markup, '_' and '"' return false, so they stay literal in
      // the link text.
      if (boldStart < 0) {
        boldStart = output.length();
      } else {
        if (boldStart == output.length()) {
          // Insert a single "_" if there are two "_" directly after each other
          output.append('_');
          boldStart = -1;
        } else {
          if (!boldDisabled) {
            addSpan(new StyleSpan(Typeface.BOLD), boldStart, output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          boldStart = -1;
        }
      }
      return true;
    // '§' drops any open bold or italic run without adding a span.
    case '§':
      boldStart = -1;
      quoteStart = -1;
      return true;
    case '#':
      output.append('\n');
      return true;
    case '"':
      if (inMarkup) {
        return false;
      }
      if (quoteStart < 0) {
        quoteStart = output.length();
      } else {
        if (quoteStart == output.length()) {
          output.append('"');
          quoteStart = -1;
        } else {
          addSpan(new StyleSpan(Typeface.ITALIC), quoteStart, output.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
          quoteStart = -1;
        }
      }
      return true;
    default:
      return false;
    }
  }

  /**
   * Strips trailing newlines, carriage returns, spaces and '#' characters, but stops at a '#' that
   * has a backslash before it. For example, "hi #\n" becomes "hi", while "a\\#" stays as it is.
   */
  public static StringBuilder trimTrailingWhitespace(StringBuilder output) {
    output.trimToSize();
    if (output.length() == 0) {
      return output;
    }
    String lastChar = output.substring(output.length() - 1);
    while (lastChar.equals("\n") || lastChar.equals("\r") || lastChar.equals(" ")
        || (lastChar.equals("#") && (output.length() == 1 || !output.substring(output.length() - 2).equals("\\#")))) {
      output.setLength(output.length() - 1);
      output.trimToSize();
      if (output.length() == 0) {
        break;
      }
      lastChar = output.substring(output.length() - 1);
    }
    return output;
  }

  public Spannable parse(String inputString) {
    output = new StringBuilder(inputString.length() + 4);
    spans.clear();
    inMarkup = escapeNext = false;
    boldStart = quoteStart = -1;
    StringBuilder currentMarkup = null;
    int length = inputString.length();
    for (int i = 0; i < length; i++) {
      char c = inputString.charAt(i);
      // In markup, a second '°' or a '§' leaves markup mode. '#' still adds a newline to output.
      if (inMarkup) {
        if (escapeNext) {
          if (currentMarkup != null) {
            currentMarkup.append(c);
          }
          escapeNext = false;
        } else if (c == '>') {
          currentMarkup = new StringBuilder();
        } else if (c == '<') {
          if (currentMarkup != null) {
            String link = currentMarkup.toString();

            // On '<' the buffer is not reset, so the characters that follow keep adding to the
            // same buffer.
            if (!imagePattern.matcher(link).matches()) {
              addLink(currentMarkup);
            }
          }
        } else {
          if (!handleControlChar(c) && currentMarkup != null) {
            currentMarkup.append(c);
          }
          if (c == '°' || c == '§') {
            inMarkup = false;
          }
        }
      } else {
        // Not in markup, simply append
        if (escapeNext) {
          escapeNext = false;
          output.append(c);
        } else {
          if (!handleControlChar(c)) {
            output.append(c);
          }
        }
      }
    } // end for
    // Trimming can shorten output below the end of a span already recorded.
    output = trimTrailingWhitespace(output);
    Spannable spannable = new SpannableString(output);

    for (SpanRecord span : spans) {
      // A span that runs past the trimmed text is dropped, not clipped. For example, input "\"hi
      // \"" records italic over 0..3, the text trims to "hi" with length 2, and so no italic span
      // is applied.
      if (span.end <= spannable.length()) {
        spannable.setSpan(span.span, span.start, span.end, span.flags);
      }
    }
    return spannable;
  }
}
