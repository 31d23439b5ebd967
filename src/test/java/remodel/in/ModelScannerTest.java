/*
 * Checks that ModelScanner classifies each token kind, and merges consecutive comment lines into
 * one COMMENT token whose text keeps a newline per line.
 */
package remodel.in;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import remodel.TestFiles;

class ModelScannerTest {

  @Test
  void classifiesTokensAndMergesCommentLines() throws Exception {
    List<String> tokens = new ArrayList<>();
    try (ModelScanner scanner = new ModelScanner(TestFiles.write("tokens/kinds.tra",
        "# one\n#  two\nx1 x Foo if create /= <= >= := : 2.5 'c' \"s t\" |\n"))) {
      // The loop stops at INPUT_END, which is not recorded.
      for (int code = scanner.getToken(); code != TokenCodes.INPUT_END; code = scanner.getToken())
        tokens.add(TokenCodes.toString(code) + " " + scanner.getText());
    }

    // Both comment lines lose their # and leading spaces, character and string texts lose their
    // quotes, and symbols carry no text.
    assertEquals(List.of("COMMENT one\ntwo\n", "IDENTIFIER x1", "NAME_TOKEN x", "TYPE_TOKEN Foo",
        "IF if", "CREATE create", "NOT_EQUALS ", "LESS_EQUALS ", "GREATER_EQUALS ", "ASSIGN ",
        "COLON ", "DECIMAL 2.5", "CHARACTER c", "STRING s t", "STROKE "), tokens);
  }

  @Test
  void endsCommentAtEndOfInput() throws Exception {
    try (ModelScanner scanner = new ModelScanner(TestFiles.write("tokens/last.met", "}\n# end"))) {
      scanner.getToken();
      // A final comment with no newline ends at the end of input, and its text then has no
      // trailing newline.
      assertEquals(TokenCodes.COMMENT, scanner.getToken());
      assertEquals("end", scanner.getText());
      assertEquals(TokenCodes.INPUT_END, scanner.getToken());
    }
  }
}
