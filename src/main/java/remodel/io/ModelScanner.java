/*
 * Splits a character stream into token codes for the readers, keeping one character of lookahead
 * in lastChar. getToken skips whitespace and classifies the next token by its first character. The
 * matching private method then consumes the rest, stores its text in lastText and leaves lastChar
 * on the first character after the token. Callers take the code from getToken and, for names,
 * literals and comments, the text from getText before asking for the next token. Keywords, type
 * names, identifiers and plain symbols are told apart only after a whole name has been read.
 */
package remodel.io;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ModelScanner scans the IO stream and detects tokens. 
 */

public class ModelScanner implements Closeable, TokenCodes
{
    private LineNumberReader input;
    /**
     * Zero means nothing has been read yet; -1 is end of input.
     */
    private int lastChar = 0;
    /**
     * Text of the latest token. It is empty for operators, punctuation and brackets, and left
     * unchanged when EOF is returned.
     */
    private String lastText;
    
    public ModelScanner(File file) throws FileNotFoundException {
        input = new LineNumberReader(
                new InputStreamReader(
                        new FileInputStream(file)));
    }
    
    public ModelScanner(File file, String charsetName)
            throws FileNotFoundException, UnsupportedEncodingException {
        input = new LineNumberReader(
                new InputStreamReader(
                        new FileInputStream(file), charsetName));
    }

    public void close() throws IOException {
        input.close();
    }
    
    // Line numbering starts with zero
    public int getLineNumber() {
        // LineNumberReader counts completed lines, so adding one gives the usual one-based line of
        // the current position.
        return input.getLineNumber() + 1;
    }
    
    /**
     * '#' is tested first, and getSymbolToken reads a name whole, so digits inside it never start
     * a number. '-' is an operator, so "-5" arrives as SUB_OP followed by INTEGER.
     */
    public int getToken() throws IOException 
    {
        skipWhitespace();
        
        if (lastChar == '#') return getCommentToken();
        if (Character.isUnicodeIdentifierStart(lastChar)) return getSymbolToken();
        if (Character.isDigit(lastChar)) return getNumberToken();
        if (quotation.contains(lastChar)) return  getQuotedToken();
        if (operators.contains(lastChar)) return getOperatorToken();
        if (punctuation.contains(lastChar)) return getPunctuationToken();
        if (brackets.contains(lastChar)) return getBracketToken();
        // Reached once read() has returned -1. Repeated calls keep returning EOF, because
        // skipWhitespace does not read again when lastChar is -1.
        if (lastChar == -1) return EOF; 
                
        // Any other character, such as '@' or '!', throws TokenError with the character and the
        // reader's line count.
        throw new TokenError(lastChar, input.getLineNumber());
    }
    
    public String getText() {
        return lastText;
    }
        
    /**
     * Characters are stored as int code points so contains can be tested directly against
     * lastChar.
     */
    private static final List<Integer> operators = 
            Arrays.asList(new Integer[] { (int) '=', (int) '<', (int) '>', (int) '+', (int) '-', (int) '*', (int) '/',
            (int) '%', (int) '^' });

    private static final List<Integer> punctuation = 
            Arrays.asList(new Integer[] { (int) ':', (int) ';', (int) ',', (int) '.', (int) '|' });
    
    private static final List<Integer> quotation = 
            Arrays.asList(new Integer[] { (int) '\'', (int) '"' });
    
    private static final List<Integer> brackets =
            Arrays.asList(new Integer[] { (int) '{', (int) '}', (int) '[', (int) ']' , (int) '(', (int) ')'});
    
    /**
     * Only lower-case words are keywords. true and false share the BOOLEAN code, and their value
     * stays available through getText.
     */
    private static final Map<String, Integer> keywords;
    
    static {
        keywords = new HashMap<String, Integer>();
        keywords.put("false", BOOLEAN);
        keywords.put("true", BOOLEAN);
        keywords.put("null", NULL);
        keywords.put("if", KW_IF);
        keywords.put("then", KW_THEN);
        keywords.put("else", KW_ELSE);
        keywords.put("and", KW_AND);
        keywords.put("or", KW_OR);
        keywords.put("not", KW_NOT);
        keywords.put("create", KW_CREATE);        
        keywords.put("model", KW_MODEL);
        keywords.put("metamodel", KW_METAMODEL);
        keywords.put("transform", KW_TRANSFORM);
        keywords.put("inherit", KW_INHERIT);        
        keywords.put("concept", KW_CONCEPT);  
        keywords.put("attribute", KW_ATTRIBUTE);
        keywords.put("reference", KW_REFERENCE);
        keywords.put("component", KW_COMPONENT);
        keywords.put("operation", KW_OPERATION);
        keywords.put("mapping", KW_MAPPING);
        keywords.put("updating", KW_UPDATING);        
        keywords.put("merging", KW_MERGING);
        keywords.put("function", KW_FUNCTION);
    }

    private void skipWhitespace() throws IOException {
        // The first call primes the lookahead; later calls start from the character the previous
        // token stopped on.
        if (lastChar == 0) lastChar = input.read();
        while (Character.isWhitespace(lastChar)) lastChar = input.read();
    }
    
