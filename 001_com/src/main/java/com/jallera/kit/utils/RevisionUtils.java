package com.jallera.kit.utils;


import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Revision Utilities for increment revisions.
 */
public class RevisionUtils {

	/**
	 * String with all accented characters that will be deleted by
	 * RevisionUtils.cleanRevision().
	 */
	public static final String ACCENTED_CHARS = "âäàãçéëèêìïîöôòõùûùüÿ";

	/**
	 * Return the major revision part.
	 * 
	 * @param revision  revision
	 * @param separator revision separator.
	 * @return major revision.
	 */
	public static String currentMajorRevisionPart(String revision, String separator) {
		return revision.substring(0, revision.indexOf(separator.charAt(0)));
	}

	/**
	 * Return the minor revision part.
	 * 
	 * @param revision  revision
	 * @param separator revision separator.
	 * @return minor revision.
	 */
	public static String currentMinorRevisionPart(String revision, String separator) {
		return revision.substring(revision.indexOf(separator.charAt(0)) + 1);
	}

	/**
	 * Increment the MAJOR revision part.
	 * 
	 * @param revision  current revision.
	 * @param separator separator between major and minor revision.
	 * @return incremented revision.
	 */
	public static String nextMajorRevision(String revision, String separator) {
		String currentMinorRevision = currentMinorRevisionPart(revision, separator);
		String format = RevisionUtils.extractFormat(currentMinorRevision, separator);
		return nextMajorRevision(revision, separator, format);
	}

	/**
	 * Increment the MAJOR revision part.
	 * 
	 * @param revision  current revision.
	 * @param separator separator between major and minor revision.
	 * @param format    format to increment.
	 * @return incremented revision part.
	 */
	public static String nextMajorRevision(String revision, String separator, String format) {
		String currentMinorRevision = currentMinorRevisionPart(revision, separator);
		return nextRevisionPart(currentMajorRevisionPart(revision, separator), separator) + separator
				+ resetDigits(currentMinorRevision, separator, format, 0);

	}

	/**
	 * Increment the MINOR revision part.
	 * 
	 * @param revision  current revision.
	 * @param separator separator between major and minor revision.
	 * @return incremented revision part.
	 */
	public static String nextMinorRevision(String revision, String separator) {
		return currentMajorRevisionPart(revision, separator) + separator
				+ nextRevisionPart(currentMinorRevisionPart(revision, separator), separator);
	}

	/**
	 * Increment the revision part.
	 * 
	 * @param revision  current part of revision.
	 * @param separator separator between major and minor revision.
	 * @return incremented revision part.
	 */
	public static String nextRevisionPart(String revision, String separator) {
		String format = RevisionUtils.extractFormat(revision, separator);
		return nextRevisionPart(revision, separator, format);
	}

	/**
	 * Increment the revision part according to a format.
	 * 
	 * @param revision  current part of revision.
	 * @param separator separator between major and minor revision.
	 * @param format    format to increment.
	 * @return incremented revision part.
	 */
	public static String nextRevisionPart(String revision, String separator, String format) {
		// Last char not increment
		Character previousChar = Character.valueOf('¤');

		// converting current index to character array
		char[] chars = revision.toCharArray();
		boolean incremented = false;

		// verify the last character from string until find A-Z, a-z or 0-9
		int index;
		for (index = chars.length - 1; index >= 0; ) {

			// get the character
			previousChar = revision.charAt(index);

			// compare with range
			if (previousChar == 'Z' || previousChar == 'z' || previousChar == '9') {
				index--;
			} else {
				// increment the character
				previousChar++;
				incremented = true;

				// change current character in the index or the string
				StringBuilder revBuffer = new StringBuilder(revision);
				revBuffer.setCharAt(index, previousChar);
				revision = revBuffer.toString();
				break;
			}
		}

		if (!incremented) {
			// if last character is Z, z or 9, it's reset to A, a or 1 and increments the
			// character to the left
			// if no characters to the left, just increment number all number to the left of
			// its format
			char incrementChar = resetChar(previousChar);
			revision = incrementChar + resetDigits(revision, separator, format, 0);
		} else {
			// reset chars until the end character on the format
			revision = resetDigits(revision, separator, format, (index + 1));
		}

		return revision;
	}

