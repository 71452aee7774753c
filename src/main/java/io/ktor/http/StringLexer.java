/*
 * Tokenizes a string with a movable cursor: index is the only shared state, advanced by skip,
 * accept, acceptWhile, gatherInt and next, while test and ch only peek. The predicate helpers let
 * callers consume characters one at a time or in runs. next skips whitespace and returns one
 * token, which is a quoted string with escapes decoded, a one- or two-character operator, a
 * number, an identifier, or EOF. Each token records the position where it starts, and malformed
 * input raises ParseException.
 */
package io.ktor.http;

import androidx.room.TransactorKt;

import com.adobe.internal.xmp.XMPException;
import com.drew.lang.ByteTrie$$ExternalSyntheticBUOutline0;

import kotlin.jvm.functions.Function1;

import me.quanebex.common.http.ParseException;
import me.quanebex.common.http.Token;
import me.quanebex.common.http.TokenType;

public final class StringLexer {
   /**
    * Position of the next unread character; it may equal source.length(), which every reading
    * method treats as end of input.
    */
   public int index;
   public String source;

   // The variant argument does not change how the source is stored.
   public StringLexer(String source, int variant) {
      this.source = source;
   }

   /**
    * Leaves source null, so it must be assigned before any reading method is called.
    */
   public StringLexer() {
   }

   public void skip() {
      this.index++;
   }

   public boolean hasNext() {
      return this.index < this.source.length();
   }

   /**
    * Returns false at end of input without calling p; the character is passed boxed and the result
    * is cast to Boolean.
    */
   public boolean test(Function1 p) {
      return this.index < this.source.length() && (Boolean)p.invoke(this.source.charAt(this.index));
   }

   public boolean accept(Function1 p) {
      boolean matched = this.test(p);
      if (matched) {
         this.index++;
      }

      return matched;
   }

   /**
    * Consumes the longest run of characters matching p, possibly none, and stops at end of input.
    */
   public void acceptWhile(Function1 p) {
      if (this.test(p)) {
         do {
            this.index++;
         } while (this.test(p));
      }

   }

   public char ch() {
      // Returns char 0 at or past the end, so a real NUL in source looks the same as end of input.
      return this.index < this.source.length() ? this.source.charAt(this.index) : 0;
   }

   /**
    * Only the upper bound is checked; a negative position reaches charAt and throws.
    */
   public char ch(int position) {
      return position < this.source.length() ? this.source.charAt(position) : 0;
   }

   // Reads decimal digits at the current position, clamped to [0, max]; reports errorMsg if there are none.
   public int gatherInt(int max, String errorMsg) throws XMPException {
      int c = this.ch(this.index);
      int value = 0;
      boolean found = false;
      // At end of input ch returns 0, which is not a digit, so the loop stops there.
      while ('0' <= c && c <= '9') {
         value = value * 10 + (c - '0');
         found = true;
         this.index++;
         c = this.ch(this.index);
      }

      if (found) {
         // Example: input "42" with max 30 reads 42, moves index past both digits and returns 30.
         if (value > max) {
            return max;
         }
         // A long enough digit run can wrap value past Integer.MAX_VALUE; if the wrapped result is
         // negative, 0 is returned.
         if (value < 0) {
            return 0;
         }
         return value;
      }

      // Reached only when no digit was read, so index is unchanged, and 0 is returned after this
      // call.
      ByteTrie$$ExternalSyntheticBUOutline0.m(5, errorMsg);
      return 0;
   }

   public Token next() {
      String source = this.source;
      while (this.index < source.length() && TransactorKt.isWhitespace(source.charAt(this.index))) {
         this.index++;
      }

      int start = this.index;
      if (start >= source.length()) {
         // Index is not advanced here, so further calls keep returning EOF with the same position.
         return new Token(TokenType.EOF, "", start);
      }

      char c = source.charAt(start);
      switch (c) {
         // The token text excludes both quotes, and its position is that of the opening quote.
         case '"': {
            this.index++;
            StringBuilder builder = new StringBuilder();
            boolean escaped = false;
            boolean closed = false;
            while (this.index < source.length()) {
               char current = source.charAt(this.index);
               this.index++;
               if (escaped) {
                  switch (current) {
                     case 'n':
                        builder.append('\n');
                        break;
                     case 'r':
                        builder.append('\r');
                        break;
                     case 't':
                        builder.append('\t');
                        break;
                     // Any other escaped character is kept as is, so \" gives a quote and \\ gives
                     // a backslash.
                     default:
                        builder.append(current);
                        break;
                  }
                  escaped = false;
               } else if (current == '"') {
                  closed = true;
                  break;
               } else if (current == '\\') {
                  escaped = true;
               } else {
                  builder.append(current);
               }
            }

            // Raised when input ends inside the string, including right after a backslash.
            if (!closed) {
               throw new ParseException("Unterminated string starting at " + start);
            }
            return new Token(TokenType.STRING, builder.toString(), start);
         }
         // Either letter becomes a STAR token whose text is the letter itself, so "xyz" lexes as
         // STAR "x" followed by IDENT "yz".
         case 'X':
         case 'x':
            this.index++;
            return new Token(TokenType.STAR, String.valueOf(c), start);
         case '[':
            this.index++;
            return new Token(TokenType.LBRACKET, "[", start);
         case ']':
            this.index++;
            return new Token(TokenType.RBRACKET, "]", start);
         case '(':
            this.index++;
            return new Token(TokenType.LPAREN, "(", start);
         case ')':
            this.index++;
            return new Token(TokenType.RPAREN, ")", start);
         case '*':
            this.index++;
            return new Token(TokenType.STAR, "*", start);
         case '+':
            // One character of lookahead: "++" becomes a single CONCAT token, while "+ +" gives
            // two PLUS tokens.
            if (this.index + 1 < source.length() && source.charAt(this.index + 1) == '+') {
               this.index += 2;
               return new Token(TokenType.CONCAT, "++", start);
            }
            this.index++;
            return new Token(TokenType.PLUS, "+", start);
         case '-':
            this.index++;
            return new Token(TokenType.MINUS, "-", start);
         case '.':
            this.index++;
            return new Token(TokenType.DOT, ".", start);
         case '/':
            this.index++;
            return new Token(TokenType.SLASH, "/", start);
         default:
            // Digits, then an optional '.' and more digits; "3." gives NUMBER "3.", and "3.1.2"
            // gives NUMBER "3.1", DOT, NUMBER "2". '-' is always its own MINUS token, so numbers
            // are never signed here.
            if (Character.isDigit(c)) {
               while (this.index < source.length() && Character.isDigit(source.charAt(this.index))) {
                  this.index++;
               }
               if (this.index < source.length() && source.charAt(this.index) == '.') {
                  this.index++;
                  while (this.index < source.length() && Character.isDigit(source.charAt(this.index))) {
                     this.index++;
                  }
               }
               return new Token(TokenType.NUMBER, source.substring(start, this.index), start);
            }

            // Identifiers start with a letter or underscore and continue with letters, digits or
            // underscores.
            if (c != '_' && !Character.isLetter(c)) {
               throw new ParseException("Unexpected character '" + c + "' at " + start);
            }

            this.index++;
            while (this.index < source.length()) {
               char current = source.charAt(this.index);
               if (current != '_' && !Character.isLetterOrDigit(current)) {
                  break;
               }
               this.index++;
            }
            return new Token(TokenType.IDENT, source.substring(start, this.index), start);
      }
   }
}
