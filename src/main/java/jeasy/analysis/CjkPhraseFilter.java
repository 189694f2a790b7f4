/*
 * Joins a token found in prefixSet with the adjacent ideograph tokens that follow it into one
 * phrase token. next() pulls tokens from the wrapped stream and returns each non-prefix token
 * unchanged. After a prefix, it appends adjacent tokens that start with a CJK unified ideograph,
 * and it stops at a gap, at a token of another script, at a number entry, or at a multi-char word
 * that is not the first one after the prefix. A token read but left unused waits in pending and is
 * returned first on the next call, so no input token is dropped.
 */
package jeasy.analysis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenFilter;
import org.apache.lucene.analysis.TokenStream;

class CjkPhraseFilter extends TokenFilter
{
    /**
     * Holds at most one look-ahead token, since each call pushes back at most one.
     */
    private final ArrayList pending = new ArrayList(1);
    
    private final Set prefixSet;

    private final Set numberSet;


    CjkPhraseFilter(TokenStream in, Set prefixSet, Set numberSet)
    {
        super(in);
        this.prefixSet = prefixSet;
        this.numberSet = numberSet;
    }


    public final Token next()
        throws IOException
    {
        if (pending.size() > 0)
            return (Token) pending.remove(pending.size() - 1);

        StringBuffer phrase = new StringBuffer();
        Token token = null;
        int prefixLength = 0;
        int phraseOffset = 0;

        while ((token = input.next()) != null) {
            String word = token.termText();
            // Adjacency is judged from offsets, not from text: the phrase ends at phraseOffset +
            // phrase.length(). A 1-char prefix at 10, a 1-char token at 11 and a 2-char token at
            // 12 give a phrase spanning 10–12, and the 2-char token comes back on the next call.
            if(prefixLength > 0) {
                // the first char is a cjk unified ideographs
                if(Character.UnicodeBlock.of(word.charAt(0)) ==
                   Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS &&
                   (phraseOffset + phrase.length() == token.startOffset())) {
                    if(phrase.length() == prefixLength) {
                        // only the prefix so far, append the word
                        phrase.append(word);
                        if(word.length() == 1)
                            continue;
                        break;
                    }
                    else if(word.length() > 1 || numberSet.contains(word)) {
                        // the word can't extend the phrase, push it back
                        pending.add(token);
                        break;
                    }
                    else {
                        // append the word to last phrase
                        phrase.append(word);
                        continue;
                    }
                }
                else {
                    // push back the word we get
                    pending.add(token);
                    break;
                }
            }
            else {
                if(prefixSet.contains(word)) {
                    phrase.append(word);
                    prefixLength = word.length();
                    phraseOffset = token.startOffset();
                }
                else {
                    // single word, return
                    return token;
                }
            }
        }

        // Input ended; a phrase begun before the end is still returned, even if it holds only the
        // prefix.
        if (token == null && phrase.length() <= 0) {
            return null;
        }
        return new Token(phrase.toString(), phraseOffset, phraseOffset + phrase.length());
    }
}
