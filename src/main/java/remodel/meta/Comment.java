/*
 * Holds the text of a comment, as the scanner gives it: the comment lines without their '#' and
 * leading spaces, each ending in a newline. getLines hands the text back one line at a time, so
 * "a\nb\n" and "a\nb" both give the lines a and b.
 */
package remodel.meta;

import java.util.Arrays;
import java.util.List;

public class Comment {

	private final String text;

	public Comment(String text) {
		this.text = text;
	}

	public List<String> getLines() {
		return Arrays.asList(text.split("\n"));
	}
}