	/**
	 * Reset the given revision from beginIndex.
	 * 
	 * @param revision
	 *            String
	 * @param separator
	 *            separator between major and minor revision
	 * @param format
	 *            format to increment
	 * @param beginIndex
	 *            begin index
	 * @return String
	 */
	private static String resetDigits(String revision, String separator, String format, int beginIndex) {
		StringBuilder revBuffer = new StringBuilder(revision);

		for (int index = beginIndex; index < revision.length(); index++) {
			char formatChar = format.charAt(index);
			revBuffer.setCharAt(index, firstChar(formatChar));
		}

		return revBuffer.toString();
	}

	private static char firstChar(char formatChar) {
		if (formatChar == 'U') {
			return 'A';
		} else if (formatChar == 'L') {
			return 'a';
		} else if (formatChar == 'N') {
			return '0';
		} else {
			return formatChar;
		}
	}

	/**
	 * Reset the given character.
	 * 
	 * @param previousChar
	 *            Character
	 * @return Character
	 */
	private static char resetChar(char previousChar) {
		if (previousChar == 'Z') {
			return 'A';
		} else if (previousChar == 'z') {
			return 'a';
		} else if (previousChar == '9') {
			return '1';
		} else {
			throw new RuntimeException("Not supported char (" + previousChar + ")");
		}

	}

	/**
	 * Cleans a revision string, by deleting the accented characters and replacing
	 * all non alphanumeric character by the extracted separator. This function also
	 * deletes "_" and " " characters.
	 * <p>
	 * Runs of adjacent "." characters are replaced by a single separator.
	 * <p>
	 * Examples:
	 * <ul>
	 * <li><code>V_2_3NoçãoDuvidosa.txt</code> becomes
	 * <code>V23NooDuvidosa.txt</code></li>
	 * <li><code>posIni................posFim</code> becomes
	 * <code>posIni.posFim</code></li>
	 * </ul>
	 * @param revision             Revision string to be processed
	 * @return the cleared revision string
	 */
	public static String cleanRevision(String revision) {

		// get separator
		String separator = RevisionUtils.extractSeparator(revision);

		// remove special characters
		revision = revision.replaceAll("[_ " + ACCENTED_CHARS + "]", "");

		// replace special characters and spaces by separator
		revision = revision.replaceAll("[^A-Za-z0-9]", separator);

		// remove all separator adjacent
		Pattern pattern = Pattern.compile("([.]+)");
		Matcher matcher = pattern.matcher(revision);
		StringBuffer cleaned = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(cleaned, Matcher.quoteReplacement(separator));
		}
		matcher.appendTail(cleaned);
		revision = cleaned.toString();

		return revision;
	}

	/**
	 * Return the revision separator.
	 * 
	 * @param revision
	 *            String
	 * @return separator String
	 */
	public static String extractSeparator(String revision) {
		String separators = revision.replaceAll("[A-Za-z0-9_ " + ACCENTED_CHARS + "]", "");

		if (separators == null || "".equals(separators)) {
			return "";
		}
		return separators.substring(0, 1);
	}

	/**
	 * Returns a format to increment the revision part correctly, using the pattern
	 * UpperLetter(U), LowerLetter(L) and Number(N) for the positions. "_", spaces
	 * and accented characters are removed, other characters are kept.
	 * <p>
	 * Example:
	 * <code>RevisionUtils.extractFormat("V2.3nãoDuvidosa.txt", ".") = "UN.NLLULLLLLLL.LLL"</code>
	 * 
	 * @param revision
	 *            String revision to process
	 * @param separator
	 *            String the current revision separator.
	 * @return String
	 */
	public static String extractFormat(String revision, String separator) {
		String revisionFormat = revision;
		revisionFormat = revisionFormat.replaceAll("[A-Z]", "U");
		revisionFormat = revisionFormat.replaceAll("[a-z]", "L");
		revisionFormat = revisionFormat.replaceAll("[0-9]", "N");
		revisionFormat = revisionFormat.replaceAll("[_ " + ACCENTED_CHARS + "]", "");
		revisionFormat.replaceAll("[^A-Za-z0-9]", separator);

		return revisionFormat;
	}

}
