package com.quavafen.kh.zainuddin.mz.offline.lengkap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
	Tarikh dari suapan (RFC 822 dalam RSS, ISO 8601, atau tahun sahaja); tarikh yang tidak dikenali menjadi Date(0)
 */
final class DateParser {
	/**
	 * Tried in order, most specific first. parse() accepts a match on the leading part of the text
	 * and ignores the rest, so "yyyy" must stay last or it would take only the year from a full
	 * ISO date.
	 */
	private static final String[] FORMATS = {
		"EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss z", "EEE, d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm:ss Z",
		"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"
	};

	private DateParser() {}

	static Date parse (final String text) {
		if (text != null) {
			for (final String format : FORMATS) {
				try {
					final SimpleDateFormat parser = new SimpleDateFormat (format, Locale.US);
					parser.setLenient (false);
					return parser.parse (text.trim());
				} catch (final ParseException ignored) {
				}
			}
		}
		// Null or unrecognised text gives the epoch instead of null, so callers can call getTime()
		// without checking.
		return new Date (0);
	} //end parse
} //end DateParser
