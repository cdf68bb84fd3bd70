/*
 * Compresses and decompresses text with zlib's Deflater and Inflater. As the callback of the
 * settings request, it merges the server's JSON into the SettingsManager cache and then writes the
 * whole cache, compressed, to the cache file. The stored form is the UTF-8 JSON of database names
 * mapped to key/value objects, which SettingsManager reads back through decompress and loadCache.
 */
package com.valnetec.analyse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

import com.valnetec.http.ResponseCallback;

/**
 * 缓存编解码器
 */
public class CacheCodec implements ResponseCallback {
	/**
	 * This is the manager whose cache onSuccess fills; onSuccess needs it set, so the no-argument
	 * constructor leaves it null.
	 */
	SettingsManager manager;
	
	CacheCodec(SettingsManager manager) {
		this.manager = manager;
	}
	
	public CacheCodec() { }
	
	/**
	 * The compressor is drained in 1 KiB chunks until it reports finished. end() in the finally
	 * block frees the native zlib memory even if deflate throws.
	 */
	private static byte[] deflate(byte[] input, int offset, int length, int level) {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(length);
		final Deflater compressor = new Deflater();

		try {
			compressor.setLevel(level);
			compressor.setInput(input, offset, length);
			compressor.finish();

			final byte[] buf = new byte[1024];
			while (!compressor.finished()) {
				int count = compressor.deflate(buf);
				bos.write(buf, 0, count);
			}
		} finally {
			compressor.end();
		}

		return bos.toByteArray();
	}

	public static byte[] compress(String value) throws UnsupportedEncodingException {
		byte[] byteValue = value.getBytes("UTF-8");
		return deflate(byteValue, 0, byteValue.length, Deflater.BEST_COMPRESSION);
	}
	
	/**
	 * An empty array skips the inflater and yields an empty string.
	 */
	public static String decompress(byte[] input) throws DataFormatException, UnsupportedEncodingException {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream(input.length);

		if (input.length > 0) {
			final Inflater decompressor = new Inflater();
			try {
				try {
					// Give the decompressor the data to decompress
					decompressor.setInput(input);

					// Decompress the data
					final byte[] buf = new byte[1024];
					while (!decompressor.finished()) {
						int count = decompressor.inflate(buf);
						// If inflate returns zero bytes while it still needs input or a
						// dictionary, the stream is truncated. Without this check the loop would
						// never finish.
						if (count == 0 && !decompressor.finished() && (decompressor.needsInput() || decompressor.needsDictionary())) {
							throw new DataFormatException("incomplete compressed data");
						}
						bos.write(buf, 0, count);
					}
				} finally {
					decompressor.end();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The exception is rethrown after logging, so callers such as readCache still
				// receive the DataFormatException.
				throw e;
			}
		}
		return new String(bos.toByteArray(), "UTF-8");
	}

	@Override
	public void onSuccess(String ret) {
		Logger2.debug("load setting from server "+ret);
		try {
			JSONObject jsonData = new JSONObject(ret);
			
			String status = jsonData.getString("status");
			// Only a status of "ok" updates the cache. A missing status field throws
			// JSONException, which is logged below.
			if (status.equals("ok")) {
				JSONObject data = jsonData.getJSONObject("data");
				if (data != null) {
					// The new data is merged into the existing in-memory cache, so keys absent
					// from the reply keep their old values.
					manager.loadCache(data.toString());
					/* save cache */
					JSONObject cache = new JSONObject();
					// The whole merged cache is serialized, not just the reply, so the file
					// matches memory.
					for (Map.Entry<String, Map<String, Object>> db : manager.cache.entrySet()) {
						String dbname = db.getKey();
						Map<String, Object> dbvalue = db.getValue();
						try {
							cache.put(dbname, new JSONObject(dbvalue));
						} catch (JSONException e) {
							Logger2.debug("save cache exception " + e.getMessage());
						}
					}
					String cacheFile = manager.getCacheFile();
					try {
						// compress can throw UnsupportedEncodingException, a subclass of
						// IOException, so this catch covers it too.
						FileWriter.write(cacheFile, compress(cache.toString()));
					} catch (IOException e) {
						Logger2.debug("write file exception " + e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			Logger2.debug("loadSettingFromServer exception, " + e.getMessage());
		}
	}

	@Override
	public void onFailure() {
		Logger2.debug("load setting from server failed");
	}
}
