/*
 * Static helpers that write, copy and read files on local storage. Every method that does the I/O
 * itself catches any exception, prints it, and returns false or null. Several writers return
 * whether createNewFile made a new file rather than whether the write succeeded, so false can
 * follow a complete write to a file that already existed. writeBytesToFile and saveToCacheUri
 * delete the target first and so replace it. appendBytesToFile adds to a file but starts it over
 * once it exceeds the size cap.
 */
package cn.org.bjca.anysign.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtil {

	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; appendBytesToFile deletes a longer file before writing.
	 */
	private static final long MAX_FILE_SIZE = 10 * 1024 * 1024L;

	private static Uri saveToCacheUri(Context applicationContext,
			String fileName, byte[] fileContent) {
		try {
			// write into application cache directory.
			String filePath = applicationContext.getCacheDir() + "/"
					+ fileName;
			File path = new File(filePath);
			// Deleting first leaves the file holding exactly fileContent; mkdirs covers a fileName
			// that includes subdirectories.
			if (path.exists())
				path.delete();
			path.getParentFile().mkdirs();
			path.createNewFile();
			FileOutputStream fileOutStream = new FileOutputStream(path);
			fileOutStream.write(fileContent);
			fileOutStream.flush();
			fileOutStream.close();
			return Uri.fromFile(path);
		} catch (Exception exe) {
			exe.printStackTrace();
			return null;
		}
	}

	private static boolean writeTextFile(String textToSave, String filePath) {
		return writeBytesAndCreate(textToSave.getBytes(), filePath);
	}

	private static boolean copyFile(String resFileName, String filePathToSave) {
		try {
			File sourceFile = new File(resFileName);
			if (sourceFile.exists() && sourceFile.isFile()) {
				File save = new File(filePathToSave);
				// createNewFile does nothing for an existing target, and the FileOutputStream
				// below then truncates it, so the copy replaces the old content.
				save.createNewFile();
				if(!save.canWrite())
					return false;
				FileInputStream fis = new FileInputStream(sourceFile);
				FileOutputStream fos = new FileOutputStream(save);
				byte[] read_buf = new byte[2048];
				int bytes_read = -1;
				while ((bytes_read = fis.read(read_buf)) != -1) {
					fos.write(read_buf, 0, bytes_read);
				}
				fos.flush();
				fos.close();
				fis.close();
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String getCacheDirPath(Context context) {
		return context.getCacheDir() + "/";
	}

	private static boolean writeBytesAndCreate(byte[] bytesToSave,
			String filePath) {
		boolean isNew = false;
		try {
			File path = new File(filePath);
			// isNew is false when the file already existed; the write still overwrites it, so the
			// result reports creation, not success.
			isNew = path.createNewFile();
			FileOutputStream fileOutStream = new FileOutputStream(path);
			fileOutStream.write(bytesToSave);
			fileOutStream.flush();
			fileOutStream.close();
			return isNew;
		} catch (Exception e) {
			e.printStackTrace();
			return isNew;
		}
	}

	private static boolean copyRawResource(Context applicationContext,
			int resId, String desPath) {
		try {
			File path = new File(desPath);
			if (path.exists())
				path.delete();
			path.getParentFile().mkdirs();
			boolean isNew = path.createNewFile();
			InputStream openRawResource = applicationContext.getResources()
					.openRawResource(resId);
			FileOutputStream outputStream = new FileOutputStream(path);
			// Copies in 32 KB chunks until read returns -1.
			byte[] read = new byte[32 * 1024];
			int readSize = -1;
			while ((readSize = openRawResource.read(read)) != -1) {
				outputStream.write(read, 0, readSize);
			}
			openRawResource.close();
			outputStream.close();
			return isNew;
		} catch (Exception exe) {
			exe.printStackTrace();
			return false;
		}
	}

	private static boolean saveBitmapToSdcard(Bitmap bitmap,
			String filenameAndPath) {
		boolean bSuccess = false;
		try {
			File bitmapFile = new File(Environment
					.getExternalStorageDirectory() + "/" + filenameAndPath);
			bitmapFile.createNewFile();
			OutputStream outputStream = new FileOutputStream(bitmapFile);
			// Quality 100 is the highest JPEG setting; the result is compress's own success flag.
			// The path is relative to the external storage root.
			bSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
					outputStream);
			outputStream.flush();
			return bSuccess;
		} catch (Exception exception) {
			exception.printStackTrace();
			return bSuccess;
		}
	}

	private static boolean ensureDirectory(String directory) {
		try {
			File file = new File(directory);
			if (file.exists())
				return true;
			return file.mkdirs();
		} catch (Exception exe) {
			exe.printStackTrace();
			return false;
		}
	}

	public static boolean saveTextToFile(String message, String savePath) {
		return writeBytesToFile(message.getBytes(), savePath);
	}
	
	private static boolean appendTextToFile(String message, String savePath, boolean append){
		return appendBytesToFile(message.getBytes(), savePath, append);
	}

	public static boolean writeBytesToFile(byte[] bytes, String fileSavePath) {
		boolean hasCreated = false;
		try {
			File file = new File(fileSavePath);
                        if (file.exists())
                            file.delete();
                        // mkdirs returns false when the parent already exists, but createNewFile
                        // then overwrites hasCreated, and after the delete it is normally true.
                        hasCreated = file.getParentFile().mkdirs();
                        hasCreated = file.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(file);
                        outputStream.write(bytes);
                        outputStream.flush();
                        outputStream.close();
			return hasCreated;
		} catch (Exception exe) {
			exe.printStackTrace();
			return hasCreated;
		}

	}

	private static boolean appendBytesToFile(byte[] bytes, String fileSavePath, boolean append){
		boolean hasCreated = false;
		try{
			File file = new File(fileSavePath);
			// A file over MAX_FILE_SIZE is removed, so it starts again empty; otherwise, with
			// append true, the bytes go after the existing content.
			if(file.length() > MAX_FILE_SIZE)
				file.delete();
			hasCreated = file.createNewFile();
			FileOutputStream outputStream = new FileOutputStream(file, append);
			outputStream.write(bytes);
			outputStream.flush();
			outputStream.close();
			return hasCreated;	
		}
		catch(Exception exe){
			exe.printStackTrace();
		}
		return hasCreated;
	}
	
	private static byte[] readBytesFromCache(Context context, String filename, boolean deleteOnReading){
		try{
			String filepath = context.getCacheDir() + "/" + filename;
			File file = new File(filepath);
			// A missing file yields null, the same result as a read error.
			if(!file.exists())
				return null;
			FileInputStream fileInputStream = new FileInputStream(file);
			// available() only sizes the initial buffer; the loop reads until end of stream in any
			// case.
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(fileInputStream.available());
			byte[] buffer = new byte[2048];
			int read = -1;
			while((read = fileInputStream.read(buffer)) != -1){
				byteArrayOutputStream.write(buffer, 0, read);
			}
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			fileInputStream.close();
			// The file is deleted only after all its bytes are read, so a failed read leaves it in
			// place.
			if(deleteOnReading)
				file.delete();
			return byteArrayOutputStream.toByteArray();
		}
		catch(Exception exe){
			exe.printStackTrace();
		}
		return null;
	}
	
	
}
