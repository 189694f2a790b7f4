/*
 * Splits chars into tokens. Runs of CJK ideographs are matched against the dictionary trie for the
 * longest word, letters are lowercased and kept as one run, and digits with '.' and '%' form
 * numbers. next() feeds each char from a block buffer to the handler for its class through a
 * TokenState until a handler ends the token. It then steps position and bufferPos back by the
 * state's backtrack, so that unused chars are read again on the next call.
 */
package jeasy.analysis;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.Tokenizer;

class WordTokenizer extends Tokenizer
{
    private static final DictionaryTrie dictionary = WordSegmenter.getDictionary();

    /** Maximum token length */
    private static final int MAX_LEN = 255;

    /** Number of chars read at a time */
    private static final int BUFFER_SIZE = 1024;
    /** Chars kept from the previous read so that a token can be rewound */
    private static final int OVERLAP = 32;

    private final int maxLength;

    /**
     * Offset of the last char consumed, -1 before any; a token's startOffset is position + 1.
     */
    private int position = -1;
    /**
     * Slots [0, OVERLAP) repeat the tail of the previous block and new chars land from OVERLAP on,
     * so bufferPos can step back behind a refill.
     */
    private final char[] buffer = new char[BUFFER_SIZE + OVERLAP];
    private int bufferPos = 0;
    private int bufferLimit = 0;

    

    WordTokenizer(Reader in, int maxLength)
    { 
        super(in); 
        this.maxLength = maxLength;
    }


    /**
     * Returns true when the token ends before the current char, which is then not appended. In
     * digit state, a lone CJK number char whose trie path continues with this char becomes a
     * Chinese word, and further number chars extend the number. In Chinese state the trie is
     * walked, and a missing child ends the token at the last word end.
     */
    private boolean handleCjk(TokenState state)
    {
        if(state.isDigitState()) {
            if (state.length() == 1 &&
                state.getNode() != null && state.advanceNode() != null) {

                state.appendCurrent();
                if (state.getNode().isEnd()) {
                    state.setBacktrack(1);
                    if(maxLength > 1 && state.length() >= maxLength) {
                        // don't rewind
                        state.setRewind(false);
                        return true;
                    }
                }
                else
                    state.incrementBacktrack();

                state.setChineseState();
                return false;
            }
            else if (state.isNumber()) {
                state.appendCurrent();
                if (state.length() == MAX_LEN) {
                    state.setRewind(false);
                    return true;
                }
                else
                    return false;
            }
            else {
                // Falls through to the Chinese branch below, so the char extends the number only
                // if the trie has a path 'n' followed by that char. If it does not, the token is
                // just the digits, because backtrack is still 1.
                state.setNode(dictionary.getChild('n')); // to handle the number sequency
                state.setChineseState(); // to break the number sequency
            }
        }
                            
        if (state.length() == 0) {
            state.setNode(dictionary.getChild(state.getCurrent()));
            state.appendCurrent();
            if (state.isNumber())
                state.setDigitState();
            else
                state.setChineseState();
        }
        else if (state.isChineseState()) {
            // With AB and ABCD in the dictionary, input ABCE goes A, then B (word end, backtrack
            // 1), then C (backtrack 2). E has no child, so the token is AB and the next call
            // starts at C.
            if(state.getNode() == null ||
               state.advanceNode() == null) {
                // break
                return true;
            }
            else {
                state.appendCurrent();
                if (state.getNode().isEnd()) {
                    state.setBacktrack(1);
                    // maxLength is checked only at word ends. With maxLength 2 and the words AB
                    // and ABC, the token stops at AB even though ABC would match.
                    if(maxLength > 1 && state.length() >= maxLength) {
                        // don't rewind, we just return the longest phrase
                        state.setRewind(false);
                        return true;
                    }
                }
                else {
                    state.incrementBacktrack();
                }
            }
        }
        else
            return true;
        return false;
    }

    /**
     * Letters gather into one lowercased token capped at MAX_LEN, and a letter after ideographs or
     * digits ends the current token; handleDigit works the same way for digits, '.' and '%'.
     */
    private boolean handleLetter(TokenState state)
    {
        if (state.length() == 0) {
            state.appendCurrent();
            state.setLetterState();
        }
        else if (state.isLetterState()) {
            state.appendCurrent();
            if (state.length() == MAX_LEN) {
                state.setRewind(false);
                return true;
            }
            else
                return false;
        }
        else
            return true;
        return false;
    }

