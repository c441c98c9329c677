/*
 * Standard Base64 over the A–Z, a–z, 0–9, '+' and '/' alphabet, with '=' padding. encodeToString
 * turns each 3 bytes into four 6-bit characters, breaks the line after every 76 characters, pads
 * the last group and builds the string in the given charset. decode skips whitespace, rebuilds
 * bytes from 6-bit values and trims its buffer.
 */
package com.baidu.codec;

import java.io.UnsupportedEncodingException;

public final class Base64 {
	private static final byte[] ALPHABET = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', '+', '/' };

	/**
	 * The buffer holds 4/3 of the input, plus one slot per 76 characters for line breaks, plus 3
	 * spare slots for the padded group. For example, 10 bytes give 13 + 0 + 3 = 16 slots, and the
	 * output is exactly 16 characters.
	 */
	public static String encodeToString(byte[] byteArray, final String charset)
			throws UnsupportedEncodingException {
		// Allocate the output buffer.
		byte[] outString = new byte[4 * byteArray.length / 3
				+ (4 * byteArray.length / 3) / 76 + 3];
		// Counts the bytes handled in full groups. For example, 10 bytes give 9 here and leave 1
		// for padding.
		int threeBytesCount = byteArray.length - byteArray.length % 3;
		int i = 0;
		int j = 0;
		int lineBreaks = 0;
		for (i = 0; i < threeBytesCount; i += 3) {
			// Fill the output buffer.
			outString[j++] = ALPHABET[(byteArray[i] & 0xFF) >> 2];
			outString[j++] = ALPHABET[((byteArray[i] & 0x03) << 4)
					| ((byteArray[i + 1] & 0xFF) >> 4)];
			outString[j++] = ALPHABET[((byteArray[i + 1] & 0x0F) << 2)
					| ((byteArray[i + 2] & 0xFF) >> 6)];
			outString[j++] = ALPHABET[(byteArray[i + 2] & 0x3F)];
			// Insert a line break after every 76 output characters.
			if ((j - lineBreaks) % 76 == 0 && j != 0) {
				// j minus lineBreaks counts only encoded characters, so a break follows each 76th
				// character. After 19 groups, j is 76 and a break is written at index 76.
				outString[j++] = '\n';
				lineBreaks++;
			}
		}
		// The loop leaves i at the first unread byte, and the remainder step reads from there.
		int rem = byteArray.length % 3;
		// One leftover byte gives two characters: its top 6 bits, then its low 2 bits shifted up,
		// followed by two '='.
		if (rem == 1) {
			outString[j++] = ALPHABET[(byteArray[i] & 0xFF) >> 2];
			outString[j++] = ALPHABET[(byteArray[i] & 0x03) << 4];
			outString[j++] = '=';
			outString[j++] = '=';
		} else if (rem == 2) {
			// Two leftover bytes give three characters and one '='.
			outString[j++] = ALPHABET[(byteArray[i] & 0xFF) >> 2];
			outString[j++] = ALPHABET[((byteArray[i] & 0x03) << 4)
					| ((byteArray[i + 1] & 0xFF) >> 4)];
			outString[j++] = ALPHABET[(byteArray[i + 1] & 0x0F) << 2];
			outString[j++] = '=';
		}
		// Only the first j bytes are converted, which drops the unused buffer space.
		return new String(outString, 0, j, charset);
	}

	public static byte[] decode(final byte[] byteArray) {
		// Estimate the byte array string length and allocate a byte array
		int outByteStringLength = ((byteArray.length / 4) * 3);
		// Inputs shorter than four bytes return an empty array at once.
		if (outByteStringLength == 0) {
			return new byte[] {};
		}
		byte[] outByteArray = new byte[outByteStringLength];
		// Remove trailing line breaks and equals char
		int endIndex = byteArray.length;
		int numPadChar = 0;
		// Trailing whitespace and '=' are stripped, and each '=' is counted so the last partial
		// group can be finished after the loop.
		while (byteArray[endIndex - 1] == '\n'
				|| byteArray[endIndex - 1] == '\r'
				|| byteArray[endIndex - 1] == ' '
				|| byteArray[endIndex - 1] == '\t'
				|| byteArray[endIndex - 1] == '=') {
			if (byteArray[endIndex - 1] == '=') {
				numPadChar++;
			}
			endIndex--;
		}
		// Process each byte char
		int posOutByteArray = 0;
		int value = 0;
		int charCount = 0;
		for (int i = 0; i < endIndex; i++) {
			byte currByte = byteArray[i];
			if (currByte == '\n' || currByte == '\r' || currByte == ' '
					|| currByte == '\t') {
				// Skip carriage returns, newlines, spaces, tabs
			} else {
				// Each character's 6-bit index is shifted into value. Any character outside the
				// alphabet makes the whole decode return null.
				if (currByte >= 'A' && currByte <= 'Z') {
					value = value << 6 | (currByte - 'A');
				} else if (currByte >= 'a' && currByte <= 'z') {
					value = value << 6 | (currByte - 'a' + 26);
				} else if (currByte >= '0' && currByte <= '9') {
					value = value << 6 | ((currByte - '0') + 26 + 26);
				} else if (currByte == '+') {
					value = value << 6 | (62);
				} else if (currByte == '/') {
					value = value << 6 | (63);
				} else {
					return null;
				}
				// Every fourth character completes 24 bits, which are written out as three bytes.
				// Older bits above bit 23 stay in value, but the masks ignore them.
				if ((charCount % 4) == 3) {
					outByteArray[posOutByteArray++] = (byte) ((value & 0x00FF0000) >> 16);
					outByteArray[posOutByteArray++] = (byte) ((value & 0x0000FF00) >> 8);
					outByteArray[posOutByteArray++] = (byte) (value & 0x000000FF);
				}
				charCount++;
			}
		}
		// Shifting by 6 for each '=' realigns the partial group. One '=' then yields two bytes and
		// two '=' yield one. For example, "QQ==" leaves 16<<6|16 = 1040, which shifted by 12 is
		// 0x410000 and gives the byte 0x41.
		if (numPadChar > 0) {
			value = value << 6 * numPadChar;
			outByteArray[posOutByteArray++] = (byte) ((value & 0x00FF0000) >> 16);
			if (numPadChar == 1) {
				outByteArray[posOutByteArray++] = (byte) ((value & 0x0000FF00) >> 8);
			}
		}
		// Only the bytes written are copied out, because the buffer was sized from the raw length,
		// which includes padding and whitespace.
		byte[] outByte = new byte[posOutByteArray];
		System.arraycopy(outByteArray, 0, outByte, 0, posOutByteArray);
		return outByte;
	}
}
