/*
 * Opens an APK as a zip and returns its trimmed zip comment as the channel, plus the name/value
 * pairs of the meta-data elements found by walking the binary AndroidManifest.xml. parse reads the
 * manifest fully into memory with readAll, then readMetaData steps through it chunk by chunk,
 * using readStrings to decode the string pool that later attribute indices refer to. Any exception
 * along the way yields null.
 */
package com.baidu.game.publish.base.apk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the channel (zip comment) and the meta-data of the binary AndroidManifest.xml of an APK.
 */
public class ApkParser {

	private ApkParser() {
	}

	/**
	 * Returns null when the file is not a readable APK.
	 */
	public static ApkInfo parse(File file) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(file);
			// A missing comment becomes an empty channel, so a successful parse never returns a
			// null channel.
			String channel = zip.getComment() == null ? "" : zip.getComment().trim();
			ZipEntry entry = zip.getEntry("AndroidManifest.xml");
			if (entry == null) {
				return null;
			}
			return new ApkInfo(channel, readMetaData(readAll(zip.getInputStream(entry))));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Walks the chunks of the binary XML: the string pool, then every start tag "meta-data" with
	 * its "name" and "value" attributes.
	 */
	private static Map<String, String> readMetaData(byte[] xml) {
		Map<String, String> result = new HashMap<String, String>();
		ByteBuffer buf = ByteBuffer.wrap(xml).order(ByteOrder.LITTLE_ENDIAN);
		String[] strings = new String[0];
		// Bytes 2-3 of the file header hold its header size, so the walk begins at the first chunk
		// after it; a header size of 8 puts pos at 8.
		int pos = buf.getShort(2) & 0xffff;
		while (pos + 8 <= xml.length) {
			int type = buf.getShort(pos) & 0xffff;
			int headerSize = buf.getShort(pos + 2) & 0xffff;
			int size = buf.getInt(pos + 4);
			// A zero or negative size would leave pos in place or move it backwards, so the walk
			// stops instead of looping.
			if (size <= 0) {
				break;
			}
			// Type 0x0001 is handled as the string pool and 0x0102 as a start tag; strings starts
			// empty, so a tag met before the pool resolves its name to null and is skipped.
			if (type == 0x0001) {
				strings = readStrings(buf, pos);
			} else if (type == 0x0102 && "meta-data".equals(string(strings, buf.getInt(pos + 20)))) {
				// Attributes begin after the element header, at the offset read from byte 24;
				// there are attrCount of them, each attrSize bytes long.
				int attrStart = pos + headerSize + (buf.getShort(pos + 24) & 0xffff);
				int attrSize = buf.getShort(pos + 26) & 0xffff;
				int attrCount = buf.getShort(pos + 28) & 0xffff;
				String name = null;
				String value = null;
				for (int i = 0; i < attrCount; i++) {
					int a = attrStart + i * attrSize;
					String attrName = string(strings, buf.getInt(a + 4));
					int raw = buf.getInt(a + 8);
					int dataType = buf.get(a + 15) & 0xff;
					int data = buf.getInt(a + 16);
					// A raw index of -1 means there is no raw text, so the typed value is used:
					// 0x03 as a string-pool index, 0x12 as a boolean, anything else as an integer;
					// data 1 with type 0x12 gives "true".
					String text = raw != -1 ? string(strings, raw)
							: dataType == 0x03 ? string(strings, data)
							: dataType == 0x12 ? String.valueOf(data != 0) : String.valueOf(data);
					if ("name".equals(attrName)) {
						name = text;
					} else if ("value".equals(attrName)) {
						value = text;
					}
				}
				// Elements without a name are skipped; a repeated name overwrites the earlier
				// value, and the value may be null.
				if (name != null) {
					result.put(name, value);
				}
			}
			pos += size;
		}
		return result;
	}

	private static String[] readStrings(ByteBuffer buf, int chunk) {
		int count = buf.getInt(chunk + 8);
		// Flag bit 0x100 in the pool header selects UTF-8 decoding; otherwise strings are read as
		// UTF-16LE.
		boolean utf8 = (buf.getInt(chunk + 16) & 0x100) != 0;
		int stringsStart = chunk + buf.getInt(chunk + 20);
		int offsets = chunk + (buf.getShort(chunk + 2) & 0xffff);
		String[] strings = new String[count];
		for (int i = 0; i < count; i++) {
			int p = stringsStart + buf.getInt(offsets + i * 4);
			if (utf8) {
				// UTF-16 length, then byte length, each one or two bytes
				p += (buf.get(p) & 0x80) != 0 ? 2 : 1;
				// If the high bit of the byte length is set, its low seven bits are the high byte
				// of a two-byte length, and p moves one further so p + 1 still points at the text;
				// 0x81 0x05 gives 261 bytes.
				int len = buf.get(p) & 0xff;
				if ((len & 0x80) != 0) {
					len = ((len & 0x7f) << 8) | (buf.get(p + 1) & 0xff);
					p++;
				}
				strings[i] = new String(buf.array(), p + 1, len, StandardCharsets.UTF_8);
			} else {
				// The UTF-16 length counts code units and takes four bytes when its top bit is
				// set; the text is len * 2 bytes after the length field.
				int len = buf.getShort(p) & 0xffff;
				if ((len & 0x8000) != 0) {
					len = ((len & 0x7fff) << 16) | (buf.getShort(p + 2) & 0xffff);
					p += 2;
				}
				strings[i] = new String(buf.array(), p + 2, len * 2, StandardCharsets.UTF_16LE);
			}
		}
		return strings;
	}

	/**
	 * Negative or out-of-range indices give null instead of throwing.
	 */
	private static String string(String[] strings, int index) {
		return index >= 0 && index < strings.length ? strings[index] : null;
	}
}