    // COMMENT ::= '#' [TEXT] NEWLINE 
    private int getCommentToken() throws IOException
    {
        StringBuilder builder = new StringBuilder();
        
        // Consecutive comment lines join into one COMMENT whose text keeps the newlines: "# a\n##
        // b\n" gives "a\nb\n". Leading '#' and spaces are dropped, and a line that starts with
        // whitespace before '#' ends the run.
        while (lastChar == '#') {
            
            // Skip # and spaces
            while (lastChar == '#' || lastChar == ' ') lastChar = input.read();
            
            // Collect text
            while (lastChar != '\n' && lastChar != -1) {
                builder.appendCodePoint(lastChar);
                lastChar = input.read();
            }
            
            // Eat newline
            if (lastChar != -1) {
                // The newline is kept in the text; at end of input the last line ends without one.
                builder.appendCodePoint(lastChar);
                lastChar = input.read();
            }
        }
                
        lastText = builder.toString();
        return COMMENT;
    }
                    
    // TYPE ::= an upper case letter followed by identifier characters
    // Identifier token ::= a lower case letter followed by digits only
    // SYMBOL ::= any other name that is not a keyword
    private int getSymbolToken() throws IOException
    {
        // Any name starting with an upper-case letter is a TYPE, whatever follows.
        boolean attribute = Character.isUpperCase(lastChar);
        boolean identifier = Character.isLowerCase(lastChar);
        
        StringBuilder builder = new StringBuilder();
        builder.appendCodePoint(lastChar);
        lastChar = input.read();
        
        while(Character.isUnicodeIdentifierPart(lastChar)) {
            // identifier stays true only while every later character is a digit.
            identifier &= Character.isDigit(lastChar);
            builder.appendCodePoint(lastChar);
            lastChar = input.read();
        }
        lastText = builder.toString();
        
        if (attribute) return TYPE;
        // A lower-case letter followed by at least one digit, such as x1 or n42, gives code 1. A
        // single letter such as x, or a mix such as x1y, falls through to the keyword test and
        // then to SYMBOL.
        if (identifier && lastText.length() > 1) return 1;
        if (keywords.containsKey(lastText)) return keywords.get(lastText);
        return SYMBOL;
    }
    
    /**
     * Digits and dots are taken greedily, and one dot anywhere makes the token DECIMAL: 12 is
     * INTEGER, 3.14 is DECIMAL. A leading dot never gets here, because it is read as DOT
     * punctuation.
     */
    private int getNumberToken() throws IOException
    {
        boolean decimal = false;
        StringBuilder builder = new StringBuilder();
        
        builder.appendCodePoint(lastChar);
        lastChar = input.read();
        
        while(Character.isDigit(lastChar) || lastChar == '.') {
            decimal |= (lastChar == '.');  
            builder.appendCodePoint(lastChar);
            lastChar = input.read();
        }
        
        lastText = builder.toString();
        return decimal ? DECIMAL : INTEGER;
    }
    
    private int getQuotedToken() throws IOException
    {
        // Everything up to the next quote of the same kind is taken literally, so "it's" keeps its
        // apostrophe, and the other quote character is ordinary text.
        int quote = lastChar;
        boolean isCharacter = quote == '\'';
        lastChar = input.read();
        StringBuilder builder = new StringBuilder(); 
        while (lastChar != quote && lastChar != -1) {
            builder.appendCodePoint(lastChar);
            lastChar = input.read();
        }
        // Reaching end of input before the closing quote throws EOFException with a message naming
        // the kind of literal.
        if (lastChar == -1)
            throw new EOFException(isCharacter ?
                    "non-terminated char literal" : "non-terminated String literal");
        // Step past the closing quote so it is not read as the start of the next token.
        lastChar = input.read();
        lastText = builder.toString();
        return isCharacter ? CHARACTER : TEXT;
    }
    
    // OPERATOR ::= OP1 | OP1 OP2 
    // OP1 ::= = | < | > | + | - | * | / | % | ^
    // OP2 ::= =
    private int getOperatorToken() throws IOException
    {
        int token = lastChar;
        lastChar = input.read();
        // A following '=' is always consumed together with the operator, so "<=" is one LE_OP and
        // "==" is one EQ_OP.
        boolean break_flag = lastChar == '=';
        if (break_flag) lastChar = input.read();
        lastText = "";
        switch(token) {
        case '=': return EQ_OP;
        case '<': return break_flag ? LE_OP :  LT_OP;
        case '>': return break_flag ? GE_OP : GT_OP;
        case '+': return ADD_OP;
        case '-': return SUB_OP;
        case '*': return MUL_OP;
        case '/': return break_flag ? DIV_ASN : DIV_OP;
        case '%': return REM_OP;
        }
        // '^'
        return 56;
    }
    
    // PUNCTUATION ::= . | ; | : | , | := | |
    private int getPunctuationToken() throws IOException {
        int token = lastChar;
        lastChar = input.read();
        lastText = "";
        // ':' and the default share one branch, and the punctuation list limits the default to
        // ':'. It becomes MAP_OP when followed by '=', as in ":=", and COLON otherwise.
        switch(token) {
        case ';': return SCOLON;
        case ',': return COMMA;
        case '.': return DOT;
        case '|': return OR_OP;
        case ':':
        default:
            if (lastChar == '=') {
                lastChar = input.read();
                return MAP_OP;
            } else {
                return COLON;
            }
        }
    }
    
    /**
     * The brackets list checked in getToken ensures one of the six cases matches.
     */
    private int getBracketToken() throws IOException {
        int token = lastChar;
        lastChar = input.read();
        lastText = "";
        switch(token) {
        case '{': return LEFT_BRACE;
        case '}': return RIGHT_BRACE;
        case '[': return LEFT_BRACK;
        case ']': return RIGHT_BRACK;
        case '(': return LEFT_PAREN;
        case ')': return RIGHT_PAREN;
        }
        return RIGHT_PAREN; // SHOULD NEVER HAPPEN
    }
}
