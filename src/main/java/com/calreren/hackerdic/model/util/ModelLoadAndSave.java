/*
 * Reads and writes objects as JSON files with Gson. loadBaseData logs a missing file, an I/O error
 * or bad JSON and returns null. writeBaseData reports failure by returning false.
 */
package com.calreren.hackerdic.model.util;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.calreren.hackerdic.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

public class ModelLoadAndSave {

	public static Object loadBaseData(Type t, String path) {
		Object ret = null;
		Log.d("path : " + path);
		Gson gson = new Gson();
		try (FileReader reader = new FileReader(new File(path))) {
			ret = gson.fromJson(reader, t);

		} catch (JsonIOException e) {
			Log.e("Json Error!!! Path : " + path);
		} catch (JsonSyntaxException e) {
			Log.e("Json Error!!! Path : " + path);
		} catch (FileNotFoundException e) {
			Log.e("File not found : " + path);
		} catch (IOException e) {
			Log.e("File not closed : " + path);
		}
		return ret;
	}

	public static boolean writeBaseData(Object data, String path) {
		boolean bSuccess = false;

		// An empty path or null data is logged and skips writing, so the result stays false.
		if (path.equals("")) {
			Log.e("File not found : " + path);
		} else if (data == null) {
			Log.e("data is null : ");
		} else {
			Gson gson = new Gson();

			String json = gson.toJson(data);
			Log.d("save json : " + json);
			File f = new File(path);

			// Creates missing parent folders first so createNewFile and the stream can open the
			// file.
			File f2 = new File(f.getParent());
			if (!f2.exists()) {
				f2.mkdirs();
			}

			try {
				f.createNewFile();
				// A file that cannot be written is skipped silently and the method returns false.
				if (f.canWrite()) {
					// Opening the stream truncates the old contents, so each write replaces the
					// whole file.
					FileOutputStream fo = new FileOutputStream(f);

					fo.write(json.getBytes(), 0, json.getBytes().length);
					fo.flush();
					fo.close();
					bSuccess = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bSuccess;
	}
}
