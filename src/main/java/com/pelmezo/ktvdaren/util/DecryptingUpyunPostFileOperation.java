/*
 * Upload operation that works out the upload signature locally instead of asking the server. It
 * decrypts a DES-encrypted key given at construction and hashes it together with the policy
 * string, and the parent's upload() uses the result.
 */
package com.pelmezo.ktvdaren.util;

import com.pelmezo.ktvdarenlib.util.DesCipher;
import com.pelmezo.ktvdarenlib.util.Md5Utils;
import com.upyun.api.utils.ProgressListener;

public class DecryptingUpyunPostFileOperation extends UpyunPostFileOperation {

	private String encryptedKey;

	public DecryptingUpyunPostFileOperation(String bucketName,
			String localFile, String remoteFile, int uploadType,
			ProgressListener uploadConfig, String encryptedKey)
			throws IllegalArgumentException {
		super(bucketName, localFile, remoteFile, uploadType, uploadConfig);
		this.encryptedKey = encryptedKey;
	}

	@Override
	protected String fetchUploadKey(String keyString) {
		String upyunKey = null;
		if (keyString != null && !keyString.trim().equals("") && encryptedKey != null && !encryptedKey.trim().equals("")) {
			String decryptKey = TDSecurityUtils.getKeyForUpyunKey();
			// The DES key is the first eight characters of the upper-case MD5 hex of the app key.
			// The length guard keeps a shorter digest whole.
			String decryptKeyMd5 = Md5Utils.md5Hex(decryptKey, "UTF-8").toUpperCase();
			if (decryptKeyMd5 != null) {				
				String key = decryptKeyMd5.substring(0, decryptKeyMd5.length() < 8 ? decryptKeyMd5.length() : 8);
				try {
					// If decryption fails, this returns null, and the parent's upload() turns that
					// into -2.
					byte[] data = DesCipher.decryptHex(key, encryptedKey);
					upyunKey = new String(data);
				} catch(Exception e) {
					e.printStackTrace();
					return null;
				}
				
				//重新对上传密钥进行一次MD5运算
				if (upyunKey != null && !upyunKey.trim().equals("")) {
					// The signature is the MD5 hex of the policy, "&" and the decrypted key. A
					// blank decrypted key gives null.
					upyunKey = Md5Utils.md5Hex(keyString + "&" + upyunKey, "UTF-8");
				} else {
					upyunKey = null;
				}
			}
		}
		return upyunKey;
	}
	
	
}
