package com.mellebex.thirdgpp.ts0340;

import java.util.ArrayList;
import java.util.List;

public class Packager {

	/**
	 * package sms.ud<br>
	 * if udl is greater than 140, it will be divided into segments
	 * 
	 * @param ies information element数组
	 * @param ref 重复分段时需要
	 * @param copy every segment repeats the first segment's header, information elements included
	 */
	public static List<byte[]> packageUD(List<InfoElement> ies, byte[] ud, byte ref, boolean copy) {
		// A null list is treated as having no information elements.
		if (ies == null) {
			return packageUD(new byte[0], ud, ref, copy);
		}
		int counter = 0;
		// The first pass sizes the buffer; the second lays each element's id, length and value end
		// to end.
		for(InfoElement ie: ies) {
			counter += ie.size();
		}
		byte[] ieBytes = new byte[counter];
		int off = 0;
		for(InfoElement ie: ies) {
			byte[] bytes = ie.toBytes();
			System.arraycopy(bytes, 0, ieBytes, off, bytes.length);
			off += bytes.length;
		}
		return packageUD(ieBytes, ud, ref, copy);
	}
	
	/**
	 * package sms.ud<br>
	 * if udl is greater than 140, it will be divided into segments
	 * 
	 * @param ies
	 *            information element数组
	 * @param ref
	 *            重复分段时需要
	 * @param copy
	 *            every segment repeats the first segment's header, information elements included
	 */
	public static List<byte[]> packageUD(byte[] ies, byte[] ud, byte ref, boolean copy) {

		// header length
		int headerlen = 0;
		byte[] casedIes = null;
		if (ies == null || ies.length == 0) {
			casedIes = new byte[0];
			headerlen = 0;
		} else {
			casedIes = ies;
			// The +1 is for the UDHL byte that precedes the elements.
			headerlen = ies.length + 1;
		}
		if (ud == null)
			ud = new byte[0];

		// segment(true/false)
		boolean isSegment = false;
		// With no other elements, segmenting adds a whole 6-byte header (UDHL 0x05 plus the 5-byte
		// concatenation element). Otherwise only the 5-byte element is added, since UDHL is
		// already counted.
		if (headerlen == 0) {
			if (ud.length > 140) {
				isSegment = true;
				headerlen += 6;
			}
		} else {
			if (headerlen + ud.length > 140) {
				isSegment = true;
				headerlen += 5;
			}
		}

		// header len illegal
		if (headerlen > 140 || (headerlen == 140 && ud.length != 0))
			throw new RuntimeException("user data header'space can't greater than 140 bytes!");

		// result
		List<byte[]> result = new ArrayList<byte[]>();

		// case segment
		if (isSegment) {

			// 0x00 0x03 ref totalNumber 0x1 xxx
			byte[] nie = new byte[5];
			// nie[0] stays 0 as the element id. Bytes 3 and 4 are overwritten below with the total
			// and the sequence number.
			nie[1] = 0x03;
			nie[2] = ref;
			nie[3] = 0x01;
			nie[4] = 0x01;

			// Example: 3 bytes of caller elements give headerlen 4+5=9, so the first segment
			// carries 131 data bytes.
			int len1st = 140 - headerlen;
			int lenNth = 0;

			byte[] firstHeader = new byte[headerlen];
			// UDHL does not count itself.
			firstHeader[0] = (byte) (headerlen - 1);
			System.arraycopy(nie, 0, firstHeader, 1, 5);
			// The concatenation element goes before the caller's elements.
			System.arraycopy(casedIes, 0, firstHeader, 6, casedIes.length);
			byte[] nthHeader = null;
			if (copy) {
				lenNth = len1st;
				// The array is shared, so its sequence byte is rewritten per segment. This works
				// only because the first segment has already been copied out.
				nthHeader = firstHeader;
			} else {
				// 140 minus the 6-byte header.
				lenNth = 134;
				nthHeader = new byte[6];
				nthHeader[0] = 0x05;
				System.arraycopy(nie, 0, nthHeader, 1, 5);
			}

			int totalNumber = 1;
			// This is a ceiling division. Example: 300 data bytes, no elements, copy false: 134
			// first, then 166 remain, giving 3 segments (134, 134, 32).
			totalNumber += (ud.length - len1st) / lenNth;
			if ((ud.length - len1st) % lenNth != 0)
				totalNumber++;
			// The total and sequence fit one byte each; above 255 segments they wrap.
			firstHeader[4] = (byte) totalNumber;
			nthHeader[4] = (byte) totalNumber;

			int current = 1;
			int off = 0;
			byte[] content = null;

			// first segment
			content = new byte[140];
			firstHeader[5] = (byte) current;
			System.arraycopy(firstHeader, 0, content, 0, firstHeader.length);
			System.arraycopy(ud, off, content, headerlen, len1st);
			result.add(content);
			off += len1st;

			// Nth segment
			for (int i = 2; i <= totalNumber; i++) {
				current++;
				nthHeader[5] = (byte) current;
				// Only the last segment may be shorter than its full payload.
				int size = i == totalNumber ? ud.length - off : lenNth;
				content = new byte[nthHeader.length + size];
				System.arraycopy(nthHeader, 0, content, 0, nthHeader.length);
				System.arraycopy(ud, off, content, nthHeader.length, size);
				off += size;
				result.add(content);
			}
		}
		// case not segment
		else {
			// Unsegmented output is UDHL plus elements plus ud, or bare ud when there are no
			// elements.
			byte[] content = new byte[headerlen + ud.length];
			if (headerlen > 0) {
				content[0] = (byte) (headerlen - 1);
				System.arraycopy(casedIes, 0, content, 1, casedIes.length);
			}
			System.arraycopy(ud, 0, content, headerlen, ud.length);
			result.add(content);
		}
		return result;
	}
}
