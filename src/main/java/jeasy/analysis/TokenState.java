/*
 * Scanning state for one token of WordTokenizer: the lowercased chars taken so far, the char under
 * test, the trie node reached, and a Chinese, letter or digit mode. backtrack and rewind tell the
 * tokenizer how far to step back once the scan stops.
 */
package jeasy.analysis;

import org.apache.lucene.analysis.Token;

class TokenState
{
    private StringBuffer buffer = new StringBuffer();
    private DictionaryTrie node;
    private char current;

    private boolean rewind = true;
    /**
     * Counts the char read past the token plus every appended char beyond the last dictionary word
     * end; reaching a word end resets it to 1.
     */
    private int backtrack = 1;

    private int state = STATE_INITIAL;

    private static final int STATE_INITIAL = 0;
    private static final int STATE_CHINESE = 1;
    private static final int STATE_LETTER = 2;
    private static final int STATE_DIGIT = 3;

    StringBuffer getBuffer()
    { return this.buffer; }

    void setCurrent(char ch)
    { this.current = ch; }

    void setBacktrack(int backtrack)
    { this.backtrack = backtrack; }

    void setNode(DictionaryTrie node)
    { this.node = node; }

    void setRewind(boolean rewind)
    { this.rewind = rewind; }

    void incrementBacktrack()
    { this.backtrack++; }

    int getBacktrack()
    { return this.backtrack; }
    
    void setChineseState()
    { this.state = STATE_CHINESE; }
    boolean isChineseState()
    { return this.state == STATE_CHINESE; }

    void setLetterState()
    { this.state = STATE_LETTER; }
    boolean isLetterState()
    { return this.state == STATE_LETTER; }

    void setDigitState()
    { this.state = STATE_DIGIT; }
    boolean isDigitState()
    { return this.state == STATE_DIGIT; }

    void appendCurrent()
    { this.buffer.append(Character.toLowerCase(this.current)); }

    /**
     * Drops the last backtrack - 1 chars: a buffer of 5 with backtrack 3 yields its first 3 chars,
     * spanning offset to offset + 3.
     */
    Token toToken(int offset)
    {
        return new Token(this.buffer.substring(0, length() - backtrack + 1),
                               offset, offset + length() - backtrack + 1);
    }

    int length()
    { return this.buffer.length(); }

    DictionaryTrie advanceNode()
    { return this.node = node.getChild(this.current); }
    DictionaryTrie getNode()
    { return this.node; }

    char getCurrent()
    { return this.current; }

    /**
     * Both checks read the static sets that WordSegmenter.getDictionary fills.
     */
    boolean isNoise()
    { return WordSegmenter.getNoiseSet().contains(String.valueOf(this.current)); }

    boolean isNumber()
    { return WordSegmenter.getNumberSet().contains(String.valueOf(this.current)); }

    boolean shouldRewind()
    { return rewind; }
}
