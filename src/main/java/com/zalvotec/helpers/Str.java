package com.zalvotec.helpers;

import com.solvelin.appsupport.helper.MH;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public class Str {
	public static boolean eq(String str1, String str2) {
		return (str1 != null) ? str1.equals(str2) : str2 == null;
	}

	public static String getPath(String basePath, String fileName) {
		if (!basePath.endsWith("/"))
			basePath += "/";
		basePath += fileName;
		return basePath;
	}
	/**
	 * Get a filename without the last .ext
	 * */
	public static String getFileNameNoExt(String filename) {
		int index = filename.lastIndexOf(".");
		if (index > -1)
			filename = filename.substring(0, index);
		return filename;
	}
	public static <T> String join(String glue, T[] set) {
		Iterable<T> iter = (set != null) ? Arrays.asList(set) : null;
		return join(glue, iter, "[", "]");
	}
	public static <T> String join(String glue, T[] set, String openingBracket, String closingBracket) {
		Iterable<T> iter = (set != null) ? Arrays.asList(set) : null;
		return join(glue, iter, openingBracket, closingBracket);
	}
	public static String join(Iterable<?> set) {
		return join(", ", set, "[", "]");
	}
	public static String join(String glue, Iterable<?> set) {
		return join(glue, set, "[", "]");
	}
	/**
	 * Join an iterable set of objects by a string and get the string representation of the final iterable
	 * @param glue the string to put between each element
	 * @param set the set to process
	 * @param openingBracket the string to display at the start of the string
	 * @param closingBracket the string to display at the end of the string
	 * @return the {@link String} representation of the set specified
	 */
	public static String join(String glue, Iterable<?> set, String openingBracket, String closingBracket) {
		if (set == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		if (openingBracket != null)
			sb.append(openingBracket);
		int i = 0;
		for (Object o : set) {
			if (i++ > 0)
				sb.append(glue);
			sb.append(o);
		}
		if (closingBracket != null)
			sb.append(closingBracket);
		return sb.toString();
	}
	public static String join(String glue, String assignmentSymbol, Map<?,?> map, String openingBracket, String closingBracket) {
		if (map == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		sb.append(openingBracket);
		int i = 0;
		for (Map.Entry<?,?> entry : map.entrySet()) {
			if (i++ > 0)
				sb.append(glue);
			sb.append(entry.getKey())
			  .append(assignmentSymbol)
			  .append(entry.getValue());
		}
		sb.append(closingBracket);
		return sb.toString();
	}
	/**
	 * Convert the position, total numbers to a percent and string
	 * @param position the current index
	 * @param total the value to be considered 100%
	 * @return a string describing the percentage
	 */
	public static String progress(float position, float total) {
		return Math.round(position*100f/total) + "%";
	}
	public static String capitalize(String string) {
		if (string == null || string.length() == 0)
			return "";
		final char firstChar = string.charAt(0);
		if (Character.isUpperCase(firstChar))
			return string;
		return Character.toUpperCase(firstChar) + string.substring(1);
	}
	/**
	 * Convert a long integer into an octet string.
	 * @param accuracy the accuracy to use in terms of character digits
	 * */
	public static String octetUnits(long size, int accuracy) {
		float sizef = size;
		String units = "";
		if (sizef > 1024) {
			sizef = sizef / 1024;
			units = "K";
		}
		if (sizef > 1024) {
			sizef = sizef / 1024;
			units = "M";
		}
		if (sizef > 1024) {
			sizef = sizef / 1024;
			units = "G";
		}
		return MH.round(sizef, Math.max(accuracy - (int) (Math.log10(sizef)) - 1, 0)) + " " + units;
	}
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
	public static boolean isWhitespace(CharSequence string) {
		if (isEmpty(string))
			return true;

		int l = string.length();

		for (int i = 0; i < l; i++) {
			if (!Character.isWhitespace(string.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	/** 
	 * Remove invalid path/filename chars 
	 * @param filename string to filter
	 * @return the filtered string
	 */
	public static String getSafeFilename(String filename) {
		return filename.replaceAll("[\\?\\\\/:|<>\\*]", " ");  //filter ? \ / : | < > *
	}
	public static String format(String format, Object... args) {
		return String.format(Locale.ENGLISH, format, args);
	}
	public static String getSafeFilename(String asciiStr, String ReplacementStr) {
		String validFilename = removeUnsafeFilenameChars(asciiStr, ReplacementStr);
		validFilename = validFilename.trim();
		return validFilename;
	}
	public static String removeUnsafeFilenameChars(String filename, String replacement) {
		filename = filename.replaceAll("[\\x00-\\x1F\"*/:<>?\\\\|\\x7F]", replacement);
		filename = removeInvalidUTF8BMPCharacters(filename, replacement);
		return filename;
	}
	/**
	 * Eliminates invalid UTF-8 characters and characters that require more than UTF-16 to encode
	 */
	public static String removeInvalidUTF8BMPCharacters(String stringToClean, String replacement) {
		if (stringToClean == null) {
			return null;
		}
		String BMPPattern = "[^\u0000-\uFFFF]";
		String cleanedString = stringToClean.replaceAll(BMPPattern, replacement != null ? replacement : "");
		Charset cs = Charset.forName("UTF-8");
		CharsetDecoder decoder = cs.newDecoder();
		if (replacement != null && replacement.length() == 1) // the decoder takes one character
			decoder.replaceWith(replacement);
		decoder.onMalformedInput(CodingErrorAction.REPLACE);
		decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer inputBuffer = ByteBuffer.wrap(cleanedString.getBytes(cs));
		try {
			CharBuffer cb = decoder.decode(inputBuffer);
			return cb.toString();
		} catch (CharacterCodingException e) {
			throw new RuntimeException(e);
		}
	}
}
