package org.cyvano.jsonizer;

/**
 * Utility to manipulate JSON data.
 */
public final class JsUtil {
	
	/**
	 * Array for escaping.
	 */
	private static final String[] ESCAPE_CHARACTERS = new String[93];  // 93 is based on '\'

	/**
	 * Escaped next-line character.
	 */
	private static final char _NEXTLINE = '\n';
	
	/**
	 * Escaped double-quote character.
	 */
	private static final char _DOUBLEQUOTE = '"';

	/**
	 * Escaped back-slash character.
	 */
	private static final char _BACKSLASH = '\\';

	//	TODO add more chars
	
	static {
		for (char ch = 0; ch < 0x20; ch++) {
			ESCAPE_CHARACTERS[ch] = String.format("\\u%04x", Integer.valueOf(ch));
		}
		ESCAPE_CHARACTERS['\b'] = "\\b";
		ESCAPE_CHARACTERS['\f'] = "\\f";
		ESCAPE_CHARACTERS['\r'] = "\\r";
		ESCAPE_CHARACTERS['\t'] = "\\t";
		ESCAPE_CHARACTERS[_BACKSLASH] = "\\\\";
		ESCAPE_CHARACTERS[_DOUBLEQUOTE] = "\\\"";
		ESCAPE_CHARACTERS[_NEXTLINE] = "\\n";
	}
	
	/**
	 * Escape JSON data.
	 * 
	 * @param original original String data
	 * @return data ready to be rendered in JSON
	 */
	public static final String escape(final String original) {
		if (original == null) return null;
		
		char[] charArray = original.toCharArray();
		StringBuilder builder = null;
		int over = 0;
		int index = 0;
		for (char ch : charArray) {
			// Chars at or above the table length (93, one past the backslash) pass through
			// unchanged, including all non-ASCII text.
			if (ch < ESCAPE_CHARACTERS.length) {
				String replace = ESCAPE_CHARACTERS[ch];
				//	if replace found
				if (replace != null) {
					//	build only when should escape
					if (over == 0) {
						builder = new StringBuilder(charArray.length + 10);  // NOSONAR size is calculated
					}
					//	append unreplaced
					builder.append(charArray, over, index - over);
					//	append replace
					builder.append(replace);
					//	next point
					over = index + 1;
				}
			}
			index++;
		}
		
		//	append remaining
		if (over != 0) {
			// Copies the tail after the last escape; for a"b the output gets a, then \", then b
			// from here.
			builder.append(charArray, over, index - over);
			return builder.toString();
		}

		// Nothing needed escaping, so the same instance is returned.
		return original;
	}
	
	/**
	 * Escape JSON data.
	 * 
	 * @param ch original char data 
	 * @return data ready to be rendered in JSON
	 */
	public static final String escape(final char ch) {
		if (ch < ESCAPE_CHARACTERS.length) {
			String replace = ESCAPE_CHARACTERS[ch];
			if (replace != null) {
				return replace;
			}
		}
		
		return Character.toString(ch);
	}
	
	/**
	 * Private constructor
	 */
	private JsUtil() {
	}

}
