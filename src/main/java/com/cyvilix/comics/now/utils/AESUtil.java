/*
 * Decrypts an encoded document string into plain text with AES. Native routines from the loaded
 * library find where the key sits in the input and pull out the ciphertext. decrypt takes a
 * 16-character key from the document, hashes its bytes through CryptoUtil to form the AES key,
 * then Base64-decodes and decrypts the data. Empty input or any caught failure yields an empty
 * string.
 */
package com.cyvilix.comics.now.utils;

import android.util.Base64;
import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil
{
    static
    {
        // Runs when the class initializes, which happens before getIndex or getData can be called
        // from decrypt.
        System.loadLibrary("manga");
    }

    public static String decrypt(String doc)
    {
        String result = "";
        if (!TextUtils.isEmpty(doc))
        {
            int index = getIndex(doc);
            // Exactly 16 characters starting just after the position getIndex returns; the
            // document must reach index + 17 characters or substring throws.
            String key = doc.substring(index + 1, index + 17);
            String data = getData(doc, index, key);
            if (TextUtils.isEmpty(data) == false)
            {
                Key skeySpec = buildKey(CryptoUtil.digest(CryptoUtil.toBytes(key)));
                try
                {
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.DECRYPT_MODE, skeySpec);
                    byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
                    byte[] original = cipher.doFinal(encrypted);
                    result = new String(original);
                }
                catch (NoSuchPaddingException e)
                {
                    e.printStackTrace();
                }
                catch (NoSuchAlgorithmException e)
                {
                    e.printStackTrace();
                }
                catch (InvalidKeyException e)
                {
                    e.printStackTrace();
                }
                catch (BadPaddingException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalBlockSizeException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // Stays empty when doc is empty, when getData returns nothing, or when any of the caught
        // cipher exceptions occurs.
        return result;
    }

    private static Key buildKey(byte[] key)
    {
        return new SecretKeySpec(key, "AES");
    }

    public static native int getIndex(String doc);

    public static native String getData(String doc, int index, String key);
}
