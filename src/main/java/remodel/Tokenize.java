/*
 * Prints the token stream of a .tra, .met or .mod file, one line per token with its name and text.
 * It stops once the scanner returns the code -1.
 */
package remodel;

import java.io.File;
import java.io.IOException;

import remodel.in.ModelScanner;
import remodel.in.TokenCodes;

/**
 * Print the token stream of a model file.
 */
public class Tokenize implements TokenCodes {

  public static void main(String[] args) throws IOException, IllegalArgumentException {
    if (args.length == 0) {
      throw new IllegalArgumentException("Missing command-line argument for input path.");
    }

    String  inPath = args[0];
    int   slashPos = inPath.lastIndexOf('/');
    if (slashPos == -1) {
      throw new IllegalArgumentException("Missing directory prefix part of the input path.");
    }

    int    dotPos = inPath.lastIndexOf('.');
    if (dotPos == -1) {
      throw new IllegalArgumentException("Missing file extension part of the input path.");
    }
    String fileExt = inPath.substring(dotPos + 1);
    File  inFile   = new File(inPath);

    if (!fileExt.equals("tra") && !fileExt.equals("met") && !fileExt.equals("mod")) {
      throw new IllegalArgumentException("Unrecognised file extension in the input path.");
    }
    try (ModelScanner scanner = new ModelScanner(inFile)) {
      int     tokenCode = 0;
      String tokenName = null;
      String tokenText = null;
      // tokenCode starts at 0, so the loop runs at least once, and the final -1 token is printed
      // before the loop ends.
      while (tokenCode != -1) {
        tokenCode = scanner.getToken();
        // The numeric code is turned into a readable name through TokenCodes.toString.
        tokenName = TokenCodes.toString(tokenCode);
        tokenText = scanner.getText();
        System.out.println("Next token: " + tokenName + " " + tokenText);
      }
    }
  }
}