    private boolean handleDigit(TokenState state)
    {
        if (state.length() == 0) {
            state.appendCurrent();
            state.setDigitState();
        }
        else if (state.isDigitState()) {
            state.appendCurrent();
            if (state.length() == MAX_LEN) {
                state.setRewind(false);
                return true;
            }
            else
                return false;
        }
        else
            return true;
        return false;
    }
    
    
    public final Token next() throws IOException
    {
        int startOffset = position + 1;
        TokenState state = new TokenState();
        // A second reading of the same ideographs that starts one char after a leading noise char;
        // it is null when none is running.
        TokenState alternate = null;

        for (;;) {
            position++;
            
            if(bufferPos == bufferLimit) {
                // Refill only on the first call or after a full buffer; a buffer left short is
                // the end of input.
                if(bufferLimit == 0 || bufferLimit == buffer.length) {
                    System.arraycopy(buffer, BUFFER_SIZE, buffer, 0, OVERLAP);
                    bufferLimit = OVERLAP + input.read(buffer, OVERLAP, BUFFER_SIZE);
                    // A short read is not the end of input, so read on until the buffer is full.
                    int count;
                    while(bufferLimit >= OVERLAP && bufferLimit < buffer.length &&
                          (count = input.read(buffer, bufferLimit, buffer.length - bufferLimit)) != -1)
                        bufferLimit += count;
                    bufferPos = OVERLAP;
                    // A read of -1 with nothing read leaves bufferLimit at OVERLAP - 1, which
                    // means the input is over.
                    if(bufferLimit == OVERLAP - 1) {
                        bufferLimit = OVERLAP;
                        if(state.length() != 0) {
                            // advance position, then return the token
                            ++bufferPos;
                            break;
                        }
                        else
                            return null;
                    }
                }
                else {
                    if(state.length() != 0) {
                        // advance position, then return the token
                        ++bufferPos;
                        break;
                    }
                    else
                        return null;
                }
            }
            
            state.setCurrent(buffer[bufferPos]);
            if (alternate != null) {
                alternate.setCurrent(buffer[bufferPos]);
            }
            ++bufferPos;
            
            if(Character.UnicodeBlock.of(state.getCurrent()) ==
               Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                if(alternate != null) {
                    boolean stop1 = handleCjk(state);
                    boolean stop2 = handleCjk(alternate);
                    if (stop1) {
                        // Emit only the noise char and rewind to just after it, so the next call
                        // segments from where the alternate began; a state that stopped at
                        // maxLength does not rewind, so it keeps its word.
                        if (!stop2 && state.shouldRewind()) // let the alternate state win
                            state.setBacktrack(state.length());
                        break;
                    }
                    else if (stop2) {
                        alternate = null;
                    }
                }
                else {
                    if (handleCjk(state))
                        break;
                }

                // When a token's first char is in the noise set, an alternate state starts empty
                // with the next ideograph, giving a reading that leaves the noise char out.
                if (state.length() == 1 && state.isNoise()) {
                    alternate = new TokenState();
                }
            }
            else if (Character.isLetter(state.getCurrent())) {
                if(handleLetter(state))
                    break;
            }
            else if (Character.isDigit(state.getCurrent()) ||
                          state.getCurrent() == '.' ||
                          state.getCurrent() == '%') {
                if(handleDigit(state))
                    break;
            }
            else if (state.length() == 0) {
                startOffset++;
            }
            else if (state.isDigitState() &&
                          (state.getCurrent() == '/' ||
                           state.getCurrent() == '-' ||
                           state.getCurrent() == ':')) {
                state.appendCurrent();
                if (state.length() == MAX_LEN) {
                    state.setRewind(false);
                    break;
                }
            }
            else
                break;
        }

        // A state stopped by MAX_LEN or maxLength keeps the last char it read, so there is no step
        // back and the next call starts after that char.
        if (state.shouldRewind()) {
            position -= state.getBacktrack();
            bufferPos -= state.getBacktrack();
        }
        
        return state.toToken(startOffset);
    }
}
