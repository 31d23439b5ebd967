/*
 * Checks Tokenize's printout for a one-line model: one "Next token:" line per token, giving the
 * token kind and its text, ending with INPUT_END.
 */
package remodel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TokenizeTest {

  @Test
  void printsOneLineForEachTokenEndingWithInputEnd() throws Exception {
    TestFiles.write("tokens/small.mod", "model m : Family { p1 : Person (age = 4) }\n");

    String printed = TestFiles.printed(() -> Tokenize.main(new String[] {"tokens/small.mod"}));

    // Symbol tokens carry no text, hence the trailing space, and line separators are normalised so
    // the comparison holds on any platform; note that p1 is an IDENTIFIER but m and age are
    // NAME_TOKENs.
    assertEquals(String.join("\n",
        "Next token: MODEL model",
        "Next token: NAME_TOKEN m",
        "Next token: COLON ",
        "Next token: TYPE_TOKEN Family",
        "Next token: LEFT_BRACE ",
        "Next token: IDENTIFIER p1",
        "Next token: COLON ",
        "Next token: TYPE_TOKEN Person",
        "Next token: LEFT_PAREN ",
        "Next token: NAME_TOKEN age",
        "Next token: EQUALS ",
        "Next token: INTEGER 4",
        "Next token: RIGHT_PAREN ",
        "Next token: RIGHT_BRACE ",
        "Next token: INPUT_END ", ""), printed.replace(System.lineSeparator(), "\n"));
  }
}
