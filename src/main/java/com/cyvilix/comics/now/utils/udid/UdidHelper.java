/*
 * Returns an id cached in a static field, which is loaded from the .udid file under
 * PathConfig.rootDir on the first call or else generated and written there.
 */
package com.cyvilix.comics.now.utils.udid;

import com.cyvilix.comics.now.utils.PathConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

/**
 * 设备唯一标识：第一次生成一个 UUID，存在 APP 主文件夹下，卸载重装后仍相同；存不下时本次运行内不变。
 */
public class UdidHelper {

	private static String udid;

	/**
	 * synchronized so that concurrent first calls read or create only one id.
	 */
	public static synchronized String getUdid() {
		if (udid == null) {
			File file = new File(PathConfig.rootDir, ".udid");
			try (FileInputStream in = new FileInputStream(file)) {
				byte[] bytes = new byte[36];
				// A UUID string is 36 characters; a shorter read leaves udid null, so a new id is
				// generated and overwrites the file.
				if (in.read(bytes) == bytes.length) {
					udid = new String(bytes, "UTF-8");
				}
			} catch (Exception e) {
				// 还没有生成过
			}
			if (udid == null) {
				udid = UUID.randomUUID().toString();
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					out.write(udid.getBytes("UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return udid;
	}
}
