/*
 * Checks the exact message of each kind of failure: bad command-line input throws
 * IllegalArgumentException, an unknown character throws TokenError, an unexpected token throws
 * SyntaxError, and type faults or forward references throw SemanticError. The messages carry the
 * line number or the operation where the fault was found, so changing their wording breaks these
 * tests.
 */
package remodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import remodel.in.SemanticError;
import remodel.in.SyntaxError;
import remodel.in.TokenError;

class ErrorReportTest {

  @Test
  void misusedCommandLineIsRefused() {
    // The input path needs a folder part, as in meta/Family.met.
    IllegalArgumentException noSlash = assertThrows(IllegalArgumentException.class,
        () -> Validate.main(new String[] {"Family.met"}));
    assertEquals("Missing directory prefix part of the input path.", noSlash.getMessage());
    // Compile refuses a model path, while the other tests show it accepting .met and .tra files.
    IllegalArgumentException model = assertThrows(IllegalArgumentException.class,
        () -> Compile.main(new String[] {"models/home.mod"}));
    assertEquals("Inappropriate model data submitted for compilation", model.getMessage());
  }

  @Test
  void unknownCharacterIsATokenErrorAtItsLine() throws Exception {
    TestFiles.write("bad/Dollar.met", "metamodel Dollar {\n  concept A {\n  $ }\n}\n");

    // Tokenize prints tokens as it goes, so printed captures that output, and the TokenError still
    // passes out of printed to assertThrows.
    TokenError error = assertThrows(TokenError.class,
        () -> TestFiles.printed(() -> Tokenize.main(new String[] {"bad/Dollar.met"})));
    // The dollar sign sits on the third line of the file, after the metamodel and concept lines.
    assertEquals("Unrecognised input '$' at line 3", error.getMessage());
  }

  @Test
  void badSyntaxNamesExpectedAndFoundToken() throws Exception {
    TestFiles.write("bad/Brace.met", "metamodel Brace {\n  concept A\n    attribute x : Integer\n  }\n}\n");

    SyntaxError error = assertThrows(SyntaxError.class,
        () -> Validate.main(new String[] {"bad/Brace.met"}));
    assertEquals("expected: LEFT_BRACE, not: ATTRIBUTE, at line 3", error.getMessage());
  }

  @Test
  void typeFaultsAndUnknownNamesAreSemanticErrors() throws Exception {
    // x is Decimal while the literal 2 is typed Integer, so the product mixes types, and the
    // message names the operator, concept and operation and then both operand types.
    TestFiles.write("bad/Mixed.met", "metamodel Mixed {\n  concept A {\n    attribute x : Decimal\n"
        + "    operation y : Decimal { x * 2 }\n  }\n}\n");

    SemanticError error = assertThrows(SemanticError.class,
        () -> Compile.main(new String[] {"bad/Mixed.met"}));
    assertTrue(error.getMessage().startsWith("mismatched operands for MULTIPLY, in: A.y()"), error.getMessage());
    assertTrue(error.getMessage().endsWith("left = Decimal, right = Integer"), error.getMessage());
    // p9 is used as a bare reference with no definition before it.
    TestFiles.write("bad/early.mod", "model early : Family {\n  p9\n}\n");
    SemanticError early = assertThrows(SemanticError.class,
        () -> Validate.main(new String[] {"bad/early.mod"}));
    assertTrue(early.getMessage().startsWith("usage before definition of p9, at line "), early.getMessage());
  }
}
